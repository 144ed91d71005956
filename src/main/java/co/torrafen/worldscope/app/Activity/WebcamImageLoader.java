/*
 * Loads a batch of webcam images from an array of URLs for a loader, producing one
 * AsyncResultImage per processed URL, tagged with its array index. loadInBackground fetches the
 * URLs one after another and stops early once the loader is reset. The last delivered list is
 * cached, redelivered on start, and reloaded only after a content change or when nothing is cached
 * yet. The bitmaps in a cancelled list are recycled.
 */
package co.torrafen.worldscope.app.Activity;

import android.content.Context;
import android.graphics.Bitmap;
import androidx.loader.content.AsyncTaskLoader;

import co.torrafen.worldscope.app.lib.Util.Internet;

import java.io.InputStream;
import java.util.ArrayList;

public class WebcamImageLoader
        extends AsyncTaskLoader<ArrayList<WebcamImageLoader.AsyncResultImage>> {

    String[] imageUrls;
    ArrayList<AsyncResultImage> lastResult;

    /**
     * thumbnailIndex is the position in imageUrls; every loop pass that runs adds exactly one
     * entry, so it also equals the entry's position in the returned list.
     */
    public static class AsyncResultImage {
        private Exception exception;
        private Bitmap bitmap;
        private long lastModified;
        private int thumbnailIndex;

        public int getThumbnailIndex() {
            return thumbnailIndex;
        }

        public void setThumbnailIndex(int thumbnailIndex) {
            this.thumbnailIndex = thumbnailIndex;
        }

        public void setException(Exception exception) {
            this.exception = exception;
        }

        public Exception getException() {
            return exception;
        }

        public void setData(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        /**
         * Nulling the field after recycle means a second call does nothing, and getBitmap returns
         * null afterwards.
         */
        public void releaseBitmap() {
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }
        }

        public long getLastModified() {
            return lastModified;
        }

        public void setLastModified(long lastModified) {
            this.lastModified = lastModified;
        }
    }

    @Override
    public void deliverResult(ArrayList<AsyncResultImage> data) {
        // After a reset, a list from a load still finishing is neither cached nor delivered.
        if (isReset()) {
            return;
        }
        lastResult = data;
        super.deliverResult(data);
    }

    public WebcamImageLoader(Context context, String[] image_urls) {
        super(context);

        this.imageUrls = image_urls;
    }

    @Override
    public ArrayList<AsyncResultImage> loadInBackground() {
        // imageUrls must be non-null; an empty array gives an empty list.
        final int num = imageUrls.length;
        ArrayList<AsyncResultImage> bitmaps = new ArrayList<>(num);

        Bitmap thumbnail = null;
        for (int i = 0; i < num; i ++) {
            // Checked before each URL, so a reset loader stops fetching; for example, a reset
            // during index 2 of 5 returns entries for indices 0 to 2 only.
            if (isReset()) {
                break;
            }

            AsyncResultImage result = new AsyncResultImage();

            long[] lastModified = new long[2];
            try {
                String image_url = imageUrls[i];
                // A null URL still fills its index slot, with a null bitmap and no exception.
                if (image_url != null) {
                    InputStream stream = Internet.fetch(image_url, 60, lastModified);
                    // A reset between the fetch and the decode skips decoding, and lastModified is
                    // then left at 0.
                    if (!isReset()) {
                        thumbnail = Internet.getBitmap(stream);
                        result.setLastModified(lastModified[0]);
                    }
                } else {
                    thumbnail = null;
                }
                result.setData(thumbnail);
                result.setThumbnailIndex(i);
                bitmaps.add(result);
            } catch (Exception e) {
                // Entries whose fetch threw are added too, at their index, with the exception.
                result.setException(e);
                result.setThumbnailIndex(i);
                bitmaps.add(result);
            }
        }

        return bitmaps;
    }

    @Override
    protected void onStopLoading() {
        super.onStopLoading();

        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();

        // Goes through onStopLoading so the running load is cancelled as part of the reset.
        onStopLoading();
        lastResult = null;
    }

    @Override
    protected void onStartLoading() {
        if (lastResult != null) {
            // If a result is waiting, return this immediately.
            deliverResult(lastResult);
        }

        // takeContentChanged clears the changed flag, so a later start without a new change reuses
        // the cached list.
        if (takeContentChanged() || lastResult == null) {
            // If data changed, or we don't have results yet, load it again
            forceLoad();
        }
    }

    @Override
    public void onCanceled(ArrayList<AsyncResultImage> images) {
        super.onCanceled(images);

        onReleaseResources(images);
    }

    /**
     * Frees the pixel memory of every bitmap in a cancelled list; releaseBitmap skips entries
     * whose bitmap is null.
     */
    protected void onReleaseResources(ArrayList<AsyncResultImage> images)
    {
        if (images != null) {
            for (AsyncResultImage img : images) {
                img.releaseBitmap();
            }
        }
    }
}
