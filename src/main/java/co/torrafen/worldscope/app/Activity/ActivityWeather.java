package co.torrafen.worldscope.app.Activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import co.torrafen.worldscope.app.R;
import co.torrafen.worldscope.app.WorldscopeApplicationBase;

import java.text.MessageFormat;

/**
 * Shows weather around a webcam's coordinates in a FragmentWeather, with the webcam title in the
 * action bar when one is given.
 */
public class ActivityWeather extends BazniBillingActivity {

	// ----- Intent extras: ----- //
	String city;
	String country;
	// we show weather around this pair of geo coords:
	float latitude;
	float longitude;
	
	// webcam title
	String title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.weather);

		// stretch the window to the full width:
        android.view.WindowManager.LayoutParams params = getWindow().getAttributes();
        // Widens the window to the full screen width.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        this.getWindow().setAttributes(params); 
		
		// collect intent's data:
		
		// TODO - ovdje treba uzet i koordinate i city/country:
		
		latitude = (float) getIntent().getDoubleExtra("EXTRA_WEBCAM_LATITUDE", -1001.0);
		longitude = (float) getIntent().getDoubleExtra("EXTRA_WEBCAM_LONGITUDE", -1001.0);
		
		title = getIntent().getStringExtra("EXTRA_WEBCAM_TITLE");
		
		// forecast for the city/country below:
		if((latitude < -1000 || longitude < -1000) && (city == null || country == null))
			throw new IllegalArgumentException(MessageFormat.format("location is missing! lat={0}, lon={1}, city={2}, ctry={3}", latitude, longitude, city, country));

		// Without a title extra the action bar keeps its default title.
		if(title != null) {
			getSupportActionBar().setDisplayShowCustomEnabled(true);
			getSupportActionBar().setDisplayShowTitleEnabled(false);
			LayoutInflater inflator = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflator.inflate(R.layout.actionbartitle1, null);
			TextView textView = v.findViewById(R.id.title);
			textView.setTypeface(WorldscopeApplicationBase.getTypeface(this, WorldscopeApplicationBase.ROBOTO_LIGHT));
			textView.setText(title);
			
			getSupportActionBar().setCustomView(v);
		}
		
		// After recreation the fragment manager restores the fragment itself, so adding it again
		// would stack a second copy.
		if(savedInstanceState == null) {
			// showing weather for the first time
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
	    	// add new visible fragment on top:
	    	transaction.add(R.id.fragment_holder, FragmentWeather.newInstance(latitude, longitude));
	    	// commit the transaction
	    	transaction.commit();
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// navigate up:
				ActivityWeather.this.finish();
				return true;
				
            default:
            	// Other items return false without calling super.
            	return false;
		}
	}
}
