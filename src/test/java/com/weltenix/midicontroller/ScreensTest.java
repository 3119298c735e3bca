/*
 * Checks which deck layout the main screen shows for each layout setting and screen size. Each
 * test starts the app with default settings and checks the screen, then saves another layout and
 * starts the app again. One shared check covers both layouts. It looks for the views that exist
 * only in the two-deck layout, checks the pads and the default mode label, and switches tabs.
 */
package com.weltenix.midicontroller;

import android.view.View;
import android.view.ViewGroup;

import com.weltenix.midicontroller.Data.AppSettings;
import com.weltenix.midicontroller.Data.Data;
import com.weltenix.midicontroller.Data.modules.ModeData;
import com.weltenix.midicontroller.fragments.PadsFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

public class ScreensTest extends AppTestBase {
    /** The first run loads the default board; Auto picks the one-deck screen on a small screen, the layout setting Two decks overrides it. */
    @Test
    public void smallScreenShowsOneDeckUnlessTwoDecksIsSet() {
        start();
        assertScreen(false);
        // Saving Two decks before the second start overrides Auto, so the same small screen now
        // has the second deck's views.
        startWithLayout(AppSettings.LAYOUT_INDEX_TWO_DECKS);
        assertScreen(true);
    }

    /** Auto picks the two-deck screen on a large screen; the layout setting One deck overrides it. */
    @Test
    @Config(qualifiers = "sw600dp")
    public void largeScreenShowsTwoDecksUnlessOneDeckIsSet() {
        start();
        assertScreen(true);
        startWithLayout(AppSettings.LAYOUT_INDEX_ONE_DECK);
        assertScreen(false);
    }

    /**
     * Saves fresh settings with only the layout changed, so the other fields keep the defaults
     * that a new AppSettings holds. It must run before start() so the new screen reads the saved
     * layout.
     */
    private void startWithLayout(int layoutIndex) {
        AppSettings settings = new AppSettings();
        settings.layoutIndex = layoutIndex;
        settings.save(RuntimeEnvironment.getApplication());
        start();
    }

    /**
     * Every pads fragment on screen must hold 16 pads, the default count. pads2, modes2 and deck4
     * exist only in the two-deck layout, while deck2 is visible in both. The last step taps the
     * second tab, so this check must come last after each start because the pads are hidden
     * afterwards.
     */
    private void assertScreen(boolean twoDecks) {
        for (int id : twoDecks ? new int[]{R.id.pads1, R.id.pads2} : new int[]{R.id.pads1})
            assertEquals(16, ((PadsFragment) activity.getSupportFragmentManager().findFragmentById(id)).getPads().size());
        assertEquals(twoDecks, activity.findViewById(R.id.pads2) != null);
        assertEquals(twoDecks, activity.findViewById(R.id.modes2) != null);
        assertEquals(twoDecks, activity.findViewById(R.id.deck4) != null);
        assertEquals("HOT CUE", Data.getInstance().loadData("mode-0-0", ModeData.class).label);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.deck2).getVisibility());
        // The second child of main_tabs is the effects tab: tapping it shows effects1_container
        // and sets the pads container to GONE rather than INVISIBLE.
        tap(((ViewGroup) activity.findViewById(R.id.main_tabs)).getChildAt(1));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.effects1_container).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.pads1_container).getVisibility());
    }
}
