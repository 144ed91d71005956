package co.torrafen.worldscope.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;

import co.torrafen.worldscope.app.Activity.ActivityFeedback;
import co.torrafen.worldscope.app.Activity.ActivityMainBase;
import co.torrafen.worldscope.app.Activity.BazniActivity;

import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.Arrays;
import java.util.List;

/**
 * The launcher. ActivityMainBase does the sections; this adds the menu items it handles by number
 * (3 countdown reset, 6 feedback, 7 what's new), counts fresh starts down to the feedback request
 * and starts the place search, whose result (request 101) ActivityMainBase turns into a webcam
 * list around the place.
 */
public class ActivityMain extends ActivityMainBase {

    static final int REQUEST_PLACE_AUTOCOMPLETE = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            // Stored as a string by every writer: "25" after "Later", "0" after the reset.
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            int countdown = Integer.parseInt(preferences.getString("feedbackCountdown", "25"));
            if (countdown == 0) {
                startActivity(new Intent(this, ActivityFeedback.class));
            }
            preferences.edit().putString("feedbackCountdown", Integer.toString(countdown - 1)).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        menu.add(Menu.NONE, R.id.mSearch, Menu.NONE, R.string.cmdSearch);
        menu.add(Menu.NONE, 7, Menu.NONE, R.string.cmdWhatsNew);
        menu.add(Menu.NONE, 6, Menu.NONE, R.string.cmdFeedback);
        menu.add(Menu.NONE, 3, Menu.NONE, R.string.cmdFeedbackCountdownReset);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.mSearch) {
            BazniActivity.buttonSearch(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Starts the Places autocomplete; the chosen place comes back to onActivityResult as request 101.
     */
    @Override
    public boolean onSearchRequested() {
        List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG);
        Intent intent = new Autocomplete.IntentBuilder(AutocompleteActivityMode.OVERLAY, fields).build(this);
        startActivityForResult(intent, REQUEST_PLACE_AUTOCOMPLETE);
        return true;
    }

    /**
     * The main screen hosts no map search, so there is no count to show.
     */
    @Override
    public void SearchFinished(int numWebcamsFound) {
    }
}
