/*
 * Calls each PDFS opener directly rather than through the list. For each branch it checks, a test
 * sets up Robolectric's package manager to force it: a PDF viewer installed, nothing installed,
 * activity checking on so the fallback start fails and a dialog shows, or asset names that do not
 * exist. setUp supplies a fresh launcher whose files folder the tests inspect. Started intents are
 * popped with getNextStartedActivity and log lines are read with ShadowLog, so each entry is
 * checked on its own.
 */
package com.LandaFen.Pocket_QURAN.AppsWorlds;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Runs every class the launcher lists through each branch of its runIntent. */
@RunWith(RobolectricTestRunner.class)
public class PdfClassesTest {

    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        activity = startLauncher();
    }

    /**
     * Starts the launcher. FileProvider keeps each authority's roots for the life of the process,
     * while each test here has its own files folder: the roots are forgotten first.
     */
    static MainActivity startLauncher() throws Exception {
        // sCache is a private static map, so it is read with get(null); if the library renames it,
        // getDeclaredField throws and every test here fails in setUp.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Installs an app whose activity views URIs of the given scheme (and type, if any). */
    static void installViewer(String packageName, String scheme, String type) throws Exception {
        // An implicit startActivity only resolves to filters that list the default category, so
        // without it no installed viewer would match.
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        // With a null type the filter matches only intents that carry no MIME type, which is how
        // the store and web links are sent.
        if (type != null) {
            filter.addDataType(type);
        }
        ComponentName component = new ComponentName(packageName, packageName + ".View");
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    /**
     * The URI an opener is expected to start for an asset it copied into the files folder; it
     * depends only on the asset name.
     */
    static Uri contentUri(String asset) {
        return Uri.parse("content://com.LandaFen.Pocket_QURAN.AppsWorlds/files/" + asset);
    }

    private String asset(MainActivity.Entry entry) {
        return activity.getString(entry.name);
    }

    @Test
    public void eachClassCopiesItsAssetAndOpensItInAViewer() throws Exception {
        installViewer("com.example.viewer", "content", "application/pdf");
        for (MainActivity.Entry entry : MainActivity.PDFS) {
            String asset = asset(entry);
            entry.opener.runIntent(activity);

            // The path is relative to the working directory, so this test must run from the module
            // folder. The asset name also serves as the failure message.
            assertArrayEquals(asset, Files.readAllBytes(Paths.get("src/main/assets", asset)),
                    Files.readAllBytes(new File(activity.getFilesDir(), asset).toPath()));
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(asset, Intent.ACTION_VIEW, intent.getAction());
            assertEquals(asset, contentUri(asset), intent.getData());
            assertEquals(asset, "application/pdf", intent.getType());
            assertTrue(asset, (intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            assertNull(asset, intent.getPackage());
        }
    }

    @Test
    public void withoutAViewerEachClassOpensAdobeReaderAndLogsTheEvent() {
        // Nothing is installed and activity checking is still off, so the start to the uninstalled
        // reader package is recorded instead of failing.
        for (MainActivity.Entry entry : MainActivity.PDFS) {
            String asset = asset(entry);
            entry.opener.runIntent(activity);

            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(asset, "com.adobe.reader", intent.getPackage());
            assertEquals(asset, contentUri(asset), intent.getData());
            assertTrue(asset, (intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            // Only log entry 0 is read, so the clear below is needed to keep the next entry's line
            // at index 0.
            assertEquals(asset, "PDF: " + contentUri(asset),
                    ShadowLog.getLogsForTag("Analytics").get(0).msg);
            ShadowLog.clear();
        }
    }

    /** Runs each class with no viewer and no Adobe Reader, so that it shows its dialog. */
    private AlertDialog showDialog(MainActivity.Entry entry) {
        // With checking on, a start that nothing resolves throws ActivityNotFoundException, so the
        // start to the reader package fails and the dialog path is taken. The setting stays on for
        // the rest of the test.
        shadowOf(activity.getApplication()).checkActivities(true);
        entry.opener.runIntent(activity);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String asset = asset(entry);
        assertTrue(asset, dialog.isShowing());
        TextView title = dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle);
        assertEquals(asset, "Adobe Reader", title.getText().toString());
        // A start that throws is not recorded, so any intent here would mean the opener started
        // something besides showing the dialog.
        assertNull(asset, shadowOf(activity).getNextStartedActivity());
        assertEquals(asset, "PDF: " + contentUri(asset),
                ShadowLog.getLogsForTag("Analytics").get(0).msg);
        ShadowLog.clear();
        return dialog;
    }

    /**
     * Column 0 is set as Build.MANUFACTURER, column 1 is the store-app link and column 2 the web
     * link; assertYesOpens picks column 1 or 2 through its link argument.
     */
    private static final String[][] STORES = {
            // manufacturer, store app link, web link
            {"Amazon", "amzn://apps/android?p=com.adobe.reader",
                    "http://www.amazon.com/gp/mas/dl/android?p=com.adobe.reader"},
            {"samsung", "samsungapps://ProductDetail/com.adobe.reader",
                    "http://www.samsungapps.com/topApps/search.as?q=PDF"},
            {"Google", "market://details?id=com.adobe.reader",
                    "https://play.google.com/store/apps/details?id=com.adobe.reader"},
    };

    /** Clicks Yes in each class's dialog on each kind of device: the given link of that store opens. */
    private void assertYesOpens(int link) {
        for (String[] store : STORES) {
            // The expected link depends on the maker, so it is set before each dialog; 3 makers
            // times 112 entries gives 336 dialogs per call.
            ShadowBuild.setManufacturer(store[0]);
            for (MainActivity.Entry entry : MainActivity.PDFS) {
                AlertDialog dialog = showDialog(entry);
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                shadowOf(Looper.getMainLooper()).idle();

                Intent intent = shadowOf(activity).getNextStartedActivity();
                assertEquals(asset(entry) + " on " + store[0], Uri.parse(store[link]), intent.getData());
                // Exactly one start per click; a second intent would mean both the store link and
                // the web link were opened.
                assertNull(shadowOf(activity).getNextStartedActivity());
                assertFalse(dialog.isShowing());
            }
        }
    }

    @Test
    public void yesOpensTheStoreAppThatFitsTheDevice() throws Exception {
        // All three store-app schemes resolve, so with checking on, each store link opens and
        // column 1 is expected.
        installViewer("com.amazon.venezia", "amzn", null);
        installViewer("com.sec.android.app.samsungapps", "samsungapps", null);
        installViewer("com.android.vending", "market", null);
        assertYesOpens(1);
    }

    @Test
    public void yesOpensTheWebPageWhenThatStoreAppIsMissing() throws Exception {
        // Only http and https resolve, so each store-app link throws and the web link, column 2,
        // is expected. The two calls give one component with two filters.
        installViewer("com.example.browser", "http", null);
        installViewer("com.example.browser", "https", null);
        assertYesOpens(2);
    }

    @Test
    public void noClosesTheDialogAndOpensNothing() {
        for (MainActivity.Entry entry : MainActivity.PDFS) {
            AlertDialog dialog = showDialog(entry);
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            // The looper is idled before the checks, so any start posted by the click would
            // already be recorded.
            shadowOf(Looper.getMainLooper()).idle();

            assertFalse(asset(entry), dialog.isShowing());
            assertNull(asset(entry), shadowOf(activity).getNextStartedActivity());
        }
    }

    @Test
    public void aClassWhoseAssetIsMissingStartsNothing() {
        // The app's resources name an asset that is not bundled.
        final Context app = activity.getApplicationContext();
        // Every string id resolves to missing.pdf, while assets, metrics and configuration come
        // from the real app.
        final Resources missing = new Resources(app.getAssets(), app.getResources().getDisplayMetrics(),
                app.getResources().getConfiguration()) {
            @Override
            public String getString(int id) {
                return "missing.pdf";
            }
        };
        // Only lookups through getApplicationContext().getResources() see the fake; startActivity,
        // getFilesDir and this wrapper's own resources still go to the activity.
        Context context = new ContextWrapper(activity) {
            @Override
            public Context getApplicationContext() {
                return new ContextWrapper(app) {
                    @Override
                    public Resources getResources() {
                        return missing;
                    }
                };
            }
        };
        for (MainActivity.Entry entry : MainActivity.PDFS) {
            entry.opener.runIntent(context);

            // The test requires no start, no dialog and no file for a missing asset.
            // getLatestDialog is null here because this test shows no dialog of its own.
            assertNull(asset(entry), shadowOf(activity).getNextStartedActivity());
            assertNull(asset(entry), ShadowDialog.getLatestDialog());
            assertFalse(asset(entry), new File(activity.getFilesDir(), "missing.pdf").exists());
        }
    }
}
