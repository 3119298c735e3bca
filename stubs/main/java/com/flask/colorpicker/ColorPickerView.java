package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.graphics.ColorUtils;

/**
 * Stand-in for the colour picker view (com.flask.colorpicker), which no registry here serves: a
 * grid of colour dots computed from the density, one column per hue (density of them) and a column
 * of greys from black to white, one row per lightness (half the density). A tap picks the dot
 * under the finger; the picked colour, at first the initial one, is ringed in the grid and shown
 * in a bar under it.
 */
public class ColorPickerView extends View {
    /**
     * The kinds of wheel a caller may ask for; this stand-in draws every kind as the same grid.
     */
    public enum WHEEL_TYPE {
        FLOWER
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** The colours by row, then column. */
    private final int[][] mColors;
    private int mSelectedColor;

    public ColorPickerView(Context context, int density, int initialColor) {
        super(context);
        int rows = density / 2;
        mColors = new int[rows][density + 1];
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < density; column++)
                mColors[row][column] = ColorUtils.HSLToColor(new float[]{360f * column / density, 1, (row + 1f) / (rows + 1)});
            mColors[row][density] = ColorUtils.HSLToColor(new float[]{0, 0, row / (rows - 1f)});
        }
        mSelectedColor = initialColor;
    }

    public int getSelectedColor() {
        return mSelectedColor;
    }

    /**
     * Square cells across the given width, with one more row of height for the bar.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, width * (mColors.length + 1) / mColors[0].length);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getWidth() / (float) mColors[0].length;
        for (int row = 0; row < mColors.length; row++) {
            for (int column = 0; column < mColors[row].length; column++) {
                float x = (column + 0.5f) * cell;
                float y = (row + 0.5f) * cell;
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(mColors[row][column]);
                canvas.drawCircle(x, y, cell * 0.38f, mPaint);
                if (mColors[row][column] == mSelectedColor) {
                    mPaint.setStyle(Paint.Style.STROKE);
                    mPaint.setStrokeWidth(cell * 0.06f);
                    mPaint.setColor(Color.GRAY);
                    canvas.drawCircle(x, y, cell * 0.46f, mPaint);
                }
            }
        }
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mSelectedColor);
        canvas.drawRect(cell * 0.1f, (mColors.length + 0.15f) * cell, getWidth() - cell * 0.1f,
                (mColors.length + 0.85f) * cell, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float cell = getWidth() / (float) mColors[0].length;
        int row = (int) (event.getY() / cell);
        int column = (int) (event.getX() / cell);
        if (row >= 0 && row < mColors.length && column >= 0 && column < mColors[row].length) {
            mSelectedColor = mColors[row][column];
            invalidate();
        }
        return true;
    }
}
