/*
 * Robolectric tests for recordings: the viewer's time-lapse flow, the recordings overview grid,
 * the frame list of one webcam, the single-frame preview, and the rules RecordingService applies
 * on a scheduled run. setUp grants the storage permission and commits three settings: recording
 * not paused, Wi-Fi-only off, and an image limit of 50. It then initialises Globals and empties
 * the recordings table, so each test starts with no rows. The helpers insert rows, create empty
 * frame files named by millisecond timestamps, and read the table and the folder back. Scheduled
 * runs go through RecordingService.start followed by Host.runJobs, and alarms are checked through
 * Host.alarms.
 */
package co.torrafen.worldscope.app;

import static co.torrafen.worldscope.app.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.job.JobScheduler;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcelable;
import android.os.SystemClock;
import android.view.ActionMode;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import co.torrafen.worldscope.app.Activity.ActivityRecordingsList;
import co.torrafen.worldscope.app.Activity.AllHeadersTableLoader;
import co.torrafen.worldscope.app.Activity.ActivityRecordingsPreviewStari;
import co.torrafen.worldscope.app.Activity.ActivityWebcamImage;
import co.torrafen.worldscope.app.Activity.DialogFragmentRecordingIntervalChooser;
import co.torrafen.worldscope.app.Activity.FragmentRecordingsHeaders;
import co.torrafen.worldscope.app.Activity.FragmentRecordingsList;
import co.torrafen.worldscope.app.Activity.RecordingsTableLoader;
import co.torrafen.worldscope.app.Activity.WebcamlistLoader;
import co.torrafen.worldscope.app.Service.RecordingService;
import co.torrafen.worldscope.app.lib.Util.Globals;
import co.torrafen.worldscope.app.lib.xml.WebcamExtended;
import co.torrafen.worldscope.app.lib.xml.WebcamStandard;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/** Jobs 10 to 13 (recordings) against the stand-in server, then the rules RecordingService runs by. */
@RunWith(RobolectricTestRunner.class)
public class RecordingsTest {
    /**
     * Action handed to RecordingService.start by scheduledRun, the way the alarm's receiver starts
     * a run.
     */
    static final String SCHEDULED = "torrafen.WorldScope.ACTION_RECORDINGS_SCHEDULED";
    static final long ZAGREB = 1165302291L, SPLIT = 1171032474L, DUBROVNIK = 1178221610L;

