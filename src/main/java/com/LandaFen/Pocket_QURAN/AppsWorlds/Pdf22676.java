/*
 * Copies one PDF asset, named by the string resource R.string.Pdf22676_pdf, into the app's files
 * directory and opens it in a PDF viewer through a FileProvider content URI. runIntent runs the
 * steps in order: it checks the name, ensures a folder named after the class exists, copies the
 * asset, builds the URI, then asks the package manager which viewers exist. If any activity
 * matches, an unrestricted view intent is launched. If none matches, or that launch fails, one
 * fixed package is targeted, and if that package is missing a dialog offers a store page for it.
 * No fields hold state; each method works only on its arguments.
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

public class Pdf22676 {
    /**
     * Closes without throwing: an IOException is printed and swallowed, so in createProviderFile a
     * failed close of the input still lets the output be closed.
     */
    private void close(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Succeeds when the folder under the files directory already exists or mkdirs creates it;
     * runIntent stops on false.
     */
    private boolean createActivityFolder(Context context) {
        File destinationFolder = new File(context.getFilesDir() + File.separator + "Pdf22676");
        if (!destinationFolder.exists() && !destinationFolder.mkdirs())
            return false;

        return true;
    }

    /**
     * Streams the asset named by file into providerFile and reports whether the whole copy ran
     * without an IOException.
     */
    private boolean createProviderFile(Context context, String file, File providerFile) {

        // Any earlier copy is deleted before writing; the delete result is not checked.
        if (providerFile.exists()) {
            providerFile.delete();
        }

        InputStream in = null;
        OutputStream out = null;
        boolean isCopyCompleted = true;

        try {

            in = context.getAssets().open(file);
            out = new FileOutputStream(providerFile);

            // The asset is read in chunks of up to 1024 bytes, so a 2500-byte asset is written as
            // 1024, 1024 and 452 bytes before read returns -1 and the loop ends.
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }

        } catch (IOException e) {
            e.printStackTrace();
            // Opening, reading or writing can fail here; false makes runIntent return before any
            // URI is built, and any bytes already written stay in the file.
            isCopyCompleted = false;
        } finally {
            // Both streams reach close even if one was never opened, because close skips null.
            close(in);
            close(out);
        }

        return isCopyCompleted;
    }


    /**
     * Used only for the package-manager query, so it carries no URI grant flag.
     */
    private Intent getBasePDFIntent(Uri pdf) {
        Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
        pdfIntent.setDataAndType(pdf, "application/pdf");
        pdfIntent.addCategory(Intent.CATEGORY_DEFAULT);
        return pdfIntent;
    }

    /**
     * The read grant lets the receiving app open the content URI from FileProvider; setFlags
     * replaces all flags, so later flags must be added with addFlags.
     */
    private Intent getDataAndTypePDFIntent(Uri pdf) {
        Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
        pdfIntent.setDataAndType(pdf, "application/pdf");
        pdfIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        pdfIntent.addCategory(Intent.CATEGORY_DEFAULT);
        return pdfIntent;
    }

    // True as soon as at least one activity can view the PDF.
    boolean isMoreThanOnePDFReaderInstalled(Context context, Uri pdf) {
        boolean isMoreThanOnePDFReaderInstalled = false;
        if (context != null) {
            Intent pdfIntent = getBasePDFIntent(pdf);
            PackageManager packageManager = context.getPackageManager();
            // MATCH_DEFAULT_ONLY keeps only activities that declare CATEGORY_DEFAULT, the same
            // ones an implicit startActivity can pick.
            List<ResolveInfo> list = packageManager.queryIntentActivities(pdfIntent, PackageManager.MATCH_DEFAULT_ONLY);
            if (list != null && !list.isEmpty()) {
                isMoreThanOnePDFReaderInstalled = true;
            }
        }
        return isMoreThanOnePDFReaderInstalled;
    }

    /**
     * Launches the viewer from one fixed package. If it is absent, the dialog's yes button opens a
     * store link chosen by StoreLinks.isAmazonDevice() then StoreLinks.isSamsungDevice(), or else
     * the market link.
     */
    void openUsingAdobe(Context context, Uri file) {

        if (context == null && file == null)
            return;

        Intent pdfIntent = getDataAndTypePDFIntent(file);
        // Restricting the intent to one package makes startActivity throw
        // ActivityNotFoundException when that package is not installed.
        pdfIntent.setPackage("com.adobe.reader");

        try {
            context.startActivity(pdfIntent);
        } catch (ActivityNotFoundException ex) {
            try {
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
                // The dialog can be dismissed by back or outside touch; only the yes button leads
                // to a store.
                builder.setTitle("Adobe Reader")
                        .setCancelable(true)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public final void onClick(DialogInterface dialog, int whichButton) {
                                String packageName = "com.adobe.reader";
                                // Each device branch passes an app-store URI plus a web URL
                                // fallback to StoreLinks.openStoreLink, then returns so the market
                                // link below is not also opened.
                                if (StoreLinks.isAmazonDevice()) {
                                    String defaultUrl = "http://www.amazon.com/gp/mas/dl/android?p=" + packageName;
                                    StoreLinks.openStoreLink(context, "amzn://apps/android?p=" + packageName, defaultUrl);
                                    return;
                                } else if (StoreLinks.isSamsungDevice()) {
                                    String samsungStoreUrl = StoreLinks.getStoreUrl(packageName);
                                    String defaultUrl = "http://www.samsungapps.com/topApps/search.as?q=PDF";
                                    StoreLinks.openStoreLink(context, samsungStoreUrl, defaultUrl);
                                    return;
                                }

                                // Reached only when neither device check matched.
                                String defaultUrl = "https://play.google.com/store/apps/details?id=" + packageName;
                                StoreLinks.openStoreLink(context, "market://details?id=" + packageName, defaultUrl);
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public final void onClick(DialogInterface dialog, int whichButton) {
                                // Cancelling just closes the dialog; no cancel listener is set.
                                dialog.cancel();
                            }
                        });
                // Showing a dialog needs a context tied to an activity window.
                builder.create().show();
            } catch (ActivityNotFoundException anfe) {
                Toast.makeText(context, R.string.market_not_installed, Toast.LENGTH_SHORT).show();
            }
        }

        // Logged after either outcome, whether the viewer launched or the dialog was shown.
        Analytics.logEvent("PDF", file.toString());

    }

     /**
      * Lets the system pick any viewer for the intent; if none can be started, falls back to the
      * fixed-package path in openUsingAdobe.
      */
     void openUsingGenericViewer(Context context, Uri pdf) {
        if (context == null && pdf == null)
            return;

        Intent pdfIntent = getDataAndTypePDFIntent(pdf);
        try {
            context.startActivity(pdfIntent);
        } catch (ActivityNotFoundException ex) {
            openUsingAdobe(context, pdf);
        }
    }

    /**
     * Entry point; each failure along the way returns silently with no message to the user.
     */
    public void runIntent(Context context){
        // The resource value serves both as the asset name and as the output file name, for
        // example book.pdf is read from assets and written as book.pdf.
        String file = context.getApplicationContext().getResources().getString(R.string.Pdf22676_pdf);

        if(file.isEmpty())
            return;

        if(!createActivityFolder(context))
            return;

        // The PDF is written to the root of the files directory, not into the folder made above.
        File pdfFile = new File(context.getFilesDir(), file);
        boolean copied = createProviderFile(context, file, pdfFile);

        if(!copied)
            return;

        String AUTHORITY = "com.LandaFen.Pocket_QURAN.AppsWorlds";
        // The authority must match a FileProvider declared in the manifest whose paths cover the
        // files directory; otherwise getUriForFile throws IllegalArgumentException.
        Uri pdfUri = FileProvider.getUriForFile(context, AUTHORITY, pdfFile);

        // Any matching viewer leads to the generic launch; an empty result goes straight to the
        // fixed package.
        if (isMoreThanOnePDFReaderInstalled(context, pdfUri)) {
            openUsingGenericViewer(context, pdfUri);
        } else {
            openUsingAdobe(context, pdfUri);
        }
    }

}
