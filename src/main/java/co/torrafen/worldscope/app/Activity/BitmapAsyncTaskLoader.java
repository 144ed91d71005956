/*
 * Loads one bitmap off the main thread for a loader, either decoding a local file for "file" URLs
 * or fetching it over the network through Internet.fetch. loadInBackground checks isAbandoned
 * before the work and again after the fetch, so an abandoned loader returns null instead of a
 * result. Any exception is swallowed and also yields null, so callers must treat a null result as
 * a failed load.
 */
package co.torrafen.worldscope.app.Activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import androidx.loader.content.AsyncTaskLoader;

import co.torrafen.worldscope.app.lib.Util.Internet;

import java.io.InputStream;

public class BitmapAsyncTaskLoader
        extends AsyncTaskLoader<BitmapAsyncTaskLoader.LoadingResult> {

    /**
     * Result holder; lastModified stays 0 for file URLs because only the network branch sets it.
     */
    public static class LoadingResult {
        Bitmap bitmap;
        long lastModified;
    }

    String url;
    boolean forceRefresh;

    public BitmapAsyncTaskLoader(
            String url,
            Context context,
            boolean forceRefresh
    )
    {
        super(context);
        this.forceRefresh = forceRefresh;
        this.url = url;
    }

    @Override
    public LoadingResult loadInBackground() {
        LoadingResult res = null;
        try {
            // One-element array that Internet.fetch fills as an out-parameter; the network branch
            // copies element 0 into the result.
            long[] lastModified = new long[1];

            if (!this.isAbandoned())
            {
                // A URL without a scheme makes getScheme return null, so equals throws and the
                // catch below returns null.
                if (Uri.parse(url).getScheme().equals("file"))
                {
                    Bitmap bmp = BitmapFactory.decodeFile(Uri.parse(url).getPath());
                    res = new LoadingResult();
                    res.bitmap = bmp;
                }
                else {
                    InputStream stream = Internet.fetch(url, forceRefresh ? 0 : 60, lastModified);
                    if (!this.isAbandoned()) {
                        final Bitmap bitmap = Internet.getBitmap(stream);
                        res = new LoadingResult();
                        res.bitmap = bitmap;
                        res.lastModified = lastModified[0];
                    }
                }
            }
        } catch (Exception e) {
        }

        return res;
    }

    @Override
    protected void onStopLoading() {
        super.onStopLoading();

        // Stopping also cancels any load still running in the background.
        cancelLoad();
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
    }

    @Override
    public void deliverResult(LoadingResult data) {
        super.deliverResult(data);
    }
}
