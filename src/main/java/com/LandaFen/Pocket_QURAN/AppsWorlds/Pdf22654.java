/*
 * Copies a PDF bundled in the app's assets into internal storage and asks another app to display
 * it. runIntent drives the whole sequence: it reads the asset name from a string resource, ensures
 * a folder exists, copies the asset into the files directory, wraps that file in a FileProvider
 * content URI, and then picks a viewing path. One path lets the system choose a viewer. The other
 * pins the intent to one package and offers a store link when that package is missing. The class
 * keeps no fields, so every call starts from scratch.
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

public class Pdf22654 {

    // Close a resource
    private void close(Closeable closeable) {
        // A null resource means there is nothing to close, so callers may pass streams that never
        // opened.
        if (closeable == null) {
            return;
        }
        try {
            // Close failures are only logged, so the caller's second close still runs even if the
            // first one fails.
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Create directory
    private boolean createActivityFolder(Context context) {
        File folder = new File(context.getFilesDir() + File.separator + "Pdf22654");
        // An existing folder counts as success; otherwise mkdirs creates it with any missing
        // parents, and a false result makes runIntent stop.
        boolean success = folder.exists();
        if (!success)
            success = folder.mkdirs();
        return success;
    }

    // Create file for File Provider
    private boolean createProviderFile(Context context, String filename, File fileForProvider) {
        // Any earlier copy is removed first, so each run rewrites the file from the current asset.
        if (fileForProvider.exists())
            fileForProvider.delete();
        InputStream stream = null;
        OutputStream output = null;
        try {
            // A missing asset name makes open throw IOException, so the method returns false and
            // runIntent stops before building a URI.
            stream = context.getAssets().open(filename);
            output = new FileOutputStream(fileForProvider);
            byte data[] = new byte[1024];
            int count;
            // read returns -1 at end of stream, which ends the loop; a 2500-byte asset is written
            // in chunks of 1024, 1024 and 452 bytes.
            while ((count = stream.read(data)) > 0)
                output.write(data, 0, count);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // The finally block runs on both the true and the false return, and either stream may
            // still be null here if opening failed.
            close(stream);
            close(output);
        }
        return true;
    }

    // Intent to view a PDF
    private Intent getBasePDFIntent(Uri data) {
        // No permission flag is set here because this intent is only used to query the package
        // manager, never to start an activity.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(data, "application/pdf");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    private Intent getDataAndTypePDFIntent(Uri data) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(data, "application/pdf");
        // The read grant lets the receiving app open a content URI that belongs to this app's
        // FileProvider.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    boolean isMoreThanOnePDFReaderInstalled(Context context, Uri data) {
        boolean readerInstalled = false;
        if (context != null) {
            PackageManager packageManager = context.getPackageManager();
            Intent intent = getBasePDFIntent(data);
            // MATCH_DEFAULT_ONLY keeps only activities that accept CATEGORY_DEFAULT, the same set
            // that startActivity could pick for this intent.
            List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (list != null && !list.isEmpty())
                readerInstalled = true;
        }
        return readerInstalled;
    }

    void openUsingAdobe(final Context context, final Uri data) {
        if (context == null && data == null)
            return;
        Intent intent = getDataAndTypePDFIntent(data);
        // Pinning the package makes startActivity throw ActivityNotFoundException when that single
        // app is absent, which leads to the dialog below.
        intent.setPackage("com.adobe.reader");
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException notFound) {
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("Adobe Reader")
                        .setCancelable(true)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public final void onClick(DialogInterface dialog, int which) {
                                // The device checks in StoreLinks pick the store, and each
                                // openStoreLink call passes an app-store URI plus a web fallback
                                // URL.
                                if (StoreLinks.isAmazonDevice())
                                    StoreLinks.openStoreLink(context, "amzn://apps/android?p=com.adobe.reader", "http://www.amazon.com/gp/mas/dl/android?p=com.adobe.reader");
                                else if (StoreLinks.isSamsungDevice()) {
                                    String samsungStoreUrl = StoreLinks.getStoreUrl("com.adobe.reader");
                                    StoreLinks.openStoreLink(context, samsungStoreUrl, "http://www.samsungapps.com/topApps/search.as?q=PDF");
                                } else
                                    StoreLinks.openStoreLink(context, "market://details?id=com.adobe.reader", "https://play.google.com/store/apps/details?id=com.adobe.reader");
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public final void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                builder.create().show();
            } catch (ActivityNotFoundException e2) {
                // Reached only if building or showing the dialog throws ActivityNotFoundException,
                // and it shows a short notice instead.
                Toast.makeText(context, R.string.market_not_installed, Toast.LENGTH_SHORT).show();
            }
        }
        // Logged after either branch, so the event marks an attempt whether the viewer started or
        // the dialog appeared.
        Analytics.logEvent("PDF", data.toString());
    }

    void openUsingGenericViewer(Context context, Uri data) {
        if (context == null && data == null)
            return;
        Intent intent = getDataAndTypePDFIntent(data);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException notFound) {
            // When no activity handles the unpinned intent, control falls back to the
            // pinned-package path and its store dialog.
            this.openUsingAdobe(context, data);
        }
    }

    // Copy the bundled PDF and open it in a viewer
    public void runIntent(Context context) {
        String pdfFilename = context.getApplicationContext().getResources().getString(R.string.Pdf22654_pdf);
        // An empty resource value turns the feature off: nothing is copied and no viewer starts.
        if (pdfFilename.equals(""))
            return;
        if (!this.createActivityFolder(context))
            return;
        File fileForProvider = new File(context.getFilesDir(), pdfFilename);
        if (!this.createProviderFile(context, pdfFilename, fileForProvider))
            return;
        // The authority must match a FileProvider declared in the manifest whose paths include
        // this file, otherwise getUriForFile throws IllegalArgumentException.
        Uri data = FileProvider.getUriForFile(context, "com.LandaFen.Pocket_QURAN.AppsWorlds", fileForProvider);
        // If no activity matches, the pinned path runs; if any does, the generic path runs and can
        // still fall back to the pinned one.
        if (!this.isMoreThanOnePDFReaderInstalled(context, data))
            this.openUsingAdobe(context, data);
        else
            this.openUsingGenericViewer(context, data);
    }
}
