package co.torrafen.worldscope.app;

import android.app.Application;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.widget.Gallery;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import co.torrafen.worldscope.app.Activity.ActivitySetWallpaper;
import co.torrafen.worldscope.app.Activity.ActivitySettingsWallpaper;
import co.torrafen.worldscope.app.Activity.ActivityWebcamList;
import co.torrafen.worldscope.app.Activity.WebcamlistLoader;
import co.torrafen.worldscope.app.Service.WallpaperService;
import co.torrafen.worldscope.app.lib.xml.WebcamExtended;
import co.torrafen.worldscope.app.widgets.FavWidgetProvider;
import co.torrafen.worldscope.app.widgets.FavWidgetProviderBig;
import co.torrafen.worldscope.app.widgets.RefreshWallpaperWidgetProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.TimeZone;

import static co.torrafen.worldscope.app.Host.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {

    // stand-in webcams (stubs/data/webcams.txt)
    static final long ZAGREB = 1165302291L, VIENNA = 1162773104L, TOKYO = 1144602883L;
    static final String SETUP = "torrafen.WorldScope.ACTION_WALLPAPER_SETUP";
    static final String MANUAL = "torrafen.WorldScope.ACTION_WALLPAPER_MANUAL_REFRESH";

    /** Job 18: menu mWallpaper on a favourite group, then each alarm sets the group's next webcam. */
    @Test
    public void groupWallpaperFollowsTheChosenFrequency() throws Exception {
        Application app = app();
        addFavourites(1, ZAGREB, VIENNA);
        Intent open = new Intent(app, ActivityWebcamList.class)
                .putExtra("EXTRA_LIST_ACTION", WebcamlistLoader.Akcija.CMD_LIST_FAVORITES.ordinal())
                .putExtra("EXTRA_FAVORITES_GROUP", 1);
        ActivityWebcamList list = Robolectric.buildActivity(ActivityWebcamList.class, open).setup().get();
        shadowOf(list).clickMenuItem(R.id.mWallpaper);
        pick((AlertDialog) ShadowDialog.getLatestDialog(), 2);        // 30 minutes
        long set = SystemClock.elapsedRealtime();
        runJobs();
        waitForWallpaper(ZAGREB);
        assertNotNull(wallpaper());

        ShadowAlarmManager.ScheduledAlarm next = alarms().peekNextScheduledAlarm();
        assertEquals(30 * 60 * 1000L, next.triggerAtTime - set, 1000);
        alarms().fireAlarm(next);
        idle();
        runJobs();
        waitForWallpaper(VIENNA);
        assertEquals(1, alarms().getScheduledAlarms().size());
    }

    /** Each run takes the group's next favourite and wraps to the first; "Never" sets it once, with no alarm; the job lasts until it is set. */
    @Test
    public void nextFavouriteWrapsAround() throws Exception {
        Application app = app();
        addFavourites(1, ZAGREB, VIENNA, TOKYO);
        WallpaperService.start(app, SETUP, 0, null, 1);
        runJobs();
        assertNotNull(wallpaper());                                     // set before the job ends
        waitForWallpaper(ZAGREB);
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        for (long expected : new long[]{VIENNA, TOKYO, ZAGREB}) {
            WallpaperService.start(app, MANUAL, null, null, null);
            runJobs();
            waitForWallpaper(expected);
        }
    }

    /** Removing the favourite that the wallpaper shows: the next run goes on with the group. */
    @Test
    public void removedFavouriteIsSkipped() throws Exception {
        WorldscopeApplicationBase app = app();
        addFavourites(1, ZAGREB, VIENNA);
        WallpaperService.start(app, SETUP, 0, null, 1);
        runJobs();
        waitForWallpaper(ZAGREB);
        app.getContentResolver().delete(android.net.Uri.parse("content://" + app.getAuthority() + "/favorite/" + prefs().getWallpaperFavRowId()), null, null);
        WallpaperService.start(app, MANUAL, null, null, null);
        runJobs();
        assertEquals(webcam(VIENNA).getTitle(), notificationText(0));
    }

    /**
     * No wallpaper until a source is chosen: a scheduled run does nothing and the refresh button
     * opens the settings; a chosen group with no webcams gives the "not updated" notice.
     */
    @Test
    public void noWallpaperUntilASourceIsChosen() throws Exception {
        Application app = app();
        WallpaperService.start(app, "torrafen.WorldScope.ACTION_WALLPAPER_SCHEDULED_REFRESH", null, null, null);
        runJobs();
        assertNull(shadowOf(app).getNextStartedActivity());
        pressRefreshWidget(app);
        assertEquals(ActivitySettingsWallpaper.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        WallpaperService.start(app, SETUP, 0, null, 2);
        runJobs();
        waitFor(() -> notificationText(102) != null);
        assertNull(wallpaper());
    }

    /** Job 22: the refresh-wallpaper widget's button sets the wallpaper now from the chosen group. */
    @Test
    public void refreshWidgetRefreshesNow() throws Exception {
        Application app = app();
        addFavourites(3, TOKYO);
        prefs().setWallpaperFavgroup("3");
        pressRefreshWidget(app);
        waitForWallpaper(TOKYO);
        assertNotNull(wallpaper());
    }

    /**
     * Job 19: a new update frequency refreshes the wallpaper now and re-arms the alarm; the widget
     * buttons switch redraws every placed favourites widget, small and big.
     */
    @Test
    public void settingsRefreshNowAndRedrawWidgets() throws Exception {
        Application app = app();
        addFavourites(1, ZAGREB, VIENNA);
        prefs().setWallpaperFavgroup("1");
        int small = placeFavWidget(FavWidgetProvider.class, 1), big = placeFavWidget(FavWidgetProviderBig.class, 1);
        ActivitySettingsWallpaper settings = Robolectric.buildActivity(ActivitySettingsWallpaper.class).setup().get();

        choose(settings, app.getString(R.string.PREF_WALLPAPER_UPDATE_FREQUENCY_KEY), 3);   // 1 hour
        long set = SystemClock.elapsedRealtime();
        runJobs();
        waitForWallpaper(ZAGREB);
        assertEquals(60 * 60 * 1000L, alarms().peekNextScheduledAlarm().triggerAtTime - set, 1000);
        assertEquals("60", settings.findPreference(app.getString(R.string.PREF_WALLPAPER_UPDATE_FREQUENCY_KEY)).getSummary());

        clickPref(settings, app.getString(R.string.PREF_WIDGETBUTTONS_VISIBLE_KEY));
        assertEquals(2, runJobs().size());
        for (int id : new int[]{small, big}) {
            Drawable next = ((android.widget.ImageView) shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id).findViewById(R.id.btnNext)).getDrawable();
            assertEquals(R.drawable.dot1x1, shadowOf(next).getCreatedFromResId());
        }
    }

    /** The images limit is on the settings screen only when the app is ad-free. */
    @Test
    public void imagesLimitOnlyWhenAdFree() throws Exception {
        Application app = app();
        String limit = app.getString(R.string.PREF_TIMELAPSE_IMAGES_LIMIT_KEY);
        assertNull(Robolectric.buildActivity(ActivitySettingsWallpaper.class).setup().get().findPreference(limit));
        prefs().setPurchased(true);
        assertNotNull(Robolectric.buildActivity(ActivitySettingsWallpaper.class).setup().get().findPreference(limit));
    }

    /**
     * The switches: with Wi-Fi only on and Wi-Fi down a scheduled run waits for Wi-Fi, while
     * setting up still sets the wallpaper; with notifications off it is set without a notice.
     */
    @Test
    public void wifiOnlyAndNotificationSwitches() throws Exception {
        Application app = app();
        addFavourites(1, ZAGREB, VIENNA);
        ActivitySettingsWallpaper settings = Robolectric.buildActivity(ActivitySettingsWallpaper.class).setup().get();
        clickPref(settings, app.getString(R.string.PREF_NOTIFICATIONSENABLED_KEY));
        clickPref(settings, app.getString(R.string.PREF_WIFIONLY_KEY));
        wifi(false);

        WallpaperService.start(app, SETUP, 15, null, 1);
        runJobs();
        waitFor(() -> wallpaper() != null);
        assertNull(notificationText(0));
        waitFor(() -> !prefs().getWallpaperFavRowId().equals("-1"));
        String shown = prefs().getWallpaperFavRowId();

        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        idle();
        runJobs();
        assertTrue(prefs().getWaitWifiAvailable());
        assertEquals(shown, prefs().getWallpaperFavRowId());
        assertEquals(1, alarms().getScheduledAlarms().size());
    }

    /** Job 20: the wallpaper browser lists Popular webcams; one is previewed and set with a frequency. */
    @Test
    public void browserSetsAPopularWebcam() throws Exception {
        Application app = app();
        ActivitySetWallpaper browser = Robolectric.buildActivity(ActivitySetWallpaper.class, new Intent(app, ActivitySetWallpaper.class)).setup().get();
        Gallery gallery = browser.findViewById(R.id.gallery);
        browser.findViewById(R.id.btnPopular).performClick();
        waitFor(() -> gallery.getCount() > 0);
        WebcamExtended first = (WebcamExtended) gallery.getItemAtPosition(0);
        gallery.performItemClick(null, 0, first.getWebcamId());
        TextView info = browser.findViewById(R.id.info);
        waitFor(() -> info.getText().length() > 0);
        assertTrue(info.getText().toString(), info.getText().toString().contains(first.getCity()));

        browser.findViewById(R.id.btnSetWallpaper).performClick();
        pick((AlertDialog) ShadowDialog.getLatestDialog(), 3);        // 1 hour
        runJobs();
        waitForWallpaper(first.getWebcamId());
        assertEquals(first.getOriginalSizeImage_url(), prefs().getWallpaperSingleWebcamUrl());
        assertEquals(1, alarms().getScheduledAlarms().size());
    }

    /** History lists the browsed webcams newest first; with none, a toast says the history is empty. */
    @Test
    public void browserHistory() throws Exception {
        Application app = app();
        ActivitySetWallpaper browser = Robolectric.buildActivity(ActivitySetWallpaper.class, new Intent(app, ActivitySetWallpaper.class)).setup().get();
        browser.findViewById(R.id.btnHistory).performClick();
        assertEquals(app.getString(R.string.msgHistoryIsEmpty), ShadowToast.getTextOfLatestToast());

        for (long id : new long[]{ZAGREB, TOKYO}) {
            Util.zapamtiHistory(app, webcam(id));
            aMomentLater();
        }
        Gallery gallery = browser.findViewById(R.id.gallery);
        browser.findViewById(R.id.btnHistory).performClick();
        waitFor(() -> gallery.getCount() == 2);
        assertEquals(TOKYO, gallery.getItemIdAtPosition(0));
        assertEquals(ZAGREB, gallery.getItemIdAtPosition(1));
    }

    /** Popular and Random hold only webcams whose UTC offset lies within the span around the device's. */
    @Test
    public void browserListsTheTimeZoneWindow() throws Exception {
        TimeZone before = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));        // UTC+9, default span 3: offsets 6 to 12
        try {
            Application app = app();
            ActivitySetWallpaper browser = Robolectric.buildActivity(ActivitySetWallpaper.class, new Intent(app, ActivitySetWallpaper.class)).setup().get();
            Gallery gallery = browser.findViewById(R.id.gallery);
            for (int button : new int[]{R.id.btnPopular, R.id.btnRandom}) {
                browser.findViewById(button).performClick();
                waitFor(() -> gallery.getVisibility() == android.view.View.VISIBLE && gallery.getCount() > 0);
                for (int i = 0; i < gallery.getCount(); i++) {
                    float offset = ((WebcamExtended) gallery.getItemAtPosition(i)).getTimezoneOffset();
                    assertTrue(offset + "", offset >= 6 && offset <= 12);
                }
            }
        } finally {
            TimeZone.setDefault(before);
        }
    }

    // ------------------------------------------------------------------ the user's and host's parts

    static void pick(AlertDialog dialog, int item) {
        dialog.getListView().performItemClick(null, item, item);
        idle();
    }

    /** Places the refresh-wallpaper widget (the host calls its onUpdate) and presses its button. */
    static void pressRefreshWidget(Application app) throws Exception {
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        int id = shadowOf(manager).createWidget(RefreshWallpaperWidgetProvider.class, R.layout.refresh_widget);
        shadowOf(manager).getViewFor(id).findViewById(R.id.ibtn).performClick();
        idle();
        runJobs();
    }

    static Bitmap wallpaper() {
        return shadowOf(WallpaperManager.getInstance(org.robolectric.RuntimeEnvironment.getApplication())).getBitmap(WallpaperManager.FLAG_SYSTEM);
    }

    /** Waits for the "wallpaper updated" notice naming this webcam. */
    static void waitForWallpaper(long id) throws Exception {
        String title = webcam(id).getTitle();
        waitFor(() -> title.equals(notificationText(0)));
    }
}
