package co.torrafen.worldscope.app.Activity;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.loader.content.AsyncTaskLoader;

import co.torrafen.worldscope.app.WorldscopeApplicationBase;
import co.torrafen.worldscope.app.WorldscopeDatabaseHelper;
import co.torrafen.worldscope.app.api.WindyAdapter;
import co.torrafen.worldscope.app.api.WindyApi;
import co.torrafen.worldscope.app.api.lookr.model.Response;
import co.torrafen.worldscope.app.api.lookr.model.webcam.Webcam;
import co.torrafen.worldscope.app.lib.xml.WebcamExtended;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.simpleframework.xml.core.Persister;

/**
 * Favorites are read from the content provider and resolved through the API in batches; every
 * other action pages through the API.
 */
public class WebcamlistLoader extends AsyncTaskLoader<WebcamlistLoader.AsyncResult<List<WebcamExtended>>> {

    AsyncResult<List<WebcamExtended>> lastResult;

    public static enum Akcija {
        CMD_GET_DETAILS_MULTIPLE,
        CMD_LIST_RANDOM,
        CMD_LIST_NEARBY,
        CMD_LIST_BY_CONTINENT,
        CMD_LIST_NEW,
        CMD_LIST_RECENT,
        CMD_LIST_POPULAR,
        CMD_SEARCH_WEBCAMS,
        CMD_LIST_BY_COUNTRY,
        CMD_LIST_TIMELAPSE,
        CMD_LIST_BROWSING_HISTORY,
        CMD_LIST_FAVORITES
    }

    private final Akcija action;
    private final int pageCount;
    private final int pageLimit;
    private final Object[] actionArgs;

    private boolean appendResults = false;

    // A new list on every load, so a reload neither repeats nor alters a delivered result.
    private LinkedList<WebcamExtended> webcams;

    public WebcamlistLoader(Context context, final Akcija action, final int pgCount, final boolean appendResults, int pageLimit, Object... args) {
        super(context);

        this.action = action;
        this.appendResults = appendResults;
        this.actionArgs = args;
        this.pageCount = pgCount;

        // Capped at 50, the page size used by every request below.
        if (pageLimit > 50) {
            pageLimit = 50;
        }
        this.pageLimit = pageLimit;
    }

    @Override
    public void deliverResult(AsyncResult<List<WebcamExtended>> result) {
        if (isReset()) {
            // An async query came in while the loader is reset
            return;
        }

        this.lastResult = result;

        super.deliverResult(result);
    }

    @Override
    public AsyncResult<List<WebcamExtended>> loadInBackground() {
        AsyncResult<List<WebcamExtended>> result = new AsyncResult<>();
        webcams = new LinkedList<>();
        // The default branch fetches pages 1..pageCount.
        int maxWctPages = pageCount;

        switch (action) {

            case CMD_LIST_FAVORITES:
                // CMD_LIST_FAVORITES expects an Integer favorites list id as the first argument.
                int id = (int) actionArgs[0];

                ContentResolver resolver = getContext().getContentResolver();
                WorldscopeApplicationBase context = (WorldscopeApplicationBase)getContext().getApplicationContext();
                Uri uri = Uri.parse("content://" + context.getAuthority() + "/favorites/" + id);
                // Rows come sorted by sortorder; index counts positions across both custom and
                // server webcams.
                Cursor cursor = resolver.query(uri, null, "_id=" + id, null, "sortorder");

                int columnID = cursor.getColumnIndex("webcamid");
                int columnCustom = cursor.getColumnIndex("custom_webcam");
                int columnTitle = cursor.getColumnIndex("title");
                int columnRowid = cursor.getColumnIndex("_id");

                List<Integer> ids = new ArrayList<>();
                int index = 0;

                StringBuilder idSet = new StringBuilder();
                Map<Integer, WebcamExtended> custom = new TreeMap<>();

                // Stops reading rows as soon as a batch fetch has recorded an exception.
                while (cursor.moveToNext() && result.getException() == null) {
                    if (cursor.getInt(columnCustom) > 0) {
                        custom.put(index, WorldscopeDatabaseHelper.FavoritesHelper.getFromCursor(cursor));
                    } else {
                        idSet.append(cursor.getInt(columnID));
                        ids.add(index);

                        // No comma goes after the 25th id, so a full batch has none at the end.
                        // The leftover batch ends with one, which fetchIdBatch drops.
                        if (ids.size() % 25 > 0) {
                            idSet.append(",");
                        }
                    }

                    index++;

                    // fetch the collected ids in batches of 25
                    if(ids.size() % 25 == 0 && idSet.length() > 0) {
                        // ids counts all server ids so far, so this fires at 25, 50, 75 and so on;
                        // idSet holds only the current batch (empty when a custom row follows a
                        // full batch, which must not send an empty request).
                        fetchIdBatch(result, idSet);
                        idSet.setLength(0);
                    }
                }

                // Fetches the last partial batch, for example ids 26..30.
                if (idSet.length() > 0 && result.getException() == null) {
                    fetchIdBatch(result, idSet);
                    idSet.setLength(0);
                }

                // Each custom webcam goes back to its own row position, in ascending order, so the
                // list follows the cursor's order (after a failed fetch, at most to the list's end).
                for (Integer i : custom.keySet()) {
                    webcams.add(Math.min(i, webcams.size()), custom.get(i));
                }

                custom.clear();

                int len = webcams.size();
                int cnt = cursor.getCount();

                if(result.getException() == null) {
                    // move cursor to start, reset index
                    cursor.moveToPosition(-1);
                    index = 0;

                    while (cursor.moveToNext() && index < webcams.size()){
                        long rowID = cursor.getLong(columnRowid);
                        webcams.get(index).setRowid(rowID);
                        webcams.get(index).setTitle(cursor.getString(columnTitle));
                        index++;
                    }
                }

                cursor.close();

                // Favorites always come back as one page.
                result.setMaxWctPages(1);
                result.setMaxWctWebcams(webcams.size());
                break;

            default:
                final Persister serializer = new Persister();

                WindyApi api = new WindyAdapter().getService();

                // A failed page is logged and recorded but does not stop the loop. Pages that
                // loaded stay in the data, and the last exception is the one kept.
                for (int i = 1; i <= maxWctPages; i++) {
                    List<WebcamExtended> currentWebcams;

                    try {
                        currentWebcams = fetchPage(api, action, i, actionArgs, result);
                        webcams.addAll(currentWebcams);
                    } catch (Exception e) {
                        Log.w("WorldScope", "error reading webcams data : " + e.getMessage());
                        result.setException(e);
                    }
                }
        }

        result.setData(webcams);
        return result;
    }

