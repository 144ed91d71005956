/*
 * Lets the user browse webcams in a horizontal Gallery, preview one full-size, and set it as a
 * periodically refreshed wallpaper. The popular and random buttons make two requests: a stats
 * request filtered by an hour window around the device's UTC offset returns webcam ids, then a
 * details request for those ids fills the adapter. The history button reads ids from the app's
 * content provider and makes only the details request. Tapping a thumbnail starts a single preview
 * task. The set button sends the gallery's selected webcam and a chosen update frequency to
 * WallpaperService. The activity and its inner tasks share the adapter, the current preview task,
 * the hour window, the daylight-preview flag and the analytics source.
 */
package co.torrafen.worldscope.app.Activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import co.torrafen.worldscope.app.R;
import co.torrafen.worldscope.app.Service.WallpaperService;
import co.torrafen.worldscope.app.WorldscopeApplicationBase;
import co.torrafen.worldscope.app.WorldscopePreferences;
import co.torrafen.worldscope.app.lib.Util.Countries;
import co.torrafen.worldscope.app.lib.Util.Internet;
import co.torrafen.worldscope.app.lib.WallpaperStatsReader;
import co.torrafen.worldscope.app.lib.WebcamReader;
import co.torrafen.worldscope.app.lib.xml.WebcamExtended;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Handles the clicks of every button registered in onCreate, and owns the views and preferences
 * that the inner adapter and tasks read and write on the main thread.
 */
public class ActivitySetWallpaper extends BazniBillingActivity implements View.OnClickListener {


    /**
     * Bounds of the hour window for stats requests, folded into -12..12 and recomputed on every
     * click before the list requests use them.
     */
    int hourLow, hourHigh;
    /**
     * Whole hours only: integer division truncates toward zero, so a +5:30 zone gives 5 and -3:30
     * gives -3.
     */
    int utcOffsetHours;
    final String randomListUri = WebcamReader.getUri_list_random("YOUR_WEBCAMS_API_KEY", 0, 10);
    final String popularListUri = WebcamReader.getUri_list_popular("YOUR_WEBCAMS_API_KEY", 0);
    Gallery gallery;
    ImageView preview;
    TextView infoText, infoText2;
    View officialView;
    Toast toast;
    WebcamAdapter adapter;
    ProgressBar progressBar;
    /**
     * At most one preview load is tracked; loadPreview cancels the previous one before replacing
     * it.
     */
    PreviewLoadTask currentPreviewTask = null;
    WorldscopePreferences worldscopePreferences;
    /**
     * Set by whichever list button was pressed last and reported with the wallpaper-set analytics
     * event.
     */
    String analyticsSource;
    /**
     * Re-read in onResume, so a preference changed in the settings screen takes effect on return.
     * It picks daylight or regular URLs for both thumbnails and the preview.
     */
    boolean daylightImagePreview;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        worldscopePreferences = WorldscopePreferences.getInstance(this);

        setContentView(R.layout.set_wallpaper);
        getWorldscopeActionBar().setDisplayHomeAsUpEnabled(false);

        findViewById(R.id.btnWallpaperSettings).setOnClickListener(this);
        findViewById(R.id.btnPopular).setOnClickListener(this);
        findViewById(R.id.btnRandom).setOnClickListener(this);
        findViewById(R.id.btnSetWallpaper).setOnClickListener(this);
        findViewById(R.id.btnHistory).setOnClickListener(this);
        findViewById(R.id.wct).setOnClickListener(this);

        progressBar = findViewById(R.id.progress);
        gallery = findViewById(R.id.gallery);
        adapter = new WebcamAdapter();
        gallery.setAdapter(adapter);

        preview = findViewById(R.id.preview);
        infoText = findViewById(R.id.info);
        infoText2 = findViewById(R.id.info2);
        officialView = findViewById(R.id.official);
        officialView.setVisibility(View.VISIBLE);
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

