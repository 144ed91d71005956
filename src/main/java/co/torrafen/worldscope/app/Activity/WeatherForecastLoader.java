/*
 * Loads a multi-day forecast and the current conditions for one coordinate pair on a background
 * thread, and keeps the last delivered result so a restart can hand it back without refetching.
 * loadInBackground fetches one JSON line from the weather service and maps each day into a
 * WeatherForecast and the first current-condition entry into a WeatherCurrent. It packs these,
 * with the nearest area name, into an AsyncResult. Failures are caught and returned inside that
 * result instead of thrown, so callers must check getException before trusting the data.
 */
package co.torrafen.worldscope.app.Activity;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import co.torrafen.worldscope.app.lib.Util.Internet;
import co.torrafen.worldscope.app.lib.Weather.CurrentConditionItem;
import co.torrafen.worldscope.app.lib.Weather.WeatherCurrent;
import co.torrafen.worldscope.app.lib.Weather.WeatherForecast;
import co.torrafen.worldscope.app.lib.Weather.WeatherItem;
import co.torrafen.worldscope.app.lib.Weather.WeatherReader;
import co.torrafen.worldscope.app.lib.Weather.WeatherResponse;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class WeatherForecastLoader extends AsyncTaskLoader<WeatherForecastLoader.AsyncResult<List<WeatherForecast>>> {

	/**
	 * This is only the list's initial capacity; every day present in the response is added
	 * regardless.
	 */
	public static final int BROJ_DANA = 5;

	float latitude;
	float longitude;

	/**
	 * Holds the last delivered result for onStartLoading to replay; it is null until the first
	 * delivery and again after a reset.
	 */
	AsyncResult<List<WeatherForecast>> lastResult;

	public WeatherForecastLoader(Context context, float latitude, float longitude) {
		super(context);
		this.latitude = latitude;
		this.longitude = longitude;
	}

	@Override
	public void deliverResult(AsyncResult<List<WeatherForecast>> result) {
		if (isReset()) {
			// An async query came in while the loader is reset
			return;
		}

		// Cached before delivery so a later start can redeliver it without a new fetch.
		this.lastResult = result;

		super.deliverResult(result);
	}

	@Override
	public AsyncResult<List<WeatherForecast>> loadInBackground() {
		List<WeatherForecast> ret = new ArrayList<>(BROJ_DANA);
		AsyncResult<List<WeatherForecast>> result = new AsyncResult<>();

		try {
			InputStream in = Internet.fetch(WeatherReader.getUrl(latitude, longitude, null, null).toString(), 60);
			final Gson gson = new Gson();
			// Only the first line of the stream is parsed, so the body has to arrive as one line
			// of JSON; a null line or missing data section lands in the catch below.
			WeatherResponse response = gson.fromJson(new BufferedReader(new InputStreamReader(in)).readLine(), WeatherResponse.class);

			for (final WeatherItem weather : response.getData().getWeather()) {
				long date = weather.getDate().getTime();
				// Narrowing casts keep only the low bits, so a value outside -128..127 wraps, e.g.
				// 130 becomes -126.
				byte maxTempC = (byte) weather.getTempMaxC();
				byte maxTempF = (byte) weather.getTempMaxF();
				byte minTempC = (byte) weather.getTempMinC();
				byte minTempF = (byte) weather.getTempMinF();
				byte windspeedMiles = (byte) weather.getWindspeedMiles();
				byte windspeedKmph = (byte) weather.getWindspeedKmph();
				short winddirDegree = (short) weather.getWinddirDegree();
				String winddir16Point = weather.getWinddir16Point();
				short weatherCode = (short) weather.getWeatherCode();
				// An empty icon or description list gives an empty string instead of an index
				// error; only the first entry is used.
				String weatherIconUrl = weather.getWeatherIconUrl().isEmpty() ? "" : weather.getWeatherIconUrl().get(0).getValue();
				String weatherDesc = weather.getWeatherDesc().isEmpty() ? "" : weather.getWeatherDesc().get(0).getValue();
				float precipMM = weather.getPrecipMM();
				ret.add(new WeatherForecast(date, maxTempC, maxTempF, minTempC, minTempF,
					windspeedMiles, windspeedKmph, winddirDegree, winddir16Point, weatherCode,
					weatherIconUrl, weatherDesc, precipMM)
				);
			}

			// Read before the result is filled, so an empty current-condition list throws here and
			// leaves the data unset.
			CurrentConditionItem currentObj = response.getData().getCurrentCondition().get(0);

			// Set before the optional area name and the current conditions, so a failure further
			// down still returns the forecast list next to the exception.
			result.setData(ret);

			// Each level is checked before get(0), so a missing or empty area leaves the name
			// null.
			if (response.getData().getNearestArea() != null &&
				!response.getData().getNearestArea().isEmpty() &&
				!response.getData().getNearestArea().get(0).getAreaName().isEmpty()) {
				String nearestArea = response.getData().getNearestArea().get(0).getAreaName().get(0).getValue();

				result.setNearestAreaName(nearestArea);
			}

			SimpleDateFormat format = new SimpleDateFormat("hh:mm a", Locale.US);
			// The observation holds only a clock time, e.g. "02:15 PM", which parses to 14:15 on
			// the epoch day in the default time zone, with no real calendar date attached.
			long date = format.parse(currentObj.getObservationTime().trim()).getTime();
			byte tempC = (byte) currentObj.getTempC();
			byte tempF = (byte) currentObj.getTempF();
			short weatherCode = (short) currentObj.getWeatherCode();
			String weatherIconUrl = currentObj.getWeatherIconUrl().isEmpty() ? "" : currentObj.getWeatherIconUrl().get(0).getValue();
			String weatherDesc = currentObj.getWeatherDesc().isEmpty() ? "" : currentObj.getWeatherDesc().get(0).getValue();
			byte windspeedMiles = (byte) currentObj.getWindspeedMiles();
			byte windspeedKmph = (byte) currentObj.getWindspeedKmph();
			short winddirDegree = (short) currentObj.getWinddirDegree();
			String winddir16Point = currentObj.getWinddir16Point();
			float precipMM = currentObj.getPrecipMM();
			byte humidity = (byte) currentObj.getHumidity();
			byte visibility = (byte) currentObj.getVisibility();
			short pressure = (short) currentObj.getPressure();
			byte cloudcover = (byte) currentObj.getCloudcover();
			WeatherCurrent weatherCurrent = new WeatherCurrent(
				date, tempC, tempF, weatherCode, weatherIconUrl, weatherDesc,
				windspeedMiles, windspeedKmph, winddirDegree, winddir16Point, precipMM,
				humidity, visibility, pressure, cloudcover
			);

			// Set last, so a non-null current means the whole response was parsed.
			result.setCurrent(weatherCurrent);

		}
		catch (Exception e) {
			// Any failure, including parse and index errors, ends up here and is returned with
			// whatever fields were set before it.
			e.printStackTrace();
			result.setException(e);
		}

		return result;
	}

	/**
	 * Handles a request to stop the Loader.
	 */
	@Override protected void onStopLoading() {
		// Attempt to cancel the current load task if possible.
		super.onStopLoading();
		cancelLoad();
	}

	/**
	 * Handles a request to cancel a load.
	 */
	@Override public void onCanceled(AsyncResult<List<WeatherForecast>> data) {
		super.onCanceled(data);
		onReleaseResources(data);
	}

	/**
	 * Handles a request to completely reset the Loader.
	 */
	@Override protected void onReset() {
		super.onReset();

		// Ensure the loader is stopped
		onStopLoading();

		// Cleared after stopping so the next start fetches afresh instead of replaying the old
		// result.
		lastResult = null;
	}

	/**
	 * Helper function to take care of releasing resources associated
	 * with an actively loaded data set.
	 */
	protected void onReleaseResources(AsyncResult<List<WeatherForecast>> data) {
		// For a simple List, there is nothing to do. For something
		// like a Cursor, we would close it here.
	}

	/**
	 * Handles a request to start the Loader.
	 */
	@Override protected void onStartLoading() {
		if (lastResult != null) {
			// Deliver any previously loaded data immediately.
			deliverResult(lastResult);
		}

		// Has the content changed since the last load?
		boolean contentChanged = takeContentChanged();

		// With a cached result and no content change, only the cached one is redelivered and no
		// fetch starts.
		if (contentChanged || lastResult == null) {
			// If the data has changed since the last time it was loaded
			// or is not currently available, start a load.
			forceLoad();
		}
	}

	/**
	 * Carries data or an exception from the background thread; loadInBackground fills it and the
	 * caller reads it after delivery.
	 */
	public static class AsyncResult<D> {

		private String nearestAreaName;

		private WeatherCurrent current;

		private Exception exception;
		private D data;

		public String getNearestAreaName() {
			return nearestAreaName;
		}

		public void setNearestAreaName(String nearestAreaName) {
			this.nearestAreaName = nearestAreaName;
		}

		public WeatherCurrent getCurrent() {
			return current;
		}

		public void setCurrent(WeatherCurrent current) {
			this.current = current;
		}

		public Exception getException() {
			return exception;
		}

		public void setException(Exception exception) {
			this.exception = exception;
		}

		public D getData() {
			return data;
		}

		public void setData(D data) {
			this.data = data;
		}
	}
}
