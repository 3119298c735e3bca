/*
 * Draws a single controller pad as a square or circle with a vertical gradient, a label and an
 * optional icon, and turns touches into MIDI note on/off calls on MidiNote objects. Its settings
 * come from a PadData record loaded by key from the Data store. setData fills in missing notes,
 * then reload resolves icons, colours, text size and the MidiNote objects through MidiEngine. The
 * pad registers as a listener on its main note, so note callbacks come back through
 * onNoteOn/onNoteOff and repaint it via setIsOn. Shift mode, when the data allows it, swaps in the
 * shift label, icon and note.
 */
package com.weltenix.midicontroller.views.midicontrols;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.weltenix.midicontroller.Data.Data;
import com.weltenix.midicontroller.Data.modules.PadData;
import com.weltenix.midicontroller.R;
import com.weltenix.midicontroller.common.Common;
import com.weltenix.midicontroller.midi.MidiAssigner;
import com.weltenix.midicontroller.midi.MidiEngine;
import com.weltenix.midicontroller.midi.MidiNote;
import com.weltenix.midicontroller.midi.MidiNoteListener;
import com.weltenix.midicontroller.views.OnPadClickListener;
import com.weltenix.midicontroller.views.Shiftable;
import com.maltaisn.icondialog.Icon;
import com.maltaisn.icondialog.IconHelper;

public class PadView extends View implements MidiNoteListener, Shiftable, Editable {
    private Paint mBackPaint;
    private Paint mStrokePaint;
    private Paint mTextPaint;
    private Paint mPaint;

    /**
     * Colours are picked from mIsPressed and mIsOn in resetColors, and the label, icon and note
     * are picked from mIsShiftOn.
     */
    private boolean mIsPressed = false;
    private boolean mIsOn = false;
    private boolean mIsShiftOn = false;
    /**
     * Set on touch down of a non-toggle pad while lock is off. Only then does touch up clear the
     * pressed colours and, for on/off pads, send note off.
     */
    private boolean mIsClickStart = false;
    private boolean mIsLockOn = false;

    private int mCurrentBackColor = Color.GRAY;
    private Drawable mIconDrawable;
    private Drawable mShiftIconDrawable;
    private Drawable mCurrentIcon;
    /**
     * Height-to-width factor applied in onMeasure and read from the ratio attribute; 1 gives a
     * square pad.
     */
    private float mRatio = 1;

    /**
     * Margins taken off the width and height before fitting the text size in recalculateTextSize.
     */
    private int mPaddingHor;
    private int mPaddingVer;

    private String mDataKey;
    private PadData mPadData;


    public PadView(Context context) {
        super(context);
        init(null, 0);
    }


