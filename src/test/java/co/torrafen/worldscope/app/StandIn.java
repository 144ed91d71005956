package co.torrafen.worldscope.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import co.torrafen.worldscope.app.lib.Util.Internet;

import java.io.IOException;

import worldscope.standin.StandInServer;

/**
 * Test helper: starts the stand-in server (stubs/server, data stubs/data/webcams.txt) once per JVM
 * on a free 127.0.0.1 port, and points the app's outside-service settings at it.
 */
public final class StandIn {

    private static final String URL_PROPERTY = "worldscope.standin.url";

    private StandIn() {
    }

    /** The stand-in's base URL, http://127.0.0.1:port; starts the server on first use. */
    public static synchronized String url() {
        String url = System.getProperty(URL_PROPERTY);
        if (url == null) {
            try {
                url = StandInServer.start(0).getBaseUrl();
            } catch (IOException e) {
                throw new IllegalStateException("stand-in server did not start", e);
            }
            System.setProperty(URL_PROPERTY, url);
        }
        return url;
    }

    /**
     * Writes every outside-service base URL setting into the app's default SharedPreferences (and
     * into the ones WorldscopePreferences holds, should it have been made on an older context), and
     * empties Internet's fetch cache.
     */
    public static void pointApp(Context context) {
        point(context, PreferenceManager.getDefaultSharedPreferences(context));
        point(context, WorldscopePreferences.getInstance(context).getSharedPreferences());
        Internet.clearCache();
    }

    private static void point(Context context, SharedPreferences preferences) {
        String url = url();
        preferences.edit()
                .putString(context.getString(R.string.PREF_SERVER_WEBCAMS_API_KEY), url + StandInServer.WEBCAMS_API_PATH)
                .putString(context.getString(R.string.PREF_SERVER_WEBCAM_IMAGES_KEY), url + StandInServer.IMAGES_PATH)
                .putString(context.getString(R.string.PREF_SERVER_WEATHER_KEY), url + StandInServer.WEATHER_PATH)
                .putString(context.getString(R.string.PREF_SERVER_WALLPAPER_STATS_KEY), url + StandInServer.STATS_PATH)
                .putString(context.getString(R.string.PREF_SERVER_WEBCAM_DETAILS_KEY), url + StandInServer.DETAILS_PATH)
                .commit();
    }
}
