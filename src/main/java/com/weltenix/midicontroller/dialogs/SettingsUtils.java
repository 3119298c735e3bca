/*
 * Static helpers bind settings-dialog widgets to a starting value and push each user change to a
 * small callback. Each initializer sets the widget's state first and then installs a listener. The
 * spinner, switch and text helpers hand the row container to passContainerClick so a tap on the
 * row reaches the widget. The color helper instead uses the container to open a picker dialog.
 * initMidiNote chains two spinners so the note list is tied to the chosen MIDI channel.
 */
package com.weltenix.midicontroller.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.weltenix.midicontroller.views.CircleView;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

public class SettingsUtils {

    /**
     * The listener is attached before setSelection, so selection events for the starting position
     * take the same path as user picks and reach setValue with the item position.
     */
    public static void initSpinner(final Spinner spinner, View container, int position, final setValueCallback setValue){
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> av, View v, int pos, long id)
            {
                // The spinner's child at index 0 is the shown selected item; it is restyled on
                // every selection so the displayed text keeps the grey, unpadded look.
                View child = av.getChildAt(0);
                if (child instanceof TextView)
                {
                    TextView textChild = (TextView) child;
                    if (textChild != null) {
                        textChild.setTextColor(Color.parseColor("#888888"));
                        textChild.setPadding(0, 0, 0, 0);
                    }
                }
                setValue.setValue(pos);
            }

            public void onNothingSelected(AdapterView<?> av) { }
        });
        spinner.setSelection(position);
        passContainerClick(spinner, container);
    }

    /**
     * Text is set before the watcher is added, so the initial value does not invoke callback;
     * afterwards every edit reports the whole current text, and a null callback is allowed.
     */
    public static void initText(final EditText et, View container, String value, final setStringCallback callback) {
        et.setText(value);
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (callback != null)
                    callback.setValue(et.getText().toString());
            }
        });
        passContainerClick(et, container);
    }

    /**
     * Shorthand with no description view; the zero resource ids are never read because
     * descTextView is null.
     */
    public static void initSwitch(final Switch sw, View container, boolean checked, final setBooleanCallback callback){
        initSwitch(sw, container, null, checked, 0, 0, callback);
    }

    /**
     * Unlike the other helpers, callback must be non-null, since it is called unconditionally.
     */
    public static void initSwitch(final Switch sw, View container, final TextView descTextView, final boolean checked, final int checkedDescStringId, final int uncheckedDescStringId, final setBooleanCallback callback){
        sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                callback.setValue(isChecked);
                if (descTextView != null)
                    descTextView.setText(isChecked ? checkedDescStringId : uncheckedDescStringId);
            }
        });
        // Description and callback are primed directly from checked because setChecked only fires
        // the listener when the state changes; if it does change, callback receives the starting
        // value twice.
        if(descTextView != null)
            descTextView.setText( checked ? checkedDescStringId : uncheckedDescStringId);
        sw.setChecked(checked);
        callback.setValue(checked);
        passContainerClick(sw, container);
    }

    /**
     * Any click listener already on container is replaced; a tap on the container then performs a
     * click on innerView, such as opening a spinner's dropdown or toggling a switch.
     */
    public static void passContainerClick(final View innerView, View container) {
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                innerView.performClick();
            }
        });
    }

    /**
     * The circle only displays the color; the container opens the dialog.
     */
    public static void initColor(final Context context, final CircleView colorView, View container, int color, final setValueCallback callback) {
        colorView.setFillColor(color);
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                {
                    // The picker starts from the circle's current fill, so after an OK it reopens
                    // on the last chosen color rather than the color argument; OK updates the
                    // circle and then the optional callback, and Cancel changes neither.
                    ColorPickerDialogBuilder
                            .with(context)
                            .setTitle("Choose color")
                            .initialColor(colorView.getFillColor())
                            .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                            .density(12)
                            .showAlphaSlider(false)
                            .setPositiveButton("OK", new ColorPickerClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                                    colorView.setFillColor(selectedColor);
                                    if (callback != null)
                                        callback.setValue(selectedColor);
                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .build()
                            .show();
                }
            }
        });
    }

    /**
     * Finds the container and circle by id inside parent; circleViewId must name a CircleView or
     * the cast throws.
     */
    public static void initColor(final Context context, View parent, int containerViewId, int circleViewId, int color, setValueCallback callback) {
        View container = parent.findViewById(containerViewId);
        CircleView circleView = (CircleView) parent.findViewById(circleViewId);
        initColor(context, circleView, container, color, callback);
    }

    /**
     * Range is set before progress, so value is applied once min and max are in place; only
     * onSeeking reports, passing the current progress to the optional callback while the user
     * drags.
     */
    public static void initSeekbar(IndicatorSeekBar seekBar, int min, int max, int value, final setValueCallback callback){
        seekBar.setMin(min);
        seekBar.setMax(max);
        seekBar.setProgress(value);
        seekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                if (callback != null)
                    callback.setValue(seekParams.progress);
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

            }
        });
    }

    /**
     * The channel spinner starts at channel and the note spinner at key. Each channel
     * change is passed to setChannel first and then to the adapter, so the note list follows the
     * selected channel.
     */
    public static void initMidiNote(final Context context, final Spinner spChannel, View containerChannel, final Spinner spNotes, View containerNotes,
                                    String dataKey, int channel, int key, final setValueCallback setChannel, final setValueCallback setKey) {
        // The adapter is created and bound before the channel spinner is initialised, so the
        // channel callback always has an adapter to update.
        final KeysAdapter keysAdapter = new KeysAdapter(context);
        keysAdapter.setOwnDataKey(dataKey);
        spNotes.setAdapter(keysAdapter);

        SettingsUtils.initSpinner(spChannel, containerChannel, channel, new setValueCallback() {
            @Override
            public void setValue(int v) {
                setChannel.setValue(v);
                keysAdapter.setMidiChannel(v);
            }
        });
        // Note positions go straight to setKey with no extra step.
        SettingsUtils.initSpinner(spNotes, containerNotes, key, setKey);
    }

    /**
     * Integer callback shared by spinners (item position), colors (Android color int) and seek
     * bars (progress).
     */
    public interface setValueCallback {
        void setValue(int v);
    }

    public interface setBooleanCallback {
        void setValue(boolean b);
    }

    public interface setStringCallback {
        void setValue(String s);
    }
}
