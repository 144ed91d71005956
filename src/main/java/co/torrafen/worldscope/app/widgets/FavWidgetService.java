/*
 * Draws one favorites widget in the background. start() queues a job carrying the widget id, an
 * action and a button-visibility flag. onHandleWork moves the widget's stored row for PREV or
 * NEXT, then rebuilds the views. Each widget's group and current row live in
 * WorldscopePreferences, keyed by widget id. navigate writes the row. loadWebcamImage reads and
 * repairs it, then loads that webcam's image from the favorites content provider. Each job updates
 * the widget twice: first showing progress, then showing the image, with refresh, home, next and
 * previous buttons wired to PendingIntents.
 */
package co.torrafen.worldscope.app.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import co.torrafen.worldscope.app.Activity.ActivityWebcamImage;
import co.torrafen.worldscope.app.R;
import co.torrafen.worldscope.app.WorldscopeApplicationBase;
import co.torrafen.worldscope.app.WorldscopeBroadcastReceiver;
import co.torrafen.worldscope.app.WorldscopePreferences;
import co.torrafen.worldscope.app.lib.xml.WebcamExtended;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

public class FavWidgetService extends BaseJobIntentService {
    /**
     * Both fields are set at the start of each onHandleWork. bindButtons reads buttonsVisible, so
     * the flag is read before any views are built.
     */
    WorldscopePreferences preferences;
    boolean buttonsVisible;

    /**
     * The id and action are optional. Without an id, onHandleWork reads INVALID_APPWIDGET_ID. A
     * null flag is stored as a null extra, and getBooleanExtra then falls back to the stored
     * preference.
     */
    public static void start(Context context, String action, Integer appWidgetId, Boolean buttonsVisible) {
        Intent i = new Intent(context, FavWidgetService.class);
        i.putExtra(FavWidgetProvider.EXTRA_BUTTONS_VISIBLE, buttonsVisible);
        if (appWidgetId != null) {
            i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        }

        if (action != null) {
            i.setAction(action);
        }

        // Every widget shares JOB_ID_FAVWIDGET, so all widget work runs through this service's
        // single queue, one intent at a time.
        enqueueWork(context, FavWidgetService.class, JOB_ID_FAVWIDGET, i);
    }

    /**
     * Turns the current favorites row into a WebcamExtended. The cursor must already sit on a row
     * that has the named columns.
     */
    public static WebcamExtended getFromCursor(Cursor cursor) {

        long webcamId = cursor.getLong(cursor.getColumnIndex("webcamid"));
        long rowid = cursor.getLong(cursor.getColumnIndex("_id"));
        // The fixed -1 and 0L fill two constructor slots. The row's _id is not passed here; it is
        // set afterwards as rowid.
        WebcamExtended webcam = new WebcamExtended(-1,
                webcamId,
                cursor.getString(cursor.getColumnIndex("title")),
                cursor.getString(cursor.getColumnIndex("country")),
                cursor.getString(cursor.getColumnIndex("city")),
                cursor.getDouble(cursor.getColumnIndex("latitude")),
                cursor.getDouble(cursor.getColumnIndex("longitude")),
                cursor.getString(cursor.getColumnIndex("url")),
                cursor.getString(cursor.getColumnIndex("url_original")),
                cursor.getString(cursor.getColumnIndex("url_direct")),
                cursor.getInt(cursor.getColumnIndex("direct_interval")),
                0L,
                cursor.getString(cursor.getColumnIndex("timezone_offset")),
                cursor.getString(cursor.getColumnIndex("url_video")),
                cursor.getString(cursor.getColumnIndex("url_timelapse")));
        webcam.setActive(true);
        webcam.setRowid(rowid);
        // Any custom_webcam value above 0 marks the webcam as custom. url_original is used both in
        // the constructor and as the standard-size image URL.
        webcam.setIsCustom(cursor.getInt(cursor.getColumnIndex("custom_webcam")) > 0);
        webcam.setStandardSizeImage_url(cursor.getString(cursor.getColumnIndex("url_original")));

        return webcam;
    }

