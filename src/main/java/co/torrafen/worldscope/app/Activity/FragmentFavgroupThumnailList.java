/*
 * Shows favorite groups as thumbnails. The superclass asks createAllFoldersLoader for a loader,
 * and this class returns FavgroupListLoader. That loader queries the groups that have at least one
 * favorite and builds one record per group, holding the group's total count and up to four image
 * URLs taken from its first favorites in sort order. The loader caches the last list it delivered
 * and hands it back on start. It queries again only when its content has changed or nothing is
 * cached. A receiver that is registered only between onResume and onPause restarts the loader
 * whenever the favorites-updated broadcast arrives.
 */
package co.torrafen.worldscope.app.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.AsyncTaskLoader;

import co.torrafen.worldscope.app.HeaderData;
import co.torrafen.worldscope.app.WorldscopeDatabaseHelper;
import co.torrafen.worldscope.app.lib.xml.WebcamStandard;

import java.util.ArrayList;

public class FragmentFavgroupThumnailList extends FragmentThumbnailList {
    /**
     * Created in onCreate; registered in onResume and unregistered in onPause.
     */
    private ListChangeBroadcastReceiver changeReceiver;
    private IntentFilter changeFilter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.changeFilter = new IntentFilter();
        this.changeFilter.addAction("co.torrafen.worldscope.app.ACTION_FAVORITES_UPDATED");
        this.changeReceiver = new ListChangeBroadcastReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering for a sticky action delivers the last sticky broadcast right away. A rename
        // made while this fragment was paused therefore still reloads the list on resume.
        if (this.changeReceiver != null)  getActivity().registerReceiver(this.changeReceiver, this.changeFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered. That exception is caught and only logged.
            if (this.changeReceiver != null)  getActivity().unregisterReceiver(this.changeReceiver);
        } catch (IllegalArgumentException e) {
            Log.e("WorldScope", e.getMessage());
        }

    }

    @Override
    protected AsyncTaskLoader<ArrayList<HeaderData.HeaderListsData>> createAllFoldersLoader(boolean forceRefresh) {
        return new FragmentFavgroupThumnailList.FavgroupListLoader(getActivity(), forceRefresh);
    }

    private static class FavgroupListLoader extends AsyncTaskLoader<ArrayList<HeaderData.HeaderListsData>> {


        /**
         * If a failure occurs before this list is created, queryGroups returns this field's
         * earlier value, which is null on a fresh loader. If a failure occurs inside the loop, it
         * returns the groups added so far.
         */
        ArrayList<HeaderData.HeaderListsData> result = null;
        boolean forceRefresh;

        public FavgroupListLoader(FragmentActivity activity, boolean forceRefresh) {
            super(activity);
            this.forceRefresh = forceRefresh;
        }

        public ArrayList<HeaderData.HeaderListsData> queryGroups() {
            Cursor cursor = null;
            Cursor favoritesCursor = null;
            SQLiteDatabase db = null;

            try {

                WorldscopeDatabaseHelper databaseHelper = WorldscopeDatabaseHelper.getInstance(getContext());
                db = databaseHelper.getReadableDatabase();

                // The %n$s placeholders are the column aliases that String.format fills in below.
                // For example, a group titled "Alps" with 3 favorites yields title_and_count "Alps
                // (3)" and favorites_count 3.
                String qrystr = "SELECT GROUPS._id AS %1$s, GROUPS.title, GROUPS.title || ' (' || COUNT(FAVORITES.favgroup) || ')' as %2$s, COUNT(FAVORITES.favgroup) as %3$s " +
                        " FROM GROUPS LEFT OUTER JOIN FAVORITES ON FAVORITES.favgroup = GROUPS._id" +
                        " GROUP BY GROUPS._id, GROUPS.title";
                // The left join keeps groups that have no favorites with a count of 0. HAVING
                // removes them, so only non-empty groups are listed.
                qrystr = qrystr + " having COUNT(FAVORITES.favgroup)>0";

                String qry =  String.format(qrystr, "_id", "title_and_count", "favorites_count");

                cursor = db.rawQuery(qry, null);

                // The row count sets only the list's initial capacity.
                this.result = new ArrayList<HeaderData.HeaderListsData>(cursor.getCount());

                // A new cursor sits before its first row, and moving to a negative position keeps
                // it there. The loop's moveToNext therefore starts at row 0.
                cursor.move(-1);

                int column_index_count = cursor.getColumnIndex("favorites_count");
                int column_index_title = cursor.getColumnIndex("title");
                int column_index_groupid = cursor.getColumnIndex("_id");

                while (cursor.moveToNext()) {
                    int groupId = cursor.getInt(column_index_groupid);
                    // Ordered by sortorder with a limit of "4", so a group contributes at most its
                    // first four favorites. groupId is an int, so the selection string holds only
                    // a number.
                    favoritesCursor = db.query("favorites",
                            new String[] {"custom_webcam", "url_original", "webcamid" },
                            "favgroup=" + groupId, null, null, null, "sortorder", "4");

                    int column_index_custom_webcam = favoritesCursor.getColumnIndex("custom_webcam");
                    int column_index_url_original = favoritesCursor.getColumnIndex("url_original");
                    int column_index_webcamid = favoritesCursor.getColumnIndex("webcamid");


                    HeaderData.HeaderFavgroupsData record = new HeaderData.HeaderFavgroupsData();
                    record.akcija = WebcamlistLoader.Akcija.CMD_LIST_FAVORITES;
                    record.favgroup_id = groupId;
                    // webcamCount is the group's full favorite count, while urls holds at most
                    // four entries.
                    record.webcamCount = cursor.getInt(column_index_count);
                    record.title = cursor.getString(column_index_title);
                    this.result.add(record);

                    favoritesCursor.move(-1);
                    while (favoritesCursor.moveToNext()) {
                        // A custom webcam uses its stored original URL. Any other favorite gets a
                        // URL built from its webcamid, using the daylight variant when the static
                        // daylightThumbnails flag is set.
                        boolean custom = favoritesCursor.getInt(column_index_custom_webcam) > 0;
                        if (custom) {
                            record.urls.add(favoritesCursor.getString(column_index_url_original));

                        } else {
                            if (FragmentThumbnailList.daylightThumbnails) {
                                record.urls.add(WebcamStandard.getDaylightImageUrl(favoritesCursor.getLong(column_index_webcamid)));
                            } else {
                                record.urls.add(WebcamStandard.getImageUrl(favoritesCursor.getLong(column_index_webcamid)));
                            }
                        }
                    }
                    // Closing the cursor on each pass keeps at most one favorites cursor open. The
                    // finally block covers a cursor left open if an exception interrupts a group.
                    if (favoritesCursor != null) favoritesCursor.close();
                }

            } catch (Exception ex) {
                Log.e("WorldScope", ex.getMessage());
            } finally {
                if (cursor != null) cursor.close();
                if (favoritesCursor != null) favoritesCursor.close();
            }
            return result;
        }

        @Override
        public ArrayList<HeaderData.HeaderListsData> loadInBackground() {
            // Runs on the loader's background thread, so the database query stays off the main
            // thread.
            return this.queryGroups();

        }

        @Override
        public void deliverResult(ArrayList<HeaderData.HeaderListsData> data) {
            // Both normal delivery and onStartLoading's redelivery go through deliverData, so the
            // caching and cleanup rules are kept in one place.
            deliverData(data);
        }

        @Override
        public void onCanceled(ArrayList<HeaderData.HeaderListsData> data) {
            onCancelData(data);
        }

        public void deliverData(ArrayList<HeaderData.HeaderListsData> data) {
            // After a reset the result is emptied in place and neither cached nor delivered.
            if (isReset()) {
                // The Loader has been reset; ignore the result and invalidate the data.
                clearList(data);
                return;
            }

            // Hold a reference to the old data so it doesn't get garbage collected.
            // We must protect it until the new data has been delivered.
            ArrayList<HeaderData.HeaderListsData> oldData = this.cachedLists;

            // This list is cached even when the loader is not started, so the next onStartLoading
            // can deliver it.
            this.cachedLists = data;

            if (isStarted()) {
                // If the Loader is in a started state, deliver the results to the client
                super.deliverResult(data);
            }

            // Invalidate the old data as we don't need it any more.
            if (oldData != null && oldData != data) {
                // need to clean up
                clearList(oldData);
            }

        }


        /**
         * Holds the last list passed through deliverData. onStartLoading redelivers it without
         * querying, and onReset empties it.
         */
        private ArrayList<HeaderData.HeaderListsData> cachedLists;

        @Override
        protected void onStartLoading() {
            if (this.cachedLists != null ) {
                // Deliver any previously loaded data immediately.
                deliverData(this.cachedLists);
            }

            // Loads when an observer has flagged changed content, or on the first start when
            // nothing is cached yet.
            if ((takeContentChanged()) || (this.cachedLists == null)) {
                // When the observer detects a change, it should call onContentChanged()
                // on the Loader, which will cause the next call to takeContentChanged()
                // to return true. If this is ever the case (or if the current data is
                // null), we force a new load.
                forceLoad();
            }

        }

        @Override
        protected void onStopLoading() {
            // Attempt to cancel the current load task if possible.
            cancelLoad();
        }

        @Override
        protected void onReset() {
            // Ensure the loader is stopped
            onStopLoading();

            // At this point we can release the cached lists.
            if (this.cachedLists != null)  {
                // clear empties the list's contents, so any other holder of the same list
                // reference also sees it empty.
                this.clearList(this.cachedLists);
                this.cachedLists = null;
            }


        }

        public void onCancelData(ArrayList<HeaderData.HeaderListsData> data) {
            // The superclass is notified first; after that, the discarded result of the cancelled
            // load is emptied.
            super.onCanceled(data);
            clearList(data);
        }

        protected void clearList(ArrayList<HeaderData.HeaderListsData> currentWorkingData) {
            // Null lists are ignored. Any other list is emptied in place and never replaced.
            if (currentWorkingData != null) {
                currentWorkingData.clear();
            }
        }
    }


    /**
     * An inner, non-static class, so it can reach the fragment's loader manager and activity.
     */
    public class ListChangeBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if ("co.torrafen.worldscope.app.ACTION_FAVORITES_UPDATED".equals(intent.getAction())) {
                    // restartLoader discards the current loader and runs a fresh query, so the
                    // groups and counts reflect the update.
                    FragmentFavgroupThumnailList.this.getLoaderManager().restartLoader(LOADER, null, FragmentFavgroupThumnailList.this);
                }

                // Removing the sticky broadcast keeps the next registration in onResume from
                // delivering it again. This happens for any received intent, not only the
                // favorites action.
                if (getActivity() != null) getActivity().removeStickyBroadcast(intent);
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected int getLoaderId() {
        return 1;
    }





}
