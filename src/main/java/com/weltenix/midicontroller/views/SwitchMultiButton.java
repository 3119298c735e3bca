/*
 * Builds one TextView for each entry of the switchTabs array and lays them side by side. The
 * selected tab is yellow with black text; the others are gray on a clear background. A tap on a
 * tab selects it first and then tells the listener, so getSelectedTab already returns the new
 * position inside onSwitch.
 */
package com.weltenix.midicontroller.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.weltenix.midicontroller.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of tabs, one of them selected. The tab texts come from the string array that the layout
 * gives in app:switchTabs. The first tab starts selected.
 */
public class SwitchMultiButton extends LinearLayout {
    private final List<TextView> mTabs = new ArrayList<>();
    private int mSelectedTab;
    private OnSwitchListener mListener;

    public SwitchMultiButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwitchMultiButton);
        CharSequence[] texts = a.getTextArray(R.styleable.SwitchMultiButton_switchTabs);
        a.recycle();

        for (int i = 0; i < texts.length; i++) {
            // Each tab's click handler keeps its own position through this final copy of the
            // index.
            final int position = i;
            final TextView tab = new TextView(context);
            tab.setText(texts[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(16, 8, 16, 8);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectedTab(position);
                    if (mListener != null)
                        mListener.onSwitch(position, tab.getText().toString());
                }
            });
            // Zero width with weight 1 gives every tab an equal share of the row: three tabs each
            // get a third.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            mTabs.add(tab);
        }
        // Without this call no tab is highlighted until the first tap.
        setSelectedTab(0);
    }

    public void setOnSwitchListener(OnSwitchListener listener) {
        mListener = listener;
    }

    /**
     * Selects a tab without telling the listener, which hears only taps.
     */
    public void setSelectedTab(int position) {
        // The position is not range-checked: one past the last tab leaves every tab unhighlighted,
        // while getSelectedTab still returns that position.
        mSelectedTab = position;
        int yellow = ContextCompat.getColor(getContext(), R.color.yellow);
        for (int i = 0; i < mTabs.size(); i++) {
            mTabs.get(i).setBackgroundColor(i == position ? yellow : Color.TRANSPARENT);
            mTabs.get(i).setTextColor(i == position ? Color.BLACK : Color.GRAY);
        }
    }

    public int getSelectedTab() {
        return mSelectedTab;
    }

    public interface OnSwitchListener {
        void onSwitch(int position, String tabText);
    }
}
