/*
 * Copies a PDF bundled in the app's assets into internal storage and opens it in an external
 * viewer through a FileProvider content URI. runIntent drives the flow: it reads the asset name
 * from a string resource, makes the Pdf22685 folder, copies the asset, builds the URI, and then
 * asks the package manager whether any activity can view PDFs. If one can, openUsingGenericViewer
 * launches an unrestricted view intent. Otherwise, or if that launch fails, openUsingAdobe targets
 * the com.adobe.reader package and offers a store link when that package is absent. The class has
 * no fields, so each call stands alone.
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

public class Pdf22685 {
    /**
     * A null argument is ignored and an IOException is only printed, so the finally block in
     * createProviderFile can close both streams even when one was never opened.
     */
    private void close(Closeable paramCloseable) {
        if (paramCloseable == null) {
            return;
        }
        try {
            paramCloseable.close();
            return;
        } catch (IOException localIOException)
        {
            localIOException.printStackTrace();
        }
    }

    /**
     * Returns true when <filesDir>/Pdf22685 already exists or mkdirs creates it. runIntent uses
     * the result only as a gate, because the PDF itself is written directly under getFilesDir().
     */
    private boolean createActivityFolder(Context paramContext)
    {
        File localFile = new File(paramContext.getFilesDir() + File.separator + "Pdf22685");
        return (localFile.exists()) || (localFile.mkdirs());
    }

    /**
     * Copies the asset named paramString into paramFile and returns true. It returns false if
     * opening, reading or writing throws IOException.
     */
    private boolean createProviderFile(Context paramContext, String paramString, File paramFile)
    {

        if (paramFile.exists()) {
            paramFile.delete();
        }

        InputStream localInputStream = null;
        OutputStream localOutputStream = null;
        try
        {
            localInputStream = paramContext.getAssets().open(paramString);
            localOutputStream = new FileOutputStream(paramFile);
            byte[] buffer = new byte[1024];
            for (;;)
            {
                // read returns how many bytes it placed in buffer, or -1 at end of stream. For a
                // 2500-byte asset, the loop writes 1024, 1024 and 452 bytes, then stops on -1.
                int i = localInputStream.read(buffer);
                if (i <= 0) {
                    break;
                }
                localOutputStream.write(buffer, 0, i);
            }
            return true;
        }
        catch (IOException localIOException)
        {
            localIOException.printStackTrace();
            return false;
        }
        finally
        {
            // Runs after both returns, so both streams are closed on success and on failure;
            // either may still be null if its open threw.
            close(localInputStream);
            close(localOutputStream);
        }

    }

    private Intent getBasePDFIntent(Uri paramUri)
    {
        Intent localIntent = new Intent(Intent.ACTION_VIEW);
        localIntent.setDataAndType(paramUri, "application/pdf");
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        return localIntent;
    }

    private Intent getDataAndTypePDFIntent(Uri paramUri)
    {
        Intent localIntent = new Intent(Intent.ACTION_VIEW);
        localIntent.setDataAndType(paramUri, "application/pdf");
        // This grants the receiving app temporary read access to the content URI; without it, an
        // outside viewer cannot open a FileProvider URI. setFlags replaces any earlier flags.
        localIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        return localIntent;
    }

    /**
     * Returns true when at least one activity is listed for the PDF view intent, so a single
     * viewer is enough. A null context gives false.
     */
    boolean isMoreThanOnePDFReaderInstalled(Context paramContext, Uri paramUri) 
    {
        boolean installed = false;
        if (paramContext != null)
        {
            // With MATCH_DEFAULT_ONLY, only activities declaring the DEFAULT category
            // count.
            List<ResolveInfo> localList = paramContext.getPackageManager().queryIntentActivities(getBasePDFIntent(paramUri), PackageManager.MATCH_DEFAULT_ONLY);
            if ((localList != null) && (!localList.isEmpty())) {
                installed = true;
            }
        }
        return installed;
    }

    void openUsingAdobe(final Context paramContext, Uri paramUri)
    {
        if ((paramContext == null) || (paramUri == null)) {
            return;
        }
        Intent localIntent = getDataAndTypePDFIntent(paramUri);
        // setPackage limits resolution to that one package, so startActivity throws
        // ActivityNotFoundException when it is not installed rather than picking another viewer.
        localIntent.setPackage("com.adobe.reader");
        try
        {
            paramContext.startActivity(localIntent);
        }
        catch (ActivityNotFoundException localActivityNotFoundException) {
            // Adobe Reader is missing: offer to install it from the device's store
            try
            {
                android.support.v7.app.AlertDialog.Builder localBuilder = new android.support.v7.app.AlertDialog.Builder(paramContext);
                localBuilder.setTitle("Adobe Reader").setCancelable(true).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                {
                    public final void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt)
                    {
                        if (StoreLinks.isAmazonDevice())
                        {
                            StoreLinks.openStoreLink(paramContext, "amzn://apps/android?p=com.adobe.reader", "http://www.amazon.com/gp/mas/dl/android?p=com.adobe.reader");
                            return;
                        }
                        if (StoreLinks.isSamsungDevice())
                        {
                            String samsungStoreUrl = StoreLinks.getStoreUrl("com.adobe.reader");
                            StoreLinks.openStoreLink(paramContext, samsungStoreUrl, "http://www.samsungapps.com/topApps/search.as?q=PDF");
                            return;
                        }
                        StoreLinks.openStoreLink(paramContext, "market://details?id=com.adobe.reader", "https://play.google.com/store/apps/details?id=com.adobe.reader");
                    }
                }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener()
                {
                    public final void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt)
                    {
                        paramAnonymousDialogInterface.cancel();
                    }
                });
                localBuilder.create().show();
            }
            catch (ActivityNotFoundException localActivityNotFoundException1)
            {
                Toast.makeText(paramContext, R.string.market_not_installed, Toast.LENGTH_SHORT).show();
            }
        }
        // This is logged on every path past the null check: after a successful launch and also
        // after the dialog or toast.
        Analytics.logEvent("PDF", paramUri.toString());
    }

    /**
     * The intent has no package set, so Android resolves any matching viewer. If none resolves,
     * the call falls through to openUsingAdobe.
     */
    void openUsingGenericViewer(Context paramContext, Uri paramUri)
    {
        if ((paramContext != null) && (paramUri != null)) {
            Intent localIntent = getDataAndTypePDFIntent(paramUri);
            try
            {
                paramContext.startActivity(localIntent);
                return;
            }
            catch (ActivityNotFoundException localActivityNotFoundException)
            {
                openUsingAdobe(paramContext, paramUri);
            }
        }
    }

    public void runIntent(Context paramContext) 
    {
        String pdfName = paramContext.getApplicationContext().getResources().getString(R.string.Pdf22685_pdf);
        // An empty Pdf22685_pdf string stops here. Because && short-circuits, the folder is made
        // only for a non-empty name.
        if ((!"".equals(pdfName)) && (createActivityFolder(paramContext))) {
            File localFile = new File(paramContext.getFilesDir(), pdfName);
            if (createProviderFile(paramContext, pdfName, localFile)) {
                // The authority must match a FileProvider declared in the manifest, and the file
                // must lie within its configured paths; otherwise getUriForFile throws
                // IllegalArgumentException.
                Uri localUri = FileProvider.getUriForFile(paramContext, "com.LandaFen.Pocket_QURAN.AppsWorlds", localFile);
                // Example: with no PDF viewer installed, the query list is empty, so control goes
                // to openUsingAdobe, which shows the install dialog unless com.adobe.reader is
                // present.
                if (isMoreThanOnePDFReaderInstalled(paramContext, localUri)) {
                    openUsingGenericViewer(paramContext, localUri);
                    return;
                }
                openUsingAdobe(paramContext, localUri);
            }
        }
    }
}
