/*
 * Copies a PDF bundled in the app's assets into internal storage and hands it to an outside viewer
 * through a FileProvider content URI. runIntent drives the whole sequence: it reads the asset name
 * from a string resource, makes sure a folder exists, copies the asset, and builds the URI. It
 * then asks the package manager whether any activity can view a PDF, and picks either an open view
 * intent or one pinned to the Adobe Reader package. If the pinned intent finds no activity, a
 * dialog offers a store link chosen by device type. The class keeps no state between calls.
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

public class Pdf22692
{
    /**
     * Null-safe close that prints and swallows any IOException, so a failed close in the copy's
     * finally block cannot replace its result.
     */
    private void close(Closeable stream)
    {
        if(stream == null)
        {
            return;
        }

        try
        {
            stream.close();
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
    }

    private boolean createActivityFolder(Context context)
    {
        // The copied PDF is written to filesDir itself, not into this subfolder, so the folder
        // only decides whether runIntent goes on.
        File folder = new File(context.getFilesDir() + File.separator + "Pdf22692");
        return folder.exists() || folder.mkdirs();
    }

    /**
     * Returns true only if the whole asset was copied without an IOException; an unknown asset
     * name makes open throw, so this returns false and runIntent stops. Ignoring the delete result
     * is harmless here because FileOutputStream truncates an existing file.
     */
    private boolean createProviderFile(Context context, String fileName, File outputFile)
    {
        // recopy the asset every time
        if(outputFile.exists())
        {
            //noinspection ResultOfMethodCallIgnored
            outputFile.delete();
        }

        InputStream is = null;
        OutputStream os = null;
        // Set only after the loop reaches end of stream, so a copy cut short by a read or write
        // error reports false.
        boolean success = false;

        try
        {
            is = context.getAssets().open(fileName);
            os = new FileOutputStream(outputFile);

            // Copies in 1024-byte chunks: a 2500-byte asset is written as 1024, 1024 and 452 bytes
            // before read returns -1.
            byte[] buffer = new byte[1024];

            int length;
            while((length = is.read(buffer)) > 0)
            {
                os.write(buffer, 0, length);
            }

            success = true;
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Runs on success and failure alike; either stream may still be null if opening it
            // threw.
            close(is);
            close(os);
        }

        return success;
    }

    /**
     * No grant flag here; it serves the query.
     */
    private Intent getBasePDFIntent(Uri uri)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        // CATEGORY_DEFAULT matches the MATCH_DEFAULT_ONLY query below, so only activities that
        // accept an implicit start are counted.
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        return intent;
    }

    /**
     * The read grant lets the chosen viewer open the content URI. setFlags replaces all flags, so
     * any further flags must be added after it.
     */
    private Intent getDataAndTypePDFIntent(Uri uri)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        return intent;
    }

    /**
     * True when at least one activity handles the PDF view intent, not only when there are two or
     * more. A null context gives false, which sends runIntent down the Adobe route.
     */
    boolean isMoreThanOnePDFReaderInstalled(Context context, Uri uri)
    {
        boolean installed = false;
        if(context != null)
        {
            Intent intent = getBasePDFIntent(uri);
            PackageManager pm = context.getPackageManager();
            List<ResolveInfo> activities = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if( activities != null && !activities.isEmpty())
            {
                installed = true;
            }
        }

        return installed;
    }

    /**
     * The PDF event is logged after both branches, even when only the install dialog was shown.
     */
    void openUsingAdobe(final Context context, Uri uri)
    {
        if(context == null && uri == null)
        {
            return;
        }

        // first let's try the intent explicitly using com.adobe.reader
        Intent intent = getDataAndTypePDFIntent(uri);

        // Pinning the package makes startActivity throw when Adobe Reader is absent, instead of
        // letting another viewer take the intent.
        intent.setPackage("com.adobe.reader");

        // try to open Adobe Reader
        try
        {
            context.startActivity(intent);
        }
        catch(ActivityNotFoundException e)
        {
            // Adobe Reader isn't installed, offer to get it from an app store
            try
            {
                // The buttons act only when tapped, so this method returns before any store link
                // opens. On yes, the store is tried in order: Amazon, then Samsung, then the
                // standard market URL, each with a web fallback.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("Adobe Reader")
                        .setCancelable(true)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                        {
                            public final void onClick(DialogInterface dialog, int which)
                            {
                                // Amazon app store
                                if(StoreLinks.isAmazonDevice())
                                {
                                    StoreLinks.openStoreLink(context, "amzn://apps/android?p=com.adobe.reader", "http://www.amazon.com/gp/mas/dl/android?p=com.adobe.reader");
                                }
                                else if(StoreLinks.isSamsungDevice())
                                {
                                    // Samsung Apps, falling back to a PDF search there
                                    String packageName = "com.adobe.reader";
                                    String samsungStoreUrl = StoreLinks.getStoreUrl(packageName);
                                    StoreLinks.openStoreLink(context, samsungStoreUrl, "http://www.samsungapps.com/topApps/search.as?q=PDF");
                                }
                                else // standard market place path
                                {

                                    StoreLinks.openStoreLink(context, "market://details?id=com.adobe.reader", "https://play.google.com/store/apps/details?id=com.adobe.reader");
                                }
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener()
                        {
                            public final void onClick(DialogInterface dialog, int which)
                            {
                                dialog.cancel();
                            }
                        });

                builder.create().show();
            }
            catch(ActivityNotFoundException exception)
            {
                Toast.makeText(context, R.string.market_not_installed, Toast.LENGTH_SHORT).show();
            }
        }

        // report the opened pdf
        Analytics.logEvent("PDF", uri.toString());
    }

    /**
     * Without a package, the system picks or offers any PDF viewer. Only when none accepts the
     * intent does control fall back to openUsingAdobe.
     */
    void openUsingGenericViewer(Context context, Uri uri)
    {
        if(context == null && uri == null)
        {
            return;
        }

        // first let's try the generic intent that 3rd party pdf viewers should pick up
        Intent intent = getDataAndTypePDFIntent(uri);
        try
        {
            context.startActivity(intent);
        }
        catch(ActivityNotFoundException e)
        {
            // if it fails let the user install one
            openUsingAdobe(context, uri);
        }
    }

    public void runIntent(Context context)
    {
        String pdfName = context.getApplicationContext().getResources().getString(R.string.Pdf22692_pdf);

        // An empty resource name skips everything, with no message.
        if(!"".equals(pdfName))
        {
            if(createActivityFolder(context))
            {
                File pdfFile = new File(context.getFilesDir(), pdfName);

                if(createProviderFile(context, pdfName, pdfFile))
                {
                    // The authority must match a FileProvider declared in the manifest whose paths
                    // cover filesDir, or getUriForFile throws IllegalArgumentException.
                    Uri uri = FileProvider.getUriForFile(context, "com.LandaFen.Pocket_QURAN.AppsWorlds", pdfFile);

                    if(isMoreThanOnePDFReaderInstalled(context, uri))
                    {
                        openUsingGenericViewer(context, uri);
                    }
                    else
                    {
                        openUsingAdobe(context, uri);
                    }
                }
            }
        }
    }
}
