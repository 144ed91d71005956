package co.torrafen.worldscope.app;

import android.app.AlarmManager;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import androidx.appcompat.app.AlertDialog;

import co.torrafen.worldscope.app.Activity.ActivityWebcamList;
import co.torrafen.worldscope.app.Activity.WebcamlistLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import static co.torrafen.worldscope.app.WallpaperHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperHost.Jobs.class)
public class WallpaperTest {

    // stand-in webcams (stubs/data/webcams.txt)
    static final long ZAGREB = 1165302291L, VIENNA = 1162773104L, TOKYO = 1144602883L;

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
        AlertDialog frequencies = (AlertDialog) ShadowDialog.getLatestDialog();
        frequencies.getListView().performItemClick(null, 2, 2);        // 30 minutes
        long set = SystemClock.elapsedRealtime();
        runJobs();
        waitFor(() -> notificationText(0) != null);
        assertEquals(title(ZAGREB), notificationText(0));
        assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm next = alarms.peekNextScheduledAlarm();
        assertEquals(30 * 60 * 1000L, next.triggerAtTime - set, 1000);
        alarms.fireAlarm(next);
        shadowOf(Looper.getMainLooper()).idle();
        runJobs();
        String vienna = title(VIENNA);
        waitFor(() -> vienna.equals(notificationText(0)));
        assertEquals(1, alarms.getScheduledAlarms().size());
    }

    static String title(long id) throws Exception {
        return new co.torrafen.worldscope.app.api.WindyAdapter().getService().getMultiple("webcam=" + id, "limit=1,0")
                .getResult().webcams.get(0).toOldWebcam().getTitle();
    }
}
