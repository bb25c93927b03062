package com.welvivel.fishfinder.stubs;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.welvivel.fishfinder.godio.enums.EDevType;
import com.welvivel.fishfinder.info.Define;
import com.welvivel.fishfinder.info.FishInfo;
import com.welvivel.fishfinder.info.RulerInfo;
import com.welvivel.fishfinder.info.SONAR_MENU;
import com.welvivel.fishfinder.info.SonarInfo;
import com.welvivel.fishfinder.ndk.NDK;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * STAND-IN for the closed native library "fishfinder" behind NDK's native methods (a Robolectric
 * shadow, listed in robolectric.properties). It is not the maker's sonar renderer or device
 * protocol: it keeps the menu options, gain, frequency mode and zoom, steps through the demo data
 * or the device's readings, paints one column of the sonar bitmap per reading, and raises alarms.
 *
 * Readings, in demo.bin and in the device's packets, are 8 bytes, big-endian: depth in cm (u16),
 * temperature in 0.1 C (s16), fish size 0 none / 1 small / 2 medium / 3 large (u8), fish depth
 * in cm (u16), voltage in 0.1 V (u8). Packets to the device: 0x01 info request, 0x02 + old and new
 * 8-byte passwords; from it: 0x81 type, master, config, serial; 0x82 result (0 accepted);
 * 0x83 + reading; 0x84 another phone took over as master.
 */
@Implements(NDK.class)
public class ShadowNDK {
    public static final int PKG_INFO = 1;
    public static final int PKG_MASTER = 2;
    private static final int[] DEFAULTS = {50, 4, 0, 20, 1, 0, 0, 0, 5, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0};
    private static final int[] COUNTS = {100, 9, 240, 241, 3, 2, 2, 4, 10, 10, 4, 31, 2, 10, 31, 3, 10, 4, 26, 2, 2, 2, 1, 2};
    private static final int[] RANGE_M = {3, 5, 10, 15, 20, 25, 30, 35, 40, 60, 80};
    private static final float FEET = 3.28084f;

    private static int[] options = DEFAULTS.clone();
    private static int gain = 49;
    private static int freqMode = 1;
    private static int zoom = 0;
    private static int loadMode = -1;
    private static byte[] demo;
    private static int demoPos;
    private static int[] current;
    private static final ArrayList<int[]> unpainted = new ArrayList<>();
    private static final ArrayList<int[]> deviceReadings = new ArrayList<>();
    private static int viewW = 320, viewH = 470;
    private static int deviceType = EDevType.unknown.getValue();
    private static boolean slave;
    private static long lastReadingTime;
    private static boolean outTimeReported;

    @Resetter
    public static synchronized void reset() {
        options = DEFAULTS.clone();
        gain = 49;
        freqMode = 1;
        zoom = 0;
        loadMode = -1;
        demo = null;
        demoPos = 0;
        current = null;
        unpainted.clear();
        deviceReadings.clear();
        viewW = 320;
        viewH = 470;
        deviceType = EDevType.unknown.getValue();
        slave = false;
        outTimeReported = false;
    }

    private static int count(int id) {
        if (id == SONAR_MENU.DEPTH_RANGE) {
            return deviceType == EDevType.TBOX.getValue() ? 11 : 9;
        }
        if (id == SONAR_MENU.DEPTH_ALARM) {
            return metric() ? 31 : 98;
        }
        return COUNTS[id];
    }

    private static boolean metric() {
        return options[SONAR_MENU.UNIT] < 2;
    }

    private static boolean celsius() {
        return options[SONAR_MENU.UNIT] % 2 == 0;
    }

