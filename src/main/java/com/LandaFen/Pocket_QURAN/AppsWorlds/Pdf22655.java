/*
 * Extracts a PDF named by a string resource from the assets into the app's files directory and
 * hands it to a viewer app. runIntent calls the private helpers in order: it makes the folder,
 * copies the asset, and turns the file into a FileProvider URI. It then asks the package manager
 * whether any activity can view a PDF. It then opens the document through a system-chosen viewer
 * or a single pinned package, with a store-link dialog as the last resort. No state is shared
 * between calls.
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

public class Pdf22655 {
    private void close(Closeable closeable) {
        // A null argument returns at once, so the finally block can pass streams that were never
        // assigned.
        if(closeable == null)
            return;
        try {
            // A failed close is only logged, so the second close in the finally block still runs.
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private boolean createActivityFolder(Context context) {
        File folder = new File(context.getFilesDir() + File.separator + "Pdf22655");
        // An existing folder is accepted as is; otherwise mkdirs also creates missing parents, and
        // false aborts runIntent.
        boolean success = folder.exists();
        if (!success)
            success = folder.mkdirs();
        return success;
    }

    private boolean createProviderFile(Context context, String filename, File fileForProvider) {
        // The old copy is deleted first, so the file always reflects the current asset.
        if (fileForProvider.exists())
            fileForProvider.delete();
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            // An asset that does not exist throws IOException here, which makes the method return
            // false.
            inputStream = context.getAssets().open(filename);
            outputStream = new FileOutputStream(fileForProvider);
            byte[] array = new byte[1024];
            int bytes;
            // The loop stops when read returns -1 at end of stream; a 3000-byte asset is copied as
            // 1024, 1024 and 952 bytes.
            while ((bytes = inputStream.read(array)) > 0)
                outputStream.write(array, 0, bytes);
        } catch (IOException exception) {
            exception.printStackTrace();
            return false;
        } finally {
            // This runs on both the success and the failure return, so neither stream stays open;
            // either may be null if opening threw.
            this.close(inputStream);
            this.close(outputStream);
        }
        return true;
    }

    private Intent getBasePDFIntent(Uri uri) {
        // Used only for the package-manager query, so it needs no URI permission flag.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    private Intent getDataAndTypePDFIntent(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        // The receiving app needs this read grant to open a content URI served by this app's
        // FileProvider.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    boolean isMoreThanOnePDFReaderInstalled(Context context, Uri uri) {
        boolean pdfReaderInstalled = false;
        if (context != null) {
            PackageManager packageManager = context.getPackageManager();
            Intent intent = this.getBasePDFIntent(uri);
            // MATCH_DEFAULT_ONLY limits results to activities that accept CATEGORY_DEFAULT,
            // matching what startActivity would resolve.
            List<ResolveInfo> activityList = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if((activityList != null) && (!activityList.isEmpty()))
                pdfReaderInstalled = true;
        }
        return pdfReaderInstalled;
    }

    void openUsingAdobe(final Context context, Uri uri) {
        if(context == null && uri == null)
            return;
        final Intent intent = this.getDataAndTypePDFIntent(uri);
        // With the package set, startActivity throws ActivityNotFoundException if that one app is
        // not installed, and that branch shows the dialog.
        intent.setPackage("com.adobe.reader");
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException activityNotFoundException) {
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("Adobe Reader")
                        .setCancelable(true)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public final void onClick(DialogInterface dialogInterface, int n) {
                                // Device checks in StoreLinks choose among three store links, each
                                // given as an app URI with a web fallback.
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
                            public final void onClick(DialogInterface dialogInterface, int n) {
                                dialogInterface.cancel();
                            }
                        });
                builder.create().show();
            } catch (ActivityNotFoundException e) {
                // Shown only if creating or showing the dialog throws ActivityNotFoundException.
                Toast.makeText(context, R.string.market_not_installed, Toast.LENGTH_SHORT).show();
            }
        }
        // Logging happens after both the launch and the dialog branch, so it counts attempts
        // rather than successful opens.
        Analytics.logEvent("PDF", uri.toString());
    }

    void openUsingGenericViewer(Context context, Uri uri) {
        if(context == null && uri == null)
            return;
        Intent intent = this.getDataAndTypePDFIntent(uri);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // If nothing handles the unpinned intent, this falls back to the pinned package and
            // its store dialog.
            this.openUsingAdobe(context, uri);
        }
    }

    public void runIntent(Context context) {
        String pdfFilename = context.getApplicationContext().getResources().getString(R.string.Pdf22655_pdf);
        // An empty resource value disables the feature before any file work is done.
        if (pdfFilename.equals(""))
            return;
        if (!this.createActivityFolder(context))
            return;
        File fileForProvider = new File(context.getFilesDir(), pdfFilename);
        if (!this.createProviderFile(context, pdfFilename, fileForProvider))
            return;
        // The authority must match a FileProvider in the manifest whose paths cover this file, or
        // getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(context, "com.LandaFen.Pocket_QURAN.AppsWorlds", fileForProvider);
        // If no activity matches, the pinned path runs; if one or more match, the generic path
        // runs with the pinned path as its fallback.
        if (!this.isMoreThanOnePDFReaderInstalled(context, uri))
            this.openUsingAdobe(context, uri);
        else
            this.openUsingGenericViewer(context, uri);
    }
}
