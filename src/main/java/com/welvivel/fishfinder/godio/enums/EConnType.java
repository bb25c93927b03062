package com.welvivel.fishfinder.godio.enums;

//连接类型
public enum EConnType
{
    /**
     * getValue returns this fixed code, not the ordinal, so reordering constants keeps the codes.
     */
    demo (0) ,       //模拟    
    wifi_UDP (1),   //wifi   UDP
    wifi_TCP (2),   //wifi   TCP
    bt (3);        //蓝牙

    int value;
    private EConnType(int value)
    {
          this.value = value;
    }

    public int getValue()
    {
          return this.value;
    }
}
