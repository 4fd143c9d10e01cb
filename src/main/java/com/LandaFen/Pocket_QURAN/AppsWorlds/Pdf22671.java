/*
 * Copies a PDF, named by a string resource, out of the app's assets into its private files
 * directory and opens it in an external viewer through a FileProvider content URI. runIntent runs
 * the steps in order: it ensures a subfolder exists, overwrites any earlier copy with the asset,
 * builds the URI, then queries the package manager for PDF viewers. If at least one matches, it
 * sends a generic view intent that carries a read grant. Otherwise, or if that launch fails, it
 * targets one fixed reader package, and if that package is missing too it shows a dialog offering
 * its store page. No fields are kept, so each call redoes the whole sequence.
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

public class Pdf22671 {
    /**
     * Returns early on null so the finally block can pass a stream that was never opened, and a
     * close failure is only printed.
     */
    private void close(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Returns true when the per-class subfolder already exists or mkdirs creates it, and runIntent
     * stops on false; the copied PDF itself goes into the files directory root, not into this
     * subfolder.
     */
    private boolean createActivityFolder(Context context) {
        File activitySubfolder = new File(context.getFilesDir()+File.separator+"Pdf22671");
        if (activitySubfolder.exists() || activitySubfolder.mkdirs()) {
            return true;
        } else {
            return false;
        }
    }
    private boolean createProviderFile(Context context, String filename, File tempFile) {
        // A copy from an earlier run is deleted first, so each call writes the asset fresh.
        if (tempFile.exists()) {
            tempFile.delete();
        }

        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getAssets().open(filename);
            out = new FileOutputStream(tempFile);
            byte[] buffer = new byte[1024];
            int len;
            // read returns -1 at end of stream, so the loop moves up to 1024 bytes per pass; a
            // 2500-byte asset is copied as 1024, 1024, then 452 bytes.
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            return true;
        }
        catch (IOException e) {
            // A failure while opening the asset, creating the file or copying returns false, and
            // runIntent then builds no URI and launches nothing.
            e.printStackTrace();
            return false;
        } finally {
            // Both streams are closed on success and on failure alike; close skips whichever one
            // is still null because opening failed.
            close(in);
            close(out);
        }
    }
    /**
     * Has no read grant. It serves the resolver query.
     */
    private Intent getBasePDFIntent(Uri pdfUri) {
        Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
        pdfIntent.setDataAndType(pdfUri, "application/pdf");
        pdfIntent.addCategory(Intent.CATEGORY_DEFAULT);
        return pdfIntent;
    }
    /**
     * Builds the same view intent as the base one plus a read grant, so the chosen viewer can read
     * the content URI; setFlags overwrites all flags rather than adding one.
     */
    private Intent getDataAndTypePDFIntent(Uri pdfUri) {
        Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
        pdfIntent.setDataAndType(pdfUri, "application/pdf");
        pdfIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        pdfIntent.addCategory(Intent.CATEGORY_DEFAULT);
        return pdfIntent;
    }
    /**
     * Returns true once the resolver lists at least one matching activity, and false for a null
     * context or an empty list; runIntent uses the result to pick the generic path or the
     * package-targeted path.
     */
    boolean isMoreThanOnePDFReaderInstalled(Context context, Uri pdfUri) {
        if (context != null) {
            Intent basePDFIntent = getBasePDFIntent(pdfUri);
            PackageManager pm = context.getPackageManager();
            // With MATCH_DEFAULT_ONLY, only activities declaring CATEGORY_DEFAULT
            // are listed.
            List<ResolveInfo> list = pm.queryIntentActivities(basePDFIntent, PackageManager.MATCH_DEFAULT_ONLY);
            if (list != null && !list.isEmpty()) {
                return true;
            }
        }
        return false;
    }
    /**
     * setPackage restricts the launch to one fixed reader package, so startActivity throws
     * ActivityNotFoundException when it is absent, and the catch then builds a dialog offering its
     * store page.
     */
    void openUsingAdobe(final Context context, Uri pdfUri) {
        if (context == null && pdfUri == null) {
            return;
        }
        Intent pdfIntent = getDataAndTypePDFIntent(pdfUri);
        pdfIntent.setPackage("com.adobe.reader");
        try {
            context.startActivity(pdfIntent);
        } catch (ActivityNotFoundException ee_adobe) {
            try {
                android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(context);
                alertDialogBuilder.setTitle("Adobe Reader")
                        .setCancelable(true)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public final void onClick(DialogInterface dialog, int id) {
                                // The positive button chooses a store by device type: two vendor
                                // checks each get their own store URI plus a web URL, and any
                                // other device gets the market URI plus its web page.
                                if (StoreLinks.isAmazonDevice()) {
                                    StoreLinks.openStoreLink(context,
                                            "amzn://apps/android?p=com.adobe.reader",
                                            "http://www.amazon.com/gp/mas/dl/android?p=com.adobe.reader");
                                }
                                else if (StoreLinks.isSamsungDevice()) {
                                    // The vendor store URL is taken from StoreLinks.getStoreUrl
                                    // for the package, and a fixed search page is passed as the
                                    // second argument.
                                    String samsungStoreUrl = StoreLinks.getStoreUrl("com.adobe.reader");
                                    String fallback = "http://www.samsungapps.com/topApps/search.as?q=PDF";
                                    StoreLinks.openStoreLink(context,
                                            samsungStoreUrl,
                                            fallback);
                                }
                                else {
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
                android.support.v7.app.AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            } catch (ActivityNotFoundException ee_market) {
                // no Google Play Store
                Toast.makeText(context, R.string.market_not_installed, Toast.LENGTH_SHORT).show();
            }
        }

        // Runs after either outcome, so the event is logged even when only the store dialog was
        // shown.
        Analytics.logEvent("PDF", pdfUri.toString());
    }
    /**
     * Leaves the package unset so the system resolves any activity that handles the PDF type; if
     * none starts, it hands off to openUsingAdobe.
     */
    void openUsingGenericViewer(Context context, Uri pdfUri) {
        if (context == null && pdfUri == null) {
            return;
        }
        Intent pdfIntent = getDataAndTypePDFIntent(pdfUri);
        try {
            context.startActivity(pdfIntent);
        } catch (ActivityNotFoundException e) {
            // Falls back to the package-targeted launch.
            openUsingAdobe(context, pdfUri);
        }
    }

    /**
     * Each step has to succeed before the next, and a failed step ends the flow with no message to
     * the user.
     */
    public void runIntent(Context context) {
        // Name of the PDF asset, taken from a string resource
        String file_name = context.getApplicationContext().getResources().getString(R.string.Pdf22671_pdf);

        // An empty resource value, or a folder that cannot be created, skips the whole flow.
        if (!"".equals(file_name) && createActivityFolder(context)) {
            File tempFile = new File(context.getFilesDir(), file_name);
            if (createProviderFile(context, file_name, tempFile)) {
                // getUriForFile throws IllegalArgumentException if the file lies outside the paths
                // configured for this authority.
                Uri uri = FileProvider.getUriForFile(context, "com.LandaFen.Pocket_QURAN.AppsWorlds", tempFile);
                // With zero matches the flow goes straight to the package-targeted launch, which
                // shows the store dialog if that package is absent.
                if (isMoreThanOnePDFReaderInstalled(context, uri)) {
                    openUsingGenericViewer(context, uri);
                } else {
                    openUsingAdobe(context, uri);
                }
            }
        }
    }

}
