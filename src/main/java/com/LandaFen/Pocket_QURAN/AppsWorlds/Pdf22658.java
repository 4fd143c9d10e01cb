/*
 * Copies a PDF bundled in the app's assets into internal storage and opens it in a viewer app.
 * runIntent drives the sequence: it reads the file name from a string resource, checks a folder,
 * copies the asset, wraps the copy in a FileProvider content URI, then tests whether any activity
 * can view PDFs. If one can, openUsingGenericViewer launches it. If none can, or that launch
 * fails, openUsingAdobe targets one fixed package and, when that package is missing, offers a
 * store link in a dialog. openUsingAdobe then passes the URI to Analytics.logEvent.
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

public class Pdf22658 {

    /**
     * Skips null and only prints an IOException, so both streams get a close attempt in the
     * finally block even if the first close fails.
     */
    private void close(Closeable closeable) {
        if (null == closeable) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true if the folder named after this class under getFilesDir() exists or mkdirs
     * creates it. The PDF copy itself is written directly into getFilesDir().
     */
    private boolean createActivityFolder(Context context) {
        File activityFolder = new File(context.getFilesDir() + File.separator + "Pdf22658");
        if (activityFolder.exists() || activityFolder.mkdirs()) {
            return true;
        }
        return false;
    }

    /**
     * Replaces any earlier copy with the asset of the same name. Returns false on any IOException,
     * such as a missing asset.
     */
    private boolean createProviderFile(Context context, String fileName, File writeFile) {
        if (writeFile.exists()) {
            writeFile.delete();
        }
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            byte[] buffer;
            inputStream = context.getAssets().open(fileName);
            outputStream = new FileOutputStream(writeFile);
            buffer = new byte[1024];
            int length;
            // Copies in 1024-byte chunks until read returns -1, so a 2500-byte asset moves as
            // 1024, 1024, then 452 bytes.
            while ((length = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, length);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            close(inputStream);
            close(outputStream);
        }
    }

    /**
     * Used only for the resolve query, so it needs no URI read grant.
     */
    private Intent getBasePDFIntent(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    private Intent getDataAndTypePDFIntent(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        // Lets the chosen viewer read the FileProvider content URI, which it could not open
        // otherwise.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    /**
     * Returns true when at least one activity resolves the PDF view intent, not only when several
     * do. Returns false for a null context.
     */
    boolean isMoreThanOnePDFReaderInstalled(Context context, Uri uri) {
        boolean flag = false;
        if (context != null) {
            Intent intent = getBasePDFIntent(uri);
            PackageManager packageManager = context.getPackageManager();
            List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (list != null && !list.isEmpty()) {
                flag = true;
            }
        }
        return flag;
    }

    void openUsingAdobe(final Context context,  Uri uri) {
        if (context == null && uri == null) {
            return;
        }
        Intent intent = getDataAndTypePDFIntent(uri);
        // With the package fixed, startActivity throws ActivityNotFoundException when that app is
        // absent, and that exception leads to the store dialog below.
        intent.setPackage("com.adobe.reader");
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("Adobe Reader").setMessage(R.string.apf_no)
                        .setCancelable(true)
                        .setPositiveButton(android.R.string.yes,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // The StoreLinks device checks choose which pair of store
                                        // URI and web fallback goes to openStoreLink.
                                        if (StoreLinks.isAmazonDevice()) {
                                            StoreLinks.openStoreLink(context, "amzn://apps/android?p=com.adobe.reader", "http://www.amazon.com/gp/mas/dl/android?p=com.adobe.reader");
                                        } else if (StoreLinks.isSamsungDevice()) {
                                            String samsungStoreUrl = StoreLinks.getStoreUrl("com.adobe.reader");
                                            StoreLinks.openStoreLink(context, samsungStoreUrl, "http://www.samsungapps.com/topApps/search.as?q=PDF");
                                        } else {
                                            StoreLinks.openStoreLink(context, "market://details?id=com.adobe.reader", "https://play.google.com/store/apps/details?id=com.adobe.reader");
                                        }
                                    }
                                }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                builder.create().show();
            } catch (ActivityNotFoundException anfe1) {
                Toast.makeText(context, R.string.market_not_installed, Toast.LENGTH_SHORT).show();
            }
        }
        // Runs on both branches, right after the viewer starts or the dialog appears, before the
        // user answers it.
        Analytics.logEvent("PDF", uri.toString());

    }

    /**
     * Will open the pdf in generic viewer, in case there are more than one pdf viewers in device
     *
     * @param context to start the viewer from
     * @param uri     to open pdf
     */
    void openUsingGenericViewer(Context context,  Uri uri) {
        if (context == null && uri == null) {
            return;
        }
        Intent intent = getDataAndTypePDFIntent(uri);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e1) {
            // If no viewer takes the intent, the fixed-package path and its store dialog are tried
            // instead.
            openUsingAdobe(context, uri);
        }
    }

    public void runIntent(final Context context) {
        // One string names both the asset and its copy: a value of guide.pdf reads
        // assets/guide.pdf and writes getFilesDir()/guide.pdf. An empty value means nothing
        // happens.
        String fileName = context.getApplicationContext().getResources().getString(R.string.Pdf22658_pdf);
        if(fileName.isEmpty()) {
            return;
        }
        if (createActivityFolder(context)) {
            File pdfFile = new File(context.getFilesDir(), fileName);
            if (createProviderFile(context, fileName, pdfFile)) {
                // getUriForFile throws IllegalArgumentException unless the provider behind this
                // authority is configured to cover the files directory.
                Uri uri = FileProvider.getUriForFile(context, "com.LandaFen.Pocket_QURAN.AppsWorlds", pdfFile);
                // check whether any PDF reader can handle the file
                if (isMoreThanOnePDFReaderInstalled(context, uri)) {
                // Any resolving activity means the system picks the viewer. If none resolves,
                // control goes to openUsingAdobe.
                openUsingGenericViewer(context, uri);
                } else {
                    openUsingAdobe(context, uri);
                }
            }
        }
    }

}
