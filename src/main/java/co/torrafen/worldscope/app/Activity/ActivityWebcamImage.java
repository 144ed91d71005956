/*
 * Copies the parcelled webcam list into a typed array and shows it through a state-saving pager
 * adapter, which tracks the current page's fragment. The menu actions read the current webcam and
 * fragment through getCurrentWebcam and getCurrentPreview. The daylight flag is one value shared
 * by every page. It is kept across recreation and pushed to each page when that page becomes the
 * shown one. Favourite insertion runs as the group chooser's callback. Recording requests go
 * through WebcamImagePermissions, which also receives the permission answers.
 */
package co.torrafen.worldscope.app.Activity;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.loader.content.Loader;
import androidx.viewpager.widget.ViewPager;

import co.torrafen.worldscope.app.R;
import co.torrafen.worldscope.app.WorldscopeDatabaseHelper;
import co.torrafen.worldscope.app.lib.xml.WebcamExtended;

/**
 * Full-screen webcam pictures: one zoomable FragmentWebcamPreview page per webcam of
 * EXTRA_WEBCAMLIST, starting at EXTRA_POSITION. The shown page goes into the browsing history
 * (pokazanSi), and the result code is the last shown position. The menu adds the webcam to a
 * favourite group, records a time-lapse, switches between the live and the daylight picture and
 * saves the picture.
 */
public class ActivityWebcamImage extends BazniActivity implements DialogFragmentFavgroupChooser.FavgroupChooserListener {

