/*
 * Forwards each touch event to the listener method for its action: first finger down, move, last
 * finger up, another finger down or up, and cancel. The listener's return value becomes
 * onTouchEvent's result. Actions without a case return false. MySimpleOnGestureListener returns
 * false for every action, so a subclass overrides only what it handles.
 */
package com.welvivel.fishfinder.godio.view.sonar;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Hands each touch action to the matching listener method: down, move, up, a second finger down
 * or up, and cancel.
 */
public class PGestureDetector {
    private final MySimpleOnGestureListener mListener;

    public PGestureDetector(Context context, MySimpleOnGestureListener listener) {
        mListener = listener;
    }

    public boolean onTouchEvent(MotionEvent e) {
        // The masked action drops the pointer index, so a second or third finger both match
        // ACTION_POINTER_DOWN.
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return mListener.onDown(e);
            case MotionEvent.ACTION_MOVE:
                return mListener.onMove(e);
            case MotionEvent.ACTION_UP:
                return mListener.onUp(e);
            case MotionEvent.ACTION_POINTER_DOWN:
                return mListener.onPointerDown(e);
            case MotionEvent.ACTION_POINTER_UP:
                return mListener.onPointerUp(e);
            case MotionEvent.ACTION_CANCEL:
                return mListener.onCancel(e);
        }
        return false;
    }

    public static class MySimpleOnGestureListener {
        public boolean onDown(MotionEvent e) {
            return false;
        }

        public boolean onMove(MotionEvent e) {
            return false;
        }

        public boolean onUp(MotionEvent e) {
            return false;
        }

        public boolean onPointerDown(MotionEvent e) {
            return false;
        }

        public boolean onPointerUp(MotionEvent e) {
            return false;
        }

        public boolean onCancel(MotionEvent e) {
            return false;
        }
    }
}
