/*
 * Shows the about screen from preferences_about, filling the version entry from
 * Util.getVersionName. It registers this activity as click listener for the credits entry and two
 * web-link entries. Credits open ActivityBrowser with a raw HTML resource and a title, and the
 * links open ACTION_VIEW intents for fixed web addresses. onStart and onStop open and close a
 * FlurryAgent session.
 */
package co.torrafen.worldscope.app.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.MenuItem;

import co.torrafen.worldscope.app.R;
import co.torrafen.worldscope.app.WorldscopePreferences;
import co.torrafen.worldscope.app.lib.Util.Globals;
import co.torrafen.worldscope.app.lib.Util.Util;

import com.flurry.android.FlurryAgent;

/**
 * about screen: shows the application version, credits and web links
 */
public class ActivitySettingsAbout extends PreferenceActivity implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

	WorldscopePreferences preferences = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.preferences = WorldscopePreferences.getInstance(this);

		// Globals is set from the stored language and country before super.onCreate and before the
		// screen is built.
		Globals.inicijalizirajGlobals(this, preferences.getLanguage(), preferences.getCountry());

		super.onCreate(savedInstanceState);

		if (getActionBar() != null) {
			getActionBar().setTitle(getResources().getString(R.string.about_title));
			getActionBar().setDisplayShowTitleEnabled(true);
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}

		addPreferencesFromResource(R.xml.preferences_about);

        // The version text is computed at runtime, so the XML needs only an entry with the
        // "applicationversion" key.
        findPreference("applicationversion").setSummary(Util.getVersionName(this));

        // listeners:
        findPreference("credits").setOnPreferenceClickListener(this);
        findPreference("worldscopeweb").setOnPreferenceClickListener(this);
        findPreference("webcams_travel").setOnPreferenceClickListener(this);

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
		// Nothing on this screen is started for a result, so this only defers to the superclass.
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * Each onStart opens a Flurry session that the matching onStop closes, so sessions follow the
	 * screen's visible period.
	 */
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
	 * Accepts every value; onCreate registers this class only as a click listener.
	 */
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		return true;
	}

	/**
	 * Keys are compared ignoring case, and every branch, handled or not, ends in return false.
	 */
	public boolean onPreferenceClick(Preference preference) {
        if(preference.getKey().equalsIgnoreCase("credits")) {
            Intent intent = new Intent(this, ActivityBrowser.class);

            intent.putExtra(ActivityBrowser.EXTRA_TITLE, "Attributions");
            // ActivityBrowser receives the R.raw.credits resource id and a fixed title through its
            // EXTRA_ constants.
            intent.putExtra(ActivityBrowser.EXTRA_RAW_HTML_ID, R.raw.credits);
            startActivity(intent);
		}else if(preference.getKey().equalsIgnoreCase("worldscopeweb")) {
            // ACTION_VIEW with an http URI hands the address to whichever installed app handles
            // web links.
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.app-homepage.example"));
            startActivity(i);
        } else if (preference.getKey().equalsIgnoreCase("webcams_travel")) {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://webcams.travel"));
            startActivity(i);
        }

		// ostali se ne obrađuju
		return false;
	}
}
