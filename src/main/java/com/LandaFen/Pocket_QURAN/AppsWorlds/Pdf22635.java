/*
 * Copies a bundled PDF asset, named by a string resource, into app-private storage and opens it in
 * an external viewer. runIntent drives the path: it ensures a working folder, copies the asset to
 * a same-named file under the files directory, wraps that file in a FileProvider content URI, and
 * asks the package manager whether any activity views PDFs. A match gets a generic ACTION_VIEW
 * launch; otherwise the launch is pinned to Adobe Reader. A failed generic launch also falls back
 * to Adobe. The class holds no fields, so each call depends only on its arguments and device
 * state.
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

public class Pdf22635 {
  /**
   * Opens the URI in Adobe Reader only; a null context or URI returns at once.
   */
  void openUsingAdobe(Context ctx, Uri uri) {
    if (ctx == null || uri == null) {
      return;
    }
    Intent adobeIntent = getDataAndTypePDFIntent(uri);
    // With the package pinned, startActivity throws ActivityNotFoundException when Adobe Reader is
    // absent, which leads to the install dialog.
    adobeIntent.setPackage("com.adobe.reader");
    try {
      ctx.startActivity(adobeIntent);
    }
    catch (ActivityNotFoundException ex) {
      // Adobe Reader is missing: offer to install it from the device's store
      try {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(ctx);
        builder.setTitle("Adobe Reader")
            .setCancelable(true)
            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
              public final void onClick(final DialogInterface dialogInterface, final int which) {
                // Amazon devices are checked first, then Samsung, then the Play links; each call
                // passes an app link and a web link.
                if (StoreLinks.isAmazonDevice()) {
                  StoreLinks.openStoreLink(ctx, "amzn://apps/android?p=com.adobe.reader", "http://www.amazon.com/gp/mas/dl/android?p=com.adobe.reader");
                } else if (StoreLinks.isSamsungDevice()) {
                  StoreLinks.openStoreLink(ctx, StoreLinks.getStoreUrl("com.adobe.reader"), "http://www.samsungapps.com/topApps/search.as?q=PDF");
                } else {
                  StoreLinks.openStoreLink(ctx, "market://details?id=com.adobe.reader", "https://play.google.com/store/apps/details?id=com.adobe.reader");
                }
              }
            })
            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
              public final void onClick(final DialogInterface dialogInterface, final int which) {
                dialogInterface.cancel();
              }
            });
        builder.create().show();
      }
      catch (ActivityNotFoundException ex2) {
        // Shown only if the dialog block raises ActivityNotFoundException.
        Toast.makeText(ctx, R.string.market_not_installed, Toast.LENGTH_SHORT).show();
      }
    }
    // Runs after either branch, so it logs whether or not Adobe Reader opened.
    Analytics.logEvent("PDF", uri.toString());
  }

  private Intent getBasePDFIntent(final Uri fileUri) {
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setDataAndType(fileUri, "application/pdf");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    return intent;
  }

  private Intent getDataAndTypePDFIntent(final Uri originalUri) {
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setDataAndType (originalUri, "application/pdf");
    // setFlags replaces any flags with the read grant, letting the receiving viewer open the
    // content URI.
    intent.setFlags (Intent.FLAG_GRANT_READ_URI_PERMISSION);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    return intent;
  }

  /**
   * Returns true when at least one installed app can view the given PDF.
   */
  boolean isMoreThanOnePDFReaderInstalled(final Context context, final Uri uri) {
    boolean installed = false;
    if (context != null) {
      final Intent intent = getBasePDFIntent(uri);
      final PackageManager packageManager;
      packageManager = context.getPackageManager();
      final List<ResolveInfo> list;
      // MATCH_DEFAULT_ONLY keeps activities accepting CATEGORY_DEFAULT, like the launch intents; a
      // null context skips this and yields false.
      list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
      if (list != null) {
        if (!list.isEmpty()) {
          installed = true;
        }
      }
    }
    return installed;
  }

  /**
   * Null arguments do nothing; if no viewer accepts the launch, control passes to openUsingAdobe.
   */
  void openUsingGenericViewer(final Context context, final Uri uri) {
    if (context != null && uri != null) {
      final Intent intent = getDataAndTypePDFIntent(uri);
      try {
        context.startActivity(intent);
      }
      catch (ActivityNotFoundException ex) {
        openUsingAdobe(context, uri);
      }
    }
  }

  /**
   * Each step runs only if the previous one succeeded, and an empty resource string does nothing.
   * For a value of guide.pdf, asset guide.pdf becomes filesDir/guide.pdf.
   */
  public void runIntent(final Context ctx) {
    final String pdf2Launch;
    pdf2Launch = ctx.getApplicationContext().getResources().getString(R.string.Pdf22635_pdf);
    if (!pdf2Launch.isEmpty()) {
      if (createActivityFolder(ctx)) {
        final File filePDF;
        filePDF = new File(ctx.getFilesDir(), pdf2Launch);
        if (createProviderFile(ctx, pdf2Launch, filePDF)) {
          final Uri uri;
          // getUriForFile throws IllegalArgumentException if the file lies outside the paths
          // configured for this authority.
          uri = FileProvider.getUriForFile(ctx, "com.LandaFen.Pocket_QURAN.AppsWorlds", filePDF);
          if (isMoreThanOnePDFReaderInstalled(ctx, uri)) {
            openUsingGenericViewer(ctx, uri);
          }
          else {
            openUsingAdobe(ctx, uri);
          }
        }
      }
    }
  }

  /**
   * True if filesDir/Pdf22635 exists or mkdirs creates it along with any missing parents.
   */
  private boolean createActivityFolder(Context context) {
    // Create a folder structure to store the activity pdf.
    final String fileSeparator;
    fileSeparator = File.separator;
    final String folderPrefix;
    folderPrefix = context.getFilesDir() + fileSeparator;
    final String folderName;
    folderName = "Pdf22635";
    File folderFileObject;
    folderFileObject = new File(folderPrefix + folderName);
    return folderFileObject.exists() || folderFileObject.mkdirs();
  }

  // Copies the named asset into the given file; returns false on any I/O error.
  private boolean createProviderFile(final Context context, final String assetName, final File file) {
    // A stale copy is removed so each run writes fresh; the delete result is ignored.
    if (file.exists()) {
      file.delete();
    }
    InputStream inputStream = null;
    OutputStream outputStream = null;
    try {
      // A missing asset throws IOException here, so the method returns false.
      inputStream = context.getAssets().open(assetName);
      outputStream = new FileOutputStream(file);
      final byte[] buffer = new byte[1024];
      int read;
      // read returns -1 at end of stream; each pass writes only the bytes read, so a final
      // 300-byte chunk writes 300, not 1024.
      while ((read = inputStream.read(buffer)) > 0) {
        outputStream.write(buffer, 0, read);
      }
      return true;
    }
    catch (IOException ex) {
      ex.printStackTrace();
      return false;
    }
    finally {
      close(inputStream);
      close(outputStream);
    }
  }

  /**
   * Null-safe because a stream stays null if opening failed; close errors are printed and dropped.
   */
  private void close(Closeable closeable) {
    if (closeable == null) {
      return;
    }
    try {
      closeable.close();
    }
    catch (IOException ex) {
      ex.printStackTrace();
    }
  }
}
