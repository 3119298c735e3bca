/*
 * Central store for board items. Each pad, mode, label and knob lives in an in-memory Board cache,
 * and also as JSON in the default SharedPreferences under a key built by the get...Key helpers.
 * loadData tries the cache, then preferences, then the "default-" prefixed key, then a new
 * instance. saveData updates the cache and preferences together. Imports parse a whole Board,
 * register its MIDI notes and write every entry to preferences. init must run before getInstance,
 * which otherwise returns null.
 */
package com.weltenix.midicontroller.Data;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.weltenix.midicontroller.Data.modules.DataWithNotes;
import com.weltenix.midicontroller.Data.modules.ModeData;
import com.weltenix.midicontroller.Data.modules.PadData;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Data {

    private static Data instance;
    public static final int PADS_COUNT = 16;

    public static final int DECK_COUNT = 4;
    public static final int MODES_COUNT = 12;
    public static final int EFFECT_NUM_OF_EFFECTS = 3;
    public static final int EFFECT_MAIN_PADS_COUNT = 6;
    public static final int EFFECT_PADS_COUNT = 5;
    public static final int EFFECT_LABELS_COUNT = 2;
    public static final int EFFECT_BOARD_COUNT = 2;

    public static final String KEY_DEFAULT_PREFIX="default-";

    private SharedPreferences prefs;
    /**
     * The editor is taken once and reused for every write. Each saveData calls apply, which
     * commits asynchronously.
     */
    private SharedPreferences.Editor editor;
    private final Gson gson;
    private Board board;
    public AppSettings appSettings;
    private final Context mContext;

    /**
     * Walks 4 decks x 12 modes x 16 pads = 768 keys. Each pad is loaded (built from defaults if it
     * was never saved), given the source's colors and saved, so one call writes 768 preference
     * entries.
     */
    public void saveColorsToAllPads(PadData sourcePad) {
        for(int deck = 0; deck < DECK_COUNT; deck++) {
            for(int mode = 0; mode < MODES_COUNT; mode++) {
                for (int pad = 1; pad <= PADS_COUNT; pad++) { // pad keys are 1-based, as PadsFragment makes them
                    String padKey = getPadDataKey(deck,mode,pad);
                    PadData padData = loadData(padKey,PadData.class);
                    padData.copyColors(sourcePad);
                    saveData(padKey,padData);
                }
            }
        }
    }

    /**
     * Copies only the label to the same mode index on every deck. For example "mode-2-5" updates
     * "mode-0-5" through "mode-3-5". A key without a dash is ignored.
     */
    public void saveModeLabelToAllDecks(String modeKey, ModeData modeData) {
        int mode = getModeIndex(modeKey);
        if(mode == -1) return;

        for(int deck = 0; deck < DECK_COUNT; deck++) {
            String key = getModeDataKey(deck,mode);
            ModeData data = loadData(key,ModeData.class);
            data.label = modeData.label;
            saveData(key,data);
        }
    }

    private Data(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        editor = prefs.edit();
        gson = new Gson();
        board = new Board();
        appSettings = new AppSettings();
        appSettings.load(context);
        mContext = context;
    }

    public static void init(Context context) {
        instance = new Data(context);
    }

    public static Data getInstance() {
        return instance;
    }

    /**
     * Replaces the board with the bundled "default.mpb" asset through the stream import. Any
     * failure is logged, not rethrown.
     */
    public void reset() {
        AssetManager manager = mContext.getAssets();
        try {
            InputStream stream = manager.open("default.mpb");
            importBoard(stream);
        } catch (Exception ex) {
            Log.e("apptest", Log.getStackTraceString(ex));
            ex.printStackTrace();
        }
    }

    public void saveAppSettings(AppSettings settings) {
        appSettings = settings;
        appSettings.save(mContext);
    }

    /**
     * Serializes only the cached Board, which starts empty, so only items loaded, saved or
     * imported during this run reach the file. Missing parent folders are created, and the media
     * scanner is asked to index the file.
     */
    public void exportBoard(File file, Context context) throws Exception {
        file.getParentFile().mkdirs();
        Gson gson = new Gson();
        String json = gson.toJson(board);

        FileOutputStream stream = new FileOutputStream(file);
        try {
            stream.write(json.getBytes());
        } finally {
            stream.close();
        }
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }

    /**
     * Lines are rejoined with newlines before parsing. After a successful parse every imported key
     * overwrites its preference entry. Keys absent from the file keep their stored values but
     * leave the cache, so loadData reads them back from preferences.
     */
    public void importBoard(File file) throws Exception {
        StringBuilder json = new StringBuilder();
        BufferedReader reader = new BufferedReader(new FileReader(file));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                json.append(line);
                json.append('\n');
            }
        } finally {
            reader.close();
        }

        Gson gson = new Gson();
        // An empty file gives no board; the current one is kept and the caller shows the error.
        Board imported = gson.fromJson(json.toString(), Board.class);
        if (imported == null)
            throw new Exception("Not a board file");
        board = imported;

        assignNotes();

        saveAllData();
    }

    public void importBoard(InputStream stream) throws Exception {
        StringBuilder json = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
        String line;
        while ((line = reader.readLine()) != null) {
            json.append(line);
            json.append('\n');
        }
        reader.close();

        Gson gson = new Gson();
        board = gson.fromJson(json.toString(), Board.class);

        assignNotes();

        saveAllData();
    }

    /**
     * Each item that carries notes registers them with MidiAssigner under its own key. Items of
     * other types are skipped.
     */
    private void assignNotes() {
        for(String key : board.keySet()) {
            Object data = board.get(key);
            if(data instanceof DataWithNotes) {
                ((DataWithNotes) data).assignNotes(key);
            }
        }
    }

    private void saveAllData() {
        for(String key : board.keySet()) {
            saveData(key, board.get(key), false);
        }
    }

    /**
     * Stores every cached item under "default-" plus its key; for example "pad-0-0-1" is kept as
     * "default-pad-0-0-1". getDefaultData reads these for keys that have no saved value.
     */
    public void saveCurrentBoardAsDefault() {
        for(String key : board.keySet()) {
            saveData(KEY_DEFAULT_PREFIX +key, board.get(key), false);
        }
    }

    /**
     * Returns null only when no default is stored and clazz cannot be built by its no-argument
     * constructor, because that exception is swallowed.
     */
    public <T> T getDefaultData(String key, Class<T> clazz) {
        T data = null;
        if(prefs.contains(KEY_DEFAULT_PREFIX+key)) {
            String json = prefs.getString(KEY_DEFAULT_PREFIX+key, null);
            if (json != null) {
                data = gson.fromJson(json,clazz);
            }
        }

        // No stored default: fall back to a fresh instance
        if(data == null) {
            try {
                data = clazz.newInstance();
            }catch (Exception ex){}
        }

        return data;
    }

    /**
     * A found or created item is put into the board, so later calls return that same object, and
     * edits to it show in the board even before saveData runs. The unchecked cast relies on the
     * cached item under this key having the requested class.
     */
    public <T> T loadData(String key, Class<T> clazz) {
        if(board.get(key) != null) return (T) board.get(key);

        T data = null;
        if(prefs.contains(key)) {
            String json = prefs.getString(key, null);
            if (json != null) {
                data = gson.fromJson(json,clazz);
            }
        }

        if(data == null) {
            data = getDefaultData(key,clazz);
        }

        if(data != null) {
            board.put(key,data);
        }

        return data;
    }

    public void saveData(String key, Object data) {
        saveData(key,data,true);
    }

    /**
     * With saveToBoard false only preferences change, and the cache keeps whatever object it
     * already holds under the key.
     */
    public void saveData(String key, Object data, boolean saveToBoard) {
        if(saveToBoard) {
            board.put(key, data);
        }

        editor.putString(key,gson.toJson(data));
        editor.apply();
    }

    /**
     * For example deck 1, mode 3, pad 7 gives "pad-1-3-7". The effect keys use "E" or "EB" where
     * the deck number would be, so they cannot match a deck pad key.
     */
    public String getPadDataKey(int deck, int mode, int pad) {
        return "pad-" + deck + "-" + mode + "-" + pad;
    }

    public String getEffectBoardPadDataKey(int effectBoard, int pad) {
        return "pad-EB-"+effectBoard+"-"+pad;
    }

    public String getEffectPadDataKey(int effectGroup, int effect,  int pad) {
        return "pad-E-" + effectGroup+"-" + effect +"-" + pad;
    }

    public String getModeDataKey(int deck, int mode) {
        return "mode-"+deck+"-"+mode;
    }

    /**
     * Takes the number after the last dash, so "mode-2-5" gives 5. Null, empty or dashless keys
     * give -1, and a non-numeric last part makes parseInt throw NumberFormatException.
     */
    private int getModeIndex(String modeKey) {
        if(TextUtils.isEmpty(modeKey)) return -1;
        String[] parts = modeKey.split("-");
        if(parts.length<=1) return -1;
        return Integer.parseInt(parts[parts.length-1]);
    }

    public String getEffectLabelDataKey(int effectBoard, int effect, int pad) {
        return "effect_label-"+effectBoard+"-"+effect+"-"+pad;
    }

    public String getEffectKnobKey(int effectGroup, int effect) {
        return "effect_knob-"+effectGroup+"-"+effect;
    }
}
