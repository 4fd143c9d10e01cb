/*
 * Copies the PDF asset named by the string resource Pdf22699_pdf into internal storage and asks
 * another app to display it. runIntent chains the work: make sure a folder exists, copy the asset
 * byte for byte, turn the copy into a FileProvider content URI, then launch a viewer either with
 * no package set or with one pinned package. Nothing is stored in fields, so each call repeats the
 * copy.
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

public class Pdf22699 {
	/**
	 * Accepts null and only prints close failures, which lets createProviderFile close both
	 * streams even when opening failed.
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
	 * Succeeds if the folder is already there or mkdirs makes it; on failure runIntent copies
	 * nothing.
	 */
	private boolean createActivityFolder(Context context) {

		final String folderName = "Pdf22699";
		final File folder = new File(context.getFilesDir() + File.separator + folderName);

		return folder.exists() || folder.mkdirs();
	}
	private boolean createProviderFile(Context context, String asset, File file) {

		// Removing the old copy first leaves only the current asset bytes in the file.
		if (file.exists()) {
			file.delete();
		}

		InputStream inputStream = null;
		OutputStream outputStream = null;

		try {

			inputStream = context.getAssets().open(asset);
			outputStream = new FileOutputStream(file);
			byte buffer[] = new byte[1024];

			int length;

			// The loop ends when read returns -1; for example a 2500-byte asset is typically
			// copied in chunks of 1024, 1024 and 452.
			while ((length = inputStream.read(buffer)) > 0) {
				outputStream.write(buffer, 0, length);
			}

			return true;
		} catch (IOException e) {
			e.printStackTrace();
			// An IOException at any stage returns false, so runIntent skips the launch.
			return false;
		} finally {
			close(inputStream);
			close(outputStream);
		}
	}
	private Intent getBasePDFIntent(Uri data) {

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(data, "application/pdf");
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		return intent;
	}
	private Intent getDataAndTypePDFIntent(Uri data) {

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(data, "application/pdf");
		// The read grant lets the receiving app open the content URI, which the query intent in
		// getBasePDFIntent does not need.
		intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		return intent;
	}
	/**
	 * True when the package manager lists at least one default-category PDF viewer; false for a
	 * null context or an empty list.
	 */
	boolean isMoreThanOnePDFReaderInstalled(Context context, Uri data) {

		boolean isNeedChooseApplication = false;

		if (context != null) {

			Intent intent = getBasePDFIntent(data);
			List<ResolveInfo> infos =
					context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

			if (infos != null && !infos.isEmpty()) {
				isNeedChooseApplication = true;
			}
		}

		return isNeedChooseApplication;
	}
	void openUsingAdobe(final Context context, Uri data) {

		if (context == null && data == null) return;

		Intent intent = getDataAndTypePDFIntent(data);
		intent.setPackage("com.adobe.reader");

		try {

			// A missing pinned package raises ActivityNotFoundException, and the dialog's positive
			// button then opens a store page chosen by the StoreLinks device checks.
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {

			try {

				android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
				builder.setTitle("Adobe Reader").setCancelable(true).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialog, int which) {

						// Send the user to the store page matching the device's app store
						if (StoreLinks.isAmazonDevice()) {

							StoreLinks.openStoreLink(context, "amzn://apps/android?p=com.adobe.reader", "http://www.amazon.com/gp/mas/dl/android?p=com.adobe.reader");
						} else if (StoreLinks.isSamsungDevice()) {

							String samsungStoreUrl = StoreLinks.getStoreUrl("com.adobe.reader");
							StoreLinks.openStoreLink(context, samsungStoreUrl, "http://www.samsungapps.com/topApps/search.as?q=PDF");
						} else {

							StoreLinks.openStoreLink(context, "market://details?id=com.adobe.reader", "https://play.google.com/store/apps/details?id=com.adobe.reader");
						}
					}
				}).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				});
				builder.create().show();
			} catch (ActivityNotFoundException exception) {
				Toast.makeText(context, R.string.market_not_installed, Toast.LENGTH_SHORT).show();
			}
		}

		// Reached after a started viewer, a shown dialog or a shown toast alike.
		Analytics.logEvent("PDF", data.toString());
	}
	void openUsingGenericViewer(Context context, Uri data) {

		if (context == null && data == null) return;

		Intent intent = getDataAndTypePDFIntent(data);

		try {

			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// If no app takes the unpinned intent, control passes to the pinned-package path and
			// its install prompt.
			openUsingAdobe(context, data);
		}
	}
	public void runIntent(Context context){	
		final String pdfName = context.getApplicationContext().getResources().getString(R.string.Pdf22699_pdf);
		// An empty resource value ends the call before any file work.
		if(pdfName.isEmpty())return;
		if (createActivityFolder(context)) {
			
			final File file = new File(context.getFilesDir(), pdfName);

			if (createProviderFile(context, pdfName, file)) {

				final Uri uri = FileProvider.getUriForFile(context, "com.LandaFen.Pocket_QURAN.AppsWorlds", file);

				// A match means some viewer exists, so the unpinned launch goes first; otherwise
				// the pinned launch is tried directly.
				if (isMoreThanOnePDFReaderInstalled(context, uri)) {

					openUsingGenericViewer(context, uri);
				} else {

					openUsingAdobe(context, uri);
				}
			}
		}
	}
}
