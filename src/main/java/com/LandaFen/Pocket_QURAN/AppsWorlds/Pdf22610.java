/*
 * Copies the PDF asset named by the string resource Pdf22610_pdf into the app's files directory
 * and opens it in an external viewer. runIntent drives the chain in order: it ensures a folder
 * exists, copies the asset, and wraps the copy in a FileProvider content URI. It then queries for
 * PDF viewers and starts either an open view intent or one pinned to the Adobe Reader package. If
 * that pinned launch fails, a store dialog appears. No fields are kept, so each call rewrites the
 * copy from the asset.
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

public class Pdf22610 {

    /**
     * A null stream is skipped and a close failure is only printed, so both closes in
     * createProviderFile always run.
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

    /**
     * Returns true only after the whole asset is copied; any IOException is printed and yields
     * false, and both streams are closed either way.
     */
    private boolean createProviderFile(Context context, String pdf, File pdfFile) {
        if (pdfFile.exists()) {
            pdfFile.delete();
        }
        InputStream is = null;
        OutputStream os = null;
        try {
            is = context.getAssets().open(pdf);
            os = new FileOutputStream(pdfFile);
            // Copies 1024 bytes at a time until read returns -1; a 2500-byte asset is written as
            // 1024, 1024 and 452.
            byte[] buffer = new byte[1024];
            int length;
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
        return false;
    }

    /**
     * True when files/Pdf22610 exists or mkdirs creates it; runIntent stops on false, though the
     * PDF itself is written to the files directory root.
     */
    private boolean createActivityFolder(Context context) {
        File activityFolder = new File(context.getFilesDir() + File.separator + "Pdf22610");
        if (!activityFolder.exists())
        return activityFolder.mkdirs();
        else
            return true;
    }

    /**
     * Carries no read grant; used for the viewer query.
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
        // Grants the started activity read access to the content URI for this launch.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    /**
     * True as soon as the query lists at least one matching activity; false for a null context or
     * an empty or null list.
     */
    boolean isMoreThanOnePDFReaderInstalled(Context context, Uri uri) {
        if (null != context) {
            Intent intent = getBasePDFIntent(uri);
            PackageManager packageManager = context.getPackageManager();
            List<ResolveInfo> appList = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (null != appList && !appList.isEmpty()) {
                return true;
            }
        }
        return false;
    }


    void openUsingAdobe(final Context context, Uri uri) {

        // Returns only when both arguments are null; one null alone does not stop the method.
        if (null == context && null == uri) {
            return;
        }

        Intent intent = getDataAndTypePDFIntent(uri);
        // Limits resolution to that package, so startActivity throws ActivityNotFoundException
        // when it is not installed.
        intent.setPackage("com.adobe.reader");

        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException x) {
            try {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
                dialogBuilder.setTitle("Adobe Reader");
                dialogBuilder.create();
                dialogBuilder.setCancelable(true);
                dialogBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    // On yes, each branch hands openStoreLink two links for the chosen store, the
                    // second always an http or https web address.
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // StoreLinks.isAmazonDevice() is checked before StoreLinks.isSamsungDevice(); the
                        // last branch applies when neither holds.
                        if (StoreLinks.isAmazonDevice()) {
                            StoreLinks.openStoreLink(context, "amzn://apps/android?p=com.adobe.reader", "http://www.amazon.com/gp/mas/dl/android?p=com.adobe.reader");
                        } else if (StoreLinks.isSamsungDevice()) {
                            String samsungStoreUrl = StoreLinks.getStoreUrl("com.adobe.reader");
                            StoreLinks.openStoreLink(context, samsungStoreUrl, "http://www.samsungapps.com/topApps/search.as?q=PDF");
                        } else {
                            StoreLinks.openStoreLink(context, "market://details?id=com.adobe.reader", "https://play.google.com/store/apps/details?id=com.adobe.reader");
                        }
                    }
                });
                dialogBuilder.setNegativeButton(android.R.string.no,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.cancel();
                            }
                        });

                AlertDialog dialog = dialogBuilder.create();
                dialog.show();
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(context, R.string.market_not_installed, Toast.LENGTH_SHORT).show();
            }
        }
        // Reached after the launch or right after the dialog is shown, so the event is logged
        // before the user answers the dialog.
        Analytics.logEvent("PDF", uri.toString());
    }

    /**
     * Lets the system pick any PDF viewer, with read access granted, and hands over to
     * openUsingAdobe when no activity accepts the intent.
     */
    void openUsingGenericViewer(Context context, Uri uri) {
        if (null == context && null == uri) {
            return;
        }
        Intent intent = getDataAndTypePDFIntent(uri);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException x) {
            openUsingAdobe(context, uri);
        }
    }

    public void runIntent(Context context){
        // The resource value serves both as the asset path and as the file name under
        // getFilesDir().
        String pdf = context.getApplicationContext().getResources().getString(R.string.Pdf22610_pdf);
        if (!"".equals(pdf)) {
            if (createActivityFolder(context)) {
                File pdfFile = new File(context.getFilesDir(), pdf);
                boolean success = createProviderFile(context, pdf, pdfFile);
                if (success) {
                    // The authority must match a FileProvider declared in the manifest whose paths
                    // cover the files directory, or getUriForFile throws IllegalArgumentException.
                    Uri uri = FileProvider.getUriForFile(context, "com.LandaFen.Pocket_QURAN.AppsWorlds", pdfFile);
                    boolean response = isMoreThanOnePDFReaderInstalled(context, uri);
                    if (response) { //at least one reader can open the PDF
                        openUsingGenericViewer(context, uri);
                    } else {  //no reader found, try Adobe Reader
                        openUsingAdobe(context, uri);
                    }
                }
            }
        }

    }
}
