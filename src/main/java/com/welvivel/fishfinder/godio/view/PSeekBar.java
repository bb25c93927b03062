/*
 * A horizontal seek bar view from 0 to nMax. It draws a track and a round thumb along the bottom,
 * with a label above the thumb. setProgress clamps every value, whether set in code or by touch.
 * toProgress maps a touch x to a value, and onDraw maps the value back to the thumb centre. The
 * listener gets start on down, changed on each new value during down and move, and stop on up or
 * cancel.
 */
package com.welvivel.fishfinder.godio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Seek bar from 0 to a maximum, moved by touch, with a text on its thumb: the text given by
 * showText, else the progress, followed by the unit.
 */
public class PSeekBar extends View {
    public interface OnSeekBarChangeListener {
        void onStopTrackingTouch(PSeekBar seekBar, int progress);

        void onStartTrackingTouch(PSeekBar seekBar);

        void onProgressChanged(PSeekBar seekBar, int progress);
    }

    /**
     * Thumb diameter in pixels. The track runs from THUMB/2 to width − THUMB/2, which is also the
     * range that toProgress maps.
     */
    private static final int THUMB = 24;
    private int nMax = 100;
    private int nProgress;
    private String sText;
    private String sUnit = "";
    private OnSeekBarChangeListener mListener;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int nTextColor = Color.BLACK;

    public PSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextSize(14);
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        mListener = listener;
    }

    public void setMaxValue(int max) {
        // Re-clamps the current value to the new maximum. For example, progress 7 with max 3
        // becomes 3, and a negative max gives 0.
        nMax = max;
        setProgress(nProgress);
    }

    public void setProgress(int progress) {
        // Clamped to 0..nMax. For example, 150 with max 100 becomes 100, and −5 becomes 0.
        nProgress = Math.max(0, Math.min(nMax, progress));
        invalidate();
    }

    public int getProgress() {
        return nProgress;
    }

    public void showText(String text) {
        sText = text;
        invalidate();
    }

    public void showUnit(String unit) {
        sUnit = unit;
        invalidate();
    }

    public void setTextColor(int color) {
        nTextColor = color;
        invalidate();
    }

    private int toProgress(float x) {
        float track = getWidth() - THUMB;
        if (track <= 0 || nMax <= 0) {
            return 0;
        }
        // Example: width 224 gives a track of 200. x = 112 gives (112 − 12) / 200 = 0.5, which is
        // 50 of 100. Touches left of 12 give 0, and a zero-width view or nMax ≤ 0 gives 0.
        return Math.round(Math.max(0, Math.min(1, (x - THUMB / 2f) / track)) * nMax);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar does not take touches, so no listener method runs.
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (mListener != null) {
                    mListener.onStartTrackingTouch(this);
                }
                // falls through: the touch point moves the thumb too
            case MotionEvent.ACTION_MOVE:
                int p = toProgress(event.getX());
                // A touch on the current value gives start and stop calls but no
                // onProgressChanged.
                if (p != nProgress) {
                    setProgress(p);
                    if (mListener != null) {
                        mListener.onProgressChanged(this, nProgress);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mListener != null) {
                    mListener.onStopTrackingTouch(this, nProgress);
                }
                return true;
        }
        // Other actions, such as a second finger, are consumed too.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // text along the top, track and thumb along the bottom
        float y = getHeight() - THUMB / 2f;
        // The inverse of toProgress: 50 of 100 on a 224-wide view puts the thumb centre at 12 +
        // 200 × 0.5 = 112.
        float x = THUMB / 2f + (nMax > 0 ? (getWidth() - THUMB) * nProgress / (float) nMax : 0);
        mPaint.setColor(isEnabled() ? Color.rgb(13, 173, 222) : Color.GRAY);
        canvas.drawRect(THUMB / 2f, y - 3, getWidth() - THUMB / 2f, y + 3, mPaint);
        canvas.drawCircle(x, y, THUMB / 2f, mPaint);
        String text = (sText != null ? sText : String.valueOf(nProgress)) + sUnit;
        float w = mPaint.measureText(text);
        mPaint.setColor(nTextColor);
        // The label is centred on the thumb but kept inside the view. Its baseline is one text
        // size down from the top.
        canvas.drawText(text, Math.max(0, Math.min(getWidth() - w, x - w / 2)), mPaint.getTextSize(), mPaint);
    }
}
