/*
 * Drives the pad settings dialog of the first deck's pads, from opening it in edit mode to saving,
 * copying, pasting, resetting and auto-assigning. The open helper holds the edit button and taps a
 * pad, then returns the dialog's root view. The other helpers set spinners, pick a colour and
 * choose items from the "more" popup menu, and ControlSettingsTest also uses them. The checks read
 * the pad's data, the default shared preferences, the MIDI assigner and the bytes the test host
 * received.
 */
package com.weltenix.midicontroller.dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;

import com.flask.colorpicker.ColorPickerView;
import com.weltenix.midicontroller.AppTestBase;
import com.weltenix.midicontroller.Data.Data;
import com.weltenix.midicontroller.Data.modules.MidiNoteData;
import com.weltenix.midicontroller.Data.modules.PadData;
import com.weltenix.midicontroller.MainActivity;
import com.weltenix.midicontroller.R;
import com.weltenix.midicontroller.fragments.PadsFragment;
import com.weltenix.midicontroller.midi.MidiAssigner;
import com.weltenix.midicontroller.views.midicontrols.PadView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import cn.pedant.SweetAlert.SweetAlertDialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The pad settings dialog; its static helpers (select, menu, pickColour) also serve ControlSettingsTest. */
public class PadSettingsTest extends AppTestBase {
    private static final int DOWN = MotionEvent.ACTION_DOWN;
    private static final int UP = MotionEvent.ACTION_UP;


    /** A quick tap on edit alone shows the explanation dialog. */
    @Test
    public void quickTapOnEditExplains() {
        start();
        View edit = activity.findViewById(R.id.edit);
        // The down is sent straight to the edit button at (1,1) and the up follows at once, which
        // the button treats as a quick tap, not a hold, so no pad dialog opens.
        edit.dispatchTouchEvent(MotionEvent.obtain(0, 0, DOWN, 1, 1, 0));
        touch(edit, UP);
        assertEquals(activity.getString(R.string.edit_click_title), ((SweetAlertDialog) latestDialog()).getTitleText());
    }

    /** A pad's label, colour, icon, shape, MIDI type and note are saved, shown and sent. */
    @Test
    public void saveShowsAndSendsNewValues() {
        start();
        PadView pad = pads().get(0);
        View v = open(pad);
        ((EditText) v.findViewById(R.id.label_text)).setText("KICK");
        select(v, R.id.shape, PadData.BACK_SHAPE_CIRCLE);
        select(v, R.id.midi_type, PadData.MIDI_TYPE_TOGGLE);
        select(v, R.id.channel, 3);
        select(v, R.id.key, 40);
        int color = pickColour(v.findViewById(R.id.back_color_container));
        tap(v.findViewById(R.id.icon_container));
        // Picks the sixth icon (position 5) of the grid in the icon dialog that has just opened.
        find(latestDialog().getWindow().getDecorView(), GridView.class).performItemClick(null, 5, 0);
        tap(v.findViewById(R.id.save));
        touch(activity.findViewById(R.id.edit), UP);

        PadData data = pad.getData();
        // The stored JSON under the pad's data key equals the pad's data, so Save both persists
        // the data and updates the live view.
        assertEquals(data.getJson(), PreferenceManager.getDefaultSharedPreferences(activity).getString(pad.getDataKey(), null));
        assertEquals("KICK", data.label);
        assertEquals(color, data.backColor.off);
        assertEquals(855, data.iconId);
        assertEquals(PadData.BACK_SHAPE_CIRCLE, data.backgroundShape);
        host.received().clear();
        // A toggle pad sends note-on only on alternate presses, so two full press-release cycles
        // give exactly the on message and then the off message.
        for (int i = 0; i < 2; i++) {
            touch(pad, DOWN);
            touch(pad, UP);
        }
        // 0x93 is note-on on channel 3 (0-based) with key 40: velocity 127 on the first press and
        // 0 on the second.
        assertArrayEquals(new byte[]{(byte) 0x93, 40, 127}, host.received().get(0));
        assertArrayEquals(new byte[]{(byte) 0x93, 40, 0}, host.received().get(1));
    }

    /** Copy on one pad (then Cancel leaves it), paste on a second and paste style on a third. */
    @Test
    public void copyCancelPasteAndPasteStyle() {
        start();
        List<PadView> pads = pads();
        String before = pads.get(0).<PadData>getData().getJson();
        View v = open(pads.get(0));
        ((EditText) v.findViewById(R.id.label_text)).setText("SNARE");
        int color = pickColour(v.findViewById(R.id.text_color_container));
        // Menu item 0 copies the unsaved values typed in the dialog (label SNARE and the new text
        // colour), even though Cancel then leaves pad 0 unchanged.
        menu(v, 0);
        tap(v.findViewById(R.id.cancel));
        assertEquals(before, pads.get(0).<PadData>getData().getJson());
        MidiNoteData ownNote = pads.get(2).<PadData>getData().note;

        v = open(pads.get(1));
        // Item 1 pastes everything, so pad 1 gets label SNARE and pad 0's own note.
        menu(v, 1);
        tap(v.findViewById(R.id.save));
        v = open(pads.get(2));
        // Item 2 pastes only style, so pad 2 gets the text colour but keeps its empty label and
        // its own note.
        menu(v, 2);
        tap(v.findViewById(R.id.save));

        PadData pasted = pads.get(1).getData();
        assertEquals("SNARE", pasted.label);
        assertEquals(pads.get(0).<PadData>getData().note.toString(), pasted.note.toString());
        PadData styled = pads.get(2).getData();
        assertEquals(color, styled.textColor.off);
        assertEquals("", styled.label);
        assertEquals(ownNote.toString(), styled.note.toString());
    }

