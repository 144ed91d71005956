/*
 * Shows one webcam image full screen with pinch-zoom and loads it through Picasso with both caches
 * turned off, so each load fetches a fresh frame. newInstance packs the webcam, the favorites
 * group, an inactive flag and the chosen image URL into the arguments, and onCreate unpacks them.
 * After recreation, onCreate prefers the saved URL and daylight flag. onCreateView starts the
 * first load, and the fragment is its own Picasso callback, so onSuccess and onError end each
 * load. Tapping the image toggles the action bar together with a title overlay that showWebcamInfo
 * fills in. The current bitmap can be written to a JPEG file or added to the media store.
 */
package co.torrafen.worldscope.app.Activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import co.torrafen.worldscope.app.R;
import co.torrafen.worldscope.app.Util;
import co.torrafen.worldscope.app.WorldscopeApplicationBase;
import co.torrafen.worldscope.app.lib.Util.Countries;
import co.torrafen.worldscope.app.lib.xml.WebcamExtended;

import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Locale;
import java.util.TimeZone;

import uk.co.senab.photoview.PhotoViewAttacher;

public class FragmentWebcamPreview extends Fragment implements View.OnClickListener, View.OnFocusChangeListener, Callback, PhotoViewAttacher.OnPhotoTapListener
{

    /**
     * Read only by loadImage, and only when no webcam parcel was restored.
     */
    private static final String EXTRA_URL = "EXTRA_URL";
    /**
     * Used as the key for the current image URL in both the arguments and the saved state.
     */
    private static final String EXTRA_IMAGE_URL = "IMAGE_URL";
    private final static String EXTRA_FAVORITES_GROUP = "FAVORITES_GROUP";
    private final static String EXTRA_WEBCAM_LAST_UPDATE_MS = "EXTRA_WEBCAM_LAST_UPDATE_MS";
    /**
     * The value stored under this key is true when the webcam is inactive.
     */
    private final static String EXTRA_INACTIVE = "INACTIVE";
    private final static String EXTRA_DAYLIGHT = "DAYLIGHT";
    /**
     * Stores whether the support action bar was showing when state was saved.
     */
    private final static String EXTRA_ACTIONBAR_VISIBILITY = "ACTIONBAR_VISIBLE";
    final long refreshIntervalMs = 5000L;
    private static final String EXTRA_WEBCAM = "WEBCAM";
    /**
     * Set in onCreate to true whenever favGroup is anything other than -1.
     */
    public boolean isFavorite;
    /**
     * loadImage resets this to false and onSuccess sets it to true, so a failed load leaves it
     * false.
     */
    boolean imageLoaded = false;
    WebcamExtended webcam = null;
    /**
     * True while the daylight variant of the image is the one requested; it decides which text the
     * info overlay shows.
     */
    private boolean daylight;
    private View titleContainer;
    ProgressBar progressBar;
    ImageView imageView;
    TextView titleView;
    TextView subtitleView;
    TextView dateTimeView;
    TextView inactiveView;
    TextView focusLabel;
    /**
     * Refreshed by every focus change, whether or not a label is shown.
     */
    long lastFocusTime;
    private boolean inactive;
    /**
     * -1 means the fragment was not opened from a favorites group.
     */
    public int favGroup;
    /**
     * The URL last requested. It is saved so that recreation reloads the same image rather than
     * the one named in the arguments.
     */
    public String image_url;
    /**
     * Built once per view. update() is called after each successful load so the zoom fits the new
     * drawable.
     */
    private PhotoViewAttacher photoAttacher;


    /**
     * A webcam counts as active when it is flagged active or is custom. Active webcams get their
     * original-size URL and inactive ones get the daylight URL. The last-update time is stored in
     * milliseconds: for example, 90 s becomes 90000 ms, and the long literal keeps the product in
     * long arithmetic.
     */
    public static FragmentWebcamPreview newInstance(WebcamExtended webcam, int fromFavoritesGroup) {
        boolean isActive = webcam.getActive() || webcam.getIsCustom();
        FragmentWebcamPreview instance = new FragmentWebcamPreview();
        // Supply image id as an argument.
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_WEBCAM, webcam);
        args.putInt(EXTRA_FAVORITES_GROUP, fromFavoritesGroup);
        args.putBoolean(EXTRA_INACTIVE, !isActive);

