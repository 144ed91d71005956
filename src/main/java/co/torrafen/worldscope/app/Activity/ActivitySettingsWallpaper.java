/*
 * Builds the wallpaper and widget settings screen from preferences_wallpaper and drops the
 * timelapse image limit entry unless Util.isAdsFree reports true. The activity listens for changes
 * to the wallpaper update frequency and to widget button visibility. A non-zero frequency starts
 * WallpaperService with a manual refresh action. A visibility change starts FavWidgetService once
 * for each placed small and big favorites widget, and the lifecycle overrides only call their
 * superclass.
 */
package co.torrafen.worldscope.app.Activity;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.view.MenuItem;

import co.torrafen.worldscope.app.R;
import co.torrafen.worldscope.app.Service.WallpaperService;
import co.torrafen.worldscope.app.Util;
import co.torrafen.worldscope.app.WorldscopePreferences;
import co.torrafen.worldscope.app.lib.Util.Globals;
import co.torrafen.worldscope.app.widgets.FavWidgetProvider;
import co.torrafen.worldscope.app.widgets.FavWidgetProviderBig;
import co.torrafen.worldscope.app.widgets.FavWidgetService;

/**
 * wallpaper and widget settings screen
 */
public class ActivitySettingsWallpaper extends PreferenceActivity implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		WorldscopePreferences preferences =  WorldscopePreferences.getInstance(this);

		Globals.inicijalizirajGlobals(this, preferences.getLanguage(), preferences.getCountry());

		super.onCreate(savedInstanceState);

		setTitle(getResources().getString(R.string.titBackgroundServiceSettings));

		addPreferencesFromResource(R.xml.preferences_wallpaper);

		// timelapse images limit is only available in the ads-free version
		Preference pref = findPreference(getString(R.string.PREF_TIMELAPSE_IMAGES_LIMIT_KEY));
        // The limit entry is removed from its "backgroundService" category, so that category key
        // must exist in the XML and hold the entry.
        PreferenceCategory category = (PreferenceCategory)findPreference("backgroundService");

        if(!Util.isAdsFree(this)) {
            category.removePreference(pref);
        } else {
            pref.setEnabled(true);
        }

		findPreference(getString(R.string.PREF_WIDGETBUTTONS_VISIBLE_KEY)).setOnPreferenceChangeListener(this);

		findPreference(getString(R.string.PREF_WALLPAPER_UPDATE_FREQUENCY_KEY)).setOnPreferenceChangeListener(this);
		// The summary shows the stored frequency number as plain text, made a string by appending
		// "", and onPreferenceChange refreshes it.
		findPreference(getString(R.string.PREF_WALLPAPER_UPDATE_FREQUENCY_KEY)).setSummary(preferences.getWallpaperUpdateFrequency() + "");

		if (getActionBar() != null) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
            	// navigate up:
                this.finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();		
	}

	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Both handled branches and the fall-through return true, so every new value is stored
		// after the side effects run.
		if(preference.getKey().compareTo(getString(R.string.PREF_WALLPAPER_UPDATE_FREQUENCY_KEY)) == 0) {
			// refresh the wallpaper unless updates are turned off:
			int interval = Integer.parseInt(newValue.toString());
			// e.g. newValue "30" starts WallpaperService with the manual refresh action and null
			// for its three remaining arguments, while "0" only updates the summary.
			if(interval != 0) {
				WallpaperService.start(this, "torrafen.WorldScope.ACTION_WALLPAPER_MANUAL_REFRESH", null, null, null);
			}
			// show new setting as summary:
			preference.setSummary(newValue.toString());
		}
		else if(preference.getKey().compareTo(getString(R.string.PREF_WIDGETBUTTONS_VISIBLE_KEY)) == 0) {
			// update widget buttons' visibility:
			AppWidgetManager appManager = AppWidgetManager.getInstance(this);
			// Each provider class has its own set of placed widget ids, and both sets get the new
			// state. The cast expects the preference to deliver a Boolean.
			int appWidgetIds[] = appManager.getAppWidgetIds(new ComponentName(this, FavWidgetProvider.class));
			update(appWidgetIds, (Boolean) newValue);

            appWidgetIds = appManager.getAppWidgetIds(new ComponentName(this, FavWidgetProviderBig.class));
            update(appWidgetIds, (Boolean) newValue);
            return true;
		}

		return true;
	}

    /**
     * Starts FavWidgetService once per id with the ACTION_CURRENT action and the visibility flag;
     * an empty id array starts nothing.
     */
    private void update(int []appWidgetIds, Boolean visible) {
        for(int appWidgetId : appWidgetIds) {
            FavWidgetService
                    .start(this,
                            FavWidgetProvider.ACTION_CURRENT,
                            appWidgetId,
                            visible);
        }
    }

	/**
	 * onCreate registers no click listener here, and returning false marks the click as not
	 * handled by this listener.
	 */
	public boolean onPreferenceClick(Preference preference) {
        return false;
	}
}
