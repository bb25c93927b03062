/*
 * Bluetooth serial transport that keeps one target device, remembered by MAC in shared
 * preferences, and opens an RFCOMM socket to it. init registers a broadcast receiver and picks the
 * saved bonded device. onStart then calls startBle, which spawns a write thread that drains a
 * static package queue with resend and timeout counting, and a read thread that connects and hands
 * incoming bytes to FishService. After a failed connect or an ACL disconnect the link is closed
 * and, while the app runs, restarted either directly or once discovery sees the device again.
 */
package com.welvivel.fishfinder.godio.net.bt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.welvivel.fishfinder.godio.enums.EConnState;
import com.welvivel.fishfinder.godio.net.INet;
import com.welvivel.fishfinder.godio.tools.ContextUtil;
import com.welvivel.fishfinder.godio.tools.SharePreference;
import com.welvivel.fishfinder.info.ConfigInfo;
import com.welvivel.fishfinder.info.PkgInfo;
import com.welvivel.fishfinder.ndk.FishService;
import com.welvivel.fishfinder.ndk.NDK;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;

//蓝牙连接相关设置
public class BtMg extends INet {
    public interface IBTReceive {
        void onReceive(Context c, Intent i);
    }

    private static final String TAG = "BtMg";
    private static BtMg instance = null;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Static, so every BtMg object shares one queue, as they share mDevice; NetMg builds its own
     * object rather than using getBT. All access goes through a lock on the list itself.
     */
    private static ArrayList<PkgInfo> mWriteList = new ArrayList<PkgInfo>();
    private InputStream mInStream;
    private OutputStream mOutStream;
    private static BluetoothDevice mDevice = null;
    private long nLastIdleTime;
    private String sCurrentMac = null;
    public static BtMg getBT() {
        if (instance == null) {
            instance = new BtMg();
        }
        return instance;
    }

    final static private String SPP_UUID = "00001101-0000-1000-8000-00805F9B34FB";
    /**
     * True while a connection run is active; both worker loops test it, and closeBle clears it to
     * stop them.
     */
    private volatile boolean bRun = false;
    /**
     * Counts startBle runs; a write thread ends once a newer run has started, even if it never saw
     * bRun false between the two.
     */
    private volatile int nRunId = 0;
    /**
     * Set to 0 by each startBle and to -1 by an ACL disconnect; only at -1 do discovery events
     * lead to discovery restarts and reconnects.
     */
    private int nBleConnState = 0;
    private IBTReceive iReceive;
    /**
     * Set by onStart and cleared by onClose; every automatic restart path checks it first.
     */
    private boolean bAppRuning;
    private static final String PAIRING_REQUEST = "android.bluetooth.device.action.PAIRING_REQUEST";
    private boolean bRegister = false;

    @Override
    public boolean onStart()
    {
        // Set before starting because the read thread retries a failed connect only while this is
        // true.
        bAppRuning = true;
        return startBle();
    }

    private boolean startBle()
    {
        try {
            if (bRun) {
                return true;
            }
            if (mDevice == null) {
                Log.e(TAG, "Ble onStart,mDevice = null ...");
                return false;
            }
            Log.i(TAG, "Ble startBle ...");
            bRun = true;
            nRunId++;
            // Clearing the -1 marker means later found and discovery-finished broadcasts stop
            // restarting anything during this run.
            nBleConnState = 0;
            connBT();
        }catch (Exception e)
        {
            e.printStackTrace();
            bRun = false;
            return false;
        }
        return true;
    }

