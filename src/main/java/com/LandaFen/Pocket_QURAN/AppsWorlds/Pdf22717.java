/*
 * Copies the PDF asset named by the Pdf22717_pdf string resource into the app's files directory
 * and opens it in an external viewer. runIntent checks the name, ensures a working folder, copies
 * the asset, then wraps the copy in a FileProvider content URI for other apps to read. If any PDF
 * handler is listed, the system selects a viewer; otherwise, or if that start fails,
 * openUsingAdobe targets one fixed reader package and, when it is not installed, shows a dialog
 * pointing to an app store.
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

public class Pdf22717 {

    /**
     * Tolerates null and swallows IOException, so both streams get a close attempt in the finally
     * block.
     */
    private void close(Closeable closeable) {
        if(closeable == null)  return;
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true if the folder already exists or mkdirs creates it; false makes runIntent return
     * early.
     */
    private boolean createActivityFolder(Context context) {
        boolean bFolderCreated;
        File folder = new File(context.getFilesDir() + File.separator + "Pdf22717");
        bFolderCreated = folder.exists();
        if (!bFolderCreated) {
            bFolderCreated = folder.mkdirs();
        }
        return bFolderCreated;
    }

    /**
     * A missing asset or any write error gives false, and runIntent then stops without opening
     * anything.
     */
    private boolean createProviderFile(Context context, String pdfName, File file) {
        // An earlier copy is removed so the new one is written from an empty file.
        if(file.exists()) file.delete();

        InputStream inputStream = null;
        OutputStream outputStream = null;

        boolean bCreated = false;
        try {
            inputStream = context.getAssets().open(pdfName);
            outputStream = new FileOutputStream(file);

            byte[] buffer = new byte[1024];
            int len = 0;
            // The loop stops when read returns -1; writing len bytes each pass means a 2048-byte
            // asset is copied as two full 1024-byte chunks.
            while((len = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, len);
            }

            bCreated = true;
        } catch (IOException e) {
            e.printStackTrace();
            bCreated = false;
        } finally {
            close(inputStream);
            close(outputStream);
        }
        return bCreated;
    }

    private Intent getBasePDFIntent(final Uri uri) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri ,"application/pdf");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    private Intent getDataAndTypePDFIntent (final Uri uri){
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        // The read grant is what lets the receiving app open the content URI; setFlags clears any
        // other flags.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    /**
     * Returns true as soon as the default-only query lists at least one PDF activity; null
     * context, null list or empty list returns false.
     */
    boolean isMoreThanOnePDFReaderInstalled (final Context context , final Uri uri){
        boolean moreThanOneAppCanHandle = false;

        if ( context != null ){
            final Intent intent = getBasePDFIntent(uri);
            final PackageManager packageManager = context.getPackageManager();
            final List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (list != null && !list.isEmpty() ) {
                moreThanOneAppCanHandle = ! list.isEmpty();
            }
        }
        return moreThanOneAppCanHandle;
    }

    void openUsingAdobe (final Context context , final Uri uri ) {
        if ( context != null && uri != null) {
            final Intent intent = getDataAndTypePDFIntent(uri);
            // Pinning the package makes a missing reader throw ActivityNotFoundException, which
            // opens the store dialog.
            intent.setPackage("com.adobe.reader");
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                try {
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
                    builder.setTitle("Adobe Reader")
                            .setCancelable(true)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // StoreLinks device checks choose the store; every branch
                                    // hands over a store URI and a web URL for the reader package.
                                    if (StoreLinks.isAmazonDevice()) {
                                        // Amazon App Store.
                                        StoreLinks.openStoreLink (context, "amzn://apps/android?p=com.adobe.reader", "http://www.amazon.com/gp/mas/dl/android?p=com.adobe.reader");
                                    } else if (StoreLinks.isSamsungDevice()) {
                                        // Samsung APP Store.
                                        String url = StoreLinks.getStoreUrl("com.adobe.reader");
                                        StoreLinks.openStoreLink (context, url , "http://www.samsungapps.com/topApps/search.as?q=PDF");
                                    }else {
                                        // Other APP Store.
                                        StoreLinks.openStoreLink (context, "market://details?id=com.adobe.reader" , "https://play.google.com/store/apps/details?id=com.adobe.reader");
                                    }
                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                    builder.create().show();
                } catch (ActivityNotFoundException e2) {
                    Toast.makeText(context, R.string.market_not_installed, Toast.LENGTH_SHORT).show();
                }
            }
            // Runs after the try block whatever its outcome, so the URI is logged even if only the
            // dialog was shown.
            Analytics.logEvent("PDF", uri.toString());
        }
    }

    void openUsingGenericViewer(final Context context, final Uri uri) {

        if ( context != null && uri != null) {

            Intent intent = getDataAndTypePDFIntent(uri);

            try {
                context.startActivity(intent);
            } catch(ActivityNotFoundException e) {
                // If the unrestricted intent finds no activity, the fixed reader package and its
                // store dialog are tried next.
                openUsingAdobe(context, uri);
            }

        }//End [ if ( context != null && uri != null) ]

    }// End [void openUsingGenericViewer ]

    public void runIntent(Context context) {

        // Doubles as the asset name and the output file name; an empty string ends the flow at
        // once.
        final String pdfName = context.getApplicationContext().getResources().getString(R.string.Pdf22717_pdf);
        if(pdfName.isEmpty()) { return; }
        if(!createActivityFolder(context)) { return; }

        final File file = new File(context.getFilesDir(), pdfName);

        if(!createProviderFile(context, pdfName, file)) { return; }
        // getUriForFile throws IllegalArgumentException unless this authority matches a manifest
        // FileProvider with a path covering the file.
        final Uri uri = FileProvider.getUriForFile (context, "com.LandaFen.Pocket_QURAN.AppsWorlds", file);

        // A listed handler sends the PDF to the system-chosen viewer; with none, the fixed reader
        // package is tried directly.
        if (isMoreThanOnePDFReaderInstalled(context, uri)) {
            openUsingGenericViewer(context, uri);
        } else { openUsingAdobe(context, uri); }
    }


}
