package com.weltenix.midicontroller;

import android.preference.PreferenceManager;

import com.weltenix.midicontroller.Data.Data;
import com.weltenix.midicontroller.Data.modules.PadData;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** SplashActivity's first-run seeding of the default board. */
public class FirstRunTest extends AppTestBase {

    /** First run: the first start seeds the default board and keeps it as the defaults; a second start does not seed it again. */
    @Test
    public void defaultBoardIsSeededOnlyOnTheFirstRun() {
        start();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getBoolean(SplashActivity.PREF_FIRST_RUN, true));
        PadData pad = Data.getInstance().loadData("pad-0-0-2", PadData.class);
        assertEquals(1, pad.note.key);
        assertEquals(1, Data.getInstance().getDefaultData("pad-0-0-2", PadData.class).note.key);
        pad.note.key = 99;
        Data.getInstance().saveData("pad-0-0-2", pad);

        start();
        assertEquals(99, Data.getInstance().loadData("pad-0-0-2", PadData.class).note.key);
        assertEquals(1, Data.getInstance().getDefaultData("pad-0-0-2", PadData.class).note.key);
    }
}
