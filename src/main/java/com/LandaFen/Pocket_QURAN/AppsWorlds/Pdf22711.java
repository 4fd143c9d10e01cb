/*
 * Copies a PDF bundled in the app's assets into internal storage and hands it to a PDF viewer
 * through a content URI. runIntent drives the whole sequence: it reads the file name from a string
 * resource, makes sure a "Pdf22711" directory exists under the files directory, copies the asset,
 * builds a FileProvider URI and then picks a launch path. When the package manager reports a
 * matching viewer, openUsingGenericViewer starts a view intent with no target package. Otherwise,
 * or when that launch fails, openUsingAdobe targets one fixed reader package and offers a store
 * link if it is missing. The class keeps no state between calls, so each runIntent call copies the
 * file again.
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

public class Pdf22711 {
    /**
     * Closes the stream if present and only prints an IOException, so a failure closing one stream
     * never stops the caller from closing the next; null is ignored because a failed open leaves a
     * stream null.
     */
    private void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
            return;
        }
        catch (IOException e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Returns true when the "Pdf22711" directory under getFilesDir() already exists or mkdirs
     * creates it, and false only when creation fails, which makes runIntent stop before copying
     * anything.
     */
    private boolean createActivityFolder(Context context) {
        File file = new File(context.getFilesDir() + File.separator + "Pdf22711");
        if (file.exists()) return true;
        if (file.mkdirs()) return true;
        return false;
    }

    // Copies the named asset into the given file, replacing any previous copy.
    private boolean createProviderFile(Context context, String assetName, File file) {
        // The old copy is deleted first; a false result from delete is ignored, and
        // FileOutputStream truncates an existing file anyway.
        if (file.exists()) {
            file.delete();
        }
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            inputStream = context.getAssets().open(assetName);
            outputStream = new FileOutputStream(file);
            // Copies in 1024-byte chunks: for a 2500-byte asset the reads return 1024, 1024 and
            // 452, then -1 at end of stream ends the loop.
            byte[] buffer = new byte[1024];
            while (true) {
                int read = inputStream.read(buffer);
                if (read <= 0) break;
                outputStream.write(buffer, 0, read);
            }
            return true;
        }
        catch (IOException e) {
            // A missing asset or a write failure returns false after logging, and runIntent then
            // stops without launching anything.
            e.printStackTrace();
            return false;
        }
        finally {
            // Runs on success and on failure; either stream may still be null if opening failed,
            // which close tolerates.
            this.close(inputStream);
            this.close(outputStream);
        }
    }

    /**
     * Used only for the package-manager query, so it carries no read-grant flag; nothing is
     * launched with it.
     */
    private Intent getBasePDFIntent(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    /**
     * Launch intent: FLAG_GRANT_READ_URI_PERMISSION gives the receiving viewer temporary read
     * access to the FileProvider URI, which it could not open otherwise.
     */
    private Intent getDataAndTypePDFIntent(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    /**
     * Returns true when at least one activity resolves the view intent, so a single matching
     * viewer is enough; a null context, a null list or an empty list gives false.
     */
    boolean isMoreThanOnePDFReaderInstalled(Context context, Uri uri) {
        boolean installed = false;
        if (context != null) {
            Intent intent = this.getBasePDFIntent(uri);
            // With MATCH_DEFAULT_ONLY, only activities that accept the DEFAULT category
            // count.
            List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            installed = false;
            if (list != null) {
                installed = false;
                if (!list.isEmpty()) {
                    installed = true;
                }
            }
        }
        return installed;
    }

    /**
     * Starts the fixed reader package with the read-grant intent; if that package is not
     * installed, shows a cancelable yes/no dialog whose positive button asks StoreLinks for a
     * store link. The context is final because the anonymous listener captures it.
     */
    void openUsingAdobe(final Context context, Uri uri) {
        if (context != null && uri != null) {
            Intent intent = this.getDataAndTypePDFIntent(uri);
            intent.setPackage("com.adobe.reader");
            try {
                context.startActivity(intent);
            }
            catch (ActivityNotFoundException e) {
                try {
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
                    builder.setTitle("Adobe Reader").setCancelable(true).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener(){

                        public final void onClick(DialogInterface dialog, int which) {
                            // The device checks run in order and each branch returns, so exactly
                            // one store link is opened; the last call is the default when neither
                            // check matches.
                            if (StoreLinks.isAmazonDevice()) {
                                StoreLinks.openStoreLink(context, "amzn://apps/android?p=com.adobe.reader", "http://www.amazon.com/gp/mas/dl/android?p=com.adobe.reader");
                                return;
                            }
                            if (StoreLinks.isSamsungDevice()) {
                                String marketUri = StoreLinks.getStoreUrl("com.adobe.reader");
                                StoreLinks.openStoreLink(context, marketUri, "http://www.samsungapps.com/topApps/search.as?q=PDF");
                                return;
                            }
                            StoreLinks.openStoreLink(context, "market://details?id=com.adobe.reader", "https://play.google.com/store/apps/details?id=com.adobe.reader");
                        }
                    }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener(){

                        public final void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    builder.create().show();
                }
                catch (ActivityNotFoundException e2) {
                    // Reached only when an ActivityNotFoundException escapes while building or
                    // showing the dialog.
                    Toast.makeText(context, R.string.market_not_installed, Toast.LENGTH_SHORT).show();
                }
            }
            // Sits after the try/catch, so the event is logged whether the reader opened, the
            // dialog appeared or the toast was shown.
            Analytics.logEvent("PDF", uri.toString());
        }
    }

    /**
     * With no package set, the system picks among installed viewers; if none can handle the
     * intent, control falls to openUsingAdobe, which handles its own failure. A null context or
     * URI does nothing.
     */
    void openUsingGenericViewer(Context context, Uri uri) {
        if (context != null && uri != null) {
            Intent intent = this.getDataAndTypePDFIntent(uri);
            try {
                context.startActivity(intent);
                return;
            }
            catch (ActivityNotFoundException e) {
                this.openUsingAdobe(context, uri);
                return;
            }
        }
    }

    /**
     * Entry point. An empty file name from the resource skips all work, and each failing step
     * returns silently with no message to the user.
     */
    public void runIntent(Context context) {
        String fileName = context.getApplicationContext().getResources().getString(R.string.Pdf22711_pdf);
        if (!fileName.isEmpty()) {
            if (!this.createActivityFolder(context)) {
                return;
            }
            // The asset name and the output file name are the same string, so the resource must
            // name an existing asset; getUriForFile needs this location to be covered by the
            // provider's configured paths.
            File file = new File(context.getFilesDir(), fileName);
            if (!this.createProviderFile(context, fileName, file)) {
                return;
            }
            Uri uri = FileProvider.getUriForFile(context, "com.LandaFen.Pocket_QURAN.AppsWorlds", file);
            // A non-empty query result takes the generic path; otherwise the flow goes straight to
            // the fixed reader package.
            if (this.isMoreThanOnePDFReaderInstalled(context, uri)) {
                this.openUsingGenericViewer(context, uri);
                return;
            }
            this.openUsingAdobe(context, uri);
        }
    }

}