    WorldscopeApplicationBase app;
    SQLiteDatabase db;
    SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        app = Host.app();
        // Frames are written to external storage;
        // intervalDialogDoneSavesOnceAndOnlyWithThePermission denies this again to test the
        // refusal path.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        prefs = prefs().getSharedPreferences();
        // commit writes synchronously, so the values are in place before any activity or service
        // reads them. The image limit is stored as a string, "50".
        prefs.edit().putBoolean(app.getString(R.string.PREF_RECORDING_PAUSED_KEY), false)
                .putBoolean(app.getString(R.string.PREF_WIFIONLY_KEY), false)
                .putString(app.getString(R.string.PREF_TIMELAPSE_IMAGES_LIMIT_KEY), "50").commit();
        Globals.inicijalizirajGlobals(app, null, null);
        db = db();
        // Only table rows are cleared here; frame folders are created per test by frameFiles.
        db.delete("recordings", null, null);
    }

    // ---- job 11: the viewer's "record a time-lapse", the interval dialog, the job, the alarm

    @Test
    public void recordTimelapseFromTheViewer() throws Exception {
        // The webcam details are fetched synchronously so that the viewer receives a full
        // WebcamExtended list, passed as a Parcelable array with position 0.
        List<WebcamExtended> cams = new WebcamlistLoader(app, WebcamlistLoader.Akcija.CMD_GET_DETAILS_MULTIPLE,
                1, false, 50, ZAGREB).loadInBackground().getData();
        Intent i = new Intent(app, ActivityWebcamImage.class).putExtra("EXTRA_POSITION", 0)
                .putExtra("EXTRA_WEBCAMLIST", cams.toArray(new Parcelable[0]));
        ActivityWebcamImage viewer = Robolectric.buildActivity(ActivityWebcamImage.class, i).setup().get();
        shadowOf(viewer).clickMenuItem(R.id.mRecordTimelapse);
        // Finds the interval dialog the menu item opened, by its fragment tag.
        Dialog dialog = dialog(viewer, "intervalchooser");
        ((EditText) dialog.findViewById(R.id.frequency)).setText("10");
        ((Spinner) dialog.findViewById(R.id.unit)).setSelection(1);
        // A frequency of 10 with the unit spinner at position 1 must give 10 × 60000 = 600000 ms,
        // as asserted below.
        dialog.findViewById(R.id.buttonOk).performClick();
        // Lets the main-looper work posted by the click, including the save and the job
        // scheduling, run before checking.
        idle();

        assertEquals(600000L, longColumn(ZAGREB, "interval"));
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertNotNull(jobs.getPendingJob(1001));
        // Executes the pending job. It must write one frame, stamp last_recorded and post the
        // count in notification 100.
        runJobs();
        assertEquals(1, frames(ZAGREB).length);
        assertTrue(longColumn(ZAGREB, "last_recorded") > 0);
        // registerReceiver with a null receiver returns the current sticky intent, so a non-null
        // result shows the service sent ACTION_RECORDING_UPDATED as a sticky broadcast.
        assertNotNull(app.registerReceiver(null, new IntentFilter("co.torrafen.worldscope.app.ACTION_RECORDING_UPDATED")));
        assertEquals(app.getString(R.string.msgRecordingsActive, "1"), notificationText(100));

        // ten minutes on (the frame is dated back), the host fires the recorded alarm and the receiver enqueues the next run
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        // The next alarm is set exactly one interval, 600000 ms, after the current elapsed time.
        assertEquals(SystemClock.elapsedRealtime() + 600000L, alarm.triggerAtTime);
        // Cancelling first means the pending job found after the alarm must have been enqueued by
        // the receiver, not left over from before.
        jobs.cancelAll();
        // Moving last_recorded back one interval makes the recording due again without advancing
        // the clock.
        db.execSQL("update recordings set last_recorded = last_recorded - 600000");
        // Fires the alarm's PendingIntent as the host would at trigger time.
        alarm.operation.send();
        idle();
        assertTrue(WorldscopeBroadcastReceiver.wakeLock.isHeld());
        assertNotNull(jobs.getPendingJob(1001));
        runJobs();
        assertEquals(2, frames(ZAGREB).length);
    }

    // ---- job 10: the recordings overview

    @Test
    public void overviewShowsPausesChangesDeletesAndOpensFrames() throws Exception {
        // One active recording with a one-hour interval, last recorded at 0, plus two frame files,
        // so the overview has a single row with content.
        record(ZAGREB, 3600000L, true, 0);
        frameFiles(ZAGREB, 2);
        // Tab position 2 is saved before ActivityMain starts, so the recordings headers tab opens
        // first.
        app.getSharedPreferences("ActivityMain", Context.MODE_PRIVATE).edit().putInt("EXTRA_SEL_TAB_POS", 2).commit();
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().visible().get();
        FragmentRecordingsHeaders headers = fragment(main, FragmentRecordingsHeaders.class);
        GridView grid = headers.getView().findViewById(R.id.lista);
        waitFor(() -> grid.getChildCount() == 1);
        View row = grid.getChildAt(0);
        // record names each row "cam " plus its id, so the title shows that name.
        assertEquals("cam " + ZAGREB, ((TextView) row.findViewById(R.id.title)).getText().toString());
        // The interval of 3600000 ms is shown as elapsed time in seconds, 3600.
        assertEquals(android.text.format.DateUtils.formatElapsedTime(3600), ((TextView) row.findViewById(R.id.interval)).getText().toString());

        // A plain click opens the frame list of the clicked recording, identified by its webcam
        // id.
        grid.performItemClick(row, 0, 0);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityRecordingsList.class.getName(), opened.getComponent().getClassName());
        assertEquals(ZAGREB, opened.getLongExtra("EXTRA_WEBCAMID", 0));

        // After pausing, the row must stay, the active column must be 0, and the interval must be
        // hidden but keep its space (INVISIBLE, not GONE).
        actionModeItem(headers, grid, R.id.mPause);
        waitFor(() -> longColumn(ZAGREB, "active") == 0 && grid.getChildCount() == 1
                && grid.getChildAt(0).findViewById(R.id.interval).getVisibility() == View.INVISIBLE);

        actionModeItem(headers, grid, R.id.mChangeInterval);
        Dialog interval = dialog(main, "mojdialog");
        // The checkbox comes up unchecked because the recording was paused just before.
        assertFalse(((android.widget.CheckBox) interval.findViewById(R.id.checkBox1)).isChecked());
        // Cancelling leaves the row unchanged for the delete step that follows.
        interval.findViewById(R.id.buttonCancel).performClick();

        actionModeItem(headers, grid, R.id.mDelete);
        ((AlertDialog) dialog(main, "dialog")).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> grid.getCount() == 0);
        assertFalse(new File(Globals.RECORDINGS_IMAGE_FOLDER, "" + ZAGREB).exists());

        // recordings added after a selection ended show without it
        record(SPLIT, 60000L, true, 0);
        record(DUBROVNIK, 60000L, true, 0);
        // The sticky broadcast triggers a reload, and both new rows must appear even though a
        // selection existed earlier.
        app.sendStickyBroadcast(new Intent("co.torrafen.worldscope.app.ACTION_RECORDING_UPDATED"));
        waitFor(() -> grid.getChildCount() == 2);
    }

    @Test
    public void allHeadersTableKeepsTheRecordingUrl() {
        record(ZAGREB, 3600000L, true, 0);
        try (Cursor c = new AllHeadersTableLoader(app).loadInBackground()) {
            // Recording headers are ordered after the other header types, so the last row is the
            // recording.
            assertTrue(c.moveToLast());                  // recordings come last
            assertEquals(AllHeadersTableLoader.TYPE_RECORDINGS_ITEM, c.getInt(AllHeadersTableLoader.colType));
            // The data column carries the webcam's image URL as record stored it.
            assertEquals(WebcamStandard.getImageUrl(ZAGREB), c.getString(AllHeadersTableLoader.colData));
        }
    }

    // ---- job 12: the frames of one recording, newest first; select and delete

    @Test
    public void framesNewestFirstSelectAndDelete() throws Exception {
        // Three frames, 1000000000001.jpg to 1000000000003.jpg, so the newest, ...003, must head
        // the grid.
        frameFiles(ZAGREB, 3);
        Intent i = new Intent(app, ActivityRecordingsList.class).putExtra("EXTRA_WEBCAMID", ZAGREB).putExtra("EXTRA_TITLE", "Zagreb");
        ActivityRecordingsList list = Robolectric.buildActivity(ActivityRecordingsList.class, i).setup().visible().get();
        FragmentRecordingsList fragment = fragment(list, FragmentRecordingsList.class);
        GridView grid = fragment.getView().findViewById(R.id.lista);
        waitFor(() -> grid.getCount() == 3 && grid.getChildCount() > 1);
        // Cell titles use the default date-time format of the file's timestamp.
        assertEquals(SimpleDateFormat.getDateTimeInstance().format(new Date(1000000000003L)),
                ((TextView) grid.getChildAt(0).findViewById(R.id.title)).getText().toString());

        // Clicking the second cell passes its grid position, 1, on to the preview as
        // EXTRA_POSITION.
        grid.performItemClick(grid.getChildAt(1), 1, 0);
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(ActivityRecordingsPreviewStari.class.getName(), opened.getComponent().getClassName());
        assertEquals(1, opened.getIntExtra("EXTRA_POSITION", -1));

        // actionModeItem selects cell 0, the newest frame, so ...003.jpg is the file deleted.
        actionModeItem(fragment, grid, R.id.mDeleteImages);
        ((AlertDialog) dialog(list, "dialog")).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> grid.getCount() == 2);
        assertFalse(new File(Globals.RECORDINGS_IMAGE_FOLDER + "/" + ZAGREB, "1000000000003.jpg").exists());

        // a reload with fewer rows, the grid laid out before the posted adapter swap runs
        new File(Globals.RECORDINGS_IMAGE_FOLDER + "/" + ZAGREB, "1000000000002.jpg").delete();
        // Feeds the fragment a fresh one-row cursor directly, after removing ...002.jpg by hand.
        fragment.onLoadFinished(null, new RecordingsTableLoader(app, ZAGREB).loadInBackground());
        grid.invalidateViews();
        // Measuring and laying out at the current size runs a layout pass while the adapter swap
        // is still only posted, and the grid must still settle at one row.
        grid.measure(View.MeasureSpec.makeMeasureSpec(grid.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(grid.getHeight(), View.MeasureSpec.EXACTLY));
        grid.layout(grid.getLeft(), grid.getTop(), grid.getRight(), grid.getBottom());
        waitFor(() -> grid.getCount() == 1);
    }

    // ---- job 13: one recorded frame, at the given position

    @Test
    public void oneFrameAtThePosition() throws Exception {
        frameFiles(ZAGREB, 3);
        Intent i = new Intent(app, ActivityRecordingsPreviewStari.class).putExtra("EXTRA_WEBCAM_WEBCAMID", ZAGREB).putExtra("EXTRA_POSITION", 1);
        // The preview receives the webcam id and position 1 directly, with no list screen in
        // between.
        ActivityRecordingsPreviewStari preview = Robolectric.buildActivity(ActivityRecordingsPreviewStari.class, i).setup().visible().get();
        ViewPager pager = preview.findViewById(R.id.pager);
        waitFor(() -> pager.getAdapter() != null);
        // The pager holds all three frames and opens at position 1, the second newest,
        // 1000000000002.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        waitFor(() -> pager.findViewById(R.id.headerProgress) != null);
        assertEquals(View.GONE, pager.findViewById(R.id.headerProgress).getVisibility());   // nothing spins over the frame
        // The title is the timestamp of the frame at position 1, formatted with weekday, date and
        // time but no year.
        assertEquals(android.text.format.DateUtils.formatDateTime(app, 1000000000002L,
                android.text.format.DateUtils.FORMAT_NO_YEAR | android.text.format.DateUtils.FORMAT_SHOW_DATE
                        | android.text.format.DateUtils.FORMAT_SHOW_WEEKDAY | android.text.format.DateUtils.FORMAT_SHOW_TIME),
                preview.getTitle().toString());
    }

    // ---- rules

    @Test
    public void aRunRecordsTheDueOnesPrunesAndSchedulesFromTheSmallestInterval() throws Exception {
        // An image limit of 3 makes pruning visible with the five frames created below.
        prefs.edit().putString(app.getString(R.string.PREF_TIMELAPSE_IMAGES_LIMIT_KEY), "3").commit();
        record(ZAGREB, 60000L, true, 0);                             // due
        record(SPLIT, 30000L, true, System.currentTimeMillis());     // active, not due yet
        record(DUBROVNIK, 1000L, false, 0);                          // paused on its own
        frameFiles(ZAGREB, 5);
        // One scheduled run across three recordings: one due, one active but recorded just now,
        // and one paused.
        scheduledRun();
        String[] zagreb = frames(ZAGREB);
        // pruning runs before the new frame is written: the limit plus the new one
        assertEquals(4, zagreb.length);
        // Of the five frames, the two oldest, ...001 and ...002, are pruned to leave 3, and the
        // new frame makes 4.
        assertFalse(new File(Globals.RECORDINGS_IMAGE_FOLDER + "/" + ZAGREB, "1000000000002.jpg").exists());
        assertEquals(0, frames(SPLIT).length);
        assertEquals(0, frames(DUBROVNIK).length);
        // Next alarm = now + 30000, the smallest interval among active recordings (60000 and
        // 30000); the paused 1000 ms recording is ignored.
        assertEquals(SystemClock.elapsedRealtime() + 30000L, alarms().getNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void pausedAndWifiOnly() throws Exception {
        record(ZAGREB, 60000L, true, 0);

        // While recording is paused globally, a run writes nothing, sets no alarm and shows no
        // notification.
        prefs().setRecordingsPaused(true);
        scheduledRun();
        assertEquals(0, frames(ZAGREB).length);
        assertNull(alarms().getNextScheduledAlarm());
        assertNull(notification(100));

        prefs().setRecordingsPaused(false);
        prefs.edit().putBoolean(app.getString(R.string.PREF_WIFIONLY_KEY), true).commit();
        // With Wi-Fi-only on and Wi-Fi off, nothing is recorded, but the service marks that it
        // waits for Wi-Fi and still sets an alarm.
        wifi(false);
        scheduledRun();
        assertEquals(0, frames(ZAGREB).length);
        assertTrue(prefs().getWaitWifiAvailable());
        assertNotNull(alarms().getNextScheduledAlarm());

        wifi(true);
        // Once Wi-Fi is back, the next run records the due webcam.
        scheduledRun();
        assertEquals(1, frames(ZAGREB).length);
    }

    @Test
    public void intervalDialogDoneSavesOnceAndOnlyWithThePermission() throws Exception {
        // Denied first, so the Done action must ask for the permission instead of saving.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityRecordingsList host = Robolectric.buildActivity(ActivityRecordingsList.class,
                new Intent(app, ActivityRecordingsList.class).putExtra("EXTRA_WEBCAMID", ZAGREB)).setup().get();
        DialogFragmentRecordingIntervalChooser.newInstance(ZAGREB, 0, true, WebcamStandard.getImageUrl(ZAGREB), "Zagreb", true)
                .show(host.getSupportFragmentManager(), "interval");
        EditText frequency = dialog(host, "interval").findViewById(R.id.frequency);

        // The first Done requests WRITE_EXTERNAL_STORAGE, inserts no row and shows no toast.
        frequency.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(host).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(0, count());
        assertEquals(0, ShadowToast.shownToastCount());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // After the grant, the same Done must save exactly one row and show exactly one toast.
        frequency.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        assertEquals(1, count());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void intervalDialogKeepsAnIntervalThatIsNoWholeMinuteOrHour() throws Exception {
        // 90000 ms is 1.5 minutes and 5400000 ms is 1.5 hours, so neither fits a whole count of
        // the dialog's coarser unit.
        record(ZAGREB, 90000L, true, 0);
        record(SPLIT, 5400000L, true, 0);
        ActivityRecordingsList host = Robolectric.buildActivity(ActivityRecordingsList.class,
                new Intent(app, ActivityRecordingsList.class).putExtra("EXTRA_WEBCAMID", ZAGREB)).setup().get();
        // Each dialog opens with the stored interval, and pressing OK without edits must write
        // back the same value unrounded.
        for (long id : new long[]{ZAGREB, SPLIT}) {
            DialogFragmentRecordingIntervalChooser.newInstance(id, longColumn(id, "interval"), true, WebcamStandard.getImageUrl(id), "cam", false)
                    .show(host.getSupportFragmentManager(), "interval" + id);
            dialog(host, "interval" + id).findViewById(R.id.buttonOk).performClick();
            idle();
        }
        assertEquals(90000L, longColumn(ZAGREB, "interval"));
        assertEquals(5400000L, longColumn(SPLIT, "interval"));
    }

    // ---- helpers

    void record(long id, long interval, boolean active, long lastRecorded) {
        // insertOrUpdate takes no last_recorded, so the column is set by a separate update
        // afterwards.
        WorldscopeDatabaseHelper.RecordingsHelper.insertOrUpdate(app, db, id, "cam " + id, WebcamStandard.getImageUrl(id), active, interval);
        ContentValues cv = new ContentValues();
        cv.put("last_recorded", lastRecorded);
        db.update("recordings", cv, "webcamid=" + id, null);
    }

    long longColumn(long id, String column) {
        try (Cursor c = db.query("recordings", new String[]{column}, "webcamid=" + id, null, null, null, null)) {
            // Returns -1 when the webcam has no row, which no assertion here expects.
            return c.moveToFirst() ? c.getLong(0) : -1;
        }
    }

    long count() {
        return android.database.DatabaseUtils.queryNumEntries(db, "recordings");
    }

    /** Frames named as RecordingService names them, 1000000000001.jpg upwards. */
    void frameFiles(long id, int n) throws Exception {
        // Each webcam's frames live in a folder named by its id under the recordings folder.
        File dir = new File(Globals.RECORDINGS_IMAGE_FOLDER, "" + id);
        dir.mkdirs();
        // Frame k is named 1000000000000 + k, so with n = 3 the files are ...001 to ...003, and a
        // higher name means a newer frame.
        for (int k = 1; k <= n; k++)
            new File(dir, (1000000000000L + k) + ".jpg").createNewFile();
    }

    String[] frames(long id) {
        String[] names = new File(Globals.RECORDINGS_IMAGE_FOLDER, "" + id).list();
        // list returns null for a missing folder, so this returns an empty array and frame counts
        // stay 0.
        return names == null ? new String[0] : names;
    }

    /** A scheduled run, as the alarm's receiver starts it. */
    void scheduledRun() throws Exception {
        RecordingService.start(app, SCHEDULED, null);
        // Exactly one job must be pending after start; runJobs executes it and returns what ran.
        assertEquals(1, runJobs().size());
    }

    /** Long-presses the first cell, then picks the item from the action mode's own menu. */
    static void actionModeItem(Fragment fragment, GridView grid, int itemId) throws Exception {
        // Long-pressing cell 0 starts the action mode; the fragment's actionMode field is then
        // read by reflection to reach its menu.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
        Field field = fragment.getClass().getDeclaredField("actionMode");
        field.setAccessible(true);
        ((ActionMode) field.get(fragment)).getMenu().performIdentifierAction(itemId, 0);
        // Lets the work posted by the menu action run before the caller checks the result.
        idle();
    }

}
