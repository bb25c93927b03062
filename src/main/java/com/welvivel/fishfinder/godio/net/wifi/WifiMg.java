/*
 * Connects to the sonar device over UDP and moves packets both ways. onStart opens a socket bound
 * to the saved device host on port 5000, then starts two threads. The read thread hands each
 * datagram to the native library. The write thread drains mWriteList once per 20 ms pass,
 * resending or timing out packets. Callers add to and remove from the same list under its lock.
 * The volatile bRun flag stops both threads. onClose clears that flag, closes the socket and
 * empties the queue, and onReset runs onClose and then onStart.
 */
package com.welvivel.fishfinder.godio.net.wifi;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.welvivel.fishfinder.godio.enums.EConnState;
import com.welvivel.fishfinder.godio.net.INet;
import com.welvivel.fishfinder.godio.tools.ContextUtil;
import com.welvivel.fishfinder.godio.tools.SharePreference;
import com.welvivel.fishfinder.info.ConfigInfo;
import com.welvivel.fishfinder.info.PkgInfo;
import com.welvivel.fishfinder.ndk.NDK;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

//Wi-Fi UDP连接相关设置
public class WifiMg extends INet {
    private static final String TAG = "WifiMg";
    /** The sonar device's UDP port. */
    public static final int UDP_PORT = 5000;
    /**
     * Built lazily by getOb. AppTestBase sets it back to null by reflection so each test gets a
     * new manager.
     */
    private static WifiMg instance = null;
    /**
     * Index 0 is the packet the write thread is working on. Every access shown holds this list's
     * lock.
     */
    private final ArrayList<PkgInfo> mWriteList = new ArrayList<PkgInfo>();
    private DatagramSocket mSocket;
    /**
     * Volatile, so both worker threads see the false that onClose writes without taking a lock.
     */
    private volatile boolean bRun = false;
    private EConnState eConnState = EConnState.disconnect;

    public static WifiMg getOb() {
        if (instance == null) {
            instance = new WifiMg();
        }
        return instance;
    }

