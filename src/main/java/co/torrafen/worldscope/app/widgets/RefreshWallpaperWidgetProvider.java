package co.torrafen.worldscope.app.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import co.torrafen.worldscope.app.R;
import co.torrafen.worldscope.app.Service.WallpaperService;

/**
 * One-button widget that starts WallpaperService with the manual-refresh action.
 */
public class RefreshWallpaperWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        final int N = appWidgetIds.length;

        Intent activityServiceIntent = new Intent(context, WallpaperService.class);
        activityServiceIntent.setAction("torrafen.WorldScope.ACTION_WALLPAPER_MANUAL_REFRESH");
        // Built once and shared by every instance, since the intent carries no widget ID.
        PendingIntent updButtonIntent = PendingIntent.getService(context, 0, activityServiceIntent, PendingIntent.FLAG_MUTABLE | Intent.FILL_IN_DATA);

        for (int i = 0; i < N; i++) {
            int appWidgetId = appWidgetIds[i];

            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.refresh_widget);

            remoteViews.setOnClickPendingIntent(R.id.ibtn, updButtonIntent);

            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        }
    }
}