        // Every setDataSource call lands here, so the preview and both info lines of a webcam from
        // the old list are cleared when a new list arrives.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                preview.setImageBitmap(null);
                preview.setVisibility(View.INVISIBLE);
                infoText.setText("");
                infoText2.setText("");
            }
        });
        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                WebcamExtended webcam = adapter.getItem(i);
                if(webcam.getWidth_original() != 0 && webcam.getHeight_original() != 0){
                    double wSize = (preview.getWidth()*100 / webcam.getWidth_original()) + 0.5;
                    double hSize = (preview.getHeight()*100/webcam.getHeight_original()) + 0.5;
                    int size = Math.max((int)wSize, (int)hSize);

                }
                // Shown right away; the preview task clears the bitmap first and fades the new one
                // in when it arrives.
                loadPreview(webcam);
                preview.setVisibility(View.VISIBLE);

            }
        });

        // The offset is taken at the current instant, so daylight saving in effect now is
        // included.
        utcOffsetHours = TimeZone.getDefault().getOffset(Calendar.getInstance().getTimeInMillis())/1000/60/60;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        daylightImagePreview = worldscopePreferences.getDaylightImagePreview();
    }

    /**
     * Cancelling with interruption means the old task's onPostExecute is not called, so a slow
     * earlier load cannot overwrite the newer preview.
     */
    private void loadPreview(WebcamExtended webcam){
        if(currentPreviewTask != null)
            currentPreviewTask.cancel(true);
        currentPreviewTask = new PreviewLoadTask();
        currentPreviewTask.execute(webcam);
    }

    /**
     * Folds by a single 24 only, so inputs must lie within -36..36 to land in -12..12: 13 gives
     * -11 and -13 gives 11.
     */
    private static int foldHours(int hours) {
        return hours > 12 ? hours - 24 : hours < -12 ? hours + 24 : hours;
    }

    @Override
    public void onClick(View view) {
        int timeSpan = worldscopePreferences.getTimeZoneSpan();
        // This is recomputed on every click, so a changed span preference applies on the next list
        // request. Hours fold onto the -12..+12 circle: an offset of 2 with a span of 3 gives
        // hourLow -1 and hourHigh 5, an offset of 10 gives hourLow 7 and hourHigh -11.
        hourLow = foldHours(utcOffsetHours-timeSpan);
        hourHigh = foldHours(utcOffsetHours+timeSpan);

        switch(view.getId())
        {
            case R.id.wct:
                // Opens the webcam site in an external app; FLAG_ACTIVITY_NEW_TASK starts it in
                // its own task.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://webcams.travel"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case R.id.btnWallpaperSettings:
                Intent settingsIntent = new Intent(view.getContext(), ActivitySettingsWallpaper.class);
                startActivity(settingsIntent);
                break;

            case R.id.btnHistory:
                analyticsSource = "wallpaper activity-browsing history";
                Cursor cursor = null;
                try {
                    // The authority comes from the application object, so the provider URI matches
                    // whichever application class is running.
                    Uri uri = Uri.parse(String.format("content://%s/%s", ((WorldscopeApplicationBase) getApplicationContext()).getAuthority(), "favorites/9999"));
                    cursor = getContentResolver().query(uri, new String[]{"webcamid"}, null, null, "sortorder desc");
                    // A null cursor or zero rows falls to the else branch, which empties the
                    // gallery.
                    if (cursor != null && cursor.getCount() > 0) {
                        StringBuilder sb = new StringBuilder();
                        int idIndex = cursor.getColumnIndex("webcamid");
                        while (cursor.moveToNext()) {
                            sb.append(cursor.getString(idIndex));

                            // The comma is skipped after the last row, so ids 5 and 8 give "5,8".
                            if (cursor.isLast() == false)
                                sb.append(",");
                        }
                        cursor.close();
                        String uriFetch = WebcamReader.getUri_get_details_multiple("YOUR_WEBCAMS_API_KEY", 0, sb.toString());
                        // With fromStats false the URI is fetched directly, so this mode value is
                        // never passed to Internet.fetch.
                        WebcamListTask historyTask = new WebcamListTask(30, false);
                        historyTask.execute(uriFetch);
                    } else {

                        // A null list makes getCount return 0 and fires the observer, so the
                        // gallery and the preview are both cleared.
                        adapter.setDataSource(null);
                        Toast toast = Toast.makeText(this, getString(R.string.msgHistoryIsEmpty), Toast.LENGTH_SHORT);
                        toast.show();
                    }
                }
                catch(Exception e){

                }
                finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                break;
            case R.id.btnPopular:
                analyticsSource = "wallpaper activity-popular";
                WebcamListTask popularTask = new WebcamListTask(0, true);
                // The stats service gets the folded hour window; its ids are expanded into details
                // inside WebcamListTask.
                popularTask.execute(WallpaperStatsReader.uriDajTop50(hourLow, hourHigh));
                break;

            case R.id.btnRandom:
                analyticsSource = "wallpaper activity-random";
                WebcamListTask randomTask = new WebcamListTask(0, true);
                randomTask.execute(WallpaperStatsReader.uriDajRandom50(hourLow, hourHigh));
                break;

            case R.id.btnSetWallpaper:
                // getSelectedItem returns adapter.getItem of the selected position, which is null
                // only when no list is loaded.
                final WebcamExtended selected = (WebcamExtended)gallery.getSelectedItem();
                if(selected != null){
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);

                    builder.setTitle(getString(R.string.msgWallpaperUpdateFrequencyTitle));
                    builder.setItems(getResources().getStringArray(R.array.wallpaperUpdateFrequencyEntries), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The values array is read by the same index as the entries shown, so
                            // both arrays need the same length and every value must parse as an
                            // int.
                            String[] values = getResources().getStringArray(R.array.wallpaperUpdateFrequencyValues);
                            String value = values[which];
                            // The selected webcam and the parsed frequency go to the service
                            // together with the setup action string.
                            WallpaperService.start(ActivitySetWallpaper.this, "torrafen.WorldScope.ACTION_WALLPAPER_SETUP", Integer.parseInt(value), selected, null);
                            Map<String, String> params = new HashMap<String, String>(1);
                            params.put("frequency", ""+which);
                            Toast.makeText(ActivitySetWallpaper.this, getString(R.string.msgWallpaperUpdated), Toast.LENGTH_SHORT).show();

                            Map<String, String> paramsAnalytics = new HashMap<String, String>(2);
                            paramsAnalytics.put("where from", analyticsSource);
                            paramsAnalytics.put("Wallpaper set", ""+value);

                            // The source recorded here is the one from the last list button, even
                            // if the user browsed another list since.
                            WorldscopeApplicationBase.getAnalytics().logEvent("Wallpaper set", paramsAnalytics, true);
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
                else
                    Toast.makeText(this, "No item selected", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    protected  class WebcamAdapter extends BaseAdapter implements SpinnerAdapter
    {
        /**
         * Null until the first list arrives; every accessor checks for that and reports an empty
         * adapter.
         */
        List<WebcamExtended> webcams;
        /**
         * Thumbnails are keyed by URL and held softly so memory pressure can reclaim them. The map
         * is emptied whenever a new list is set, on the main thread while the thumbnail tasks use it.
         */
        final Map<String, SoftReference<Bitmap>> bitmapCache = new ConcurrentHashMap<>();
        @Override
        public int getCount() {
            return webcams == null ? 0 : webcams.size();
        }

        @Override
        public WebcamExtended getItem(int i) {
            // Positions wrap by modulo, so with 10 webcams position 13 returns item 3.
            return webcams != null ? webcams.get(i % webcams.size()): null;
        }

        @Override
        public long getItemId(int i) {
            // Returns -1 before any list is set, matching getItem returning null.
            return webcams != null ? webcams.get(i % webcams.size()).getWebcamId() : -1;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            final ImageView iv;
            // Recycled views keep their fixed 128x96 pixel size and center-crop scaling; only new
            // views set them.
            if (convertView == null)
            {
                iv = new ImageView(viewGroup.getContext());

                iv.setLayoutParams(new Gallery.LayoutParams(128,96));
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            else
                iv = (ImageView)convertView;

            // The URL is chosen when the view is bound, so a changed daylight preference applies
            // as views are rebound.
            final String thumbnailUrl = daylightImagePreview ? getItem(i).getDaylightThumbnail_url() : getItem(i).getThumbnail_url();

            // Each bind starts its own task that loads off the main thread and applies the bitmap
            // to this view when it finishes.
            AsyncTask<ImageView, Void, Bitmap> t = new AsyncTask<ImageView, Void, Bitmap>()
            {
                ImageView iev;
                @Override
                protected Bitmap doInBackground(ImageView... views) {
                    iev = views[0];

                    Bitmap b = null;
                    try {
                        // A soft reference may already be cleared, in which case get returns null
                        // and the image is downloaded again.
                        SoftReference<Bitmap> cached = bitmapCache.get(thumbnailUrl);
                        if(cached != null)
                        {
                            b = cached.get() ;
                        }
                        if(b == null)
                        {
                            // Picasso's get is synchronous and both of its caches are bypassed, so
                            // this map is the only thumbnail cache.
                            b = Picasso.with(ActivitySetWallpaper.this).load(Uri.parse(thumbnailUrl)).networkPolicy(NetworkPolicy.NO_CACHE).memoryPolicy(MemoryPolicy.NO_CACHE).get();
                            if(b != null)
                                bitmapCache.put(thumbnailUrl, new SoftReference<>(b));
                        }
                    } catch (IOException e) {

                    }
                    return b;
                }

                @Override
                protected void onPostExecute(Bitmap bitmap) {
                    iv.setImageBitmap(bitmap);
                    iv.setBackgroundColor(Color.BLUE);
                }
            };
            t.execute(iv);

            return iv;
        }

        /**
         * Clearing first drops thumbnails of the old list; notifyDataSetChanged then rebinds the
         * gallery and fires the preview-clearing observer.
         */
        public void setDataSource(List<WebcamExtended> webcams) {
            bitmapCache.clear();
            this.webcams = webcams;

            this.notifyDataSetChanged();
        }
    }

    private class WebcamListTask extends AsyncTask<String, Void, Exception>
    {
        /**
         * Filled in doInBackground and read in showResults on the main thread once the task has
         * finished.
         */
        ArrayList<WebcamExtended> webcams;
        /**
         * Second argument to Internet.fetch for the stats request; the details request always uses
         * 0.
         */
        int mode;
        boolean fromStats;

        @Override
        protected void onPostExecute(Exception e) {
            // Delegates to showResults, which restores the spinner and gallery and installs the
            // list.
            showResults(e);
        }

        public WebcamListTask(int mode, boolean fromStats)
        {
            this.mode = mode;
            this.fromStats = fromStats;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The gallery is hidden while loading, so it cannot be tapped while a new list is on
            // its way.
            progressBar.setVisibility(View.VISIBLE);
            gallery.setVisibility(View.INVISIBLE);
        }

        @Override
        protected Exception doInBackground(String... params) {

            InputStream is = null;
            WebcamReader reader = null;

            try
            {
                if(isCancelled() == false)
                {
                    String uriRealFetch = null;
                    if(fromStats)
                    {
                        is = Internet.fetch(params[0], this.mode);
                        WallpaperStatsReader wr = new WallpaperStatsReader(is);
                        String id;
                        StringBuilder ids = new StringBuilder();
                        while((id = wr.getNext()) != null)
                        {
                            ids.append(id + ",");
                        }
                        is.close();
                        uriRealFetch = WebcamReader.getUri_get_details_multiple("YOUR_WEBCAMS_API_KEY", 1, ids.toString());
                    }
                    else
                        uriRealFetch = params[0];


                    is = Internet.fetch(uriRealFetch, 0);
                    reader = new WebcamReader(is);
                    // Ranks are 1-based across pages of 50: the third webcam on page 2 gets
                    // (2-1)*50 + 3 = 53.
                    int pageNum = reader.getCurrentPage();

                    webcams = new ArrayList<>();
                    WebcamExtended w;
                    int i = 1;
                    // Reading stops when getNext returns null; each call gets a fresh
                    // WebcamExtended to fill.
                    while((w = (WebcamExtended)reader.getNext(new WebcamExtended())) != null)
                    {
                        w.setRbr((pageNum-1)*50 + i);
                        i++;
                        webcams.add(w);
                    }
                    reader.close();
                }
            }
            catch(Exception e){
                if(reader != null)
                    reader.close();
                else if(is != null)
                {
                    // The stats stream, or the details stream before a reader took it over
                    try { is.close(); } catch(IOException ignored) { }
                }
                // The exception is handed to showResults, which then leaves the previous list in
                // place.
                return e;
            }
            return null;
        }

        protected void showResults(Exception result)
        {
            super.onPostExecute(result);

            // The views are restored before the result is checked, so a failed fetch still hides
            // the spinner and shows the old gallery.
            progressBar.setVisibility(View.GONE);
            gallery.setVisibility(View.VISIBLE);

            if(this.isCancelled() == false)
            {
                if(result == null) {
                    adapter.setDataSource(webcams);
                    // Animates the gallery to the first webcam; an empty list leaves it without a
                    // selection.
                    if(webcams.size() > 0)
                        gallery.setSelection(0, true);
                }
            }
        }
    }
    private class PreviewLoadTask extends AsyncTask<WebcamExtended, Void, Bitmap>
    {
        /**
         * Created in onPreExecute and dismissed in showImage before the result is checked.
         */
        ProgressDialog loadingDialog;
        boolean active;
        WebcamExtended webcam;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog = new ProgressDialog(ActivitySetWallpaper.this);
            loadingDialog.setMessage(getResources().getString(R.string.msgLoading));
            loadingDialog.setCancelable(true);
            // Pressing back cancels the task with interruption, so onPostExecute is not called and
            // no preview appears.
            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    active = false;
                    PreviewLoadTask.this.cancel(true);
                }
            });
            loadingDialog.show();
            // Clears the previous webcam's image while the new one loads.
            preview.setImageBitmap(null);
        }

        @Override
        protected Bitmap doInBackground(WebcamExtended... params) {
            // Kept so that showImage can fill the info lines once the bitmap arrives.
            webcam = params[0];

            String sliko;
            // Daylight mode uses only the daylight URL; otherwise the original-size URL is used,
            // falling back to the standard-size URL when it is null or empty.
            if(daylightImagePreview)
                sliko = webcam.getDaylightImageUrl();
            else {
                sliko = webcam.getOriginalSizeImage_url();
                if (sliko == null || sliko.equals(""))
                    sliko = webcam.getStandardSizeImage_url();
            }

            Bitmap b = null;
            try {
                // Any failure, including a bad URL, yields null, and then showImage leaves the
                // preview empty.
                b = Picasso.with(ActivitySetWallpaper.this).load(Uri.parse(sliko)).networkPolicy(NetworkPolicy.NO_CACHE).memoryPolicy(MemoryPolicy.NO_CACHE).get();
            } catch (Exception e) {

            }
            return b;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            showImage(bitmap);

        }

        protected void showImage(Bitmap bitmap)
        {
            if(loadingDialog.isShowing())
                loadingDialog.dismiss();

            if(this.isCancelled() == false)
            {
                if(bitmap != null)
                {
                    preview.setImageBitmap(bitmap);

                    // Fades the preview in over 300 ms.
                    AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f) ;
                    anim.setDuration(300);
                    preview.startAnimation(anim);
                    preview.setVisibility(View.VISIBLE);
                    if(webcam!= null){

                        // TimeZone.getTimeZone falls back to GMT for an unknown id, so the time
                        // shown would then be in GMT.
                        TimeZone ctz = TimeZone.getTimeZone(webcam.getTimezone());
                        DateFormat df = DateFormat.getTimeInstance(DateFormat.SHORT);
                        df.setTimeZone(ctz);
                        // The last update time is printed in the camera's own zone in short style,
                        // next to a relative age built from the localized unit strings.
                        String ctimeStr = df.format(webcam.getLast_updateDate());
                        String lastUpdate = webcam.getAgeString(getString(R.string.msgSecondsAgo), getString(R.string.msgMinutesAgo), getString(R.string.msgHoursAgo), null);
                        // Produces a line such as "France, Paris 1280 X 720" from the country
                        // name, city and original image size.
                        infoText.setText(String.format("%s, %s %d X %d",Countries.getInstance(ActivitySetWallpaper.this).getCountryName(webcam.getCountryCode()), webcam.getCity(), webcam.getWidth_original(), webcam.getHeight_original()));
                        // A daylight preview shows a fixed message instead of the capture time and
                        // its age.
                        if(daylightImagePreview)
                            infoText2.setText(getString(R.string.msgDaylightImage));
                        else
                            infoText2.setText(String.format("%s - %s", ctimeStr, lastUpdate));
                    }
                    else
                    {
                        toast.setText(getString(R.string.msgNetworkError));
                        toast.show();
                    }
                }
            }
        }
    }
}
