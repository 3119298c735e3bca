/*
 * Turns the AppCompat seek bar into a vertical fader. It swaps width and height when measuring and
 * sizing, rotates the canvas before drawing, and maps the touch height straight to progress, with
 * the top as the maximum. Every vertical path is gated by mIsVertical; when it is false, each
 * override defers to the seek bar.
 */
package com.weltenix.midicontroller.views.midicontrols;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.ContextCompat;

import com.weltenix.midicontroller.R;
import com.weltenix.midicontroller.common.Common;
import com.weltenix.midicontroller.midi.MidiController;

public class FaderView extends AppCompatSeekBar {


    private Paint mPaint;
    private Drawable mHeadDrawable;

    private boolean mIsVertical = true;
    private MidiController mMidiController;

    public FaderView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public FaderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public FaderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(Common.convertDpToPixel(2, context));
        mPaint.setDither(true);

        mHeadDrawable = ContextCompat.getDrawable(context, R.drawable.ic_fader_head);
    }

    public void setController(MidiController midiController) {
        this.mMidiController = midiController;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The seek bar lays out its track along the width, so in vertical mode it is given the
        // height as its length.
        if (mIsVertical)
            super.onSizeChanged(h, w, oldh, oldw);
        else
            super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // Re-runs the size logic with the current bounds so the seek bar places the thumb for the
        // new progress.
        if (mIsVertical)
            onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if(mIsVertical) {
            // Measures with the specs swapped so the bar takes the vertical extent as its length,
            // then swaps the measured result back to the real orientation.
            super.onMeasure(heightMeasureSpec, widthMeasureSpec);
            setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
        }
        else
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(mIsVertical) {
            // Rotating by -90 degrees and shifting by the height maps the horizontal drawing onto
            // the view, with its start at the bottom.
            canvas.rotate(-90);
            canvas.translate(-getHeight(), 0);
        }

        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {

        if (mIsVertical) {
            // A disabled fader consumes nothing, so the event can reach other views.
            if (!isEnabled()) {
                return false;
            }

            switch (e.getAction()) {
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_UP:
                    // top of the view is max, bottom is 0
                    int progress = 0;
                    // Example: max 100, height 200 and a touch at y 50 give 100 - 25 = 75, and a
                    // touch at the bottom edge gives 0. Touches above or below the view give
                    // out-of-range values, which the seek bar clamps.
                    progress = getMax() - (int) (getMax() * e.getY() / getHeight());
                    setProgress(progress);
                    onSizeChanged(getWidth(), getHeight(), 0, 0);
                    break;

                // A cancelled gesture keeps the last progress reached.
                case MotionEvent.ACTION_CANCEL:

                    break;
            }
            return true;

        } else {

            // Horizontal mode uses the seek bar's own drag handling.
            return super.onTouchEvent(e);
        }
    }

}
