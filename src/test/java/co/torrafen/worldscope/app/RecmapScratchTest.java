package co.torrafen.worldscope.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.torrafen.worldscope.app.Activity.ActivityMapSearch;
import co.torrafen.worldscope.app.Activity.ActivityWeather;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecmapScratchTest {
    @Test
    public void weather() throws Exception {
        WorldscopeApplicationBase app = (WorldscopeApplicationBase) RuntimeEnvironment.getApplication();
        StandIn.pointApp(app);
        Intent i = new Intent(app, ActivityWeather.class).putExtra("EXTRA_WEBCAM_LATITUDE", 45.81).putExtra("EXTRA_WEBCAM_LONGITUDE", 15.97).putExtra("EXTRA_WEBCAM_TITLE", "Zagreb");
        ActivityWeather a = Robolectric.buildActivity(ActivityWeather.class, i).setup().get();
        for (int k = 0; k < 200; k++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20); }
        System.out.println("area=" + ((TextView) a.findViewById(R.id.weatherArea)).getText());
        System.out.println("msg=" + ((TextView) a.findViewById(R.id.weatherMessage)).getText());
        System.out.println("temp=" + ((TextView) a.findViewById(R.id.weatherCurrentTemp)).getText());
        System.out.println("det=" + ((TextView) a.findViewById(R.id.weatherCurrentDetails)).getText());
        LinearLayout days = a.findViewById(R.id.weatherDays);
        System.out.println("days=" + days.getChildCount());
        if (days.getChildCount() > 0) System.out.println("d0=" + ((TextView) days.getChildAt(0).findViewById(R.id.dayDate)).getText() + " " + ((TextView) days.getChildAt(0).findViewById(R.id.dayTemp)).getText());
    }

    @Test
    public void map() throws Exception {
        WorldscopeApplicationBase app = (WorldscopeApplicationBase) RuntimeEnvironment.getApplication();
        StandIn.pointApp(app);
        WorldscopePreferences.getInstance(app).setMapCenter(45.81, 15.97, 8);
        ActivityMapSearch a = Robolectric.buildActivity(ActivityMapSearch.class).setup().get();
        for (int k = 0; k < 50; k++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20); }
        System.out.println("frag=" + a.getSupportFragmentManager().findFragmentById(R.id.fragment_holder));
    }
}