    /**
     * Registers the receiver and, if a bonded device's address equals the MAC saved under
     * bt_mac_key, makes it the target; with no match the current target is kept. Any error, such
     * as a null adapter on a device without Bluetooth, is only printed.
     */
    public void init()
    {
        try{
            register();

            String sLastConnMac = SharePreference.getOb().getStringConfig("bt_mac_key", "");
            Set<BluetoothDevice> aBt = getBluetoothAdapter().getBondedDevices();
            if(aBt != null) {
                Iterator<BluetoothDevice> iter = aBt.iterator();
                while (iter.hasNext()) {
                    BluetoothDevice mTemp = iter.next();
                    if (mTemp.getAddress().equals(sLastConnMac)) {
                        setConnDev(mTemp);
                        Log.d(TAG, "Ble FishFinderII auto connect mac:" + mTemp.getAddress() +" ...");
                        break;
                    }
                }
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private  void register()
    {
        if(bRegister == false)
        {
            Log.i(TAG,"bt register ...");
            bRegister = true;
            IntentFilter filter = new IntentFilter();
            // 注册接收信息广播的列表
            filter.addAction(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
            filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            filter.addAction(PAIRING_REQUEST);
            ContextUtil.getContext().registerReceiver(receiver, filter);
        }
    }
    /**
     * Forwards every broadcast to iReceive, then drives reconnection: an ACL disconnect marks -1,
     * closes the link and starts discovery, a finished discovery is restarted, and finding the
     * current MAC starts a new run. The restart steps all need bAppRuning.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (null != iReceive) {
                iReceive.onReceive(context, intent);
            }
            if(action.equals(PAIRING_REQUEST))
            {
                try{
                    BluetoothDevice d = intent .getParcelableExtra( BluetoothDevice.EXTRA_DEVICE );
                    if (mDevice != null && d != null && mDevice.getAddress().equals(d.getAddress())) {
                        setPairingConfirmation(d.getClass(),d,true);
                    }
                    Log.i(TAG,"Ble found bt name = " + d.getName() + ",mac = "+d.getAddress());
                }catch (Exception e)
                {
                    e.printStackTrace();
                }

            }
            else if(BluetoothDevice.ACTION_FOUND.equals(action))
            {
                try{
                    BluetoothDevice device = intent .getParcelableExtra( BluetoothDevice.EXTRA_DEVICE );
                    Log.i(TAG,"Ble name="+device.getName() + ",mac="+device.getAddress());
                    // startBle sets the state back to 0, so further found broadcasts for the same
                    // device do not start another run.
                    if(nBleConnState == -1 && bAppRuning == true)
                    {
                        if(getCurrentMac().equals(device.getAddress()))
                        {
                            Log.i(TAG,"Ble reset ...");
                            startBle();
                        }
                    }
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            else if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED))
            {
                // closeBle stops both threads, and the discovery started next produces the found
                // broadcasts that trigger the reconnect.
                nBleConnState = -1;
                if(bAppRuning)
                {
                    closeBle();
                    getBluetoothAdapter().startDiscovery();
                }
            }
            else if(action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED))
            {
                if(nBleConnState == -1 && bAppRuning == true) {
                    Log.i(TAG, "Ble ACTION_DISCOVERY_FINISHED ...");
                    getBluetoothAdapter().startDiscovery();
                }
            }
            Log.i(TAG,"Ble action = " + action);
        }
    };

    //通过反射设置配对PIN码
    private boolean setPin(Class<? extends BluetoothDevice> btClass, BluetoothDevice btDevice, String sPin) {
        try
        {
            Method method = btClass.getDeclaredMethod("setPin", byte[].class);
            Boolean returnValue = (Boolean) method.invoke(btDevice, new Object[]{sPin.getBytes()});
            Log.i("returnValue", "" + returnValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * 确认配对
     */
    private boolean setPairingConfirmation(Class<?>btClass , BluetoothDevice btDevice ,boolean isConfirm) {
        try
        {
            Method method = btClass.getDeclaredMethod( "setPairingConfirmation" , boolean .class);
            method.invoke(btDevice , isConfirm);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public void setIBtReceive(IBTReceive receive)
    {
        iReceive = receive;
    }

    //连接蓝牙设备
    private void connBT()
    {
        // The socket connects inside the read thread; the write thread starts first, taking this
        // run's id before a failing connect can start the next run, and skips output until
        // mOutStream is set.
        write();
        read();
    }

    private BluetoothSocket socket;

    private int b_init = 1;
    private String bt_name = "AT+NAME=<Blue Joylog>\r";

    //读
    private void read() {
        // Connects on this thread because connect blocks until it succeeds or fails. After that
        // the loop polls available(), so reads never wait and bRun is seen promptly.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "Ble start read ...");
                try {
                    UUID uuid = UUID.fromString(SPP_UUID);
                    socket = mDevice.createRfcommSocketToServiceRecord(uuid);
                    socket.connect();
                    mInStream = socket.getInputStream();
                    mOutStream = socket.getOutputStream();
                    nLastIdleTime = System.currentTimeMillis();
                } catch (Exception e) {
                    e.printStackTrace();

                    // On connect failure closeBle clears bRun, so startBle can start a fresh pair
                    // of threads while the app runs; the new run ends this run's write thread.
                    ConfigInfo.eConnState = EConnState.disconnect;
                    closeBle();
                    if (bAppRuning) {
                        startBle();
                    }
                    return;
                }

                ConfigInfo.eConnState = EConnState.connect;
                nLastIdleTime = System.currentTimeMillis();
                while (bRun) {
                    try {
                        if (mInStream != null) {
                            int nAvailable = mInStream.available();
                            if (nAvailable > 0) {
                                // One buffer per burst, sized from available(); for example, 37
                                // waiting bytes give a 37-byte array that is passed on with length
                                // 37.
                                byte[] buffer = new byte[nAvailable];

                                mInStream.read(buffer); //read 堵塞 此处可以不用设置超时

                                //调用库
                                FishService.getOb().moduleToLib(buffer, nAvailable);
                                continue;
                            }
                        }
                        else
                        {
                            Thread.sleep(10);
                            continue;
                        }

                        // Idle pacing: a pass less than 10 ms after the previous idle pass sleeps
                        // 5 ms, so an empty stream is polled about every 5 ms instead of spinning.
                        // For example, passes 3 ms apart sleep, while a pass 12 ms later does not.
                        if(System.currentTimeMillis() - nLastIdleTime < 10)
                        {
                            Thread.sleep(5);
                        }
                        nLastIdleTime = System.currentTimeMillis();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        }, "BleReadThread").start();
    }

    /**
     * Works only on the head package: each pass adds 20 to its nUseTime, while a pass sleeps about
     * 12 ms. The package is sent whenever nUseTime has reached nOutTime, up to nCount times, and
     * later packages wait until the head is removed.
     */
    private void write() {
        final int nId = nRunId;
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (bRun && nId == nRunId) {
                    try {
                        // write, remove and this pass all work on the shared queue under its lock
                        synchronized (mWriteList) {
                            if (mWriteList.size() > 0) {
                                PkgInfo pkg = mWriteList.get(0);
                                if(null != pkg)
                                {
                                    if(pkg.nCount > 0)
                                    {
                                        // Trace with nOutTime 100, nUseTime 0 and nCount 3: the
                                        // package is sent on the sixth pass (nUseTime 20, 40, 60,
                                        // 80, then 100), nUseTime resets to 0 and nCount drops to
                                        // 2. After the third send, the next pass finds nCount 0
                                        // and times the package out.
                                        if (pkg.nOutTime <= pkg.nUseTime) {
                                            pkg.nCount--;
                                            pkg.nUseTime = 0;
                                            pkg.bSend = true;
                                        }

                                        if(pkg.bSend) //超时要发
                                        {
                                            pkg.bSend = false;
                                            // Without bReset the package leaves the queue at its
                                            // first send, so it goes out once. With bReset it
                                            // stays at the head for resends until remove takes it
                                            // by nIndex or nCount runs out.
                                            if(!pkg.bReset)
                                            {
                                                removePkg(0, 0) ;
                                            }
                                            // Even when no stream is set, the send still counts
                                            // against nCount, and a package without bReset is
                                            // still removed.
                                            if (mOutStream != null) {
                                                mOutStream.write(pkg.data);
                                            }

                                        }
                                       pkg.nUseTime = pkg.nUseTime + 20;
                                    }
                                    else//超时
                                    {
                                          // All allowed sends are used and remove never took the
                                          // package out, so it is dropped and its index is
                                          // reported to NDK with state 2.
                                          removePkg(0, 0) ;
                                          NDK.setNetState(2, pkg.nIndex);  //NET_OUT_TIME
                                          Log.i(TAG,"bt out time ....");
                                    }
                                }

                                Thread.sleep(2);
                            }
                        }
                        Thread.sleep(10);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, "BleWriteThread").start();
    }


    //删除待发送的包
    private void removePkg(int nIndex, int nCig) {
        // With nCig 0 the head is dropped, as the write thread does. Any other value removes the
        // null entries it passes and then the first package whose nIndex matches. The lock is
        // reentrant, so the write thread can call this while holding it.
        synchronized (mWriteList) {
            try {
                if(nCig == 0)
                {
                    mWriteList.remove(0);
                    return ;
                }

                for (int i = 0; i < mWriteList.size(); i++) {
                    if(null == mWriteList.get(i)) //删除空包
                    {
                        mWriteList.remove(i);
                        // Step back so the element shifted into slot i is checked next.
                        i--;
                        continue;
                    }

                    if (null != mWriteList.get(i) && mWriteList.get(i).nIndex == nIndex) {
                        mWriteList.remove(i);
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Makes the device the target unless it is the same object already set, and saves its MAC as
     * bt_mac_key for init. A running connection is untouched; the next run's read thread uses the
     * new device. The MAC text becomes bytes: for example, 01:23:45:67:89:AB gives 0x01, 0x23,
     * 0x45, 0x67, then -119 and -85.
     */
    public void setConnDev(BluetoothDevice device) {
        try {
            if (device == mDevice) {
                Log.e(TAG, "Ble mDevice = nill ...");
                return;
            }
            mDevice = device;
            sCurrentMac = mDevice.getAddress();

            String parts[] = sCurrentMac.split(":");
            byte[] mac = new byte[parts.length];
            for (int i = 0; i < mac.length; i++) {
                mac[i] = (byte) Integer.parseInt(parts[i], 16);
            }
            ConfigInfo.sConnMac = sCurrentMac;
            ConfigInfo.mConnMac = mac;
            SharePreference.getOb().setStringConfig("bt_mac_key", device.getAddress());
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Falls back to the saved MAC, or "-" when none is saved. "-" equals no device address, so
     * ACTION_FOUND restarts nothing until setConnDev sets one.
     */
    public String getCurrentMac()
    {
        if(null == sCurrentMac)
        {
            sCurrentMac = SharePreference.getOb().getStringConfig("bt_mac_key","-");
        }
        return sCurrentMac;
    }

    /**
     * bAppRuning is cleared before closeBle because closing the socket can make a pending connect
     * fail in the read thread, and that handler restarts only while the flag is true. Queued
     * packages stay in the static queue.
     */
    @Override
    public boolean onClose() {
        Log.i(TAG,"onClose Ble  ...");
        if(bRegister == true)
        {
            bRegister = false;
            ContextUtil.getContext().unregisterReceiver(receiver);
        }
        getBluetoothAdapter().cancelDiscovery();
        bAppRuning = false;
        return closeBle();
    }

    /**
     * bRun is cleared first so both loops stop, then the streams and socket are closed. Fields
     * keep the closed objects, a close error skips the remaining closes, and the result is always
     * true.
     */
    private boolean closeBle()
    {
        try {
            bRun = false;
            Log.i(TAG, "close bt ...");
            if (mInStream != null) {
                mInStream.close();
                Log.i(TAG, "close mInStream ...");
            }
            if (mOutStream != null) {
                mOutStream.close();
                Log.i(TAG, "close mOutStream ...");
            }
            if (socket != null) {
                socket.close();
                Log.i(TAG, "close socket ...");
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public EConnState getConnState() {
        return ConfigInfo.eConnState;
    }

    @Override
    public boolean onReset() {
        return false;
    }

    @Override
    public boolean read(byte[] buffer) {
        // Always false; incoming bytes reach FishService from the read thread instead of through
        // here.
        return false;
    }

    @Override
    public boolean write(PkgInfo pkg) {
        // Appends at the tail; the write thread serves only the head, so packages go out in queue
        // order.
        synchronized (mWriteList) {
            mWriteList.add(pkg);
        }
        return true;
    }

    @Override
    public boolean remove(int pkg) {
        removePkg(pkg, 1);
        return true;
    }

    @Override
    public EConnState setConnState(EConnState state) {
        // Changes nothing and returns null; in this class the state is written only by the read
        // thread, into ConfigInfo.
        return null;
    }

    /**
     * @功能 判断是否支持蓝牙设备和蓝牙是否开启
     * @返回操作结果
     */
    public boolean isEnabled() {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null) {
            return mBluetoothAdapter.isEnabled();
        }
        return false;
    }

    public BluetoothAdapter getBluetoothAdapter()
    {
        if(null == mBluetoothAdapter)
        {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        return mBluetoothAdapter;
    }
}