    @Override
    protected void onHandleWork(Intent intent) {
        preferences = WorldscopePreferences.getInstance(this);
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(this);
        // The extra wins when present. Otherwise the stored preference decides.
        buttonsVisible = intent.getBooleanExtra(FavWidgetProvider.EXTRA_BUTTONS_VISIBLE, preferences.getWidgetbuttonsVisible());

        // AppWidgetManager.INVALID_APPWIDGET_ID (0) is read when the extra is absent.
        int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        try {

            // Previous view
            if (FavWidgetProvider.ACTION_PREV.equalsIgnoreCase(intent.getAction())) {
                navigate(appWidgetId, true);
            }

            // Next view
            if (FavWidgetProvider.ACTION_NEXT.equalsIgnoreCase(intent.getAction())) {
                navigate(appWidgetId, false);
            }

            // Current view (Refresh button clicked)
            if (FavWidgetProvider.ACTION_CURRENT.equalsIgnoreCase(intent.getAction())) {
            }

            AppWidgetManager manager = AppWidgetManager.getInstance(this);
            // The layout comes from the widget's own provider info, so the same code serves both
            // widget sizes.
            AppWidgetProviderInfo info = manager.getAppWidgetInfo(appWidgetId);

            // show buttons on widget
            RemoteViews remoteView = new RemoteViews(getPackageName(), info.initialLayout);

            remoteView = bindButtons(remoteView, this, appWidgetId);

            // The first update hides the image and shows the progress wrapper before the slow
            // image load starts.
            remoteView.setViewVisibility(R.id.ibtn, View.GONE);
            remoteView.setViewVisibility(R.id.progress_wrapper, View.VISIBLE);
            widgetManager.updateAppWidget(appWidgetId, remoteView);

            remoteView = loadWebcamImage(remoteView, appWidgetId);

            // The second update hides the progress wrapper and pushes the image, or the hidden
            // image view if nothing loaded.
            remoteView.setViewVisibility(R.id.progress_wrapper, View.INVISIBLE);
            widgetManager.updateAppWidget(appWidgetId, remoteView);

        } catch (Exception ex) {
        }
    }

