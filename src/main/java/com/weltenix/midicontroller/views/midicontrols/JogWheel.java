/*
 * Draws a jog wheel as a ring of dots around a filled center and turns circular drags into
 * relative step messages. The touch handler tracks the finger's angle around the center and
 * rotates the drawing to follow it. It hands whole steps of STEP_SIZE degrees to postJogStep,
 * which sends one velocity value per step to the MidiController. The touch note is switched on at
 * press and off at release or cancel, so setTouchNote and setController must both be called before
 * the first touch. Colors and band width come from a default JogData created in init.
 */
package com.weltenix.midicontroller.views.midicontrols;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.weltenix.midicontroller.Data.modules.JogData;
import com.weltenix.midicontroller.common.Common;
import com.weltenix.midicontroller.midi.MidiController;
import com.weltenix.midicontroller.midi.MidiNote;

public class JogWheel extends View {

    private JogData mJogData;
    private Paint mPaint;
    private float mRotation;
    private double mAngleDown;
    private float mRotationDown;
    /**
     * Degrees of finger travel that make one jog step.
     */
    private final float STEP_SIZE = 2f;
    /**
     * Angle already turned into steps, plus any remainder carried over from the previous move.
     */
    private double mLastAngle;
    private MidiController mMidiController;
    private MidiNote mTouchNote;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float cx = getWidth() / 2.0f;
        float cy = getHeight() / 2.0f;
        float radius = Math.min(cx, cy);

        mPaint.setColor(mJogData.outterColor);

        LinearGradient linearGradient = new LinearGradient(0, 0, getWidth(), getHeight(),
                mJogData.outterColor, mJogData.innerColor, Shader.TileMode.CLAMP);
        mPaint.setShader(linearGradient);
        canvas.drawCircle(cx, cy, radius, mPaint);

        // bandSize is a percentage of the radius: radius 100 with bandSize 20 gives innerRadius
        // 80.
        float innerRadius = radius * ((100.0f - mJogData.bandSize) / 100.0f);
        mPaint.setColor(mJogData.innerColor);


        LinearGradient innerGradient = new LinearGradient(0, 0, getWidth(), getHeight(),
                mJogData.innerColor, mJogData.outterColor, Shader.TileMode.CLAMP);
        mPaint.setShader(innerGradient);
        canvas.drawCircle(cx, cy, innerRadius, mPaint);


        float outerRadius = Math.min(cx, cy);
        // Dots are centered in the band. Example: radius 100 and innerRadius 80 give halfBandWidth
        // 10 and arcRadius 90.
        float halfBandWidth = (Math.min(cx, cy) - innerRadius) / 2.0f;
        float arcRadius = innerRadius + halfBandWidth;

        // angular spacing between the dots on the band
        float minAngle = (float) (angle(arcRadius, arcRadius, halfBandWidth) * 2);
        // angle() gives the angle that a chord of halfBandWidth spans at arcRadius, which is
        // doubled and then widened by 1.5. Example: arcRadius 90 and halfBandWidth 10 give about
        // 6.37 degrees, which becomes 19.1 after scaling.
        minAngle *= 1.5f;
        // Rounds down to a whole number of dots so they spread evenly: 360 / 19.1 truncates to 18
        // dots, spaced exactly 20 degrees apart.
        float dotSpacing = 360.0f / (int) (360 / minAngle);
        // Dots take 80% of half the band, 8 pixels in the example, which leaves a gap to both band
        // edges.
        float dotRadius = halfBandWidth - (0.2f * halfBandWidth);

        mPaint.setColor(mJogData.linesColor);

        for (float degree = 0; degree <= 360; degree += dotSpacing) {

            float dotX = (float) Math.cos(Math.toRadians(mRotation + degree)) * arcRadius + cx;
            float dotY = (float) Math.sin(Math.toRadians(mRotation + degree)) * arcRadius + cy;

            float startX = cx + (float) Math.cos(Math.toRadians(mRotation + degree)) * innerRadius;
            float startY = cy + (float) Math.sin(Math.toRadians(mRotation + degree)) * innerRadius;
            float endX = cx + (float) Math.cos(Math.toRadians(mRotation + degree)) * outerRadius;
            float endY = cy + (float) Math.sin(Math.toRadians(mRotation + degree)) * outerRadius;

            // Each dot's gradient runs along its own radius, from the inner to the outer band
            // edge, so its shading stays the same as the wheel rotates.
            LinearGradient radialGradient = new LinearGradient(startX, startY, endX, endY,
                    mJogData.innerColor, mJogData.outterColor, Shader.TileMode.CLAMP);
            mPaint.setShader(radialGradient);
            canvas.drawCircle(dotX, dotY, dotRadius, mPaint);
        }
    }

    public JogWheel(Context context) {
        super(context);
        init(context, null, 0);
    }

    public JogWheel(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public JogWheel(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        mJogData = new JogData();

        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(Common.convertDpToPixel(2, getContext()));
        mPaint.setDither(true);

        mRotation = 0;

    }

    public void setTouchNote(MidiNote midiNote) {
        mTouchNote = midiNote;
    }

    public void setController(MidiController midiController) {
        this.mMidiController = midiController;
    }

    /**
     * Angle in degrees opposite side c of a triangle with sides a, b, c (law of cosines).
     */
    public static double angle(double a, double b, double c) {
        return Math.toDegrees(Math.acos((Math.pow(a, 2) + Math.pow(b, 2) - Math.pow(c, 2)) / (2 * a * b)));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {


        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Angle of the touch around the center. Together with the rotation at press time, it
            // anchors the drag so the wheel follows the finger.
            mAngleDown = Math.toDegrees(Math.atan2(getWidth() / 2f - event.getX(), getHeight() / 2f - event.getY()));
            mLastAngle = mAngleDown;
            mRotationDown = mRotation;
            mTouchNote.setOn(true);
        }

        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            double angle = Math.toDegrees(Math.atan2(getWidth() / 2f - event.getX(), getHeight() / 2f - event.getY()));
            // The atan2 angle here decreases as the finger moves clockwise on screen, so
            // subtracting it turns the drawing with the finger and keeps the dot under it.
            mRotation = (float) (mRotationDown + mAngleDown - angle);
            invalidate();
            // Example: a last angle of 179 and a new angle of -179 give 358, corrected to -2, a
            // small turn rather than almost a full one.
            double diff = mLastAngle - angle;
            // A move across the point where the angle wraps from +180 to -180 is a small turn.
            if (diff > 180)
                diff -= 360;
            else if (diff < -180)
                diff += 360;
            // Truncates toward zero: diff 5 gives 2 steps and diff -5 gives -2, and clockwise
            // drags give positive diffs. The 1-degree remainder keeps its sign under Java's %, and
            // because it is added back to mLastAngle the next move includes it.
            int steps = (int) (diff / STEP_SIZE);
            postJogStep(steps);
            // keep the remainder that didn't make a full step
            mLastAngle = angle + (diff % STEP_SIZE);
        }

        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            mTouchNote.setOn(false);
        }

        // Every event is consumed so the wheel receives the whole gesture.
        return true;
    }

    private void postJogStep(int steps) {

        Log.i("giltest", "steps = " + steps);
        // One message per whole step: 3 steps send 65 three times, -2 steps send 63 twice, and 0
        // steps send nothing.
        for (int i = 0; i < Math.abs(steps); i++) {
            if(steps>0)
            mMidiController.setVelocity(65);
            else
                mMidiController.setVelocity(63);
        }

    }

}
