/*
 * Copies a PDF bundled in the app's assets into internal storage and hands it to a PDF viewer
 * through a FileProvider content URI. runIntent drives the whole path: it reads the asset name
 * from a string resource, makes sure a folder named after this class exists, copies the asset,
 * builds the URI, then asks the package manager whether any activity can view PDFs. If one can,
 * openUsingGenericViewer starts an implicit view intent; otherwise, or if that start fails,
 * openUsingAdobe targets one fixed reader package and, when that is missing, offers a dialog that
 * leads to a store page chosen through StoreLinks.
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

public class Pdf22626 {


    /**
     * Null-tolerant close that logs and swallows IOException, so a failure closing the input in
     * createProviderFile still lets the output be closed.
     */
    private void close(Closeable closeable) {
        if (closeable == null)
            return;
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * True when the folder already exists or mkdirs creates it; false stops runIntent before any
     * copy, although the copy itself is written beside this folder, not inside it.
     */
    private boolean createActivityFolder(Context ctx) {
        File folder = new File(ctx.getFilesDir() + File.separator + "Pdf22626");
        if (!folder.exists()) {
            boolean ret = folder.mkdirs();
            return ret;
        }
        return true;
    }

    private boolean createProviderFile(Context ctx, String pdf, File providerFile) {
        if (providerFile.exists())
            providerFile.delete();

        InputStream is = null;
        OutputStream os = null;
        try {
            is = ctx.getAssets().open(pdf);
            os = new FileOutputStream(providerFile);
            byte[] buffer = new byte[1024];
            int length = 0;
            // read returns -1 at the end of the asset, ending the loop; a 2500-byte asset is
            // written as chunks of 1024, 1024 and 452 bytes.
            while ((length = is.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(is);
            close(os);
        }
        // Reached only after an IOException from opening, reading or writing, which makes
        // runIntent skip opening a viewer.
        return false;
    }
    /**
     * Used only for the resolver query and never started, so it carries no read grant.
     */
    private Intent getBasePDFIntent(Uri uri) {
        Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
        pdfIntent.setDataAndType(uri, "application/pdf");
        pdfIntent.addCategory(Intent.CATEGORY_DEFAULT);
        return pdfIntent;
    }

    private Intent getDataAndTypePDFIntent(Uri uri) {
        Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
        pdfIntent.setDataAndType(uri, "application/pdf");
        // setFlags replaces all flags with the read grant, letting the receiving viewer read the
        // content URI that points into this app's private files directory.
        pdfIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        pdfIntent.addCategory(Intent.CATEGORY_DEFAULT);
        return pdfIntent;
    }

    /**
     * Returns true as soon as one activity matches; MATCH_DEFAULT_ONLY keeps only activities
     * declaring CATEGORY_DEFAULT, the ones an implicit startActivity can reach. A null ctx gives
     * false.
     */
    boolean isMoreThanOnePDFReaderInstalled(Context ctx, Uri uri) {
        if (ctx != null) {
            Intent pdfIntent = getBasePDFIntent(uri);
            List<ResolveInfo> intentList = ctx.getPackageManager()
                    .queryIntentActivities(pdfIntent, PackageManager.MATCH_DEFAULT_ONLY);
            return (intentList != null && !intentList.isEmpty());
        }
        return false;
    }

    void openUsingAdobe(final Context ctx, Uri uri) {
        if (ctx != null || uri != null) {
            Intent adobePdfReader = getDataAndTypePDFIntent(uri);
            // Setting the package makes the intent explicit, so startActivity throws
            // ActivityNotFoundException when that reader is not installed, which leads to the
            // store dialog.
            adobePdfReader.setPackage("com.adobe.reader");
            try {
                ctx.startActivity(adobePdfReader);
            } catch (ActivityNotFoundException e) {
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ctx).setTitle("Adobe Reader");
                    builder.setCancelable(true);
                    builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialog, int which) {
                            // The device checks run in this order, so the first one that passes
                            // wins; each store gets an app-scheme link plus a web link.
                            if (StoreLinks.isAmazonDevice()) {
                                StoreLinks.openStoreLink(ctx, "amzn://apps/android?p=com.adobe.reader", "http://www.amazon.com/gp/mas/dl/android?p=com.adobe.reader");
                            } else if (StoreLinks.isSamsungDevice()) {
                                String samsungUri = StoreLinks.getStoreUrl("com.adobe.reader");
                                StoreLinks.openStoreLink(ctx, samsungUri, "http://www.samsungapps.com/topApps/search.as?q=PDF");
                            } else {
                                StoreLinks.openStoreLink(ctx, "market://details?id=com.adobe.reader", "https://play.google.com/store/apps/details?id=com.adobe.reader");
                            }

                        }
                    });
                    builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    builder.create().show();
                } catch (ActivityNotFoundException ae) {
                    Toast.makeText(ctx, R.string.market_not_installed, Toast.LENGTH_SHORT).show();
                }
            }

            // Sits after the try/catch, so the event is logged whether the reader started, the
            // dialog appeared or the toast showed.
            Analytics.logEvent("PDF", uri.toString());
        }
    }

    /**
     * Lets the system pick any PDF viewer; only when none resolves does it fall back to
     * openUsingAdobe, the one path here that logs the analytics event.
     */
    void openUsingGenericViewer(Context ctx, Uri uri) {
        if (ctx != null || uri != null) {
            Intent pdfIntent = getDataAndTypePDFIntent(uri);
            try {
                ctx.startActivity(pdfIntent);
            } catch (ActivityNotFoundException e) {
                openUsingAdobe(ctx, uri);
            }
        }
    }

    public void runIntent(Context ctx) {
        String pdfName = ctx.getApplicationContext().getResources().getString(R.string.Pdf22626_pdf);
        if (!pdfName.isEmpty()) {

            boolean folderReady = createActivityFolder(ctx);
            if (folderReady) {
                // The copy keeps the asset's own name in the files directory, which the
                // FileProvider configuration must cover or getUriForFile throws.
                File newProviderFile = new File(ctx.getFilesDir(), pdfName);
                boolean createdPdf = createProviderFile(ctx, pdfName, newProviderFile);
                if (createdPdf) {
                    Uri uri = FileProvider.getUriForFile(ctx, "com.LandaFen.Pocket_QURAN.AppsWorlds", newProviderFile);
                    if (isMoreThanOnePDFReaderInstalled(ctx, uri)) {
                        openUsingGenericViewer(ctx, uri);
                    } else {
                        openUsingAdobe(ctx, uri);
                    }
                }
            }
        }
    }


}
