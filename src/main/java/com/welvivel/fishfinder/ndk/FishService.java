/*
 * Coordinates one sonar connection through a lazily created singleton that calls static NDK
 * methods, starts and stops NetMg, and keeps shared state in ConfigInfo. onConnect sets up the
 * handler and connection: demo connects at once, while wifi_UDP starts the network and asks for
 * device info. deviceInfoCall and onMasterPwdCall then post results to the main looper as UI
 * notices. load calls NDK.load and, on success, runs NDK.start on its own thread; exit stops the
 * network and the native task, and reset chains exit, data or network setup, and load.
 */
package com.welvivel.fishfinder.ndk;

import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.welvivel.fishfinder.godio.R;
import com.welvivel.fishfinder.godio.enums.EConnState;
import com.welvivel.fishfinder.godio.enums.EConnType;
import com.welvivel.fishfinder.godio.enums.EDevType;
import com.welvivel.fishfinder.godio.enums.ESonarUIModel;
import com.welvivel.fishfinder.godio.enums.EViewType;
import com.welvivel.fishfinder.godio.net.NetMg;
import com.welvivel.fishfinder.godio.tools.ContextUtil;
import com.welvivel.fishfinder.godio.tools.LanguageMg;
import com.welvivel.fishfinder.godio.tools.SharePreference;
import com.welvivel.fishfinder.godio.tools.UINotice;
import com.welvivel.fishfinder.info.AlarmMsgInfo;
import com.welvivel.fishfinder.info.ConfigInfo;
import com.welvivel.fishfinder.info.Define;
import com.welvivel.fishfinder.info.FishInfo;
import com.welvivel.fishfinder.info.RulerInfo;
import com.welvivel.fishfinder.info.ShipInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class FishService {
    private static final String TAG = "sonar";
    public static final int UI_CONN_NOTICE = 1;
    public static final int UI_MASTER_NOTICE = 2;
    public static final int UI_OPER_OUT_TIME = 3;
    public static final int UI_SONAR_START = 4;
    private Thread mLibDataThread;
    public RulerInfo mSRulerInfo = new RulerInfo();
    public static long nSendHeartTime = 0;
    private static FishService instance = null;
    public FishInfo mFishInfos = new FishInfo();
    /**
     * Holds alarm entries keyed by nType and text notices carrying sText; addAlarmMsg keeps one
     * entry per type and addNotice stops adding at 100 entries.
     */
    public ArrayList<AlarmMsgInfo> mAlarm = new ArrayList<>();
    /**
     * Null until onConnect runs; deviceInfoCall and onMasterPwdCall post through it, so onConnect
     * must come first.
     */
    private UIHandler mUIHandler = null;
    private EConnType mConnType = EConnType.demo;
    public ShipInfo mShipInfo = new ShipInfo();
    public RulerInfo mRulerInfo = new RulerInfo();
    public int nConnOutTime;
    /**
     * True once startLibService launches the native loop, and false again after exit.
     */
    public boolean bAppRuning = false;

    /**
     * Runs on the main looper. UI_SONAR_START starts the native loop; UI_CONN_NOTICE and
     * UI_MASTER_NOTICE forward arg1 as the conn_dev and set_master notices.
     */
    class UIHandler extends Handler {
        public UIHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == UI_SONAR_START) {
                FishService.this.startLibService();
            } else if (msg.what == UI_CONN_NOTICE) {
                UINotice.getOb().sendNotice("conn_dev", msg.arg1);
            } else if (msg.what == UI_MASTER_NOTICE) {
                UINotice.getOb().sendNotice("set_master", msg.arg1);
            }
        }
    }

    public static FishService getOb() {
        if (instance == null) {
            instance = new FishService();
        }
        return instance;
    }

    public EConnType getConnType() {
        return this.mConnType;
    }

    public void onConnect(EConnType ConnType) {
        // Built before the state check, so even a rejected call replaces the handler used by later
        // callbacks.
        this.mUIHandler = new UIHandler(ContextUtil.getContext().getMainLooper());
        // Blocks a second connect until exit or a failed attempt sets the state back to
        // disconnect.
        if (ConfigInfo.eConnState == EConnState.connect || ConfigInfo.eConnState == EConnState.connecting) {
            Log.e(TAG, "onConnect,state = " + ConfigInfo.eConnState);
            return;
        }
        Log.i(TAG, "onConnect,type = " + ConnType + " ....");
        // Set first so any onConnect that arrives before the outcome hits the guard above.
        ConfigInfo.eConnState = EConnState.connecting;
        ConfigInfo.eConnType = ConnType;
        ConfigInfo.nShipGpsState = 0;
        ConfigInfo.nShipCompassState = 0;
        ConfigInfo.nShipCompassAdjustBtnState = 0;
        ConfigInfo.nShipCompassAdjustState = 0;
        this.mShipInfo.isLowVoltageHint = 0;
        this.mShipInfo.nSetShipHome = 0;
        this.mConnType = ConnType;
        // A saved value of 0 picks map and 1 picks video; any other value keeps the current
        // choice. The map and video keys below follow the same pattern with their own pair of
        // views.
        int eview_sonar = SharePreference.getOb().getIntConfig("small_sonar", 0);
        if (eview_sonar == 0) {
            ConfigInfo.eSonarSmallView = EViewType.map;
        } else if (eview_sonar == 1) {
            ConfigInfo.eSonarSmallView = EViewType.video;
        }
        int eview_map = SharePreference.getOb().getIntConfig("small_map", 0);
        if (eview_map == 0) {
            ConfigInfo.eMapSmallView = EViewType.sonar;
        } else if (eview_map == 1) {
            ConfigInfo.eMapSmallView = EViewType.video;
        }
        int eview_video = SharePreference.getOb().getIntConfig("small_video", 0);
        if (eview_video == 0) {
            ConfigInfo.eVideoSmallView = EViewType.sonar;
        } else if (eview_video == 1) {
            ConfigInfo.eVideoSmallView = EViewType.map;
        }
        NDK.setDataPath(ConfigInfo.sPkgPath);
        // Matched against the enum values; an unmatched value keeps the current model, which load
        // later uses to choose the NDK.load arguments.
        int view = SharePreference.getOb().getIntConfig("sonar_ui_model", 0);
        if (view == ESonarUIModel.common.getValue()) {
            ConfigInfo.eSonarUIModel = ESonarUIModel.common;
        } else if (view == ESonarUIModel.scene.getValue()) {
            ConfigInfo.eSonarUIModel = ESonarUIModel.scene;
        }
        // Demo needs no device, so it connects and sends the notice directly on the calling
        // thread. Types other than demo and wifi_UDP leave the state at connecting here.
        if (ConnType == EConnType.demo) {
            ConfigInfo.nDeviceType = EDevType.unknown;
            ConfigInfo.eConnState = EConnState.connect;
            UINotice.getOb().sendNotice("conn_dev", 1);
        } else if (ConnType == EConnType.wifi_UDP) {
            boolean result = NetMg.getOb().start(ConnType);
            if (result) {
                if (ConfigInfo.mConnMac != null) {
                    Log.i(TAG, "mac len = " + ConfigInfo.mConnMac.length);
                    NDK.setMacAddress(ConfigInfo.mConnMac);
                }
                NDK.loadDeviceInfo(ConfigInfo.eConnType.getValue());
                return;
            }
            // Reached only when NetMg.start fails: the state drops back and the UI is sent -1.
            ConfigInfo.eConnState = EConnState.disconnect;
            UINotice.getOb().sendNotice("conn_dev", -1);
        }
    }

    /**
     * Type -1 means no typed device. Over bt the link is still accepted as a master BT device and
     * the UI gets 1; over any other connection the state goes to disconnect and the UI gets -2.
     * Otherwise the device type comes from EDevType.getType and the UI gets ismaster. Example:
     * type -1 on wifi_UDP posts UI_CONN_NOTICE with arg1 -2.
     */
    public void deviceInfoCall(int type, int ismaster, int is_config, byte[] mac) {
        Log.i("Sonar", "sonar type=" + type + ",master=" + ismaster);
        if (type == -1) {
            if (ConfigInfo.eConnType == EConnType.bt) {
                ConfigInfo.eConnState = EConnState.connect;
                ConfigInfo.nDeviceType = EDevType.BT;
                ConfigInfo.isMasterDevice = 1;
                ConfigInfo.isMasterConfig = 1;
                if (mac != null) {
                    ConfigInfo.sDeviceSn = new String(mac);
                }
                Log.i(TAG, "deviceInfoCall type=" + type + ",ismaster=" + 1 + ",is_config=" + 1 + ",sn=" + ConfigInfo.sDeviceSn);
                // Posted rather than sent directly so UINotice runs on the main looper whatever
                // thread calls this.
                this.mUIHandler.obtainMessage(UI_CONN_NOTICE, 1, 0).sendToTarget();
                return;
            }
            ConfigInfo.eConnState = EConnState.disconnect;
            this.mUIHandler.obtainMessage(UI_CONN_NOTICE, -2, 0).sendToTarget();
            return;
        }
        ConfigInfo.eConnState = EConnState.connect;
        ConfigInfo.nDeviceType = EDevType.getType(type);
        ConfigInfo.isMasterDevice = ismaster;
        ConfigInfo.isMasterConfig = is_config;
        if (mac != null) {
            ConfigInfo.sDeviceSn = new String(mac);
        }
        Log.i(TAG, "type=" + type + ",ismaster=" + ismaster + ",is_config=" + is_config + ",sn=" + ConfigInfo.sDeviceSn);
        this.mUIHandler.obtainMessage(UI_CONN_NOTICE, ismaster, 0).sendToTarget();
    }

    public void onMasterPwdCall(int ret) {
        this.mUIHandler.obtainMessage(UI_MASTER_NOTICE, ret, 0).sendToTarget();
    }

    /**
     * NDK.start runs on its own thread so that the main looper, which posts UI_SONAR_START, does not
     * block.
     */
    private void startLibService() {
        Log.i(TAG, "startLibService ............");
        this.bAppRuning = true;
        // Each call starts a new thread and overwrites mLibDataThread.
        this.mLibDataThread = new Thread(new Runnable() {
            @Override
            public void run() {
                NDK.start();
            }
        });
        this.mLibDataThread.start();
    }

    /**
     * Tears down first, then reloads demo data or restarts the network for ConnType, then reloads
     * the native library; load sets the state to connect only on the demo path.
     */
    public void reset(EConnType ConnType) {
        Log.i(TAG, "reset type = " + ConnType + " ...");
        exit();
        if (ConnType == EConnType.demo) {
            setDemoData();
        } else {
            NetMg.getOb().exit();
            NetMg.getOb().start(ConnType);
        }
        load(ConnType);
    }

    public void exit() {
        Log.i(TAG, "FishServie exit ...");
        this.bAppRuning = false;
        // With disconnect, moduleToLib refuses data and onConnect accepts a new connection.
        ConfigInfo.eConnState = EConnState.disconnect;
        NetMg.getOb().exit();
        NDK.stopNetworkTask();
        NDK.unload(0);
    }

    public void onOutTime() {
        addNotice(LanguageMg.getOb().getString(R.string.sonar_data_fail));
        this.nConnOutTime = 5;
    }

    public int moduleToLib(byte[] pData, int nType) {
        // Returns -1 while not connected; otherwise the native result is passed through.
        if (ConfigInfo.eConnState != EConnState.connect) {
            return -1;
        }
        return NDK.moduleToLib(pData, nType, ConfigInfo.eConnType.getValue());
    }

    public int load(EConnType ConnType) {
        int result = 0;
        // The first NDK.load argument is 0 for demo and 1 for a device. The rest depend on the UI
        // model: common passes 1, 0, 1, 1 and scene passes -1, 0, 0, 0. Only a return of 0 starts
        // the native loop.
        if (ConnType == EConnType.demo) {
            Log.i(TAG, "deviceType = Demo");
            ConfigInfo.eConnState = EConnState.connect;
            if (ConfigInfo.eSonarUIModel == ESonarUIModel.common) {
                result = NDK.load(0, 1, 0, 1, 1);
            } else if (ConfigInfo.eSonarUIModel == ESonarUIModel.scene) {
                result = NDK.load(0, -1, 0, 0, 0);
            }
            Log.i(TAG, "SONAR_LOAD_NDK rc = " + result);
            if (result == 0) {
                startLibService();
            } else {
                Log.e(TAG, "ndk load error ....");
            }
        } else {
            Log.i(TAG, "deviceType = " + NDK.getDeviceType());
            if (ConfigInfo.eSonarUIModel == ESonarUIModel.common) {
                result = NDK.load(1, 1, 0, 1, 1);
            } else if (ConfigInfo.eSonarUIModel == ESonarUIModel.scene) {
                result = NDK.load(1, -1, 0, 0, 0);
            }
            Log.i(TAG, "SONAR_LOAD_NDK rc = " + result);
            if (result == 0) {
                startLibService();
            } else {
                Log.e(TAG, "ndk load error ....");
            }
        }
        return result;
    }

    public void addFishIcon(FishInfo fi) {
        // Fish icons are only taken while sonar is the big view; others are dropped.
        if (ConfigInfo.mBigView != EViewType.sonar) {
            return;
        }
        // cnt starts at 10 and the loop breaks once it goes below 0, so it sleeps at most 11
        // times, about 220 ms, before overwriting the icon anyway. An interrupt ends the wait
        // early through the catch.
        int cnt = 10;
        try {
            // wait a bounded time for the current icon to be drawn
            while (this.mFishInfos.bDraw) {
                Log.e(TAG, "mFishInfos.bDraw = true ...");
                Thread.sleep(20L);
                if (--cnt < 0) {
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.mFishInfos.bDraw = false;
        this.mFishInfos.fish_icon_cnt = fi.fish_icon_cnt;
        this.mFishInfos.type = fi.type;
        this.mFishInfos.channel = fi.channel;
        this.mFishInfos.x = fi.x;
        this.mFishInfos.y = fi.y;
        this.mFishInfos.fish_depth = fi.fish_depth;
    }

    public void addAlarmMsg(int nAlarmType) {
        if (nAlarmType == Define.PWMID_KEYBD) {
            return;
        }
        boolean isAdd = true;
        // A type already queued is not added again; the scan runs to the end, but the result is
        // the same.
        for (int i = 0; i < this.mAlarm.size(); i++) {
            if (this.mAlarm.get(i).nType == nAlarmType) {
                isAdd = false;
            }
        }
        if (isAdd) {
            AlarmMsgInfo mai = new AlarmMsgInfo();
            mai.nType = nAlarmType;
            mai.nShowCount = 10;
            mai.bDelay = true;
            this.mAlarm.add(mai);
        }
    }

    /**
     * Reads demo.bin fully into memory and hands the bytes to NDK; on an IOException the stack
     * trace is printed and NDK.setDemoData is not called.
     */
    public void setDemoData() {
        AssetManager asset = ContextUtil.getContext().getAssets();
        try {
            InputStream inputStream = asset.open("demo.bin");
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            // Reads until the stream ends with -1; a read may return fewer than 1024 bytes before
            // that, as compressed asset streams do.
            int count;
            while ((count = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, count);
            }
            inputStream.close();
            outputStream.close();
            NDK.setDemoData(outputStream.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void extendCmd(int cmd) {
        NDK.extendCmd(cmd);
    }

    public void addNotice(String txt) {
        AlarmMsgInfo mai = new AlarmMsgInfo();
        mai.sText = txt;
        // Past 100 queued entries, new notices are dropped without error.
        if (getOb().mAlarm.size() < 100) {
            getOb().mAlarm.add(mai);
        }
    }

    public void setMasterPwd(String oldPwd, String newPwd) {
        // Both passwords are encoded with the platform default charset; a null argument throws
        // NullPointerException.
        NDK.setMasterDevice(oldPwd.getBytes(), newPwd.getBytes());
    }
}
