package com.ixlero.ownsdk.Data.Cart;

// A kind of product filter.
public class FilterType {
}
