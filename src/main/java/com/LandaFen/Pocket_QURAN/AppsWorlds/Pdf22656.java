/*
 * Delivers an asset PDF to an external viewer by way of a private file and a FileProvider content
 * URI. runIntent does the steps in order. It resolves the asset name from resources, ensures a
 * folder in the files directory, copies the asset to the files directory, and builds the URI. A
 * package-manager query decides between a system-resolved viewer and a single pinned package. When
 * the pinned package is missing, a dialog offers a store page.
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

public class Pdf22656 {
    private void close(Closeable closeable) {
        // The null case covers streams that failed to open before the finally block ran.
        if(closeable == null)
            return;
        try {
            // Close errors are logged and swallowed, so the next close call is not skipped.
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private boolean createActivityFolder(Context context) {
        File folder = new File(context.getFilesDir() + File.separator + "Pdf22656");
        // A folder that already exists counts as success; mkdirs creates it and any missing
        // parents otherwise, and false stops runIntent.
        boolean success = folder.exists();
        if (!success)
            success = folder.mkdirs();
        return success;
    }

    private boolean createProviderFile(Context context, String filename, File fileForProvider) {
        // A stale copy is deleted so the rewrite starts from an empty file.
        if (fileForProvider.exists())
            fileForProvider.delete();
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            // An unknown asset name throws IOException, so the method returns false and runIntent
            // stops.
            inputStream = context.getAssets().open(filename);
            outputStream = new FileOutputStream(fileForProvider);
            byte[] array = new byte[1024];
            int bytes;
            // The copy ends when read returns -1; a 1500-byte asset is written as 1024 and then
            // 476 bytes.
            while ((bytes = inputStream.read(array)) > 0)
                outputStream.write(array, 0, bytes);
        } catch (IOException exception) {
            exception.printStackTrace();
            return false;
        } finally {
            // Both return paths pass through here, so the streams are closed on failure too, and
            // either may still be null.
            this.close(inputStream);
            this.close(outputStream);
        }
        return true;
    }

    private Intent getBasePDFIntent(Uri uri) {
        // This intent only feeds the resolver query and never starts an activity, so it carries no
        // grant flag.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    private Intent getDataAndTypePDFIntent(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        // The grant gives the chosen viewer read access to this app's content URI.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    boolean isMoreThanOnePDFReaderInstalled(Context context, Uri uri) {
        boolean pdfReaderInstalled = false;
        if (context != null) {
            PackageManager packageManager = context.getPackageManager();
            Intent intent = this.getBasePDFIntent(uri);
            // MATCH_DEFAULT_ONLY returns only activities that accept CATEGORY_DEFAULT, the set
            // startActivity can launch for this intent.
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
        // The pinned package turns a missing app into ActivityNotFoundException, and the catch
        // block answers that with the store dialog.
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
                                // StoreLinks device checks select the store, each call supplying
                                // an app-store URI and a web fallback URL.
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
                // Runs only when building or showing the dialog throws ActivityNotFoundException.
                Toast.makeText(context, R.string.market_not_installed, Toast.LENGTH_SHORT).show();
            }
        }
        // Logged on both branches, so the event records the attempt, not a successful open.
        Analytics.logEvent("PDF", uri.toString());
    }

    void openUsingGenericViewer(Context context, Uri uri) {
        if(context == null && uri == null)
            return;
        Intent intent = this.getDataAndTypePDFIntent(uri);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // A failed unpinned launch falls back to the pinned package and its store prompt.
            this.openUsingAdobe(context, uri);
        }
    }

    public void runIntent(Context context) {
        String pdfFilename = context.getApplicationContext().getResources().getString(R.string.Pdf22656_pdf);
        // An empty resource value switches the feature off with no file written.
        if (pdfFilename.equals(""))
            return;
        if (!this.createActivityFolder(context))
            return;
        File fileForProvider = new File(context.getFilesDir(), pdfFilename);
        if (!this.createProviderFile(context, pdfFilename, fileForProvider))
            return;
        // getUriForFile throws IllegalArgumentException unless the authority names a
        // manifest-declared FileProvider whose paths include this file.
        Uri uri = FileProvider.getUriForFile(context, "com.LandaFen.Pocket_QURAN.AppsWorlds", fileForProvider);
        // No matching activity selects the pinned path; one or more select the generic path, which
        // can still fall back to the pinned one.
        if (!this.isMoreThanOnePDFReaderInstalled(context, uri))
            this.openUsingAdobe(context, uri);
        else
            this.openUsingGenericViewer(context, uri);
    }

}
