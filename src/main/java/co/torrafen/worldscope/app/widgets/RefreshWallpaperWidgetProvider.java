/*
 * Wires every refresh widget instance to one shared PendingIntent. On each update, all ids get a
 * freshly built one-button layout whose button fires that broadcast.
 */
package co.torrafen.worldscope.app.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import co.torrafen.worldscope.app.R;
import co.torrafen.worldscope.app.WorldscopeBroadcastReceiver;

/**
 * One-button widget that sends the manual-refresh action to WorldscopeBroadcastReceiver, which
 * starts WallpaperService (a JobIntentService cannot be started through PendingIntent.getService
 * on Android 8 and later).
 */
public class RefreshWallpaperWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        final int N = appWidgetIds.length;

        // A single PendingIntent with request code 0 serves all instances. FLAG_UPDATE_CURRENT
        // reuses it across updates.
        Intent refreshIntent = new Intent(context, WorldscopeBroadcastReceiver.class);
        refreshIntent.setAction("torrafen.WorldScope.ACTION_WALLPAPER_MANUAL_REFRESH");
        PendingIntent updButtonIntent = PendingIntent.getBroadcast(context, 0, refreshIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        for (int i = 0; i < N; i++) {
            int appWidgetId = appWidgetIds[i];

            // The layout is rebuilt for each id and fully replaces the widget's previous views.
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.refresh_widget);

            remoteViews.setOnClickPendingIntent(R.id.ibtn, updButtonIntent);

            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        }
    }
}
