package com.welvivel.fishfinder.info;

/**
 * One line for the sonar screen's hint: an alarm type (Define.PWMID_*) or a text.
 */
public class AlarmMsgInfo {
    public int nType;
    public int nShowCount;
    public boolean bDelay;
    public String sText;
}
