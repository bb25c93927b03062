package com.welvivel.fishfinder.info;

/**
 * One packet waiting to go to the device. Packets with a pkg id above 0 repeat every nOutTime
 * until NDK.removePkgCall removes them or their nCount tries run out; pkg 0 goes out once.
 */
public class PkgInfo {
    public byte[] data;
    public int nIndex;
    public int nCount;
    public int nOutTime;
    public int nUseTime;
    public boolean bSend = true;
    public boolean bReset;

    public PkgInfo(byte[] data, int offset, int len, int pkg) {
        this.data = new byte[len];
        System.arraycopy(data, offset, this.data, 0, len);
        nIndex = pkg;
        bReset = pkg > 0;
        nCount = bReset ? 5 : 1;
        nOutTime = bReset ? 500 : 0;
    }
}
