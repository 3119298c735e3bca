/*
 * Runs the controller screen. It loads the stored app data, inflates a one-deck or two-deck
 * layout, finds the pads, modes and effects fragments in that layout, and wires up the deck,
 * shift, lock, edit, help, settings and connection buttons. It also implements the callbacks of
 * the fragments, the settings dialogs, the MIDI engine and billing, so fragment taps come back
 * here and are either sent to a settings dialog or applied to the fragments. Shared state ties
 * these paths together: mEditMode and mShift are true only while their buttons are held,
 * mLastSelectedDeck and mModeIndex record deck and mode choices, and the last-edited view fields
 * remember which view a settings dialog is editing so it can be reloaded on save. loadContentView
 * must run before any view lookup, and in the one-deck layout initDocks points the second pads and
 * modes fields at the first fragments, which later code relies on.
 */
package com.weltenix.midicontroller;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.weltenix.freemium.BillingHelper;
import com.weltenix.midicontroller.Data.AppSettings;
import com.weltenix.midicontroller.Data.Data;
import com.weltenix.midicontroller.Data.modules.KnobData;
import com.weltenix.midicontroller.Data.modules.LabelData;
import com.weltenix.midicontroller.Data.modules.MidiNoteData;
import com.weltenix.midicontroller.Data.modules.ModeData;
import com.weltenix.midicontroller.Data.modules.PadData;
import com.weltenix.midicontroller.common.Common;
import com.weltenix.midicontroller.common.Help;
import com.weltenix.midicontroller.dialogs.AutoPairFragmentDialog;
import com.weltenix.midicontroller.dialogs.HelpFragmentDialog;
import com.weltenix.midicontroller.dialogs.KnobSettingsFragmentDialog;
import com.weltenix.midicontroller.dialogs.LabelSettingsFragmentDialog;
import com.weltenix.midicontroller.dialogs.ModeSettingsFragmentDialog;
import com.weltenix.midicontroller.dialogs.PadSettingsFragmentDialog;
import com.weltenix.midicontroller.dialogs.PickerSettingsFragmentDialog;
import com.weltenix.midicontroller.dialogs.PurchaseFragmentDialog;
import com.weltenix.midicontroller.dialogs.SettingsFragmentDialog;
import com.weltenix.midicontroller.fragments.DeckFragment;
import com.weltenix.midicontroller.fragments.EffectsFragment;
import com.weltenix.midicontroller.fragments.ModesFragment;
import com.weltenix.midicontroller.fragments.PadsFragment;
import com.weltenix.midicontroller.midi.MidiEngine;
import com.weltenix.midicontroller.views.SwitchMultiButton;
import com.weltenix.midicontroller.views.midicontrols.KnobView;
import com.weltenix.midicontroller.views.midicontrols.LabelView;
import com.weltenix.midicontroller.views.midicontrols.ModeSelectView;
import com.weltenix.midicontroller.views.midicontrols.PadView;
import com.google.android.material.snackbar.Snackbar;
import com.maltaisn.icondialog.IconHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class MainActivity extends AppCompatActivity
        implements PadsFragment.OnFragmentInteractionListener, EffectsFragment.OnFragmentInteractionListener, ModeSettingsFragmentDialog.OnFragmentInteractionListener, PadSettingsFragmentDialog.OnFragmentInteractionListener, KnobSettingsFragmentDialog.OnFragmentInteractionListener, SettingsFragmentDialog.OnFragmentInteractionListener, ModesFragment.OnFragmentInteractionListener, LabelSettingsFragmentDialog.OnFragmentInteractionListener, MidiEngine.MidiConnectionListener, DeckFragment.OnFragmentInteractionListener, AutoPairFragmentDialog.OnFragmentInteractionListener, PickerSettingsFragmentDialog.OnFragmentInteractionListener, BillingHelper.BillingEventCallback {

    private static final int UTILITY_MIDI_CHANNEL = 0xf;
    private static final String TAG = "devtest";
    private PadsFragment mPads1;
    private PadsFragment mPads2;
    private Button mConnectionView;
    private ModesFragment mModesFragment1;
    private ModesFragment mModesFragment2;
    private EffectsFragment mEffectFragment1;
    private EffectsFragment mEffectFragment2;
    private View mMainView;
    private int mCurrentLayout;
    /**
     * Mode index chosen for each deck, indexed by deck number. onModeSelected writes the entry for
     * the tapped deck, and picks the shift mode when the selector is shiftable and shift is held.
     */
    private int[] mModeIndex = new int[Data.DECK_COUNT];
    /**
     * Deck most recently passed to setSelectedDeck, from 0 to 3. setDeckButtonsShift reads it to
     * decide which relabelled deck button shows as selected while shift is held or released.
     */
    private int mLastSelectedDeck;
    /**
     * Set only by the three pad click callbacks in edit mode, so it stays null until the first
     * edit-mode pad tap. onPadDataSaved dereferences it when a save does not apply colours to
     * every pad.
     */
    private PadView mLastEdittedPadView;
    /**
     * Set only by an edit-mode label tap. onLabelSaved reloads this view without a null check, so
     * a label dialog must not save before such a tap has set it.
     */
    private LabelView mLastEdittedLabelView;
    /**
     * True only between the shift button's down event and its up or cancel event. The touch
     * listener pushes it to every pads, modes and effects fragment on each event.
     */
    private boolean mShift = false;
    /**
     * True only while the edit button is held. Pad, label, knob and mode taps check it and open a
     * settings dialog instead of acting.
     */
    private boolean mEditMode = false;
    /**
     * Knob whose settings dialog was opened last. onKnobSaved reloads it and skips the reload
     * while it is still null.
     */
    private KnobView mLastEdditedKnob;
    private Button mShiftButton;
    private Button mEditButton;


    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // make sure we load data before we do any work
        loadContentView();

        // Keeps the display awake for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The connection button's selected state mirrors the MIDI link: onMidiConnected selects
        // it, and onMidiConnectingError and onMidiDisconnected clear it. A tap asks the engine to
        // connect only while the button is not selected, so tapping while connected does nothing.
        mConnectionView = (Button) findViewById(R.id.connection);
        mConnectionView.setTypeface(Typeface.createFromAsset(getAssets(), "icons.ttf"));
        mConnectionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!mConnectionView.isSelected()) {
                    MidiEngine.getInstance().connect();
                }
            }
        });

        // Root view, used as the Snackbar anchor for connection messages and to look up deck
        // buttons when shift relabels them.
        mMainView = findViewById(R.id.main);

        // The fragments come from the inflated layout, so these lookups have to follow
        // loadContentView. In the one-deck layout, initDocks later replaces the second pads and
        // modes references with the first ones, whatever these lookups return.
        mPads1 = (PadsFragment) getSupportFragmentManager()
                .findFragmentById(R.id.pads1);
        mPads2 = (PadsFragment) getSupportFragmentManager()
                .findFragmentById(R.id.pads2);
        mModesFragment1 = (ModesFragment) getSupportFragmentManager()
                .findFragmentById(R.id.modes1);
        mModesFragment2 = (ModesFragment) getSupportFragmentManager()
                .findFragmentById(R.id.modes2);
        mEffectFragment1 = (EffectsFragment) getSupportFragmentManager()
                .findFragmentById(R.id.effects1);
        mEffectFragment2 = (EffectsFragment) getSupportFragmentManager()
                .findFragmentById(R.id.effects2);

        // Deck 0 is the default selection. initDocks selects it again through setSelectedDeck once
        // the UI is built.
        mLastSelectedDeck = 0;

        // The MIDI listener is registered and a first connection is attempted only on devices that
        // report the MIDI feature. Without that feature, no listener is registered here.
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_MIDI)) {
            setupMidi();
        }

        // initUi needs the icon data. It runs at once when that data is already loaded and
        // otherwise from the load callback, so the fragments are set up only after the icons are
        // available.
        if (IconHelper.getInstance(this).isDataLoaded()) {
            initUi();
        } else {
            IconHelper.getInstance(this).addLoadCallback(new IconHelper.LoadCallback() {
                @Override
                public void onDataLoaded() {
                    initUi();
                }
            });
        }

        // The help, settings, lock, shift, edit and connection buttons all render their text with
        // the icons.ttf asset font.
        final Button helpButton = (Button) findViewById(R.id.help);
        helpButton.setTypeface(Typeface.createFromAsset(getAssets(), "icons.ttf"));
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HelpFragmentDialog.newInstance().show(getSupportFragmentManager(), "helpDialog");
            }
        });

        final Button settingsButton = (Button) findViewById(R.id.settings);
        settingsButton.setTypeface(Typeface.createFromAsset(getAssets(), "icons.ttf"));
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsFragmentDialog.newInstance().show(getSupportFragmentManager(), "settings");
            }
        });

        // Billing events arrive through onBillingEvent, which handles only purchase errors.
        // onDestroy removes this registration.
        BillingHelper.getInstance().registerCallback(this);

        // The logo listener carries a set of board-building helpers. Each one moves mPads1 to a
        // deck and mode, reloads its pads, edits each pad's PadData, stores it with Data.saveData
        // under the pad's key, and calls loadData so the view shows the stored value.
        findViewById(R.id.logo).setOnClickListener(new View.OnClickListener() {

            private void fx2() {
                // Sixteen labels, one per pad index. The loop reads them by pad index, so the
                // array must cover Data.PADS_COUNT entries.
                String fx2_1_labels[] = {"SLIP LOOP 1/16", "SLIP LOOP 1/8", "SLIP LOOP 1/4", "SLIP LOOP 1/2",
                        "REV ROLL 1/16", "REV ROLL 1/8", "REV ROLL 1/4", "REV ROLL 1/2",
                        "TRANS 1/16", "TRANS 1/8", "TRANS 1/4", "TRANS 1/2",
                        "MT DELAY 1/16", "MT DELAY 1/8", "MT DELAY 1/4", "MT DELAY 1/2",};
                // Labels mode 5 on every deck. setDeck and reloadPadData run for each deck so that
                // getPads returns that deck's views before they are edited.
                mPads1.setMode(5);
                for (int deck = 0; deck < Data.DECK_COUNT; deck++) {
                    mPads1.setDeck(deck);
                    mPads1.reloadPadData();
                    for (int padIndex = 0; padIndex < Data.PADS_COUNT; padIndex++) {
                        PadView pad = mPads1.getPads().get(padIndex);
                        PadData data = pad.<PadData>getData();
                        data.label = fx2_1_labels[padIndex];
                        data.textSize = 100;
                        Data.getInstance().saveData(pad.getDataKey(), data);
                        pad.loadData();
                    }
                }
            }

            private void fx1() {
                String fx1_1_labels[] = {"ROLL", "SWEEP", "FLANGER", "(R)V.BREAK",
                        "ECHO 1/4", "ECHO 1/2", "REVERB", "(R)ECHO 1/2",
                        "TRANS", "CRUSH", "FILTER LFO", "(R)BACKSPIN",
                        "MT DELAY", "DUB ECHO", "SPACE", "(R)ECHO 1/1"};
                // Same pass as the mode 5 helper but for mode 4, with its own sixteen labels and a
                // text size of 100.
                mPads1.setMode(4);
                for (int deck = 0; deck < Data.DECK_COUNT; deck++) {
                    mPads1.setDeck(deck);
                    mPads1.reloadPadData();
                    for (int padIndex = 0; padIndex < Data.PADS_COUNT; padIndex++) {
                        PadView pad = mPads1.getPads().get(padIndex);
                        PadData data = pad.<PadData>getData();
                        data.label = fx1_1_labels[padIndex];
                        data.textSize = 100;
                        Data.getInstance().saveData(pad.getDataKey(), data);
                        pad.loadData();
                    }
                }
            }

            private void beatloopo() {
                mPads1.setMode(3);
                for (int deck = 0; deck < Data.DECK_COUNT; deck++) {
                    mPads1.setDeck(deck);
                    mPads1.reloadPadData();
                    {
                        // The first six pads get halving fractions. val starts at 64 and is halved
                        // after each pad, giving 1/64, 1/32, 1/16, 1/8, 1/4 and 1/2.
                        int val = 64;
                        for (int padIndex = 0; padIndex < 6; padIndex++) {
                            PadView pad = mPads1.getPads().get(padIndex);
                            PadData data = pad.<PadData>getData();
                            data.label = "1/" + val;
                            data.textSize = 60;
                            Data.getInstance().saveData(pad.getDataKey(), data);
                            pad.loadData();
                            val /= 2;
                        }
                    }

                    {

                        // The remaining pads continue with doubling whole numbers from 1. With 16
                        // pads, pads 6 to 15 read 1, 2, 4 and so on up to 512.
                        int val = 1;
                        for (int padIndex = 6; padIndex < Data.PADS_COUNT; padIndex++) {
                            PadView pad = mPads1.getPads().get(padIndex);
                            PadData data = pad.<PadData>getData();
                            data.label = "" + val;
                            data.textSize = 60;
                            Data.getInstance().saveData(pad.getDataKey(), data);
                            pad.loadData();
                            val *= 2;
                        }
                    }
                }
            }

            private void beatjump() {
                mPads1.setDeck(0);
                mPads1.setMode(2);
                mPads1.reloadPadData();
                // The two icons are read once from deck 0, mode 2, pads 0 and 1. They are then
                // copied to every deck, so even pads carry the first icon and odd pads the second.
                int icon1 = mPads1.getPads().get(0).<PadData>getData().iconId;
                int icon2 = mPads1.getPads().get(1).<PadData>getData().iconId;

                for (int deck = 0; deck < Data.DECK_COUNT; deck++) {
                    mPads1.setDeck(deck);
                    mPads1.reloadPadData();
                    {
                        int val = 1;
                        // Pads are filled in pairs that share one label, and the label doubles for
                        // each pair. With 16 pads, pads 0 and 1 read 1, pads 2 and 3 read 2, and
                        // pads 14 and 15 read 128. Each step touches padIndex and padIndex + 1, so
                        // the pad count must be even.
                        for (int padIndex = 0; padIndex < Data.PADS_COUNT; padIndex += 2, val *= 2) {
                            PadView pad = mPads1.getPads().get(padIndex);
                            PadData data = pad.<PadData>getData();
                            data.label = "" + val;
                            data.iconId = icon1;
                            Data.getInstance().saveData(pad.getDataKey(), data);
                            pad.loadData();

                            pad = mPads1.getPads().get(padIndex + 1);
                            data = pad.<PadData>getData();
                            data.label = "" + val;
                            data.iconId = icon2;
                            Data.getInstance().saveData(pad.getDataKey(), data);
                            pad.loadData();
                        }
                    }
                }
            }

            private void copeKeyboardLabels() {
                mPads1.setDeck(0);
                mPads1.setMode(6);
                mPads1.reloadPadData();
                // Clones of the deck 0, mode 6 pads are taken first, so writing mode 6 on deck 0
                // below does not change the source being copied.
                PadData[] data = new PadData[Data.PADS_COUNT];
                int index = 0;
                for (PadView pad : mPads1.getPads()) {
                    data[index] = ((PadData) pad.getData()).clone();
                    index++;
                }
                for (int deck = 0; deck < Data.DECK_COUNT; deck++) {
                    mPads1.setDeck(deck);
                    // Modes 6 and 7 on every deck receive the snapshot's style and label pad by
                    // pad, matched by position in getPads.
                    for (int mode = 6; mode <= 7; mode++) {
                        mPads1.setMode(mode);
                        mPads1.reloadPadData();
                        index = 0;
                        for (PadView pad : mPads1.getPads()) {
                            PadData currentData = pad.getData();
                            currentData.copyStyle(data[index]);
                            currentData.label = data[index].label;
                            Data.getInstance().saveData(pad.getDataKey(), currentData);
                            pad.loadData();
                            index++;
                        }
                    }
                }
            }

            private void makeUnShiftable() {
                // Only modes 0, 1, 10 and 11 keep shift enabled. Every pad of every other mode on
                // every deck is saved with shiftable false.
                List<Integer> editableShift = Arrays.asList(0, 1, 10, 11);
                for (int deck = 0; deck < Data.DECK_COUNT; deck++) {
                    mPads1.setDeck(deck);
                    for (int mode = 0; mode < Data.MODES_COUNT; mode++) {
                        mPads1.setMode(mode);
                        mPads1.reloadPadData();

                        for (PadView pad : mPads1.getPads()) {
                            PadData data = pad.getData();
                            data.shiftable = editableShift.contains(mode);
                            Data.getInstance().saveData(pad.getDataKey(), data);
                            pad.loadData();
                        }
                    }
                }
            }

            private void copyStyleFromSlicer1() {
                mPads1.setDeck(0);
                mPads1.setMode(8);
                mPads1.reloadPadData();
                // Only pads 8 and up are snapshotted, so entries 0 to 7 of data stay null. The
                // loops below also start at 8.
                PadData[] data = new PadData[Data.PADS_COUNT];
                List<PadView> pads = mPads1.getPads();
                for (int i = 8; i < Data.PADS_COUNT; i++) {
                    data[i] = pads.get(i).<PadData>getData().clone();
                }
                for (int deck = 0; deck < Data.DECK_COUNT; deck++) {
                    mPads1.setDeck(deck);
                    mPads1.setMode(8);
                    mPads1.reloadPadData();
                    pads = mPads1.getPads();

                    for (int i = 8; i < Data.PADS_COUNT; i++) {
                        PadView pad = pads.get(i);
                        PadData padData = pad.getData();
                        padData.copyStyle(data[i]);
                        padData.iconId = data[i].iconId;
                        padData.shiftable = false;

                        Data.getInstance().saveData(pad.getDataKey(), padData);
                        pad.loadData();
                    }

                    // Mode 9 on the same deck gets the same style, icon and non-shiftable flag as
                    // the upper pads of mode 8.
                    mPads1.setMode(9);
                    mPads1.reloadPadData();
                    for (int i = 8; i < Data.PADS_COUNT; i++) {
                        PadView pad = pads.get(i);
                        PadData padData = pad.getData();
                        padData.copyStyle(data[i]);
                        padData.iconId = data[i].iconId;
                        padData.shiftable = false;

                        Data.getInstance().saveData(pad.getDataKey(), padData);
                        pad.loadData();
                    }
                }
                // Leaves the board on deck 0 after walking all decks.
                mPads1.setDeck(0);
            }
            @Override
            public void onClick(View v) {
            }

            private void generateMidiMap() {
                // The array position is the mode index passed to setMode, and a null name marks a
                // mode left out of the map. Modes with a shifted name also get a second line per
                // pad, built from the shift notes.
                String xModeNames[] = {
                        "HotCue", null, "BeatJump", "BeatLoop", "PadFx1", "PadFx2", "KeyShift", "Keyboard", "Slicer", "SlicerLoop", "Sampler", null
                };

                String xModeNamesShifted[] = {
                        "HotCue+Shift", null, null, null, null, null, null, null, null, null, "Sampler+Shift", null
                };

                // Number of pads written per mode, parallel to xModeNames. The two entries of 8
                // write only the first eight pads of those modes.
                int xPadCount[] = {
                        16, 0, 16, 16, 16, 16, 16, 16, 8, 8, 16, 0
                };


                // Indexed by mode and by deck: the pad notes, the pad shift notes and the mode
                // selector's own note. The first pass fills them and the second pass reads them.
                List<MidiNoteData>[][] xModeDataList = new List[xModeNames.length][Data.DECK_COUNT];
                List<MidiNoteData>[][] xModeDataListShift = new List[xModeNames.length][Data.DECK_COUNT];
                MidiNoteData[][] xModeQuickButton = new MidiNoteData[xModeNames.length][Data.DECK_COUNT];


                for (int yModeIndex = 0; yModeIndex < xModeNames.length; yModeIndex++) {
                    if (xModeNames[yModeIndex] != null) {

                        for (int deck = 0; deck < Data.DECK_COUNT; deck++) {

                            String key = Data.getInstance().getModeDataKey(deck, yModeIndex);
                            ModeData data = Data.getInstance().loadData(key, ModeData.class);
                            // A mode with no stored selector note leaves its quick-button entry
                            // null.
                            if (data != null && data.noteData != null) {
                                xModeQuickButton[yModeIndex][deck] = data.noteData;
                            } else {
                                xModeQuickButton[yModeIndex][deck] = null;
                            }

                            // The pad notes are read by switching mPads1 to each deck and mode and
                            // reloading it. The board is left on the last deck and mode visited.
                            mPads1.setDeck(deck);
                            mPads1.setMode(yModeIndex);

                            mPads1.reloadPadData();
                            xModeDataList[yModeIndex][deck] = mPads1.getNotesData();
                            xModeDataListShift[yModeIndex][deck] = mPads1.getNotesShiftData();

                        }
                    }
                }


                StringBuilder sb = new StringBuilder();
                sb.append(System.getProperty("line.separator"));

                // Each line holds a name, a type, the notes of decks 0 to 3, the same four notes
                // again, and a fixed suffix. Lines are separated with the platform line separator.
                for (int yModeIndex = 0; yModeIndex < xModeNames.length; yModeIndex++) {
                    if (xModeNames[yModeIndex] == null) {
                        continue;
                    }

                    //Map quick button
                    sb.append(xModeNames[yModeIndex] + ",,Button," + getHex(xModeQuickButton[yModeIndex][0]) + "," + getHex(xModeQuickButton[yModeIndex][1]) + "," + getHex(xModeQuickButton[yModeIndex][2]) + "," + getHex(xModeQuickButton[yModeIndex][3]) + ",,"
                            + getHex(xModeQuickButton[yModeIndex][0]) + "," + getHex(xModeQuickButton[yModeIndex][1]) + "," + getHex(xModeQuickButton[yModeIndex][2]) + "," + getHex(xModeQuickButton[yModeIndex][3]) + ",Fast;,");
                    sb.append(System.getProperty("line.separator"));

                    // One line per pad up to that mode's count, each holding that pad's note on
                    // decks 0 to 3.
                    for (int xPadIndex = 0; xPadIndex < xPadCount[yModeIndex]; xPadIndex++) {

                        //Map pads
                        sb.append("PAD" + (xPadIndex + 1) + "_" + xModeNames[yModeIndex] +
                                ",,DdjSxPad,," + getHex(xModeDataList[yModeIndex][0].get(xPadIndex)) + "," + getHex(xModeDataList[yModeIndex][1].get(xPadIndex)) + "," + getHex(xModeDataList[yModeIndex][2].get(xPadIndex)) + "," + getHex(xModeDataList[yModeIndex][3].get(xPadIndex)) + ",,"
                                + getHex(xModeDataList[yModeIndex][0].get(xPadIndex)) + "," + getHex(xModeDataList[yModeIndex][1].get(xPadIndex)) + "," + getHex(xModeDataList[yModeIndex][2].get(xPadIndex)) + "," + getHex(xModeDataList[yModeIndex][3].get(xPadIndex)) + ",Fast;,");
                        sb.append(System.getProperty("line.separator"));

                        // Only modes with a shifted name also write a shift line, using the notes
                        // from getNotesShiftData.
                        if (xModeNamesShifted[yModeIndex] != null) {
                            //Map shifted pads
                            sb.append("PAD" + (xPadIndex + 1) + "_" + xModeNamesShifted[yModeIndex] + ",,DdjSxPad,," + getHex(xModeDataListShift[yModeIndex][0].get(xPadIndex)) + "," + getHex(xModeDataListShift[yModeIndex][1].get(xPadIndex)) + "," + getHex(xModeDataListShift[yModeIndex][2].get(xPadIndex)) + "," + getHex(xModeDataListShift[yModeIndex][3].get(xPadIndex)) + ",,"
                                    + getHex(xModeDataListShift[yModeIndex][0].get(xPadIndex)) + "," + getHex(xModeDataListShift[yModeIndex][1].get(xPadIndex)) + "," + getHex(xModeDataListShift[yModeIndex][2].get(xPadIndex)) + "," + getHex(xModeDataListShift[yModeIndex][3].get(xPadIndex)) + ",Fast;,");
                            sb.append(System.getProperty("line.separator"));
                        }

                    }
                }

                // The map text is sent as the body of a mailto intent through a chooser. If no app
                // can take it, the exception is swallowed and nothing is shown.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.setData(Uri.parse("mailto:developer@mail.example"));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "midi map");
                emailIntent.putExtra(Intent.EXTRA_TEXT, sb.toString());

                try {
                    startActivity(Intent.createChooser(emailIntent, "Send Email"));
                } catch (android.content.ActivityNotFoundException ex) {
                }
            }

            // Renders a note-on message as hex: the 9 status nibble, then the channel as one hex
            // digit, then the key as two. Channel 0 with key 60 gives 9, 0 and 3c, returned as
            // 903C; channel 15 with key 5 gives 9F05.
            private String getHex(MidiNoteData data) {
                String s = "9" + Integer.toHexString(data.channel);
                s += pad(Integer.toHexString(data.key));
                return s.toUpperCase();
            }

            // Left-pads a one-digit hex string to two digits; a two-digit string passes unchanged.
            // For example, 5 becomes 05 and 3c stays 3c.
            private String pad(String s) {
                return (s.length() == 2) ? s : "0" + s;
            }
        });

        // Can run before initUi while the icon data is still loading, when mPads2 has not yet been
        // aliased. For that reason loadSettings checks mPads2 both for null and for being the same
        // fragment as mPads1.
        loadSettings();

        // Immersive mode is applied again 100 ms after creation, in addition to the call in
        // onResume.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                fullscreen();
            }
        }, 100);

    }

    /**
     * initDocks has to run before initFragments and before any lock or shift touch. In the
     * one-deck layout it is what points mPads2 and mModesFragment2 at the first fragments, which
     * those paths call.
     */
    private void initUi() {
        initMainTabs();
        initDocks();
        initShift();
        initLock();
        initEdit();
        initMode();
        initFragments();
    }

    /**
     * mCurrentLayout holds the layout index of the loaded layout, one deck or two, as set in
     * loadContentView.
     */
    private boolean isTwoDecks() {
        return mCurrentLayout == AppSettings.LAYOUT_INDEX_TWO_DECKS;
    }

    /**
     * Reloads each distinct fragment once: the second pads and effects fragments are skipped when
     * null or when they are the same object as the first. The effect boards are numbered 0 and 1
     * before their data and notes load.
     */
    private void initFragments() {
        mPads1.reloadPadData();
        if (mPads2 != null && mPads2 != mPads1) {
            mPads2.reloadPadData();
        }

        if (mEffectFragment1 != null) {
            mEffectFragment1.setEffectBoardIndex(0);
            mEffectFragment1.reloadDataAndNotes();
        }
        if (mEffectFragment2 != null && mEffectFragment2 != mEffectFragment1) {
            mEffectFragment2.setEffectBoardIndex(1);
            mEffectFragment2.reloadDataAndNotes();
        }
    }

    private void initMainTabs() {
        final View deckButton3 = findViewById(R.id.deck3);
        // Left tab switch: tab 0 shows modes, pads and the deck buttons and hides effects, and tab
        // 1 does the reverse. When the layout has no deck3 button, deck2 is the other left-side
        // button, so it is toggled instead.
        final SwitchMultiButton mainTabsSwitch = (SwitchMultiButton) findViewById(R.id.main_tabs);
        if (mainTabsSwitch != null) {
            mainTabsSwitch.setOnSwitchListener(new SwitchMultiButton.OnSwitchListener() {
                @Override
                public void onSwitch(int position, String tabText) {
                    switch (position) {
                        case 0:
                            findViewById(R.id.modes1_container).setVisibility(View.VISIBLE);
                            findViewById(R.id.pads1_container).setVisibility(View.VISIBLE);
                            findViewById(R.id.effects1_container).setVisibility(View.GONE);
                            findViewById(R.id.deck1).setVisibility(View.VISIBLE);
                            if (deckButton3 == null) {
                                findViewById(R.id.deck2).setVisibility(View.VISIBLE);
                            } else {
                                deckButton3.setVisibility(View.VISIBLE);
                            }
                            break;
                        case 1:
                            findViewById(R.id.modes1_container).setVisibility(View.GONE);
                            findViewById(R.id.pads1_container).setVisibility(View.GONE);
                            findViewById(R.id.effects1_container).setVisibility(View.VISIBLE);
                            findViewById(R.id.deck1).setVisibility(View.GONE);
                            if (deckButton3 == null) {
                                findViewById(R.id.deck2).setVisibility(View.INVISIBLE);
                            } else {
                                deckButton3.setVisibility(View.INVISIBLE);
                            }
                            break;
                    }
                }
            });
        }

        final SwitchMultiButton mainTabsSwitch2 = (SwitchMultiButton) findViewById(R.id.main_tabs2);
        if (mainTabsSwitch2 != null) {
            mainTabsSwitch2.setOnSwitchListener(new SwitchMultiButton.OnSwitchListener() {
                @Override
                public void onSwitch(int position, String tabText) {
                    // The right-hand FX tab needs premium. A free user who picks it gets the
                    // purchase dialog, and the switch is set back to tab 0 without the containers
                    // changing.
                    if (!BillingHelper.getInstance().isPremium() && position == 1) { //FX tab selected
                        showPurchaseDialog();
                        mainTabsSwitch2.setSelectedTab(0);
                    } else {
                        switch (position) {
                            case 0:
                                findViewById(R.id.modes2_container).setVisibility(View.VISIBLE);
                                findViewById(R.id.pads2_container).setVisibility(View.VISIBLE);
                                findViewById(R.id.effects2_container).setVisibility(View.GONE);
                                findViewById(R.id.deck2).setVisibility(View.VISIBLE);
                                findViewById(R.id.deck4).setVisibility(View.VISIBLE);
                                break;
                            case 1:
                                findViewById(R.id.modes2_container).setVisibility(View.GONE);
                                findViewById(R.id.pads2_container).setVisibility(View.GONE);
                                findViewById(R.id.effects2_container).setVisibility(View.VISIBLE);
                                findViewById(R.id.deck2).setVisibility(View.INVISIBLE);
                                findViewById(R.id.deck4).setVisibility(View.INVISIBLE);
                                break;
                        }
                    }

                }
            });
        }
    }

    private void loadContentView() {
        loadContentView(true);
    }

    /**
     * Data is initialised at most once here. A missing instance or missing settings triggers
     * Data.init and one retry with tryAgain false. If they are still missing, the method returns
     * without setting any content view.
     */
    private void loadContentView(boolean tryAgain) {
        if (Data.getInstance() == null || Data.getInstance().appSettings == null) {
            if (tryAgain) {
                Data.init(this);
                loadContentView(false);
            }
            return;
        }

        // A stored one-deck or two-deck layout is used as it is, and any other value picks the
        // layout from the isBigScreen resource. Every branch sets mCurrentLayout to one of the two
        // explicit indexes, so isTwoDecks compares against a concrete layout.
        int layoutIndex = Data.getInstance().appSettings.layoutIndex;

        switch (layoutIndex) {
            case AppSettings.LAYOUT_INDEX_ONE_DECK:
                setContentView(R.layout.one_decks);
                mCurrentLayout = AppSettings.LAYOUT_INDEX_ONE_DECK;
                break;
            case AppSettings.LAYOUT_INDEX_TWO_DECKS:
                setContentView(R.layout.two_decks);
                mCurrentLayout = AppSettings.LAYOUT_INDEX_TWO_DECKS;
                break;
            default:
                // choose the layout by screen size
                boolean isBigScreen = getResources().getBoolean(R.bool.isBigScreen);
                mCurrentLayout = isBigScreen ? AppSettings.LAYOUT_INDEX_TWO_DECKS : AppSettings.LAYOUT_INDEX_ONE_DECK;
                setContentView(isBigScreen ? R.layout.two_decks : R.layout.one_decks);
                break;
        }
    }

    private void initDocks() {
        final boolean isOneDeck = !isTwoDecks();
        // Deck buttons missing from the inflated layout are removed, so list positions rather than
        // view ids become deck numbers. In a layout with only deck1 and deck2, those buttons are
        // decks 0 and 1.
        final List<Button> deckButtons = new ArrayList<>();
        deckButtons.add((Button) findViewById(R.id.deck1));
        deckButtons.add((Button) findViewById(R.id.deck2));
        deckButtons.add((Button) findViewById(R.id.deck3));
        deckButtons.add((Button) findViewById(R.id.deck4));
        for (Iterator<Button> i = deckButtons.iterator(); i.hasNext(); ) {
            Button j = i.next();
            if (j == null) {
                i.remove();
            }
        }

        // With one deck, the second pads and modes fields become aliases of the first fragments
        // and only deck 0 starts selected. With two decks, deck 0 goes to the left board and deck
        // 1 to the right, and both start selected.
        if (isOneDeck) {
            mPads2 = mPads1;
            mModesFragment2 = mModesFragment1;
            deckButtons.get(0).setSelected(true);
            setSelectedDeck(0);
        } else {
            deckButtons.get(0).setSelected(true);
            setSelectedDeck(0);
            deckButtons.get(1).setSelected(true);
            setSelectedDeck(1);
        }

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // deck counts list positions as the loop walks, so it equals the clicked button's
                // position at the point where button == view matches.
                int deck = 0;
                for (Button button : deckButtons) {
                    // One deck: the clicked button becomes selected and every other deck button is
                    // cleared.
                    if (isOneDeck) {
                        if (button != null) {
                            button.setSelected(button == view);
                        }
                    } else {
                        // Two decks: decks 0 and 2 share the left board and decks 1 and 3 share
                        // the right, so selecting one deck deselects its partner. Clicking deck 2
                        // clears deck 0 and leaves the right side alone. This path indexes
                        // positions 2 and 3, so it needs all four buttons.
                        if (button == view) {
                            button.setSelected(true);
                            if (deck == 0) {
                                deckButtons.get(2).setSelected(false);
                            }
                            if (deck == 1) {
                                deckButtons.get(3).setSelected(false);
                            }
                            if (deck == 2) {
                                deckButtons.get(0).setSelected(false);
                            }
                            if (deck == 3) {
                                deckButtons.get(1).setSelected(false);
                            }
                        }
                    }
                    // With only two buttons, holding shift maps them to decks 2 and 3, so the
                    // second button with shift selects deck 3. With four buttons, the list
                    // position is used directly.
                    if (button == view) {
                        if (deckButtons.size() == 2) {
                            setSelectedDeck(mShift ? deck + 2 : deck);
                        } else {
                            setSelectedDeck(deck);
                        }
                    }
                    deck++;
                }
            }
        };

        for (Button deckButton : deckButtons) {
            if (deckButton != null) {
                deckButton.setOnClickListener(onClickListener);
            }
        }

        // Two-deck layouts on screens that are not big number their buttons 1 to 4 by list
        // position. One-deck and big-screen layouts keep the text from the layout.
        boolean isBigScreen = getResources().getBoolean(R.bool.isBigScreen);
        if (isOneDeck || isBigScreen) {
            return;
        }
        for (int i = 0; i < deckButtons.size(); i++) {
            deckButtons.get(i).setText("" + (i + 1));
        }
    }

    /**
     * Even decks 0 and 2 drive the left pads and modes fragments, and odd decks 1 and 3 drive the
     * right ones. In one-deck mode both sides are the same fragments, so every deck lands on the
     * single board.
     */
    private void setSelectedDeck(int deck) {
        mLastSelectedDeck = deck;
        if (deck == 0 || deck == 2) {
            mPads1.setDeck(deck);
            mModesFragment1.setDeck(deck);
        } else {
            mPads2.setDeck(deck);
            mModesFragment2.setDeck(deck);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initLock() {
        final Button lockButton = (Button) findViewById(R.id.lock);
        lockButton.setTypeface(Typeface.createFromAsset(getAssets(), "icons.ttf"));
        // Pads are locked only while the button is held: a down event locks both boards, and an up
        // or cancel event unlocks them. Returning true consumes the whole gesture, so the button
        // gets no click and its pressed look is set by hand.
        lockButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    mPads1.setLock(true);
                    mPads2.setLock(true);
                    lockButton.setPressed(true);
                }
                if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    mPads1.setLock(false);
                    mPads2.setLock(false);
                    lockButton.setPressed(false);
                }

                return true;
            }
        });
    }

    /**
     * Reads the stored settings to show or hide the edit, deck and help buttons and to set the pad
     * count. The deck containers are checked for null, while the edit and help views must exist in
     * every layout.
     */
    private void loadSettings() {
        AppSettings appSettings = Data.getInstance().appSettings;
        findViewById(R.id.edit).setVisibility(appSettings.hideEdit ? View.GONE : View.VISIBLE);
        View deckButtonsContainer1 = findViewById(R.id.deck_buttons_container1);
        View deckButtonsContainer2 = findViewById(R.id.deck_buttons_container2);
        if (deckButtonsContainer1 != null) {
            deckButtonsContainer1.setVisibility(appSettings.hideDocks ? View.GONE : View.VISIBLE);
        }
        if (deckButtonsContainer2 != null) {
            deckButtonsContainer2.setVisibility(appSettings.hideDocks ? View.GONE : View.VISIBLE);
        }
        findViewById(R.id.help).setVisibility(appSettings.hideHelp ? View.GONE : View.VISIBLE);

        mPads1.setPadsCount(appSettings.padsCountIndex);
        if (mPads2 != null && mPads2 != mPads1) {
            mPads2.setPadsCount(appSettings.padsCountIndex);
        }
    }

    private void initEdit() {
        mEditButton = (Button) findViewById(R.id.edit);
        mEditButton.setOnTouchListener(new View.OnTouchListener() {
            // Time of the last down event, so the up event can measure how long the button was
            // held.
            private long start;

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Edit mode turns on at the down event, before it is known whether the gesture is
                // a tap, and turns off again at up or cancel.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    start = new Date().getTime();
                    mEditMode = true;
                    onEditModeChanged();
                }
                if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    // A press shorter than 200 ms counts as a tap and also shows the hint dialog.
                    // A 150 ms press shows it and a 500 ms press does not. Edit mode is cleared
                    // either way.
                    if ((new Date().getTime() - start) < 200) {
                        onEditClicked();
                    }
                    mEditMode = false;
                    onEditModeChanged();
                }

                // The selected look follows mEditMode on every event, so the button is highlighted
                // only while it is held.
                mEditButton.setSelected(mEditMode);
                return true;
            }
        });

        mEditButton.setTypeface(Typeface.createFromAsset(getAssets(), "icons.ttf"));
    }

    /**
     * Hint dialog built from the edit title and content strings. Dismissing it restores immersive
     * mode.
     */
    private void onEditClicked() {
        SweetAlertDialog dialog = new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE);
        dialog.setTitleText(R.string.edit_click_title);
        dialog.setContentText(getString(R.string.edit_click_content));
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                fullscreen();
            }
        });
        dialog.show();
    }

    /**
     * Only the modes fragments are told about edit mode. Pad, label and knob taps read mEditMode
     * directly in their callbacks.
     */
    private void onEditModeChanged() {
        if (mModesFragment1 != null) {
            mModesFragment1.setEditMode(mEditMode);
        }
        if (mModesFragment2 != null) {
            mModesFragment2.setEditMode(mEditMode);
        }
    }

    private void initMode() {
        for (int i = 0; i < mModeIndex.length; i++) {
            mModeIndex[0] = 0;
        }
    }


    @SuppressLint("ClickableViewAccessibility")
    private void initShift() {
        mShiftButton = (Button) findViewById(R.id.shift);
        mShiftButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Shift follows the finger in the same way as lock: true from down until up or
                // cancel. Every event, moves included, pushes the current value to all pads, modes
                // and effects fragments and relabels the deck buttons.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    mShift = true;
                }
                if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    mShift = false;
                }
                mPads1.setShift(mShift);
                mPads2.setShift(mShift);
                mModesFragment1.setShift(mShift);
                mModesFragment2.setShift(mShift);
                if (mEffectFragment1 != null) {
                    mEffectFragment1.setShift(mShift);
                }
                if (mEffectFragment2 != null) {
                    mEffectFragment2.setShift(mShift);
                }

                mShiftButton.setPressed(mShift);
                setDeckButtonsShift(mShift);

                return true;
            }
        });

        mShiftButton.setTypeface(Typeface.createFromAsset(getAssets(), "icons.ttf"));
    }

    private void setDeckButtonsShift(boolean shift) {

        // Deck buttons are relabelled only in a one-deck layout that has no deck3 button. Two-deck
        // layouts, and layouts that have a deck3 button, already give every deck its own button.
        boolean useNumbers = isTwoDecks() || mMainView.findViewById(R.id.deck3) != null;

        if (!useNumbers) {
            Button deck1Button = (Button) mMainView.findViewById(R.id.deck1);
            Button deck2Button = (Button) mMainView.findViewById(R.id.deck2);
            // While shift is held, the two buttons read 3 and 4, and the one matching
            // mLastSelectedDeck is highlighted, so after selecting deck 3 the second button lights
            // up. Releasing shift restores 1 and 2 and highlights by decks 0 and 1.
            if (shift) {
                deck1Button.setText("3");
                deck1Button.setSelected(mLastSelectedDeck == 2);
                deck2Button.setText("4");
                deck2Button.setSelected(mLastSelectedDeck == 3);
            } else {
                deck1Button.setText("1");
                deck1Button.setSelected(mLastSelectedDeck == 0);
                deck2Button.setText("2");
                deck2Button.setSelected(mLastSelectedDeck == 1);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Drops the MIDI and billing registrations made in setupMidi and onCreate, so this
        // destroyed activity is no longer registered with either.
        super.onDestroy();
        MidiEngine.getInstance().unregisterListener(this);
        BillingHelper.getInstance().unregisterCallback(this);
    }

    /**
     * Registers before connecting so that the connection result is delivered to this activity's
     * callbacks.
     */
    private void setupMidi() {
        MidiEngine.getInstance().registerListener(this);
        MidiEngine.getInstance().connect();
    }

    @Override
    protected void onResume() {
        super.onResume();
        fullscreen();
    }

    /**
     * Hides the status and navigation bars with sticky immersive flags, and the layout flags lay
     * content out as if the bars were hidden. Called on resume, shortly after creation, and when
     * the dialogs here are shown or dismissed.
     */
    private void fullscreen() {
        int flags =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    @Override
    public void onMidiConnected() {
        mConnectionView.setSelected(true);
        // show only once
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The firstConnection preference defaults to true, so only the first successful connection
        // shows the tutorial dialog. apply then stores false without blocking.
        boolean firstConnection = prefs.getBoolean("firstConnection", true);
        if (firstConnection) {
            showFirstTimeConnectDialog();

            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("firstConnection", false);
            editor.apply();
        }
    }

    @Override
    public void onMidiConnectingError() {
        // Clearing the selection lets a tap on the connection button try to connect again.
        mConnectionView.setSelected(false);
        Snackbar.make(mMainView, "Failed to connect to the MIDI host", Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void onMidiDisconnected() {
        // Clearing the selection re-enables the tap-to-connect path on the connection button.
        Snackbar.make(mMainView, "Disconnected from MIDI host", Snackbar.LENGTH_SHORT).show();
        mConnectionView.setSelected(false);
    }

    @Override
    public void onDeviceNotFound() {
        // show only once
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Uses its own preference key, so the not-found dialog is also shown only once,
        // independently of the connect dialog.
        boolean firstTime = prefs.getBoolean("first_device_not_found", true);
        if (firstTime) {
            showFirstTimeDeviceNotFoundDialog();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("first_device_not_found", false);
            editor.apply();
        }
    }

    /**
     * Error dialog whose confirm button opens the USB setup page in a browser and then closes with
     * an animation. Showing and dismissing it both reapply immersive mode.
     */
    private void showFirstTimeDeviceNotFoundDialog() {
        SweetAlertDialog dialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
        dialog.setTitleText("MIDI Not connected");
        dialog.setContentText("Please Make sure that the USB Cable is connected and that the USB is set to MIDI" +
                ".\nFor help, check the tutorial.");
        dialog.setCancelText("Close");
        dialog.setConfirmText("Tutorial");
        dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog dialog) {
                Common.showInBrowser(MainActivity.this, "https://apps.example/djmidipads-support/#usb-setup");
                dialog.dismissWithAnimation();
            }
        });
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                fullscreen();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                fullscreen();
            }
        });
        dialog.show();

    }

    private void showFirstTimeConnectDialog() {
        // Follows the same pattern as the not-found dialog, but confirm opens the features help
        // page.
        SweetAlertDialog dialog = new SweetAlertDialog(this, SweetAlertDialog.SUCCESS_TYPE);
        dialog.setTitleText("MIDI connected Successfully");
        dialog.setContentText("Before you start it is recommended to read the main tutorial");
        dialog.setCancelText("Close");
        dialog.setConfirmText("Tutorial");
        dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog dialog) {
                Common.showInBrowser(MainActivity.this, Help.URL_HELP_FEATURES);
                dialog.dismissWithAnimation();
            }
        });
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                fullscreen();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                fullscreen();
            }
        });
        dialog.show();

    }

    /**
     * Used by the FX tab gate and by knob taps from free users.
     */
    private void showPurchaseDialog() {
        PurchaseFragmentDialog.newInstance().show(getSupportFragmentManager(), "purchaseDialog");
    }

    /**
     * Tries the video app's own URI scheme first and falls back to a web URL for the same id when
     * no activity can open the app URI.
     */
    private void showVideo(String id) {
        Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + id));
        Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://www.youtube.com/watch?v=" + id));
        try {
            startActivity(appIntent);
        } catch (ActivityNotFoundException ex) {
            startActivity(browserIntent);
        }
    }

    @Override
    public void onAppSettingsSaved(boolean restartRequired) {
        // A restart removes the fragments, the second set only when it is distinct, and then
        // restarts the activity so the new layout is inflated. Other changes just reapply
        // visibility and the pad count.
        if (restartRequired) {
                if (mPads2 != mPads1)
                {
                    destroyfragment(mPads2);
                    destroyfragment(mModesFragment2);
                    destroyfragment(mEffectFragment2);
                }
                destroyfragment(mPads1);
                destroyfragment(mModesFragment1);
                destroyfragment(mEffectFragment1);
                refresh();
        } else {
            loadSettings();
        }
    }

    public void refresh() {
        // Restarts with the same intent and no transition: finish first, then start it again, so
        // that onCreate reloads the stored layout.
        Intent intent = getIntent();
        overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();

        overridePendingTransition(0, 0);
        startActivity(intent);
    }

    @Override
    public void onDialogDismissed(DialogInterface dialog) {
        // Restores immersive mode whenever one of the listened settings dialogs closes.
        fullscreen();
    }

    @Override
    public void onKnobSaved(String key, KnobData data) {
        if (mLastEdditedKnob != null) {
            mLastEdditedKnob.loadData();
        }
    }

    @Override
    public void onModeDataSaved(String key, ModeData data, String keyShift, ModeData dataShift) {
        // Saved mode data can change the selector of either deck, so both fragments reload. In
        // one-deck mode they are the same fragment.
        if (mModesFragment1 != null) {
            mModesFragment1.reloadData();
        }
        if (mModesFragment2 != null) {
            mModesFragment2.reloadData();
        }
    }

    @Override
    public void onPadDataSaved(String key, PadData data, boolean colorsAppliedToAllPads) {
        // Colours applied to all pads reload whole boards. Otherwise only the view stored by the
        // last pad click is reloaded, so mLastEdittedPadView must be set before the settings
        // dialog opens.
        if (colorsAppliedToAllPads) {
            mPads1.reloadPadData();
            if (mPads2 != mPads1) {
                mPads2.reloadPadData();
            }
        } else {
            mLastEdittedPadView.loadData();
        }
    }

    @Override
    public void onLabelSaved(String key, LabelData data) {
        // Reloads only the view set by the last edit-mode label tap.
        mLastEdittedLabelView.loadData();
    }

    @Override
    public void onBoardImported() {
        // After an import every board reloads, meaning pads, mode selectors and effect boards,
        // with each distinct fragment reloaded once.
        mPads1.reloadPadData();
        if (mPads2 != null && mPads2 != mPads1) {
            mPads2.reloadPadData();
        }

        mModesFragment1.reloadData();
        if (mModesFragment2 != null && mModesFragment2 != mModesFragment1) {
            mModesFragment2.reloadData();
        }

        if (mEffectFragment1 != null)
            mEffectFragment1.reloadDataAndNotes();
        if (mEffectFragment2 != null && mEffectFragment2 != mEffectFragment1) {
            mEffectFragment2.reloadDataAndNotes();
        }
    }

    /**
     * A null fragment still commits an empty transaction. commitAllowingStateLoss lets the removal
     * go through even after state has been saved, and that removal is not kept if the state is
     * later restored.
     */
    private void destroyfragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (fragment != null) {
            transaction.remove(fragment);
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * In edit mode, a pad tap opens its settings and returns true; otherwise the device vibrates
     * and false is returned.
     */
    @Override
    public boolean OnPadClick(int deck, int padIndex, PadView padView) {
        if (mEditMode) {
            mLastEdittedPadView = padView;
            PadSettingsFragmentDialog.newInstance(PadSettingsFragmentDialog.PAD_TYPE_NORMAL, padView.getDataKey())
                    .show(getSupportFragmentManager(), "PadSettings");
            return true;
        } else {
            Common.vibrate(this);
        }

        return false;
    }

    @Override
    public boolean OnEffectBoardPadClick(PadView padView, int board, int index) {
        if (mEditMode) {
            // Effect-board pads follow the same rule as deck pads, but the dialog opens with the
            // effect-board pad type.
            mLastEdittedPadView = padView;
            PadSettingsFragmentDialog.newInstance(PadSettingsFragmentDialog.PAD_TYPE_EFFECT_BOARD, padView.getDataKey())
                    .show(getSupportFragmentManager(), "PadSettings");
            return true;
        }

        Common.vibrate(this);

        return false;
    }

    @Override
    public boolean OnEffectPadClick(PadView padView, int board, int effect, int control) {
        // Effect pads use the effect pad type. Outside edit mode they only vibrate and report the
        // tap as not consumed.
        if (mEditMode) {
            mLastEdittedPadView = padView;
            PadSettingsFragmentDialog
                    .newInstance(PadSettingsFragmentDialog.PAD_TYPE_EFFECT, padView.getDataKey())
                    .show(getSupportFragmentManager(), "PadSettings");
            return true;
        }

        Common.vibrate(this);

        return false;
    }

    @Override
    public void OnEffectKnobChange(KnobView knobView, int board, int effect, int progress) {
    }

    @Override
    public void OnLabelClick(LabelView labelView) {
        // Outside edit mode, label taps do nothing here.
        if (mEditMode) {
            mLastEdittedLabelView = labelView;
            LabelSettingsFragmentDialog.newInstance(labelView.getDataKey()
            ).show(getSupportFragmentManager(), "LabelSettings");
        }
    }

    @Override
    public boolean OnEffectKnobClicked(KnobView knobView) {
        Log.i("testdev", "f=" + knobView.getDataKey());
        // In edit mode a knob tap opens its settings and returns true. Outside edit mode, free
        // users get the purchase dialog and the tap is consumed, while premium users get false.
        if (mEditMode) {
            mLastEdditedKnob = knobView;
            KnobSettingsFragmentDialog.newInstance(knobView.getDataKey()
            ).show(getSupportFragmentManager(), "knobSettings");
            return true;
        } else {
            if (!BillingHelper.getInstance().isPremium()) {
                showPurchaseDialog();
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean onModeSelected(ModeSelectView modeSelectView, int deck, int mode, int shiftMode, boolean shiftPressed, boolean isShiftable) {

        // In edit mode a tap opens the settings for the tapped selector instead of switching. The
        // shift key is passed only when the selector is shiftable. This path returns false; a real
        // switch returns true.
        if (mEditMode) {
            ModeSettingsFragmentDialog.newInstance(Data.getInstance().getModeDataKey(deck, mode),
                    !isShiftable ? null : Data.getInstance().getModeDataKey(deck, shiftMode)
            ).show(getSupportFragmentManager(), "ModeSettings");
            return false;
        }

        // Shift picks the shift mode only when the selector is shiftable. With a shiftable
        // selector, shift held and shiftMode 5, index 5 is stored; otherwise mode is stored.
        int index = isShiftable && shiftPressed ? shiftMode : mode;
        mModeIndex[deck] = index;
        // deck indexes the four-entry mModeIndex, so it must be 0..3. It is routed with the same
        // rule as setSelectedDeck: 0 and 2 go to the left pads, the rest to the right.
        PadsFragment padsFragment = (deck == 0 || deck == 2) ? mPads1 : mPads2;
        // A null right-hand fragment falls back to the single left board.
        if (padsFragment == null) {  //one deck
            padsFragment = mPads1;
        }
        if (padsFragment != null) {
            padsFragment.setMode(index);
        }
        return true;
    }

    @Override
    public void onBillingEvent(BillingHelper.BillingEvent event) {
        // Only the ERROR action is handled, with a plain error dialog; other actions are ignored
        // here.
        switch (event.action) {
            case ERROR:
                SweetAlertDialog dialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
                dialog.setTitleText("Error purchasing");
                dialog.setConfirmText("OK");
                dialog.show();
                break;
        }
    }
}
