package co.torrafen.worldscope.app.Activity;

import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.viewpager.widget.ViewPager;

import co.torrafen.worldscope.app.R;

/**
 * Pages through the recorded frames of one webcam (EXTRA_WEBCAM_WEBCAMID), one
 * FragmentRecordingPreview per frame, starting at EXTRA_POSITION, the row in RecordingsTableLoader
 * order (newest first). The shown frame's time is the title.
 */
public class ActivityRecordingsPreviewStari extends BazniActivity implements LoaderManager.LoaderCallbacks<Cursor> {

	private ViewPager pager;
	private long webcamId;
	private int position;
	private Cursor cursor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.recordings_preview_pager);
		// BazniActivity hides the title; here the title carries the frame's time.
		getSupportActionBar().setDisplayShowTitleEnabled(true);

		pager = findViewById(R.id.pager);
		webcamId = getIntent().getLongExtra("EXTRA_WEBCAM_WEBCAMID", -1);
		position = savedInstanceState != null ? savedInstanceState.getInt("EXTRA_POSITION")
				: getIntent().getIntExtra("EXTRA_POSITION", 0);

		LoaderManager.getInstance(this).initLoader(10, null, this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("EXTRA_POSITION", pager.getCurrentItem());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		RecordingsTableLoader loader = new RecordingsTableLoader(this, webcamId);
		// As in FragmentRecordingsList: the loader has no onStartLoading of its own.
		loader.forceLoad();
		setProgressVisible(true);
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor c) {
		setProgressVisible(false);
		cursor = c;
		pager.setAdapter(new PreviewPagerAdapter(getSupportFragmentManager()));
		if (position < c.getCount())
			pager.setCurrentItem(position);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		cursor = null;
	}

	private class PreviewPagerAdapter extends FragmentStatePagerAdapter {
		private FragmentRecordingPreview primary;

		PreviewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int i) {
			cursor.moveToPosition(i);
			return FragmentRecordingPreview.newInstance("file://" + cursor.getString(RecordingsTableLoader.colPath),
					cursor.getLong(RecordingsTableLoader.colUpdated));
		}

		@Override
		public int getCount() {
			return cursor == null ? 0 : cursor.getCount();
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int i, Object object) {
			super.setPrimaryItem(container, i, object);
			primary = (FragmentRecordingPreview) object;
		}

		@Override
		public void finishUpdate(ViewGroup container) {
			super.finishUpdate(container);
			// The page's fragment is created once the update is committed, and with it its time text.
			if (primary != null && primary.getTimeUpdatedString() != null)
				setTitle(primary.getTimeUpdatedString());
		}
	}
}