        String url;

        if (isActive)
            url = webcam.getOriginalSizeImage_url();
        else
            url = webcam.getDaylightImageUrl();

        args.putString(EXTRA_IMAGE_URL, url);
        args.putLong(EXTRA_WEBCAM_LAST_UPDATE_MS, webcam.getLast_updateSeconds() * 1000L);

        instance.setArguments(args);
        // The fragment is not retained, so it is rebuilt with its activity and onCreate reads the
        // arguments again.
        instance.setRetainInstance(false);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        webcam = args.getParcelable(EXTRA_WEBCAM);
        inactive = args.getBoolean(EXTRA_INACTIVE);
        favGroup = args.getInt(EXTRA_FAVORITES_GROUP);

        // On first creation the argument URL is used and daylight stays false, even when an
        // inactive webcam was given its daylight URL. After recreation the saved URL and flag win,
        // so a switch made through loadImage survives.
        if (savedInstanceState == null) {
            image_url = args.getString(EXTRA_IMAGE_URL);
        } else {
            image_url = savedInstanceState.getString(EXTRA_IMAGE_URL);
            daylight = savedInstanceState.getBoolean(EXTRA_DAYLIGHT);
        }
        isFavorite = favGroup != -1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, because the fragment manager attaches the view to the
        // container.
        View v = inflater.inflate(R.layout.webcamimage_fullscreen_zoom, container, false);
        progressBar = v.findViewById(R.id.headerProgress);
        imageView = v.findViewById(R.id.slika);

        imageView.setVisibility(View.VISIBLE);

        // The attacher adds zoom and pan to the image view and reports taps to onPhotoTap.
        photoAttacher = new PhotoViewAttacher(imageView);
        photoAttacher.setOnPhotoTapListener(this);

        titleView = v.findViewById(R.id.tvTitle);
        Typeface font = WorldscopeApplicationBase.getTypeface(getActivity(), WorldscopeApplicationBase.ROBOTO_THIN);
        titleView.setTypeface(font);

        subtitleView = v.findViewById(R.id.tvSubtitle);
        font = WorldscopeApplicationBase.getTypeface(getActivity(), WorldscopeApplicationBase.ROBOTO_LIGHT);
        subtitleView.setTypeface(font);

        dateTimeView = v.findViewById(R.id.tvDateTime);
        font = WorldscopeApplicationBase.getTypeface(getActivity(), WorldscopeApplicationBase.ROBOTO_BLACK);
        dateTimeView.setTypeface(font);
        titleContainer = v.findViewById(R.id.title);
        // The title overlay starts hidden, and only setActionbarVisibility shows it.
        titleContainer.setVisibility(View.INVISIBLE);

        inactiveView = v.findViewById(R.id.tvInactive);
        font = WorldscopeApplicationBase.getTypeface(getActivity(), WorldscopeApplicationBase.ROBOTO_BLACK);
        inactiveView.setTypeface(font);
        inactiveView.setVisibility(inactive ? View.VISIBLE : View.GONE);

        progressBar.setVisibility(View.VISIBLE);

