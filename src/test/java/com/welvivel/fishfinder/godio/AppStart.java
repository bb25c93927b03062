package com.welvivel.fishfinder.godio;

import android.app.Activity;

import com.welvivel.fishfinder.godio.enums.EDevType;
import com.welvivel.fishfinder.godio.tools.SharePreference;
import com.welvivel.fishfinder.stubs.SonarDevice;

import org.junit.Test;

/**
 * The start: starts the device stand-in on 127.0.0.1 (a master T-POD), points the app's device
 * host setting at it, launches the app through the manifest's LAUNCHER and saves the screen to
 * target/screens/start.png. Run with: mvn -B test -Dtest=AppStart
 */
public class AppStart extends AppTestBase {
    @Test
    public void start() throws Exception {
        SonarDevice device = new SonarDevice(EDevType.TPOD.getValue(), 1);
        device.start();
        try {
            SharePreference.getOb().setStringConfig(SharePreference.DEVICE_HOST_KEY, "127.0.0.1");
            Activity a = launch();
            screenshot(a, "start");
            System.out.println("START " + a.getClass().getSimpleName() + " -> target/screens/start.png");
        } finally {
            device.stop();
        }
    }
}
