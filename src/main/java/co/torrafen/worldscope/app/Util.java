package co.torrafen.worldscope.app;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;

import co.torrafen.worldscope.app.lib.xml.WebcamExtended;

/**
 * App-level helpers (the general ones are in lib.Util.Util).
 */
public class Util {

    public static boolean isInstalledOnSdCard(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0;
    }

    /** The licence gate: only a purchase recorded by the billing check makes the app ad-free. */
    public static boolean isAdsFree(Context context) {
        return WorldscopePreferences.getInstance(context).isPurchased();
    }

    /**
     * Puts the webcam into the browsing history (favourites group 9999) and tells the favourites
     * section through the sticky ACTION_FAVORITES_UPDATED broadcast.
     */
    public static void zapamtiHistory(Context context, WebcamExtended webcam) {
        if (WorldscopeDatabaseHelper.FavoritesHelper.insertOrUpdateHistory(context,
                WorldscopeDatabaseHelper.getInstance(context).getWritableDatabase(), webcam)) {
            context.sendStickyBroadcast(new Intent("co.torrafen.worldscope.app.ACTION_FAVORITES_UPDATED"));
        }
    }
}
