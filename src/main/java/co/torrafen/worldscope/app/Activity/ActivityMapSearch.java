/*
 * Puts a map search fragment in the holder on a fresh start and builds a two-line custom
 * action-bar view: a fixed title and a subtitle for the count of found webcams. SearchFinished
 * writes that count, and onSaveInstanceState stores it under EXTRA_PODNASLOV. After recreation the
 * fragment manager restores the fragment, so the subtitle is taken from the saved state instead of
 * waiting for the next search.
 */
package co.torrafen.worldscope.app.Activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import co.torrafen.worldscope.app.R;
import co.torrafen.worldscope.app.WorldscopeApplicationBase;

/**
 * Hosts FragmentMapSearch2 around the map centre saved by the last search; the number of webcams
 * each search finds is shown as the subtitle.
 */
public class ActivityMapSearch extends BazniActivity implements FragmentMapSearch2.OnMapSearchFinishedListener {

	/**
	 * Set once in onCreate. subtitleView must be set before onSaveInstanceState and SearchFinished
	 * read or write it.
	 */
	private TextView titleView;
	private TextView subtitleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mapsearch_holder);

		getSupportActionBar().setDisplayShowCustomEnabled(true);
		LayoutInflater inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent because the view is handed to the action bar as its custom view.
		View v = inflator.inflate(R.layout.actionbartitle2, null);
		titleView = v.findViewById(R.id.title);
		titleView.setTypeface(WorldscopeApplicationBase.getTypeface(this, WorldscopeApplicationBase.ROBOTO_LIGHT));
		titleView.setText(R.string.mapSearchTitle);
		subtitleView = v.findViewById(R.id.subtitle);
		subtitleView.setTypeface(WorldscopeApplicationBase.getTypeface(this, WorldscopeApplicationBase.ROBOTO_BLACK));
		getSupportActionBar().setCustomView(v);

		if (savedInstanceState == null) {
			// latitude, longitude, zoom
			float[] center = prefs.getMapCenter();
			// The arguments go in the order zoom, latitude, longitude, so for a saved centre
			// {46.05, 14.5, 8} the call passes 8, 46.05, 14.5.
			getSupportFragmentManager().beginTransaction()
					.add(R.id.fragment_holder, FragmentMapSearch2.newInstance(null, prefs.getDaylightThumbnails(),
							center[2], center[0], center[1], false))
					.commit();
		} else {
			// If the key is absent, getCharSequence gives null and the subtitle shows no text.
			subtitleView.setText(savedInstanceState.getCharSequence("EXTRA_PODNASLOV"));
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the shown text, for example "(12)", so the count survives rotation.
		outState.putCharSequence("EXTRA_PODNASLOV", subtitleView.getText());
	}

	@Override
	public void SearchFinished(int numWebcamsFound) {
		// A count of 12 shows as "(12)". Each finished search replaces the previous text.
		subtitleView.setText("(" + numWebcamsFound + ")");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home button closes this screen instead of navigating up.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
