/*
 * Reads the coordinate from the arguments in onCreate, binds the views in onCreateView, and starts
 * the loader once the activity exists. The loader's single result either switches to the error
 * message or fills the current-conditions block and rebuilds one inflated row per forecast day.
 * Units are chosen from the preferences on every result, and most figures come from the matching
 * metric or imperial getter.
 */
package co.torrafen.worldscope.app.Activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import co.torrafen.worldscope.app.R;
import co.torrafen.worldscope.app.WorldscopePreferences;
import co.torrafen.worldscope.app.lib.Weather.WeatherCurrent;
import co.torrafen.worldscope.app.lib.Weather.WeatherForecast;

import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Weather around one coordinate from WeatherForecastLoader: the nearest area, the current
 * conditions and the forecast days, in the measurement system chosen in the settings.
 */
public class FragmentWeather extends Fragment implements
		LoaderManager.LoaderCallbacks<WeatherForecastLoader.AsyncResult<List<WeatherForecast>>> {

	/**
	 * Filled from the arguments in onCreate and passed to the loader.
	 */
	private float latitude;
	private float longitude;

	private ProgressBar progressBar;
	private TextView messageText;
	private View content;
	private TextView areaText;
	private ImageView currentIcon;
	private TextView currentTemp;
	private TextView currentDesc;
	private TextView currentDetails;
	private LinearLayout daysHolder;

	/**
	 * The coordinate is kept in the arguments so it survives recreation of the fragment.
	 */
	public static FragmentWeather newInstance(float lat, float lon) {
		FragmentWeather f = new FragmentWeather();
		Bundle args = new Bundle();
		args.putFloat("lat", lat);
		args.putFloat("lon", lon);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Expects arguments from newInstance. A fragment created without them fails here.
		latitude = getArguments().getFloat("lat");
		longitude = getArguments().getFloat("lon");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_weather, container, false);
		progressBar = v.findViewById(R.id.weatherProgress);
		messageText = v.findViewById(R.id.weatherMessage);
		content = v.findViewById(R.id.weatherContent);
		areaText = v.findViewById(R.id.weatherArea);
		currentIcon = v.findViewById(R.id.weatherCurrentIcon);
		currentTemp = v.findViewById(R.id.weatherCurrentTemp);
		currentDesc = v.findViewById(R.id.weatherCurrentDesc);
		currentDetails = v.findViewById(R.id.weatherCurrentDetails);
		daysHolder = v.findViewById(R.id.weatherDays);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Id 0. After a configuration change initLoader reuses the existing loader and delivers
		// its result again without a new fetch.
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public Loader<WeatherForecastLoader.AsyncResult<List<WeatherForecast>>> onCreateLoader(int id, Bundle args) {
		// The spinner is shown only when a new loader is made, and it is hidden when a result
		// arrives.
		progressBar.setVisibility(View.VISIBLE);
		return new WeatherForecastLoader(getActivity(), latitude, longitude);
	}

	@Override
	public void onLoadFinished(Loader<WeatherForecastLoader.AsyncResult<List<WeatherForecast>>> loader,
			WeatherForecastLoader.AsyncResult<List<WeatherForecast>> result) {
		progressBar.setVisibility(View.GONE);
		// The exception comes first: the data may be partly filled when it is set.
		if (result.getException() != null) {
			// On error the content is hidden and only the message shows.
			content.setVisibility(View.GONE);
			messageText.setVisibility(View.VISIBLE);
			messageText.setText(R.string.weatherError);
			return;
		}
		messageText.setVisibility(View.GONE);
		content.setVisibility(View.VISIBLE);

		// Metric only for kilometres. Any other setting gives imperial units.
		boolean metric = WorldscopePreferences.getInstance(getActivity()).getMeasurementSystem()
				== WorldscopePreferences.measurementSystemEnum.kilometers;
		String tempUnit = metric ? "C" : "F";
		String speedUnit = metric ? "km/h" : "mph";
		String precipUnit = metric ? "mm" : "in";

		areaText.setText(result.getNearestAreaName());

		WeatherCurrent current = result.getCurrent();
		loadIcon(current.getWeatherIconUrl(), currentIcon);
		// With metric and a current temperature of 21, the format receives 21 and "C".
		currentTemp.setText(getString(R.string.weatherTemp, metric ? current.getTemp_C() : current.getTemp_F(), tempUnit));
		currentDesc.setText(current.getWeatherDesc());
		// The observation time uses the device's 12- or 24-hour format, and each figure gets its
		// own line.
		currentDetails.setText(
				getString(R.string.weatherObserved, android.text.format.DateFormat.getTimeFormat(getActivity()).format(new Date(current.getObservation_time())))
				+ "\n" + getString(R.string.weatherWind, metric ? current.getWindspeedKmph() : current.getWindspeedMiles(), speedUnit, current.getWinddir16Point(), current.getWinddirDegree())
				+ "\n" + getString(R.string.weatherPrecip, metric ? current.getPrecipMM() : current.getPrecipInch(), precipUnit)
				+ "\n" + getString(R.string.weatherHumidity, current.getHumidity())
				+ "\n" + getString(R.string.weatherVisibility, metric ? current.getVisibilityKm() : current.getVisibilityNm(), metric ? "km" : "nmi")
				+ "\n" + getString(R.string.weatherPressure, current.getPressure())
				+ "\n" + getString(R.string.weatherCloudcover, current.getCloudcover()));

		// The feed's dates are days without a time; they parse as midnight UTC.
		DateFormat dayFormat = new SimpleDateFormat(android.text.format.DateFormat.getBestDateTimePattern(Locale.getDefault(), "EEEEdMMMM"), Locale.getDefault());
		// Without UTC, a day parsed as 00:00 UTC on the 10th would print as the 9th in a zone at
		// UTC-5, where it is 19:00 of the previous day.
		dayFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		// Cleared so a repeated delivery does not append duplicate rows.
		daysHolder.removeAllViews();
		for (WeatherForecast day : result.getData()) {
			// Inflated against the holder for its layout parameters but not attached; it is added
			// at the end of the loop.
			View row = inflater.inflate(R.layout.weather_day, daysHolder, false);
			// The cast is needed because findViewById here returns a plain View.
			loadIcon(day.getWeatherIconUrl(), (ImageView) row.findViewById(R.id.dayIcon));
			((TextView) row.findViewById(R.id.dayDate)).setText(dayFormat.format(new Date(day.getDate())));
			((TextView) row.findViewById(R.id.dayDesc)).setText(day.getWeatherDesc());
			((TextView) row.findViewById(R.id.dayTemp)).setText(getString(R.string.weatherMaxMin,
					metric ? day.getTempMaxC() : day.getTempMaxF(), metric ? day.getTempMinC() : day.getTempMinF(), tempUnit));
			((TextView) row.findViewById(R.id.dayDetails)).setText(
					getString(R.string.weatherWind, metric ? day.getWindspeedKmph() : day.getWindspeedMiles(), speedUnit, day.getWinddir16Point(), day.getWinddirDegree())
					+ "\n" + getString(R.string.weatherPrecip, day.getPrecipMM(), "mm"));
			// Rows are added in the order the loader lists the days.
			daysHolder.addView(row);
		}
	}

	/**
	 * Picasso loads asynchronously into the view. With a null or empty URL the view keeps whatever
	 * it showed before.
	 */
	private void loadIcon(CharSequence url, ImageView view) {
		// The loader gives "" when the feed has no icon.
		if (url != null && url.length() > 0)
			Picasso.with(getActivity()).load(url.toString()).into(view);
	}

	/**
	 * Nothing is held from the result, so the views simply keep the last data.
	 */
	@Override
	public void onLoaderReset(Loader<WeatherForecastLoader.AsyncResult<List<WeatherForecast>>> loader) {
	}
}
