/*
 * Opens one PDF bundled in the app's assets in an external viewer. runIntent reads the asset name
 * from the Pdf22688_pdf string, makes sure a folder under the internal files directory exists,
 * copies the asset into the files directory, and wraps the copy in a FileProvider content URI. If
 * any activity resolves the view intent, the generic viewer path is taken; otherwise the intent
 * targets one fixed reader package. Either path can end in a dialog that offers a store link. The
 * class has no fields, so each call repeats the copy.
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

public class Pdf22688 {

    /**
     * Catches and logs close failures, so closing the output in createProviderFile still runs if
     * the input fails to close; null means that stream was never opened.
     */
    private void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }

        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private boolean createActivityFolder(Context context) {
        File folder = new File(context.getFilesDir() + File.separator + "Pdf22688");

        // mkdirs() returns false for a folder that already exists, so exists() is checked first to
        // count that case as success.
        return folder.exists() || folder.mkdirs();
    }

    // Copies the named asset into the given file
    private boolean createProviderFile(Context context, String fileName, File file) {

        if (file.exists()) {
            file.delete();
        }

        InputStream in = null;
        OutputStream out = null;

        try {

            in = context.getAssets().open(fileName);
            out = new FileOutputStream(file);

            // Copies in 1024-byte chunks until read returns -1, so a 2500-byte asset is written as
            // 1024, 1024 and 452 bytes.
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }

            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(in);
            close(out);
        }

        // Reached only after an IOException while opening or copying, so the caller skips viewing.
        return false;
    }

    private Intent getBasePDFIntent(Uri pdfUri) {
        Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
        pdfIntent.setDataAndType(pdfUri, "application/pdf");
        pdfIntent.addCategory(Intent.CATEGORY_DEFAULT);

        return pdfIntent;
    }

    private Intent getDataAndTypePDFIntent(Uri pdfUri) {

        final Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
        pdfIntent.setDataAndType(pdfUri, "application/pdf");
        // setFlags replaces all flags with the read grant, so the receiving app can open the
        // FileProvider content URI.
        pdfIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        pdfIntent.addCategory(Intent.CATEGORY_DEFAULT);

        return pdfIntent;
    }

    /**
     * Returns true as soon as at least one activity matches with MATCH_DEFAULT_ONLY, and false for
     * a null context.
     */
    boolean isMoreThanOnePDFReaderInstalled(Context context, Uri pdfUri) {

        boolean moreThanOnePdfReader = false;

        if (context != null) {
            final List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(
                    getBasePDFIntent(pdfUri), PackageManager.MATCH_DEFAULT_ONLY);

            if (activities != null && !activities.isEmpty()) {
                moreThanOnePdfReader = true;
            }
        }

        return moreThanOnePdfReader;
    }

    void openUsingAdobe(final Context context, final Uri pdfUri) {

        // Returns early only when both arguments are null.
        if (context == null && pdfUri == null) {
            return;
        }

        final Intent pdfIntent = getDataAndTypePDFIntent(pdfUri);
        final String pdfReader = "com.adobe.reader";
        // Pinning the package makes startActivity throw ActivityNotFoundException when that
        // package is absent, which leads to the dialog below.
        pdfIntent.setPackage(pdfReader);
        try {
            context.startActivity(pdfIntent);
        } catch (final ActivityNotFoundException ex1) {
            // Adobe Reader is not installed, offer to get it
            try {
                final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                alertDialogBuilder.setTitle("Adobe Reader")
                        .setCancelable(true)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                // The StoreLinks device checks choose which URI pair goes to
                                // openStoreLink; the second URI of each pair is an http address.
                                if (StoreLinks.isAmazonDevice() == true) {
                                    StoreLinks.openStoreLink(context, "amzn://apps/android?p=" + pdfReader, "http://www.amazon.com/gp/mas/dl/android?p=" + pdfReader);
                                } else if (StoreLinks.isSamsungDevice() == true) {
                                    String samsungStoreURL = StoreLinks.getStoreUrl(pdfReader);
                                    StoreLinks.openStoreLink(context, samsungStoreURL, "http://www.samsungapps.com/topApps/search.as?q=PDF");
                                } else {
                                    StoreLinks.openStoreLink(context, "market://details?id=" + pdfReader, "https://play.google.com/store/apps/details?id=" + pdfReader);
                                }
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });

                // The dialog is built only inside the catch, so it appears only when the pinned
                // reader could not start.
                alertDialogBuilder.create().show();
            } catch (final ActivityNotFoundException ex2) {
                Toast.makeText(context, R.string.market_not_installed, Toast.LENGTH_SHORT).show();
            }
        }
        // Runs after every outcome: viewer started, dialog shown, or toast shown.
        Analytics.logEvent("PDF", pdfUri.toString());
    }

    void openUsingGenericViewer(final Context context, final Uri pdfUri) {

        if (context == null && pdfUri == null) {
            return;
        }

        Intent intent = getDataAndTypePDFIntent(pdfUri);
        try {
            context.startActivity(intent);
        } catch (final ActivityNotFoundException e) {
            openUsingAdobe(context, pdfUri);
        }
    }

    public void runIntent(Context context) {
        Context mContext = context.getApplicationContext();
        String pdfFile = mContext.getResources().getString(R.string.Pdf22688_pdf);
        if (!pdfFile.isEmpty()) {
            if (createActivityFolder(context)) {
                // The copy goes directly into the files directory under its asset name, not into
                // the folder checked above.
                File pdfCacheFile = new File(context.getFilesDir(), pdfFile);

                if (createProviderFile(context, pdfFile, pdfCacheFile)) {
                    // The authority must match a FileProvider declared in the manifest whose paths
                    // cover the files directory, or getUriForFile throws IllegalArgumentException.
                    Uri pdfUri = FileProvider.getUriForFile(context, "com.LandaFen.Pocket_QURAN.AppsWorlds", pdfCacheFile);
                    boolean moreThanOnePdfReader = isMoreThanOnePDFReaderInstalled(context, pdfUri);

                    // True whenever any viewer resolves, so the fixed-package path runs only when
                    // none matched.
                    if (moreThanOnePdfReader) {
                        openUsingGenericViewer(context, pdfUri);
                    } else {
                        openUsingAdobe(context, pdfUri);
                    }
                }
            }
        }
    }
}