    private List<WebcamExtended> fetchPage(WindyApi api, final Akcija action, int page, Object[] actionArgs, AsyncResult<List<WebcamExtended>> result) throws IOException {
        Response response = null;
        // The API paginates in steps of 50; for example, page 3 gives "limit=50,100".
        String limit = "limit=" + 50 + "," + ((page - 1) * 50);

        switch (action) {
            case CMD_GET_DETAILS_MULTIPLE:
                response = api.getMultiple("webcam=" + TextUtils.join(",", actionArgs), limit);
                break;

            case CMD_LIST_RECENT:
                response = api.getRecent(limit);
                break;

            case CMD_LIST_POPULAR:
                response = api.getPopular(limit);
                break;

            case CMD_LIST_NEW:
                response = api.getNew(limit);
                break;

            case CMD_LIST_RANDOM:
                response = api.getRandom(limit);
                break;

            case CMD_LIST_NEARBY:
                // The arguments are sent in the order 1, 2, 0.
                response = api.getNearby("nearby=" + actionArgs[1] + "," + actionArgs[2] + "," + actionArgs[0], limit);
                break;

            case CMD_LIST_BY_CONTINENT:
                response = api.getByContinent("continent=" + actionArgs[0], limit);
                break;

            case CMD_LIST_BY_COUNTRY:
                response = api.getByCountry("country=" + actionArgs[0], limit);
                break;

            case CMD_SEARCH_WEBCAMS:
                // Search goes through the nearby endpoint with a single argument.
                response = api.getNearby("nearby=" + actionArgs[0], limit);
                break;

            case CMD_LIST_TIMELAPSE:
                response = api.getLive(limit);
                break;
        }

        // A status other than OK becomes an IOException carrying the server's message.
        if (!"OK".equalsIgnoreCase(response.getStatus())) {
            throw new IOException(response.getMessage());
        }

        result.setMaxWctWebcams(response.getResult().total);
        // Rounded up, so a total of 120 gives 3 pages, the last one partial.
        result.setMaxWctPages((response.getResult().total + 49) / 50);
        List<WebcamExtended> webcams = new ArrayList<>();

        for (co.torrafen.worldscope.app.api.lookr.model.webcam.Webcam webcam: response.getResult().webcams) {
            webcams.add(webcam.toOldWebcam());
        }

        return webcams;
    }