    @Implementation
    protected static synchronized int menuOption(int cmd, int id, int value) {
        if (cmd == SONAR_MENU.CMD_MenuOptionInit) {
            for (int i = 0; i < options.length; i++) {
                options[i] = Math.max(0, Math.min(count(i) - 1, options[i]));
            }
            return 0;
        }
        if (id < 0 || id >= options.length) {
            return -1;
        }
        switch (cmd) {
            case SONAR_MENU.CMD_MenuOptionGetOptionCount:
                return count(id);
            case SONAR_MENU.CMD_MenuOptionGetOption:
                return options[id];
            case SONAR_MENU.CMD_MenuOptionCheckOption:
                return options[id] >= 0 && options[id] < count(id) ? 1 : 0;
            case SONAR_MENU.CMD_MenuOptionSetOption:
                if (value < 0 || value >= count(id)) {
                    return -1;
                }
                options[id] = value;
                return 0;
        }
        return -1;
    }

    @Implementation
    protected static synchronized int getSonarGain() {
        return gain;
    }

    @Implementation
    protected static synchronized int setSonarGain(int a) {
        gain = Math.max(0, Math.min(99, a));
        return gain;
    }

    @Implementation
    protected static synchronized int onKey(int key) {
        if (key == Define.BTN_ESC) {
            freqMode = freqMode == 1 ? 2 : 1;
        } else if (key == Define.BTN_ZOOM) {
            zoom = 1 - zoom;
        }
        return 0;
    }

    @Implementation
    protected static synchronized int getFrequencyWorkMode() {
        return freqMode;
    }

    @Implementation
    protected static synchronized int getZoomState() {
        return zoom;
    }

    @Implementation
    protected static synchronized void setDemoData(byte[] bytes) {
        demo = bytes;
    }

    /** a: 0 plays the demo data, 1 asks the device for its info and takes its readings. */
    @Implementation
    protected static synchronized int load(int a, int b, int c, int d, int e) {
        if (a == 0 && (demo == null || demo.length < 8)) {
            return -1;
        }
        loadMode = a;
        demoPos = 0;
        current = null;
        unpainted.clear();
        lastReadingTime = System.currentTimeMillis();
        outTimeReported = false;
        if (a == 1) {
            loadDeviceInfo(a);
        }
        return 0;
    }

    @Implementation
    protected static synchronized int unload(int a) {
        loadMode = -1;
        return 0;
    }

    /** The library's own loop; here the app's polls do the work, so it returns at once. */
    @Implementation
    protected static void start() {
    }

    @Implementation
    protected static synchronized int stopNetworkTask() {
        deviceReadings.clear();
        return 0;
    }

    /** Delay between polls in ms: the faster the chart speed option, the shorter. */
    @Implementation
    protected static synchronized int getScreenUpdateSeconds() {
        return 40 + (9 - options[SONAR_MENU.CHART_SPEED]) * 20;
    }

    @Implementation
    protected static synchronized int updatePacket() {
        if (loadMode != 0) {
            return 0;
        }
        int[] r = parse(demo, demoPos);
        demoPos = (demoPos + 8 + 8 > demo.length) ? 0 : demoPos + 8;
        take(r);
        return 1;
    }

    @Implementation
    protected static synchronized int checkPacketFromWiFi() {
        if (loadMode != 1) {
            return 0;
        }
        if (deviceReadings.isEmpty()) {
            if (!outTimeReported && System.currentTimeMillis() - lastReadingTime > 5000) {
                outTimeReported = true;
                NDK.onOutTimeCall();
            }
            return 0;
        }
        for (int[] r : deviceReadings) {
            take(r);
        }
        deviceReadings.clear();
        lastReadingTime = System.currentTimeMillis();
        outTimeReported = false;
        return 1;
    }

    private static int[] parse(byte[] b, int o) {
        return new int[]{((b[o] & 0xff) << 8) | (b[o + 1] & 0xff), (short) (((b[o + 2] & 0xff) << 8) | (b[o + 3] & 0xff)),
                b[o + 4] & 0xff, ((b[o + 5] & 0xff) << 8) | (b[o + 6] & 0xff), b[o + 7] & 0xff};
    }

