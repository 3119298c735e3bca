/*
 * Keeps every loaded board item in four maps, one per item type, all keyed by the strings Data
 * builds. get, put and keySet treat the four maps as one key space. Board is also the object Gson
 * writes to and reads from a board file.
 */
package com.weltenix.midicontroller.Data;

import com.weltenix.midicontroller.Data.modules.KnobData;
import com.weltenix.midicontroller.Data.modules.LabelData;
import com.weltenix.midicontroller.Data.modules.ModeData;
import com.weltenix.midicontroller.Data.modules.PadData;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Board {
    public Map<String, PadData> padsData = new HashMap<>();
    public Map<String, ModeData> modesData = new HashMap<>();
    /**
     * Gson uses these field names as JSON keys, so renaming labalsData or any sibling map would
     * stop existing board files from loading into it.
     */
    public Map<String, LabelData> labalsData = new HashMap<>();
    public Map<String, KnobData> knobsData = new HashMap<>();

    /**
     * Checks pads, then modes, labels and knobs, so a key present in several maps returns the
     * earliest. An unknown key gives null.
     */
    public Object get(String key) {
        if (padsData.containsKey(key)) return padsData.get(key);
        if (modesData.containsKey(key)) return modesData.get(key);
        if (labalsData.containsKey(key)) return labalsData.get(key);
        if (knobsData.containsKey(key)) return knobsData.get(key);

        return null;
    }

    /**
     * Routes by runtime type. Null, or any other type, matches no branch and is dropped without
     * error.
     */
    public void put(String key, Object data) {
        if (data instanceof PadData) {
            padsData.put(key, (PadData) data);
        }

        if (data instanceof ModeData) {
            modesData.put(key, (ModeData) data);
        }

        if (data instanceof LabelData) {
            labalsData.put(key, (LabelData) data);
        }

        if (data instanceof KnobData) {
            knobsData.put(key, (KnobData) data);
        }
    }

    public Set<String> keySet() {
        Set<String> keys = new HashSet<>();

        keys.addAll(padsData.keySet());
        keys.addAll(modesData.keySet());
        keys.addAll(labalsData.keySet());
        keys.addAll(knobsData.keySet());

        return keys;
    }
}
