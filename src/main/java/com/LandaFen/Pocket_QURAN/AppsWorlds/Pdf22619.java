/*
 * Copies a bundled PDF asset, named by a string resource, into the app's private files directory
 * and opens it in an external viewer. runIntent drives the steps in order: ensure a per-class
 * folder exists, copy the asset over any earlier copy, turn the file into a content URI through
 * FileProvider, then ask the package manager whether any activity views PDFs. A match sends an
 * implicit view intent. No match, or a failed launch, tries one fixed viewer package, and if that
 * package is absent a dialog offers its store page. No state is kept between calls.
 */
package com.LandaFen.Pocket_QURAN.AppsWorlds;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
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

public class Pdf22619 {

    //Close a closeable object and only log if there's an exception.
    private void close(Closeable x)
    {
        if (x == null) {return;}
        try
        {
            x.close();
        } catch (IOException e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Returns true when the folder named after this class under getFilesDir already exists or
     * mkdirs creates it; false makes runIntent stop before copying.
     */
    private boolean createActivityFolder(Context c)
    {
        File folder = new File(c.getFilesDir() + File.separator + "Pdf22619");
        boolean folderReady = folder.exists() || folder.mkdirs();
        return folderReady;
    }

    //Copy the asset into destFile so it can be shared through the FileProvider.
    private boolean createProviderFile(Context c, String assetFileName, File destFile)
    {
        // Returns true only when the whole asset was copied without an IOException; a failure
        // midway can leave a partial destFile, but runIntent then goes no further.
        boolean retval = false;
        InputStream in = null;
        OutputStream out = null;
        try
        {
            if(destFile.exists())
            {
                destFile.delete();
            }
            in = c.getAssets().open(assetFileName);
            out =  new FileOutputStream(destFile);
            byte[] buffer = new byte[1024];
            int read;
            // read returns -1 at end of stream; a 2500-byte asset is written as chunks of 1024,
            // 1024 and 452 bytes.
            while((read = in.read(buffer)) > 0)
            {
                out.write(buffer, 0, read);
            }
            retval = true;
        } catch (IOException e) {
            e.printStackTrace();
            retval = false;
        } finally {
            // The finally block runs on success and failure alike; close skips a stream that is
            // still null, such as out when the asset failed to open.
            close(in);
            close(out);
        }
        return retval;
    }

    /**
     * Carries no URI read grant. It is used for the resolver query.
     */
    private Intent getBasePDFIntent(Uri uri)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    /**
     * Same action, type and category as the query intent, plus a read grant so the receiving app
     * can open the FileProvider content URI.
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
     * True when at least one activity with the default category resolves a PDF view of the URI;
     * false for an empty or null list or a null context.
     */
    boolean isMoreThanOnePDFReaderInstalled(Context callerActivityContext, Uri uri)
    {
        boolean readerInstalled = false;

        if (callerActivityContext != null)
        {
            Intent intent = getBasePDFIntent(uri);
            List<ResolveInfo> acts = callerActivityContext.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (acts != null && !acts.isEmpty())
                readerInstalled = true;
            else
                readerInstalled = false;
        } else
            readerInstalled = false;
        return readerInstalled;
    }
    
    void openUsingAdobe(final Context callerActivityContext, Uri uri)
    {
        if (callerActivityContext != null && uri != null)
        {
            Intent intent = getDataAndTypePDFIntent(uri);
            // Limiting the intent to one package makes startActivity throw
            // ActivityNotFoundException when that package is not installed, which leads to the
            // store dialog.
            intent.setPackage("com.adobe.reader");
            try
            {
                callerActivityContext.startActivity(intent);
            } catch (android.content.ActivityNotFoundException anfe)
            {
                try {
                    //Offer to install Adobe Reader from the store matching the device.
                    android.support.v7.app.AlertDialog.Builder dlg;
                    (dlg = new android.support.v7.app.AlertDialog.Builder(callerActivityContext)).setTitle("Adobe Reader")
                            .setCancelable(true)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public final void onClick(DialogInterface dialog, int id) {
                                    // The device checks pick which store to open; each branch
                                    // passes a store-app link and a web link.
                                    if (StoreLinks.isAmazonDevice())
                                        StoreLinks.openStoreLink(callerActivityContext, "amzn://apps/android?p=com.adobe.reader",
                                                "http://www.amazon.com/gp/mas/dl/android?p=com.adobe.reader");
                                    else if (StoreLinks.isSamsungDevice()) {
                                        String samsungStoreUrl = StoreLinks.getStoreUrl("com.adobe.reader");
                                        StoreLinks.openStoreLink(callerActivityContext, samsungStoreUrl,
                                                "http://www.samsungapps.com/topApps/search.as?q=PDF");
                                    } else
                                        StoreLinks.openStoreLink(callerActivityContext, "market://details?id=com.adobe.reader",
                                                "https://play.google.com/store/apps/details?id=com.adobe.reader");
                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public final void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    dlg.create().show();
                } catch (android.content.ActivityNotFoundException anfe1)
                {
                    // Reached if ActivityNotFoundException escapes while the dialog is built or
                    // shown; a short toast replaces the prompt.
                    Toast.makeText(callerActivityContext, R.string.market_not_installed, Toast.LENGTH_SHORT).show();
                }
            }
            // Logged on every call with a non-null context and URI, whether the viewer opened or
            // the dialog or toast appeared; the logged value is the URI string.
            Analytics.logEvent("PDF", uri.toString());
        }
    }

    void openUsingGenericViewer(final Context callerActivityContext, Uri uri)
    {
        if (callerActivityContext != null && uri != null)
        {
            Intent intent = getDataAndTypePDFIntent(uri);
            try{
                callerActivityContext.startActivity(intent);
            } catch (android.content.ActivityNotFoundException anfe)
            {
                // A launch that finds no activity after all falls back to the fixed-package path
                // and, through it, the store dialog.
                openUsingAdobe(callerActivityContext, uri);
            }
        }
    }

    public void runIntent(Context c)
    {
        Resources resources = c.getApplicationContext().getResources();
        // The same string is used as the asset path and as the file name under getFilesDir; an
        // empty value makes the method do nothing.
        String file = resources.getString(R.string.Pdf22619_pdf);
        if(!file.isEmpty())
        {
            boolean folderReady = createActivityFolder(c);
            if (folderReady)
            {
                File destFile = new File(c.getFilesDir(), file);
                boolean retval = createProviderFile(c, file, destFile);
                if (retval) {
                    // The authority must match the provider declared for the app, and
                    // getUriForFile throws IllegalArgumentException when destFile lies outside
                    // that provider's configured paths.
                    Uri uri = FileProvider.getUriForFile(c, "com.LandaFen.Pocket_QURAN.AppsWorlds", destFile);
                    // True sends the implicit intent; false goes straight to the fixed-package
                    // viewer.
                    boolean readerInstalled = isMoreThanOnePDFReaderInstalled(c, uri);
                    if (readerInstalled)
                    {
                        openUsingGenericViewer(c, uri);
                    }
                    else
                    {
                        openUsingAdobe(c, uri);
                    }
                }
            }
        }
    }

}
