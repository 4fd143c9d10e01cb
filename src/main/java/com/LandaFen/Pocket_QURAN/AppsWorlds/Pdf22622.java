/*
 * Copies one PDF that ships as an app asset into internal storage and hands it to an outside
 * viewer. runIntent reads the asset name from a string resource and makes sure a Pdf22622 folder
 * exists. It then copies the asset to a file of the same name in the files directory and wraps
 * that file in a FileProvider content URI. If any activity resolves a PDF view intent, the generic
 * path runs first. Otherwise, or when that start fails, openUsingAdobe targets one fixed package
 * and offers a store dialog if it is absent. Nothing is kept between calls, so each call copies
 * the file again.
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

public class Pdf22622 {

    /**
     * Prints an IOException and swallows it, so a failed close inside createProviderFile's finally
     * block cannot replace that method's return value.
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

    private boolean createActivityFolder(Context context) {
        File f = new File(context.getFilesDir() + File.separator + "Pdf22622");
        // Returns true if the folder is already there or mkdirs creates it, and runIntent stops
        // silently on false. The PDF itself is written to getFilesDir() directly, not into this
        // folder.
        return f.exists() || f.mkdirs();
    }

    // Copies the asset with the given name into providerFile.
    private boolean createProviderFile(Context context, String fileName, File providerFile) {
        if (providerFile.exists()) {
            providerFile.delete();
        }
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            // If no asset has this name, this throws IOException, so the method returns false and
            // runIntent goes no further.
            inputStream = context.getAssets().open(fileName);
            outputStream = new FileOutputStream(providerFile);
            final byte[] buffer = new byte[1024];
            int read;

            // read returns -1 at end of stream, which ends the loop. For example, a 2500-byte
            // asset is written in chunks of 1024, 1024 and 452 bytes.
            while ((read = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, read);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(inputStream);
            close(outputStream);
        }
        // Reached only after an IOException while opening, reading or writing. Bytes written
        // before the failure stay on disk.
        return false;
    }

    /**
     * Used only to query the package manager, so it needs no read-grant flag.
     */
    private Intent getBasePDFIntent(Uri uri) {
        Intent pdfReaderIntent = new Intent(Intent.ACTION_VIEW);
        pdfReaderIntent.setDataAndType(uri, "application/pdf");
        pdfReaderIntent.addCategory(Intent.CATEGORY_DEFAULT);
        return pdfReaderIntent;
    }

    private Intent getDataAndTypePDFIntent(Uri uri) {
        Intent generalServiceIntent = new Intent(Intent.ACTION_VIEW);
        generalServiceIntent.setDataAndType(uri, "application/pdf");

        // The receiving app cannot read the content URI unless this grant is present. setFlags
        // replaces all flags, so this is the only one set.
        generalServiceIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        generalServiceIntent.addCategory(Intent.CATEGORY_DEFAULT);
        return generalServiceIntent;
    }

    boolean isMoreThanOnePDFReaderInstalled(Context context, Uri uri) {
        if (context != null) {
            Intent pdfReaderIntent = getBasePDFIntent(uri);
            List<ResolveInfo> appList = context.getPackageManager().queryIntentActivities(pdfReaderIntent, PackageManager.MATCH_DEFAULT_ONLY);
            // The result is true when at least one default-category activity matches, so a single
            // installed viewer already gives true.
            return appList != null && !appList.isEmpty();
        }
        return false;
    }

    void openUsingAdobe(Context context, Uri uri) {
        if (context != null && uri != null) {
            Intent adobeIntent = getDataAndTypePDFIntent(uri);
            // Pinning the package makes startActivity throw ActivityNotFoundException when that
            // app is missing, and the catch then shows the store dialog.
            adobeIntent.setPackage("com.adobe.reader");
            try {
                context.startActivity(adobeIntent);
            } catch (ActivityNotFoundException e) {
                try {
                    android.support.v7.app.AlertDialog.Builder alert = new android.support.v7.app.AlertDialog.Builder(context);
                    alert
                            .setTitle("Adobe Reader")
                            .setCancelable(true)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public final void onClick(DialogInterface dialog, int id) {
                                    // The StoreLinks device checks pick the store in order: the
                                    // first match wins, and the last branch is the fallback.
                                    if (StoreLinks.isAmazonDevice()) {
                                        // Open Adobe Reader in the Amazon app store.
                                        StoreLinks.openStoreLink(context, "amzn://apps/android?p=com.adobe.reader", "http://www.amazon.com/gp/mas/dl/android?p=com.adobe.reader");
                                    } else if (StoreLinks.isSamsungDevice()) {
                                        // Search for PDF readers in the Samsung app store.
                                        String url = StoreLinks.getStoreUrl("com.adobe.reader");
                                        StoreLinks.openStoreLink(
                                                context,
                                                url,
                                                "http://www.samsungapps.com/topApps/search.as?q=PDF");
                                    } else {
                                        // Open Adobe Reader in Google Play.
                                        StoreLinks.openStoreLink(context, "market://details?id=com.adobe.reader", "https://play.google.com/store/apps/details?id=com.adobe.reader");
                                    }
                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public final void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

                    alert.create().show();
                } catch (ActivityNotFoundException e2) {
                    Toast.makeText(context, R.string.market_not_installed, Toast.LENGTH_SHORT).show();
                }
            }
            // Runs whether the reader started or the dialog was shown. A successful start in
            // openUsingGenericViewer never reaches this line.
            Analytics.logEvent("PDF", uri.toString());
        }
    }

    void openUsingGenericViewer(Context context, Uri uri) {
        if (context != null && uri != null) {
            Intent generalServiceIntent = getDataAndTypePDFIntent(uri);
            try {
                context.startActivity(generalServiceIntent);
            } catch (ActivityNotFoundException e) {
                // If no app takes the generic intent, the fixed package is tried next.
                openUsingAdobe(context, uri);
            }
        }
    }

    public void runIntent(Context context) {
        // The same string names both the asset that is read and the output file in getFilesDir().
        String OutFileName = context.getApplicationContext().getResources().getString(R.string.Pdf22622_pdf);
        if (!OutFileName.isEmpty()) {
            if (createActivityFolder(context)) {
                final File providerFile = new File(context.getFilesDir(), OutFileName);
                if (createProviderFile(context, OutFileName, providerFile)) {
                    // getUriForFile throws IllegalArgumentException unless this authority matches
                    // a declared FileProvider whose paths cover getFilesDir().
                    final Uri uri = FileProvider.getUriForFile(context, "com.LandaFen.Pocket_QURAN.AppsWorlds", providerFile);
                    if (isMoreThanOnePDFReaderInstalled(context, uri)) {
                        openUsingGenericViewer(context, uri);
                    } else {
                        openUsingAdobe(context, uri);
                    }
                }
            }
        }
    }
}