    private WifiManager getWifiManager() {
        return (WifiManager) ContextUtil.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * The connected network's SSID without the quotes Android puts around it, so that it equals a
     * ScanResult.SSID; "" with no connection.
     */
    public String getConnectWifiSsid() {
        WifiInfo info = getWifiManager().getConnectionInfo();
        if (info == null || info.getSSID() == null) {
            return "";
        }
        String ssid = info.getSSID();
        // The length check keeps a lone quote character from reaching substring(1, 0), which would
        // throw. "\"Boat\"" becomes "Boat".
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    public List<ScanResult> getWifiList() {
        return getWifiManager().getScanResults();
    }

    @Override
    public boolean onStart() {
        // A second call while running reports success without opening another socket or more
        // threads.
        if (bRun) {
            return true;
        }
        try {
            // The host is read again on every start, so a changed setting takes effect on the next
            // onStart or onReset.
            String host = SharePreference.getOb().getStringConfig(SharePreference.DEVICE_HOST_KEY, "192.168.1.1");
            mSocket = new DatagramSocket();
            // With a 500 ms timeout, receive returns regularly, so the read loop can see bRun go
            // false even when no data comes.
            mSocket.setSoTimeout(500);
            // Connecting fixes the peer. Sent packets need no address, and receive only accepts
            // datagrams from that host and port.
            mSocket.connect(InetAddress.getByName(host), UDP_PORT);
        } catch (Exception e) {
            Log.e(TAG, "udp open error: " + e);
            eConnState = EConnState.error;
            return false;
        }
        // Set only after the socket opened, so a failed open leaves the state as error and starts
        // no threads.
        bRun = true;
        eConnState = EConnState.connect;
        // The threads get the socket as an argument, so onClose setting mSocket to null does not
        // change what they use.
        readThread(mSocket);
        writeThread(mSocket);
        return true;
    }

    //读: every datagram goes to the library as FishService.moduleToLib would pass it
    private void readThread(final DatagramSocket socket) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // One buffer serves every receive. Datagrams longer than 2048 bytes are truncated,
                // and copyOf gives the library only the received length.
                byte[] buffer = new byte[2048];
                while (bRun) {
                    try {
                        DatagramPacket p = new DatagramPacket(buffer, buffer.length);
                        socket.receive(p);
                        NDK.moduleToLib(Arrays.copyOf(buffer, p.getLength()), p.getLength(), ConfigInfo.eConnType.getValue());
                    } catch (SocketTimeoutException e) {
                        // no data: loop to check bRun
                    } catch (Exception e) {
                        // Closing the socket makes a blocked receive throw. bRun is already false
                        // by then, so a normal close is not logged.
                        if (bRun) {
                            Log.e(TAG, "udp read error: " + e);
                        }
                    }
                }
            }
        }, "UdpReadThread").start();
    }

    //写: the same resend rules as BtMg, one pass every 20 ms
    private void writeThread(final DatagramSocket socket) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (bRun) {
                    PkgInfo send = null;
                    PkgInfo outTime = null;
                    synchronized (mWriteList) {
                        // Example with id above 0 (5 tries, 500 ms): pass 1 sends it and leaves it
                        // queued. nUseTime reaches 500 after 25 passes, then each later send takes
                        // a try. After the fifth resend, nCount is 0, so the next pass dequeues it
                        // and reports a timeout. An id-0 packet takes its one try on the first
                        // pass, is dequeued and sent once, with no timeout. Later packets wait
                        // until the head leaves the queue.
                        if (mWriteList.size() > 0) {
                            PkgInfo pkg = mWriteList.get(0);
                            if (pkg.nCount > 0) {
                                if (pkg.nOutTime <= pkg.nUseTime) {
                                    pkg.nCount--;
                                    pkg.nUseTime = 0;
                                    pkg.bSend = true;
                                }
                                if (pkg.bSend) {
                                    pkg.bSend = false;
                                    if (!pkg.bReset) {
                                        mWriteList.remove(0);
                                    }
                                    send = pkg;
                                }
                                pkg.nUseTime = pkg.nUseTime + 20;
                            } else {
                                mWriteList.remove(0);
                                outTime = pkg;
                            }
                        }
                    }
                    // The send and the native call run outside the lock, so write and remove never
                    // wait on the socket.
                    try {
                        if (send != null) {
                            socket.send(new DatagramPacket(send.data, send.data.length));
                        }
                        if (outTime != null) {
                            Log.i(TAG, "udp out time ....");
                            NDK.setNetState(2, outTime.nIndex);  //NET_OUT_TIME
                        }
                        // This 20 ms sleep is the tick that the nUseTime += 20 step counts. A real
                        // pass also takes the time of the work done in it.
                        Thread.sleep(20);
                    } catch (Exception e) {
                        if (bRun) {
                            Log.e(TAG, "udp write error: " + e);
                        }
                    }
                }
            }
        }, "UdpWriteThread").start();
    }

    @Override
    public boolean onClose() {
        // Cleared before the close so the threads treat the resulting exceptions as shutdown
        // rather than errors.
        bRun = false;
        if (mSocket != null) {
            mSocket.close();
            mSocket = null;
        }
        synchronized (mWriteList) {
            // Queued packets are dropped here without a timeout report to the library.
            mWriteList.clear();
        }
        eConnState = EConnState.disconnect;
        return true;
    }

    @Override
    public boolean onReset() {
        // bRun is false after onClose, so onStart opens a new socket to the currently saved host
        // and starts new threads.
        onClose();
        return onStart();
    }

    @Override
    public boolean read(byte[] buffer) {
        // Incoming data reaches the library only through the read thread.
        return false;
    }

    @Override
    public boolean write(PkgInfo pkg) {
        synchronized (mWriteList) {
            mWriteList.add(pkg);
        }
        return true;
    }

    //删除待发送的包
    @Override
    public boolean remove(int pkg) {
        synchronized (mWriteList) {
            for (int i = 0; i < mWriteList.size(); i++) {
                // Only the first packet with this id is removed. If it is the head, its resends
                // stop with no timeout report.
                if (mWriteList.get(i).nIndex == pkg) {
                    mWriteList.remove(i);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public EConnState setConnState(EConnState state) {
        // Changes only the reported state. The socket and threads are untouched.
        eConnState = state;
        return eConnState;
    }

    @Override
    public EConnState getConnState() {
        return eConnState;
    }
}
