package com.welvivel.fishfinder.info;

/**
 * A depth ruler the library reports: the values at its top and bottom, their decimals and its x.
 */
public class RulerInfo {
    public boolean bChange;
    public int decimal_count;
    public float lower;
    public float upper;
    public int ruler_type;
    public int ruler_x;
}