        Log.v("WorldScope", "loading image " + image_url);
        // Skipping the memory and network caches forces a fresh download each time. Picasso then
        // calls onSuccess or onError on this fragment.
        Picasso.with(getActivity())
                .load(image_url)
                .memoryPolicy(MemoryPolicy.NO_CACHE)
                .networkPolicy(NetworkPolicy.NO_CACHE)
                .into(imageView, this);

        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_IMAGE_URL, image_url);
        outState.putParcelable(EXTRA_WEBCAM, webcam);
        outState.putBoolean(EXTRA_DAYLIGHT, daylight);
        // The action bar state is saved only while attached.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null)
            outState.putBoolean(EXTRA_ACTIONBAR_VISIBILITY, activity.getSupportActionBar().isShowing());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The click listener is attached only between onStart and onStop, so a stopped fragment
        // ignores clicks.
        imageView.setOnClickListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        imageView.setOnClickListener(null);
    }

    /**
     * Keeps the title overlay in step with the action bar. With animate set, the overlay slides in
     * from the left or out to the right. The final visibility is set either way, and nothing
     * happens while the fragment is detached.
     */
    protected void setActionbarVisibility(boolean visible, boolean animate) {
        AppCompatActivity activity = (AppCompatActivity) getActivity();

        if (activity != null) {
            ActionBar ab = activity.getSupportActionBar();
            if (visible) {
                ab.show();

                if (animate) {
                    Animation anim = AnimationUtils.loadAnimation(getActivity(), android.R.anim.slide_in_left);
                    titleContainer.startAnimation(anim);
                }
                titleContainer.setVisibility(View.VISIBLE);
            } else {
                ab.hide();
                if (animate) {
                    Animation anim = AnimationUtils.loadAnimation(getActivity(), android.R.anim.slide_out_right);
                    titleContainer.startAnimation(anim);
                }
                titleContainer.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Flips the bar relative to its current state, always with animation.
     */
    void toggleActionBar() {
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null) {
            ActionBar ab = activity.getSupportActionBar();
            setActionbarVisibility(!ab.isShowing(), true);
        }
    }

    /**
     * Fills the title overlay. It returns without effect while detached or when there is no
     * webcam.
     */
    private void showWebcamInfo() {
        if (getActivity() == null || webcam == null)
            return;
        TimeZone timeZone;
        // The short clock time of the last update is shown in the webcam's own time zone when one
        // is given, and in the device zone otherwise.
        if (webcam.getTimezone() != null)
            timeZone = TimeZone.getTimeZone(webcam.getTimezone());
        else
            timeZone = TimeZone.getDefault();

        DateFormat df = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault());
        df.setTimeZone(timeZone);
        String lastUpdate = df.format(webcam.getLast_updateDate());

        String prettyDate;
        // The date line reads the daylight message in daylight mode. Otherwise it is empty when
        // the update time is 0, or a relative span such as "5 minutes ago".
        if (daylight) {
            prettyDate = getString(R.string.msgDaylightImage);
        } else {
            long msgFetched = webcam.getLast_updateSeconds() * 1000L;
            if (msgFetched == 0)
                prettyDate = "";
            else
                prettyDate = DateUtils.getRelativeTimeSpanString(msgFetched).toString();
        }

        // The interval is read as seconds and scaled with strict comparisons. For example, 90
        // becomes 1 minute (integer division), 7200 becomes 120 minutes and then 2 hours, and 60
        // stays 60 seconds.
        int interval = webcam.getDirect_interval();
        String intervalName = getString(R.string.msgSeconds);
        int valInterval = interval;
        if (valInterval > 60) {
            intervalName = getString(R.string.msgMinutes);
            valInterval = valInterval / 60;
        }
        if (valInterval > 60) {
            intervalName = getString(R.string.msgHours);
            valInterval = valInterval / 60;
        }

        titleView.setText(webcam.getTitle());

        // Custom webcams show only the title.
        if (webcam.getIsCustom()) {
            subtitleView.setVisibility(View.GONE);
            dateTimeView.setVisibility(View.GONE);
        } else {
            String popupInfoText = "";
            if (webcam.getDirect_interval() > 0) {
                popupInfoText = String.format(getString(R.string.msgUpdatesEvery), valInterval);
            }
            // Daylight mode shows "city, country". Otherwise the subtitle reads "time (city,
            // country)", with the country name looked up from the code.
            if (daylight)
                subtitleView.setText(webcam.getCity() + ", " + Countries.getInstance(getActivity()).getCountryName(webcam.getCountryCode()));
            else
                subtitleView.setText(lastUpdate + " " + "(" + webcam.getCity() + ", " + Countries.getInstance(getActivity()).getCountryName(webcam.getCountryCode()) + ")");
            dateTimeView.setText(prettyDate);
            // The relative-time line is hidden in daylight mode.
            dateTimeView.setVisibility(daylight ? View.GONE : View.VISIBLE);
            subtitleView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * While a view with a tag is focused, the tag text is shown in focusLabel. Losing focus, or
     * focus on a view with no tag, hides it. When focusLabel is null, only the timestamp changes.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (focusLabel != null) {
            if (hasFocus && v.getTag() != null) {
                focusLabel.setVisibility(View.VISIBLE);
                String tag = v.getTag().toString();
                focusLabel.setText(tag);
            } else
                focusLabel.setVisibility(View.GONE);
        }

        lastFocusTime = System.currentTimeMillis();
    }

    @Override
    public void onClick(View v) {
        // Only clicks on the image view toggle the bar.
        if (v.equals(imageView)) {
            toggleActionBar();
        }
    }

    /**
     * Resets imageLoaded and picks the daylight or original URL. The network request runs only
     * while attached, but image_url is updated either way so saved state records the requested
     * URL.
     */
    void loadImage(boolean daylight) {
        imageLoaded = false;
        this.daylight = daylight;
        String imageUrl;
        if (webcam != null) {
            if (daylight)
                imageUrl = webcam.getDaylightImageUrl();
            else
                imageUrl = webcam.getOriginalSizeImage_url();
        } else {
            imageUrl = getArguments().getString(EXTRA_URL);
        }
        // Picasso needs a context, so the load and the progress bar are skipped while detached.
        if (getActivity() != null) {
            progressBar.setVisibility(View.VISIBLE);
            Picasso.with(getActivity())
                    .load(imageUrl)
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .networkPolicy(NetworkPolicy.NO_CACHE)
                    .into(imageView, this);
        }
        this.image_url = imageUrl;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        // Clearing the drawable callback stops the drawable from holding the view. imageView is
        // then nulled, which the later null checks in saveImageToMediaStore, onSuccess and cleanup
        // rely on.
        Drawable drawable = imageView.getDrawable();
        if (drawable != null)
            drawable.setCallback(null);

        Log.d("WorldScope", "FragmentWebcamPreview.onDestroy");
        imageView = null;
        super.onDestroy();
    }

    /**
     * True only once a load has succeeded since the last loadImage.
     */
    public boolean isImageLoaded() {
        return imageLoaded;
    }

    /**
     * Compresses the image view's current bitmap to JPEG at quality 75 at the given path. If there
     * is no bitmap, an IOException is thrown. Any failure shows a toast when attached, is logged
     * and is rethrown to the caller, and the stream is closed in finally either way.
     */
    public void writeBitmapToTmpFile(String path) throws Exception {

        FileOutputStream out = null;
        try {
            Bitmap bitmap = null;
            if (imageView.getDrawable() != null) {
                BitmapDrawable bmpDrawable = (BitmapDrawable) imageView.getDrawable();
                if (bmpDrawable != null) {
                    bitmap = bmpDrawable.getBitmap();
                }
            }
            if (bitmap == null) {
                throw new IOException("error loading image");
            }
            out = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 75, out);
        } catch (Exception e) {
            FragmentActivity activity = getActivity();
            if (activity != null)
                Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
            Log.e("WorldScope", e.getMessage());
            throw e;
        } finally {
            if (out != null)
                try {
                    out.close();
                } catch (IOException e) {
                    Log.e("WorldScope", e.getMessage());
                }
        }
    }

    /**
     * Takes the current bitmap and inserts it into the media store on a background thread. The
     * task returns any exception instead of throwing it, so onPostExecute can show its message; a
     * null result means success.
     */
    void saveImageToMediaStore() {
        Bitmap bitmap = null;
        if (imageView != null && imageView.getDrawable() != null) {
            BitmapDrawable bmpDrawable = (BitmapDrawable) imageView.getDrawable();
            if (bmpDrawable != null) {
                bitmap = bmpDrawable.getBitmap();
            }
        }
        if (bitmap != null) {
            final Bitmap image = bitmap;
            new AsyncTask<Void, Void, Exception>() {
                @Override
                protected Exception doInBackground(Void... params) {
                    try {
                        String imagePath = MediaStore.Images.Media.insertImage(
                                getActivity().getContentResolver(),
                                image,
                                "webcam",
                                "");
                        // insertImage gives null when the gallery did not take the picture
                        if (imagePath == null)
                            return new IOException("The picture could not be added to the gallery");
                        // Get the real path of the image we just saved.
                        Cursor cursor = MediaStore.Images.Media.query(
                                getActivity().getContentResolver(),
                                Uri.parse(imagePath),
                                new String[]{MediaStore.Images.ImageColumns.DATA});

                        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        cursor.moveToFirst();
                        String realPath = cursor.getString(column_index);
                        cursor.close();
                        // broadcast the intent to the Android MediaScanner so that
                        // the photo is made immediately available in the gallery.
                        if (imagePath != null) {
                            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + realPath));
                            getActivity().sendBroadcast(intent);
                        }
                    } catch (Exception e) {
                        Log.e("WorldScope", "image save to mediastore error", e);
                        return e;
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Exception result) {
                    // Results are shown only if the fragment is still attached and the task was
                    // not cancelled.
                    FragmentActivity activity = getActivity();
                    if (activity != null && !isCancelled())
                        showSaveResult(result);
                }

                protected void showSaveResult(Exception ex) {
                    FragmentActivity activity = getActivity();
                    if (activity == null || isCancelled())
                        return;
                    if (ex == null) {
                        Toast.makeText(activity,
                                getString(R.string.msgIMageSavedToMediastore),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(activity, ex.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }.execute();
        } else {
            // No bitmap yet means nothing to save, so the user is told the image is not loaded.
            if (getActivity() != null) {
                Toast.makeText(getActivity(),
                        getString(R.string.msgImageNotLoaded),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Passes non-custom webcams to Util.zapamtiHistory, reloads when the requested daylight mode
     * differs from the current one, fills the info overlay and matches the overlay to the action
     * bar. It does nothing while detached.
     */
    public void pokazanSi(boolean daylight) {

        // getActivity can be null here
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null) if (!webcam.getIsCustom())
            Util.zapamtiHistory(activity, webcam);
        if (activity != null) {
            // The reload happens only when the mode changes, which avoids a fresh network fetch on
            // every call.
            if (daylight != this.daylight) {
                this.daylight = daylight;
                loadImage(daylight);
            }
            showWebcamInfo();
            // Reapplies the bar's current state without animation so the overlay matches it.
            setActionbarVisibility(activity.getSupportActionBar().isShowing(), false);
        }
    }

    /**
     * The options menu is invalidated so the host rebuilds it after the load. imageLoaded is set
     * even when detached.
     */
    @Override
    public void onSuccess() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.supportInvalidateOptionsMenu();
            progressBar.setVisibility(View.GONE);
            if (imageView != null) {
                Animation anim = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
                imageView.startAnimation(anim);
                imageView.setVisibility(View.VISIBLE);
                // Recomputes zoom bounds for the new drawable.
                photoAttacher.update();
            }
        }
        imageLoaded = true;
    }

    /**
     * imageLoaded stays false, so later save calls find no loaded image.
     */
    @Override
    public void onError() {
        Log.w("WorldScope", "picasso image loading error");
        FragmentActivity activity = getActivity();
        if (activity != null) {
            progressBar.setVisibility(View.GONE);
            Toast.makeText(activity, R.string.msgNetworkError, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPhotoTap(View view, float x, float y) {
        toggleActionBar();
    }

    /**
     * Unregisters the attacher's global layout listener from the image view's tree observer.
     */
    public void cleanup() {
        if (imageView != null) {
            imageView.getViewTreeObserver().removeGlobalOnLayoutListener(photoAttacher);
        }
    }

    /**
     * Listener contract that receives a group id.
     */
    public interface FirstShot {
        public void onFirstShot(int groupId);
    }
}
