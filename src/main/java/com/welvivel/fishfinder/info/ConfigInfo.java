/*
 * Holds the app's shared settings and connection state as static fields, so callers share one copy
 * without passing an object around. FishService.onConnect resets the ship GPS and compass states,
 * fills the three small-view choices from saved preferences and moves eConnState from disconnect
 * to connecting. deviceInfoCall then sets the device type, master flags and serial number.
 */
package com.welvivel.fishfinder.info;

import com.welvivel.fishfinder.godio.enums.EConnState;
import com.welvivel.fishfinder.godio.enums.EConnType;
import com.welvivel.fishfinder.godio.enums.EDevType;
import com.welvivel.fishfinder.godio.enums.ESmallViewType;
import com.welvivel.fishfinder.godio.enums.ESonarUIModel;
import com.welvivel.fishfinder.godio.enums.EViewType;

public class ConfigInfo {
    /**
     * Passed to NDK.setDataPath on each onConnect.
     */
    public static final String sPkgPath = "/data/data/com.welvivel.fishfinder.godio/";

    public static EConnType eConnType = EConnType.demo;
    /**
     * FishService.onConnect returns early while this is connect or connecting, and moduleToLib
     * drops data unless it is connect.
     */
    public static EConnState eConnState = EConnState.disconnect;

    public static String sConnMac = "";
    /**
     * When null, onConnect skips NDK.setMacAddress.
     */
    public static byte[] mConnMac = null;
    public static String sDeviceSn;
    public static EDevType nDeviceType = EDevType.unknown;
    public static int isMasterDevice = 0;
    public static int isMasterConfig = 0;

    // big and small view type
    public static EViewType mBigView = EViewType.sonar;
    public static EViewType eSonarSmallView = EViewType.map;
    public static EViewType eMapSmallView = EViewType.sonar;
    public static EViewType eVideoSmallView = EViewType.sonar;
    public static ESmallViewType mSmallStatus = ESmallViewType.hide;

    public static double nSonarViewXZoom = 1.0;
    public static double nSonarViewYZoom = 1.0;

    public static int nSonarChannel = 1;

    public static int nLanCurrentId = 0;

    public static ESonarUIModel eSonarUIModel = ESonarUIModel.common;

    public static double[] mLatLon = new double[2];
    public static int isOpenMapAdjust = 0;
    public static int nMapDegrees = 0;
    public static float nMapLevel = 16.0F;

    public static int nShipGpsState = 0;
    public static int nShipCompassState = 0;
    public static int nShipCompassAdjustState = 0;
    public static int nShipCompassAdjustBtnState = 0;

    public static int nShipBaitOneState = -1;
    public static int nShipBaitTwoState = -1;
    public static int nShipHookOneState = -1;
    public static int nShipHookTwoState = -1;

    public static int nSetHomeBtnState = 0;

    public static int nAccelerator = 50;
    public static boolean autoConn = true;

    /**
     * Picks the small view stored for a big view; any other type, including null, yields sonar.
     * Example: map gives eMapSmallView, which defaults to sonar.
     */
    public static EViewType getCurSmallView(EViewType type){
        EViewType ret = EViewType.sonar;
        if(type == EViewType.sonar){
            ret = eSonarSmallView;
        }else if(type == EViewType.map){
            ret = eMapSmallView;
        }else if(type == EViewType.video){
            ret = eVideoSmallView;
        }
        return ret;
    }
}
