/*
 * Extracts one PDF from the app's assets into internal storage and launches a viewer for it. The
 * asset's name comes from the string resource R.string.Pdf22708_pdf. runIntent runs the steps in
 * order: reject an empty name, ensure a Pdf22708 folder, copy the asset with createProviderFile,
 * turn the copy into a FileProvider content URI, and select a launch path. If a plain PDF view
 * intent resolves to any activity, openUsingGenericViewer runs and falls back to openUsingAdobe.
 * If not, openUsingAdobe runs alone; it targets a fixed package and offers a store dialog when
 * that package is absent. There is no shared state beyond the arguments passed along.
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
import android.widget.Toast;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class Pdf22708 {

    /**
     * Null is ignored so the finally block works even when a stream failed to open; close errors
     * are printed, not propagated.
     */
    private void close(final Closeable closeable) {
        if (closeable == null) return;
        try { closeable.close(); } catch (final IOException e) { e.printStackTrace(); }
    }

    /**
     * Succeeds when the folder already exists or can be made; a false result stops runIntent
     * early. The PDF itself lands in the files directory, not in this folder.
     */
    private boolean createActivityFolder(final Context context) {
        final File file = new File(context.getFilesDir() + File.separator + "Pdf22708");
        return file.exists() || file.mkdirs();
    }

    /**
     * Only a finished copy returns true. Any IOException while opening the asset, opening the
     * output, reading or writing returns false.
     */
    private boolean createProviderFile(final Context context, final String nameFile, final File file) {
        if (file.exists()) file.delete();

        InputStream myInput = null;
        OutputStream myOutput = null;
        try {
            myInput = context.getAssets().open(nameFile);
            myOutput = new FileOutputStream(file);

            // Data moves through a 1024-byte buffer until read returns -1; a 1500-byte asset needs
            // two writes, of 1024 and 476 bytes.
            final byte[] buffer = new byte[1024];
            int length;
            while ((length = myInput.read(buffer)) > 0) myOutput.write(buffer, 0, length);
            return true;
        } catch (final IOException e) {
            e.printStackTrace();
        } finally {
            close(myInput);
            close(myOutput);
        }
        return false;
    }

    /**
     * This intent has no read-grant flag. It is used for the package query.
     */
    private Intent getBasePDFIntent(final Uri uriToOpen) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uriToOpen, "application/pdf");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    /**
     * setFlags replaces all flags with the read grant, so the target viewer may read the
     * FileProvider content URI.
     */
    private Intent getDataAndTypePDFIntent(final Uri uriToOpen) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uriToOpen, "application/pdf");
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    /**
     * True whenever the query returns one or more activities, so one viewer is enough. A null
     * context, a null list or an empty list returns false.
     */
    boolean isMoreThanOnePDFReaderInstalled(final Context context, final Uri uriToOpen) {
        if (context == null) return false;

        final Intent intent = getBasePDFIntent(uriToOpen);

        final PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list;

        list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        if (list == null || list.isEmpty()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Launches the viewer limited to the fixed package. If that package is missing, a dialog
     * opens. Its positive button picks one of three store links by StoreLinks.isAmazonDevice() and
     * StoreLinks.isSamsungDevice(), and its negative button only dismisses.
     */
    void openUsingAdobe(final Context context, final Uri uriToOpen) {
        if ((context == null) || (uriToOpen == null)) return;

        final Intent adobeIntent = getDataAndTypePDFIntent(uriToOpen);
        // Pinning the package means an absent package throws ActivityNotFoundException instead of
        // opening another viewer.
        adobeIntent.setPackage("com.adobe.reader");

        try {
            context.startActivity(adobeIntent);

        } catch (final ActivityNotFoundException e) {
            try {
                final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
                builder.setTitle("Adobe Reader")
                        .setCancelable(true)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (StoreLinks.isAmazonDevice()) {
                                    StoreLinks.openStoreLink(context,
                                            "amzn://apps/android?p=com.adobe.reader",
                                            "http://www.amazon.com/gp/mas/dl/android?p=com.adobe.reader");
                                } else if (StoreLinks.isSamsungDevice()) {
                                    final String adobeSamsungAppsUrl = StoreLinks.getStoreUrl("com.adobe.reader");
                                    StoreLinks.openStoreLink(context,
                                            adobeSamsungAppsUrl,
                                            "http://www.samsungapps.com/topApps/search.as?q=PDF");
                                } else {
                                    StoreLinks.openStoreLink(context,
                                            "market://details?id=com.adobe.reader",
                                            "https://play.google.com/store/apps/details?id=com.adobe.reader");
                                }
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                builder.create().show();

            } catch (final ActivityNotFoundException e2) {
                Toast.makeText(context, R.string.market_not_installed, Toast.LENGTH_SHORT).show();
            }
        }
        // Runs for both outcomes, a started viewer or the shown dialog, once the null check has
        // passed.
        Analytics.logEvent("PDF", uriToOpen.toString());
    }

    /**
     * Starts any viewer able to show the PDF with a read grant; ActivityNotFoundException
     * redirects to openUsingAdobe.
     */
    void openUsingGenericViewer(final Context context, final Uri uriToOpen) {
        if ((context == null) || (uriToOpen == null)) return;

        final Intent intent = getDataAndTypePDFIntent(uriToOpen);

        try {
            context.startActivity(intent);
        } catch (final ActivityNotFoundException e) {
            openUsingAdobe(context, uriToOpen);
        }
    }

    /**
     * Each step depends on the previous one succeeding; a failure at any point returns without
     * opening anything.
     */
    public void runIntent(final Context context) {
        final String nameFile =
                context.getApplicationContext().getResources().getString(R.string.Pdf22708_pdf);

        if (nameFile.isEmpty()) return;

        if (!createActivityFolder(context)) return;

        // The copy keeps the asset name; getUriForFile throws IllegalArgumentException if the
        // app's FileProvider setup does not cover this path and authority.
        final File file = new File(context.getFilesDir(), nameFile);
        if (!createProviderFile(context, nameFile, file)) return;

        final Uri uriToOpen =
                FileProvider.getUriForFile(context, "com.LandaFen.Pocket_QURAN.AppsWorlds", file);

        // Example: a query with one match gives true and uses the generic path; zero matches go
        // directly to openUsingAdobe.
        if (isMoreThanOnePDFReaderInstalled(context, uriToOpen)) {
            openUsingGenericViewer(context, uriToOpen);
        } else {
            openUsingAdobe(context, uriToOpen);
        }
    }
}
