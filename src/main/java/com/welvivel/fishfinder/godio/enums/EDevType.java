/*
 * Device types with integer codes, and getType turns a code back into its constant.
 */
package com.welvivel.fishfinder.godio.enums;

//设备类型
public enum  EDevType
{
    unknown (0) ,      //未知
    TPOD (1),         //T-pod水下设备
    TBOX (2),         //T-Box控制盒设备
    BT (7),         //蓝牙
    SHIP (8)       //主控设备
    ;
    int value ;
    private EDevType(int value)
    {
        this.value = value;
    }

    public int getValue()
    {
        return this.value;
    }


    /**
     * Codes 1, 2, 7 and 8 map to their constants, and any other code, such as 0 or 3, gives
     * unknown.
     */
    public static EDevType getType(int t)
    {
        EDevType td = unknown;
        switch (t)
        {
            case 1:  td = TPOD;  break;
            case 2:  td = TBOX;  break;
            case 7:  td = BT;  break;
            case 8:  td = SHIP;  break;

        }
        return td;
    }

}
