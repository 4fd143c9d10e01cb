/*
 * Copies the PDF asset named by the string resource Pdf22704_pdf into the app's files directory
 * and shows it in an external viewer. runIntent drives the flow, and each boolean step gates the
 * next. It ensures a Pdf22704 folder exists, copies the asset, wraps the copy in a FileProvider
 * URI, then checks whether any installed activity views PDFs. When one does,
 * openUsingGenericViewer launches the file and falls back to openUsingAdobe if that fails. When
 * none does, openUsingAdobe targets Adobe Reader and offers a store download if it is not
 * installed.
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
import java.util.List;

public class Pdf22704 {

        /**
         * Returns true when the Pdf22704 folder exists or mkdirs() succeeds; since the PDF is
         * written to getFilesDir() itself, runIntent uses this only to decide whether to go on.
         */
        private boolean createActivityFolder(Context context) {
            File folder = new File(context.getFilesDir() + File.separator + "Pdf22704");
            return folder.exists() || folder.mkdirs();
        }

        /**
         * Skips null because createProviderFile's finally block may run before a stream was
         * opened; an IOException while closing is printed and swallowed.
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

        private boolean createProviderFile(Context context, String assetFileName, File destFile) {
            if (destFile.exists()) {
                // Clears any previous copy; the delete result is not checked because the
                // FileOutputStream below truncates the file in any case.
                destFile.delete();
            }
            boolean success = false;
            InputStream isValue = null;
            FileOutputStream fosFile = null;
            try {
                isValue = context.getAssets().open(assetFileName);
                fosFile = new FileOutputStream(destFile);
                byte[] buffer = new byte[1024];
                int read;
                // read returns -1 at end of stream; a 1500-byte asset is written as 1024 bytes and
                // then 476 bytes.
                while ((read = isValue.read(buffer)) > 0) {
                    fosFile.write(buffer, 0, read);
                }
                // Set only after the loop ends normally; any IOException while opening, reading or
                // writing leaves the method returning false.
                success = true;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                close(isValue);
                close(fosFile);
            }

            return success;
        }

        private Intent getBasePDFIntent(Uri fileUri) {
            Intent baseIntent = new Intent(Intent.ACTION_VIEW);
            baseIntent.setDataAndType(fileUri, "application/pdf");
            baseIntent.addCategory(Intent.CATEGORY_DEFAULT);
            return baseIntent;
        }

        /**
         * The intent that is actually started; its read-URI grant lets the viewer open the
         * FileProvider content URI, unlike the query intent above.
         */
        private Intent getDataAndTypePDFIntent(Uri fileUri) {
            Intent objIntent = new Intent(Intent.ACTION_VIEW);
            objIntent.setDataAndType(fileUri, "application/pdf");
            objIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            objIntent.addCategory(Intent.CATEGORY_DEFAULT);
            return objIntent;
        }

        /**
         * Returns true if at least one default-category activity matches a PDF view of fileUri; a
         * null context or a null or empty list gives false.
         */
        boolean isMoreThanOnePDFReaderInstalled(Context objContext, Uri fileUri) {
            if (objContext != null) {
                Intent baseIntent = getBasePDFIntent(fileUri);
                PackageManager packageManager = objContext.getPackageManager();
                List<ResolveInfo> listResolveInfo = packageManager.queryIntentActivities(baseIntent, PackageManager.MATCH_DEFAULT_ONLY);
                if ((listResolveInfo != null) && !listResolveInfo.isEmpty()) {
                    return true;
                }
            }
            return false;
        }

        void openUsingAdobe(Context objContext, Uri fileUri) {
            // Final so the anonymous click listener below can use it.
            final Context context;
            if (objContext != null && fileUri != null) {
                context = objContext;
                Intent adobeIntent = this.getDataAndTypePDFIntent(fileUri);
                // With the package set, a missing Adobe Reader makes startActivity throw
                // ActivityNotFoundException, which leads to the store dialog.
                adobeIntent.setPackage("com.adobe.reader");
                try {
                    context.startActivity(adobeIntent);
                } catch (ActivityNotFoundException objEx) {
                    // Adobe Reader is missing: offer to get it from the store
                    try {
                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
                        builder
                                .setTitle("Adobe Reader")
                                .setCancelable(true)
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    public final void onClick(DialogInterface dialog,
                                                              int whichButton) {
                                        // Amazon and Samsung devices open their own stores and
                                        // return early; every other device uses the Play Store
                                        // links.
                                        if (StoreLinks.isAmazonDevice()) {
                                            StoreLinks.openStoreLink(
                                                    context,
                                                    "amzn://apps/android?p=com.adobe.reader",
                                                    "http://www.amazon.com/gp/mas/dl/android?p=com.adobe.reader");
                                            return;
                                        } else if (StoreLinks.isSamsungDevice()) {
                                            String samsungStoreUrl = StoreLinks.getStoreUrl("com.adobe.reader");
                                            StoreLinks.openStoreLink(
                                                    context,
                                                    samsungStoreUrl,
                                                    "http://www.samsungapps.com/topApps/search.as?q=PDF");
                                            return;
                                        }

                                        StoreLinks.openStoreLink(
                                                context,
                                                "market://details?id=com.adobe.reader",
                                                "https://play.google.com/store/apps/details?id=com.adobe.reader");
                                    }
                                }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public final void onClick(DialogInterface dialog, int whichButton) {
                                dialog.cancel();
                            }
                        });
                        builder.create().show();
                    } catch (ActivityNotFoundException e) {
                        // Displayed when an ActivityNotFoundException reaches this block while the
                        // dialog is built or shown.
                        Toast.makeText(context, R.string.market_not_installed, Toast.LENGTH_SHORT).show();
                    }
                }
                // Logged for both outcomes of the Adobe attempt, provided both arguments were
                // non-null.
                Analytics.logEvent("PDF", fileUri.toString());
            }
        }

        void openUsingGenericViewer(Context objContext, Uri fileUri) {
            if (objContext != null && fileUri != null) {
                Intent objIntent = this.getDataAndTypePDFIntent(fileUri);
                try {
                    objContext.startActivity(objIntent);
                } catch (ActivityNotFoundException objEx) {
                    // When the generic launch finds no activity, the Adobe path and its download
                    // offer are used instead.
                    this.openUsingAdobe(objContext, fileUri);
                }
            }
        }

        public void runIntent(Context context) {

        // An empty value means this class has no PDF configured, so nothing is done.
        String pdfMainFile = context.getApplicationContext().getResources().getString(R.string.Pdf22704_pdf);

        if (!"".equals(pdfMainFile)) {
            if (createActivityFolder(context)) {
                File pdfFile = new File(context.getFilesDir(), pdfMainFile);
                if (createProviderFile(context, pdfMainFile, pdfFile)) {
                    // Requires a FileProvider with this authority in the manifest whose paths
                    // cover getFilesDir(); otherwise getUriForFile throws
                    // IllegalArgumentException, which is not caught.
                    Uri fileUri = FileProvider.getUriForFile(context, "com.LandaFen.Pocket_QURAN.AppsWorlds", pdfFile);
                    if (isMoreThanOnePDFReaderInstalled(context, fileUri)) {
                        openUsingGenericViewer(context, fileUri);
                    } else {
                        openUsingAdobe(context, fileUri);
                    }
                }
            }
        }
    }

    }
