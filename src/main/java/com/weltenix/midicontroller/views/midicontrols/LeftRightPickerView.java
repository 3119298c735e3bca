/*
 * Draws a two-sided tap control: one icon in each half of the view with a small gap between them,
 * plus a second pair of icons shown while shift is on. Icon ids and the normal and pressed colors
 * come from a LeftRightPickerData record loaded by data key, and loadData feeds setData, which
 * calls reload to rebuild, tint and redraw the icons. onMeasure splits the width into two halves,
 * and each icon is scaled to fit its half while keeping its aspect ratio. On touch down the side
 * is chosen by x position, the listener is asked first, and the MIDI controller gets velocity 1
 * for left or 2 for right; up or cancel clears the highlight. Icons exist only once IconHelper
 * reports its data loaded.
 */
package com.weltenix.midicontroller.views.midicontrols;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.weltenix.midicontroller.Data.Data;
import com.weltenix.midicontroller.Data.modules.LeftRightPickerData;
import com.weltenix.midicontroller.R;
import com.weltenix.midicontroller.common.Common;
import com.weltenix.midicontroller.midi.MidiController;
import com.weltenix.midicontroller.views.Shiftable;
import com.maltaisn.icondialog.IconHelper;

public class LeftRightPickerView extends View implements Editable, Shiftable
{
    /**
     * Selects which icon pair onDraw paints; changed only through setShift.
     */
    private boolean mShift;
    /**
     * Gap in pixels between the two halves, 5dp converted once in init.
     */
    private int mSeparator;
    private int mControlIndex;

    /**
     * Returning true tells the view the press was handled, so the touched side is not highlighted.
     */
    public interface OnPickerClickListener
    {
        public boolean OnPickerClick(boolean left);
    }

    /**
     * Storage data
     */
    private String mDataKey;

    /**
     * Not null after init: missing stored data is replaced by a default record in loadData.
     */
    private LeftRightPickerData mData;

    private OnPickerClickListener mListener;
    private MidiController midiController;

    public void setMidiController (MidiController midiController) {
        this.midiController = midiController;
    }

    /**
     * Callback for click events
     */
    public void setOnPickerClickListener(OnPickerClickListener listener)
    {
        mListener = listener;
    }

    public int getControlIndex()
    {
        return mControlIndex;
    }

    public void setControlIndex(int controlIndex)
    {
        mControlIndex = controlIndex;
    }

    /**
     * Which side of the picker is pressed
     */
    private enum PressedState {
        NONE, LEFT, RIGHT
    }

    private Paint mPaint;
    private Drawable mDrawableLeft;
    private Drawable mDrawableRight;

    private Drawable mDrawableShiftLeft;
    private Drawable mDrawableShiftRight;

    private PressedState mPressedState;

    private Rect mRect;
    private Rect mLeftRect;
    private Rect mRightRect;

    public LeftRightPickerView(Context context)
    {
        super(context);

        init(context, null, 0);
    }

