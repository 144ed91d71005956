package co.torrafen.worldscope.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.view.inputmethod.EditorInfo;
import android.app.WallpaperManager;
import android.os.Looper;

import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import co.torrafen.worldscope.app.lib.Util.Countries;
import co.torrafen.worldscope.app.lib.Util.Globals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class CoreScratchTest {
    @Test
    public void all() throws Exception {
        WorldscopeApplicationBase app = (WorldscopeApplicationBase) RuntimeEnvironment.getApplication();
        assertSame(app, WorldscopeApplicationBase.getInstance());
        assertNotNull(WorldscopeApplicationBase.getAnalytics());
        WorldscopeApplicationBase.getAnalytics().logEvent("x");
        assertNotNull(WorldscopeApplicationBase.getTypeface(app, WorldscopeApplicationBase.ROBOTO_THIN));
        System.out.println("ext=" + WorldscopeApplicationBase.externalStorage);
        System.out.println("backup=" + WorldscopePreferences.getInstance(app).getFavBackupFolder());
        Globals.inicijalizirajGlobals(app, "en", "US");
        System.out.println("rec=" + Globals.RECORDINGS_IMAGE_FOLDER);
        assertEquals("Croatia", Countries.getInstance(app).getCountryName("hr"));
        assertEquals("", Countries.getInstance(app).getCountryName(null));
        System.out.println("XX->" + Countries.getInstance(app).getCountryName("XX"));
        assertFalse(Util.isAdsFree(app));

        Intent launch = new Autocomplete.IntentBuilder(AutocompleteActivityMode.OVERLAY,
                Arrays.asList(Place.Field.NAME, Place.Field.LAT_LNG)).build(app);
        AutocompleteActivity a = Robolectric.buildActivity(AutocompleteActivity.class, launch).setup().get();
        EditText et = a.findViewById(android.R.id.edit);
        et.setText("zagreb");
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Place p = Autocomplete.getPlaceFromIntent(shadowOf(a).getResultIntent());
        assertEquals("Zagreb", p.getName());
        assertEquals(45.815, p.getLatLng().latitude, 1e-6);

        a = Robolectric.buildActivity(AutocompleteActivity.class, launch).setup().get();
        et = a.findViewById(android.R.id.edit);
        et.setText("Atlantis");
        a.findViewById(android.R.id.button1).performClick();
        assertEquals(AutocompleteActivity.RESULT_ERROR, shadowOf(a).getResultCode());
        System.out.println(Autocomplete.getStatusFromIntent(shadowOf(a).getResultIntent()).getStatusMessage());

        Bitmap b = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        co.torrafen.worldscope.app.widgets.Util.setWallpaper(app, b, "t", 0, TimeZone.getDefault(), true);
        co.torrafen.worldscope.app.widgets.Util.setWallpaper(app, b, "t", 0, TimeZone.getDefault(), false);

        app.sendBroadcast(new Intent("torrafen.WorldScope.ACTION_RECORDINGS_SCHEDULED").setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("wakeLock held=" + (WorldscopeBroadcastReceiver.wakeLock != null && WorldscopeBroadcastReceiver.wakeLock.isHeld()));
    }
}
