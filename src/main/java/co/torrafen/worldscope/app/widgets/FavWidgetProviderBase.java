/*
 * Receiver for both favorites widget sizes. A widget update, or an ACTION_CURRENT broadcast,
 * queues one FavWidgetService job per widget id. Deleting a widget removes its stored favorites
 * group and current row from WorldscopePreferences.
 */
package co.torrafen.worldscope.app.widgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import co.torrafen.worldscope.app.WorldscopePreferences;

public class FavWidgetProviderBase extends AppWidgetProvider {
    /**
     * Intent actions and the extra key shared with FavWidgetService and the widget buttons.
     * Actions are compared ignoring case.
     */
    public static final String ACTION_PREV = "co.torrafen.worldscope.widgets.FavWidgetProvider.PREV";
    public static final String ACTION_NEXT = "co.torrafen.worldscope.widgets.FavWidgetProvider.NEXT";
    public static final String ACTION_CURRENT = "co.torrafen.worldscope.widgets.FavWidgetProvider.CURRENT";
    public static final String ACTION_REFRESHALL = "co.torrafen.worldscope.widgets.FavWidgetProvider.REFRESHALL";
    public static final String EXTRA_BUTTONS_VISIBLE = "co.torrafen.worldscope.widgets.FavWidgetProvider.EXTRA_BUTTONS_VISIBLE";

    @Override
    public void onReceive(Context context, Intent intent) {
        // ACTION_CURRENT refreshes every instance of both the small and the big widget. The ids
        // are looked up by provider class, not taken from the intent.
        if (ACTION_CURRENT.equalsIgnoreCase(intent.getAction())) {
            AppWidgetManager mgr = AppWidgetManager.getInstance(context);
            int[] widgetIds = mgr.getAppWidgetIds(new ComponentName(context.getPackageName(), FavWidgetProvider.class.getName()));
            this.onUpdate(context, mgr, widgetIds);
            widgetIds = mgr.getAppWidgetIds(new ComponentName(context.getPackageName(), FavWidgetProviderBig.class.getName()));
            this.onUpdate(context, mgr, widgetIds);
        } else {
            // Standard widget broadcasts go to AppWidgetProvider, which dispatches them to
            // onUpdate and onDeleted.
            super.onReceive(context, intent);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Log.v("WorldScope", "FavWidgetProvider.onUpdate");

        // Queues one job per id, each carrying the button-visibility preference. An empty array
        // queues nothing.
        for (int i = 0; i < appWidgetIds.length; i++) {
            int appWidgetId = appWidgetIds[i];
            WorldscopePreferences wp = WorldscopePreferences.getInstance(context);
            FavWidgetService.start(context, ACTION_CURRENT, appWidgetId, wp.getWidgetbuttonsVisible());
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        Log.v("WorldScope", "FavWidgetProvider.onDeleted");

        WorldscopePreferences preferences = WorldscopePreferences.getInstance(context);
        // Both stored values are keyed by widget id, and removing them leaves no per-widget state
        // in preferences.
        for (int appWidgetId : appWidgetIds) {
            preferences.deleteWidgetFavgroup(appWidgetId);
            preferences.deleteWidgetRowid(appWidgetId);
        }
    }
}
