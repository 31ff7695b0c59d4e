package com.ixlero.ownsdk.UI.Dashboard.Home.Products;

import com.ixlero.minionfy.AppDriver;
import com.ixlero.minionfy.ui.dashboard.DashboardActivity;
import com.ixlero.ownsdk.Utils.Constants;

import org.junit.After;
import org.junit.Before;

/** The list, page and menu tests: each starts the app with an empty device cart and is taken off the event bus after. */
public abstract class ListsTest {
    protected DashboardActivity d;

    @Before
    public void start() {
        Constants.cartDataArrayList = null;
        d = AppDriver.start();
    }

    @After
    public void release() {
        ListsKit.release(d);
    }
}