    public PadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }


    public PadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }


    @TargetApi(21)
    public PadView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs, defStyleAttr);
    }

    /**
     * Created in init without a Looper argument, so it posts to the looper of the thread that
     * builds the view.
     */
    private Handler mUIHandler;

    /**
     * Reads ratio and controlIndex from XML attributes when they are given. It then builds the
     * paints, the text margins and an empty PadData, so drawing works before loadData or setData
     * is called.
     */
    private void init(AttributeSet attrs, int defStyle) {
        mUIHandler = new Handler();
        if (attrs != null) {
            final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.PadView, defStyle, 0);

            if (a.hasValue(R.styleable.PadView_ratio))
                mRatio = a.getFloat(R.styleable.PadView_ratio, 1);

            if (a.hasValue(R.styleable.PadView_controlIndex))
                mControlIndex = a.getInt(R.styleable.PadView_controlIndex, 0);
            a.recycle();
        }

        mBackPaint = new Paint();
        mBackPaint.setColor(Color.BLACK);
        mBackPaint.setStyle(Paint.Style.FILL);
        mBackPaint.setAntiAlias(true);

        mStrokePaint = new Paint();
        mStrokePaint.setColor(Color.BLACK);
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePaint.setAntiAlias(true);
        // The border is 2dp wide, and onDraw insets it by half that width so the whole stroke
        // stays inside the view.
        mStrokePaint.setStrokeWidth(Common.convertDpToPixel(2, getContext()));

        mPaint = new Paint();
        mPaint.setStrokeWidth(5);
        mPaint.setColor(Color.BLACK);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setAntiAlias(true);

        mTextPaint = new Paint();
        mTextPaint.setColor(Color.BLACK);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "BebasNeue.ttf"));

        // Uses this class's own convertDpToPixel; at 480 dpi, 30dp gives 90 px and 10dp gives 30
        // px.
        mPaddingHor = (int) convertDpToPixel(30, getContext());
        mPaddingVer = (int) convertDpToPixel(10, getContext());

        mPadData = new PadData();
        mRect = new Rect();
    }

    /**
     * Picks one of three colour sets in the order pressed, on, off, so a pressed pad shows pressed
     * colours whatever its on state. The text colour also tints the icon through SRC_ATOP, which
     * keeps the icon's shape but replaces its colour.
     */
    private void resetColors() {
        if (mIsPressed) {
            setGradient(mBackPaint, mPadData.backColor.pressed);
            mStrokePaint.setColor(mPadData.strokeColor.pressed);
            mTextPaint.setColor(mPadData.textColor.pressed);
            if (mCurrentIcon != null)
                mCurrentIcon.setColorFilter(mPadData.textColor.pressed, PorterDuff.Mode.SRC_ATOP);
        } else if (mIsOn) {
            setGradient(mBackPaint, mPadData.backColor.on);
            mStrokePaint.setColor(mPadData.strokeColor.on);
            mTextPaint.setColor(mPadData.textColor.on);
            if (mCurrentIcon != null)
                mCurrentIcon.setColorFilter(mPadData.textColor.on, PorterDuff.Mode.SRC_ATOP);
        } else {
            setGradient(mBackPaint, mPadData.backColor.off);
            mStrokePaint.setColor(mPadData.strokeColor.off);
            mTextPaint.setColor(mPadData.textColor.off);
            if (mCurrentIcon != null)
                mCurrentIcon.setColorFilter(mPadData.textColor.off, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * Vertical gradient over the current height, with the top colour scaled by 1.1 and the bottom
     * by 0.9 through Common.manipulateColor. The height is read at this call, so onSizeChanged
     * builds it again for a new height.
     */
    private void setGradient(Paint paint, int color) {
        paint.setShader(new LinearGradient(0, 0, 0, getHeight(), Common.manipulateColor(color, 1.1f), Common.manipulateColor(color, 0.9f), Shader.TileMode.CLAMP));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetColors();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        float halfStrokeWidth = mStrokePaint.getStrokeWidth() * 0.5f;

        // A square shape draws a rectangle and a circle shape a circle on the shorter side; any
        // other value draws no background or border.
        if (mPadData.backgroundShape == PadData.BACK_SHAPE_SQUARE) {
            canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), mBackPaint);
            canvas.drawRect(
                    halfStrokeWidth,
                    halfStrokeWidth,
                    canvas.getWidth() - halfStrokeWidth,
                    canvas.getHeight() - halfStrokeWidth, mStrokePaint
            );
        }

        if (mPadData.backgroundShape == PadData.BACK_SHAPE_CIRCLE) {
            // The radius uses integer division of the shorter side, so a 201 px side gives a
            // radius of 100.
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2, mBackPaint);
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2 - halfStrokeWidth, mStrokePaint);
        }

        if (mCurrentIcon == null) {
            if (!TextUtils.isEmpty(getCurrentText()))
                drawCenter(canvas, mTextPaint, getCurrentText());
        } else {
            if (!TextUtils.isEmpty(getCurrentText())) {
                // Icon and label are stacked and centred as one block. With height 200 and text
                // size 20, the icon is 60 high, the gap is 6 and the block is 86, so the icon
                // spans 57 to 117 and the text band spans 123 to 143.
                float padding = getHeight() * 0.03f;
                float iconSize = getHeight() * 0.3f;
                float textSize = mTextPaint.getTextSize();
                float totalHeight = iconSize + textSize + padding;
                float top = (getHeight() - totalHeight) / 2;
                float left = (getWidth() - iconSize) / 2f;
                float bottom = top + iconSize;

                mCurrentIcon.setBounds((int) left, (int) top, (int) (left + iconSize), (int) bottom);
                mCurrentIcon.draw(canvas);
                top = bottom + padding;
                // The band spans the full width. drawCenterHor overwrites mRect with the text
                // bounds, so it is set again on every draw.
                mRect.set(0, (int) top, getWidth(), (int) (top + textSize));
                drawCenterHor(canvas, mTextPaint, getCurrentText(), mRect);
            } else {
                // Without a label, the icon is a square half the shorter side, centred: in a 200
                // by 100 view it is 50 square at left 75, top 25.
                float size = Math.min(getWidth(), getHeight()) / 2f;
                float left = getWidth() / 2f - (size / 2);
                float top = getHeight() / 2f - (size / 2);
                mCurrentIcon.setBounds((int) left, (int) top, (int) (left + size), (int) (top + size));
                mCurrentIcon.draw(canvas);
            }

        }

        super.onDraw(canvas);
    }

    private String getCurrentText() {
        return mIsShiftOn ? mPadData.shiftLabel : mPadData.label;
    }

    /**
     * Centres the text horizontally inside rect and puts its baseline at rect.top plus the
     * measured text height. The top, left and width are copied first because getTextBounds
     * overwrites rect. Subtracting the bounds' left offset removes the glyph's side bearing from
     * the centring.
     */
    private void drawCenterHor(Canvas canvas, Paint paint, String text, Rect rect) {
        float top = rect.top;
        float left = rect.left;
        int width = rect.width();

        paint.setTextAlign(Paint.Align.LEFT);
        paint.getTextBounds(text, 0, text.length(), rect);
        float x = width / 2f - rect.width() / 2f - rect.left + left;

        canvas.drawText(text, x, top + rect.height(), paint);
    }

    private Rect mBounds = new Rect();
    private Rect mRect;

    private void drawCenter(Canvas canvas, Paint paint, String text) {
        // The canvas size is copied out first because mBounds is reused for the text bounds below.
        canvas.getClipBounds(mBounds);
        int cHeight = mBounds.height();
        int cWidth = mBounds.width();
        paint.setTextAlign(Paint.Align.LEFT);
        paint.getTextBounds(text, 0, text.length(), mBounds);
        float x = cWidth / 2f - mBounds.width() / 2f - mBounds.left;
        // The baseline is chosen so the text bounds sit vertically centred: bounds height 20 with
        // bottom 2 in a 100-high canvas gives y = 50 + 10 - 2 = 58.
        float y = cHeight / 2f + mBounds.height() / 2f - mBounds.bottom;
        canvas.drawText(text, x, y, paint);
    }


    /**
     * Posts the change instead of applying it, since note listener callbacks may arrive on other
     * threads. The state and repaint are applied later on the handler's thread, so mIsOn still
     * holds the old value right after this returns.
     */
    public void setIsOn(final boolean isOn) {
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                setIsOnSync(isOn);
            }
        });
    }

    private synchronized void setIsOnSync(boolean isOn) {
        mIsOn = isOn;
        resetColors();
        invalidate();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is capped at the measured height, and the height then becomes width times
        // mRatio. A measured 300 by 200 with ratio 1.5 gives 200 by 300. The text is fitted to
        // these final dimensions before they are set.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        if (width > height)
            width = height;
        height = (int) (width * mRatio);

        recalculateTextSize(width, height);
        setMeasuredDimension(width, height);
    }


    /**
     * Unlike setIsOn, this applies at once on the calling thread.
     */
    public void setIsPressed(boolean isPressed) {
        mIsPressed = isPressed;
        resetColors();
        invalidate();
    }

    private MidiNote mNote;

    /**
     * Null detaches from the current note and shows the pad off. A note with a different hashCode
     * replaces the old listener registration and takes that note's state, lit only when it is on
     * with velocity above zero. An equal hashCode leaves the current registration as it is, so
     * repeated reloads do not register twice.
     */
    private void setNote(MidiNote note) {
        if (note == null) {
            if (mNote != null)
                mNote.unregisterListener(this);

            mNote = null;
            setIsOn(false);
        } else if (mNote == null || mNote.hashCode() != note.hashCode()) {
            if (mNote != null)
                mNote.unregisterListener(this);

            mNote = note;
            setIsOn(mNote.getIsOn() && mNote.getVelocity() > 0);
            mNote.registerListener(this);
        }
    }

    /**
     * The notes outlive this screen, so a pad that leaves it stops listening to its note.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mNote != null)
            mNote.unregisterListener(this);
    }

    private MidiNote mShiftNote;

    /**
     * The shift note is only sent to from command. No listener is registered on it, so its state
     * does not change the pad's colours.
     */
    private void setShiftNote(MidiNote note) {
        mShiftNote = note;
    }

    private OnPadClickListener mClickListener;

    /**
     * On touch down, a click listener that returns true takes the touch, and nothing is pressed or
     * sent. Otherwise both branches do the same: toggle pads flip and send the new state, other
     * pads send note on. Every event returns true, so the view keeps receiving the rest of the
     * gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (mClickListener != null) {
                if (mClickListener.onPadViewClicked(this)) {
                    return true;
                } else {
                    setIsPressed(true);

                    if (mPadData.midiType == PadData.MIDI_TYPE_TOGGLE) {
                        // The new state is computed here and passed to command as a local value,
                        // because setIsOn only updates mIsOn later through the handler.
                        boolean isOn = !mIsOn;
                        setIsOn(isOn);
                        command(isOn);
                        mIsClickStart = false;
                    } else {
                        command(true);
                        mIsClickStart = true;

                        if (mIsLockOn)
                            mIsClickStart = false;
                    }

                    return true;
                }
            } else {
                setIsPressed(true);

                if (mPadData.midiType == PadData.MIDI_TYPE_TOGGLE) {
                    boolean isOn = !mIsOn;
                    setIsOn(isOn);
                    command(isOn);
                    mIsClickStart = false;
                } else {
                    command(true);
                    mIsClickStart = true;

                    if (mIsLockOn)
                        mIsClickStart = false;
                }

                return true;
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {

            // With lock on, or after a toggle, release sends nothing, and a locked non-toggle pad
            // keeps its pressed colours. Types other than on/off and toggle only clear the pressed colours
            // on release and leave the note on.
            if (mIsClickStart && !mIsLockOn) {
                mIsClickStart = false;

                setIsPressed(false);

                // on/off: momentary, released on touch up
                if (mPadData.midiType == PadData.MIDI_TYPE_ON_OFF)
                    command(false);

                return true;
            } else if (mPadData.midiType == PadData.MIDI_TYPE_TOGGLE)
                setIsPressed(false);
        }
        return true;
    }

    public void setOnPadClickListener(OnPadClickListener listener) {
        mClickListener = listener;
    }

    /**
     * Sends to the shift note only when shift is active and the data is shiftable. A null note
     * drops the command without effect.
     */
    private void command(boolean isOn) {
        if (mIsShiftOn && mPadData.shiftable) {
            if (mShiftNote != null)
                mShiftNote.setOn(isOn);

        } else if (mNote != null)
            mNote.setOn(isOn);
    }

    @Override
    public void onNoteOff(MidiNote note) {
        setIsOn(false);
    }

    /**
     * A note-on with velocity 0 counts as off, as in MIDI.
     */
    @Override
    public void onNoteOn(MidiNote note, int velocity) {
        setIsOn(velocity > 0);
    }

    /**
     * Shift only takes effect when the data is shiftable; otherwise the label, icon and note stay
     * as they are. The text size is refitted because the shift label can have a different length.
     */
    @Override
    public void setShift(boolean isShift) {
        mIsShiftOn = isShift && mPadData.shiftable;
        mCurrentIcon = mIsShiftOn ? mShiftIconDrawable : mIconDrawable;
        resetColors();
        recalculateTextSize(getWidth(), getHeight());
        invalidate();
    }

    /**
     * When both icon and label are shown, the text gets 30% of the height left after padding,
     * truncated to int by the compound assignment. The largest fitting size is scaled by textSize
     * as a percent and floored at 7. A fit of 40 with textSize 50 gives 20, and an empty label
     * fits 0 and so gives 7.
     */
    private void recalculateTextSize(int width, int height) {
        int tHeight = height - mPaddingVer;
        if (mCurrentIcon != null && !TextUtils.isEmpty(getCurrentText()))
            tHeight *= 0.3f;

        float maxSize = calculateMaxTextSize(getCurrentText(), mTextPaint, width - mPaddingHor, tHeight);
        float textSize = maxSize * (mPadData.textSize / 100f);
        if (textSize < 7)
            textSize = 7;

        mTextPaint.setTextSize(textSize);
    }

    /**
     * Grows the size one unit at a time from 10 until the text bounds reach either limit, then
     * returns one below the size that reached it. If 10 already meets a limit, 9 is returned, as
     * happens with limits of zero or less before layout. The paint is left at the last tried size,
     * so the caller sets it afterwards.
     */
    private float calculateMaxTextSize(String text, Paint paint, int maxWidth, int maxHeight) {
        if (TextUtils.isEmpty(text))
            return 0;
        final float add = 1;

        if (text == null || paint == null)
            return 0;

        Rect rect = new Rect();
        float size = 10;
        paint.setTextSize(size);
        while (true) {
            paint.getTextBounds(text, 0, text.length(), rect);
            if (rect.width() >= maxWidth || rect.height() >= maxHeight)
                break;

            size += add;
            paint.setTextSize(size);
        }
        return size - 1;
    }

    /**
     * Scales by densityDpi over the 160 dpi baseline: 10dp at 320 dpi is 20 px.
     */
    public static float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
        return px;
    }

    /**
     * Read from the controlIndex attribute in init, or set through setControlIndex.
     */
    private int mControlIndex;

    /**
     * Read on touch: while set, a non-toggle pad keeps its pressed colours and sends nothing on
     * release.
     */
    public void setLock(boolean lock) {
        mIsLockOn = lock;
    }

    public int getControlIndex() {
        return mControlIndex;
    }

    public void setControlIndex(int controlIndex) {
        this.mControlIndex = controlIndex;
    }

    /**
     * An id of -1 means no icon, as does an id that IconHelper cannot resolve. mutate gives each
     * drawable its own state, so the colour filter from resetColors does not tint other uses of
     * the same icon.
     */
    private void loadIcons() {
        mIconDrawable = null;
        if (mPadData.iconId != -1) {
            Icon icon = IconHelper.getInstance(getContext()).getIcon(mPadData.iconId);
            if (icon != null)
                mIconDrawable = icon.getDrawable(getContext()).mutate();
        }

        mShiftIconDrawable = null;
        if (mPadData.shiftIconId != -1) {
            Icon icon = IconHelper.getInstance(getContext()).getIcon(mPadData.shiftIconId);
            if (icon != null)
                mShiftIconDrawable = icon.getDrawable(getContext()).mutate();
        }

        // Picked from the current shift state, so a reload keeps showing the shift icon while
        // shift is on.
        mCurrentIcon = mIsShiftOn ? mShiftIconDrawable : mIconDrawable;
    }

    @Override
    public void setDataKey(String dataKey) {
        // Setting the key loads its data at once, so every call rebuilds the pad from the store.
        mDataKey = dataKey;
        loadData();
    }

    @Override
    public String getDataKey() {
        return mDataKey;
    }

    @Override
    public void loadData() {
        PadData data = Data.getInstance().loadData(mDataKey, PadData.class);

        // When nothing is stored under the key, a default PadData is used, and setData then gives
        // it notes.
        if (data == null)
            data = new PadData();

        setData(data);
    }

    /**
     * Fills only null note fields, asking MidiAssigner with 0 for the main note and 1 for the
     * shift note. It writes the data back under mDataKey only when something was filled, so the
     * pad keeps the same notes on later loads.
     */
    private void autoAssignNotes() {
        boolean save = false;
        if (this.mPadData.note == null) {
            this.mPadData.note = MidiAssigner.getInstance().getNextFreeNote(0);
            save = true;
        }

        if (this.mPadData.shiftNote == null) {
            this.mPadData.shiftNote = MidiAssigner.getInstance().getNextFreeNote(1);
            save = true;
        }

        if (save) {
            Data.getInstance().saveData(mDataKey, mPadData);
        }
    }

    @Override
    public <T> T getData() {
        return (T) mPadData;
    }

    @Override
    public void setData(Object data) {
        // Notes are filled in before assignNotes and reload run, so loadNotes looks up the
        // filled-in values.
        mPadData = (PadData) data;
        autoAssignNotes();
        mPadData.assignNotes(mDataKey);
        reload();
    }

    /**
     * The order matters: icons load before colours so the new icon gets tinted, and before text
     * sizing, which depends on whether an icon is shown. Before layout, getWidth and getHeight are
     * zero, and onMeasure refits the text later with the real size.
     */
    @Override
    public void reload() {
        loadIcons();
        resetColors();
        recalculateTextSize(getWidth(), getHeight());
        invalidate();
        loadNotes();
    }

    /**
     * Both lookups go through MidiEngine. Only the main note is registered for callbacks, in
     * setNote.
     */
    private void loadNotes() {
        setNote(MidiEngine.getInstance().getNote(mPadData.note));
        setShiftNote(MidiEngine.getInstance().getNote(mPadData.shiftNote));
    }
}
