/*
 * Copies a PDF asset, named by the R.string.Pdf22718_pdf resource, into the app's private files
 * directory and asks the system to open it in a PDF viewer. runIntent is the entry point: it reads
 * the file name, makes sure a Pdf22718 folder exists, copies the asset with createProviderFile,
 * wraps the copy in a FileProvider content URI, and then picks a viewer path.
 * openUsingGenericViewer sends a view intent to any matching activity and falls back to
 * openUsingAdobe. That method targets one reader package and, if it is absent, shows a dialog
 * offering store links through StoreLinks. The class keeps no state between calls.
 */
package com.LandaFen.Pocket_QURAN.AppsWorlds;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class Pdf22718 {

    /**
     * Returns true when the folder under getFilesDir() already exists or mkdirs creates it;
     * runIntent stops at false.
     */
    private boolean createActivityFolder(final Context context) {
        final File dir = new File(context.getFilesDir() + File.separator + "Pdf22718");
        return dir.exists() || dir.mkdirs();
    }

    /**
     * Copies the asset named by source into dest and returns false on any IOException, such as a
     * missing asset, so runIntent stops before building a URI for that file.
     */
    private boolean createProviderFile(final Context context, final String source, final File dest) {
        // An earlier copy is removed so each run writes the asset afresh; the result of delete is
        // not checked.
        if (dest.exists()) {
            dest.delete();
        }

        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getAssets().open(source);
            out = new FileOutputStream(dest);
            // Copies in 1024-byte chunks: a 2500-byte asset is written as 1024, 1024 and 452
            // bytes, then read returns -1 and the loop ends.
            final byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            // Returning from inside try still runs the finally block, so both streams are closed
            // on success and on failure.
            return true;
        } catch (final IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            close(in);
            close(out);
        }
    }

    /**
     * Skips a null stream, left when opening failed before assignment, and only prints a close
     * failure so the second stream still gets closed.
     */
    private void close(final Closeable c) {
        if (c == null) {
            return;
        }

        try {
            c.close();
        } catch (final IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the view intent used only to query the package manager; it carries no read-permission
     * flag because nothing is launched with it.
     */
    private Intent getBasePDFIntent(final Uri pdfUri) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(pdfUri, "application/pdf");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    /**
     * Builds the intent that is launched; FLAG_GRANT_READ_URI_PERMISSION gives the receiving
     * viewer temporary read access to the content URI, since the file sits in this app's private
     * storage.
     */
    private Intent getDataAndTypePDFIntent(final Uri pdfUri) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(pdfUri, "application/pdf");
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    /**
     * Returns true when at least one activity accepting CATEGORY_DEFAULT can view an
     * application/pdf URI, and false when context is null or nothing matches.
     */
    boolean isMoreThanOnePDFReaderInstalled(final Context context, final Uri pdfUri) {
        if (context != null) {
            final Intent intent = getBasePDFIntent(pdfUri);

            final List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            return activities != null && !activities.isEmpty();
        }

        return false;
    }

    /**
     * Launches the view intent pinned by setPackage to one reader; if that package has no matching
     * activity, shows a dialog whose yes button opens a store page through StoreLinks and whose no
     * button closes it.
     */
    void openUsingAdobe(final Context context, final Uri pdfUri) {
        if (context == null && pdfUri == null) {
            return;
        }

        final Intent adobeIntent = getDataAndTypePDFIntent(pdfUri);
        adobeIntent.setPackage("com.adobe.reader");
        try {
            // startActivity throws ActivityNotFoundException when the pinned package is not
            // installed, which sends control to the dialog.
            context.startActivity(adobeIntent);
        } catch (final ActivityNotFoundException e1) {
            try {
                final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("Adobe Reader")
                        .setCancelable(true)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                                {
                                    public final void onClick(final DialogInterface dialog, final int which)
                                    {
                                        // The first true check among StoreLinks.isAmazonDevice() and
                                        // StoreLinks.isSamsungDevice() picks the link pair. If neither is
                                        // true, the last pair is used.
                                        if (StoreLinks.isAmazonDevice() == true) {
                                            StoreLinks.openStoreLink(context,
                                                    "amzn://apps/android?p=com.adobe.reader",
                                                    "http://www.amazon.com/gp/mas/dl/android?p=com.adobe.reader");
                                        } else {
                                            if (StoreLinks.isSamsungDevice() == true) {
                                                final String storeLink = StoreLinks.getStoreUrl("com.adobe.reader");
                                                StoreLinks.openStoreLink(context,
                                                        storeLink,
                                                        "http://www.samsungapps.com/topApps/search.as?q=PDF");
                                            } else {
                                                StoreLinks.openStoreLink(context,
                                                        "market://details?id=com.adobe.reader",
                                                        "https://play.google.com/store/apps/details?id=com.adobe.reader");
                                            }
                                        }
                                    }
                                })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener()
                                {
                                    public final void onClick(final DialogInterface dialog, final int which)
                                    {
                                        // Dismisses the dialog with no further action;
                                        // setCancelable(true) above also lets the back key dismiss
                                        // it.
                                        dialog.cancel();
                                    }
                                });
                // show returns at once; the click listeners run later, after this method has
                // already logged the event.
                builder.create().show();
            } catch (final ActivityNotFoundException e2) {
                Toast.makeText(context, R.string.market_not_installed, Toast.LENGTH_SHORT).show();
            }
        }
        // Runs on every path past the guard, whether the reader opened or the dialog was shown,
        // logging the name "PDF" with the URI string.
        Analytics.logEvent("PDF", pdfUri.toString());
    }

    /**
     * Launches the granted view intent with no package set, so the system picks a viewer; if no
     * activity accepts it, control passes to openUsingAdobe.
     */
    void openUsingGenericViewer(final Context context, final Uri pdfUri) {
        if (context == null && pdfUri == null) {
            return;
        }

        final Intent intent = getDataAndTypePDFIntent(pdfUri);
        try {
            context.startActivity(intent);
        } catch (final ActivityNotFoundException e) {
            openUsingAdobe(context, pdfUri);
        }
    }

    /**
     * Each step must succeed before the next: the file name resource must be non-empty, the folder
     * must exist and the copy must finish, or the method returns without opening anything.
     */
    public void runIntent(final Context context) {
        final String pdfFileName = context.getApplicationContext().getResources().getString(R.string.Pdf22718_pdf);
        if (pdfFileName.isEmpty()) {
            return;
        }

        if (!createActivityFolder(context)) {
            return;
        }

        // The copy is placed directly in getFilesDir() under the asset's own name, so each run
        // overwrites the previous copy made by this class.
        final File filePdf = new File(context.getFilesDir(), pdfFileName);
        if (!createProviderFile(context, pdfFileName, filePdf)) {
            return;
        }

        // getUriForFile turns the private file into a content URI under the given authority; the
        // library throws IllegalArgumentException if no path configured for that authority covers
        // the file.
        final Uri pdfUri = FileProvider.getUriForFile(context, "com.LandaFen.Pocket_QURAN.AppsWorlds", filePdf);

        // When any viewer matches, the generic intent is tried; otherwise the pinned-package path
        // runs, which ends in the store dialog when that package is missing too.
        if (isMoreThanOnePDFReaderInstalled(context, pdfUri)) {
            openUsingGenericViewer(context, pdfUri);
        } else {
            openUsingAdobe(context, pdfUri);
        }
    }
}