    private RemoteViews bindButtons(RemoteViews remoteView, Context context, int appWidgetId) {
        // With buttons off, the icons become a 1x1 drawable. The buttons still get the click
        // intents below.
        if (!buttonsVisible) {
            remoteView.setImageViewResource(R.id.btnRefresh, R.drawable.dot1x1);
            remoteView.setImageViewResource(R.id.btnNext, R.drawable.dot1x1);
            remoteView.setImageViewResource(R.id.btnPrev, R.drawable.dot1x1);
            remoteView.setImageViewResource(R.id.btnHome, R.drawable.dot1x1);
        } else {
            remoteView.setImageViewResource(R.id.btnRefresh, R.drawable.ic_action_refresh);
            remoteView.setImageViewResource(R.id.btnNext, R.drawable.ic_next);
            remoteView.setImageViewResource(R.id.btnPrev, R.drawable.ic_prev);
            remoteView.setImageViewResource(R.id.btnHome, R.drawable.ic_home_widget);
        }

        Intent broadcastRefreshIntent = new Intent(this, FavWidgetProvider.class);
        broadcastRefreshIntent.setAction(FavWidgetProvider.ACTION_REFRESHALL);
        broadcastRefreshIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

        // The refresh button broadcasts ACTION_CURRENT to WorldscopeBroadcastReceiver. Using
        // appWidgetId as the request code keeps one PendingIntent per widget, and
        // FLAG_CANCEL_CURRENT replaces the old one on each redraw.
        Intent broadcastCurrentIntent = new Intent(this, WorldscopeBroadcastReceiver.class);
        broadcastCurrentIntent.setAction(FavWidgetProvider.ACTION_CURRENT);
        broadcastCurrentIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        remoteView.setOnClickPendingIntent(R.id.btnRefresh, PendingIntent.getBroadcast(context, appWidgetId, broadcastCurrentIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE));

        try {
            // The main activity is found by name, so it must be the class package-name +
            // ".ActivityMain". If that class is not found, the home button gets no click action
            // and the error is logged.
            Class<?> cls = Class.forName(getPackageName() + ".ActivityMain");
            Intent intentBrowser = new Intent(this, cls);
            remoteView.setOnClickPendingIntent(R.id.btnHome, PendingIntent.getActivity(context, 0, intentBrowser, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
        } catch (ClassNotFoundException ex) {
            Log.e("WorldScope", ex.getMessage());
        }

        // Next and previous share the widget's request code with refresh. Their different actions
        // keep the three PendingIntents apart.
        Intent broadcastNextIntent = new Intent(this, WorldscopeBroadcastReceiver.class);
        broadcastNextIntent.setAction(FavWidgetProvider.ACTION_NEXT);
        broadcastNextIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        remoteView.setOnClickPendingIntent(R.id.btnNext, PendingIntent.getBroadcast(context, appWidgetId, broadcastNextIntent, PendingIntent.FLAG_MUTABLE));

        Intent broadcastPrevIntent = new Intent(this, WorldscopeBroadcastReceiver.class);
        broadcastPrevIntent.setAction(FavWidgetProvider.ACTION_PREV);
        broadcastPrevIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        remoteView.setOnClickPendingIntent(R.id.btnPrev, PendingIntent.getBroadcast(context, appWidgetId, broadcastPrevIntent, PendingIntent.FLAG_MUTABLE));

        return remoteView;
    }

    private RemoteViews loadWebcamImage(RemoteViews remoteView, int appWidgetId) {
        WorldscopePreferences preferences = WorldscopePreferences.getInstance(this);

        // Reads the widget's group and its last shown row, then queries all favorites of that
        // group.
        int selectedGroupId = preferences.getWidgetFavgroup(appWidgetId);
        long rowid = preferences.getWidgetRowid(appWidgetId);
        Cursor cursor = null;
        try {
            Uri uri = Uri.parse("content://" +
                    ((WorldscopeApplicationBase) this.getApplicationContext()).getAuthority() + "/favorites/" + selectedGroupId
            );
            String[] projection = new String[8];
            projection[0] = "_id";
            projection[1] = "title";
            projection[2] = "webcamid";
            projection[3] = "url_original";
            projection[4] = "custom_webcam";
            projection[5] = "recordmodified";
            projection[6] = "url_direct";
            projection[7] = "direct_interval";

            cursor = this.getContentResolver().query(
                    uri,
                    projection,
                    null, null, null);

            if (cursor != null && cursor.getCount() > 0) {

                // Steps until the stored rowid is found. If it is absent, the cursor ends after
                // the last row and the next check wraps to the first. For example, with ids 5, 8
                // and 9 and a stored 7, the widget shows 5 and saves 5.
                while (cursor.moveToNext() && cursor.getLong(cursor.getColumnIndex("_id")) != rowid) {
                }

                if (cursor.isAfterLast()) {
                    cursor.moveToFirst();
                }

                // Saving the row here repairs a stale stored id, so later navigation starts from a
                // row that exists.
                preferences.setWidgetRowid(appWidgetId, cursor.getLong(cursor.getColumnIndex("_id")));

                try {
                    Intent i = new Intent(this, ActivityWebcamImage.class);
                    int position = cursor.getPosition();
                    String url_direct = cursor.getString(cursor.getColumnIndex("url_direct"));
                    String url_original = cursor.getString(cursor.getColumnIndex("url_original"));

                    // Builds every row of the group, in cursor order, into the viewer's list.
                    // position is the index of the shown row, so the viewer opens on it.
                    Parcelable[] webcamlist = new Parcelable[cursor.getCount()];
                    // Rewinds to before the first row so the loop visits every row from index 0.
                    cursor.moveToPosition(-1);
                    int wcPos = 0;
                    while (cursor.moveToNext()) {
                        webcamlist[wcPos] = getFromCursor(cursor);
                        wcPos++;
                    }

                    i.putExtra("EXTRA_DAYLIGHT_IMAGE", false);

                    i.putExtra("EXTRA_WEBCAMLIST", webcamlist);
                    i.putExtra("EXTRA_POSITION", position);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

                    // The request code is the widget id, so each widget opens the viewer with its
                    // own list and position.
                    remoteView.setOnClickPendingIntent(R.id.ibtn, PendingIntent.getActivity(this, appWidgetId, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));

                    Bitmap bmp = null;

                    // Tries the direct URL first, skipping both caches so each refresh fetches a
                    // new frame. The size 420x315 is a 4:3 ratio.
                    try {
                        bmp = Picasso.with(this)
                                .load(Uri.parse(url_direct))
                                .resize(420, 315)
                                .networkPolicy(NetworkPolicy.NO_CACHE)
                                .memoryPolicy(MemoryPolicy.NO_CACHE)
                                .get();
                    } catch (Exception ex) {
                    }

                    // fall back to the original image url
                    if (bmp == null) {
                        bmp = Picasso.with(this)
                                .load(Uri.parse(url_original))
                                .resize(420, 315)
                                .networkPolicy(NetworkPolicy.NO_CACHE)
                                .memoryPolicy(MemoryPolicy.NO_CACHE)
                                .get();
                    }

                    // A failed load leaves the image view invisible rather than showing an old
                    // bitmap.
                    if (bmp != null) {
                        remoteView.setImageViewBitmap(R.id.ibtn, bmp);
                        remoteView.setViewVisibility(R.id.ibtn, View.VISIBLE);
                    } else {
                        remoteView.setViewVisibility(R.id.ibtn, View.INVISIBLE);
                    }
                } catch (Exception ex) {
                }
            }
        } catch (Exception ex) {
            // A failed query returns the views as they were. The finally block still closes the
            // cursor.
            return remoteView;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return remoteView;
    }

    /**
     * Moves the widget's stored row one step within its group, wrapping at both ends. With ids 5,
     * 8 and 9, going forward from 9 wraps to 5, and going back from 5 wraps to 9. Exceptions are
     * not caught here; they reach onHandleWork's handler, which then skips the redraw.
     */
    void navigate(int appWidgetId, boolean back) {

        WorldscopePreferences wp = WorldscopePreferences.getInstance(this);
        int selectedGroupId = wp.getWidgetFavgroup(appWidgetId);
        Cursor cursor = null;

        try {
            long rowid = wp.getWidgetRowid(appWidgetId);

            Uri uri = Uri.parse("content://" +
                    ((WorldscopeApplicationBase) this.getApplicationContext()).getAuthority() + "/favorites/" + selectedGroupId
            );
            String[] projection = new String[1];
            projection[0] = "_id";

            cursor = this.getContentResolver().query(
                    uri,
                    projection,
                    null, null, null);

            if (cursor != null && cursor.getCount() > 0) {

                // If the stored id is missing, the cursor ends after the last row. Going back then
                // lands on the last row, and going forward wraps to the first.
                while (cursor.moveToNext() && cursor.getLong(cursor.getColumnIndex("_id")) != rowid) {
                }

                if (back)
                    cursor.moveToPrevious();
                else
                    cursor.moveToNext();

                // wrap around at either end of the list
                if (cursor.isAfterLast() || cursor.isBeforeFirst()) {
                    if (back)
                        cursor.moveToLast();
                    else
                        cursor.moveToFirst();
                }

                // Only the new row id is saved. The redraw in onHandleWork loads and shows it.
                wp.setWidgetRowid(appWidgetId, cursor.getLong(cursor.getColumnIndex("_id")));
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }
}
