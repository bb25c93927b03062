package com.welvivel.fishfinder.info;

/**
 * The latest reading, filled by NDK.getSonarInfo in the units the UNIT option selects.
 */
public class SonarInfo {
    public int depth_reading_state;
    public float water_depth;
    public int IsMetricUnit;
    public float temperature;
    public int IsCelsiusUnit;
}
