/*
 * Copies a PDF asset into internal storage and opens it in an external viewer through a
 * FileProvider content URI. runIntent reads the asset name from a string resource and makes sure a
 * folder exists under the files directory. It then rewrites the copy and only afterwards requests
 * the URI, since FileProvider shares only an existing file. Next it launches any matching PDF
 * viewer, or targets one reader package and offers a store install dialog when that package is
 * missing.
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

public class Pdf22724 {
	/**
	 * An empty resource name, a folder that cannot be created or a failed copy each returns
	 * silently, so no viewer ever receives a partial file.
	 */
	public void runIntent(final Context context) {
		String pdfName = context.getApplicationContext().getResources().getString(R.string.Pdf22724_pdf);
		if (pdfName.isEmpty() || !createActivityFolder(context))
			return;
		File file = new File(context.getFilesDir(), pdfName);
		if (createProviderFile(context, pdfName, file)) {
			Uri uri = FileProvider.getUriForFile(context, "com.LandaFen.Pocket_QURAN.AppsWorlds", file);
			// Even a single matching viewer takes the implicit-intent path; with none, the URI
			// goes straight to the reader package.
			if (isMoreThanOnePDFReaderInstalled(context, uri)) {
				openUsingGenericViewer(context, uri);
			} else {
				openUsingAdobe(context, uri);
			}
		}
	}

	/**
	 * Accepts null and swallows IOException, so both close calls in createProviderFile's finally
	 * block always run.
	 */
	private void close(Closeable closeable) {
		if (closeable == null) {
			return;
		}


		try {
			closeable.close();
		}catch(IOException e){
			e.printStackTrace();
		}

	}

	private boolean createProviderFile(Context context,String pdfName, File file){

		if(file.exists()) {
			file.delete();
		}

		boolean copied = false;
		InputStream inputStream = null;
		OutputStream outputStream = null;

		try{
			inputStream = context.getAssets().open(pdfName);
			outputStream = new FileOutputStream(file);
			byte[] buffer = new byte[1024];
			int read = 0;
			// read returns -1 at end of stream; for example, a 2500-byte asset is copied as 1024,
			// 1024 and 452 bytes.
			while( (read = inputStream.read(buffer))> 0){
				outputStream.write(buffer,0,read);
			}
			// Set only after the full copy succeeds; a missing asset or a write error keeps it
			// false.
			copied = true;
		}catch(IOException e){
			e.printStackTrace();
		}finally{
			close(inputStream);
			close(outputStream);
		}

		return copied;
	}

	private boolean createActivityFolder(Context context) {
		File folder = new File(context.getFilesDir() + File.separator + "Pdf22724");
		return folder.exists() || folder.mkdirs();
	}

	private Intent getBasePDFIntent(Uri pdfUri) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(pdfUri, "application/pdf");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		return intent;
	}
	private Intent getDataAndTypePDFIntent(Uri pdfUri) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(pdfUri, "application/pdf");
		// The read grant lets the receiving viewer open the content URI; the query-only intent
		// omits it.
		intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		return intent;
	}

	boolean isMoreThanOnePDFReaderInstalled(Context context, Uri pdfUri) {
		boolean value = false;
		if(context != null) {
			Intent intent = getBasePDFIntent(pdfUri);
			PackageManager packageManager = context.getPackageManager();
			// MATCH_DEFAULT_ONLY keeps activities with CATEGORY_DEFAULT, the same set
			// startActivity resolves for this intent.
			List<ResolveInfo> resInfo = packageManager.queryIntentActivities(
					intent, PackageManager.MATCH_DEFAULT_ONLY);
			if (resInfo != null && !resInfo.isEmpty()) {
				value = true;
			}
		}
		return value;
	}
	void openUsingAdobe(final Context context, Uri pdfUri) {
		if(context != null || pdfUri != null){
			Intent intent = getDataAndTypePDFIntent(pdfUri);
			// Pinning the package makes startActivity throw ActivityNotFoundException when it is
			// not installed, which opens the install dialog.
			intent.setPackage("com.adobe.reader");
			try {
				context.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				try {
					// Offer to install Adobe Reader from the store the device uses
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setTitle("Adobe Reader").setCancelable(true)
							.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									// Device type picks the store; each branch hands StoreLinks a
									// store-specific link plus a web link for the package.
									if (StoreLinks.isAmazonDevice()) {
										StoreLinks.openStoreLink(context, "amzn://apps/android?p=com.adobe.reader", "http://www.amazon.com/gp/mas/dl/android?p=com.adobe.reader");
									}
									else if (StoreLinks.isSamsungDevice()) {
										String url = StoreLinks.getStoreUrl("com.adobe.reader");
										StoreLinks.openStoreLink(context, url, "http://www.samsungapps.com/topApps/search.as?q=PDF");
									}
									else {
										StoreLinks.openStoreLink(context, "market://details?id=com.adobe.reader", "https://play.google.com/store/apps/details?id=com.adobe.reader");
									}
								}
							})
							.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
								}
							});
					AlertDialog dialog = builder.create();
					dialog.show();
				} catch (ActivityNotFoundException ev) {
					Toast.makeText(context, R.string.market_not_installed,
							Toast.LENGTH_SHORT).show();
				}
			}
			Analytics.logEvent("PDF",pdfUri.toString());
		}
	}
	void openUsingGenericViewer(Context context, Uri pdfUri) {
		if(context != null || pdfUri != null) {
			Intent pdfIntent = getDataAndTypePDFIntent(pdfUri);
			try {
				// If no activity matches, this throws and the call retries with the single reader
				// package.
				context.startActivity(pdfIntent);
			}
			catch (ActivityNotFoundException e) {
				openUsingAdobe(context, pdfUri);
			}
		}
	}
}
