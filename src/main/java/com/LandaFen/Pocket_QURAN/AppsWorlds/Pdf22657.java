/*
 * Opens a PDF shipped in assets by copying it to internal storage and sending a view intent with a
 * FileProvider URI. runIntent is the only public entry and chains the helpers. It looks up the
 * asset name, ensures a folder, copies the file, and builds the URI. A resolver query then decides
 * whether the system picks the viewer or the intent is pinned to one package. When the pinned
 * package is missing, a store-link dialog or a toast follows.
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

public class Pdf22657 {

    private void close(Closeable closeable) {
        // Null is tolerated, because the finally block may run before a stream was ever opened.
        if (closeable == null) {
            return;
        }
        try {
            // Errors while closing are logged only, so the second close in the finally block is
            // not skipped.
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private boolean createActivityFolder(Context context) {
        File folder = new File(context.getFilesDir() + File.separator + "Pdf22657");
        // Success is either an existing folder or a mkdirs that created it with its parents; false
        // ends runIntent early.
        boolean success = folder.exists();
        if (!success)
            success = folder.mkdirs();
        return success;
    }

    private boolean createProviderFile(Context context, String filename, File fileForProvider) {
        // The previous copy is dropped so every run writes a fresh file.
        if (fileForProvider.exists())
            fileForProvider.delete();
        InputStream stream = null;
        OutputStream output = null;
        try {
            // A missing asset throws IOException, so the method returns false and no URI is built.
            stream = context.getAssets().open(filename);
            output = new FileOutputStream(fileForProvider);
            byte data[] = new byte[1024];
            int count;
            // The loop stops when read returns -1; a 2048-byte asset is copied as two full
            // 1024-byte chunks.
            while ((count = stream.read(data)) > 0)
                output.write(data, 0, count);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Executed on both the true and the false return, and tolerant of streams left null by
            // a failed open.
            close(stream);
            close(output);
        }
        return true;
    }

    private Intent getBasePDFIntent(Uri data) {
        // Only used for querying, so it carries no read-permission flag.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(data, "application/pdf");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    private Intent getDataAndTypePDFIntent(Uri data) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(data, "application/pdf");
        // The viewer needs this grant to read a content URI served by this app's FileProvider.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    boolean isMoreThanOnePDFReaderInstalled(Context context, Uri data) {
        boolean readerInstalled = false;
        if (context != null) {
            PackageManager packageManager = context.getPackageManager();
            Intent intent = getBasePDFIntent(data);
            // MATCH_DEFAULT_ONLY keeps activities that accept CATEGORY_DEFAULT, the ones
            // startActivity can resolve.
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
        // Setting the package makes a missing app surface as ActivityNotFoundException, which
        // triggers the dialog branch.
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
                                // StoreLinks device checks select one of three store links, each
                                // given with a web fallback URL.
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
                // Only reached if the dialog itself throws ActivityNotFoundException.
                Toast.makeText(context, R.string.market_not_installed, Toast.LENGTH_SHORT).show();
            }
        }
        // This runs after both branches, so it logs an attempt regardless of outcome.
        Analytics.logEvent("PDF", data.toString());
    }

    void openUsingGenericViewer(Context context, Uri data) {
        if (context == null && data == null)
            return;
        Intent intent = getDataAndTypePDFIntent(data);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException notFound) {
            // If the unpinned intent finds no activity, control falls back to the pinned package
            // and its dialog.
            openUsingAdobe(context, data);
        }
    }

    public void runIntent(Context context) {
        String pdfFilename = context.getApplicationContext().getResources().getString(R.string.Pdf22657_pdf);
        // An empty resource value disables the whole flow before any copying.
        if (pdfFilename.equals(""))
            return;
        if (!createActivityFolder(context))
            return;
        File fileForProvider = new File(context.getFilesDir(), pdfFilename);
        if (!createProviderFile(context, pdfFilename, fileForProvider))
            return;
        // The authority must name a manifest FileProvider whose paths include this file, or
        // getUriForFile throws IllegalArgumentException.
        Uri data = FileProvider.getUriForFile(context, "com.LandaFen.Pocket_QURAN.AppsWorlds", fileForProvider);
        // No matching activity selects the pinned path; otherwise the generic path runs, and it
        // falls back to the pinned one on failure.
        if (!isMoreThanOnePDFReaderInstalled(context, data))
            openUsingAdobe(context, data);
        else
            openUsingGenericViewer(context, data);
    }
}
