/*
 * Fetches URL content as byte streams through a static in-memory cache keyed by URL, and decodes
 * streams into bitmaps. fetch returns cached bytes while an entry is younger than minutesCached.
 * Otherwise it opens a connection, writes the Last-Modified time into the caller's one-element
 * array, reads the whole body into a CacheItem, and returns a fresh ByteArrayInputStream over
 * those bytes. The cache is shared by all callers and is emptied completely once it reaches 100
 * entries. getBitmap decodes a stream, such as one from fetch, and then closes it.
 */
package co.torrafen.worldscope.app.lib.Util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import co.torrafen.worldscope.app.lib.WebcamLoadException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

import org.apache.http.util.ByteArrayBuffer;

public class Internet {
    /**
     * Holds one entry per exact URL string. The initial capacity matches the 100-entry limit
     * checked in fetch.
     */
    final static HashMap<String, CacheItem> cacheItems = new HashMap<String, CacheItem>(100);
    public final static int CACHE_MAX_TIMEOUT = 60;


    /**
     * Drops every entry, then asks for a collection so the cached byte arrays can be reclaimed.
     */
    public static void clearCache() {
        cacheItems.clear();
        System.gc();
    }

    /**
     * Optimizing means a full clear; no entry is kept by age or by access time.
     */
    public static void optimizeCache() {
        clearCache();
    }

    /**
     * The Last-Modified time is written into a throwaway array that the caller never sees.
     */
    public static InputStream fetch(String urlString, int minutesCached) throws WebcamLoadException {
        long noviZadnje[] = new long[1];
        return fetch(urlString, minutesCached, noviZadnje);
    }

    /**
     * zadnjeAzuriranje needs at least one slot; slot 0 receives the cached or fresh Last-Modified
     * time. A minutesCached of 0 skips the cache lookup, but the fresh result is still stored.
     */
    public static InputStream fetch(String urlString, int minutesCached, long zadnjeAzuriranje[]) throws WebcamLoadException {

        CacheItem cacheItem;
        byte[] data;

        if (minutesCached !=0 && cacheItems.containsKey(urlString)) {
            cacheItem = cacheItems.get(urlString);
            data = cacheItem.getData();
            if (data != null) {
                Calendar c = GregorianCalendar.getInstance();
                // With minutesCached 5 at 12:00 the cutoff is 11:55. An entry created at 11:57 is
                // served; one created at 11:54 is fetched again.
                c.add(Calendar.MINUTE, -minutesCached);
                Date compareDate = c.getTime();
                Date cacheDate = new Date(cacheItem.created);
                if (cacheDate.after(compareDate)) {
                    cacheItem.accessed = GregorianCalendar.getInstance().getTimeInMillis();
                    zadnjeAzuriranje[0] = cacheItem.lastModified;
                    // Each hit gets its own stream over the shared array, so callers read
                    // independently.
                    return new ByteArrayInputStream(data);
                }
            }
        }

        InputStream inputStream = null;
        URL imageUrl = null;
        URLConnection connection = null;

        // Null or empty URLs return null without touching the network, so callers must handle
        // null.
        if (urlString == null || urlString.equalsIgnoreCase("")) return null;

        try {
            imageUrl = new URL(urlString);

            connection = imageUrl.openConnection();
            if (connection != null) {
                // If the server sends no Last-Modified header, the current time is used instead.
                zadnjeAzuriranje[0] =  connection.getHeaderFieldDate("Last-Modified", GregorianCalendar.getInstance().getTime().getTime() );

                inputStream = connection.getInputStream();
            }
        } catch (IOException e) {
            Log.e("WorldScope", "internet connection error", e);
            throw new WebcamLoadException(e);
        }


        if (inputStream == null) {
            Log.e("WorldScope", "internet connection error-input stream is NULL");
            throw new WebcamLoadException(new NullPointerException("inputstream is NULL!!!"));
        }

        try {

            // The network stream is read to its end here, so the whole body sits in memory before
            // anything is returned.
            cacheItem = new CacheItem(inputStream, zadnjeAzuriranje[0]);

            // A full cache is cleared completely before the new entry goes in.
            if (cacheItems.size() >= 100) {optimizeCache();}

            cacheItems.put(urlString, cacheItem);

            return new ByteArrayInputStream(cacheItem.getData());
        } catch (IOException e) {
            Log.e("WorldScope", "error creating cache item");
            throw new WebcamLoadException(e);
        } finally {
            try {
                // Runs whether or not caching succeeded, so the network stream is always closed.
                inputStream.close();
            } catch (IOException e) {
                Log.e("WorldScope", "input stream close", e);
            }
        }
    }

    /**
     * Decodes with RGB_565 at two bytes per pixel. Returns null when BitmapFactory cannot decode
     * the data, and always closes inputStream.
     */
    public static Bitmap getBitmap(InputStream inputStream) throws WebcamLoadException {
        Bitmap bitmap = null;
    try {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inTempStorage = new byte[16 * 1024];
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inInputShareable = true;
        options.inPurgeable = true;
        bitmap = BitmapFactory.decodeStream(inputStream, null, options);
        options.inTempStorage = null;
    } catch (Exception e) {
                   throw new WebcamLoadException(e);
    } finally {

        if (inputStream != null)
            try {
                inputStream.close();
            } catch (IOException e2) {
                Log.e("WorldScope", "InputStreeam close", e2);
            }

    }
 return bitmap;
    }

    /**
     * Holds one response body with its creation time, which fetch compares against its cutoff, and
     * the server's Last-Modified time.
     */
    private static class CacheItem {
        private final byte[] data;
        private final long lastModified;
        private final long created;
        private long accessed;

        public CacheItem(InputStream inputStream, long lastModified) throws IOException {
            this.lastModified = lastModified;

            created = GregorianCalendar.getInstance().getTimeInMillis();
            accessed = created;

            byte[] bytes = new byte[10000];
            ByteArrayBuffer bab = new ByteArrayBuffer(bytes.length);
            int current = 0;

            // Reads in 10,000-byte chunks and stops at the first read that returns 0 or -1.
            while ((current = inputStream.read(bytes, 0, bytes.length)) > 0) {
                bab.append(bytes, 0, current);
            }

            data = bab.toByteArray();
        }

        public byte[] getData() { return this.data; }
    }

}
