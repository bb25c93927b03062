/*
 * Connection states, each carrying a fixed integer code from 0 to 4 in declaration order, returned
 * by getValue.
 */
package com.welvivel.fishfinder.godio.enums;

//连接当前状态
public enum  EConnState
{
    disconnect (0),      //断开
    connect (1),         //已连接
    connecting (2),      //连接中
    error (3),           //异常
    ship_conn_ok (4);  //主控设备连接成功

    int value ;
    private EConnState(int value)
    {
          this.value = value;
    }

    public int getValue()
    {
          return this.value;
    }
}
