package com.welvivel.fishfinder.godio.view.sonar;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.welvivel.fishfinder.godio.enums.ESonarUIModel;
import com.welvivel.fishfinder.info.RulerInfo;

/**
 * Draws a depth ruler the library reports: a vertical line at its x with the depth labels from
 * upper (top) to lower (bottom), outlined in the background colour so they read over the picture.
 */
public class RulerView {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Both UI models draw their rulers alike.
     */
    public RulerView(ESonarUIModel model) {
    }

    /**
     * @param bAllMarks true draws five labels, false only the top and bottom ones
     */
    public void onDraw(Canvas canvas, int textColor, int textSize, int bgColor, boolean bAllMarks, RulerInfo info) {
        if (info == null || info.upper == info.lower) {
            return;
        }
        int h = canvas.getHeight();
        float x = Math.min(info.ruler_x, canvas.getWidth() - 2);
        mPaint.setTextSize(textSize);
        mPaint.setColor(textColor);
        mPaint.setStrokeWidth(2);
        canvas.drawLine(x, 0, x, h, mPaint);
        int marks = bAllMarks ? 4 : 1;
        for (int i = 0; i <= marks; i++) {
            float value = info.upper + (info.lower - info.upper) * i / marks;
            String text = String.format("%." + info.decimal_count + "f", value);
            float tx = x - mPaint.measureText(text) - 4;
            float ty = Math.max(textSize, Math.min(h - 4, h * i / (float) marks));
            canvas.drawLine(x - 8, h * i / (float) marks, x, h * i / (float) marks, mPaint);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(4);
            mPaint.setColor(bgColor);
            canvas.drawText(text, tx, ty, mPaint);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setStrokeWidth(2);
            mPaint.setColor(textColor);
            canvas.drawText(text, tx, ty, mPaint);
        }
    }
}
