/*
 * Builds the app's settings screen from the preferences XML and routes the clicks and value
 * changes it registers for back to this activity, which serves as both listeners. Folder and file
 * choices go through DirectoryPicker, started for result with request code 1 for the backup folder
 * and 2 for the restore file. onActivityResult then either stores the folder or starts
 * RestoreAllFavoritesService. A backup writes favorites.xml into the stored folder on an AsyncTask
 * and reports the outcome in the preference summary, and a language change restarts the main
 * activity.
 */
package co.torrafen.worldscope.app.Activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.view.MenuItem;

import co.torrafen.worldscope.app.R;
import co.torrafen.worldscope.app.Service.RestoreAllFavoritesService;
import co.torrafen.worldscope.app.WorldscopeDatabaseHelper;
import co.torrafen.worldscope.app.WorldscopePreferences;
import co.torrafen.worldscope.app.lib.Util.Globals;

import com.flurry.android.FlurryAgent;

/**
 * settings screen: application settings, favorites backup/restore and links
 * to the wallpaper and about screens
 */
public class ActivitySettings extends PreferenceActivity implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

	/**
	 * Shared instance from WorldscopePreferences.getInstance, set at the start of onCreate.
	 * onActivityResult and onPreferenceClick read it later, so both rely on onCreate having run
	 * first.
	 */
	WorldscopePreferences preferences = null;
	/**
	 * Kept so onPreferenceClick can compare against its key; it is only set up when the
	 * "settings_widget" key exists in the XML.
	 */
	Preference widgetPreference;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.preferences = WorldscopePreferences.getInstance(this);

		// Runs with the stored language and country before super.onCreate and
		// addPreferencesFromResource, so it comes before the screen is built.
		Globals.inicijalizirajGlobals(this, preferences.getLanguage(), preferences.getCountry());

		super.onCreate(savedInstanceState);

		if (getActionBar() != null) {
			getActionBar().setTitle(getResources().getString(R.string.titAppSettings));
			getActionBar().setDisplayShowTitleEnabled(true);
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
		
		addPreferencesFromResource(R.xml.preferences);

				widgetPreference = findPreference("settings_widget");
		
				if(widgetPreference != null) {
					widgetPreference.setEnabled(true);
		
					widgetPreference.setOnPreferenceClickListener(this);
				}
		
				// measurement system:
				String ms = getResources().getStringArray(R.array.MEASUREMENT_SYSTEM_ENTRIES)[preferences.getMeasurementSystem().ordinal()];
				// The label is the MEASUREMENT_SYSTEM_ENTRIES element at the stored enum's
				// ordinal, so the array must list entries in the enum's declaration order; ordinal
				// 1 shows the second entry.
				findPreference(getString(R.string.PREF_MEASUREMENT_SYSTEM_KEY)).setSummary(ms);
				findPreference(getString(R.string.PREF_MEASUREMENT_SYSTEM_KEY)).setOnPreferenceChangeListener(this);
		
				// listen on language change
				findPreference(getString(R.string.PREF_LOCALE_KEY)).setOnPreferenceChangeListener(this);
				findPreference(getString(R.string.PREF_FLURRY_ENABLED_KEY)).setOnPreferenceChangeListener(this);

		// backup favorites folder:
		String initialBackupFavDir = preferences.getFavBackupFolder();
		// The stored folder becomes both default value and summary, and a click on this entry
		// opens the folder picker through onPreferenceClick.
		findPreference("PREF_FAV_BACKUP_FOLDER").setDefaultValue(initialBackupFavDir);
		findPreference("PREF_FAV_BACKUP_FOLDER").setSummary(initialBackupFavDir);
		findPreference("PREF_FAV_BACKUP_FOLDER").setOnPreferenceClickListener(this);
		
		// backup/restore:
		findPreference("backupFavorites").setOnPreferenceClickListener(this);
		findPreference("restoreFavorites").setOnPreferenceClickListener(this);

		// about:
		findPreference("about").setOnPreferenceClickListener(this);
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
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Request codes 1 and 2 match the startActivityForResult calls in onPreferenceClick, and
		// both branches read the picked path from the "chosenFile" extra. A cancelled picker or
		// any other code changes nothing.
		if(requestCode == 1 && resultCode == RESULT_OK) {
			// backup folder picker finished OK
			String backupFavFolder = intent.getStringExtra("chosenFile");

			findPreference("PREF_FAV_BACKUP_FOLDER").setSummary(backupFavFolder);
			// Storing the folder also moves where the next backup writes and where both pickers
			// start, since onPreferenceClick reads it again on every click.
			preferences.setFavBackupFolder(backupFavFolder);

		} else if(requestCode == 2 && resultCode == RESULT_OK) {
			// restore file chooser completed successfully

			String restoreDir = intent.getStringExtra("chosenFile");

			// The restore itself runs in RestoreAllFavoritesService, so the summary records only
			// that it started, not how it ended.
			RestoreAllFavoritesService.start(this, restoreDir);

			findPreference("restoreFavorites").setSummary(getString(R.string.msgRestoreStarted));
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		// start the Flurry agent session:
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	protected void onStop() {
		super.onStop();

		// stop the Flurry agent session:
		FlurryAgent.onEndSession(this);
	}

	/**
	 * Every path returns true, which lets Android persist the new value after this callback; the
	 * branches only add side effects.
	 */
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		if(preference.getKey().compareTo(getString(R.string.PREF_FLURRY_ENABLED_KEY)) == 0) {
			// The value arrives as an Object and is parsed from its string form: "true" turns on
			// both Flurry logging and event logging, and any other text turns them off.
			FlurryAgent.setLogEnabled(Boolean.parseBoolean(newValue.toString()));
			FlurryAgent.setLogEvents(Boolean.parseBoolean(newValue.toString()));
		} else
		if(preference.getKey().compareTo(getString(R.string.PREF_MEASUREMENT_SYSTEM_KEY)) == 0) {
			// The new value is stored only after this returns, so the summary is taken from it.
			String ms = getResources().getStringArray(R.array.MEASUREMENT_SYSTEM_ENTRIES)[Integer.parseInt(newValue.toString())];
			// e.g. newValue "2" selects the third MEASUREMENT_SYSTEM_ENTRIES label.
			findPreference(getString(R.string.PREF_MEASUREMENT_SYSTEM_KEY)).setSummary(ms);
		} else
		if(preference.getKey().compareTo(getString(R.string.PREF_LOCALE_KEY)) == 0) {
			// restart the main activity to apply the locale change
			try {
				// The main activity is looked up by name directly under the package name. If no
				// such class exists, the error is only logged and the new locale is still stored.
				String className = this.getPackageName() + ".ActivityMain";
				Class clazz = Class.forName(className);
				Intent intent = new Intent(this, clazz);
				// CLEAR_TOP finishes the activities above an ActivityMain already in the task,
				// this screen included.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				this.startActivity(intent);
			} catch (ClassNotFoundException e) {
				Log.e("WorldScope", e.getMessage());
			}
		}

		return true;	
	}

	/**
	 * Each click recomputes the backup target from the stored folder, e.g. "/sdcard/ws" gives
	 * "/sdcard/ws/favorites.xml". The locals are final so the AsyncTask below can capture them.
	 */
	public boolean onPreferenceClick(Preference preference) {
		final WorldscopeDatabaseHelper helper = WorldscopeDatabaseHelper.getInstance(this);
		final String favLastBackupFolder = preferences.getFavBackupFolder();
		final String fileToSaveFav = favLastBackupFolder + "/favorites.xml";

		// backup pref clicked:
		if(preference.getKey().equalsIgnoreCase("PREF_FAV_BACKUP_FOLDER")) {
			// choose a folder to export favorites

			Intent intent = new Intent(this, DirectoryPicker.class);
			intent.putExtra("onlyDirs", true);
			intent.putExtra("startDir", favLastBackupFolder);

			// No return here, so after starting the picker this branch ends at the final return
			// false.
			startActivityForResult(intent, 1);
		} else if(preference.getKey().equalsIgnoreCase("restoreFavorites")) {
			// choose an xml file to restore favorites from:

			Intent intent = new Intent(this, DirectoryPicker.class);
			// onlyDirs false lets the picker return a file, and the .xml suffix is passed under
			// the "sufix" extra.
			intent.putExtra("onlyDirs", false);
			intent.putExtra("startDir", favLastBackupFolder);
			intent.putExtra("sufix", ".xml");

			startActivityForResult(intent, 2);
            return true;
		} else
			if(preference.getKey().equalsIgnoreCase("backupFavorites")) {
				// The database write runs off the UI thread in doInBackground. A failure is
				// returned rather than thrown, so onPostExecute, back on the UI thread, can place
				// its message in the summary.
				new AsyncTask<Void, Void, Exception>() {

					@Override
					protected Exception doInBackground(Void... params) {
						try {
							// do the backup (exception if fails):
							WorldscopeDatabaseHelper.FavoritesHelper.saveAllAsXml(helper.getReadableDatabase(), fileToSaveFav);

							return null;
						} catch (Exception e) {
							return e;
						}
					}

					@Override
					protected void onPostExecute(Exception exception) {
						super.onPostExecute(exception);

						// show either: exception or "backed up to ..."
						showBackupResult(exception);
					}

					// A null result means saveAllAsXml completed, so the summary shows the target
					// path through msgBackedUpTo; otherwise it shows the exception's localized
					// message.
					protected void showBackupResult(Exception exception) {
						if(exception == null)
							preference.setSummary(String.format(getString(R.string.msgBackedUpTo), fileToSaveFav));
						else
							preference.setSummary(exception.getLocalizedMessage());
					}
				}.execute();
                return true;
			} else if(preference.getKey().equalsIgnoreCase(widgetPreference.getKey())) {
				startActivity(new Intent(this, ActivitySettingsWallpaper.class));
                return true;
            }else if(preference.getKey().equalsIgnoreCase("about")) {
                startActivity(new Intent(this, ActivitySettingsAbout.class));
                return true;
            }

		// ostali se ne obrađuju
		return false;
	}
}