    /** Reset brings back the pad of assets/default.mpb, seeded on the first run, and shows its MIDI type. */
    @Test
    public void resetRestoresDefault() {
        start();
        PadView pad = pads().get(1);
        View v = open(pad);
        ((EditText) v.findViewById(R.id.label_text)).setText("X");
        select(v, R.id.key, 70);
        select(v, R.id.midi_type, PadData.MIDI_TYPE_TOGGLE);
        tap(v.findViewById(R.id.save));
        v = open(pad);
        // Item 3 resets the dialog to the pad's default values without saving, so the label and
        // the MIDI type spinner change before Save is tapped.
        menu(v, 3);
        assertEquals("", ((EditText) v.findViewById(R.id.label_text)).getText().toString());
        assertEquals(PadData.MIDI_TYPE_ON_OFF, ((Spinner) v.findViewById(R.id.midi_type)).getSelectedItemPosition());
        tap(v.findViewById(R.id.save));
        // Pad index 1 is keyed pad-0-0-2 and its default note is channel 0, key 1, written "0-1".
        assertEquals("0-1", pad.<PadData>getData().note.toString());
        assertEquals("", pad.<PadData>getData().label);
        assertEquals(PadData.MIDI_TYPE_ON_OFF, pad.<PadData>getData().midiType);
    }

    /** Auto-assign picks a note and a shift note that no other control holds. */
    @Test
    public void autoAssignPicksFreeNotes() {
        start();
        PadView pad = pads().get(0);
        View v = open(pad);
        tap(v.findViewById(R.id.auto_assign));
        tap(v.findViewById(R.id.save));
        PadData data = pad.getData();
        assertNotEquals(data.note.toString(), data.shiftNote.toString());
        for (MidiNoteData note : Arrays.asList(data.note, data.shiftNote)) {
            // "0-0" is excluded because the default board already uses that note, so a free note
            // cannot be it.
            assertNotEquals("0-0", note.toString());
            assertTrue(MidiAssigner.getInstance().isNoteUnassigned(note.channel, note.key, pad.getDataKey()));
        }
    }

    /** "Apply colours to all pads" recolours pads 1..16 of every deck and mode. */
    @Test
    public void applyColoursRecoloursEveryPad() {
        start();
        View v = open(pads().get(0));
        tap(v.findViewById(R.id.apply_colors_all_container));
        int color = pickColour(v.findViewById(R.id.stroke_color_container));
        tap(v.findViewById(R.id.save));
        assertEquals(16, pads().size());
        for (PadView pad : pads())
            assertEquals(color, pad.<PadData>getData().strokeColor.off);
        // The colour reaches stored pads beyond the 16 on screen, such as pad-3-11-16. No
        // pad-0-0-0 entry is ever written, because pad numbers start at 1.
        assertEquals(color, Data.getInstance().loadData("pad-3-11-16", PadData.class).strokeColor.off);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).contains("pad-0-0-0"));
    }

    /** KeysAdapter rule: an item's position is its key, marked when another control holds it on the chosen channel. */
    @Test
    public void keysAdapterMarksTakenKeys() {
        start();
        View v = open(pads().get(0));
        Adapter keys = ((Spinner) v.findViewById(R.id.key)).getAdapter();
        // There is one item per MIDI key, 0 to 127. The label gives the note name with key 0 as
        // C-1, so key 60 is C4.
        assertEquals(128, keys.getCount());
        assertEquals("C-1 (0)", keys.getItem(0));
        // On channel 0, key 1 is marked used because the default board's second pad holds note
        // 0-1; switching to channel 13 clears the mark.
        assertEquals("C#-1 (1) - used", keys.getItem(1));
        select(v, R.id.channel, 13);
        assertEquals("C#-1 (1)", keys.getItem(1));
        assertEquals("C4 (60)", keys.getItem(60));
    }

    /**
     * The pads of the first deck's pads fragment, in their on-screen order.
     */
    List<PadView> pads() {
        return ((PadsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.pads1)).getPads();
    }

    /**
     * Leaves the edit button held down after opening the dialog; callers that need normal pad
     * input afterwards send an UP to edit themselves.
     */
    View open(View pad) {
        touch(activity.findViewById(R.id.edit), DOWN);
        touch(pad, DOWN);
        touch(pad, UP);
        return dialogView(activity, "PadSettings");
    }

    /**
     * Finds the dialog fragment by its tag and returns its root view; requireView throws if the
     * fragment has no view.
     */
    static View dialogView(MainActivity activity, String tag) {
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).requireView();
    }

    /**
     * Sets the spinner's position, then idles so its selection listener runs before the test goes
     * on.
     */
    static void select(View dialog, int spinner, int position) {
        ((Spinner) dialog.findViewById(spinner)).setSelection(position);
        idle();
    }

    /** Opens the dialog's "more" menu and taps the item at position. */
    static void menu(View dialog, int position) {
        tap(dialog.findViewById(R.id.more));
        // The more menu is a popup window, not a dialog, so it is found as Robolectric's latest
        // popup window.
        View list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        find(list, ListView.class).performItemClick(null, position, 0);
        idle();
    }

    /** Taps a colour row, taps a dot of the picker and presses OK; returns the colour picked. */
    static int pickColour(View row) {
        tap(row);
        AlertDialog dialog = (AlertDialog) latestDialog();
        ColorPickerView picker = find(dialog.getWindow().getDecorView(), ColorPickerView.class);
        // Touching at (width/2, height/3) puts the touch on the picker's wheel.
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, DOWN, picker.getWidth() / 2f, picker.getHeight() / 3f, 0));
        tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        // The colour is read after OK is tapped, so it is the value the dialog applied to the row.
        return picker.getSelectedColor();
    }
}
