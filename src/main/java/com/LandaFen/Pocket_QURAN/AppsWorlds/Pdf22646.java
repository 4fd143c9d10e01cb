/*
 * Copies a PDF asset, named by a string resource, into the app's private files directory, exposes
 * it as a FileProvider content URI and asks another app to show it. runIntent fixes the order:
 * folder check, asset copy, URI lookup, then a package-manager query that chooses between an
 * unpinned viewer intent and one pinned to a single reader package. If the pinned intent finds no
 * activity, a dialog offers a store link for that package. No fields are kept, so each call works
 * only from its arguments.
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

public class Pdf22646 {
    /**
     * Returns true when a folder named after the class already exists under the files directory or
     * mkdirs creates it; the || runs mkdirs only when the folder is missing.
     */
    private boolean createActivityFolder(Context ctx) {
        File fileDir = new File(ctx.getFilesDir() + File.separator + "Pdf22646");
        if (fileDir.exists() || fileDir.mkdirs()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Copies the asset of the same name into file and returns true only when the copy finished;
     * any IOException, such as a missing asset, prints a stack trace and returns false.
     */
    private boolean createProviderFile(Context ctx, String filename, File file) {
        if (file.exists()) {
            file.delete();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = ctx.getAssets().open(filename);
            out = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int read;
            // read returns -1 at the end of the stream, which ends the loop; a 2500-byte asset is
            // written as 1024, 1024 and 452 bytes.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Runs on success and failure alike; close skips a stream left null because opening it
            // failed.
            close(in);
            close(out);
        }
        return true;
    }

    /**
     * Carries no read grant; it serves the package-manager query.
     */
    private Intent getBasePDFIntent(Uri fileUri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(fileUri, "application/pdf");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    private void close(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The read grant lets the receiving app open the content URI of a file kept in private
     * storage; setFlags replaces any flags set earlier.
     */
    private Intent getDataAndTypePDFIntent(Uri fileUri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(fileUri, "application/pdf");
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    /**
     * Returns true when one or more activities match, so a single installed reader already gives
     * true; a null ctx or no match gives false. MATCH_DEFAULT_ONLY keeps only activities that
     * accept CATEGORY_DEFAULT, as startActivity requires.
     */
    boolean isMoreThanOnePDFReaderInstalled(Context ctx, Uri fileUri) {
        if (ctx != null) {
            Intent pdfIntent = getBasePDFIntent(fileUri);
            List<ResolveInfo> activities = ctx.getPackageManager().queryIntentActivities(pdfIntent, PackageManager.MATCH_DEFAULT_ONLY);
            if (activities != null && !activities.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    void openUsingAdobe(final Context ctx, final Uri fileUri) {
        // Null input returns before anything else, including the Analytics.logEvent call below.
        if (ctx == null || fileUri == null) {
            return;
        }
        Intent pdfIntent = getDataAndTypePDFIntent(fileUri);
        // With the package pinned, startActivity throws ActivityNotFoundException when that
        // package has no matching activity, which leads into the dialog.
        pdfIntent.setPackage("com.adobe.reader");
        try {
            ctx.startActivity(pdfIntent);
        } catch (ActivityNotFoundException ane) {

            try {
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(ctx);
                builder
                .setTitle("Adobe Reader")
                .setCancelable(true)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialog, int id) {
                        // The generic store link is used when neither StoreLinks check holds.
                        if (StoreLinks.isAmazonDevice()) {
                            StoreLinks.openStoreLink(ctx, "amzn://apps/android?p=com.adobe.reader", "http://www.amazon.com/gp/mas/dl/android?p=com.adobe.reader");
                        } else if (StoreLinks.isSamsungDevice()) {
                            String samsungStoreUrl = StoreLinks.getStoreUrl("com.adobe.reader");
                            StoreLinks.openStoreLink(ctx, samsungStoreUrl, "http://www.samsungapps.com/topApps/search.as?q=PDF");
                        } else {
                            // for Google Play Store & Others
                            StoreLinks.openStoreLink(ctx,"market://details?id=com.adobe.reader","https://play.google.com/store/apps/details?id=com.adobe.reader");
                        }
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                builder.create().show();
            } catch (ActivityNotFoundException mnf) {
                // Reached when building or showing the dialog throws ActivityNotFoundException.
                Toast.makeText(ctx, R.string.market_not_installed, Toast.LENGTH_SHORT).show();
            }
        }
        // Logs the URI whether the viewer started or the dialog appeared.
        Analytics.logEvent("PDF", fileUri.toString());
    }

    /**
     * Lets the system pick any matching viewer and falls back to the pinned-package path if none
     * resolves.
     */
    void openUsingGenericViewer(final Context ctx, final Uri fileUri) {
        if (ctx == null || fileUri == null) {
            return;
        }
        Intent pdfIntent = getDataAndTypePDFIntent(fileUri);
        try {
            ctx.startActivity(pdfIntent);
        } catch (ActivityNotFoundException ane) {
            openUsingAdobe(ctx, fileUri);
        }
    }

    public void runIntent(Context context) {
        String filename = context.getApplicationContext().getResources().getString(R.string.Pdf22646_pdf);
        // An empty resource name or a failed folder check ends the call without copying or opening
        // anything.
        if (!filename.isEmpty() && createActivityFolder(context)) {
            File file = new File(context.getFilesDir(), filename);
            if (createProviderFile(context, filename, file)) {
                // The authority must match a FileProvider declared in the manifest whose paths
                // cover the files directory, or getUriForFile throws IllegalArgumentException.
                Uri fileUri = FileProvider.getUriForFile(context, "com.LandaFen.Pocket_QURAN.AppsWorlds", file);
                if (isMoreThanOnePDFReaderInstalled(context, fileUri)) {
                    openUsingGenericViewer(context, fileUri);
                } else {
                    openUsingAdobe(context, fileUri);
                }
            }
        }
    }
}
