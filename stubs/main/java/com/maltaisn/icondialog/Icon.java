package com.maltaisn.icondialog;

import android.content.Context;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.PathShape;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.Shape;

/**
 * Stand-in for an icon of the icon dialog library (com.maltaisn.icondialog), which no registry
 * here serves: a placeholder drawn in code, one solid shape in one colour.
 */
public class Icon {
    static final int SHAPE_CIRCLE = 0;
    static final int SHAPE_ARROW_LEFT = 1;
    static final int SHAPE_ARROW_RIGHT = 2;
    static final int SHAPE_SQUARE = 3;
    static final int SHAPE_COUNT = 4;

    /** Size of the drawable, in dp. */
    private static final int SIZE = 24;

    private final int mId;
    private final int mShape;
    private final int mColor;

    Icon(int id, int shape, int color) {
        mId = id;
        mShape = shape;
        mColor = color;
    }

    public int getId() {
        return mId;
    }

    /**
     * A new drawable each call, 24dp square unless its bounds are set otherwise.
     */
    public Drawable getDrawable(Context context) {
        ShapeDrawable drawable = new ShapeDrawable(createShape());
        drawable.getPaint().setColor(mColor);
        int size = (int) (SIZE * context.getResources().getDisplayMetrics().density);
        drawable.setIntrinsicWidth(size);
        drawable.setIntrinsicHeight(size);
        return drawable;
    }

    /**
     * The arrows are triangles on a unit square, which PathShape scales to the bounds.
     */
    private Shape createShape() {
        Path path = new Path();
        switch (mShape) {
            case SHAPE_CIRCLE:
                return new OvalShape();
            case SHAPE_ARROW_LEFT:
                path.moveTo(1, 0);
                path.lineTo(0, 0.5f);
                path.lineTo(1, 1);
                break;
            case SHAPE_ARROW_RIGHT:
                path.moveTo(0, 0);
                path.lineTo(1, 0.5f);
                path.lineTo(0, 1);
                break;
            default:
                return new RectShape();
        }
        path.close();
        return new PathShape(path, 1, 1);
    }
}
