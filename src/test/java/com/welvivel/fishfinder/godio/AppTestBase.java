/*
 * Base for Robolectric tests of the app, run with native graphics so views really draw. Before
 * each test, resetProcess returns singletons, activity statics and ConfigInfo to their start
 * values. The helpers start activities from intents and run the main looper. They also click and
 * drag views and read back text, images and backgrounds. Other helpers record UI notices, grant
 * permissions, set the phone's Wi-Fi network and save window screenshots. Most actions call idle
 * afterwards, so the work they post has run before the next assertion.
 */
package com.welvivel.fishfinder.godio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.welvivel.fishfinder.godio.enums.EConnState;
import com.welvivel.fishfinder.godio.enums.EConnType;
import com.welvivel.fishfinder.godio.enums.EDevType;
import com.welvivel.fishfinder.godio.enums.ESmallViewType;
import com.welvivel.fishfinder.godio.enums.ESonarUIModel;
import com.welvivel.fishfinder.godio.enums.EViewType;
import com.welvivel.fishfinder.godio.ui.MainActivity;
import com.welvivel.fishfinder.info.ConfigInfo;
import com.welvivel.fishfinder.stubs.ShadowNDK;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

/**
 * Starts every test from a fresh process state: the app's singletons and ConfigInfo's statics
 * outlive one Robolectric test, so they are reset here by reflection.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {
    protected Context context;

    @Before
    public void resetProcess() throws Exception {
        context = RuntimeEnvironment.getApplication();
        ShadowNDK.reset();
        // Each listed class must declare a static field named instance. Clearing it makes the next
        // getOb build a fresh object. A renamed class or field fails setup with
        // ClassNotFoundException or NoSuchFieldException.
        for (String c : new String[]{"ndk.FishService", "godio.tools.SharePreference", "godio.tools.LanguageMg",
                "godio.tools.HandlerMg", "godio.tools.UINotice", "godio.net.NetMg", "godio.net.wifi.WifiMg",
                "ndk.AlarmService", "godio.tools.NumImgMg", "godio.net.bt.BtMg"}) {
            setStatic(Class.forName("com.welvivel.fishfinder." + c), "instance", null);
        }
        setStatic(Class.forName("com.welvivel.fishfinder.godio.ui.ProductActivity"), "nRequestCode", 0);
        setStatic(Class.forName("com.welvivel.fishfinder.godio.ui.ProductActivity"), "nShowWiFiSetting", 0);
        setStatic(Class.forName("com.welvivel.fishfinder.godio.net.bt.BtMg"), "mDevice", null);
        // Puts the shared config back to demo, disconnected, with no device, so no state leaks
        // between tests.
        ConfigInfo.eConnType = EConnType.demo;
        ConfigInfo.eConnState = EConnState.disconnect;
        ConfigInfo.nDeviceType = EDevType.unknown;
        ConfigInfo.isMasterDevice = 0;
        ConfigInfo.isMasterConfig = 0;
        ConfigInfo.mBigView = EViewType.sonar;
        ConfigInfo.mSmallStatus = ESmallViewType.hide;
        ConfigInfo.eSonarUIModel = ESonarUIModel.common;
        ConfigInfo.nSonarChannel = 1;
        ConfigInfo.autoConn = true;
        ConfigInfo.sConnMac = "";
        ConfigInfo.mConnMac = null;
    }

    /**
     * The null receiver works only for static fields. setAccessible lets it reach private ones.
     */
    protected static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    protected static Object field(Object o, String name) throws Exception {
        // getDeclaredField searches only the object's own class, so a field declared in a
        // superclass is not found.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** The app as the phone starts it: the manifest's LAUNCHER activity. */
    protected Activity launch() throws Exception {
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Uses the manifest's launcher entry, so the test follows whatever activity the manifest
        // marks to start.
        return start(launcher);
    }

    @SuppressWarnings("unchecked")
    protected Activity start(Intent intent) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup drives the activity through create, start, resume and visible. idle then runs the
        // work it posted.
        Activity a = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return a;
    }

    /** Starts the activity that a has asked for, as the system would. */
    protected Activity next(Activity a) throws Exception {
        // Each call takes the next intent the activity started, in order, so calling next twice
        // moves on to a later one.
        Intent intent = shadowOf(a).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("no activity started by " + a);
        }
        return start(intent);
    }

    /** ProductActivity, then Demo: the sonar screen playing demo.bin. */
    protected MainActivity startDemo() throws Exception {
        Activity product = launch();
        click(product.getWindow().getDecorView(), R.id.demo_btn);
        // Throws ClassCastException if the demo button leads anywhere but MainActivity.
        MainActivity main = (MainActivity) next(product);
        return main;
    }

    protected static void idle() {
        // Runs only tasks due now. idleFor also moves the looper clock forward, so delayed posts
        // run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    protected static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    /** Runs the main looper alongside real time (the device and the network run in real time). */
    protected static void waitFor(String what, java.util.function.BooleanSupplier done, long ms) throws Exception {
        // Each round sleeps 20 ms of real time and moves the looper clock 20 ms. A 1000 ms limit
        // allows about 50 checks.
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
            idleFor(20);
        }
    }

    /** Holds the last int value sent with this notice tag (99 until one comes). */
    protected static int[] lastNotice(String tag) {
        // A one-element array lets the listener write the value. 99 stays until an int notice for
        // this tag arrives after registration.
        int[] last = {99};
        com.welvivel.fishfinder.godio.tools.UINotice.getOb().onRegister(tag,
                new com.welvivel.fishfinder.godio.tools.UINotice.IUINotice() {
                    public void onNotice(String t, long n, double v, String info) {
                    }

                    // Only the int form of the notice is recorded. The other two forms are
                    // ignored.
                    public void onNotice(String t, int value) {
                        last[0] = value;
                    }

                    public void onNotice(String t, Object data) {
                    }
                });
        return last;
    }

    /** The user has granted what ProductActivity asks for. */
    protected void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_WIFI_STATE, android.Manifest.permission.ACCESS_NETWORK_STATE,
                android.Manifest.permission.INTERNET, android.Manifest.permission.CHANGE_WIFI_STATE,
                android.Manifest.permission.CHANGE_WIFI_MULTICAST_STATE);
    }

    /** The phone's Wi-Fi is connected to this network. */
    protected void connectedTo(String ssid) {
        android.net.wifi.WifiInfo info = org.robolectric.shadows.ShadowWifiInfo.newInstance();
        // WifiMg.getConnectWifiSsid reads this through WifiManager.getConnectionInfo.
        shadowOf(info).setSSID(ssid);
        shadowOf((android.net.wifi.WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    /** A finger put down and lifted on a bar at this fraction of its track. */
    protected static void drag(View root, int id, float fraction) {
        View bar = root.findViewById(id);
        // Before layout, the width is 0 and the position computed below would mean nothing.
        if (bar.getWidth() == 0) {
            throw new AssertionError("bar not laid out");
        }
        // 12 and 24 match PSeekBar's thumb. On a 224-wide bar, 0.5 gives x = 112, which is
        // progress 50 of 100. Down and up fall at the same x, so the bar moves once and then
        // reports stop.
        float x = 12 + (bar.getWidth() - 24) * fraction;
        long t = android.os.SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, 20, 0));
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, 20, 0));
        idle();
    }

    protected static String text(View root, int id) {
        return ((android.widget.TextView) root.findViewById(id)).getText().toString();
    }

    protected static int image(View root, int id) {
        // Returns the resource id the drawable was created from, so tests compare against
        // R.drawable values.
        return shadowOf(((android.widget.ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    protected static int background(View root, int id) {
        return shadowOf(root.findViewById(id).getBackground()).getCreatedFromResId();
    }

    /** Draws the window into target/screens/NAME.png. */
    protected static void screenshot(Activity a, String name) throws Exception {
        View root = a.getWindow().getDecorView();
        new File("target/screens").mkdirs();
        // createBitmap throws for a zero width or height, so the activity must be laid out first.
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream("target/screens/" + name + ".png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }
}
