/*
 * Opens a PDF shipped in the app's assets by first copying it to internal storage, then sharing it
 * through a FileProvider content URI. runIntent drives the steps in order: it resolves the asset
 * name from a string resource, ensures a class-named folder under the files directory, copies the
 * asset, and builds the URI. A package-manager query decides whether a general view intent is
 * tried first. When no viewer is found, an intent pinned to one reader package is used, and if
 * that package is missing the user is asked whether to open a store page. No state is shared
 * between calls.
 */
package com.LandaFen.Pocket_QURAN.AppsWorlds;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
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

public class Pdf22631 {

    /**
     * Tolerates null, since a stream stays null when opening failed. An IOException from close is
     * printed and swallowed so the caller's next close still happens.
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
     * True if the folder exists already or mkdirs creates it now. On false, runIntent returns
     * before copying.
     */
    private boolean createActivityFolder(Context context) {
        File folder = new File(
                context.getFilesDir()+ File.separator +"Pdf22631");
        if (folder.exists()) {
            return true;
        }

        return folder.mkdirs();
    }

    /**
     * Copies the named asset over outputFile. The result is true only when the loop finished with
     * no IOException; otherwise it is false and runIntent stops.
     */
    private boolean createProviderFile(Context context, String assetName, File outputFile) {
        // first delete the file if it exists
        if (outputFile.exists()) {
            // The delete result is ignored; opening the output stream below truncates any
            // remaining file anyway.
            outputFile.delete();
        }

        AssetManager assetManager = context.getAssets();
        InputStream in = null;
        OutputStream out = null;
        try {
            in = assetManager.open(assetName);
            out = new FileOutputStream(outputFile);

            byte[] buffer = new byte[1024];
            int read;
            // The loop stops when read returns -1 at end of input. A 3000-byte asset, for
            // instance, is copied as 1024, 1024 and 952 bytes.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            // the file was created successfully
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Both streams are closed whether the copy returned true or fell through to false
            // after an error.
            close(in);
            close(out);
        }

        return false;
    }

    /**
     * This intent is used only to ask the package manager which activities could view a PDF.
     * Nothing launches it, so it has no grant flag.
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
        // The read-grant flag, set here as the only flag, lets the receiving app open the
        // FileProvider URI.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    boolean isMoreThanOnePDFReaderInstalled(Context context, Uri uri) {
        if (context != null) {
            Intent intent = getBasePDFIntent(uri);
            // MATCH_DEFAULT_ONLY limits results to activities declaring CATEGORY_DEFAULT, matching
            // what an implicit launch can reach.
            List<ResolveInfo> pdfReadersList =
                    context.getPackageManager().queryIntentActivities(intent,
                            PackageManager.MATCH_DEFAULT_ONLY);

            // true when at least one activity can view the PDF
            return pdfReadersList != null && !pdfReadersList.isEmpty();
        }

        return false;
    }

    void openUsingAdobe(final Context context, Uri uri) {
        if (context == null || uri == null) {
            return;
        }

        Intent pdfIntent = getDataAndTypePDFIntent(uri);
        // Fixing the package makes the launch explicit, so a missing reader surfaces as
        // ActivityNotFoundException rather than a chooser.
        pdfIntent.setPackage("com.adobe.reader");

        // Try to open the PDF in Adobe PDF Reader
        try {
            context.startActivity(pdfIntent);
        } catch (ActivityNotFoundException e) {
            try {
                android.support.v7.app.AlertDialog.Builder alertDialog =
                        new android.support.v7.app.AlertDialog.Builder(context);
                alertDialog.setTitle("Adobe Reader")
                        .setCancelable(true)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Each call hands openStoreLink a store-app URI and then a web
                                // fallback. The two device checks come before the generic market
                                // link.
                                if (StoreLinks.isAmazonDevice()) {
                                    StoreLinks.openStoreLink(context,
                                            "amzn://apps/android?p=com.adobe.reader",
                                            "http://www.amazon.com/gp/mas/dl/android?p=com.adobe.reader");
                                } else if (StoreLinks.isSamsungDevice()) {
                                    String marketUri = StoreLinks.getStoreUrl("com.adobe.reader");
                                    StoreLinks.openStoreLink(context, marketUri,
                                            "http://www.samsungapps.com/topApps/search.as?q=PDF");
                                }
                                // Default Google play generic link
                                else {
                                    StoreLinks.openStoreLink(context,
                                            "market://details?id=com.adobe.reader",
                                            "https://play.google.com/store/apps/details?id=com.adobe.reader");
                                }
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });

                android.support.v7.app.AlertDialog dialog = alertDialog.create();
                dialog.show();
            } catch (ActivityNotFoundException e1) {
                // A toast with the market_not_installed string replaces the dialog if showing it
                // throws ActivityNotFoundException.
                Toast.makeText(context, R.string.market_not_installed, Toast.LENGTH_SHORT).show();
            }
        }

        // This is logged whenever the arguments were non-null, whichever of the three outcomes
        // above happened.
        Analytics.logEvent("PDF", uri.toString());
    }

    void openUsingGenericViewer(Context context, Uri uri) {
        if (context == null || uri == null) {
            return;
        }

        Intent intent = getDataAndTypePDFIntent(uri);

        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // A failed generic launch falls back to the pinned reader and its store prompt.
            openUsingAdobe(context, uri);
        }
    }

    public void runIntent(Context mContext) {
        String assetName = mContext.getApplicationContext()
                .getResources().getString(R.string.Pdf22631_pdf);
        // An empty string resource means no PDF to show, so the method ends without side effects.
        if (assetName.isEmpty()) {
            return;
        }

        if (!createActivityFolder(mContext)) {
            return;
        }

        // The copy keeps the asset's name and sits directly in the files directory. getUriForFile
        // throws if the provider with this authority does not declare paths covering it.
        File providerFile = new File(mContext.getFilesDir(), assetName);
        if (createProviderFile(mContext, assetName, providerFile)) {
            Uri uri = FileProvider.getUriForFile(mContext,
                    "com.LandaFen.Pocket_QURAN.AppsWorlds", providerFile);
            // The generic viewer is chosen when at least one activity matched; with none, the
            // pinned reader is tried directly.
            if (isMoreThanOnePDFReaderInstalled(mContext, uri)) {
                openUsingGenericViewer(mContext, uri);
            } else {
                openUsingAdobe(mContext, uri);
            }
        }
    }
}
