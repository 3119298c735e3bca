/*
 * Shows a scroll wheel of option labels from a PickerData record and treats each position as a
 * MIDI note. Moving from one position to another switches the old position's note off and the new
 * one's on. Notes are supplied in order through addNote, and labels and colour come from the Data
 * store by key through loadData, or directly through setData. Colour is applied by reaching into
 * NumberPicker's private divider and paint fields.
 */
package com.weltenix.midicontroller.views.midicontrols;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.weltenix.midicontroller.Data.Data;
import com.weltenix.midicontroller.Data.modules.PickerData;
import com.weltenix.midicontroller.midi.MidiNote;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class PickerView extends NumberPicker implements Editable {
    private List<MidiNote> mNotes;
    private PickerData mData;
    private String mDataKey;
    /**
     * Option count for a new PickerData when nothing is stored; it is 3 unless setItemCount is
     * called before loadData.
     */
    private int mItemCount;

    public PickerView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public PickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        mNotes = new ArrayList<>();
        mItemCount = 3;

        this.setMinValue(0);

        this.setOnValueChangedListener(new OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Both positions must have a note, so a move that touches a position beyond the
                // added notes sends nothing at all.
                if (mNotes.size() > oldVal && mNotes.size() > newVal) {
                    mNotes.get(oldVal).setOn(false);
                    mNotes.get(newVal).setOn(true);
                }
            }
        });
    }

    // NumberPicker offers no public setter for the divider, so the private field is replaced via reflection
    private void setDividerColor(int color) {
        Field[] fields = NumberPicker.class.getDeclaredFields();

        for (Field field : fields) {
            if (field.getName().equals("mSelectionDivider")) {
                field.setAccessible(true);
                try {
                    field.set(this, new ColorDrawable(color));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    /**
     * Colours both the painted wheel items, through the private selector paint, and the EditText
     * child that shows the selected value. If the reflection fails, it is ignored and only the
     * EditText is recoloured.
     */
    private void applyTextColor(int color) {

        try {
            Field selectorWheelPaintField = NumberPicker.class.getDeclaredField("mSelectorWheelPaint");
            selectorWheelPaintField.setAccessible(true);
            ((Paint) selectorWheelPaintField.get(this)).setColor(color);
        } catch (Exception e) {
        }

        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child instanceof EditText) {
                ((EditText) child).setTextColor(color);
            }
        }
        invalidate();
    }

    public void addNote(MidiNote note) {
        mNotes.add(note);
    }

    @Override
    public void setDataKey(String dataKey) {
        // Only stores the key; loadData has to be called afterwards to read it.
        this.mDataKey = dataKey;
    }

    @Override
    public String getDataKey() {
        return mDataKey;
    }

    @Override
    public void loadData() {
        PickerData data = Data.getInstance().loadData(mDataKey, PickerData.class);

        // The default record is sized from mItemCount.
        if (data == null)
            data = new PickerData(mItemCount);

        setData(data);
    }

    @Override
    public <T> T getData() {
        return (T) mData;
    }

    @Override
    public void setData(Object data) {
        mData = (PickerData) data;
        reload();
    }

    /**
     * Empty options are skipped, so positions and the note indices used on change follow the
     * non-empty labels only. For options A, empty, B, the wheel shows A and B with max value 1,
     * and a move to B uses the second note.
     */
    @Override
    public void reload() {
        List<String> options = new ArrayList<>();
        for (String option : mData.options) {
            if (!TextUtils.isEmpty(option))
                options.add(option);
        }

        // The old values are dropped first, so a larger max does not index past them.
        this.setDisplayedValues(null);
        this.setMaxValue(options.size() - 1);
        this.setDisplayedValues(options.toArray(new String[0]));
        this.setDividerColor(mData.color);
        this.applyTextColor(mData.color);
    }

    /**
     * Only affects the default PickerData that a later loadData creates when nothing is stored.
     */
    public void setItemCount(int count) {
        mItemCount = count;
    }

    public int getItemCount() {
        return mItemCount;
    }
}
