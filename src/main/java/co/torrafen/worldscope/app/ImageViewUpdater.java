/*
 * Runs one long-lived background task that takes ImageView and URL pairs from a bounded queue,
 * fetches and decodes each image, and hands the result to the UI thread through publishProgress.
 * On the UI thread the bitmap is set on the view if that view still exists. Callers add requests
 * with offer, drop pending ones with clear, and end the worker with stop.
 */
package co.torrafen.worldscope.app;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import co.torrafen.worldscope.app.lib.Util.Internet;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class ImageViewUpdater extends AsyncTask<Void, ImageViewUpdater.ImageViewData, Void> {

    public static class ImageViewData {
        /**
         * The reference is weak, so a queued request does not keep its view reachable;
         * onProgressUpdate skips the update once the view has been collected.
         */
        public WeakReference<ImageView> imageViewReference;
        public String imageUrl;
        public Bitmap bitmap;
        public Exception exception;
    }

    BlockingQueue<ImageViewData> queue;
    /**
     * Written by stop on the calling thread and checked by the worker loop on each pass.
     */
    boolean stopped;

    public ImageViewUpdater() {
        // Capacity 200: offer returns false instead of blocking when the queue is full, so any
        // extra request is dropped.
        queue = new ArrayBlockingQueue<>(200);
        stopped = false;
    }

    @Override
    protected Void doInBackground(Void... params) {
        while (!stopped) {
            try
            {
                // Blocks until a request arrives; cancel(true) in stop interrupts this wait, which
                // leads to the catch below, and the loop then sees stopped and exits.
                ImageViewData data = queue.take();
                try
                {
                    InputStream stream = Internet.fetch(data.imageUrl, 60);

                    // skip decoding once the updater has been stopped or cancelled
                    if (!isCancelled() && !stopped)
                    {
                        data.bitmap = Internet.getBitmap(stream);
                        data.exception = null;
                    }
                }
                catch (Exception ex)
                {
                    data.exception = ex;
                }
                // Published even after a failure, so onProgressUpdate must filter: it ignores
                // entries that carry an exception or have no bitmap.
                publishProgress(data);
            } catch (InterruptedException interrupted)
            {
                // might get interrupted with data still to be published
                queue.clear();
            }
        }

        return null;
    }

    @Override
    protected void onProgressUpdate(ImageViewData... updates)
    {
        super.onProgressUpdate(updates);

        // Each publishProgress call passes a single item, so only index 0 is read.
        final ImageViewData data = updates[0];

        if (data.exception != null || data.bitmap == null) return;

        final ImageView imageView = data.imageViewReference.get();

        if (imageView != null)
        {
            imageView.setImageBitmap(data.bitmap);
        }
    }

    public void stop()
    {
        stopped = true;
        Thread.currentThread().interrupt();
        // The true argument interrupts the worker thread, which may be blocked in take.
        cancel(true);
    }

    public void clear()
    {
        queue.clear();
    }

    public boolean offer(ImageView view, String imageUrl)
    {
        ImageViewData data = new ImageViewData();
        data.imageViewReference = new WeakReference<>(view);
        data.imageUrl = imageUrl;
        return queue.offer(data);
    }
}
