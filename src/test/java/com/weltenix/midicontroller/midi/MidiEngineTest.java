/*
 * Tests the MIDI layer against the test host: how incoming bytes become note and controller state,
 * and how 14-bit values are split into a controller pair and rebuilt. Two tests obtain an
 * initialised and connected engine from a helper. The third test uses the shared MidiAssigner
 * singleton and resets it before and after its checks.
 */
package com.weltenix.midicontroller.midi;

import com.weltenix.midicontroller.AppTestBase;
import com.weltenix.midicontroller.Data.modules.MidiControlData;
import com.weltenix.midicontroller.Data.modules.MidiNoteData;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The MIDI rules: MidiEngine's receiver, 14-bit controllers and MidiAssigner.
 */
public class MidiEngineTest extends AppTestBase {

    /**
     * init must run before getInstance and connect; idling lets the connection finish before the
     * test host sends anything.
     */
    private MidiEngine connectedEngine() {
        MidiEngine.init(RuntimeEnvironment.getApplication());
        MidiEngine.getInstance().connect();
        idle();
        return MidiEngine.getInstance();
    }

    /**
     * note2 is key+32, the LSB controller of a 14-bit pair by the MIDI standard; for example, key
     * 10 gives partner 42.
     */
    private static MidiControlData control(int type, int channel, int key) {
        MidiControlData data = new MidiControlData();
        data.type = type;
        data.note1 = new MidiNoteData(channel, key);
        data.note2 = new MidiNoteData(channel, key + 32);
        return data;
    }

    /** The receiver reads back-to-back 3-byte messages, drops a trailing partial one and ignores controllers 120-127; a control with no notes yet still gets its controller. */
    @Test
    public void receiverReadsWholeMessagesAndIgnoresReservedControllers() throws Exception {
        MidiEngine engine = connectedEngine();
        MidiController reserved = engine.getController(control(MidiControlData.TYPE_LOW_RES, 2, 120));
        MidiController plain = engine.getController(control(MidiControlData.TYPE_LOW_RES, 2, 119));
        // The bytes are five messages. Note-on ch0 key 5 vel 100. CC ch2 #120 = 5, which is
        // ignored. CC ch2 #119 = 6. Note-on ch1 key 6 vel 90. Then a partial 0x90 8 that is
        // dropped, so note 0-8 stays off.
        host.send(0x90, 5, 100, 0xB2, 120, 5, 0xB2, 119, 6, 0x91, 6, 90, 0x90, 8);
        assertTrue(engine.getNote(0, 5).getIsOn());
        assertEquals(90, engine.getNote(1, 6).getVelocity());
        assertFalse(engine.getNote(0, 8).getIsOn());
        assertEquals(127, reserved.getVelocity());
        assertEquals(6, plain.getVelocity());

        host.send(0x80, 5, 0);
        assertFalse(engine.getNote(0, 5).getIsOn());
        // A control whose notes are null still gets a controller object back.
        assertNotNull(engine.getController(new MidiControlData()));
    }

    /** A 14-bit pair from the host sets the controller to the value whose turn sends that pair. */
    @Test
    public void fourteenBitPairFromTheHostGivesTheValueATurnSends() throws Exception {
        MidiController controller = connectedEngine().getController(control(MidiControlData.TYPE_HI_RES, 0, 10));
        controller.setVelocity(300);
        // 300 = 2*128 + 44, so the MSB 2 goes on controller 10 (0x0A) and the LSB 44 (0x2C) on
        // controller 42 (0x2A).
        assertEquals("B0 0A 02 \nB0 2A 2C \n", host.receivedAsText());
        // The value is changed to 5 first, so reading 300 afterwards can only come from the pair
        // the host sent.
        controller.setVelocity(5);
        host.controlChange(0, 10, 2);
        host.controlChange(0, 42, 44);
        assertEquals(300, controller.getVelocity());
    }

    /** MidiAssigner skips taken notes (and pairs whose partner is taken), ignores the given keys, and runs out with null. */
    @Test
    public void assignerFindsFreeNotesAndIgnoresGivenKeys() {
        MidiAssigner assigner = MidiAssigner.getInstance();
        // The assigner is a singleton shared across tests, so it is cleared before this test's own
        // assignments.
        assigner.reset();
        assigner.assign(new MidiNoteData(0, 0), "a");
        assigner.assign(new MidiNoteData(0, 1), "b");
        assigner.assign(new MidiNoteData(0, 34), "b");
        assertEquals("0-2", assigner.getNextFreeNote(0).toString());
        assertEquals("0-3", assigner.getNextFreeNote(1).toString());
        // Pair search skips 0-2 because its partner 0-34 (2+32) is held by b, giving 0-3.
        assertEquals("0-3", assigner.getNextFreeNotes(0, 32).toString());
        assertTrue(assigner.isNoteUnassigned(0, 1, "b"));
        assertFalse(assigner.isNoteUnassigned(0, 1, "a"));
        assertFalse(assigner.isNoteUnassigned(0, 1));
        // Key 128 is outside 0-127 and is never reported as free.
        assertFalse(assigner.isNoteUnassigned(0, 128));

        assigner.unassignDataKey("b");
        assertTrue(assigner.isNoteUnassigned(0, 1));
        for (int channel = 0; channel < 16; channel++)
            for (int key = 0; key < 128; key++)
                assigner.assign(new MidiNoteData(channel, key), "all");
        // With all 16x128 notes taken, no free note exists, so the result is null. reset runs
        // before the assertion so the shared singleton is empty even if the assertion fails.
        MidiNoteData none = assigner.getNextFreeNote(0);
        assigner.reset();
        assertNull(none);
    }
}
