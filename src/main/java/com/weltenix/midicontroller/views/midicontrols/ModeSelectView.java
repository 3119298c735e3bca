/*
 * Draws a mode button that shows a main label, optionally a shift label, and holds a MIDI note on
 * while pressed. Main and shift ModeData are loaded by key, missing notes are auto-assigned and
 * saved, then reload sets the labels and visibility and resolves MidiNote objects through
 * MidiEngine. draw picks between a single box with one label and a split box with both labels,
 * based on the selection status and whether shift is held. Touch down turns the chosen note on and
 * starts a long-press timer; up or cancel turns the note off, stops the timer and asks the
 * listener whether this button becomes selected. Keys must be set before loadData.
 */
package com.weltenix.midicontroller.views.midicontrols;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.weltenix.midicontroller.Data.Data;
import com.weltenix.midicontroller.Data.modules.ModeData;
import com.weltenix.midicontroller.R;
import com.weltenix.midicontroller.midi.MidiAssigner;
import com.weltenix.midicontroller.midi.MidiEngine;
import com.weltenix.midicontroller.midi.MidiNote;
import com.weltenix.midicontroller.views.ModeSelectionListener;

public class ModeSelectView extends View implements Editable
{
    /**
     * SELECTED paints in mColor, NONE in the second color; SHIFT shows a split box unless shift is
     * held.
     */
    public enum SelectionStatus
    {
        NONE, SELECTED, SHIFT
    }

    /**
     * Half of the stroke insets the outline so the whole line falls inside the view.
     */
    public static final float STROKE_SIZE_DP = 1;
    private static final int DEFAULT_SECOND_COLOR = Color.WHITE;

    private Paint mPaint;
    private Paint mTextPaint;

    private String mText;
    private String mShiftText;

    private String mDataKey;
    private String mShiftDataKey;

    private ModeData mModeData;
    private ModeData mModeShiftData;

    /**
     * Passed to the listener on release; init sets them to 0 and 1.
     */
    private int mModeIndex;
    private int mShiftModeIndex;

    /**
     * Resolved in loadNotes and stay null while no MidiEngine exists.
     */
    private MidiNote mNote;
    private MidiNote mShiftNote;

    /**
     * True between touch down and up or cancel; drives the filled style and pressed text color.
     */
    private boolean mPressed;
    private boolean mShiftPressed;
    /**
     * mShiftPressed is true only when shift is held, the view is shiftable and the shift label is
     * non-empty.
     */
    private boolean mShiftable;

    private float mHalfStrokeSize;

    private int mColor;
    private int mSecondColor;
    private int mPressedTextColor;
    private SelectionStatus mSelectionStatus;

    private Rect mRect;

    private float mTextSizeFull;
    private float mTextSizeHalf;

    private int mPaddingHor, mPaddingVer;

