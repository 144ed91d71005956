package co.torrafen.worldscope.app;

import android.app.Activity;
import android.app.Application;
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
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ListView;

import co.torrafen.worldscope.app.Activity.ActivityFavWidgetConfiguration;
import co.torrafen.worldscope.app.api.WindyAdapter;
import co.torrafen.worldscope.app.api.lookr.model.webcam.Webcam;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowJobScheduler;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for the wallpaper and widget tests: Robolectric's JobScheduler drops the work
 * that JobIntentService enqueues, so {@link Jobs} keeps it and {@link #runJobs()} hands it to the
 * service as the system would; background tasks run on real threads and {@link #waitFor} idles
 * the main looper until their results have arrived.
 */
final class WallpaperHost {

    static final String ANDROID = "http://schemas.android.com/apk/res/android";

    /** JobScheduler that keeps the enqueued work items. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class Jobs extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        static final List<JobWorkItem> work = new ArrayList<>();

        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem item) {
            work.add(item);
            return super.enqueue(job, item);
        }
    }

    private WallpaperHost() {
    }

    /**
     * A fresh app for each test: the preference and database singletons let go of the last test's
     * context, the app points at the stand-in, and background data is allowed as on any device
     * since Android 4.
     */
    static Application app() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (Class<?> c : new Class<?>[]{WorldscopePreferences.class, WorldscopeDatabaseHelper.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            if (f.get(null) instanceof android.database.sqlite.SQLiteOpenHelper)
                ((android.database.sqlite.SQLiteOpenHelper) f.get(null)).close();
            f.set(null, null);
        }
        Jobs.work.clear();
        StandIn.pointApp(app);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setBackgroundDataSetting(true);
        return app;
    }

    static WorldscopePreferences prefs() {
        return WorldscopePreferences.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Puts the stand-in's webcams into a favourites group, in this order, as "add to favourites" does. */
    static void addFavourites(int group, long... ids) throws Exception {
        SQLiteDatabase db = WorldscopeDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
        for (long id : ids) {
            Webcam w = new WindyAdapter().getService().getMultiple("webcam=" + id, "limit=1,0").getResult().webcams.get(0);
            WorldscopeDatabaseHelper.FavoritesHelper.insertOrUpdateFavorite(db, w.toOldWebcam(), group, false);
            Thread.sleep(2);        // each favourite gets its own sortorder (the time it was added)
            SystemClock.sleep(2);
        }
    }

    /** Runs every enqueued job, and the jobs these enqueue, in order; returns their intents. */
    static List<Intent> runJobs() throws Exception {
        List<Intent> ran = new ArrayList<>();
        while (!Jobs.work.isEmpty()) {
            Intent intent = Jobs.work.remove(0).getIntent();
            Class<?> cls = Class.forName(intent.getComponent().getClassName());
            Service service = (Service) Robolectric.buildService(cls.asSubclass(Service.class)).create().get();
            Method handle = cls.getDeclaredMethod("onHandleWork", Intent.class);
            handle.setAccessible(true);
            Throwable[] failed = new Throwable[1];
            Thread worker = new Thread(() -> {      // the system runs the work off the main thread
                try {
                    handle.invoke(service, intent);
                } catch (Throwable t) {
                    failed[0] = t;
                }
            });
            worker.start();
            worker.join();
            if (failed[0] != null)
                throw new AssertionError(failed[0]);
            ran.add(intent);
            shadowOf(Looper.getMainLooper()).idle();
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

    /** Idles the main looper until the condition holds (background tasks post their results there). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The text of the notification with this id, or null. */
    static String notificationText(int id) {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(id);
        return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }
}
