/*
 * Shows a text label whose text and color come from a LabelData loaded under a data key, with
 * defaults when nothing is stored. A control index can be set from an XML attribute or in code.
 * setDataKey, loadData, setData and reload form one chain, each calling the next.
 */
package com.weltenix.midicontroller.views.midicontrols;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.weltenix.midicontroller.Data.Data;
import com.weltenix.midicontroller.Data.modules.LabelData;
import com.weltenix.midicontroller.R;

public class LabelView extends AppCompatTextView implements Editable {


    private int mControlIndex;

    private LabelData mLabelData;
    private String mDataKey;

    public int getControlIndex() {
        return mControlIndex;
    }

    public void setControlIndex(int controlIndex) {
        this.mControlIndex = controlIndex;
    }

    public LabelView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public LabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public LabelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        // Views created in code have no attributes, so the control index stays 0.
        if (attrs == null)
            return;

        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.LabelView, defStyleAttr, 0);

        // Without the attribute, the index keeps its current value.
        if (typedArray.hasValue(R.styleable.LabelView_controlIndex))
            mControlIndex = typedArray.getInt(R.styleable.LabelView_controlIndex, 0);
        // The styled attributes must be recycled once they have been read.
        typedArray.recycle();
    }

    @Override
    public void setDataKey(String key) {
        this.mDataKey = key;
        loadData();
    }

    @Override
    public String getDataKey() {
        return mDataKey;
    }

    @Override
    public void loadData() {
        LabelData data = Data.getInstance().loadData(mDataKey, LabelData.class);
        if (data == null) {
            data = new LabelData();
        }
        setData(data);
    }

    @Override
    public <T> T getData() {
        // The caller's T must be LabelData, or its assignment fails with ClassCastException.
        return (T) mLabelData;
    }

    @Override
    public void setData(Object data) {
        mLabelData = (LabelData) data;

        reload();
    }

    @Override
    public void reload() {
        setText(mLabelData.label);
        setTextColor(mLabelData.color);
    }
}
