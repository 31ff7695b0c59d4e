package com.ixlero.ownsdk.external_dependencies.FlowLayoutManager;

// Side of the row FlowLayoutManager packs its children against.
public enum Alignment {
    LEFT,
    RIGHT
}
