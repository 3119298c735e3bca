/*
 * Tests of the file dialog that the settings' export button opens. They cover how a file name
 * splits into base name and extension, which entries the list shows, the new-folder form, moving
 * up and down folders, and the overwrite question. Each test creates its entries in the boards
 * folder and then starts the app through openExport, so the dialog lists them when it opens.
 */
package com.weltenix.filedialogs;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.weltenix.midicontroller.AppTestBase;
import com.weltenix.midicontroller.BoardsTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FileDialogTest extends AppTestBase {
    /**
     * The export dialog opens in this folder; the path view shows it relative to external storage,
     * as /MidiPads/boards.
     */
    private final File mBoards = new File(Environment.getExternalStorageDirectory(), "MidiPads/boards");

    /** The extension is what follows the last dot, if anything does; the base name drops folders and extension, and a dot in a folder is no extension. */
    @Test
    public void extensionAndBaseNameRules() {
        assertEquals("gz", Common.getFileExtension(new File("a.tar.gz")));
        assertNull(Common.getFileExtension("notes"));
        assertNull(Common.getFileExtension("notes."));
        assertNull(Common.getFileExtension((File) null));
        assertEquals("a.tar", Common.getBaseFileName("dir/a.tar.gz"));
        assertEquals("notes", Common.getBaseFileName("notes"));
        assertEquals("notes", Common.getBaseFileName("notes."));
        assertEquals("notes", Common.getBaseFileName("my.boards/notes"));
    }

    /** The list shows folders first, then only files of the extension (only folders when asked); a new folder needs a new, non-empty name. */
    @Test
    public void listAndNewFolderRules() throws Exception {
        // Names ending in a slash become folders. c.MPB is left out of the list, so the extension
        // match is case sensitive; a.txt and the bare d are left out as well.
        Dialog files = openExport("z/", "b.mpb", "a.txt", "c.MPB", "d");
        RecyclerView list = files.findViewById(R.id.files);
        assertEquals(2, list.getChildCount());
        assertEquals("z", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertEquals("b.mpb", ((TextView) list.getChildAt(1).findViewById(R.id.title)).getText().toString());
        // A separate adapter in folders-only mode, over the same folder, counts just the folder z.
        FilesAdapter folders = new FilesAdapter(activity);
        folders.setOnlyDirectories(true);
        folders.setLocation(mBoards);
        assertEquals(1, folders.getItemCount());

        tap(files.findViewById(R.id.new_folder));
        TextView name = files.findViewById(R.id.new_dir_name);
        // Saving with an empty name field sets an error on the field instead of creating a folder.
        tap(files.findViewById(R.id.save_dir));
        assertEquals("Enter a name", name.getError().toString());
        name.setText("z");
        tap(files.findViewById(R.id.save_dir));
        assertEquals("A folder with this name already exists", name.getError().toString());
        tap(files.findViewById(R.id.cancel_dir));
        assertTrue(files.findViewById(R.id.new_folder).isEnabled());
    }

    /** Up stops at the storage root; a tapped file gives its name; Cancel on the overwrite question keeps file and dialog. */
    @Test
    public void upNameAndOverwriteCancelRules() throws Exception {
        Dialog files = openExport("b.mpb");
        TextView path = files.findViewById(R.id.path);
        tap(files.findViewById(R.id.dir_up));
        assertEquals("/MidiPads", path.getText().toString());
        tap(files.findViewById(R.id.dir_up));
        // At this third tap the dialog is already at the root, so the path stays "/".
        tap(files.findViewById(R.id.dir_up));
        assertEquals("/", path.getText().toString());
        BoardsTest.clickFile(files, "MidiPads");
        BoardsTest.clickFile(files, "boards");
        BoardsTest.clickFile(files, "b.mpb");
        // The tapped file's name goes into the name field without its extension.
        assertEquals("b", ((EditText) files.findViewById(R.id.filename)).getText().toString());
        tap(files.findViewById(R.id.save));
        tap(((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE));
        // The file was created empty, so a length of zero shows that Cancel left it unwritten.
        assertEquals(0, new File(mBoards, "b.mpb").length());
        assertTrue(files.isShowing());
    }

    /** An extension given with its dot lists its files, and the name saved under it has one dot. */
    @Test
    public void dottedExtensionListsAndNamesLikeAPlainOne() throws Exception {
        openExport("b.mpb");
        // This dialog opens over the export dialog, with the extension written as ".mpb"; clicking
        // b.mpb only works if the dotted extension still lists it.
        FileDialog.showSaveFileDialog(activity.getSupportFragmentManager(), 0, mBoards, "b", ".mpb");
        idle();
        Dialog files = latestDialog();
        BoardsTest.clickFile(files, "b.mpb");
        tap(files.findViewById(R.id.save));
        // The overwrite question appears, so the saved name resolved to the existing b.mpb rather
        // than to a name with two dots.
        assertEquals(activity.getString(R.string.file_exists), shadowOf((AlertDialog) latestDialog()).getMessage().toString());
    }

    private Dialog openExport(String... names) throws Exception {
        // Storage access is granted before any entry is written or the app starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        mBoards.mkdirs();
        for (String name : names)
            if (name.endsWith("/"))
                new File(mBoards, name).mkdir();
            else
                new FileWriter(new File(mBoards, name)).close();
        start();
        tap(activity.findViewById(R.id.settings));
        tap(latestDialog().findViewById(R.id.export_settings));
        return latestDialog();
    }
}