    /**
     * Never null; it is empty when the intent carries no list.
     */
    private WebcamExtended[] webcams;
    private ViewPager pager;
    private PreviewPagerAdapter adapter;
    private boolean daylight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webcamimage_pager);

        Parcelable[] list = getIntent().getParcelableArrayExtra("EXTRA_WEBCAMLIST");
        // Elements are cast one by one because getParcelableArrayExtra returns a Parcelable[].
        // Casting the whole array to WebcamExtended[] would throw ClassCastException.
        webcams = new WebcamExtended[list == null ? 0 : list.length];
        for (int i = 0; i < webcams.length; i++) {
            webcams[i] = (WebcamExtended) list[i];
        }
        // The saved value takes precedence over the intent, so a daylight toggle survives
        // rotation.
        daylight = savedInstanceState != null ? savedInstanceState.getBoolean("EXTRA_DAYLIGHT_IMAGE")
                : getIntent().getBooleanExtra("EXTRA_DAYLIGHT_IMAGE", false);

        pager = findViewById(R.id.pager);
        adapter = new PreviewPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        // Only on a fresh start, because after recreation the ViewPager restores its own page.
        // Passing false jumps without animation, and a position past the end is clamped by
        // ViewPager.
        if (savedInstanceState == null) {
            pager.setCurrentItem(getIntent().getIntExtra("EXTRA_POSITION", 0), false);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("EXTRA_DAYLIGHT_IMAGE", daylight);
    }

    /**
     * The result code is the last shown position (request 11 of FragmentWebcamlist).
     */
    @Override
    public void finish() {
        // pager is null if finish runs before onCreate has reached setContentView.
        if (pager != null) {
            // The position travels as the result code. Position 4 arrives as 4, and position 0
            // arrives as the same value as RESULT_CANCELED.
            setResult(pager.getCurrentItem());
        }
        super.finish();
    }

    FragmentWebcamPreview getCurrentPreview() {
        // Null until the adapter's first setPrimaryItem call.
        return adapter == null ? null : adapter.current;
    }

    WebcamExtended getCurrentWebcam() {
        // The index comes from the pager, so it is within range whenever the array is non-empty.
        return webcams.length == 0 ? null : webcams[pager.getCurrentItem()];
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.webcamimage, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        WebcamExtended webcam = getCurrentWebcam();
        FragmentWebcamPreview preview = getCurrentPreview();
        MenuItem daylightItem = menu.findItem(R.id.mDaylight);
        daylightItem.setChecked(daylight);
        // The check mark mirrors the shared flag. The item is hidden when the current webcam has
        // no daylight picture.
        daylightItem.setVisible(webcam != null && webcam.getDaylightImageUrl() != null);
        // Saving is enabled only after the picture has loaded. The menu is re-prepared after each
        // page change and each toggle.
        menu.findItem(R.id.mSaveImage).setEnabled(preview != null && preview.isImageLoaded());
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        WebcamExtended webcam = getCurrentWebcam();
        FragmentWebcamPreview preview = getCurrentPreview();
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        } else if (webcam == null || preview == null) {
            return false;
        } else if (id == R.id.mAddFavorite) {
            DialogFragmentFavgroupChooser chooser = new DialogFragmentFavgroupChooser();
            chooser.setFavgroupChooserListener(this, webcam);
            chooser.show(getSupportFragmentManager(), "favgroupchooser");
        } else if (id == R.id.mRecordTimelapse) {
            WebcamImagePermissions.startRecordingWithPermission(this, webcam);
        } else if (id == R.id.mDaylight) {
            daylight = !daylight;
            // pokazanSi reloads the picture through loadImage and refreshes the texts for it
            preview.pokazanSi(daylight);
            // Rebuilds the menu so the check mark shows the new flag.
            supportInvalidateOptionsMenu();
        } else if (id == R.id.mSaveImage) {
            preview.saveImageToMediaStore();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so the helper can act on the answer to the recording permission request.
        WebcamImagePermissions.onRecordingPermissionResult(this, requestCode, grantResults);
    }

    /**
     * Asks for the recording interval of the webcam; the dialog saves the recording.
     */
    void startRecording(WebcamExtended webcam) {
        DialogFragmentRecordingIntervalChooser.newInstance(webcam.getWebcamId(), 0, true,
                webcam.getDirect_url(), webcam.getTitle(), true)
                .show(getSupportFragmentManager(), "intervalchooser");
    }

    @Override
    public void onFavgroupSelected(Loader<Cursor> loader, long id, WebcamExtended webcam, String title) {
        // A writable database from the shared helper instance. The loader id of the chosen group
        // is narrowed to int below.
        SQLiteDatabase db = WorldscopeDatabaseHelper.getInstance(this).getWritableDatabase();
        try {
            // Custom webcams are stored by URL and title. Others are stored as the whole webcam
            // object, inserted or updated.
            if (webcam.getIsCustom()) {
                WorldscopeDatabaseHelper.FavoritesHelper.insertCustomFavorite(db, webcam.getDirect_url(), webcam.getTitle(), (int) id, false);
            } else {
                WorldscopeDatabaseHelper.FavoritesHelper.insertOrUpdateFavorite(db, webcam, (int) id, false);
            }
            Toast.makeText(this, getString(R.string.msgBookmarkUpdated), Toast.LENGTH_SHORT).show();
            // A sticky broadcast is kept by the system and delivered to receivers that register
            // later, so the favourites section still learns of the change.
            sendStickyBroadcast(new Intent("co.torrafen.worldscope.app.ACTION_FAVORITES_UPDATED"));
        } catch (Exception e) {
            // Any failure is shown with its message as a toast, and no broadcast is sent.
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * One preview page per webcam. The page the pager shows is told so (pokazanSi) once its view
     * exists, which records it in the browsing history.
     */
    private class PreviewPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * current is the pager's primary page. shown is the last page that was told pokazanSi.
         */
        FragmentWebcamPreview current;
        private FragmentWebcamPreview shown;

        PreviewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return FragmentWebcamPreview.newInstance(webcams[position], -1);
        }

        @Override
        public int getCount() {
            return webcams.length;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            // The pager calls this on every update pass, often repeatedly for the same page.
            current = (FragmentWebcamPreview) object;
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            super.finishUpdate(container);
            // Acts once per newly shown page, and only once its view exists. Swiping from page 2
            // to page 3 makes current page 3. The first update pass in which page 3 has a view
            // calls pokazanSi, and later passes skip it because it equals shown.
            if (current != null && current != shown && current.getView() != null) {
                shown = current;
                current.pokazanSi(daylight);
                // Refreshes the menu for the new webcam's daylight picture and load state.
                supportInvalidateOptionsMenu();
            }
        }
    }
}
