/*
 * Fetches the hotels near a coordinate as a list for a loader. loadInBackground builds a signed
 * request URL with HotelsCombinedReader.getUri, fetches it, and pulls Hotel entries until getNext
 * returns null, wrapping either the list or the failure in an AsyncResult. The last delivered
 * result is cached in lastResult, so onStartLoading can redeliver it at once and reload only when
 * content changed or nothing is cached. Reset cancels loading and clears that cache.
 */
package co.torrafen.worldscope.app.Activity;

import android.content.Context;
import androidx.loader.content.AsyncTaskLoader;

import co.torrafen.worldscope.app.lib.Hotel;
import co.torrafen.worldscope.app.lib.HotelsCombinedReader;
import co.torrafen.worldscope.app.lib.Util.Internet;
import co.torrafen.worldscope.app.lib.WebcamLoadException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParserException;

public class HotellistLoader extends AsyncTaskLoader<HotellistLoader.AsyncResult<List<Hotel>>> {
    private double latitude;
    private double longitude;
    private String currency;
    private String sort;

    /**
     * Most recent delivered result: set in deliverResult, cleared in onReset, read in
     * onStartLoading.
     */
    AsyncResult<List<Hotel>> lastResult;

    /**
     * Carries either data or an exception; after a failure data stays null, and after a success
     * exception stays null.
     */
    public static class AsyncResult<D> {
        private Exception exception;
        private D data;

        public void setException(Exception exception) {
            this.exception = exception;
        }

        public Exception getException() {
            return exception;
        }

        public void setData(D data) {
            this.data = data;
        }

        public D getData() {
            return data;
        }
    }

    @Override
    public void deliverResult(AsyncResult<List<Hotel>> data) {
        // After a reset, results from a load that is still finishing are dropped and not cached.
        if (isReset()) {
            return;
        }
        lastResult = data;
        super.deliverResult(data);
    }

    public HotellistLoader(Context context, double webcamLatitude, double webcamLongitude, String currency, String sort) {
        super(context);
        this.latitude = webcamLatitude;
        this.longitude = webcamLongitude;

        this.currency = currency;
        this.sort = sort;
    }

    @Override
    public AsyncResult<List<Hotel>> loadInBackground() {
        AsyncResult<List<Hotel>> result = new AsyncResult<>();
        List<Hotel> hotels = new ArrayList<>();
        try {

            try {
                // The default locale's currency replaces the one passed in; if the locale has no
                // supported country, getInstance throws IllegalArgumentException and the passed
                // value is kept.
                currency = Currency.getInstance(Locale.getDefault()).getCurrencyCode();
            }
            catch (IllegalArgumentException ex) {}

            InputStream stream = Internet.fetch(
                    HotelsCombinedReader.getUri(
                        "DEVELOPER_ID_PLACEHOLDER",
                        latitude,
                        longitude,
                        currency,
                        sort),
                    60);
            HotelsCombinedReader reader = new HotelsCombinedReader(stream);

            Hotel h = null;
            // Each getNext call returns the next completed hotel; null at document end stops the
            // loop.
            while ((h = reader.getNext()) != null)
            {
                hotels.add(h);
            }

            result.setData(hotels);
            return result;

        } catch (WebcamLoadException e) {
            result.setException(e);
        } catch (XmlPullParserException e) {
            result.setException(e);
        } catch (IOException e) {
            result.setException(e);
        }

        return result;
    }

    @Override
    protected void onStopLoading() {
        super.onStopLoading();

        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();

        // Goes through onStopLoading so that cancelLoad also runs on reset.
        onStopLoading();
        lastResult = null;
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
    }

    @Override
    public boolean takeContentChanged() {
        return super.takeContentChanged();
    }

    @Override
    protected void onStartLoading() {
        if (lastResult != null) {
            // If a result is waiting, return this immediately.
            deliverResult(lastResult);
        }

        // takeContentChanged also clears the changed flag, so a later start with no new change
        // reuses the cached result without fetching.
        if (takeContentChanged() || lastResult == null) {
            // If data changed, or we don't have results yet, load it again
            forceLoad();
        }
    }

    @Override
    public void onCanceled(AsyncResult<List<Hotel>> hotellist) {
        super.onCanceled(hotellist);

        // onReleaseResources is empty in this class, so a cancelled hotel list is simply
        // discarded.
        onReleaseResources(hotellist);
    }

    protected void onReleaseResources(AsyncResult<List<Hotel>> hotellist)
    {
    }
}
