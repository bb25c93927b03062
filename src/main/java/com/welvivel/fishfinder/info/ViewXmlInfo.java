package com.welvivel.fishfinder.info;

import android.graphics.Rect;

/**
 * Bounds and sizes of MainActivity's small view.
 */
public class ViewXmlInfo {
    public Rect mSmallRect;
    public int nMinWidth;
    public int nMinHeight;
    public int nCurrentWidth;
    public int nCurrentHeight;
    public boolean bDrag;
}
