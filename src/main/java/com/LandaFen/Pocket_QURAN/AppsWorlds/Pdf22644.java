/*
 * Copies one PDF asset, named by a string resource, into internal storage and opens it in an
 * external viewer. runIntent orders the steps: ensure a per-class folder, copy the asset, wrap the
 * copy in a FileProvider content URI, then query PackageManager. A resolving viewer gets a generic
 * view intent; otherwise, or when that fails, a package-restricted intent is tried, then a
 * store-link dialog.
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

public class Pdf22644 {

	/**
	 * Closes without throwing, so a close in the finally block cannot replace the copy's result;
	 * null is skipped because a stream may never have opened.
	 */
	private void close(final Closeable closeable){
		if(closeable==null)return;
		try{
			closeable.close();
		}catch(final IOException ioException){
			ioException.printStackTrace();
		}
	}

	private boolean createActivityFolder(final Context context){
		final File activityFolder = new File(context.getFilesDir()+File.separator+"Pdf22644");
		return activityFolder.exists()?true:activityFolder.mkdirs();
	}

	/**
	 * Replaces any earlier copy, then streams the asset in; returns true only after the full copy,
	 * and false after any printed IOException.
	 */
	private boolean createProviderFile(final Context context,final String sourcePath,final File destination){
		if(destination.exists())destination.delete();
		InputStream sourceStream = null;OutputStream outputStream = null;int readLength = 0;
		// Data moves in 1024-byte chunks: a 2500-byte asset takes reads of 1024, 1024 and 452
		// bytes, then read returns -1 and the loop ends.
		final byte[] buffer = new byte[1024];
		try{
			sourceStream = context.getAssets().open(sourcePath);
			outputStream = new FileOutputStream(destination);
			while((readLength=sourceStream.read(buffer))>0)outputStream.write(buffer,0,readLength);
			return true;
		}catch(final IOException iOException){
			iOException.printStackTrace();
		}finally{
			close(sourceStream);
			close(outputStream);
		}
		return false;
	}

	private Intent getBasePDFIntent(final Uri uri) {
		final Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri,"application/pdf");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		return intent;
	}

	/**
	 * This intent is the one started, so it grants read access to the content URI; setFlags
	 * replaces rather than adds flags.
	 */
	private Intent getDataAndTypePDFIntent(final Uri uri){
		final Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "application/pdf");
		intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		return intent;
	}

	/**
	 * True when at least one default-category PDF activity resolves, so a single viewer is enough;
	 * a null context or no match gives false.
	 */
	boolean isMoreThanOnePDFReaderInstalled(final Context context,final Uri uri){
		if(context!=null){
			final Intent intent = getBasePDFIntent(uri);
	 		final PackageManager packageManager = context.getPackageManager();
	      	final List<ResolveInfo> listPdfs = packageManager.queryIntentActivities(intent,PackageManager.MATCH_DEFAULT_ONLY);
       		if(listPdfs!=null&&!listPdfs.isEmpty())return true;
		}
		return false;
	}

	void openUsingAdobe(final Context context,final Uri uri){
		if(context!=null||uri!=null){
			final Intent intent = getDataAndTypePDFIntent(uri);
			intent.setPackage("com.adobe.reader");
			// setPackage limits this to one package; if it has no matching activity, a yes/no
			// dialog offers a store link.
			try{context.startActivity(intent);}
			catch(final android.content.ActivityNotFoundException anfe){
				try{
					new android.support.v7.app.AlertDialog.Builder(context)
						.setTitle("Adobe Reader")
						.setCancelable(true)
						.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener(){
							public final void onClick(DialogInterface dialog, int id) {
								// StoreLinks device checks pick which primary URI and web fallback
								// go to openStoreLink.
								if(StoreLinks.isAmazonDevice())StoreLinks.openStoreLink(context,"amzn://apps/android?p=com.adobe.reader","http://www.amazon.com/gp/mas/dl/android?p=com.adobe.reader");
								else if(StoreLinks.isSamsungDevice()){
									final String samsungStoreUrl = StoreLinks.getStoreUrl("com.adobe.reader");
									StoreLinks.openStoreLink(context,samsungStoreUrl,"http://www.samsungapps.com/topApps/search.as?q=PDF");
								}
								else StoreLinks.openStoreLink(context,"market://details?id=com.adobe.reader","https://play.google.com/store/apps/details?id=com.adobe.reader");
							}
						})
						.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener(){
							public final void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						}).create().show();
				}catch(final ActivityNotFoundException anf2){
					Toast.makeText(context, R.string.market_not_installed, Toast.LENGTH_SHORT).show();
				}
			}
			// Logged whatever the outcome above; this dereferences uri.
			Analytics.logEvent("PDF",uri.toString());
		}
	}

	void openUsingGenericViewer(final Context context,final Uri uri){
		if(context!=null||uri!=null){
			final Intent openPdfIntent = getDataAndTypePDFIntent(uri);
			// When no viewer resolves, startActivity throws and the package-restricted path in
			// openUsingAdobe takes over.
			try{context.startActivity(openPdfIntent);}
			catch(final ActivityNotFoundException e){openUsingAdobe(context, uri);}
		}
	}

	public void runIntent(final Context context){
		// The resource value serves as both asset path and path under getFilesDir(), so x.pdf is
		// copied to getFilesDir()/x.pdf; an empty value does nothing.
		final String sQURANFilePath = context.getApplicationContext().getResources().getString(R.string.Pdf22644_pdf);
		if(!sQURANFilePath.isEmpty()){
			if(createActivityFolder(context)){
				final File destinationFile = new File(context.getFilesDir(),sQURANFilePath);
				if(createProviderFile(context,sQURANFilePath,destinationFile)){
					// getUriForFile throws IllegalArgumentException unless a provider with this
					// authority is declared whose paths cover the file.
					final Uri uri = FileProvider.getUriForFile(context,"com.LandaFen.Pocket_QURAN.AppsWorlds",(destinationFile));
					if(isMoreThanOnePDFReaderInstalled(context,uri))openUsingGenericViewer(context,uri);
					else openUsingAdobe(context,uri);
				}
			}
		}
	}
}