    public LeftRightPickerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        init(context, attrs, 0);
    }

    public LeftRightPickerView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        init(context, attrs, defStyle);
    }

    /**
     * Only controlIndex is read from the LabelView styleable. The rects must be created before
     * loadData runs, because loading icons fits them into mLeftRect and mRightRect.
     */
    private void init(final Context context, AttributeSet attrs, int defStyle) {
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(
                    attrs,
                    R.styleable.LabelView, defStyle, 0);

            if (a.hasValue(R.styleable.LabelView_controlIndex)) {
                mControlIndex = a.getInt(R.styleable.LabelView_controlIndex, 0);
            }
            a.recycle();
        }
        mData = new LeftRightPickerData();

        mPaint = new Paint();
        mRect = new Rect();
        mLeftRect = new Rect();
        mRightRect = new Rect();
        mPressedState = PressedState.NONE;

        mSeparator = (int) Common.convertDpToPixel(5, getContext());

        // If the icon set is not loaded yet, loading is deferred to IconHelper's callback; until
        // then the drawables stay null and nothing is drawn.
        if (!IconHelper.getInstance(context).isDataLoaded())
        {
            IconHelper.getInstance(context).addLoadCallback(new IconHelper.LoadCallback()
            {
                @Override
                public void onDataLoaded()
                {
                    loadData();
                }
            });
        }
        else
        {
            loadData();
        }
    }

    /**
     * Each drawable is mutated so the color filter set on it does not change the shared state of
     * the same icon elsewhere. Before the first measure the half rects are empty, so the bounds
     * are fitted again in onMeasure.
     */
    private void loadIcons()
    {
        if (IconHelper.getInstance(getContext()).isDataLoaded())
        {
            mDrawableLeft =
                    IconHelper.getInstance(getContext()).getIcon(mData.leftIconId).getDrawable(getContext()).mutate();

            mDrawableRight =
                    IconHelper.getInstance(getContext()).getIcon(mData.rightIconId).getDrawable(getContext()).mutate();

            mDrawableShiftLeft =
                    IconHelper.getInstance(getContext()).getIcon(mData.shiftLeftIconId).getDrawable(getContext()).mutate();

            mDrawableShiftRight =
                    IconHelper.getInstance(getContext()).getIcon(mData.shiftRightIconId).getDrawable(getContext()).mutate();

            setIconsBounds();
        }
    }

    private void setIconsBounds()
    {
        // All four drawables are assigned together in loadIcons, so the left one stands as the
        // check for all.
        if (mDrawableLeft != null)
        {
            setBounds(mDrawableLeft, mLeftRect);
            setBounds(mDrawableRight, mRightRect);
            setBounds(mDrawableShiftLeft, mLeftRect);
            setBounds(mDrawableShiftRight, mRightRect);
        }
    }

    /**
     * Fits the icon's intrinsic size into the area and applies the result as the drawable's
     * bounds.
     */
    private void setBounds(Drawable drawable, Rect area)
    {
        Rect iconRect = new Rect(
                0,
                0,
                drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight());

        Rect fittedRect = new Rect();

        getCenterFitRect(area, iconRect, fittedRect);

        drawable.setBounds(fittedRect);
    }

    /**
     * Same fit as setBounds, but returns the rect and leaves the drawable unchanged.
     */
    private Rect getBounds(Drawable drawable, Rect area)
    {
        Rect iconRect = new Rect(
                0,
                0,
                drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight());

        Rect fittedRect = new Rect();

        getCenterFitRect(area, iconRect, fittedRect);

        return fittedRect;
    }

    private void setPressed(PressedState state)
    {
        mPressedState = state;

        // Colors are updated before invalidate so the next onDraw shows the new tint.
        resetColors();

        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        float width = getMeasuredWidth();
        float height = getMeasuredHeight();

        // Example: width 210 px, separator 10 px gives left 0..100 and right 110..210.
        mLeftRect.set(0, 0, (int)((width - mSeparator) / 2), (int)height);
        mRightRect.set((int)((width + mSeparator) / 2), 0, (int)width, (int)height);

        // Re-fits the icons whenever the halves change size.
        setIconsBounds();
    }

    private void resetColors()
    {
        // Tinting needs the drawables that exist only after the icon data has loaded.
        if (!IconHelper.getInstance(getContext()).isDataLoaded())
        {
            return;
        }

        switch (mPressedState)
        {
            case NONE:

                // SRC_ATOP keeps the icon's alpha shape and replaces its color.
                mDrawableLeft.setColorFilter(mData.color, PorterDuff.Mode.SRC_ATOP);
                mDrawableRight.setColorFilter(mData.color, PorterDuff.Mode.SRC_ATOP);
                mDrawableShiftLeft.setColorFilter(mData.color, PorterDuff.Mode.SRC_ATOP);
                mDrawableShiftRight.setColorFilter(mData.color, PorterDuff.Mode.SRC_ATOP);
                break;

            case LEFT:

                // The pressed side is tinted in both the normal and shift pairs, so the highlight
                // is right whichever pair is shown.
                mDrawableLeft.setColorFilter(mData.pressedColor, PorterDuff.Mode.SRC_ATOP);
                mDrawableRight.setColorFilter(mData.color, PorterDuff.Mode.SRC_ATOP);
                mDrawableShiftLeft.setColorFilter(mData.pressedColor, PorterDuff.Mode.SRC_ATOP);
                mDrawableShiftRight.setColorFilter(mData.color, PorterDuff.Mode.SRC_ATOP);

                break;

            case RIGHT:

                mDrawableLeft.setColorFilter(mData.color, PorterDuff.Mode.SRC_ATOP);
                mDrawableRight.setColorFilter(mData.pressedColor, PorterDuff.Mode.SRC_ATOP);
                mDrawableShiftLeft.setColorFilter(mData.color, PorterDuff.Mode.SRC_ATOP);
                mDrawableShiftRight.setColorFilter(mData.pressedColor, PorterDuff.Mode.SRC_ATOP);

                break;
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        if (mDrawableLeft != null)
        {
            if (mShift)
            {
                mDrawableShiftLeft.draw(canvas);
                mDrawableShiftRight.draw(canvas);
            }
            else
            {
                mDrawableLeft.draw(canvas);
                mDrawableRight.draw(canvas);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Side is decided by the midpoint, so touches in the separator gap still count: width
            // 200, x 99.5 is left, x 100 is right.
            boolean left = event.getX() < getWidth() / 2f;

            // Highlights only when there is no listener or the listener returns false.
            if (mListener == null || !mListener.OnPickerClick(left)) {
                setPressed(left ? PressedState.LEFT : PressedState.RIGHT);
            }
            // The velocity is sent whatever the listener returned.
            if (midiController != null)
                midiController.setVelocity(left ? 1 : 2);

            // Consuming the down event is needed for the view to receive the matching UP or
            // CANCEL.
            return true;
        }
        else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
        {
            setPressed(PressedState.NONE);
            return true;
        }

        // Other actions, such as moves, go to the default View handling.
        return super.onTouchEvent(event);
    }

    /**
     * Scales iconRect uniformly by the smaller of the two scale factors and centers it in area.
     * Example: area 100x50, icon 24x24 gives scaleW 4.17 and scaleH 2.08, so height fills 0..50,
     * width becomes 50, and left and right are 25 and 75.
     */
    private void getCenterFitRect(Rect area, Rect iconRect, Rect outRect)
    {
        float scaleW = (float)area.width() / iconRect.width();
        float scaleH = (float)area.height() / iconRect.height();

        if (scaleW >= scaleH)
        {
            outRect.top = area.top;
            outRect.bottom = area.bottom;

            float width = iconRect.width() * scaleH;

            outRect.left = (int)(area.left + (float)area.width() / 2 - width / 2);
            outRect.right = (int)(area.left + (float)area.width() / 2 + width / 2);
        }
        else
        {
            outRect.left = area.left;
            outRect.right = area.right;

            float height = iconRect.height() * scaleW;

            outRect.top = (int)(area.top + (float)area.height() / 2 - height / 2);
            outRect.bottom = (int)(area.top + (float)area.height() / 2 + height / 2);
        }
    }

    @Override
    public void setDataKey(String key)
    {
        // Setting the key loads and applies the stored data at once.
        mDataKey = key;

        loadData();
    }

    @Override
    public String getDataKey()
    {
        return mDataKey;
    }

    @Override
    public void loadData()
    {
        LeftRightPickerData data = Data.getInstance().loadData(mDataKey, LeftRightPickerData.class);
        if (data == null)
        {
            data = new LeftRightPickerData();
        }

        setData(data);
    }

    @Override
    public <T> T getData()
    {
        // Unchecked cast: the caller's chosen type must match LeftRightPickerData.
        return (T) mData;
    }

    @Override
    public void setData(Object data)
    {
        // The argument must be a LeftRightPickerData or the cast throws.
        mData = (LeftRightPickerData) data;

        reload();
    }

    @Override
    public void reload()
    {
        // Icons are rebuilt first because resetColors tints the new drawables.
        loadIcons();
        resetColors();
        invalidate();
    }

    @Override
    public void setShift(boolean shift)
    {
        // Both pairs already carry the current tint, so only a redraw is needed.
        mShift = shift;
        invalidate();
    }
}