    /** Depth window shown, in metres: {top, bottom}. Ranges in feet are the metric ones times 3. */
    private static float[] window(float depthM) {
        float unit = metric() ? 1 : FEET;
        int scale = metric() ? 1 : 3;
        if (options[SONAR_MENU.AUTO_DEPTH_RANGE] == 1) {
            int range = RANGE_M[RANGE_M.length - 1] * scale;
            for (int m : RANGE_M) {
                if (m * scale >= depthM * unit * 1.2f) {
                    range = m * scale;
                    break;
                }
            }
            return new float[]{0, range / unit};
        }
        float range = RANGE_M[Math.min(options[SONAR_MENU.DEPTH_RANGE], RANGE_M.length - 1)] * scale;
        float top = Math.min(options[SONAR_MENU.DEPTH_UPPER_LIMIT], range - 1);
        int lower = options[SONAR_MENU.DEPTH_LOWER_LIMIT];
        float bottom = lower > top ? Math.min(lower, range) : range;
        return new float[]{top / unit, bottom / unit};
    }

    /** Row of a depth in cm within the window, on a picture h pixels high. */
    private static int toY(int cm, float[] win, int h) {
        return (int) ((cm / 100f - win[0]) / (win[1] - win[0]) * h);
    }

    private static void take(int[] r) {
        current = r;
        unpainted.add(r);
        float depthM = r[0] / 100f;
        float[] win = window(depthM);
        float unit = metric() ? 1 : FEET;
        RulerInfo ruler = new RulerInfo();
        ruler.ruler_type = 1;
        ruler.upper = Math.round(win[0] * unit);
        ruler.lower = Math.round(win[1] * unit);
        ruler.ruler_x = viewW - 1;
        NDK.onRulerInfoCall(ruler);
        FishInfo fish = new FishInfo();
        if (r[2] > 0 && options[SONAR_MENU.FISH_SYMBOLS] != 0) {
            fish.fish_icon_cnt = 1;
            fish.type = r[2];
            fish.channel = 1;
            fish.x = viewW * 2 / 3;
            fish.y = toY(r[3], win, viewH);
            fish.fish_depth = r[3] / 100f * unit;
        }
        NDK.onFishInfoCall(fish);
        int alarm = options[SONAR_MENU.DEPTH_ALARM];
        if (alarm > 0 && depthM < (metric() ? alarm : (alarm + 2) / FEET)) {
            NDK.onAlarmCall(Define.PWMID_WATER);
        }
        int fishAlarm = options[SONAR_MENU.FISH_ALARM];
        if (fishAlarm > 0 && r[2] > 0 && r[2] >= 4 - fishAlarm) {
            NDK.onAlarmCall(Define.PWMID_FISH);
        }
        if (options[SONAR_MENU.VOLTAGE_ALARM] != 0 && r[4] < 110) {
            NDK.onAlarmCall(Define.PWMID_POWER);
        }
    }

    @Implementation
    protected static synchronized int getSonarInfo(SonarInfo info) {
        if (loadMode < 0 || current == null) {
            return -1;
        }
        info.depth_reading_state = 0;
        info.IsMetricUnit = metric() ? 1 : 0;
        info.IsCelsiusUnit = celsius() ? 1 : 0;
        info.water_depth = current[0] / 100f * (metric() ? 1 : FEET);
        float c = current[1] / 10f;
        info.temperature = celsius() ? c : c * 9 / 5 + 32;
        return 0;
    }

    /** The latest reading's voltage, in 0.1 V. */
    @Implementation
    protected static synchronized int getDevicePower() {
        return current == null ? 0 : current[4];
    }

