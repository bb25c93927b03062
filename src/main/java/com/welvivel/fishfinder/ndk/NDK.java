/*
 * Bridges the app and the native "fishfinder" library. Static native methods push settings, touch
 * and key input and incoming bytes into the library, and ask it to render into a Bitmap. The
 * public static methods are called back from native code and hand alarms, device info, fish icons,
 * ruler ranges and outgoing packets to FishService, AlarmService and NetMg. Results that native
 * code reports through these callbacks land in ConfigInfo and in the ruler objects owned by
 * FishService, where other code reads them.
 */
package com.welvivel.fishfinder.ndk;

import android.graphics.Bitmap;
import android.util.Log;

import com.welvivel.fishfinder.godio.enums.EConnType;
import com.welvivel.fishfinder.godio.net.NetMg;
import com.welvivel.fishfinder.info.ConfigInfo;
import com.welvivel.fishfinder.info.FishInfo;
import com.welvivel.fishfinder.info.PkgInfo;
import com.welvivel.fishfinder.info.RulerInfo;
import com.welvivel.fishfinder.info.ShipInfo;
import com.welvivel.fishfinder.info.SonarInfo;

public class NDK {

    /**
     * Every member is static, so an instance carries no state of its own.
     */
    public NDK() {
    }

    /**
     * Log tag shared by every log call in the callbacks.
     */
    private static final String TAG = "sonar";
    /**
     * Gates the verbose logging in onRulerInfoCall and libToModuleCall; while false those branches
     * are skipped.
     */
    private static boolean debug = false;

    static {

        // Runs once, when the class is initialized. A missing library is swallowed here so the
        // class still loads, but any native method called afterwards throws UnsatisfiedLinkError.
        try {
            System.loadLibrary("fishfinder");
        } catch (UnsatisfiedLinkError e) {
        }

    }

    public native static void setHomeMarker(int lat, int lng, int type);

    public native static void setDataPath(String path);

    public native static void setIPAddress(String ip);

    public native static void setMacAddress(byte[] mac);

    public native static void setDemoData(byte[] bytes);

    public native static void setNetState(int mask, int state);

    public native static String getDeviceSN();

    public native static int heartPkg();

    public native static int renderView(Bitmap btm, long nfix);

    public native static void getAccelerator();

    public native static int setAccelerator(int value);

    public native static void extendCmd(int cmd);

    public native static int setViewMode(int mode, int x, int y);

    public native static int designatedNavigation(int count, int[] points);

    public native static int designatedNavigationEx(int count, int[] points);

    public native static int getHomeMarker();

    public native static int isSlaveMode();

    public native static void onTouchUp(int id);

    public native static int onTouchEnded(int id);

    public native static int onKey(int key);

    // Callbacks below are invoked from the native library.

    @SuppressWarnings("unused")
    public static void onAlarmCall(int alarm) {
        // Plays the alarm sound first, then records the same alarm code as a message in
        // FishService.
        AlarmService.getOb().onPlay(alarm);
        FishService.getOb().addAlarmMsg(alarm);
    }

    @SuppressWarnings("unused")
    public static void onShipHome(int lat_type, int lat, int lng_type, int lng) {
    }

    @SuppressWarnings("unused")
    public static void shipCall(ShipInfo mShipInfo) {
    }

    @SuppressWarnings("unused")
    public static void onDeviceInfoCall(int dev_type, int serial, int power, byte[] pwd) {
        FishService.getOb().deviceInfoCall(dev_type, serial, power, pwd);
    }

    @SuppressWarnings("unused")
    public static void onMasterDevicesCall(int type) {
        // The device type reported by native code is forwarded to FishService.onMasterPwdCall.
        FishService.getOb().onMasterPwdCall(type);
    }

    @SuppressWarnings("unused")
    public static void onFishInfoCall(FishInfo mFishInfo) {
        // A null FishInfo from native code is ignored instead of being added as an icon.
        if (mFishInfo != null) {
            FishService.getOb().addFishIcon(mFishInfo);
        }
    }

    @SuppressWarnings("unused")
    public static void onRulerInfoCall(RulerInfo mRulerInfo) {
        if (debug) {
            Log.i(TAG, "ruler_type=" + mRulerInfo.ruler_type + ",ruler_x=" + mRulerInfo.ruler_x
                    + ",count=" + mRulerInfo.decimal_count
                    + ",low=" + mRulerInfo.lower + ",up=" + mRulerInfo.upper);
        }
        // ruler_type 1 updates FishService's main ruler; any other value updates mSRulerInfo.
        // Fields are copied into the existing objects, so code already holding those references
        // sees the new values.
        if (mRulerInfo.ruler_type == 1) {
            RulerInfo mR = FishService.getOb().mRulerInfo;
            // bChange marks the ruler as updated, so code reading the ruler can tell that new
            // values arrived.
            mR.bChange = true;
            mR.decimal_count = mRulerInfo.decimal_count;
            mR.lower = mRulerInfo.lower;
            mR.upper = mRulerInfo.upper;
            mR.ruler_type = mRulerInfo.ruler_type;
            mR.ruler_x = mRulerInfo.ruler_x;

        } else {
            RulerInfo mSR = FishService.getOb().mSRulerInfo;
            mSR.bChange = true;
            mSR.decimal_count = mRulerInfo.decimal_count;
            mSR.lower = mRulerInfo.lower;
            mSR.upper = mRulerInfo.upper;
            mSR.ruler_type = mRulerInfo.ruler_type;
            mSR.ruler_x = mRulerInfo.ruler_x;
        }
    }

