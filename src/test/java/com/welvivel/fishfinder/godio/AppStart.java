package com.welvivel.fishfinder.godio;

import android.app.Activity;

import org.junit.Test;

/**
 * The start: launches the app through the manifest's LAUNCHER and saves the screen to
 * target/screens/start.png. Run with: mvn -B test -Dtest=AppStart
 */
public class AppStart extends AppTestBase {
    @Test
    public void start() throws Exception {
        Activity a = launch();
        screenshot(a, "start");
        System.out.println("START " + a.getClass().getSimpleName() + " -> target/screens/start.png");
    }
}
