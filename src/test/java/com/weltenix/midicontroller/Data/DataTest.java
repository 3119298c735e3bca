/*
 * Checks two Data rules against a Robolectric application, calling Data.init before getInstance in
 * each test. The first builds every key the getters produce and compares them with the keys of the
 * bundled default board, parsed with Gson. The second writes entries through saveData's two forms
 * and reads them back through loadData, then re-initialises to see which entries survive.
 */
package com.weltenix.midicontroller.Data;

import com.google.gson.Gson;
import com.weltenix.midicontroller.AppTestBase;
import com.weltenix.midicontroller.Data.modules.LabelData;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;

public class DataTest extends AppTestBase {

    /** Data rule: the keys that Data makes for pads and modes are those of assets/default.mpb. */
    @Test
    public void keysMatchDefaultBoard() throws Exception {
        Data.init(RuntimeEnvironment.getApplication());
        Data data = Data.getInstance();
        // Gson maps the asset onto Board, whose padsData and modesData maps give the expected key
        // sets.
        Board board = new Gson().fromJson(new InputStreamReader(
                RuntimeEnvironment.getApplication().getAssets().open("default.mpb")), Board.class);
        // Sets ignore order and duplicates, so only a missing or extra key fails the comparison.
        Set<String> pads = new HashSet<>();
        Set<String> modes = new HashSet<>();
        for (int deck = 0; deck < Data.DECK_COUNT; deck++)
            for (int mode = 0; mode < Data.MODES_COUNT; mode++) {
                modes.add(data.getModeDataKey(deck, mode));
                // Deck pads are numbered here from 1 to PADS_COUNT inclusive, while effect pads
                // run from 0.
                for (int pad = 1; pad <= Data.PADS_COUNT; pad++)
                    pads.add(data.getPadDataKey(deck, mode, pad));
            }
        for (int fx = 0; fx < Data.EFFECT_BOARD_COUNT; fx++) {
            for (int pad = 0; pad < Data.EFFECT_MAIN_PADS_COUNT; pad++)
                pads.add(data.getEffectBoardPadDataKey(fx, pad));
            for (int effect = 0; effect < Data.EFFECT_NUM_OF_EFFECTS; effect++)
                for (int pad = 0; pad < Data.EFFECT_PADS_COUNT; pad++)
                    pads.add(data.getEffectPadDataKey(fx, effect, pad));
        }
        assertEquals(board.padsData.keySet(), pads);
        assertEquals(board.modesData.keySet(), modes);
    }

    /** Data rule: loadData takes the board's entry, then the saved one, then the default, then a new one. */
    @Test
    public void loadOrderBoardThenSavedThenDefault() {
        Data.init(RuntimeEnvironment.getApplication());
        Data data = Data.getInstance();
        // KEY_DEFAULT_PREFIX plus a key names that key's default entry.
        data.saveData(Data.KEY_DEFAULT_PREFIX + "a", label("DEFAULT"), false);
        data.saveData(Data.KEY_DEFAULT_PREFIX + "b", label("DEFAULT"), false);
        data.saveData("a", label("SAVED"), false);
        // The two-argument saveData writes the board entry; the asserts below show it wins over
        // the saved "c" but is gone after init.
        data.saveData("c", label("BOARD"));
        data.saveData("c", label("SAVED"), false);
        // "a" has a saved and a default entry, so the saved one wins; "b" has only a default; "d"
        // has nothing, so a new LabelData comes back with its initial label "LABEL".
        assertEquals("SAVED", data.loadData("a", LabelData.class).label);
        assertEquals("DEFAULT", data.loadData("b", LabelData.class).label);
        assertEquals("LABEL", data.loadData("d", LabelData.class).label);
        assertEquals("BOARD", data.loadData("c", LabelData.class).label);
        // Re-initialising drops the board entry for "c", while the entry saved with false remains.
        Data.init(RuntimeEnvironment.getApplication());
        assertEquals("SAVED", Data.getInstance().loadData("c", LabelData.class).label);
    }

    private static LabelData label(String text) {
        LabelData data = new LabelData();
        data.label = text;
        return data;
    }
}
