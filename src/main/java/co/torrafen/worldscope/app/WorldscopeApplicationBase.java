package co.torrafen.worldscope.app;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;

import co.torrafen.worldscope.app.Activity.ActivityMapSearch;
import co.torrafen.worldscope.app.util.Flurry;
import co.torrafen.worldscope.app.util.WorldscopeAnalytics;

import com.flurry.android.FlurryAgent;

import java.io.File;

/**
 * The application: the provider authority, the map-search screen, the shared analytics, the
 * typefaces and the default backup folder. There are no font assets, so the Roboto weights come
 * from the system's sans-serif families.
 */
public class WorldscopeApplicationBase extends Application {
    public static final int ROBOTO_LIGHT = 0;
    public static final int ROBOTO_BLACK = 1;
    public static final int ROBOTO_THIN = 2;
    private static final String[] FONT_FAMILIES = {"sans-serif-light", "sans-serif-black", "sans-serif-thin"};
    private static final Typeface[] typefaces = new Typeface[FONT_FAMILIES.length];

    /** The default backup folder; set in onCreate, before the preferences are first read. */
    public static File externalStorage;

    private static WorldscopeApplicationBase instance;
    private static WorldscopeAnalytics analytics;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        externalStorage = getExternalFilesDir(null) != null ? getExternalFilesDir(null) : getFilesDir();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("my_channel_01", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }

        // Sessions are started per activity without a key, so the agent is given it here.
        new FlurryAgent.Builder().build(this, Flurry.FLURRY_KEY);
        analytics = new WorldscopeAnalytics(this);
    }

    public static WorldscopeApplicationBase getInstance() {
        return instance;
    }

    public static WorldscopeAnalytics getAnalytics() {
        return analytics;
    }

    /** One of ROBOTO_LIGHT, ROBOTO_BLACK and ROBOTO_THIN; never null. */
    public static synchronized Typeface getTypeface(Context context, int font) {
        if (typefaces[font] == null)
            typefaces[font] = Typeface.create(FONT_FAMILIES[font], Typeface.NORMAL);
        return typefaces[font] != null ? typefaces[font] : Typeface.DEFAULT;
    }

    public Class<?> getMapsearchActivityClass() {
        return ActivityMapSearch.class;
    }

    /** The authority the manifest gives WorldscopeContentProvider, one its UriMatcher knows. */
    public String getAuthority() {
        return "torrafen.WorldScope.contentprovider";
    }
}
