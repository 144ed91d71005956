/*
 * Robolectric tests that drive the settings, backup and restore, about, feedback and what's-new
 * screens the way a user would, tapping menus, preferences, dialog buttons and picker rows, then
 * checking saved preferences, database rows, started intents and notifications. Host's static
 * helpers do most of the tapping, waiting and database setup. The helpers here read the
 * DirectoryPicker's ListView, play the job scheduler's part for a restore, and flatten the groups
 * and favorites tables into strings, so a snapshot taken before a backup can be compared with one
 * taken after the restore. A restore must be enqueued before runRestoreWork is called, because
 * that helper asserts the job is pending and that exactly one job ran.
 */
package co.torrafen.worldscope.app;

import static co.torrafen.worldscope.app.Host.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import co.torrafen.worldscope.app.Activity.ActivityBrowser;
import co.torrafen.worldscope.app.Activity.ActivityChangeLog;
import co.torrafen.worldscope.app.Activity.ActivityFeedback;
import co.torrafen.worldscope.app.Activity.ActivitySettings;
import co.torrafen.worldscope.app.Activity.ActivitySettingsAbout;
import co.torrafen.worldscope.app.Activity.DirectoryPicker;
import co.torrafen.worldscope.app.Service.RestoreAllFavoritesService;

import com.flurry.android.FlurryAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/** Jobs 14-16: settings, backup and restore, about, feedback, what's new; their rules. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Assigned before each test from Host.app(); the tests read strings, system services, shadows
     * and permissions through it.
     */
    Application app;

    @Before
    public void setUp() throws Exception {
        app = Host.app();
    }

    // ---- helpers: the user's taps ----

    /** Taps the picker's row showing the given file name. */
    static void pick(DirectoryPicker picker, String name) {
        // Scans every adapter item and compares File.getName exactly, so case counts; the first
        // match is clicked with its position and an id of 0.
        ListView list = picker.findViewById(R.id.lista);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((File) list.getAdapter().getItem(i)).getName().equals(name)) {
                list.performItemClick(null, i, 0);
                return;
            }
        }
        // Reaching here means no row matched, so the test fails rather than going on without a
        // tap.
        throw new AssertionError("no row for " + name);
    }

    /**
     * Lists the displayed names in adapter order, with position 0 written as ".." and its item
     * never read, so the result can be compared with an expected order such as the folders list in
     * the picker test.
     */
    static List<String> rows(DirectoryPicker picker) {
        ListView list = picker.findViewById(R.id.lista);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            names.add(i == 0 ? ".." : ((File) list.getAdapter().getItem(i)).getName());
        return names;
    }

    /** The host's part: runs the work the app enqueued for RestoreAllFavoritesService. */
    void runRestoreWork(String xmlFile) throws Exception {
        // The restore must already be pending as job 1003; runJobs then runs the pending work and
        // returns the intents it carried.
        assertNotNull(((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(1003));
        List<Intent> ran = runJobs();
        // Exactly one job must have run; a second enqueue, or none, fails here.
        assertEquals(1, ran.size());
        assertEquals(xmlFile, ran.get(0).getStringExtra("EXTRA_FAVORITES_XML_FILE"));
    }

    /** "group|webcamid|title|url_direct|custom" for every row outside the history, in group order. */
    List<String> favorites() {
        // The left join keeps a group with no favourites as one row whose favourite columns are
        // null, and the order by group, then sortorder, then _id makes the list comparable across
        // a restore. Columns: 0 group id, 1 group title, 2 webcamid, 3 favourite title, 4
        // url_direct, 5 custom_webcam.
        List<String> rows = new ArrayList<>();
        try (Cursor c = db().rawQuery("select g._id, g.title, f.webcamid, f.title, f.url_direct, f.custom_webcam from groups g"
                + " left join favorites f on f.favgroup = g._id where g._id <> 9999 order by g._id, f.sortorder, f._id", null)) {
            while (c.moveToNext())
                rows.add(c.getInt(0) + " " + c.getString(1) + "|" + (c.isNull(2) ? "" : (c.getInt(5) == 1 ? "custom" : c.getString(2)))
                        + "|" + c.getString(3) + "|" + (c.getInt(5) == 1 ? c.getString(4) : ""));
        }
        return rows;
    }

    // ---- job 14 ----

    @Test
    public void settingsFromTheMenuThroughTheStoragePermission() throws Exception {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        clickMenu(main, R.id.mSettings);
        // Settings asks for the storage permission first; Robolectric records the request as an
        // activity started with ACTION_REQUEST_PERMISSIONS.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main).getNextStartedActivity().getAction());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // The grant is made in the shadow and the callback is delivered by hand; only after that
        // does the settings intent appear.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.onRequestPermissionsResult(0, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent settingsIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivitySettings.class.getName(), settingsIntent.getComponent().getClassName());
        ActivitySettings settings = Robolectric.buildActivity(ActivitySettings.class, settingsIntent).setup().get();

        // measurement system: the summary shows the new choice
        Preference ms = choose(settings, app.getString(R.string.PREF_MEASUREMENT_SYSTEM_KEY), 1);
        // Entry 1 of the list must show "Miles" as the summary and set the distance unit to "mi".
        assertEquals("Miles", ms.getSummary());
        assertEquals("mi", prefs().getDistanceUnit());

        // analytics switch: off stops the Flurry log, on brings it back
        clickPref(settings, app.getString(R.string.PREF_FLURRY_ENABLED_KEY));
        assertFalse(prefs().getFlurryEnabled());
        // The log is cleared first, so an empty FlurryAgent tag shows that this probe wrote
        // nothing.
        ShadowLog.clear();
        FlurryAgent.logEvent("probe");
        assertTrue(ShadowLog.getLogsForTag("FlurryAgent").isEmpty());
        clickPref(settings, app.getString(R.string.PREF_FLURRY_ENABLED_KEY));
        FlurryAgent.logEvent("probe");
        assertFalse(ShadowLog.getLogsForTag("FlurryAgent").isEmpty());

        // language: the main screen restarts in it
        choose(settings, app.getString(R.string.PREF_LOCALE_KEY), 3);
        Intent restart = shadowOf(settings).getNextStartedActivity();
        assertEquals(ActivityMain.class.getName(), restart.getComponent().getClassName());
        // The restart intent must carry FLAG_ACTIVITY_CLEAR_TOP; the mask test ignores any other
        // flags.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // A new main activity built from that intent shows whether the chosen locale took effect.
        ActivityMain restarted = Robolectric.buildActivity(ActivityMain.class, restart).setup().get();
        assertEquals(new Locale("de", "DE"), restarted.getResources().getConfiguration().locale);
    }

    @Test
    public void backUpToTheChosenFolderAndRestoreFromTheChosenFile() throws Exception {
        addFavourites(1, 1165302291L, 1142881019L);
        WorldscopeDatabaseHelper.FavoritesHelper.insertCustomFavorite(db(), "http://127.0.0.1/cam.jpg", "My cam", 2, false);
        // Snapshot taken before the backup, compared with the state after the restore.
        List<String> before = favorites();

        ActivitySettings settings = Robolectric.buildActivity(ActivitySettings.class).setup().get();
        // the backup folder, through the picker
        File folder = new File(WorldscopeApplicationBase.externalStorage, "backups");
        // mkdirs returns false if the folder already exists, so leftovers from an earlier run fail
        // here.
        assertTrue(folder.mkdirs());
        clickPref(settings, "PREF_FAV_BACKUP_FOLDER");
        Intent pickFolder = shadowOf(settings).getNextStartedActivity();
        DirectoryPicker picker = Robolectric.buildActivity(DirectoryPicker.class, pickFolder).setup().get();
        pick(picker, "backups");
        picker.findViewById(R.id.btnChoose).performClick();
        // The picker is built separately, so its result intent is handed back to settings by hand.
        shadowOf(settings).receiveResult(pickFolder, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals(folder.getAbsolutePath(), settings.findPreference("PREF_FAV_BACKUP_FOLDER").getSummary());

        // back up
        File xml = new File(folder, "favorites.xml");
        Preference backup = clickPref(settings, "backupFavorites");
        // The backup runs in the background; waitFor polls until the file exists and the summary
        // names its path.
        waitFor(() -> xml.exists() && backup.getSummary().toString().contains(xml.getAbsolutePath()));

        // lose them, then restore from the file chosen in the picker
        db().delete("favorites", "favgroup <> 9999", null);
        clickPref(settings, "restoreFavorites");
        Intent pickFile = shadowOf(settings).getNextStartedActivity();
        picker = Robolectric.buildActivity(DirectoryPicker.class, pickFile).setup().get();
        // In file mode a tap on the file returns it at once; the picker test shows no choose
        // button there.
        pick(picker, "favorites.xml");
        shadowOf(settings).receiveResult(pickFile, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // The summary changes to the started message before any restore work has run.
        assertEquals(app.getString(R.string.msgRestoreStarted), settings.findPreference("restoreFavorites").getSummary());
        runRestoreWork(xml.getAbsolutePath());

        // The restore must bring back the same rows in the same order, including the custom
        // favourite's url.
        assertEquals(before, favorites());
        assertEquals(app.getString(R.string.msgFavoritesRestored), shadowOf(notification(101)).getContentTitle());
    }

    // ---- job 15 ----

    @Test
    public void aboutShowsTheVersionAndTheCreditsInTheBrowser() throws Exception {
        ActivitySettings settings = Robolectric.buildActivity(ActivitySettings.class).setup().get();
        clickPref(settings, "about");
        ActivitySettingsAbout about = Robolectric.buildActivity(ActivitySettingsAbout.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        // The version summary is expected to read "1.0".
        assertEquals("1.0", about.findPreference("applicationversion").getSummary());

        clickPref(about, "credits");
        ActivityBrowser browser = Robolectric.buildActivity(ActivityBrowser.class, shadowOf(about).getNextStartedActivity()).setup().get();
        assertEquals("Attributions", browser.getTitle());
        // The path is relative to the working directory, so the test must run from the module
        // root; the page is compared whole with what the WebView was given.
        String credits = new String(Files.readAllBytes(new File("src/main/res/raw/credits.html").toPath()), StandardCharsets.UTF_8);
        assertEquals(credits, shadowOf((WebView) browser.findViewById(R.id.browserWebView)).getLastLoadData().data);

        // The webcams_travel preference must open the site through a plain ACTION_VIEW intent.
        clickPref(about, "webcams_travel");
        Intent link = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://webcams.travel", link.getDataString());
    }

    // ---- job 16 ----

    @Test
    public void cookiesOnFirstRunThenWhatsNewCountdownResetAndFeedback() throws Exception {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // The consent dialog opens on the very first start, with no tap needed.
        android.app.AlertDialog cookies = (android.app.AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(cookies.isShowing());
        assertEquals(app.getString(R.string.cookies_consent_message), shadowOf(cookies).getMessage());
        cookies.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Lets the click handler finish before the second start below.
        idle();
        Robolectric.buildActivity(ActivityMain.class).setup();
        // The same dialog object is still the latest, so the second start showed no new consent
        // dialog.
        assertSame(cookies, ShadowAlertDialog.getLatestDialog());

        // 7: what's new, one row per change, headings without a bullet
        clickMenu(main, 7);
        ActivityChangeLog changeLog = (ActivityChangeLog) ShadowDialog.getLatestDialog();
        TableLayout table = changeLog.findViewById(R.id.table);
        String[] changes = app.getResources().getStringArray(R.array.changes);
        // The last table row is the last change, with a "- " bullet in its first cell.
        TableRow last = (TableRow) table.getChildAt(table.getChildCount() - 1);
        assertEquals(changes[changes.length - 1], ((TextView) last.getChildAt(1)).getText().toString());
        assertEquals("- ", ((TextView) last.getChildAt(0)).getText().toString());
        // Counting changes.length rows back from the end finds the row for changes[0], which is a
        // heading and so has an empty first cell. For example, 12 rows and 10 changes give row 2.
        assertEquals("", ((TextView) ((TableRow) table.getChildAt(table.getChildCount() - changes.length)).getChildAt(0)).getText().toString());
        changeLog.findViewById(R.id.close).performClick();
        assertFalse(changeLog.isShowing());

        // each start counts down from 25; 3 resets the countdown, so the next start asks for feedback
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Two starts so far, at the top of this test and after the dialog, so 25 becomes 24, then
        // 23.
        assertEquals("23", prefs.getString("feedbackCountdown", null));
        clickMenu(main, 3);
        assertEquals("0", prefs.getString("feedbackCountdown", null));
        ActivityMain next = Robolectric.buildActivity(ActivityMain.class).setup().get();
        assertEquals(ActivityFeedback.class.getName(), shadowOf(next).getNextStartedActivity().getComponent().getClassName());
        // The start that finds "0" opens feedback and stores "-1".
        assertEquals("-1", prefs.getString("feedbackCountdown", null));

        // 6: feedback; rate opens the store page, share a chooser, later restarts the countdown
        clickMenu(main, 6);
        ActivityFeedback feedback = Robolectric.buildActivity(ActivityFeedback.class, shadowOf(main).getNextStartedActivity()).setup().get();
        feedback.findViewById(R.id.btnRate).performClick();
        assertEquals("http://play.google.com/store/apps/details?id=co.torrafen.worldscope.app", shadowOf(feedback).getNextStartedActivity().getDataString());
        feedback.findViewById(R.id.btnShare).performClick();
        // Share opens a chooser; the actual share intent is inside its EXTRA_INTENT.
        Intent share = shadowOf(feedback).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("http://www.webcams.example"));
        feedback.findViewById(R.id.btnLater).performClick();
        // Later sets the countdown back to "25" and closes the screen.
        assertEquals("25", prefs.getString("feedbackCountdown", null));
        assertTrue(feedback.isFinishing());
    }

    // ---- rules ----

    @Test
    public void backupRestoreRoundTripKeepsCustomFavouritesEmptyGroupsAndHistory() throws Exception {
        // The ampersand, quotes, angle bracket and non-ASCII letter test escaping through the XML
        // round trip.
        WorldscopeDatabaseHelper.FavgroupsHelper.insertOrUpdate(db(), 1, "Trips & \"tours\" <ü>");
        addFavourites(1, 1165302291L);
        // The url has a query with an ampersand and a space, and the title has an ampersand and a
        // percent sign.
        WorldscopeDatabaseHelper.FavoritesHelper.insertCustomFavorite(db(), "http://127.0.0.1/img?a=1&b=two words.jpg", "Café & bar 100%", 3, false);
        // Adds one history row in group 9999, which the backup and restore must leave alone.
        WorldscopeDatabaseHelper.FavoritesHelper.insertOrUpdateHistory(app, db(), webcam(1142881019L));
        List<String> before = favorites();
        // Group 2 is created by the custom favourite's insert and stays empty, shown as "2
        // name||null|".
        assertTrue(before.contains("2 " + WorldscopeDatabaseHelper.FavgroupsHelper.getFavgroupName(db(), 2) + "||null|"));

        File xml = new File(WorldscopeApplicationBase.externalStorage, "favorites.xml");
        WorldscopeDatabaseHelper.FavoritesHelper.saveAllAsXml(db(), xml.getAbsolutePath());
        db().delete("favorites", "favgroup <> 9999", null);
        // Group 2 is deleted too, so the restore has to recreate the empty group from the file.
        db().delete("groups", "_id = 2", null);
        WorldscopeDatabaseHelper.FavoritesHelper.loadAllFromXml(db(), xml.getAbsolutePath());
        assertEquals(before, favorites());
        // Exactly one history row still exists after the load.
        assertEquals(1, DatabaseUtils.queryNumEntries(db(), "favorites", "favgroup = 9999"));

        // a webcam the server no longer knows is left out
        File other = new File(WorldscopeApplicationBase.externalStorage, "other.xml");
        Files.write(other.toPath(), "<favorites><favgroup fgid=\"4\" fgname=\"G\"><webcam wcid=\"999\"/><webcam wcid=\"1171032474\"/></favgroup></favorites>".getBytes(StandardCharsets.UTF_8));
        WorldscopeDatabaseHelper.FavoritesHelper.loadAllFromXml(db(), other.getAbsolutePath());
        // Groups 1 and 2 are gone, so loading a file replaces every group outside the history;
        // wcid 999 is dropped, and only the known webcam gets its title.
        assertEquals(Arrays.asList("4 G|1171032474|Split: Riva Promenade|"), favorites());

        // with the server unreachable the restore reports the error and changes nothing
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.PREF_SERVER_WEBCAMS_API_KEY), "http://127.0.0.1:1").commit();
        RestoreAllFavoritesService.start(app, xml.getAbsolutePath());
        runRestoreWork(xml.getAbsolutePath());
        // The failed restore leaves the earlier rows as they were.
        assertEquals(Arrays.asList("4 G|1171032474|Split: Riva Promenade|"), favorites());
        assertEquals(app.getString(R.string.msgFavoritesRestoreError), shadowOf(notification(101)).getContentTitle());

        // a file with no groups leaves only history, which backs up as an empty list
        Files.write(other.toPath(), "<favorites/>".getBytes(StandardCharsets.UTF_8));
        WorldscopeDatabaseHelper.FavoritesHelper.loadAllFromXml(db(), other.getAbsolutePath());
        WorldscopeDatabaseHelper.FavoritesHelper.saveAllAsXml(db(), other.getAbsolutePath());
        // Only the history is left, and it is not written, so the file ends with an empty
        // favorites element.
        assertTrue(new String(Files.readAllBytes(other.toPath()), StandardCharsets.UTF_8).endsWith("<favorites />"));
    }

    @Test
    public void pickerListsParentThenFoldersByNameThenMatchingFiles() throws Exception {
        File root = new File(WorldscopeApplicationBase.externalStorage, "pick");
        for (String dir : new String[]{"beta", "Zeta", "alpha", "Gamma", "delta", "Omega", "kappa", ".hidden"})
            assertTrue(new File(root, dir).mkdirs());
        List<String> xmlFiles = new ArrayList<>();
        for (int i = 0; i < 60; i++)
            xmlFiles.add("f" + i + (i % 2 == 0 ? ".xml" : ".XML"));
        for (String file : xmlFiles)
            assertTrue(new File(root, file).createNewFile());
        assertTrue(new File(root, "notes.txt").createNewFile());
        // Neither "notes.txt" (wrong suffix) nor ".old.xml" (hidden) may appear.
        assertTrue(new File(root, ".old.xml").createNewFile());

        // Uppercase sorts before lowercase, as in a plain String comparison: Gamma, Omega, Zeta,
        // then alpha.
        List<String> folders = Arrays.asList("..", "Gamma", "Omega", "Zeta", "alpha", "beta", "delta", "kappa");
        // file mode: hidden and other files left out; no choose button
        Intent files = new Intent(app, DirectoryPicker.class).putExtra("onlyDirs", false).putExtra("startDir", root.getPath()).putExtra("sufix", ".xml");
        DirectoryPicker picker = Robolectric.buildActivity(DirectoryPicker.class, files).setup().get();
        List<String> rows = rows(picker);
        assertEquals(folders, rows.subList(0, 8));
        // Files are compared as sets, so only their presence is checked, not their order.
        assertEquals(new HashSet<>(xmlFiles), new HashSet<>(rows.subList(8, rows.size())));
        assertEquals(View.GONE, picker.findViewById(R.id.btnChoose).getVisibility());

        // folder mode: folders only, the path in the title; tap descends, choose returns it
        Intent dirs = new Intent(app, DirectoryPicker.class).putExtra("startDir", root.getPath());
        picker = Robolectric.buildActivity(DirectoryPicker.class, dirs).setup().get();
        assertEquals(folders, rows(picker));
        assertEquals(root.getAbsolutePath(), picker.getSupportActionBar().getTitle());
        assertTrue((picker.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_SHOW_TITLE) != 0);
        // a folder it may not read (a File that says so, as the tests may run as root): it stays where it is
        java.lang.reflect.Field listed = DirectoryPicker.class.getDeclaredField("files");
        listed.setAccessible(true);
        List<File> entries = (List<File>) listed.get(picker);
        int k = rows(picker).indexOf("kappa");
        entries.set(k, new File(entries.get(k).getPath()) { @Override public boolean canRead() { return false; } });
        pick(picker, "kappa");
        // The unreadable folder is not entered; the title still shows the root path.
        assertEquals(root.getAbsolutePath(), picker.getSupportActionBar().getTitle());
        pick(picker, "alpha");
        picker.findViewById(R.id.btnChoose).performClick();
        // Tapping alpha enters it, and choose returns its absolute path under "chosenFile".
        assertEquals(new File(root, "alpha").getAbsolutePath(), shadowOf(picker).getResultIntent().getStringExtra("chosenFile"));
    }
}