    /** Scrolls the picture one pixel left per new reading and paints the reading at the right. */
    @Implementation
    protected static synchronized int renderView(Bitmap btm, long nfix) {
        int n = unpainted.size();
        if (n == 0) {
            return 0;
        }
        int w = btm.getWidth();
        int h = btm.getHeight();
        int[] px = new int[w * h];
        btm.getPixels(px, 0, w, 0, 0, w, h);
        for (int[] r : unpainted) {
            float[] win = window(r[0] / 100f);
            int bottom = toY(r[0], win, h);
            int fishY = r[2] > 0 ? toY(r[3], win, h) : -100;
            for (int y = 0; y < h; y++) {
                System.arraycopy(px, y * w + 1, px, y * w, w - 1);
                int color = y < bottom ? Color.rgb(170, 215, 245) : y < bottom + 6 ? Color.rgb(200, 40, 30)
                        : Color.rgb(120, 80, 40);
                if (Math.abs(y - fishY) <= r[2] + 1) {
                    color = Color.rgb(240, 160, 0);
                }
                px[y * w + w - 1] = color;
            }
        }
        unpainted.clear();
        btm.setPixels(px, 0, w, 0, 0, w, h);
        return n;
    }

    @Implementation
    protected static synchronized int setViewMode(int mode, int x, int y) {
        viewW = x;
        viewH = y;
        return 0;
    }

    @Implementation
    protected static synchronized int libUIShowDetails(int a, int b, int c, int d) {
        return 0;
    }

    @Implementation
    protected static void setDataPath(String path) {
    }

    @Implementation
    protected static void setMacAddress(byte[] mac) {
    }

    @Implementation
    protected static void extendCmd(int cmd) {
    }

    @Implementation
    protected static int onTouchDown(int id, float x, float y, float t, float u) {
        return 0;
    }

    @Implementation
    protected static int onTouchMoved(int id, float x, float y, float t, float u) {
        return 0;
    }

    @Implementation
    protected static int onTouchEnded(int id) {
        return 0;
    }

    @Implementation
    protected static void onTouchUp(int id) {
    }

    @Implementation
    protected static synchronized int isSlaveMode() {
        return slave ? 1 : 0;
    }

    @Implementation
    protected static synchronized int getDeviceType() {
        return deviceType;
    }

    /** Asks the device for its info; the answer comes back through moduleToLib. */
    @Implementation
    protected static int loadDeviceInfo(int a) {
        NDK.libToModuleCall(new byte[]{1}, 0, 0, 1, PKG_INFO);
        return 0;
    }

    @Implementation
    protected static int setMasterDevice(byte[] id, byte[] pwd) {
        byte[] p = new byte[17];
        p[0] = 2;
        System.arraycopy(id, 0, p, 1, Math.min(8, id.length));
        System.arraycopy(pwd, 0, p, 9, Math.min(8, pwd.length));
        NDK.libToModuleCall(p, 0, 0, p.length, PKG_MASTER);
        return 0;
    }

    /** A packet of time-out (mask 2) for a request the device never answered. */
    @Implementation
    protected static void setNetState(int mask, int state) {
        if (mask == 2 && state == PKG_INFO) {
            NDK.onDeviceInfoCall(-1, 0, 0, null);
        } else if (mask == 2 && state == PKG_MASTER) {
            NDK.onMasterDevicesCall(-1);
        }
    }

    /** Bytes from the device: (data, count, connection type) as FishService.moduleToLib passes them. */
    @Implementation
    protected static int moduleToLib(byte[] data, int count, int connType) {
        if (count < 1) {
            return -1;
        }
        int type = data[0] & 0xff;
        if (type == 0x81 && count >= 4) {
            NDK.removePkgCall(PKG_INFO);
            synchronized (ShadowNDK.class) {
                deviceType = data[1];
                slave = false;
            }
            NDK.onDeviceInfoCall(data[1], data[2], data[3], Arrays.copyOfRange(data, 4, count));
        } else if (type == 0x82 && count >= 2) {
            NDK.removePkgCall(PKG_MASTER);
            NDK.onMasterDevicesCall(data[1]);
        } else if (type == 0x83) {
            synchronized (ShadowNDK.class) {
                for (int o = 1; o + 8 <= count; o += 8) {
                    deviceReadings.add(parse(data, o));
                }
            }
        } else if (type == 0x84) {
            synchronized (ShadowNDK.class) {
                slave = true;
            }
        } else {
            return -1;
        }
        return 0;
    }
}
