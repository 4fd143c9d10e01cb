/*
 * Tells the device maker from Build.MANUFACTURER by a case-insensitive match and builds or opens
 * store links. openStoreLink tries the store URI first and falls back to the web URL only on
 * ActivityNotFoundException. A failure to open the web URL is not caught and reaches the caller.
 */
package com.LandaFen.Pocket_QURAN.AppsWorlds;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

/**
 * Picks the app store that fits the device and opens its links.
 */
public class StoreLinks {

    public static boolean isAmazonDevice() {
        // Calling equalsIgnoreCase on the literal gives false, rather than throwing, if
        // MANUFACTURER is null.
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isSamsungDevice() {
        return "samsung".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** The Samsung store's deep link to the given package. */
    public static String getStoreUrl(String packageName) {
        return "samsungapps://ProductDetail/" + packageName;
    }

    /** Opens storeUri in the store app, or webUrl when no store app takes it. */
    public static void openStoreLink(Context context, String storeUri, String webUrl) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeUri)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl)));
        }
    }
}
