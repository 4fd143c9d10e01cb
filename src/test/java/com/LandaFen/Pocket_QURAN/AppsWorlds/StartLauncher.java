/*
 * Prints the launcher's row count and each row to standard output. When a row equals the open
 * system property, it taps that row and prints the started intent and every Analytics log line.
 * Without -Dopen, open is null and equals(null) is false, so nothing is tapped. If a tap starts
 * nothing, "started null" is printed. It asserts nothing, so it passes whatever it prints.
 */
package com.LandaFen.Pocket_QURAN.AppsWorlds;

import static org.robolectric.Shadows.shadowOf;

import android.widget.ListAdapter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start, not a test: runs the launcher in its host here, Robolectric, prints the PDFs it
 * lists and taps the one named by -Dopen (for example -Dopen=Pdf22609.pdf), printing what opens.
 */
@RunWith(RobolectricTestRunner.class)
public class StartLauncher {

    @Test
    public void start() throws Exception {
        MainActivity activity = PdfClassesTest.startLauncher();
        ListAdapter adapter = activity.getListAdapter();
        System.out.println("The launcher lists " + adapter.getCount() + " PDFs:");
        String open = System.getProperty("open");
        for (int i = 0; i < adapter.getCount(); i++) {
            System.out.println("  " + adapter.getItem(i));
            if (adapter.getItem(i).equals(open)) {
                shadowOf(activity.getListView()).performItemClick(i);
                System.out.println("    tapped: started " + shadowOf(activity).getNextStartedActivity());
                for (ShadowLog.LogItem event : ShadowLog.getLogsForTag("Analytics")) {
                    System.out.println("    logged: " + event.msg);
                }
            }
        }
    }
}
