package com.welvivel.fishfinder.godio.view.sonar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.welvivel.fishfinder.info.FishInfo;
import com.welvivel.fishfinder.ndk.FishService;

/**
 * The scene UI model: water, and the fish the library reports as icons at their x/y (view
 * pixels) with their depth. Bigger fish types get bigger icons.
 */
public class FishIconView extends View {
    private SonarView.OnLayoutListener mLayoutListener;
    private boolean bReset;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public FishIconView(Context context) {
        super(context);
        mPaint.setTextSize(24);
    }

    public void setLayoutListen(SonarView.OnLayoutListener listener) {
        mLayoutListener = listener;
    }

    /**
     * Reports the size again on the next layout, as SonarView.resetView does.
     */
    public void resetView() {
        bReset = true;
        requestLayout();
    }

    /**
     * As SonarView's: the scene is drawn over the whole view, under the buttons.
     */
    public void setPadding(float nLeft, float nTop) {
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if ((changed || bReset) && right > left && bottom > top) {
            bReset = false;
            if (mLayoutListener != null) {
                mLayoutListener.onLayouted(this, right - left, bottom - top);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(120, 190, 230));
        FishInfo fish = FishService.getOb().mFishInfos;
        if (fish.fish_icon_cnt <= 0) {
            return;
        }
        fish.bDraw = true;
        float x = fish.x;
        float y = fish.y;
        float r = 10 + 6 * fish.type;
        mPaint.setColor(Color.rgb(230, 120, 20));
        canvas.drawOval(x - r * 1.6f, y - r, x + r * 1.6f, y + r, mPaint);
        mPaint.setColor(Color.BLACK);
        canvas.drawText(String.format("%.1f", fish.fish_depth), x + r * 1.6f + 4, y + 8, mPaint);
        fish.bDraw = false;
    }
}
