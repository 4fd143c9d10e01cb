/*
 * Copies a PDF named by a string resource from assets into internal storage, then opens it in
 * another app through a FileProvider content URI. runIntent drives the steps: it checks the name,
 * ensures a folder, copies the bytes and builds the URI. It then sends the URI to an implicit
 * viewer intent if any PDF activity resolves, or else to a single-package intent whose failure
 * brings up an install dialog. Any failure before the URI exists returns silently.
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

/**
 * <p dir="ltr">
 * Loads PDF from Assets and uses FileProvider to load it in a external Reader
 * </p>
 * 
 */

public class Pdf22679 {


	/**
	 * Closes streams. Used on "finally" clause.
	 */
	private void close(Closeable stream) {

		// With nothing opened there is nothing to close. Printing the close error lets the other
		// stream in the finally block still be closed.
		if (stream == null)
			return;

		try {
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	private boolean createActivityFolder(Context ctx) {

		File folder = new File(ctx.getFilesDir() + File.separator + "Pdf22679");

		// An existing folder or a successful mkdirs gives true. Only a mkdirs failure gives false,
		// which stops runIntent.
		if (!folder.exists())
			if (!folder.mkdirs())
				return false;

		return true;
	}

	private boolean createProviderFile(Context ctx, String AssetName, File targetFile) {

		InputStream in = null;
		OutputStream out = null;
		try {
			// Removing the previous copy makes every run write a fresh file from the asset.
			if (targetFile.exists()) {
				targetFile.delete();
			}
			in = ctx.getAssets().open(AssetName);
			out = new FileOutputStream(targetFile);
			// The loop copies 1024 bytes at a time. A 3000-byte asset is read as 1024, 1024 and
			// 952 bytes, and then -1 ends the loop.
			byte[] buffer = new byte[1024];
			int read;
			while ((read = in.read(buffer)) > 0) {
				out.write(buffer, 0, read);
			}
			// Both streams are closed by the finally block on this path as well. A failed open or
			// copy reaches return false.
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(in);
			close(out);
		}

		return false;
	}

	private Intent getBasePDFIntent(Uri fileuri) {

		// This intent has no read grant because it is only passed to queryIntentActivities.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(fileuri, "application/pdf");
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		return intent;

	}

	private Intent getDataAndTypePDFIntent(Uri fileuri) {

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(fileuri, "application/pdf");
		// The read grant lets the viewer open the content URI. Because setFlags overwrites, it is
		// the intent's only flag.
		intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		return intent;

	}

	boolean isMoreThanOnePDFReaderInstalled(Context ctx, Uri fileuri) {

		if (ctx != null) {

			Intent intent = getBasePDFIntent(fileuri);

			List<ResolveInfo> matches2 = ctx.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

			// A null or empty result gives false. Any single match gives true.
			if (matches2 == null || matches2.isEmpty() == true) {
				return false;
			} else {
				return true;
			}
		}

		return false;
	}

	/**
	 * Code to open Pdf in Adobe Acrobat
	 */
	void openUsingAdobe(final Context ctx, Uri fileuri) {

		if (ctx != null || fileuri != null) {

			Intent intent = getDataAndTypePDFIntent(fileuri);
			// Pinning the package means a missing app throws ActivityNotFoundException, which
			// leads to the install dialog.
			intent.setPackage("com.adobe.reader");
			try {
				ctx.startActivity(intent);
			} catch (ActivityNotFoundException ex) {
				try {
					AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
					builder.setTitle("Adobe Reader").setMessage("* Install Adobe to read Portable Document files of the Apps.\n* if it has been installed, click 'open and always' to use the Adobe Reader").setCancelable(true).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int id) {

							// The StoreLinks checks pick one of three link pairs, tried in order,
							// with the default market link last.
							if (StoreLinks.isAmazonDevice()) {
								StoreLinks.openStoreLink(ctx, "amzn://apps/android?p=com.adobe.reader", "http://www.amazon.com/gp/mas/dl/android?p=com.adobe.reader");
							} else if (StoreLinks.isSamsungDevice()) {
								String downloadUrl = StoreLinks.getStoreUrl("com.adobe.reader");
								StoreLinks.openStoreLink(ctx, downloadUrl, "http://www.samsungapps.com/topApps/search.as?q=PDF");
							} else {
								StoreLinks.openStoreLink(ctx, "market://details?id=com.adobe.reader", "https://play.google.com/store/apps/details?id=com.adobe.reader");
							}
						}

					}).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int id) {
							// if this button is clicked, just close
							// the dialog box and do nothing
							dialog.cancel();
						}
					});
					AlertDialog alertDialog = builder.create();

					alertDialog.show();

				} catch (android.content.ActivityNotFoundException ex2) {
					Toast.makeText(ctx, R.string.market_not_installed, Toast.LENGTH_SHORT).show();
				}

			}

			// The URI is logged after the attempt, whichever way it went.
			Analytics.logEvent("PDF", fileuri.toString());
		}

	}

	void openUsingGenericViewer(Context ctx, Uri fileuri) {

		if (ctx != null || fileuri != null) {

			// The system resolves any matching viewer. If none is found, openUsingAdobe is tried
			// next.
			Intent intent = getDataAndTypePDFIntent(fileuri);
			try {
				ctx.startActivity(intent);
			} catch (ActivityNotFoundException ex) {
				openUsingAdobe(ctx, fileuri);
			}

		}

	}

	public void runIntent(Context ctx) {

		boolean bActivityFolderOk, bFileProviderOK;
		String Assetsfilename;

		Assetsfilename = ctx.getApplicationContext().getResources().getString(R.string.Pdf22679_pdf);
		if (Assetsfilename.isEmpty())
			return;

		bActivityFolderOk = createActivityFolder(ctx);
		File file = null;
		if (bActivityFolderOk) {
			// The target is the asset name directly under getFilesDir(). For example, "x.pdf"
			// becomes <filesDir>/x.pdf.
			file = new File(new File(ctx.getFilesDir(), Assetsfilename).toString());
			bFileProviderOK = createProviderFile(ctx, Assetsfilename, file);

		} else
			return;

		if (bFileProviderOK) {

			// getUriForFile throws IllegalArgumentException unless this authority matches a
			// declared FileProvider that covers the file's directory.
			Uri fileuri = FileProvider.getUriForFile(ctx, "com.LandaFen.Pocket_QURAN.AppsWorlds", file);
			if (isMoreThanOnePDFReaderInstalled(ctx, fileuri)) {
				openUsingGenericViewer(ctx, fileuri);
			} else {

				openUsingAdobe(ctx, fileuri);
			}
		}

	}

}
