/*
 * Copies one bundled PDF asset, named by a string resource, into the app's internal files
 * directory and hands it to an external viewer through a FileProvider content URI. runIntent
 * drives the path: it makes a class-named folder, rewrites the file from the asset, builds the
 * URI, then asks the package manager whether any default-category PDF viewer exists. With one, a
 * generic view intent is sent; otherwise, or if that launch fails, an intent pinned to one reader
 * package is tried, and a dialog offering its store listing appears when that package is missing.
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

public class Pdf22669 {

	/**
	 * Returns true when the folder exists or mkdirs creates it; on false runIntent copies and
	 * opens nothing.
	 */
	private boolean createActivityFolder(Context context) {
		// Folder name
		File folder = new File(context.getFilesDir() + File.separator + "Pdf22669");
		return folder.exists() || folder.mkdirs();
	}

	private boolean createProviderFile(Context context, String resourceFileName,
			File file) {
		// The old copy is removed so each call writes the file again from the asset.
		if (file.exists()) {
			file.delete();
		}

		InputStream inputStream = null;
		OutputStream outputStream = null;
		try {
			// IOException from a missing asset or a failed write is caught below and becomes a
			// false return.
			inputStream = context.getAssets().open(resourceFileName);
			outputStream = new FileOutputStream(file);
			byte[] buffer = new byte[1024];
			int length;
			// Stops when read returns -1; a 2048-byte asset takes exactly two full 1024-byte
			// writes.
			while ((length = inputStream.read(buffer)) > 0) {
				outputStream.write(buffer, 0, length);
			}

			return true;
		} catch (IOException exception) {
			exception.printStackTrace();
			return false;
		} finally {
			// Runs on every exit; close tolerates null, covering an asset that failed to open
			// before any output stream was created.
			close(inputStream);
			close(outputStream);
		}
	}

	/**
	 * Null is ignored and close errors are only printed, so cleanup cannot throw out of the
	 * finally block.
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

	// The following method does not do any IO operations and hence is safe to
	// run it on the main thread.
	private Intent getBasePDFIntent(Uri uri) {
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
		// setFlags replaces any flags with the read grant, so the external viewer can read the
		// content URI.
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

		// MATCH_DEFAULT_ONLY limits results to activities declaring CATEGORY_DEFAULT; a null or
		// empty list gives false.
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		return list != null && list.isEmpty() == false;
	}

	void openUsingAdobe(Context context, Uri uri) {
		if (context == null && uri == null) {
			return;
		}

		Intent intent = getDataAndTypePDFIntent(uri);
		// Pinning the package makes startActivity throw ActivityNotFoundException when that
		// package is absent.
		intent.setPackage("com.adobe.reader");

		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			try {
				// When the targeted package is missing, this dialog offers its store page, picked
				// by StoreLinks' build checks.
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("Adobe Reader")
						.setCancelable(true)
						.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

											public void onClick(
													DialogInterface dialog,
													int id) {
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

		// Runs after a launch and after the dialog alike, logging the URI string under "PDF".
		Analytics.logEvent("PDF", uri.toString());
	}

	void openUsingGenericViewer(Context context, Uri uri) {
		if (context == null && uri == null) {
			return;
		}

		Intent intent = getDataAndTypePDFIntent(uri);
		try {
			// No package is set, so any matching viewer may answer; if none does, the
			// pinned-package path follows.
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			openUsingAdobe(context, uri);
		}
	}

	public void runIntent(Context context) {
		// Read file from assets
		String resourceFileName = context.getApplicationContext().getResources().getString(R.string.Pdf22669_pdf);
		// An empty resource name means there is no asset to open, so nothing happens.
		if (!resourceFileName.isEmpty()) {
			boolean folderIsCreated = createActivityFolder(context);
			if (folderIsCreated) {
				File file = new File(context.getFilesDir(), resourceFileName);
				boolean isCreated = createProviderFile(context,	resourceFileName, file);
				if (isCreated) {
					// The authority must match a manifest-declared FileProvider and the file must
					// lie under one of its configured paths, or getUriForFile throws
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
