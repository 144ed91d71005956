/*
 * Routes each incoming broadcast by its action. A widget button press is passed on only when it
 * carries a real widget id. The recording alarm takes its locks before RecordingService starts.
 * Either wallpaper refresh goes straight to WallpaperService, and any other action is ignored. The
 * static lock fields are shared with the code that releases them. acquireLocks builds each lock
 * only while its field is null and makes it non-reference-counted, so repeated alarms never stack
 * holds and one release frees the lock.
 */
package co.torrafen.worldscope.app;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

import co.torrafen.worldscope.app.Service.RecordingService;
import co.torrafen.worldscope.app.Service.WallpaperService;
import co.torrafen.worldscope.app.widgets.FavWidgetProviderBase;
import co.torrafen.worldscope.app.widgets.FavWidgetService;

/**
 * Receives the favourites widgets' buttons and the recording and wallpaper alarms, and hands each
 * to its service. The recording alarm takes the wake lock (and the Wi-Fi lock when recording is
 * Wi-Fi only); RecordingService releases them once no recording is active.
 */
public class WorldscopeBroadcastReceiver extends BroadcastReceiver {
    /**
     * Created on the first recording alarm and kept for the life of the process; null until then.
     */
    public static PowerManager.WakeLock wakeLock;
    /**
     * Stays null as long as no recording alarm has arrived with the Wi-Fi-only preference set.
     */
    public static WifiManager.WifiLock wifiLock;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Broadcasts with no action are dropped before the preferences are loaded.
        if (action == null)
            return;
        WorldscopePreferences prefs = WorldscopePreferences.getInstance(context);

        if (FavWidgetProviderBase.ACTION_CURRENT.equals(action) || FavWidgetProviderBase.ACTION_NEXT.equals(action)
                || FavWidgetProviderBase.ACTION_PREV.equals(action)) {
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            // An intent without EXTRA_APPWIDGET_ID reads as INVALID_APPWIDGET_ID, so no widget is
            // updated for it.
            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID)
                FavWidgetService.start(context, action, appWidgetId, prefs.getWidgetbuttonsVisible());
        } else if ("torrafen.WorldScope.ACTION_RECORDINGS_SCHEDULED".equals(action)) {
            // The application context is used because the locks live in static fields that outlive
            // this receiver call.
            acquireLocks(context.getApplicationContext(), prefs.getWiFiOnly());
            RecordingService.start(context, action, null);
        } else if ("torrafen.WorldScope.ACTION_WALLPAPER_SCHEDULED_REFRESH".equals(action)
                || "torrafen.WorldScope.ACTION_WALLPAPER_MANUAL_REFRESH".equals(action)) {
            WallpaperService.start(context, action, null, null, null);
        }
    }

    /**
     * Synchronized so that two alarms arriving together cannot each create a separate lock in the
     * same field.
     */
    private static synchronized void acquireLocks(Context context, boolean wifiOnly) {
        if (wakeLock == null) {
            wakeLock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE))
                    .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "WorldScope:recordings");
            wakeLock.setReferenceCounted(false);
        }
        if (!wakeLock.isHeld())
            wakeLock.acquire();
        // When Wi-Fi-only is off, no Wi-Fi lock is created here, and a lock already held is left
        // as it is.
        if (wifiOnly) {
            if (wifiLock == null) {
                wifiLock = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE))
                        .createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "WorldScope:recordings");
                wifiLock.setReferenceCounted(false);
            }
            if (!wifiLock.isHeld())
                wifiLock.acquire();
        }
    }
}
