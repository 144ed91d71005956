/*
 * Robolectric tests that drive the map search and weather screens as a user would, then call the
 * forecast loader and the XML reader directly. Each test builds activities through Robolectric and
 * waits with Host.waitFor for the asynchronous loads to finish. Results are read from views, or,
 * where no map renders, from fields and methods reached by reflection. setUp fetches the shared
 * application from Host before each test. The forecast test changes the default locale and
 * restores it in a finally block, so later tests still see the original locale.
 */
package co.torrafen.worldscope.app;

import static co.torrafen.worldscope.app.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;

import co.torrafen.worldscope.app.Activity.ActivityMapSearch;
import co.torrafen.worldscope.app.Activity.ActivityWeather;
import co.torrafen.worldscope.app.Activity.FragmentMapSearch2;
import co.torrafen.worldscope.app.Activity.WeatherForecastLoader;
import co.torrafen.worldscope.app.Activity.WebcamlistLoader;
import co.torrafen.worldscope.app.lib.Weather.WeatherForecast;
import co.torrafen.worldscope.app.lib.Weather.WeatherReader;
import co.torrafen.worldscope.app.lib.xml.WebcamExtended;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/** Jobs 9 (map search) and 23 (weather) against the stand-in server, then the forecast parsing. */
@RunWith(RobolectricTestRunner.class)
public class MapWeatherTest {
    /**
     * Webcam id that the nearby search around 45.81, 15.97 must return as its first result.
     */
    static final long ZAGREB = 1165302291L;

    WorldscopeApplicationBase app;

    @Before
    public void setUp() throws Exception {
        app = Host.app();
    }

    /**
     * No map renders without Google Play services, so the camera-idle step is taken by hand: the
     * fragment's own nearby load for the centre the activity restored from the settings, whose
     * result the loader delivers.
     */
    @Test
    public void mapSearchFromTheMainMenuLoadsTheWebcamsAroundTheSavedCentre() throws Exception {
        // Saved before ActivityMain is built, so ActivityMapSearch finds this centre in the
        // settings when it starts.
        prefs().setMapCenter(45.81, 15.97, 8);
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.mMapSearch);
        Intent opened = shadowOf(main).getNextStartedActivity();
        ActivityMapSearch search = Robolectric.buildActivity(ActivityMapSearch.class, opened).setup().get();
        FragmentMapSearch2 map = fragment(search, FragmentMapSearch2.class);

        // Reads the centre back from the settings rather than reusing the literals, so the load
        // uses the same float values the activity restored.
        float[] centre = prefs().getMapCenter();
        // Reflection stands in for the camera-idle callback, which never fires without a rendered
        // map; setAccessible lets a non-public method be invoked.
        Method loadAt = FragmentMapSearch2.class.getDeclaredMethod("loadWebcamsAt", LatLng.class);
        loadAt.setAccessible(true);
        loadAt.invoke(map, new LatLng(centre[0], centre[1]));
        // The cast goes through Object so that the generic Loader held under id 120 can be cast to
        // WebcamlistLoader without a compile-time error.
        WebcamlistLoader loader = (WebcamlistLoader) (Object) LoaderManager.getInstance(map).getLoader(120);
        Field delivered = WebcamlistLoader.class.getDeclaredField("lastResult");
        delivered.setAccessible(true);
        // Polls the loader's lastResult field until a result has been delivered; no LoaderManager
        // callback is observed here.
        waitFor(() -> get(delivered, loader) != null);
        @SuppressWarnings("unchecked")
        WebcamlistLoader.AsyncResult<List<WebcamExtended>> result = (WebcamlistLoader.AsyncResult<List<WebcamExtended>>) get(delivered, loader);

