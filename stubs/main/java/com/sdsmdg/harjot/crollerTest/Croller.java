package com.sdsmdg.harjot.crollerTest;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the knob library (com.sdsmdg.harjot.crollerTest), which no registry here serves: a
 * round dial drawn in code, with a progress arc around it, an indicator on it and a label under
 * it. A touch turns the dial to the angle of the finger and reports the new progress through
 * onProgressChange; setProgress from the code only redraws.
 */
public class Croller extends View {
    /** The arc starts at this angle (degrees clockwise from three o'clock) and sweeps SWEEP_ANGLE, leaving a gap at the bottom. */
    private static final float START_ANGLE = 135;
    private static final float SWEEP_ANGLE = 270;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArcRect = new RectF();
    private float mCenterX;
    private float mCenterY;
    private float mRadius;
    private float mLabelSize;

    private int mMin = 0;
    private int mMax = 100;
    private int mProgress;
    private boolean mAllowedTouchOutside;
    private String mLabel = "";
    private int mIndicatorColor = Color.BLACK;
    private int mBackCircleColor = Color.LTGRAY;
    private int mLabelColor = Color.BLACK;
    private int mMainCircleColor = Color.WHITE;
    private int mProgressPrimaryColor = Color.YELLOW;
    private int mProgressSecondaryColor = Color.LTGRAY;
    private onProgressChangedListener mListener;

    public Croller(Context context) {
        super(context);
    }

    public Croller(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Croller(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMin(int min) {
        mMin = min;
        invalidate();
    }

    public void setMax(int max) {
        mMax = max;
        invalidate();
    }

    /**
     * Moves the dial without reporting the change. It may be called off the main thread.
     */
    public void setProgress(int progress) {
        mProgress = progress;
        postInvalidate();
    }

    /**
     * When false, a touch that starts outside the dial does not turn it.
     */
    public void setAllowedTouchOutside(boolean allowedTouchOutside) {
        mAllowedTouchOutside = allowedTouchOutside;
    }

    public void setLabel(String label) {
        mLabel = label;
        invalidate();
    }

    public void setIndicatorColor(int color) {
        mIndicatorColor = color;
        invalidate();
    }

    public void setBackCircleColor(int color) {
        mBackCircleColor = color;
        invalidate();
    }

    public void setLabelColor(int color) {
        mLabelColor = color;
        invalidate();
    }

    public void setMainCircleColor(int color) {
        mMainCircleColor = color;
        invalidate();
    }

    public void setProgressPrimaryColor(int color) {
        mProgressPrimaryColor = color;
        invalidate();
    }

    public void setProgressSecondaryColor(int color) {
        mProgressSecondaryColor = color;
        invalidate();
    }

    public void setOnProgressChangedListener(onProgressChangedListener listener) {
        mListener = listener;
    }

    /**
     * Called when a touch changes the progress; passes it on to the listener. Subclasses that
     * override it call through to keep the listener told.
     */
    protected void onProgressChange(int progress) {
        if (mListener != null)
            mListener.onProgressChanged(progress);
    }

    /**
     * The label takes a line at the bottom; the dial is centred in the space above it.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mLabelSize = Math.min(w, h) / 8f;
        float dialHeight = h - mLabelSize * 1.5f;
        mRadius = Math.min(w, dialHeight) / 2f;
        mCenterX = w / 2f;
        mCenterY = dialHeight / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = mRadius * 0.12f;
        float fraction = mMax > mMin ? (mProgress - mMin) / (float) (mMax - mMin) : 0;
        float angle = START_ANGLE + SWEEP_ANGLE * fraction;

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mBackCircleColor);
        canvas.drawCircle(mCenterX, mCenterY, mRadius, mPaint);

        float arcRadius = mRadius - stroke;
        mArcRect.set(mCenterX - arcRadius, mCenterY - arcRadius, mCenterX + arcRadius, mCenterY + arcRadius);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(stroke);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setColor(mProgressSecondaryColor);
        canvas.drawArc(mArcRect, START_ANGLE, SWEEP_ANGLE, false, mPaint);
        mPaint.setColor(mProgressPrimaryColor);
        canvas.drawArc(mArcRect, START_ANGLE, angle - START_ANGLE, false, mPaint);

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mMainCircleColor);
        canvas.drawCircle(mCenterX, mCenterY, mRadius * 0.65f, mPaint);

        double radians = Math.toRadians(angle);
        float cos = (float) Math.cos(radians);
        float sin = (float) Math.sin(radians);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(mIndicatorColor);
        canvas.drawLine(mCenterX + cos * mRadius * 0.3f, mCenterY + sin * mRadius * 0.3f,
                mCenterX + cos * mRadius * 0.55f, mCenterY + sin * mRadius * 0.55f, mPaint);

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mLabelColor);
        mPaint.setTextSize(mLabelSize);
        mPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(mLabel, mCenterX, getHeight() - mLabelSize * 0.4f, mPaint);
    }

    /**
     * The progress follows the angle of the finger around the centre; in the gap at the bottom it
     * goes to the nearer end.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dx = event.getX() - mCenterX;
        float dy = event.getY() - mCenterY;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (!mAllowedTouchOutside && dx * dx + dy * dy > mRadius * mRadius)
                return false;
            // Keeps a scrolling parent from taking over the turn.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        float angle = ((float) Math.toDegrees(Math.atan2(dy, dx)) - START_ANGLE + 720) % 360;
        if (angle > SWEEP_ANGLE)
            angle = angle - SWEEP_ANGLE < (360 - SWEEP_ANGLE) / 2 ? SWEEP_ANGLE : 0;
        int progress = mMin + Math.round((mMax - mMin) * angle / SWEEP_ANGLE);
        if (progress != mProgress) {
            mProgress = progress;
            invalidate();
            onProgressChange(progress);
        }
        return true;
    }

    public interface onProgressChangedListener {
        void onProgressChanged(int progress);
    }
}
