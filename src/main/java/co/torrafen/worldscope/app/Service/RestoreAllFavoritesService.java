/*
 * Restores all favorites from an XML file whose path arrives as an intent extra, running as queued
 * background work. onCreate opens the writable database once, before any work is handled.
 * onHandleWork loads the file into that database and, on success, sends a sticky favorites-updated
 * broadcast. Either way it posts a tappable notification that reports success or the exception
 * message.
 */
package co.torrafen.worldscope.app.Service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import co.torrafen.worldscope.app.R;
import co.torrafen.worldscope.app.WorldscopeDatabaseHelper;
import co.torrafen.worldscope.app.widgets.BaseJobIntentService;

public class RestoreAllFavoritesService extends BaseJobIntentService {
    /**
     * Opened once in onCreate and shared by every work item this service instance handles.
     */
    SQLiteDatabase database;

    public static void start(Context context, String favoritesXmlFile) {
        Intent i = new Intent(context, RestoreAllFavoritesService.class);
        i.putExtra("EXTRA_FAVORITES_XML_FILE", favoritesXmlFile);
        RestoreAllFavoritesService.enqueueWork(context, RestoreAllFavoritesService.class, JOB_ID_RESTORE_FAVS, i);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        database = WorldscopeDatabaseHelper.getInstance(this).getWritableDatabase();
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // A missing extra yields null, which is passed to the loader unchanged.
        String filePath = intent.getStringExtra("EXTRA_FAVORITES_XML_FILE");
        String title;
        String info;

        NotificationManager notificationManager = (NotificationManager)getSystemService(
                Context.NOTIFICATION_SERVICE);
        // Captured before the restore, so the notification shows when the work started.
        long when = System.currentTimeMillis();
        try {
            WorldscopeDatabaseHelper.FavoritesHelper.loadAllFromXml(database, filePath);
            title = getString(R.string.msgFavoritesRestored);
            // The broadcast is sent only after loading succeeds. It is sticky, so receivers
            // registered later still get it.
            Intent iBroadcast = new Intent("co.torrafen.worldscope.app.ACTION_FAVORITES_UPDATED");
            sendStickyBroadcast(iBroadcast);
            info = title;
        } catch (Exception e) {
            title = getString(R.string.msgFavoritesRestoreError);
            info = e.getMessage();
            e.printStackTrace();
        }
        try {
            Class myActivityClass = Class.forName(getPackageName() + ".ActivityMain");
            Intent i = new Intent(this, myActivityClass);
            // CLEAR_TOP with SINGLE_TOP reuses an existing main activity instead of stacking a new
            // one.
            i.setFlags(i.getFlags() | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE);
            Notification notification = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notification = new Notification.Builder(getApplicationContext(), "my_channel_01")
                        .setSmallIcon(R.drawable.ic_stat_worldscope)
                        .setContentTitle(title)
                        .setContentText(info)
                        .setWhen(when)
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true)
                        .build();
            } else {
                notification = new NotificationCompat.Builder(getApplicationContext())
                        .setSmallIcon(R.drawable.ic_stat_worldscope)
                        .setContentTitle(title)
                        .setContentText(info)
                        .setWhen(when)
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true)
                        .build();
            }

            // Fixed id 101 makes each restore replace the previous result, separate from the
            // recording notification's id 100.
            notificationManager.notify(101, notification);

        } catch (ClassNotFoundException e) {
            Log.e("WorldScope", e.getMessage());
        }
    }
}
