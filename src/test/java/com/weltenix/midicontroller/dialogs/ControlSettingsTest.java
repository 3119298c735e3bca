/*
 * Drives the settings dialogs of a mode button, an effect knob and a text label, using the static
 * helpers from PadSettingsTest. Each test holds the edit button down (ACTION_DOWN) while a control
 * is touched to open its dialog, and releases it (ACTION_UP) afterwards. Results are checked three
 * ways: in the stored data, on screen, and in the MIDI bytes the test host received after the
 * control is touched again.
 */
package com.weltenix.midicontroller.dialogs;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.weltenix.freemium.BillingHelper;
import com.weltenix.midicontroller.AppTestBase;
import com.weltenix.midicontroller.Data.Data;
import com.weltenix.midicontroller.Data.modules.KnobData;
import com.weltenix.midicontroller.Data.modules.LabelData;
import com.weltenix.midicontroller.Data.modules.MidiControlData;
import com.weltenix.midicontroller.Data.modules.MidiNoteData;
import com.weltenix.midicontroller.Data.modules.ModeData;
import com.weltenix.midicontroller.R;
import com.weltenix.midicontroller.midi.MidiAssigner;
import com.weltenix.midicontroller.views.midicontrols.KnobView;
import com.weltenix.midicontroller.views.midicontrols.LabelView;

import org.junit.Test;

import static com.weltenix.midicontroller.dialogs.PadSettingsTest.dialogView;
import static com.weltenix.midicontroller.dialogs.PadSettingsTest.menu;
import static com.weltenix.midicontroller.dialogs.PadSettingsTest.pickColour;
import static com.weltenix.midicontroller.dialogs.PadSettingsTest.select;
import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class ControlSettingsTest extends AppTestBase {

    /** A mode's label with "apply to all decks" is kept for every deck; its new note is sent. */
    @Test
    public void modeLabelAndNote() {
        start();
        View mode = activity.findViewById(R.id.mode1);
        // Holding edit down puts the screen into edit mode for as long as no ACTION_UP is sent, so
        // the mode touch opens its settings dialog instead of sending MIDI.
        touch(activity.findViewById(R.id.edit), ACTION_DOWN);
        touch(mode, ACTION_DOWN);
        touch(mode, ACTION_UP);
        View v = dialogView(activity, "ModeSettings");
        ((EditText) v.findViewById(R.id.label_text)).setText("LOOPS");
        tap(v.findViewById(R.id.apply_all_container));
        select(v, R.id.key, 99);
        tap(v.findViewById(R.id.save));
        touch(activity.findViewById(R.id.edit), ACTION_UP);
        // With apply-all ticked, the mode 0 label is stored under each of the four decks' keys,
        // not only deck 0.
        for (int deck = 0; deck < 4; deck++)
            assertEquals("LOOPS", Data.getInstance().loadData(Data.getInstance().getModeDataKey(deck, 0), ModeData.class).label);
        // Earlier traffic is cleared so index 0 is the message from this press.
        host.received().clear();
        touch(mode, ACTION_DOWN);
        // By the MIDI standard, 0x9E is note-on on channel 14 (0-based), then key 99 from the
        // dialog and velocity 127.
        assertArrayEquals(new byte[]{(byte) 0x9E, 99, 127}, host.received().get(0));
    }

    /** An effect knob (premium) takes the 7-bit type, auto-assigned notes and a colour, then turns on them; pasted on another knob, it brings its type and gets notes of its own. */
    @Test
    public void knobTypeNotesAndColours() {
        start();
        // Effect knob settings are premium, so premium is granted before the dialog is opened.
        BillingHelper.getInstance().onPremiumPurchased();
        KnobView knob = find(activity.findViewById(R.id.effects1_container), KnobView.class);
        touch(activity.findViewById(R.id.edit), ACTION_DOWN);
        touch(knob, ACTION_DOWN);
        View v = dialogView(activity, "knobSettings");
        select(v, R.id.midi_type, MidiControlData.TYPE_LOW_RES);
        tap(v.findViewById(R.id.auto_assign));
        int color = pickColour(v.findViewById(R.id.main_circle_color_container));
        tap(v.findViewById(R.id.save));
        touch(activity.findViewById(R.id.edit), ACTION_UP);

        KnobData data = knob.getData();
        MidiNoteData note = data.controlData.note1;
        assertEquals(MidiControlData.TYPE_LOW_RES, data.controlData.type);
        assertEquals(color, data.mainCircleColor);
        // The auto-assigned note counts as free when the knob's own key is excluded, but as taken
        // without the exclusion: only this knob holds it.
        assertTrue(MidiAssigner.getInstance().isNoteUnassigned(note.channel, note.key, knob.getDataKey()));
        assertFalse(MidiAssigner.getInstance().isNoteUnassigned(note.channel, note.key));
        host.received().clear();
        touch(knob, ACTION_DOWN);
        assertEquals(1, host.received().size());
        // A low-res knob sends one control change: the status byte is 0xB0 OR the channel, the
        // controller number is the note's key, and the byte is masked to compare it unsigned.
        assertEquals(0xB0 | note.channel, host.received().get(0)[0] & 0xFF);
        assertEquals(note.key, host.received().get(0)[1]);

        touch(activity.findViewById(R.id.edit), ACTION_DOWN);
        touch(knob, ACTION_DOWN);
        // Menu item 0 copies the dialog's current values; Cancel then closes the dialog while the
        // copy is kept for pasting.
        menu(dialogView(activity, "knobSettings"), 0);
        tap(dialogView(activity, "knobSettings").findViewById(R.id.cancel));
        ViewGroup effects = activity.findViewById(R.id.effects1_container).findViewById(R.id.effects_container);
        // The first child of the second row in effects_container is a different knob from the one
        // copied.
        KnobView other = (KnobView) ((ViewGroup) effects.getChildAt(1)).getChildAt(0);
        touch(other, ACTION_DOWN);
        v = dialogView(activity, "knobSettings");
        menu(v, 1);
        assertEquals(MidiControlData.TYPE_LOW_RES, ((Spinner) v.findViewById(R.id.midi_type)).getSelectedItemPosition());
        tap(v.findViewById(R.id.save));
        touch(activity.findViewById(R.id.edit), ACTION_UP);
        // The paste carries the MIDI type over, but saving gives the other knob a note of its own
        // instead of the copied one.
        assertNotEquals(note.toString(), other.<KnobData>getData().controlData.note1.toString());
    }

    /** A label's text and colour are saved and shown; Cancel keeps the saved ones. */
    @Test
    public void labelTextAndColour() {
        start();
        LabelView label = find(activity.findViewById(R.id.effects1_container), LabelView.class);
        touch(activity.findViewById(R.id.edit), ACTION_DOWN);
        tap(label);
        View v = dialogView(activity, "LabelSettings");
        ((EditText) v.findViewById(R.id.label_text)).setText("ECHO");
        int color = pickColour(v.findViewById(R.id.color_container));
        tap(v.findViewById(R.id.save));
        assertEquals("ECHO", label.getText().toString());
        assertEquals(color, label.getCurrentTextColor());

        tap(label);
        v = dialogView(activity, "LabelSettings");
        ((EditText) v.findViewById(R.id.label_text)).setText("NOPE");
        // Cancel leaves the stored label at ECHO, not the NOPE typed before it.
        tap(v.findViewById(R.id.cancel));
        assertEquals("ECHO", Data.getInstance().loadData(label.getDataKey(), LabelData.class).label);
    }
}
