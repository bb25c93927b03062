/*
 * Abstract transport contract that each connection type implements; NetMg holds one instance and
 * forwards lifecycle, read, write and remove calls to it.
 */
package com.welvivel.fishfinder.godio.net;

import com.welvivel.fishfinder.godio.enums.EConnState;
import com.welvivel.fishfinder.info.PkgInfo;

//数据网络连接相关设置
public abstract class INet
{
    public abstract boolean onStart();

    public abstract boolean onReset();

    public abstract boolean onClose();

    public abstract boolean read(byte [] buffer);

    public abstract boolean write(PkgInfo pkg);

    public abstract boolean remove(int pkg);

    public abstract EConnState setConnState(EConnState state);
    public abstract EConnState getConnState();


}
