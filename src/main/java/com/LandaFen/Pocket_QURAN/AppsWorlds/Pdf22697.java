/*
 * Copies one PDF from the app's assets into internal storage and opens it in an external viewer.
 * runIntent drives each step: it reads the asset name from a string resource, copies the bytes,
 * and wraps the copy in a FileProvider content URI. It then launches a default PDF viewer if the
 * package manager finds one. Otherwise it calls openUsingAdobe, which targets one fixed reader
 * package and offers a store link when that package is absent.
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

public class Pdf22697 {
	
	/**
	 * A stream stays null when opening fails, so null is skipped; an IOException on close is
	 * printed, not thrown.
	 */
	private void close(Closeable stream) {
		if (stream == null) {
			return;
		}

		try {
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * False only when the folder is missing and mkdirs fails, which stops runIntent before
	 * copying.
	 */
	private boolean createActivityFolder(Context context) {
		File filedir = new File(context.getFilesDir() + File.separator + "Pdf22697");
		if (!filedir.exists()) {
			return filedir.mkdirs();
		}

		return true;
	}
	
	/**
	 * Any IOException while opening or copying is printed and yields false, so runIntent builds no
	 * URI for a failed copy.
	 */
	private boolean createProviderFile(Context context, String in, File to) {
		
		// An earlier copy is deleted so each run writes the asset afresh.
		if (to.exists()) {
			to.delete();
		}
	
		InputStream myInput = null;
		OutputStream myOutput = null;
		try {
			// Open the bundled asset as the input stream
			myInput = context.getAssets().open(in);
	
			// Open the target file as the output stream
			myOutput = new FileOutputStream(to);
	
			// transfer bytes from the input file to the output file
			byte[] buffer = new byte[1024];
			int length;
			// read returns -1 at end of stream; each pass moves at most 1024 bytes, so a 2500-byte
			// asset takes at least three writes, such as 1024, 1024 and 452.
			while ((length = myInput.read(buffer)) > 0) {
				myOutput.write(buffer, 0, length);
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			close(myInput);
			close(myOutput);
		}
	}


	/**
	 * No read grant here; this intent serves the viewer query.
	 */
	private Intent getBasePDFIntent(Uri uri) {
		Intent intent = new Intent (Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "application/pdf");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		return intent;
	}

	/**
	 * The read grant lets the launched viewer open the FileProvider content URI; this is the
	 * intent actually started.
	 */
	private Intent getDataAndTypePDFIntent (Uri uri) {
		Intent intent = new Intent (Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "application/pdf");
		intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		return intent;
	}

	/**
	 * True when at least one activity matches under MATCH_DEFAULT_ONLY; a null context or no match
	 * gives false, sending runIntent to openUsingAdobe.
	 */
	boolean isMoreThanOnePDFReaderInstalled(Context context, Uri uri) {
		boolean b = false;
		if (context != null) {
			Intent intent = getBasePDFIntent(uri);
			List<ResolveInfo> activities = context.getPackageManager()
					.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
			if (activities != null && !activities.isEmpty()) {
				b = true;
			}
		}
		return b;
	}


	/**
	 * If the fixed package is absent, a cancellable yes/no dialog offers its store page, picked by
	 * the StoreLinks device checks.
	 */
	void openUsingAdobe (final Context context, Uri uri) {
		if (context != null || uri != null) {
			Intent intentToLaunch = getDataAndTypePDFIntent(uri);
			// setPackage limits resolution to that one package, so its absence throws
			// ActivityNotFoundException instead of picking another viewer.
			intentToLaunch.setPackage("com.adobe.reader");
			try {
				context.startActivity(intentToLaunch);
			}
			catch (ActivityNotFoundException e) {
				try {
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setTitle("Adobe Reader")
							.setCancelable(true)
							.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener(){
								@Override
								public final void onClick(DialogInterface dialog, int which){
									final String appPackageName = "com.adobe.reader";
									// The three branches differ only in the pair of URI strings
									// handed to StoreLinks.openStoreLink.
									if (StoreLinks.isAmazonDevice()) {
										final String storeUri = "amzn://apps/android?p=" + appPackageName;
										final String webUrl = "http://www.amazon.com/gp/mas/dl/android?p=" + appPackageName;
										StoreLinks.openStoreLink(context, storeUri, webUrl);
									}
									else if (StoreLinks.isSamsungDevice()) {
										final String storeUri = StoreLinks.getStoreUrl(appPackageName);
										final String webUrl = "http://www.samsungapps.com/topApps/search.as?q=PDF";
										StoreLinks.openStoreLink(context, storeUri, webUrl);
									}
									else {
										final String storeUri = "market://details?id=" + appPackageName;
										final String webUrl = "https://play.google.com/store/apps/details?id=" + appPackageName;
										StoreLinks.openStoreLink(context, storeUri, webUrl);
									}
								}
							})
							.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener(){
								@Override
								public final void onClick(DialogInterface dialog, int which){
									dialog.cancel();
								}
							})
					;
					AlertDialog dialog = builder.create();
					dialog.show();
				}
				// If no market app can be started then show message
				catch (ActivityNotFoundException e1) {
					Toast.makeText(context, R.string.market_not_installed, Toast.LENGTH_SHORT).show();
				}
			}
			// Logged whatever the launch outcome, including when the dialog or toast appeared
			// instead.
			Analytics.logEvent("PDF", uri.toString());
		}
	}

	/**
	 * If no activity starts for the granted intent, falls back to openUsingAdobe.
	 */
	void openUsingGenericViewer (Context context, Uri uri) {
		if (context != null || uri != null) {
			Intent intentToLaunch = getDataAndTypePDFIntent(uri);
			try {
				context.startActivity(intentToLaunch);
			} catch (ActivityNotFoundException e) {
				openUsingAdobe(context, uri);
			}
		}
	}

	public void runIntent(Context context) {
		
		// name of the bundled PDF asset
		String providerFilename = context.getApplicationContext().getResources().getString(R.string.Pdf22697_pdf);
		if(!providerFilename.equals("")) {
			if (createActivityFolder(context)) {
				// getUriForFile below throws IllegalArgumentException unless the provider with
				// this authority covers the files directory path of this copy.
				File file = new File(context.getFilesDir(), providerFilename);
				
				// create a file for the support_v4 provider
				if (createProviderFile(context, providerFilename, file)) {
				
					// now create a Uri via FileProvider for the copied file
					Uri uri = FileProvider.getUriForFile(context, "com.LandaFen.Pocket_QURAN.AppsWorlds", file);
					if (isMoreThanOnePDFReaderInstalled(context, uri)) {
						openUsingGenericViewer(context,uri);
					} else {
						// Give them opportunity to download Adobe Reader
						openUsingAdobe(context, uri);
					}
				}
			}
		}

	}
}
