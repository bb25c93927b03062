/*
 * Mutable ship state held once in FishService.mShipInfo; onConnect zeroes isLowVoltageHint and
 * nSetShipHome, and both home positions stay null until assigned.
 */
package com.welvivel.fishfinder.info;

public class ShipInfo {
    public double nLat;
    public double nLon;
    public double nDis;
    public double nPitch;
    public int nDirection = 16;
    public int nAngle = 0;
    public int nSpeed = 0;
    public int nAppShipDir = 1;
    public int eLatLon;
    public double nRoll;
    public int nMode;
    public double nCompass;
    public int nStatus;
    public int nReserved;
    public int nSetShipHome;
    public int nGpsComInitState;
    public int isLowVoltageHint = 0;
    public int isOperShipByNOGps = 0;
    public boolean bUpdateView;
    public boolean bShipTrackClear = false;

    /**
     * Null by default, so readers must check before use.
     */
    public PLatLon mShipHomeLatLon;
    public PLatLon mShipHomeLatLonBk;
}
