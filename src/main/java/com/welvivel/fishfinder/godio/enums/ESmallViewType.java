package com.welvivel.fishfinder.godio.enums;

//小视图类型
public enum ESmallViewType
{
    /**
     * These constants carry no explicit codes, so anything using the ordinal changes if they are
     * reordered.
     */
    hide,   //隐藏小视图
    show,   //显示小视图
    drag    //被拖动状态
}
