/*
 * Lazily created singleton that holds at most one INet transport and forwards each call to it.
 * start creates WifiMg for UDP or BtMg for Bluetooth only when none is held, so a transport kept
 * from an earlier start is reused. For Bluetooth it also runs init on every start, before onStart.
 * reset, read and remove use the transport without a null check, so a transport must be held;
 * write returns false when there is none.
 */
package com.welvivel.fishfinder.godio.net;

import com.welvivel.fishfinder.godio.enums.EConnType;
import com.welvivel.fishfinder.godio.net.bt.BtMg;
import com.welvivel.fishfinder.godio.net.wifi.WifiMg;
import com.welvivel.fishfinder.info.PkgInfo;

//数据网络连接相关设置
public class NetMg
{
    private static NetMg instance = null;  //单例模式定义
    private INet mNetInfo;

    public static NetMg getOb()
    {
        if(NetMg.instance == null)
        {
            NetMg.instance = new NetMg() ;
        }
        return NetMg.instance ;
    }

    //开始
    public  boolean start(EConnType type)
    {
        if(type == EConnType.wifi_UDP)
        {
            if(null == mNetInfo) {
                mNetInfo = new WifiMg();
            }
        }
        else if(type == EConnType.bt)
        {
            if(null == mNetInfo) {
                mNetInfo = new BtMg();
            }
            ((BtMg)mNetInfo).init();
        }
        // demo and wifi_TCP have no transport here, so with none kept from before they fail.
        return null != mNetInfo && mNetInfo.onStart();
    }

    //退出
    public  boolean exit()
    {
        boolean bRet = false;
        if(null != mNetInfo)
        {
            bRet = mNetInfo.onClose() ;
        }
        // Cleared even when onClose fails, so the next start creates a new transport.
        mNetInfo = null;
        return bRet;
    }

    public  boolean reset() {
        return mNetInfo.onReset();
    }

    //读数据
    public  boolean read(byte [] buffer)
    {
        return mNetInfo.read(buffer);
    }

    //写数据
    public  boolean write(PkgInfo pkg)
    {
        if(null == mNetInfo) {
            return false;
        }
        return mNetInfo.write(pkg);
    }

    //删除一包
    public  boolean remove(int pkg)
    {
        return mNetInfo.remove(pkg);
    }

}
