/*
 * Checks the launcher end to end under Robolectric with a PDF viewer installed. The list must hold
 * one row per PDFS entry, and comparing the set size with the count catches two entries that share
 * a name. Tapping a row must start a view intent for that row name's content URI.
 */
package com.LandaFen.Pocket_QURAN.AppsWorlds;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListAdapter;
import java.util.HashSet;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void listsOnePdfPerClassAndOpensTheTappedOne() throws Exception {
        PdfClassesTest.installViewer("com.example.viewer", "content", "application/pdf");
        MainActivity activity = PdfClassesTest.startLauncher();
        ListAdapter adapter = activity.getListAdapter();

        Set<Object> names = new HashSet<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(adapter.getItem(i));
        }
        assertEquals(MainActivity.PDFS.length, adapter.getCount());
        assertEquals(adapter.getCount(), names.size());

        // The last row, position PDFS.length-1, shows that the position-to-entry mapping still
        // holds at the far end of the array.
        int last = adapter.getCount() - 1;
        shadowOf(activity.getListView()).performItemClick(last);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(PdfClassesTest.contentUri((String) adapter.getItem(last)), intent.getData());
    }
}
