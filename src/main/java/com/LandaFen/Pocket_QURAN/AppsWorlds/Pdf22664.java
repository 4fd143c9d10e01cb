/*
 * Copies a PDF shipped in the app's assets into internal storage and shows it in an outside viewer
 * through a content URI. runIntent performs the steps in order: name from a string resource,
 * directory check, asset copy, FileProvider URI, package-manager query. When a handler matches it
 * calls openUsingGenericViewer, otherwise openUsingAdobe, which the generic path also falls back
 * to when nothing starts. There are no fields, so calls share no state.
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

public class Pdf22664 {
    /**
     * True when the path exists already, otherwise the mkdirs result; on false runIntent does
     * nothing more.
     */
    private boolean createActivityFolder(Context context) {
        File file = new File(context.getFilesDir() + File.separator + "Pdf22664");
        if (file.exists()) {
            return true;
        }
        return file.mkdirs();
    }

    // Copies the named asset into the given file, replacing any previous copy.
    private boolean createProviderFile(Context context, String assetName, File file) {
        if (file.exists()) {
            file.delete();
        }
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            inputStream = context.getAssets().open(assetName);
            outputStream = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            while (true) {
                // Any result not above zero, such as -1 at end of stream, returns true. Example: a
                // 2500-byte asset is copied as 1024, 1024 and 452 bytes, then -1 ends it.
                int read = inputStream.read(buffer);
                if (read > 0) {
                    outputStream.write(buffer, 0, read);
                } else {
                    return true;
                }
            }
        } catch (IOException e) {
            // FileNotFoundException for a missing asset is an IOException and ends here too;
            // runIntent then opens nothing.
            e.printStackTrace();
            return false;
        } finally {
            // Executes after either return; a stream still null because it never opened is skipped
            // by close.
            close(inputStream);
            close(outputStream);
        }
    }

    private void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private Intent getBasePDFIntent(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    private Intent getDataAndTypePDFIntent(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        // setFlags leaves the read grant as the sole flag, so the viewer can open this app's
        // FileProvider URI.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    boolean isMoreThanOnePDFReaderInstalled(Context context, Uri uri) {
        // A null context skips the query and returns false, which routes runIntent to
        // openUsingAdobe.
        if (context != null) {
            // Default activities only. The method returns true when at least one activity
            // matches.
            List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(getBasePDFIntent(uri), PackageManager.MATCH_DEFAULT_ONLY);
            if (activities != null && !activities.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    void openUsingAdobe(final Context context, Uri uri) {
        if (context != null || uri != null) {
            final Intent adobeIntent = getDataAndTypePDFIntent(uri);
            // Once the package is fixed, startActivity throws ActivityNotFoundException if that
            // package is missing.
            adobeIntent.setPackage("com.adobe.reader");
            try {
                context.startActivity(adobeIntent);
            } catch (ActivityNotFoundException e) {
                try {
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
                    builder.setTitle("Adobe Reader").setCancelable(true).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialogInterface, int i) {
                            // The device checks are tried in this order; each branch gives
                            // StoreLinks.openStoreLink a pair of store links.
                            if (StoreLinks.isAmazonDevice()) {
                                StoreLinks.openStoreLink(context, "amzn://apps/android?p=com.adobe.reader", "http://www.amazon.com/gp/mas/dl/android?p=com.adobe.reader");
                            } else if (StoreLinks.isSamsungDevice()) {
                                StoreLinks.openStoreLink(context, StoreLinks.getStoreUrl("com.adobe.reader"), "http://www.samsungapps.com/topApps/search.as?q=PDF");
                            } else {
                                StoreLinks.openStoreLink(context, "market://details?id=com.adobe.reader", "https://play.google.com/store/apps/details?id=com.adobe.reader");
                            }
                        }
                    }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.cancel();
                        }
                    });
                    builder.create().show();
                } catch (ActivityNotFoundException e2) {
                    Toast.makeText(context, R.string.market_not_installed, Toast.LENGTH_SHORT).show();
                }
            }
            // Reached whether the viewer opened or the dialog appeared.
            Analytics.logEvent("PDF", uri.toString());
        }
    }

    void openUsingGenericViewer(Context context, Uri uri) {
        if (context != null || uri != null) {
            Intent dataAndTypePDFIntent = getDataAndTypePDFIntent(uri);
            try {
                context.startActivity(dataAndTypePDFIntent);
            } catch (ActivityNotFoundException e) {
                // No viewer resolved the intent, so the fixed-package path and its install dialog
                // follow.
                openUsingAdobe(context, uri);
            }
        }
    }

    public void runIntent(Context context) {
        String pdfName = context.getApplicationContext().getResources().getString(R.string.Pdf22664_pdf);
        // An empty name or a failed directory check ends the call with no message.
        if (!pdfName.isEmpty() && createActivityFolder(context)) {
            File file = new File(context.getFilesDir(), pdfName);
            if (createProviderFile(context, pdfName, file)) {
                // FileProvider throws IllegalArgumentException for a file outside the paths
                // configured for this authority.
                Uri uri = FileProvider.getUriForFile(context, "com.LandaFen.Pocket_QURAN.AppsWorlds", file);
                if (isMoreThanOnePDFReaderInstalled(context, uri)) {
                    openUsingGenericViewer(context, uri);
                } else {
                    openUsingAdobe(context, uri);
                }
            }
        }
    }
}
