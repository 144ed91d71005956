/*
 * Lets the user pick which favorites group a home-screen widget shows. The groups come from the
 * app's content provider and fill a simple list. The result is preset to cancelled with the widget
 * id. A click stores the chosen group for that widget, starts the widget service and returns
 * RESULT_OK.
 */
package co.torrafen.worldscope.app.Activity;

import android.app.ListActivity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import co.torrafen.worldscope.app.WorldscopeApplicationBase;
import co.torrafen.worldscope.app.WorldscopePreferences;
import co.torrafen.worldscope.app.widgets.FavWidgetService;

import com.flurry.android.FlurryAgent;

public class ActivityFavWidgetConfiguration
	extends ListActivity 
{
	int widgetId;
	WorldscopePreferences preferences;

	Cursor cursor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		preferences = WorldscopePreferences.getInstance(this);
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		// Falls back to INVALID_APPWIDGET_ID when the extra is missing.
		widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

	   WorldscopeApplicationBase.getAnalytics().logEvent("Widget add");
	}

	@Override
	protected void onStart() {
		super.onStart();

		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		
		// Presetting RESULT_CANCELED means that leaving without a pick, for example with back,
		// reports cancellation for this widget id.
		Intent intent = new Intent();
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
	    setResult(RESULT_CANCELED, intent);
				
		cursor = managedQuery(Uri.parse("content://" + ((WorldscopeApplicationBase)getApplicationContext()).getAuthority() + "/favgroups"), null, null, null, null);

		if (cursor != null) {
			startManagingCursor(cursor);
			// Shows the title_and_count column when the provider returns it, otherwise the plain
			// title column.
			ListAdapter adapter = new SimpleCursorAdapter(this,	android.R.layout.simple_list_item_1, cursor, new String[] { cursor.getColumnIndex("title_and_count") == -1 ? "title" : "title_and_count" }, new int[] { android.R.id.text1 });
			setListAdapter(adapter);
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (cursor != null)
			cursor.close();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		Intent intent = new Intent();
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		setResult(RESULT_OK, intent);
		// the adapter leaves the cursor on the last bound row, so move it to the clicked one
		cursor.moveToPosition(position);
		// Stores the row's _id as the group for this widget id, then starts the service with the
		// current buttons-visible preference.
		preferences.setWidgetFavgroup(widgetId, cursor.getInt(cursor.getColumnIndex("_id")));
		FavWidgetService.start(this, null, widgetId, preferences.getWidgetbuttonsVisible());
		finish();
	}
}