        assertNull(result.getException());
        List<WebcamExtended> found = result.getData();
        // The list holds at most 50 webcams. For example, 120 reported in range gives 50 entries,
        // and 12 gives all 12.
        assertEquals(Math.min(50, result.getMaxWctWebcams()), found.size());
        assertEquals(ZAGREB, found.get(0).getWebcamId());
    }

    @Test
    public void weatherForAWebcamShowsTheAreaTheConditionsAndFiveDays() throws Exception {
        // No day row exists until the forecast load has finished and filled the layout, so waiting
        // for a child covers that asynchronous step.
        ActivityWeather weather = Robolectric.buildActivity(ActivityWeather.class, weatherIntent(45.81, 15.97)).setup().get();
        LinearLayout days = weather.findViewById(R.id.weatherDays);
        waitFor(() -> days.getChildCount() > 0);

        View screen = weather.getWindow().getDecorView();
        assertEquals("Zagreb", text(screen, R.id.weatherArea));
        assertTrue(text(screen, R.id.weatherCurrentTemp).endsWith("°C"));
        assertTrue(text(screen, R.id.weatherCurrentDetails).contains("Humidity: "));
        assertEquals(5, days.getChildCount());
        // The title extra appears in the action bar's custom view, not in the weather content
        // itself.
        assertEquals("Zagreb: Ban Jelacic Square", text(weather.getSupportActionBar().getCustomView(), R.id.title));
    }

    @Test
    public void weatherRefusesMissingCoordinatesAndShowsAFeedError() throws Exception {
        Intent noCoordinates = new Intent(app, ActivityWeather.class).putExtra("EXTRA_WEBCAM_TITLE", "Somewhere");
        // Without latitude and longitude extras, setup itself fails with IllegalArgumentException,
        // before any load starts.
        assertThrows(IllegalArgumentException.class, () -> Robolectric.buildActivity(ActivityWeather.class, noCoordinates).setup());

        // the feed answers an error object for a latitude beyond 90
        ActivityWeather weather = Robolectric.buildActivity(ActivityWeather.class, weatherIntent(95, 15.97)).setup().get();
        TextView message = weather.findViewById(R.id.weatherMessage);
        // The message view is empty until the failed load reports, so the test waits for any text
        // before comparing it.
        waitFor(() -> message.length() > 0);
        assertEquals(app.getString(R.string.weatherError), message.getText().toString());
    }

    @Test
    public void forecastParsing() throws Exception {
        // loadInBackground runs synchronously on the test thread, with no LoaderManager involved.
        WeatherForecastLoader.AsyncResult<List<WeatherForecast>> result = new WeatherForecastLoader(app, 45.81f, 15.97f).loadInBackground();
        assertNull(result.getException());
        assertEquals("Zagreb", result.getNearestAreaName());
        assertNotNull(result.getCurrent().getWeatherDesc());
        List<WeatherForecast> days = result.getData();
        assertEquals(5, days.size());
        // date-only values: consecutive midnights UTC
        for (int i = 0; i < days.size(); i++) {
            // A date modulo 86400000 ms of zero means an exact UTC midnight. Day i must be day 0
            // plus i days; for example, day 2 is day 0 + 172800000.
            assertEquals(0, days.get(i).getDate() % 86400000L);
            assertEquals(days.get(0).getDate() + i * 86400000L, days.get(i).getDate());
            assertTrue(days.get(i).getTempMaxC() >= days.get(i).getTempMinC());
        }

        // Latitude 95 makes the feed answer an error, so the exception is set and no current
        // conditions are parsed.
        WeatherForecastLoader.AsyncResult<List<WeatherForecast>> error = new WeatherForecastLoader(app, 95f, 15.97f).loadInBackground();
        assertNotNull(error.getException());
        assertNull(error.getCurrent());

        // the XML reader: the key given, and the observation time on a Spanish device
        assertTrue(WeatherReader.getUrl(45.81f, 15.97f, "k1", null).toString().contains("&key=k1&"));
        Locale before = Locale.getDefault();
        // A Spanish default locale checks that a 12-hour "01:30 PM" still parses to 13:30,
        // compared with SimpleDateFormat's parse of "13:30" in the default time zone.
        Locale.setDefault(new Locale("es", "ES"));
        try {
            WeatherReader reader = new WeatherReader(new ByteArrayInputStream(("<data><nearest_area/><current_condition>"
                    + "<observation_time>01:30 PM</observation_time></current_condition></data>").getBytes(StandardCharsets.UTF_8)));
            assertTrue(reader.read());
            assertEquals(new SimpleDateFormat("HH:mm").parse("13:30").getTime(), reader.getCurrent().getObservation_time());
        } finally {
            // Restores the locale even when an assertion fails, since Locale.setDefault affects
            // the whole JVM.
            Locale.setDefault(before);
        }
    }

    /**
     * Builds a weather intent whose coordinates are double extras and whose title is the one the
     * action bar must show.
     */
    Intent weatherIntent(double lat, double lon) {
        return new Intent(app, ActivityWeather.class).putExtra("EXTRA_WEBCAM_LATITUDE", lat)
                .putExtra("EXTRA_WEBCAM_LONGITUDE", lon).putExtra("EXTRA_WEBCAM_TITLE", "Zagreb: Ban Jelacic Square");
    }

    /**
     * Turns IllegalAccessException into AssertionError, so callers, including waitFor lambdas,
     * need no checked-exception handling.
     */
    static Object get(Field field, Object owner) {
        try {
            return field.get(owner);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }
}
