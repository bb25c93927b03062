package com.welvivel.fishfinder.godio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text with a white outline, readable over the sonar picture. size_type 0 is a large readout
 * with a thicker outline, 1 a small one.
 */
public class BorderTextView extends TextView {
    public int size_type;

    public BorderTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // the outline is the text's layout stroked in white; then the text itself on top
        Paint paint = getPaint();
        if (getLayout() != null) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(size_type == 0 ? 6 : 3);
            paint.setColor(Color.WHITE);
            canvas.save();
            canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());
            getLayout().draw(canvas);
            canvas.restore();
            paint.setStyle(Paint.Style.FILL);
        }
        super.onDraw(canvas);
    }
}