    @SuppressWarnings("unused")
    public static void libToModuleCall(byte[] data, int type, int offset, int len, int pkg) {
        // Packets are forwarded only for Wi-Fi UDP, Wi-Fi TCP or Bluetooth; for any other
        // connection type the data is dropped.
        if (ConfigInfo.eConnType == EConnType.wifi_UDP
                || ConfigInfo.eConnType == EConnType.wifi_TCP
                || ConfigInfo.eConnType == EConnType.bt) {
            // The whole array is wrapped together with offset, len and the pkg id; the bytes are
            // not sliced here.
            PkgInfo mPkgInfo = new PkgInfo(data, offset, len, pkg);
            if (debug) {
                String t = "";
                // The debug dump covers the entire array, not just offset..offset+len. Masking
                // with 0xff turns a signed byte such as -1 into 255, printed as "ff".
                for (int i = 0; i < data.length; i++) {
                    t += Integer.toHexString(data[i] & 0xff) + " ";
                }
                Log.i(TAG, "ship = " + t);
            }
            NetMg.getOb().write(mPkgInfo);
        }

    }

    @SuppressWarnings("unused")
    public static void removePkgCall(int pkg) {
        // Removes a packet from NetMg by its pkg id, the same kind of id that libToModuleCall
        // places in PkgInfo.
        NetMg.getOb().remove(pkg);
    }

    @SuppressWarnings("unused")
    public static void onOutTimeCall() {
        FishService.getOb().onOutTime();
    }

    @SuppressWarnings("unused")
    public static void onWarehouseStatus(int type) {
        // Status callbacks like this one only log the value; the first argument of onLineStatus is
        // not used.
        Log.i(TAG, "onWarehouseStatus status=" + type);
    }

    @SuppressWarnings("unused")
    public static void onLineStatus(int ty, int type) {
        Log.i(TAG, "onLineStatus status=" + type);
    }

    @SuppressWarnings("unused")
    public static void onLightsStatus(int type) {
        Log.i(TAG, "onLightsStatus status=" + type);
    }

    @SuppressWarnings("unused")
    public static void onFishAlarm() {
        Log.i(TAG, "ship onFishAlarm ....");
    }

    // Accepts only values in the range 0..100
    @SuppressWarnings("unused")
    public static void acceleratorCall(int value) {
        // For example, 50 is stored in ConfigInfo.nAccelerator, while 101 or -1 is ignored and
        // bInitAcce is left unchanged.
        if (value >= 0 && value <= 100) {
            // Records that at least one in-range value has been received.
            bInitAcce = true;
            ConfigInfo.nAccelerator = value;
        }
    }

    /**
     * Starts false and is set only by acceleratorCall.
     */
    private static boolean bInitAcce = false;

    /**
     * Accepts the dev value from native code but takes no action on it.
     */
    @SuppressWarnings("unused")
    public static void fd1000DevConnIdCall(int dev) {

    }


    public native static int detect();

    public static native int warehouse(int open);

    public static native int load(int a, int b, int c, int d, int e);

    public static native int libUIShowDetails(int a, int b, int c, int d);

    public static native int unload(int a);

    public static native int line(int a, int b);

    public static native int lights(int on);

    public static native int goHome(int a, int b, int c);

    public static native int menuOption(int cmd, int id, int value);

    public static native int wifiIsValid();

    public static native int networkMonitor();

    public static native int getFrequencyWorkMode();

    public static native int getLanguage();

    public static native int setLanguage(int language);

    public static native int getSonarInfo(SonarInfo info);

    public static native int getTemperatureCompensation();

    public static native int setTemperatureCompensation(int value);

    public static native int getScreenUpdateSeconds();

    public static native int isMasterConfig();

    public static native int getShareTracks();

    public static native int setShareTracks(int value);

    public static native void start();

    public static native void test();

    public static native int getTransparency();

    public static native int getSonarGain();

    public static native int setSonarGain(int gain);

    public static native int setNavigation(int a, int b, int c);

    public static native int getLockState();

    public static native int loadDeviceInfo(int connType);

    public static native int getDeviceType();

    public static native int setMasterDevice(byte[] id, byte[] pwd);

    public static native int isMasterDevice();

    public static native int updatePacket();

    public static native int checkPacketFromWiFi();

    public static native int setPidInfo(int a, int b, int c, int d, int e);

    public static native int getSonarViewWidth();

    public static native int getSonarViewHeight();

    public static native int getDevicePower();

    /**
     * Inbound direction: hands a byte range received by the app to the native library, the reverse
     * of libToModuleCall.
     */
    public static native int moduleToLib(byte[] data, int offset, int len);

    /**
     * Touch input reaches native code through onTouchDown and onTouchMoved, which take
     * coordinates, and onTouchUp and onTouchEnded, which take only the same id.
     */
    public static native int onTouchDown(int id, float x, float y, float t, float u);

    public static native int onTouchMoved(int id, float x, float y, float t, float u);

    public static native int stopNetworkTask();

    public static native int getZoomState();

    public static native int getDevicePowerState();

    public static native int sendFD1000Heartbeat();

}
