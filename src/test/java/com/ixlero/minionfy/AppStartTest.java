package com.ixlero.minionfy;

import static org.junit.Assert.assertTrue;

import com.ixlero.minionfy.ui.dashboard.DashboardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.List;

/** A1: the launcher loads the shipped settings and opens the dashboard; also the README's start command. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {
    @Test
    public void startOpensTheDashboard() throws Exception {
        DashboardActivity dashboard = AppDriver.start();
        List<String> shown = AppDriver.texts(dashboard.getWindow().getDecorView());
        File png = AppDriver.screenshot(dashboard, "start");
        System.out.println("Shown: " + shown);
        System.out.println("Screenshot: " + png.getAbsolutePath());
        assertTrue(shown.toString(), shown.contains("Home"));
    }
}
