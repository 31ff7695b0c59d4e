package com.ixlero.ownsdk.UI.Dashboard;

/** Implemented by the dashboard so that child screens can lock and unlock its side menus. */
public interface DrawerLocker {
    void lockDrawer();

    void unlockDrawer();
}
