package com.welvivel.fishfinder.info;

/**
 * Alarm ids (as AlarmService plays them), ship extension commands and key codes for NDK.onKey.
 */
public class Define {
    public static final int PWMID_KEYBD = 256;
    public static final int PWMID_POWER = 512;
    public static final int PWMID_FISH = 768;
    public static final int PWMID_WATER = 1536;

    public static final int SHIP_EXT_EAR_ONE = 1;
    public static final int SHIP_EXT_EAR_TWO = 2;
    public static final int SHIP_EXT_HOOK_ONE = 3;
    public static final int SHIP_EXT_HOOK_TWO = 4;

    public static final int BTN_ESC = 1;
    public static final int BTN_ZOOM = 2;
}
