/*
 * Copies one PDF from the app's assets into internal storage and opens it through a FileProvider
 * content URI. runIntent drives every step in order: it reads the asset name from a string
 * resource, ensures a folder exists, copies the asset, then launches either any installed viewer
 * or the Adobe Reader package. When Adobe Reader cannot start, a dialog offers its store page.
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

public class Pdf22638 {
    /**
     * Skips a stream that was never opened and prints a close failure instead of throwing, so the
     * finally block cannot change the copy's result.
     */
    private void close(Closeable stream) {
        if (stream == null)
            return;
        try {
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
	private boolean createActivityFolder(Context context) {
		File dir = new File(context.getFilesDir()+File.separator+Pdf22638.class.getSimpleName());
		return dir.exists() || dir.mkdirs();
	}
	/**
	 * Replaces any earlier copy and returns true only after the whole asset was written, or false
	 * when opening, reading or writing threw IOException.
	 */
	private boolean createProviderFile(Context context, String resID, File file) {
		if (file.exists())
			file.delete();
		InputStream in = null;
		OutputStream out = null;
		try {
			in = context.getAssets().open(resID);
			out = new FileOutputStream(file);
			byte[] buf = new byte[1024];
			int len;
			// read returns -1 at the end of the asset, so a 2500-byte asset is written as 1024,
			// 1024 and 452 bytes.
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(in);
			close(out);
		}
		return false;
	}
	private Intent getBasePDFIntent(Uri fileUri) {
		Intent view = new Intent(Intent.ACTION_VIEW);
		view.setDataAndType(fileUri, "application/pdf");
		view.addCategory(Intent.CATEGORY_DEFAULT);
		return view;
	}
	/**
	 * Adds the read grant that the receiving viewer needs for the content URI; setFlags replaces
	 * any flags rather than adding to them.
	 */
	private Intent getDataAndTypePDFIntent(Uri fileUri) {
		Intent view = new Intent(Intent.ACTION_VIEW);
		view.setDataAndType(fileUri, "application/pdf");
		view.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		view.addCategory(Intent.CATEGORY_DEFAULT);
		return view;
	}
	/**
	 * Returns true when PackageManager reports at least one default-handler activity for the PDF,
	 * and false for a null context or an empty list.
	 */
	boolean isMoreThanOnePDFReaderInstalled(Context context, Uri fileUri) {
		boolean moreThanOneAppInstalled = false;
		if (context != null) {
			Intent view = getBasePDFIntent(fileUri);
			PackageManager pm = context.getPackageManager();
			List<ResolveInfo> list = pm.queryIntentActivities(view, PackageManager.MATCH_DEFAULT_ONLY);
			moreThanOneAppInstalled = list != null && !list.isEmpty();
		}
		return moreThanOneAppInstalled;
	}
	/**
	 * Tries only the Adobe Reader package; the Analytics call sits after the try, so it runs after
	 * a launch, a dialog or a toast alike.
	 */
	void openUsingAdobe(final Context context, Uri fileUri) {
		if (context != null && fileUri != null) {
			Intent view = getDataAndTypePDFIntent(fileUri);
			view.setPackage("com.adobe.reader");
			try {
				context.startActivity(view);
			} catch (ActivityNotFoundException e) {
				try {
					android.support.v7.app.AlertDialog.Builder alert = new android.support.v7.app.AlertDialog.Builder(context);
					alert.setTitle("Adobe Reader").setCancelable(true)
							.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface, int i) {
									String playStoreUrl = "https://play.google.com/store/apps/details?id=com.adobe.reader";
									// Chooses the store by device type: Amazon first, then
									// Samsung, otherwise the market scheme.
									if (StoreLinks.isAmazonDevice()) {
										StoreLinks.openStoreLink(context, "amzn://apps/android?p=com.adobe.reader", "http://www.amazon.com/gp/mas/dl/android?p=com.adobe.reader");
									} else if (StoreLinks.isSamsungDevice()) {
										String samsungReferrerUrl = StoreLinks.getStoreUrl("com.adobe.reader");
										StoreLinks.openStoreLink(context, samsungReferrerUrl, "http://www.samsungapps.com/topApps/search.as?q=PDF");
									} else {
										StoreLinks.openStoreLink(context, "market://details?id=com.adobe.reader", playStoreUrl);
									}
								}
							}).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface, int i) {
									dialogInterface.cancel();
								}
							});
					alert.create().show();
				} catch (ActivityNotFoundException e1) {
					Toast.makeText(context, R.string.market_not_installed, Toast.LENGTH_SHORT).show();
				}
			}
			Analytics.logEvent("PDF", fileUri.toString());
		}
	}

	/**
	 * Lets the system pick any viewer; if none accepts the intent, the Adobe path runs instead.
	 */
	void openUsingGenericViewer(Context context, Uri fileUri) {
		if (context != null && fileUri != null) {
			Intent view = getDataAndTypePDFIntent(fileUri);
			try {
				context.startActivity(view);
			} catch (ActivityNotFoundException e) {
				openUsingAdobe(context, fileUri);
			}
		}
	}
	public void runIntent(Context context) {
		String resID = context.getApplicationContext().getResources().getString(R.string.Pdf22638_pdf);
		// An empty resource value means no PDF is configured, so nothing happens.
		if (!"".equals(resID)) {
			if (createActivityFolder(context)) {
				// The copy is placed directly in the files directory; getUriForFile throws
				// IllegalArgumentException unless the provider's paths cover it.
				File file = new File(context.getFilesDir(), resID);
				if (createProviderFile(context, resID, file)) {
					Uri fileUri = FileProvider.getUriForFile(context, "com.LandaFen.Pocket_QURAN.AppsWorlds", file);
					if (isMoreThanOnePDFReaderInstalled(context, fileUri)) {	// Pick the correct app
						openUsingGenericViewer(context, fileUri);
					} else {
						openUsingAdobe(context, fileUri);
					}
				}
			}
		}
	}
}