    /**
     * Fetches a comma separated batch of webcam ids and inserts placeholders
     * for ids the server did not return.
     */
    private boolean fetchIdBatch(AsyncResult<List<WebcamExtended>> result, StringBuilder idSet) {
        boolean success;
        // len marks where this batch begins in webcams, and dbwid holds the requested ids in
        // order.
        String[] dbwid = idSet.toString().split(",");
        int len = webcams.size();

        // The request takes the split ids, so a leftover batch's trailing comma is not sent.
        success = fetchWebcamsByIds(result, TextUtils.join(",", dbwid));

        int i = len;

        if (success) {
            // Gives each requested id one entry, in request order. This assumes the server returns
            // matches in that order. For example, if 5,7,9 are requested and 5,9 come back, 7 gets
            // a "?" placeholder before 9. A failed fetch adds no placeholders.
            while (webcams.size() - len < dbwid.length) {
                long id = Long.parseLong(dbwid[i - len]);

                if (i < webcams.size() && id == webcams.get(i).getWebcamId()) {
                    // all ok
                } else {
                    WebcamExtended ext = new WebcamExtended();
                    ext.setWebcamId(id);
                    ext.setTitle("?");

                    webcams.add(i, ext);
                    Log.v("WorldScope", "unknown webcam : " + id);
                }

                i++;
            }
        }

        return success;
    }

    private boolean fetchWebcamsByIds(AsyncResult<List<WebcamExtended>> result, String ids) {
        int rbr = 0;

        try {
            WindyApi api = new WindyAdapter().getService();
            // One request with offset 0 is enough, because a batch holds at most 25 ids.
            Response response = api.getMultiple("webcam=" + ids, "limit=" + 50 + ",0");
            if (!"OK".equalsIgnoreCase(response.getStatus())) {
                throw new IOException(response.getMessage());
            }

            int totalWebcams = response.getResult().total;
            int currentPage = response.getResult().offset / 50;

            List<WebcamExtended> webcams = new ArrayList<>();

            for (co.torrafen.worldscope.app.api.lookr.model.webcam.Webcam webcam: response.getResult().webcams) {
                WebcamExtended oldWebcam = webcam.toOldWebcam();
                oldWebcam.setRbr((currentPage * 50) + (++rbr));
                webcams.add(oldWebcam);
            }

            for (WebcamExtended w : webcams) {
                this.webcams.add(w);
            }

            result.setMaxWctPages(50);
            result.setMaxWctWebcams(totalWebcams);
            return true;
        } catch (Exception e) {
            Log.w("WorldScope", "error reading webcams data : " + e.getMessage());
            // Returning false makes the reading loop in loadInBackground stop at its next check.
            result.setException(e);
        }

        return false;
    }

    /**
     * Handles a request to stop the Loader.
     */
    @Override protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        super.onStopLoading();
        cancelLoad();
    }

    /**
     * Handles a request to cancel a load.
     */
    @Override public void onCanceled(AsyncResult<List<WebcamExtended>> data) {
        super.onCanceled(data);
        onReleaseResources(data);
    }

    /**
     * Handles a request to completely reset the Loader.
     */
    @Override protected void onReset() {
        super.onReset();

        // Ensure the loader is stopped
        onStopLoading();

        // With no cached result, the next start forces a fresh load.
        lastResult = null;
    }

    /**
     * Helper function to take care of releasing resources associated
     * with an actively loaded data set.
     */
    protected void onReleaseResources(AsyncResult<List<WebcamExtended>> data) {
        // For a simple List<> there is nothing to do.  For something
        // like a Cursor, we would close it here.
    }

    @Override public void onContentChanged() {
        super.onContentChanged();
    }

    @Override
    public boolean takeContentChanged() {
        return super.takeContentChanged();
    }

    /**
     * Handles a request to start the Loader.
     */
    @Override protected void onStartLoading() {
        if (lastResult != null) {
            // Deliver any previously loaded data immediately.
            deliverResult(lastResult);
        }

        // Has the content changed since the last load?
        boolean contentChanged = takeContentChanged();

        if (contentChanged || lastResult == null) {
            // If the data has changed since the last time it was loaded
            // or is not currently available, start a load.

            forceLoad();
        }
    }

    /**
     * Page and webcam totals come from the last response that was read. On failure, data still
     * holds whatever was collected.
     */
    public static class AsyncResult<D> {

        private int maxWctPages;
        private int maxWctWebcams;

        private Exception exception;
        private D data;

        public int getMaxWctPages() {
            return maxWctPages;
        }

        public void setMaxWctPages(int maxWctPages) {
            this.maxWctPages = maxWctPages;
        }

        public int getMaxWctWebcams() {
            return maxWctWebcams;
        }

        public void setMaxWctWebcams(int maxWctWebcams) {
            this.maxWctWebcams = maxWctWebcams;
        }

        public Exception getException() {
            return exception;
        }

        public void setException(Exception exception) {
            this.exception = exception;
        }

        public D getData() {
            return data;
        }

        public void setData(D data) {
            this.data = data;
        }
    }
}
