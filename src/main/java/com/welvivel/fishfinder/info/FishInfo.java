package com.welvivel.fishfinder.info;

/**
 * A fish the library reports: icon position in view pixels, its depth, size type and channel.
 */
public class FishInfo {
    public boolean bDraw;
    public int fish_icon_cnt;
    public int type;
    public int channel;
    public int x;
    public int y;
    public float fish_depth;
}
