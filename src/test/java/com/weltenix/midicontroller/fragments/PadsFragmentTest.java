/*
 * Checks that each pad count choice in the settings dialog gives a square grid of pads on the
 * first deck. For each of the three choices it opens settings, picks the count and saves. Then it
 * counts the rows by their distinct parent views and checks that the pad keys run from 1 to n.
 */
package com.weltenix.midicontroller.fragments;

import android.widget.Spinner;

import com.weltenix.midicontroller.AppTestBase;
import com.weltenix.midicontroller.R;
import com.weltenix.midicontroller.views.midicontrols.PadView;

import org.junit.Test;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;

public class PadsFragmentTest extends AppTestBase {
    /** The pad count setting shows a 2x2, 3x3 or 4x4 grid, whose pads are keyed 1..n. */
    @Test
    public void padCountSettingShowsGridWithOneBasedKeys() {
        start();
        PadsFragment fragment = (PadsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.pads1);
        for (int index = 0; index < 3; index++) {
            tap(activity.findViewById(R.id.settings));
            ((Spinner) latestDialog().findViewById(R.id.pads_count)).setSelection(index);
            tap(latestDialog().findViewById(R.id.save));
            List<PadView> pads = fragment.getPads();
            Set<Object> rows = new HashSet<>();
            for (int i = 0; i < pads.size(); i++) {
                // Keys are 1-based: list index 0 is pad-0-0-1.
                assertEquals("pad-0-0-" + (i + 1), pads.get(i).getDataKey());
                rows.add(pads.get(i).getParent());
            }
            // Choice index maps to side length index+2, for example index 1 gives 3 rows and 3*3 =
            // 9 pads.
            assertEquals(index + 2, rows.size());
            assertEquals((index + 2) * (index + 2), pads.size());
        }
    }
}
