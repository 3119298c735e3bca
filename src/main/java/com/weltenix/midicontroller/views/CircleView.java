package com.weltenix.midicontroller.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.weltenix.midicontroller.common.Common;

/**
 * A circle filled with one colour, used as a colour swatch. A thin gray ring keeps it visible on
 * a light and on a dark background, whatever the fill.
 */
public class CircleView extends View {
    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePaint.setColor(Color.GRAY);
        mStrokePaint.setStrokeWidth(Common.convertDpToPixel(1, context));
    }

    public void setFillColor(int color) {
        mFillPaint.setColor(color);
        invalidate();
    }

    public int getFillColor() {
        return mFillPaint.getColor();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Inset by the ring width, so the ring is drawn whole inside the view.
        float radius = Math.min(getWidth(), getHeight()) / 2f - mStrokePaint.getStrokeWidth();
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, mFillPaint);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, mStrokePaint);
    }
}