    private ModeSelectionListener mListener;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the view.
     */
    private Handler mHandler;
    // Runnable used to run action on long click
    private Runnable mLongPressRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            // Runs after the long-press timeout unless release removes it first.
            if (mListener != null)
            {
                mListener.onLongClick(ModeSelectView.this);
            }
        }
    };

    public ModeSelectView(Context context)
    {
        super(context);
        init();
    }

    public ModeSelectView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public ModeSelectView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setModeIndex(int modeIndex)
    {
        mModeIndex = modeIndex;
    }

    public void setShiftModeIndex(int modeIndex)
    {
        mShiftModeIndex = modeIndex;
    }

    public void setShiftable(boolean shiftable)
    {
        mShiftable = shiftable;
    }

    public void setSelectionStatus(SelectionStatus status)
    {
        mSelectionStatus = status;

        invalidate();
    }

    @Override
    public void setDataKey(String key)
    {
        // Unlike setting a key on LeftRightPickerView, this does not load; loadData must be called
        // after both keys are set.
        mDataKey = key;
    }

    public void setShiftDataKey(String key)
    {
        mShiftDataKey = key;
    }

    @Override
    public String getDataKey()
    {
        return mDataKey;
    }

    public String getShiftDataKey()
    {
        return mShiftDataKey;
    }

    @Override
    public void loadData()
    {
        ModeData data = Data.getInstance().loadData(mDataKey, ModeData.class);
        if (data == null)
        {
            data = new ModeData();
        }
        mModeData = data;

        // A null or empty shift key means no shift data, which turns off shift labels and notes.
        if (!TextUtils.isEmpty(mShiftDataKey))
        {
            ModeData dataShift = Data.getInstance().loadData(mShiftDataKey, ModeData.class);
            if (dataShift == null)
            {
                dataShift = new ModeData();
            }
            mModeShiftData = dataShift;
        }
        else
        {
            mModeShiftData = null;
        }

        // Notes are assigned before reload, because loadNotes reads noteData.
        autoAssignNotes();

        reload();
    }

    @Override
    public void setData(Object data)
    {
        // Replaces only the main data; shift data is kept and notes are not auto-assigned here.
        // The argument must be a ModeData.
        mModeData = (ModeData) data;

        reload();
    }

    public void setEditMode(boolean isEditMode)
    {
        // Outside edit mode an empty, non-shiftable button is removed from layout with GONE; in
        // edit mode it is shown.
        setVisibility(!isEditMode && TextUtils.isEmpty(mText) && !mShiftable ? GONE : VISIBLE);
    }

    @Override
    public void reload()
    {
        // mModeData must already be set by loadData or setData.
        mText = mModeData.label;

        if (mModeShiftData != null)
        {
            mShiftText = mModeShiftData.label;
        }
        else
        {
            mShiftText = "";
        }

        // GONE takes the empty, non-shiftable button out of layout.
        setVisibility(TextUtils.isEmpty(mText) && !mShiftable ? GONE : VISIBLE);
        invalidate();

        loadNotes();
    }

    private void loadNotes()
    {
        // Without a MidiEngine the notes keep their previous values.
        if (MidiEngine.getInstance() == null || mModeData == null)
        {
            return;
        }

        mNote = MidiEngine.getInstance().getNote(mModeData.noteData);

        if (mModeShiftData != null)
        {
            mShiftNote = MidiEngine.getInstance().getNote(mModeShiftData.noteData);
        }
        else
        {
            mShiftNote = null;
        }
    }

    public void setShiftPressed(boolean pressed)
    {
        // Example: shiftable with a shift label of "" gives false, so the button keeps the main
        // note and label.
        mShiftPressed = pressed && mShiftable && mModeShiftData != null && !TextUtils.isEmpty(mModeShiftData.label);

        invalidate();
    }

    public void setListener(ModeSelectionListener listener)
    {
        mListener = listener;
    }

    public int getColor()
    {
        return mColor;
    }

    public void setColor(int color)
    {
        mColor = color;
    }

    private void init()
    {
        mHandler = new Handler();

        mPaint = new Paint();
        mTextPaint = new Paint();
        mRect = new Rect();

        mShiftPressed = false;
        mSelectionStatus = SelectionStatus.NONE;
        mPaddingHor = (int)convertDpToPixel(3, getContext());
        mPaddingVer = (int)convertDpToPixel(5, getContext());
        mColor = ContextCompat.getColor(getContext(), R.color.yellow);
        mSecondColor = DEFAULT_SECOND_COLOR;
        mPressedTextColor = ContextCompat.getColor(getContext(), R.color.background);
        // Placeholder labels shown until reload replaces them.
        mText = "REGULAR";
        mShiftText = "SHIFT";
        mModeIndex = 0;
        mShiftModeIndex = 1;

        mPaint.setStrokeWidth(convertDpToPixel(STROKE_SIZE_DP, getContext()));
        mHalfStrokeSize = mPaint.getStrokeWidth() * 0.5f;
        mPaint.setAntiAlias(true);
        mTextPaint.setAntiAlias(true);
        mTextSizeFull = convertDpToPixel(14, getContext());
        mTextSizeHalf = convertDpToPixel(10, getContext());
    }

    @Override
    public void draw(Canvas canvas)
    {
        super.draw(canvas);

        // SELECTED with shift held draws the shift label in the second color; SELECTED otherwise
        // the main label in mColor; NONE the main label uncolored; SHIFT with shift held the shift
        // label in mColor; SHIFT otherwise the split box.
        switch (mSelectionStatus)
        {
            case SELECTED:
                if (mShiftPressed)
                {
                    drawOne(canvas, false);
                }
                else
                {
                    drawOne(canvas, true);
                }
                break;

            case NONE:
                drawOne(canvas, false);
                break;

            case SHIFT:
                if (mShiftPressed)
                {
                    drawOne(canvas, true);
                }
                else
                {
                    // With upColored false the bottom half is outlined and labelled in mColor;
                    // only the top half can show a pressed fill.
                    drawDouble(canvas, false, mPressed, false);
                }
                break;
        }
    }

    private void drawOne(Canvas canvas, boolean colored)
    {
        // When pressed the box is filled and the text switches to the pressed text color to stay
        // readable.
        mPaint.setStyle(mPressed ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);
        mPaint.setColor(colored ? mColor : mSecondColor);
        canvas.drawRect(mHalfStrokeSize, mHalfStrokeSize, getWidth() - mHalfStrokeSize, getHeight() - mHalfStrokeSize, mPaint);

        mRect.set(0, 0, canvas.getWidth(), canvas.getHeight());

        if (mPressed)
        {
            mTextPaint.setColor(mPressedTextColor);
        }
        else
        {
            mTextPaint.setColor(colored ? mColor : mSecondColor);
        }

        // Both branches use the full text size; only the label differs.
        if (mShiftPressed)
        {
            mTextPaint.setTextSize(mTextSizeFull);
            drawCenter(canvas, mTextPaint, mShiftText, mRect);
        }
        else
        {
            mTextPaint.setTextSize(mTextSizeFull);
            drawCenter(canvas, mTextPaint, mText, mRect);
        }
    }

    private void drawDouble(Canvas canvas, boolean upColored, boolean upPressed, boolean bottomPressed)
    {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(mSecondColor);
        // The whole outline is drawn in the second color first, then one half is outlined again in
        // mColor on top.
        canvas.drawRect(mHalfStrokeSize, mHalfStrokeSize, canvas.getWidth() - mHalfStrokeSize, canvas.getHeight() - mHalfStrokeSize, mPaint);

        mPaint.setColor(mColor);

        // Example: height 100, half stroke 0.5, upColored false gives the colored rect from 50 to
        // 99.5.
        float top = upColored ? mHalfStrokeSize : canvas.getHeight() / 2f;
        float bottom = upColored ? canvas.getHeight() / 2f : canvas.getHeight() - mHalfStrokeSize;

        canvas.drawRect(mHalfStrokeSize, top, canvas.getWidth() - mHalfStrokeSize, bottom, mPaint);

        if (upPressed)
        {
            mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            mPaint.setColor(mColor);
            canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight() / 2f, mPaint);
        }

        if (bottomPressed)
        {
            mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            mPaint.setColor(mColor);

            canvas.drawRect(0, canvas.getHeight() / 2f, canvas.getWidth(), canvas.getHeight(), mPaint);
        }

        mRect.set(0, 0, canvas.getWidth(), (int)(canvas.getHeight() / 2f));
        if (upPressed)
        {
            mTextPaint.setColor(mPressedTextColor);
        }
        else
        {
            mTextPaint.setColor(upColored ? mColor : mSecondColor);
        }

        mTextPaint.setTextSize(mTextSizeHalf);

        drawCenter(canvas, mTextPaint, mText, mRect);

        mRect.set(0, (int)(canvas.getHeight() * 0.5f), canvas.getWidth(), canvas.getHeight());

        if (bottomPressed)
        {
            mTextPaint.setColor(mPressedTextColor);
        }
        else
        {
            mTextPaint.setColor(upColored ? mSecondColor : mColor);
        }

        mTextPaint.setTextSize(mTextSizeHalf);

        drawCenter(canvas, mTextPaint, mShiftText, mRect);
    }

    /**
     * Overwrites rect with the text bounds, so callers set it again before each call. Example:
     * rect width 200, text bounds left 2 width 80 gives x = 100 - 40 - 2 = 58 plus rect.left.
     */
    private void drawCenter(final Canvas canvas, final Paint paint, final String text, final Rect rect)
    {
        if (TextUtils.isEmpty(text))
        {
            return;
        }

        float top = rect.top;
        float left = rect.left;
        int height = rect.height();
        int width = rect.width();

        paint.setTextAlign(Paint.Align.LEFT);
        // The original left, top and size were saved above because this call replaces rect.
        paint.getTextBounds(text, 0, text.length(), rect);

        float x = width / 2f - rect.width() / 2f - rect.left + left;
        float y = height / 2f + rect.height() / 2f - rect.bottom + top;

        canvas.drawText(text, x, y, paint);
    }

    /**
     * Notes missing from either record are taken from MidiAssigner and saved under their keys at
     * once, so later loads reuse them. assignNotes runs for every loaded record, even when nothing
     * was missing.
     */
    private void autoAssignNotes()
    {
        if (mModeData.noteData == null)
        {
            mModeData.noteData = MidiAssigner.getInstance().getNextFreeNote(0);

            Data.getInstance().saveData(mDataKey, mModeData);
        }

        if (mModeShiftData != null && mModeShiftData.noteData == null)
        {
            mModeShiftData.noteData = MidiAssigner.getInstance().getNextFreeNote(1);

            Data.getInstance().saveData(mShiftDataKey, mModeShiftData);
        }

        mModeData.assignNotes(mDataKey);

        if (mModeShiftData != null)
        {
            mModeShiftData.assignNotes(mShiftDataKey);
        }
    }

    public static float convertDpToPixel(float dp, Context context)
    {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Example: densityDpi 480 over the default 160 gives 3, so 5dp becomes 15 px.
        float px = dp * ((float)metrics.densityDpi  / DisplayMetrics.DENSITY_DEFAULT);

        return px;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            mPressed = true;
            mHandler.postDelayed(mLongPressRunnable, ViewConfiguration.getLongPressTimeout());

            // The shift note is used only when shiftable and shift is held; otherwise the main
            // note.
            if (mShiftable && mShiftPressed)
            {
                if (mShiftNote != null)
                {
                    mShiftNote.setOn(true);
                }
            }
            else if (mNote != null)
            {
                mNote.setOn(true);
            }
        }

        if (event.getAction() == MotionEvent.ACTION_UP  || event.getAction() == MotionEvent.ACTION_CANCEL)
        {
            mHandler.removeCallbacks(mLongPressRunnable);
            mPressed = false;

            // The note turned on at press is turned off at release.
            if (mShiftable && mShiftPressed)
            {
                if (mShiftNote != null)
                {
                    mShiftNote.setOn(false);
                }
            }
            else if (mNote != null)
            {
                mNote.setOn(false);
            }

            // A listener returning false leaves the selection unchanged; with no listener the
            // button always becomes selected.
            if (mListener == null || mListener.onModeSelectionChanged(this, mModeIndex, mShiftModeIndex, mShiftPressed))
            {
                mSelectionStatus = mShiftPressed ? SelectionStatus.SHIFT : SelectionStatus.SELECTED;
            }
        }

        // Every touch event is consumed and triggers a redraw, including moves.
        invalidate();
        return true;
    }

    @Override
    public <T> T getData()
    {
        return null;
    }
}
