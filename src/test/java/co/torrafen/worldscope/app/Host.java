package co.torrafen.worldscope.app;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.core.app.JobIntentService;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import co.torrafen.worldscope.app.Activity.ActivityFavWidgetConfiguration;
import co.torrafen.worldscope.app.api.WindyAdapter;
import co.torrafen.worldscope.app.lib.xml.WebcamExtended;

import com.squareup.picasso.Picasso;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowJobScheduler;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for the tests: a fresh app per test, the work JobIntentService enqueues run as
 * the system would ({@link Jobs}, on for every test through robolectric.properties), waiting for
 * background results, and the user's taps that several test classes share.
 */
final class Host {

    private static final String ANDROID = "http://schemas.android.com/apk/res/android";

    /** JobScheduler that keeps the enqueued work, addressed to its service, for {@link #runJobs()}. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class Jobs extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        static final Queue<Intent> work = new ConcurrentLinkedQueue<>();

        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem item) {
            work.add(new Intent(item.getIntent()).setComponent(job.getService()));
            return super.enqueue(job, item);
        }
    }

    private Host() {
    }

    /**
     * A fresh app for each test: the process singletons (preferences, database, JobIntentService's
     * enqueuers, Picasso with an earlier test's delayed batches) let go of the last test's context,
     * the app points at the stand-in, and background data is allowed as on any device since Android 4.
     */
    static WorldscopeApplicationBase app() throws Exception {
        WorldscopeApplicationBase app = (WorldscopeApplicationBase) RuntimeEnvironment.getApplication();
        for (Class<?> c : new Class<?>[]{WorldscopePreferences.class, WorldscopeDatabaseHelper.class, Picasso.class}) {
            Field f = c.getDeclaredField(c == Picasso.class ? "singleton" : "instance");
            f.setAccessible(true);
            if (f.get(null) instanceof SQLiteOpenHelper)
                ((SQLiteOpenHelper) f.get(null)).close();
            f.set(null, null);
        }
        Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ((Map<?, ?>) enqueuers.get(null)).clear();
        Jobs.work.clear();
        StandIn.pointApp(app);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setBackgroundDataSetting(true);
        return app;
    }

    static WorldscopePreferences prefs() {
        return WorldscopePreferences.getInstance(RuntimeEnvironment.getApplication());
    }

    static SQLiteDatabase db() {
        return WorldscopeDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
    }

    /** The stand-in's webcam, as the app reads it from the webcams API. */
    static WebcamExtended webcam(long id) throws Exception {
        return new WindyAdapter().getService().getMultiple("webcam=" + id, "limit=1,0").getResult().webcams.get(0).toOldWebcam();
    }

    /** Puts the stand-in's webcams into a favourites group, in this order, as "add to favourites" does. */
    static void addFavourites(int group, long... ids) throws Exception {
        for (long id : ids) {
            aMomentLater();
            WorldscopeDatabaseHelper.FavoritesHelper.insertOrUpdateFavorite(db(), webcam(id), group, false);
        }
    }

    /** A user's actions are not in the same millisecond; the app orders favourites and history by time. */
    static void aMomentLater() {
        SystemClock.sleep(5);
        sleep(5);
    }

    /** Runs every enqueued job, and the jobs these enqueue, in order, each on a worker thread while the main looper runs; returns their intents. */
    static List<Intent> runJobs() throws Exception {
        List<Intent> ran = new ArrayList<>();
        for (Intent intent; (intent = Jobs.work.poll()) != null; ) {
            Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            Service service = Robolectric.buildService(cls).create().get();
            Method handle = cls.getDeclaredMethod("onHandleWork", Intent.class);
            handle.setAccessible(true);
            Throwable[] failed = new Throwable[1];
            Intent work = intent;
            Thread worker = new Thread(() -> {      // the system runs the work off the main thread
                try {
                    handle.invoke(service, work);
                } catch (Throwable t) {
                    failed[0] = t;
                }
            });
            worker.start();
            for (long end = System.nanoTime() + 60_000_000_000L; worker.isAlive() && System.nanoTime() < end; worker.join(20))
                idle();                             // meanwhile the main thread runs what the work posts to it
            if (failed[0] != null)
                throw new AssertionError(failed[0]);
            ran.add(intent);
            idle();
        }
        return ran;
    }

    private static int nextWidgetId = 100;

    /**
     * The launcher's part of placing a favourites widget: binds a new widget id to the provider,
     * with the provider info read from its manifest meta-data, and opens the provider's
     * configuration screen, where the group is tapped; then runs the jobs that screen starts.
     */
    static int placeFavWidget(Class<? extends AppWidgetProvider> provider, int group) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName cn = new ComponentName(app, provider);
        XmlResourceParser xml = app.getPackageManager().getReceiverInfo(cn, PackageManager.GET_META_DATA)
                .loadXmlMetaData(app.getPackageManager(), AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
        while (xml.next() != XmlResourceParser.START_TAG) {
        }
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = cn;
        info.initialLayout = xml.getAttributeResourceValue(ANDROID, "initialLayout", 0);
        info.configure = new ComponentName(app.getPackageName(), xml.getAttributeValue(ANDROID, "configure"));
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        widgets.addInstalledProvider(info);
        int id = nextWidgetId++;
        widgets.bindAppWidgetId(id, cn);

        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setComponent(info.configure)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        ActivityFavWidgetConfiguration screen = Robolectric.buildActivity(ActivityFavWidgetConfiguration.class, configure).setup().get();
        ListView groups = screen.getListView();
        for (int i = 0; i < groups.getCount(); i++) {
            if (groups.getItemIdAtPosition(i) == group)
                groups.performItemClick(null, i, group);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        runJobs();
        return id;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Loaders, tasks and pictures arrive from worker threads: lets time pass (Picasso's dispatcher
     * and other handlers post on a delay) and idles the main looper until the condition holds.
     */
    static void waitFor(BooleanSupplier condition) {
        long end = System.nanoTime() + 20_000_000_000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean())
                return;
            if (System.nanoTime() > end)
                fail("timed out");
            sleep(20);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    static <T> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (type.isInstance(f))
                return type.cast(f);
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The dialog of the dialog fragment shown under this tag. */
    static Dialog dialog(FragmentActivity activity, String tag) {
        idle();
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The activity's options menu, built as the action bar builds it. */
    static MenuBuilder menu(Activity activity) {
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        return menu;
    }

    /** Selects a visible item of the activity's options menu. */
    static void clickMenu(Activity activity, int itemId) {
        MenuItem item = menu(activity).findItem(itemId);
        assertTrue(item.isVisible());
        activity.onOptionsItemSelected(item);
        idle();
    }

    /** Taps the preference's row in the settings list. */
    static Preference clickPref(PreferenceActivity activity, String key) {
        Preference pref = activity.findPreference(key);
        ListView list = activity.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == pref) {
                list.performItemClick(null, i, adapter.getItemId(i));
                idle();
                return pref;
            }
        }
        throw new AssertionError("no row for " + key);
    }

    /** Taps a list preference's row, then the entry in its dialog. */
    static Preference choose(PreferenceActivity activity, String key, int entry) {
        Preference pref = clickPref(activity, key);
        shadowOf((android.app.AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(entry);
        idle();
        return pref;
    }

    /** The notification with this id, or null. */
    static Notification notification(int id) {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    /** The text of the notification with this id, or null. */
    static String notificationText(int id) {
        Notification n = notification(id);
        return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    /** Wi-Fi connects or drops. */
    static void wifi(boolean up) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }
}
