/*
 * Plain holder for one network or Bluetooth entry; nConnState starts at -1, and sName, sMac and
 * SSID start empty.
 */
package com.welvivel.fishfinder.info;

import android.bluetooth.BluetoothDevice;

public class NetItemInfo {
    public int nType = 0;
    public String sName = "";
    public String sMac = "";
    public String SSID = "";
    public String sCapabilities;
    public int nLevel;
    public int nConnState = -1;
    public String sConnHint;
    public BluetoothDevice mBTDev;
    public int nDisable;
    public int nShowPwdInput;
}
