/*
 * Copies one bundled PDF asset, named by a string resource, into the app's internal files
 * directory and hands it to an external viewer through a FileProvider content URI. runIntent
 * drives the path: it makes a class-named folder, rewrites the file from the asset, builds the
 * URI, then asks the package manager whether any default-category PDF viewer exists. With one, a
 * generic view intent is sent; otherwise, or if that launch fails, an intent pinned to one reader
 * package is tried, and a store-link dialog appears when that package is missing.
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

public class Pdf22668 {

	/**
	 * True if the folder is already there or mkdirs creates it with any missing parents; false
	 * ends runIntent early.
	 */
	private boolean createActivityFolder(Context context) {
		// Folder name
		File folder = new File(context.getFilesDir() + File.separator + "Pdf22668");
		return folder.exists() || folder.mkdirs();
	}

	private boolean createProviderFile(Context context, String resourceFileName,
			File file) {
		// An existing copy is deleted so the file is rebuilt from the asset on each call.
		if (file.exists()) {
			file.delete();
		}

		InputStream inputStream = null;
		OutputStream outputStream = null;
		try {
			// A missing asset or write error throws IOException, which the catch reports as false.
			inputStream = context.getAssets().open(resourceFileName);
			outputStream = new FileOutputStream(file);
			byte[] buffer = new byte[1024];
			int length;
			// read returns -1 at end of stream; a 1500-byte asset is written as 1024 then 476
			// bytes.
			while ((length = inputStream.read(buffer)) > 0) {
				outputStream.write(buffer, 0, length);
			}

			return true;
		} catch (IOException exception) {
			exception.printStackTrace();
			return false;
		} finally {
			// Always runs; close ignores null, which happens when opening the asset fails before
			// the output stream exists.
			close(inputStream);
			close(outputStream);
		}
	}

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

	// The following method does not do any IO operations and hence is safe to
	// run it on the main thread.
	private Intent getBasePDFIntent(Uri uri) {
		// No grant flag here, since this intent only serves the package query.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "application/pdf");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		return intent;
	}

	// The following method does not do any IO operations and hence is safe to
	// run it on the main thread.
	private Intent getDataAndTypePDFIntent(Uri uri) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "application/pdf");
		// setFlags replaces all flags with the read grant so the viewer in another app can read
		// the content URI.
		intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		return intent;
	}

	// Returns true if at least one installed app can view PDFs.
	boolean isMoreThanOnePDFReaderInstalled(Context context, Uri uri) {

		if (context == null) {
			return false;
		}

		PackageManager packageManager = context.getPackageManager();

		Intent intent = getBasePDFIntent(uri);

		// MATCH_DEFAULT_ONLY keeps just activities with CATEGORY_DEFAULT, matching what
		// startActivity would launch.
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		return list != null && list.isEmpty() == false;
	}

	void openUsingAdobe(Context context, Uri uri) {
		if (context == null && uri == null) {
			return;
		}

		Intent intent = getDataAndTypePDFIntent(uri);
		// With the package pinned, startActivity throws ActivityNotFoundException if that package
		// is not installed.
		intent.setPackage("com.adobe.reader");

		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			try {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("Adobe Reader")
						.setCancelable(true)
						.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

											public void onClick(
													DialogInterface dialog,
													int id) {
												// Yes passes StoreLinks a store link and a web link
												// for the reader package, the pair chosen by
												// StoreLinks' device checks; the middle branch gets
												// its first link from StoreLinks.getStoreUrl.
												if (StoreLinks
														.isAmazonDevice()) {
													StoreLinks.openStoreLink(
															context,
															"amzn://apps/android?p="
																	+ "com.adobe.reader",
															"http://www.amazon.com/gp/mas/dl/android?p="
																	+ "com.adobe.reader");
												} else if (StoreLinks
														.isSamsungDevice()) {
													String samsungStoreUrl = StoreLinks
															.getStoreUrl("com.adobe.reader");
													StoreLinks.openStoreLink(
															context,
															samsungStoreUrl,
															"http://www.samsungapps.com/topApps/search.as?q=PDF");
												} else {
													StoreLinks.openStoreLink(
															context,
															"market://details?id="
																	+ "com.adobe.reader",
															"https://play.google.com/store/apps/details?id="
																	+ "com.adobe.reader");
												}
											}
										})
						.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.cancel();
											}
										});
				AlertDialog dialog = builder.create();
				dialog.show();

			} catch (android.content.ActivityNotFoundException anfe) {
				Toast.makeText(context,
						R.string.market_not_installed,
						Toast.LENGTH_SHORT).show();
			}
		}

		// Reached on both the launch path and the dialog path, so the URI string is logged under
		// "PDF" either way.
		Analytics.logEvent("PDF", uri.toString());
	}

	void openUsingGenericViewer(Context context, Uri uri) {
		if (context == null && uri == null) {
			return;
		}

		Intent intent = getDataAndTypePDFIntent(uri);
		try {
			// Any viewer matching the intent may handle it; if none does, the pinned-package path
			// is tried.
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			openUsingAdobe(context, uri);
		}
	}

	public void runIntent(Context context) {
		// Read file from assets
		String resourceFileName = context.getApplicationContext().getResources().getString(R.string.Pdf22668_pdf);
		if (!resourceFileName.isEmpty()) {
			boolean folderIsCreated = createActivityFolder(context);
			if (folderIsCreated) {
				File file = new File(context.getFilesDir(), resourceFileName);
				boolean isCreated = createProviderFile(context,	resourceFileName, file);
				if (isCreated) {
					// getUriForFile requires this authority to match a manifest-declared
					// FileProvider and the file to be under one of its paths, else it throws
					// IllegalArgumentException.
					Uri uri = FileProvider
							.getUriForFile(context,
									"com.LandaFen.Pocket_QURAN.AppsWorlds",
									file);

					if (isMoreThanOnePDFReaderInstalled(context, uri)) {
						openUsingGenericViewer(context, uri);
					} else {
						openUsingAdobe(context, uri);
					}
				}
			}
		}
	}
}
