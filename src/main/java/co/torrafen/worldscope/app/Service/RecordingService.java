/*
 * Captures webcam snapshots for the recordings list as queued background work and reschedules
 * itself with an alarm. start() enqueues an intent, and onHandleWork chooses a path from its
 * action. The save-one action captures a single webcam at once. Any other action cancels the
 * pending alarm, honours the pause and Wi-Fi-only preferences, and captures every active recording
 * whose interval has elapsed. It then reads the minimum interval to arm the next alarm, or
 * releases the receiver's locks, and updates the ongoing notification. saveRecordingImages
 * downloads each image, prunes old files, writes a JPEG and stamps last_recorded.
 */
package co.torrafen.worldscope.app.Service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import co.torrafen.worldscope.app.R;
import co.torrafen.worldscope.app.WorldscopeApplicationBase;
import co.torrafen.worldscope.app.WorldscopeBroadcastReceiver;
import co.torrafen.worldscope.app.WorldscopeDatabaseHelper;
import co.torrafen.worldscope.app.WorldscopePreferences;
import co.torrafen.worldscope.app.lib.Util.Globals;
import co.torrafen.worldscope.app.widgets.BaseJobIntentService;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class RecordingService extends BaseJobIntentService {
    WorldscopePreferences preferences;
    NotificationManager notificationManager;
    Boolean enabled = true;
    boolean scheduledRun = false;
    boolean started = false;
    boolean stopped = false;
    AlarmManager alarmManager;
    PendingIntent alarmIntent;
    ConnectivityManager connectivityManager;

    /**
     * The action selects the branch in onHandleWork. The webcam id is attached only when non-null;
     * onHandleWork reads it with a default of -1.
     */
    public static void start(Context context, String action, Long webcamId) {
        Intent i = new Intent(context, RecordingService.class);
        i.setAction(action);
        if (webcamId != null)
            i.putExtra("EXTRA_WEBCAM_WEBCAMID", webcamId);
        RecordingService.enqueueWork(context, RecordingService.class, JOB_ID_RECORDING, i);
    }

    @Override
    public void onCreate() {
        preferences = WorldscopePreferences.getInstance(this);
        Globals.inicijalizirajGlobals(this, preferences.getLanguage(), preferences.getCountry());
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Request code 0 and the same action give the same PendingIntent on every run, so the
        // cancel in onHandleWork matches the alarm armed by an earlier run. If creation throws,
        // alarmIntent stays null and that cancel is skipped.
        Intent alarmIntentIntent = new Intent("torrafen.WorldScope.ACTION_RECORDINGS_SCHEDULED");
        try {
            alarmIntent = PendingIntent.getBroadcast(this, 0, getImplicitBroadcastIntent(this, alarmIntentIntent), PendingIntent.FLAG_MUTABLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // The save-one path queries the table directly by webcam id and returns straight away. It
        // skips the pause, Wi-Fi and interval checks, does not reschedule and leaves the
        // notification untouched. A missing extra queries webcamid=-1.
        if ("torrafen.WorldScope.ACTION_RECORDINGS_SAVE_ONE".equalsIgnoreCase(intent.getAction())) {
            try {
                long webcamId = intent.getLongExtra("EXTRA_WEBCAM_WEBCAMID", -1L);
                if ("torrafen.WorldScope.ACTION_RECORDINGS_SAVE_ONE".equalsIgnoreCase(intent.getAction())) {
                    SQLiteDatabase sqldb = WorldscopeDatabaseHelper.getInstance(this).getReadableDatabase();
                    Cursor c = sqldb.query("recordings", null, "webcamid=" + webcamId, null, null, null, null);
                    saveRecordingImages(c);
                    c.close();
                }
            } catch (Exception e) {
                Log.e("WorldScope", e.getMessage());
            }
            return;
        }

        // The alarm is cancelled before anything else, so a paused run returns with no alarm
        // pending and recording stays stopped until another start.
        if (alarmIntent != null)
            alarmManager.cancel(alarmIntent);

        // A count of 0 cancels the ongoing notification. The wake and Wi-Fi locks are not released
        // on this path.
        if (preferences.getRecordingsPaused()) {
            showRecordingsNotification(0);
            return;
        }

        scheduledRun = "torrafen.WorldScope.ACTION_RECORDINGS_SCHEDULED".equalsIgnoreCase(intent.getAction());

        // when wifiOnly == false, it means mobile and Wi-fi networks are allowed - then always record
        // when wifiOnly == true check whether WifiNetworkInfo is connected
        if (!preferences.getWiFiOnly() || connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()) {
            Uri uriRecordings = Uri.parse("content://" + ((WorldscopeApplicationBase) getApplicationContext()).getAuthority() + "/recordings");
            // Column names go in as format arguments and the current time as a literal. A row is
            // due when now - last_recorded >= interval, for example 1,000,000 - 940,000 = 60,000
            // >= 60,000.
            String clause = String.format("%1$s>0 and %2$s-%3$s>=%4$s", "active", System.currentTimeMillis(), "last_recorded", "interval");
            Cursor c = this.getContentResolver().query(uriRecordings, null, clause, null, null);
            if (c != null) {
                if (c.getCount() > 0)
                    saveRecordingImages(c);
                c.close();
            }
        }
        // The alarm below is still armed even when capture was skipped for lack of Wi-Fi. The flag
        // records that a run was skipped this way.
        if (preferences.getWiFiOnly() && !connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()) {
            preferences.setWaitWifiAvailable(true);
        }
        int cnt = 0;
        long miniInterval = 0;
        Uri uriMiniInterval = Uri.parse("content://" + ((WorldscopeApplicationBase) getApplicationContext()).getAuthority() + "/mininterval");
        // The first column of the first row is used as the delay in milliseconds. The row count
        // becomes the number shown in the notification.
        Cursor c = getContentResolver().query(uriMiniInterval, null, null, null, null);
        if (c != null) {
            cnt = c.getCount();
            if (cnt > 0) {
                c.moveToNext();
                miniInterval = c.getLong(0);
            }
            c.close();
        }
        if (cnt > 0) {
            // ELAPSED_REALTIME does not wake the device, so the run fires when it is next awake. A
            // delay of 300,000 schedules the next pass five minutes from now.
            long nextTime = SystemClock.elapsedRealtime() + miniInterval;
            alarmManager.set(AlarmManager.ELAPSED_REALTIME, nextTime, alarmIntent);
        } else {
            // With no rows, no alarm is armed, so the broadcast receiver's static locks are
            // released here. isHeld is checked first because releasing a lock that is not held
            // throws.
            if (WorldscopeBroadcastReceiver.wakeLock != null && WorldscopeBroadcastReceiver.wakeLock.isHeld()) {
                WorldscopeBroadcastReceiver.wakeLock.release();
            }
            if (WorldscopeBroadcastReceiver.wifiLock != null && WorldscopeBroadcastReceiver.wifiLock.isHeld()) {
                WorldscopeBroadcastReceiver.wifiLock.release();
            }
        }
        showRecordingsNotification(cnt);
    }

    /**
     * The cursor must be positioned before its first row and must contain url and webcamid
     * columns. One timestamp serves the whole pass, so every image saved in a pass shares a file
     * name and last_recorded value. An IOException skips only that row, while any other exception
     * ends the loop. The update broadcast is sent in every case, sticky so later receivers still
     * see it.
     */
    private void saveRecordingImages(Cursor c) {
        try {
            int colUrl = c.getColumnIndex("url");
            int colId = c.getColumnIndex("webcamid");
            long currentTimeMillis = System.currentTimeMillis();
            Uri uriRecordings = Uri.parse("content://" + ((WorldscopeApplicationBase) getApplicationContext()).getAuthority() + "/recordings");
            ContentResolver resolver = getContentResolver();
            ContentValues cv = new ContentValues();
            cv.put("last_recorded", currentTimeMillis);
            while (c.moveToNext()) {
                try {
                    String url = c.getString(colUrl);
                    long webcamid = c.getLong(colId);

                    Uri u = Uri.parse(url);
                    // get() downloads synchronously, which is allowed on the job's worker thread.
                    // Disabling both caches makes every capture fetch a fresh image.
                    Bitmap bmp = Picasso.with(this).load(u)
                            .networkPolicy(NetworkPolicy.NO_CACHE)
                            .memoryPolicy(MemoryPolicy.NO_CACHE)
                            .get();

                    // For webcam 42 this gives RECORDINGS_IMAGE_FOLDER/42/1234567890123.jpg.
                    String filePath = String.format("%s/%d", Globals.RECORDINGS_IMAGE_FOLDER, webcamid);
                    String fileName = String.format("%d.jpg", currentTimeMillis);
                    // Pruning runs before the new file is written. With a limit of 10 and 10
                    // files, nothing is deleted and the save makes 11; the next pass deletes one
                    // and saves one, so the folder stays at 11.
                    int maxImages = preferences.getTimelapseImagesLimit();
                    if (maxImages > 0)
                        deleteOldImages(filePath, maxImages);
                    // last_recorded is stamped only when a file was written, so a failed download
                    // leaves the row due on the next pass.
                    if (saveBitmap(filePath, fileName, bmp)) {
                        resolver.update(uriRecordings, cv, "webcamid=" + webcamid, null);
                    }
                } catch (IOException e) {
                    Log.e("WorldScope", "RecordingService ", e);
                }
            }
        } catch (Exception e) {
            Log.e("WorldScope", e.getMessage());
        }
        Intent i = new Intent("co.torrafen.worldscope.app.ACTION_RECORDING_UPDATED");
        sendStickyBroadcast(i);
    }

    private void deleteOldImages(String dirName, int maxImageCount) {
        File folder = new File(dirName);
        String[] fileNames = folder.list();
        if (fileNames != null && fileNames.length > maxImageCount) {
            // file names are timestamps, so the oldest sort first
            Arrays.sort(fileNames, 0, fileNames.length);
            // The first length - maxImageCount sorted names are deleted. For example, 13 files
            // with a limit of 10 removes the 3 oldest.
            for (int i = 0; i < fileNames.length - maxImageCount; i++) {
                new File(dirName, fileNames[i]).delete();
            }
        }
    }

    /**
     * Returns false when the folder cannot be created or the bitmap is null. The stream is closed
     * in finally, and write errors propagate as IOException to the per-row catch in
     * saveRecordingImages.
     */
    private boolean saveBitmap(String path, String filename, Bitmap bmp) throws IOException {
        File filePath = new File(path + "/" + filename);
        File dirsPath = new File(path);
        if (!dirsPath.exists()) {
            if (!dirsPath.mkdirs()) {
                Log.e("WorldScope", "cannot mkdirs " + dirsPath.getAbsolutePath());
                return false;
            }
        }
        if (bmp != null) {
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(filePath);
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } finally {
                if (out != null) {
                    out.close();
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Notification id 100 is fixed, so each call replaces the previous ongoing notice, and a count
     * of 0 cancels it. The main activity class is resolved by name at runtime, and
     * FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for it.
     */
    private void showRecordingsNotification(int numRecordings) {
        try {
            Class myActivityClass = Class.forName(getPackageName() + ".ActivityMain");
            Intent i = new Intent(this, myActivityClass);
            i.setFlags(i.getFlags() | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE);
            Bitmap logo = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);

            Notification.Builder builder = null;
            NotificationCompat.Builder compatBuilder = null;
            Notification n = null;

            // API 26 and later require the channel-based builder; older releases use the compat
            // builder without a channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder = new Notification.Builder(getApplicationContext(), "my_channel_01")
                        .setSmallIcon(R.drawable.ic_stat_worldscope)
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText(String.format(getString(R.string.msgRecordingsActive), "" + numRecordings))
                        .setOngoing(true)
                        .setAutoCancel(false)
                        .setContentIntent(pendingIntent)
                        .setLargeIcon(logo)
                        .setPriority(Notification.PRIORITY_DEFAULT);
                n = builder.build();
            } else {
                compatBuilder = new NotificationCompat.Builder(getApplicationContext())
                        .setSmallIcon(R.drawable.ic_stat_worldscope)
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText(String.format(getString(R.string.msgRecordingsActive), "" + numRecordings))
                        .setOngoing(true)
                        .setAutoCancel(false)
                        .setContentIntent(pendingIntent)
                        .setLargeIcon(logo)
                        .setPriority(Notification.PRIORITY_DEFAULT);
                n = compatBuilder.build();
            }

            if (numRecordings > 0)
                notificationManager.notify(100, n);
            else
                notificationManager.cancel(100);
        } catch (ClassNotFoundException e) {
            Log.e("WorldScope", e.getMessage());
        }
    }
}
