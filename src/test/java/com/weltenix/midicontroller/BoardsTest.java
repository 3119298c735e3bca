/*
 * Tests of saving the board to a file, loading it back and resetting it, all driven through the
 * settings dialog as a user would drive them. Exported files are read back with Gson as Board
 * objects, so the tests check the written JSON by pad key rather than through the app. Pads are
 * changed with setLabel, which writes through Data and reloads the view. The first pad of the
 * first pads fragment serves as the visible check.
 */
package com.weltenix.midicontroller;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.weltenix.midicontroller.Data.Board;
import com.weltenix.midicontroller.Data.Data;
import com.weltenix.midicontroller.Data.modules.MidiNoteData;
import com.weltenix.midicontroller.Data.modules.PadData;
import com.weltenix.midicontroller.fragments.PadsFragment;
import com.weltenix.midicontroller.midi.MidiAssigner;
import com.weltenix.midicontroller.views.midicontrols.PadView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BoardsTest extends AppTestBase {
    private final File mBoards = new File(Environment.getExternalStorageDirectory(), "MidiPads/boards");

    @Before
    public void startWithStorage() {
        // Access is granted before start, so the app can reach storage from launch, which every
        // test here needs.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        start();
    }

    /** Export writes the board's JSON under a typed name in a new folder; an empty name is refused; an existing name asks first. */
    @Test
    public void exportWritesBoardToNewFolder() throws Exception {
        Dialog files = openExport();
        tap(files.findViewById(R.id.new_folder));
        ((TextView) files.findViewById(R.id.new_dir_name)).setText("Live");
        tap(files.findViewById(R.id.save_dir));
        // The test enters the new folder, because the save goes into whichever folder the dialog
        // is showing.
        clickFile(files, "Live");
        EditText name = files.findViewById(R.id.filename);
        name.setText("");
        tap(files.findViewById(R.id.save));
        assertEquals("Enter a name", name.getError().toString());
        name.setText("Set");
        tap(files.findViewById(R.id.save));
        File file = new File(mBoards, "Live/Set.mpb");
        // Reading one pad's note shows that the file parses as a Board with its pads filled in.
        assertEquals(15, readBoard(file).padsData.get("pad-0-0-16").note.key);

        setLabel(firstPad(), "NEW");
        files = openExport();
        clickFile(files, "Live");
        ((EditText) files.findViewById(R.id.filename)).setText("Set");
        tap(files.findViewById(R.id.save));
        // Saving to an existing name only asks first: until Yes is tapped, the file still holds
        // the first pad's old, empty label.
        assertEquals("", readBoard(file).padsData.get("pad-0-0-1").label);
        tap(((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("NEW", readBoard(file).padsData.get("pad-0-0-1").label);
    }

    /** Import of an exported board brings the changed pads back and assigns its notes; a file that is not a board shows the error dialog and keeps the board. */
    @Test
    public void importRestoresExportedBoard() throws Exception {
        // The board is saved under the name the dialog offers, which the import below finds as
        // MyBoard.mpb.
        tap(openExport().findViewById(R.id.save));
        setLabel(firstPad(), "CHANGED");
        // Every assignment is cleared, so the check below shows that the import itself assigned
        // the board's notes again.
        MidiAssigner.getInstance().reset();
        clickFile(openImport(), "MyBoard.mpb");
        assertEquals("", firstPad().<PadData>getData().label);
        assertEquals("Board imported", ShadowToast.getTextOfLatestToast());
        // This note is taken from the file, so the check covers a pad the test never touched.
        MidiNoteData hidden = readBoard(new File(mBoards, "MyBoard.mpb")).padsData.get("pad-3-11-16").note;
        assertFalse(MidiAssigner.getInstance().isNoteUnassigned(hidden.channel, hidden.key));

        // An empty file and plain text must each fail to parse as a board.
        for (String text : new String[]{"", "shopping list"}) {
            FileWriter writer = new FileWriter(new File(mBoards, "notes.mpb"));
            writer.write(text);
            writer.close();
            clickFile(openImport(), "notes.mpb");
            assertEquals("Error", shadowOf(latestDialog()).getTitle().toString());
            tap(activity.findViewById(R.id.deck2));
            assertEquals("", firstPad().<PadData>getData().label);
        }
    }

    /** Reset asks first: Cancel keeps the board, Yes loads the default board. */
    @Test
    public void resetAsksThenLoadsDefaultBoard() {
        setLabel(firstPad(), "CHANGED");
        tap(latestDialogAfter(R.id.reset_settings).getButton(AlertDialog.BUTTON_NEGATIVE));
        assertEquals("CHANGED", firstPad().<PadData>getData().label);
        // AsyncTask work now runs inline on the calling thread, so the reset has finished by the
        // time the tap returns.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        tap(latestDialogAfter(R.id.reset_settings).getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("", firstPad().<PadData>getData().label);
    }

    /**
     * Opens settings, taps one of its buttons and returns the question dialog that the button
     * shows.
     */
    private AlertDialog latestDialogAfter(int settingsButton) {
        tap(activity.findViewById(R.id.settings));
        tap(latestDialog().findViewById(settingsButton));
        return (AlertDialog) latestDialog();
    }

    private Dialog openExport() {
        tap(activity.findViewById(R.id.settings));
        tap(latestDialog().findViewById(R.id.export_settings));
        return latestDialog();
    }

    private Dialog openImport() {
        // Import asks a question first; Yes opens the file dialog.
        tap(latestDialogAfter(R.id.import_settings).getButton(AlertDialog.BUTTON_POSITIVE));
        return latestDialog();
    }

    private PadView firstPad() {
        return ((PadsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.pads1)).getPads().get(0);
    }

    private static void setLabel(PadView pad, String label) {
        PadData data = pad.getData();
        data.label = label;
        Data.getInstance().saveData(pad.getDataKey(), data);
        // The view is reloaded so that getData on it returns the label just saved.
        pad.loadData();
    }

    private static Board readBoard(File file) throws Exception {
        // The \\A delimiter makes next() return the whole file as one token.
        try (Scanner scanner = new Scanner(file).useDelimiter("\\A")) {
            return new Gson().fromJson(scanner.next(), Board.class);
        }
    }

    public static void clickFile(Dialog files, String name) {
        RecyclerView list = files.findViewById(R.id.files);
        // Only the rows laid out at the moment are searched, so a name scrolled out of view counts
        // as not listed.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.title)).getText().toString())) {
                tap(row);
                return;
            }
        }
        // Failing here names the missing entry, instead of letting a later check fail without
        // saying why.
        throw new AssertionError(name + " not listed");
    }
}
