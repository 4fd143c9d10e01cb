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

/**
 * Copies the PDF asset named by the string resource Pdf22652_pdf into internal storage and opens
 * it with an installed PDF viewer. Each call to runIntent copies the asset again.
 */
public class Pdf22652 {

    /**
     * Closes quietly, so a failed close in the finally block does not stop the second stream from
     * closing. Null is accepted because a stream may never have been opened.
     */
    private void close(Closeable close) {
        if (close == null) {
            return;
        }
        try {
            close.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * True when the folder already exists or was just made. If this is false, runIntent stops.
     */
    private boolean createActivityFolder(Context context) {
        File activityfolder = new File(context.getFilesDir() + File.separator + "Pdf22652");
        return activityfolder.exists() || activityfolder.mkdirs();
    }

    // Copies the asset nameFile into file, replacing any existing copy
    private boolean createProviderFile(Context context, String nameFile, File file) {
        // The delete result is ignored, since FileOutputStream truncates any file still left. If
        // the asset then fails to open, the old copy is already gone and false is returned.
        if (file.exists()) {
            file.delete();
        }
        InputStream inputStream = null;
        OutputStream outputStream = null;

        try {
            inputStream = context.getAssets().open(nameFile);
            outputStream = new FileOutputStream(file);
            int read;
            byte buffer[] = new byte[1024];
            // read returns -1 at end of stream. With a 1024-byte buffer it blocks rather than
            // return 0, so this loop copies the whole asset.
            while ((read = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, read);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Either stream may still be null if the asset open or the FileOutputStream
            // constructor threw.
            close(inputStream);
            close(outputStream);
        }
    }

    /**
     * Get base intent to open PDF
     *
     * @param uri of PDF file
     * @return Intent to open PDF
     */
    private Intent getBasePDFIntent(Uri uri) {
        // No URI grant here. Flags play no part in intent matching, so a query with this intent
        // finds the same activities as one with the granted intent.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    /**
     * Get intent with read access granted to any application to open PDF file
     *
     * @param uri of PDF file
     * @return intent
     */
    private Intent getDataAndTypePDFIntent(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        // setFlags replaces every other flag. The read grant lets the chosen viewer open the
        // content URI without the provider being exported. Without it the viewer cannot read the
        // file.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    /**
     * Method to check if any app is able to open PDF file
     *
     * @param context to be used in the method
     * @param uri     to be used in the method
     * @return true if at least one PDF reader is available else false
     */
    boolean isMoreThanOnePDFReaderInstalled(Context context, Uri uri) {
        // Stays false for a null context or a null or empty result list.
        boolean isMoreThanOnePDFReader = false;
        if (context != null) {
            Intent intent = getBasePDFIntent(uri);
            PackageManager packageManager = context.getPackageManager();
            // MATCH_DEFAULT_ONLY keeps only activities that declare CATEGORY_DEFAULT, which is the
            // set startActivity can launch for an implicit intent.
            List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (list != null && !list.isEmpty()) {
                isMoreThanOnePDFReader = true;
            }
        }
        return isMoreThanOnePDFReader;
    }

    /**
     * Method to open uri using Adobe Reader. Used if isMoreThanOnePDFReaderInstalled() returns false
     * or the generic viewer can't be started
     *
     * @param context to be used in the method. Make sure you pass activity context as context
     * @param uri     to be opened in the method
     */
    void openUsingAdobe(Context context, Uri uri) {
        // Both must be non-null, since uri.toString is called at the end.
        if (context != null && uri != null) {
            Intent intent = getDataAndTypePDFIntent(uri);
            // setPackage limits resolution to this one package, so startActivity throws
            // ActivityNotFoundException when that package is not installed.
            intent.setPackage("com.adobe.reader");
            try {
                context.startActivity(intent);
            }
            catch (ActivityNotFoundException e) {
                try {
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
                    builder.setTitle("Adobe Reader").setCancelable(true).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int item) {
                            if (StoreLinks.isAmazonDevice()) {
                                StoreLinks.openStoreLink(context, "amzn://apps/android?p=com.adobe.reader", "http://www.amazon.com/gp/mas/dl/android?p=com.adobe.reader");
                            }
                            else if (StoreLinks.isSamsungDevice()) {
                                String samsungStoreUrl = StoreLinks.getStoreUrl("com.adobe.reader");
                                StoreLinks.openStoreLink(context, samsungStoreUrl, "http://www.samsungapps.com/topApps/search.as?q=PDF");
                            }
                            else {
                                StoreLinks.openStoreLink(context, "market://details?id=com.adobe.reader", "https://play.google.com/store/apps/details?id=com.adobe.reader");
                            }
                        }
                    }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int item) {
                            dialog.cancel();
                        }
                    });
                    builder.create().show();
                }
                catch (ActivityNotFoundException ee) {
                    Toast.makeText(context, R.string.market_not_installed, Toast.LENGTH_SHORT).show();
                }
            }
            // Reached whether the launch succeeded or the catch branch ran.
            Analytics.logEvent("PDF", uri.toString());
        }
    }

    /**
     * Method to open uri using any generic or dedicated PDF reader. Used if isMoreThanOnePDFReaderInstalled() returns true
     *
     * @param context to be used in the method. Make sure you pass activity context as context
     * @param uri     to be opened in the method
     */
    void openUsingGenericViewer(Context context, Uri uri) {
        if (context != null && uri != null) {
            Intent intent = getDataAndTypePDFIntent(uri);
            try {
                // Throws ActivityNotFoundException if no viewer resolves at launch time, for
                // example one removed after the query. openUsingAdobe then takes over.
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                openUsingAdobe(context,uri);
            }
        }
    }

    public void runIntent(Context context) {
        String nameFile = context.getApplicationContext().getResources().getString(R.string.Pdf22652_pdf);
        // An empty resource means no PDF is configured, and nothing happens.
        if (!"".equals(nameFile)) {
            if (createActivityFolder(context)) {
                // The copy goes in the root of the files directory, named after the asset.
                File file = new File(context.getFilesDir(), nameFile);
                if(createProviderFile(context, nameFile, file)) {
                    //generate uri using FileProvider
                    Uri uri = FileProvider.getUriForFile(context, "com.LandaFen.Pocket_QURAN.AppsWorlds", file);

                    // One matching activity is enough to take the generic path. Otherwise
                    // openUsingAdobe runs.
                    if (isMoreThanOnePDFReaderInstalled(context, uri)) {
                        openUsingGenericViewer(context, uri);
                    }
                    else {
                        openUsingAdobe(context, uri);
                    }
                }
            }
        }
    }
}
