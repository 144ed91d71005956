/*
 * Shows saved recordings as a one-column grid, one row per row of the "recordings" content URI,
 * each with a title, a recording interval and thumbnails from the JPG files that sort last by name
 * in that webcam's image folder. CursorLoader 3 feeds onLoadFinished, which builds a new MyAdapter
 * on the grid's message queue. The loader restarts on an ACTION_RECORDING_UPDATED broadcast and
 * after a background database update. A long press starts an action mode whose selectedItems array
 * drives pause, resume, delete and interval actions. A global-layout listener measures the view so
 * resizeGrid can size the thumbnails, and the scroll state decides when Picasso loads them.
 */
package co.torrafen.worldscope.app.Activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.BaseColumns;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import co.torrafen.worldscope.app.HeaderData;
import co.torrafen.worldscope.app.HeadersContainable;
import co.torrafen.worldscope.app.R;
import co.torrafen.worldscope.app.Service.RecordingService;
import co.torrafen.worldscope.app.WorldscopeApplicationBase;
import co.torrafen.worldscope.app.WorldscopeDatabaseHelper;
import co.torrafen.worldscope.app.WorldscopePreferences;
import co.torrafen.worldscope.app.lib.Util.Globals;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Implements HeadersContainable so a dual-pane host can ask for the highlighted row and its header
 * data, and can end an open selection through onUnSelected.
 */
public class FragmentRecordingsHeaders extends Fragment implements
		HeadersContainable, LoaderManager.LoaderCallbacks<Cursor> {
	/**
	 * Set in onAttach. bindView and the click handler call isDualPane on it, so rows must only be
	 * bound while the fragment is attached.
	 */
	FragmentThumbnailList.DualpaneContainable host;
	/**
	 * Null until the first posted runnable in onLoadFinished replaces it, and replaced again on
	 * every reload. The action-mode callbacks and the bulk actions read it, so they need a
	 * finished load.
	 */
	MyAdapter adapter;
	/**
	 * Indexed by adapter position and sized from the adapter count when the action mode is
	 * created. It is read only while that mode is open.
	 */
	private boolean[] selectedItems;

	WorldscopePreferences preferences;
	private int viewWidth, viewHeight;
	/**
	 * Computed only by resizeGrid and passed to every Picasso resize. They stay 0 until resizeGrid
	 * has run past its resource check.
	 */
	private int thumbWidth, thumbHeight;
	private ListChangeBroadcastReceiver listChangeReceiver;

	private IntentFilter receiverFilter;
	private HeaderData.HeaderRecordingsData selectedHeaderData;
	private Menu optionsMenu;
	private TextView emptyView;
	private ProgressBar progressBar;
	private int scrollPosition;
	protected GridView gridview = null;
	/**
	 * Overwritten by resizeGrid with the number of image slots in the row layout.
	 */
	int itemsPerRow = 3;
	/**
	 * Any message restarts loader 3. The Handler uses the looper of the thread that builds the
	 * fragment, so the worker thread in setRecordingsActive can ask for a reload without touching
	 * the LoaderManager itself.
	 */
	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			getLoaderManager()	.restartLoader(3,
									null,
									FragmentRecordingsHeaders.this);
			return true;
		}
	});
	private ActionMode actionMode = null;
	private int selectedCount = 0;
	/**
	 * newView gives this one object to every thumbnail view. The width and height that resizeGrid
	 * writes into it therefore apply to rows that already exist as well as to new ones.
	 */
	private final LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.WRAP_CONTENT,
			ViewGroup.LayoutParams.WRAP_CONTENT);
	/**
	 * Last state seen by ImageLoadScrollListener. bindView starts image loads only while this is
	 * IDLE.
	 */
	private int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
	/**
	 * Taken from the saved bundle and applied after every load, but only if the grid has that many
	 * items.
	 */
	private int restoredFirstVisible = 0;

	/**
	 * Defers thumbnail loading while the grid moves. bindView leaves images transparent during a
	 * scroll, and this listener fills the visible rows once the scroll ends.
	 */
	private class ImageLoadScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView v, int state) {

			if (isDetached())
				return;

			// Acts only on the way out of a scroll. For example, FLING to IDLE or TOUCH_SCROLL to
			// IDLE loads images, while TOUCH_SCROLL to FLING waits for the fling to stop.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING
					|| scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
				// when button is released, load all visible images
				if (state != AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
					// iterate over children of gridview
					final int itemCount = v.getChildCount();
					for (int i = 0; i < itemCount; i++) {
						// Views with no tag carry no ViewHolder, so they have nothing to load.
						Object tag = v.getChildAt(i).getTag();
						if (tag == null)
							continue;

						MyAdapter.ViewHolder holder = ((MyAdapter.ViewHolder) tag);
						String url = null;
						final int holderImageCount = holder.imageViews.length;
						for (int j = 0; j < holderImageCount; j++) {
							if (j < holder.data.urls.size()) {
								url = holder.data.urls.get(j);
							}
							ImageView imgView = holder.imageViews[j];

							if (imgView != null && imgView.getTag() == null) {
								// load image
								Picasso.with(getActivity()).load(url)
										.resize(thumbWidth, thumbHeight)
										.into(imgView);
							}
						}
					}
				}
			}

			// Stored after the check above, so the next call compares against this state, and
			// bindView reads it too.
			scrollState = state;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}

	}

	/**
	 * The row highlighted in dual-pane mode. When restored from a bundle that lacks the key, it
	 * becomes 0 rather than INVALID_POSITION.
	 */
	private int selectedPosition = GridView.INVALID_POSITION;
	private int lastClickedPosition = GridView.INVALID_POSITION;
	/**
	 * Waits for a layout that gives the view a nonzero width. It then removes itself before
	 * resizeGrid changes the layout, so it runs once per registration; onConfigurationChanged adds
	 * it again.
	 */
	private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

		@Override
		public void onGlobalLayout() {
			if (getView() == null)
				return;
			viewWidth = getView().getWidth();
			viewHeight = getView().getHeight();

			if (viewWidth > 0) {
				getView().getViewTreeObserver().removeGlobalOnLayoutListener(
						this);
				// calculate how large image buttons should be and build layout
				// params
				resizeGrid();
			}
		}
	};

	/*******************************************************
	 * 
	 * ACTION MODE SETUP
	 * 
	 */
	private final ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

		// Starts each mode with an all-false array for the current row count and a count of 0.
		// invalidateViews makes bindView redraw the overlays.
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			// called on initial creation
			selectedItems = new boolean[adapter.getCount()];
			for (int i = 0; i < selectedItems.length; i++)
				selectedItems[i] = false;
			selectedCount = 0;
			MenuInflater inflater = mode.getMenuInflater();
			inflater.inflate(R.menu.context_recording_headers_menu, menu);
			gridview.invalidateViews();

			return true;
		}

		// Returns true only when some item's visibility changed, so the menu is redrawn only when
		// needed. For example, moving from one selected row to two hides only mChangeInterval and
		// returns true.
		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// called after onCreate, or to refresh data in ActionMode

			MenuItem mPause = menu.findItem(R.id.mPause);
			MenuItem mResume = menu.findItem(R.id.mResume);
			MenuItem mDelete = menu.findItem(R.id.mDelete);
			MenuItem mChangeInterval = menu.findItem(R.id.mChangeInterval);

			boolean old_mPause = mPause.isVisible();
			boolean old_mResume = mResume.isVisible();
			boolean old_mDelete = mDelete.isVisible();
			boolean old_mChangeInterval = mChangeInterval.isVisible();

			mPause.setVisible(selectedCount != 0);
			mResume.setVisible(selectedCount != 0);
			mDelete.setVisible(selectedCount != 0);
			// The interval dialog handles one recording, and showIntervalDialog stops at the first
			// selected row.
			mChangeInterval.setVisible(selectedCount == 1);

			return ((old_mPause != mPause.isVisible())
					|| (old_mResume != mResume.isVisible())
					|| (old_mDelete != mDelete.isVisible()) || (old_mChangeInterval != mChangeInterval
					.isVisible()));
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			// called when user selects item from ActionBar
			if (item.getItemId() == R.id.mPause) {
				setRecordingsActive(false);
			} else if (item.getItemId() == R.id.mResume) {
				setRecordingsActive(true);
			} else if (item.getItemId() == R.id.mDelete) {
				deleteSelectedRecordings();
			} else if (item.getItemId() == R.id.mChangeInterval) {
				showIntervalDialog();
			}
			// Ending the mode runs onDestroyActionMode, which nulls actionMode. Each action above
			// therefore copies the selected ids before it returns.
			actionMode.finish();
			return true;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// With actionMode null, bindView ignores selectedItems and hides the overlays;
			// invalidateViews rebinds every visible row so that takes effect.
			actionMode = null;
			gridview.invalidateViews();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(false);
		// Built once here. The receiver is registered in onResume and unregistered in onPause with
		// this filter.
		receiverFilter = new IntentFilter();
		receiverFilter
				.addAction("co.torrafen.worldscope.app.ACTION_RECORDING_UPDATED");
		listChangeReceiver = new ListChangeBroadcastReceiver();

	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onResume() {
		super.onResume();

		if (listChangeReceiver != null) {
			getActivity()
					.registerReceiver(listChangeReceiver, receiverFilter);
		}
	}
	
	
	@Override
	public void onPause() {
		super.onPause();
		
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered. That case is logged instead of crashing the pause.
		try {

		if (listChangeReceiver != null) {
			getActivity().unregisterReceiver(listChangeReceiver);
		}}
		catch (IllegalArgumentException ex) {
			Log.e("WorldScope", ex.getMessage());
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == R.id.mPauseAll) {
			// bindView reads this preference to hide the interval text, so the grid is redrawn
			// right after the change.
			preferences.setRecordingsPaused(true);
			gridview.invalidateViews();
			onPrepareOptionsMenu(optionsMenu);
			NotificationManager notificationManager = (NotificationManager) getActivity()
					.getSystemService(Activity.NOTIFICATION_SERVICE);
			notificationManager
					.cancel(100);
			return true;
		} else if (item.getItemId() == R.id.mResumeAll) {
			preferences.setRecordingsPaused(false);
			gridview.invalidateViews();
			onPrepareOptionsMenu(optionsMenu);
			// Restarts scheduling through the service with the same action that
			// setRecordingsActive sends.
			RecordingService.start(getActivity(),
					"torrafen.WorldScope.ACTION_RECORDINGS_SCHEDULED", null);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// Any host must implement DualpaneContainable. A failed cast is rethrown with a
			// message that names the activity.
			host = (FragmentThumbnailList.DualpaneContainable) activity;
		} catch (ClassCastException ex) {
			throw new ClassCastException(activity
					+ " must implement DualpaneContainable");
		}
		preferences = WorldscopePreferences.getInstance(activity);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		// Registered here because the view exists only after onCreateView. resizeGrid needs the
		// measured width.
		getView().getViewTreeObserver().addOnGlobalLayoutListener(
				layoutListener);

		// initLoader reuses a loader that survives recreation, so rows can be shown again without
		// a new query.
		getLoaderManager().initLoader(3,
				null, this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		View v = getView();
		scrollPosition = gridview.getFirstVisiblePosition();
		// The following event is triggered when the layout is configured enough
		// to care what width is
		v.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

		if (gridview != null) {
			outState.putInt("FIRSTVISIBLE_POSITION",
					gridview.getFirstVisiblePosition());

			outState.putInt("SELECTED_ITEM_POSITION",
					selectedPosition);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The adapter may still be null here. onLoadFinished installs the real one and hides the
		// progress bar.
		View v = inflater.inflate(R.layout.grid_recording_groups, container,
				false);

		progressBar = v.findViewById(R.id.progress);
		progressBar.setVisibility(View.VISIBLE);

		emptyView = v.findViewById(R.id.listempty);
		emptyView.setTypeface(WorldscopeApplicationBase.getTypeface(
				getActivity(), WorldscopeApplicationBase.ROBOTO_LIGHT));

		// gridview setup
		gridview = v.findViewById(R.id.lista);
		gridview.setAdapter(adapter);
		gridview.setOnScrollListener(new ImageLoadScrollListener());
		gridview.setLongClickable(true);

		gridview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A long press during an open mode returns false, so it is not consumed and starts
				// no second mode.
				if (actionMode != null)
					return false;

				// onCreateActionMode runs inside startActionMode, so selectedItems exists and
				// actionMode is set before the toggle below uses both.
				actionMode = getActivity().startActionMode(actionModeCallback);

				toggleItemSelection((MyAdapter) parent.getAdapter(), view,
						position);
				return true;
			}
		});

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// if selecting items on ActionBar
				if (actionMode != null) {
					toggleItemSelection((MyAdapter) parent.getAdapter(), view,
							position);
					if (position != lastClickedPosition)
						lastClickedPosition = position;
					return;
				}
				// start recordings list activity
				MyAdapter.ViewHolder v = (MyAdapter.ViewHolder) view.getTag();
				// getItem moves the adapter's shared cursor to this row, so webcamid is read from
				// the clicked row.
				Cursor c = adapter.getItem(position);

				long webcamid = c.getLong(c
						.getColumnIndex("webcamid"));
				// In dual pane the holder's data goes to the host with the webcam id filled in.
				// Otherwise ActivityRecordingsList opens with the id and the title bound to the
				// row.
				if (host.isDualPane()) {
					HeaderData.HeaderRecordingsData data = ((MyAdapter.ViewHolder) view
							.getTag()).data;
					data.webcamid = webcamid;
					host.onLeftPaneItemClicked(FragmentRecordingsHeaders.this,
							data);
				} else {
					Intent i = new Intent(getActivity(),
							ActivityRecordingsList.class);
					i.putExtra("EXTRA_WEBCAMID", webcamid);
					i.putExtra("EXTRA_TITLE", v.webcamtitle);
					startActivity(i);
				}

				// Only dual pane keeps a highlight. invalidateViews makes bindView repaint the old
				// and new rows.
				if (host.isDualPane() && position != selectedPosition) {
					selectedPosition = position;
					// set background color to hl
					gridview.invalidateViews();
				}

				// This object belongs to the row's ViewHolder. If the view is later bound to
				// another row, bindView refills its urls for that row.
				selectedHeaderData = ((MyAdapter.ViewHolder) view.getTag()).data;
			}
		});

		if (savedInstanceState != null) {
			this.restoredFirstVisible = savedInstanceState.getInt(
					"FIRSTVISIBLE_POSITION", 0);
			this.selectedPosition = savedInstanceState.getInt(
					"SELECTED_ITEM_POSITION", 0);
		}
		return v;
	}

	/**
	 * Flips one row and moves the count by one. For example, selecting rows 2 and 5 gives a count
	 * of 2 and a title of "2" followed by msgItemsSelected; deselecting both reaches 0 and ends
	 * the mode.
	 */
	private void toggleItemSelection(MyAdapter adapter, View view, int position) {
		selectedItems[position] = !selectedItems[position];

		MyAdapter.ViewHolder holder = (MyAdapter.ViewHolder) view.getTag();
		holder.selected = selectedItems[position];

		selectedCount += selectedItems[position] ? +1 : -1;
		if (selectedCount > 0) {
			// update ActionBar
			actionMode.setTitle(selectedCount + " "
					+ getString(R.string.msgItemsSelected));
			actionMode.invalidate();

			updateSelectionOverlay(view, holder);
		} else {
			// At zero the overlay is not updated here. Ending the mode runs onDestroyActionMode,
			// whose invalidateViews hides every overlay.
			actionMode.finish();
		}
	}

	private void updateSelectionOverlay(View view, MyAdapter.ViewHolder holder) {

		holder.overlay
				.setVisibility(holder.selected ? View.VISIBLE : View.INVISIBLE);
		holder.overlay.invalidate();
	}

	@Override
	public void onStop() {

		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();

		// Only a BazniActivity host has its home button turned off. Other hosts are left as they
		// are.
		if (getActivity() instanceof BazniActivity) {
			((BazniActivity) getActivity()).getWorldscopeActionBar()
					.setHomeButtonEnabled(false);
		}
	}

	/*************************************************************
	 * 
	 * Loader Callbacks
	 * 
	 */
	@Override
	public void onLoadFinished(Loader<Cursor> loader, final Cursor cursor) {
		// Resets the count but keeps selectedItems. The adapter swap is posted so that it runs on
		// the grid's queue after this callback.
		progressBar.setVisibility(View.GONE);
		selectedCount = 0;

		gridview.post(new Runnable() {

			@Override
			public void run() {

				// The fragment may be detached by the time the runnable runs. In that case nothing
				// is built.
				if (getActivity() == null)
					return;

				adapter = new MyAdapter(getActivity(), cursor);
				gridview.setAdapter(adapter);

				// For example, a saved first position of 12 after a load of 10 rows keeps the grid
				// at the top.
				if (restoredFirstVisible < gridview.getCount())
					gridview.setSelection(restoredFirstVisible);
				gridview.setEmptyView(emptyView);
			}
		});

		// Lets the host activity rebuild its options menu after the reload.
		getActivity().invalidateOptionsMenu();
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {

		String authority = ((WorldscopeApplicationBase) getActivity()
				.getApplicationContext()).getAuthority();
		// The authority comes from the application, and the query asks for every column of every
		// row with no sort order.
		Uri uri = Uri.parse("content://" + authority + "/recordings");

		return new CursorLoader(getActivity(), uri, null, null, null, null);
	}

	/*************************************************************
	 * 
	 * Grid resize
	 * 
	 */
	private void resizeGrid() {
		// Does nothing when the header_resize resource is false. In that case the thumbnail sizes
		// keep their earlier values.
		if (!getResources().getBoolean(R.bool.header_resize))
			return;
		int numColumns = 1;
		int columnWidth = viewWidth / numColumns;

		float imgW = getResources().getDimensionPixelSize(
				R.dimen.smallThumbnailWidth);
		float imgH = getResources().getDimensionPixelSize(
				R.dimen.smallThumbnailHeight);

		float aspectRatio = imgW / imgH;

		LayoutInflater li = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// A row is inflated only to count its image slots; this is the same layout that newView
		// uses.
		View row = li.inflate(
				R.layout.griditem_group_recordings, null);
		ViewGroup imgHolder = row.findViewById(R.id.imageHolder);

		itemsPerRow = imgHolder.getChildCount();
		// Adding one spacing makes n thumbnails plus n-1 gaps fill the column. For example, a
		// width of 1080, spacing 8, 4 slots and a 160x120 thumbnail give (1080+8)/4=272, a width
		// of (int)(272+0.5-8)=264 and a height of (int)(264/1.333+0.5)=198; 4*264+3*8=1080.
		float tempImageSize = (columnWidth + getResources().getDimensionPixelSize(
				R.dimen.gridSpacing))
				/ (float) itemsPerRow;

		thumbWidth = (int) ((tempImageSize) + 0.5 - getResources()
				.getDimensionPixelSize(R.dimen.gridSpacing));

		thumbHeight = (int) ((thumbWidth / aspectRatio) + 0.5);

		imageLayoutParams.width = thumbWidth;
		imageLayoutParams.height = thumbHeight;

		gridview.setColumnWidth(columnWidth);
		gridview.setNumColumns(numColumns);
	}

	/*************************************************************
	 * 
	 * HeadersContainable interface
	 * 
	 */
	@Override
	public int getSelectedItemPosition() {
		return selectedPosition;
	}

	@Override
	public HeaderData getSelectedHeaderData() {
		return selectedHeaderData;
	}

	@Override
	public void onUnSelected() {
		// Ends any open selection when the host moves focus away from this list.
		if (actionMode != null)
			actionMode.finish();
	}

	@Override
	public void onSelected() {

	}

	// multi thumbnail adapter
	public class MyAdapter extends CursorAdapter {

		/**
		 * Resolved once from the cursor passed at construction, which is safe because each load
		 * builds a new adapter. They stay 0 when that cursor is null, and a missing column gives
		 * -1.
		 */
		private int idColumn, titleColumn, activeColumn, intervalColumn,
				lastRecordedColumn, urlColumn, webcamIdColumn;
		LayoutInflater inflater;

		public MyAdapter(Context context, Cursor c) {
			// With autoRequery false, content changes do not refresh the rows. New data arrives
			// only when the loader restarts.
			super(context, c, false);

			if (c != null) {
				idColumn = c.getColumnIndex("_id");
				titleColumn = c
						.getColumnIndex("title");
				activeColumn = c
						.getColumnIndex("active");
				intervalColumn = c
						.getColumnIndex("interval");
				lastRecordedColumn = c
						.getColumnIndex("last_recorded");
				urlColumn = c
						.getColumnIndex("url");
				webcamIdColumn = c
						.getColumnIndex("webcamid");
			}
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public Cursor getItem(int position) {
			// Moves and returns the adapter's single cursor. Callers must read from it before
			// anything else moves it, such as the grid binding rows.
			Cursor c = getCursor();
			c.moveToPosition(position);
			return c;
		}

		@Override
		public int getItemViewType(int position) {
			return 0;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		/**
		 * Caches one row's views. imageViews has one slot for each child of imageHolder, and data
		 * carries the URLs for that row.
		 */
		public class ViewHolder {
			public ImageView[] imageViews;
			public TextView titleText;
			public TextView intervalText;
			public TextView tv4;
			public TextView tv5;
			public TextView tv6;
			public HeaderData.HeaderRecordingsData data = new HeaderData.HeaderRecordingsData();
			public boolean selected;
			public ImageView overlay;
			public String webcamtitle;

			public ViewHolder(int count) {
				imageViews = new ImageView[count];
			}
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {

			View v = inflater.inflate(R.layout.griditem_group_recordings, null);
			ViewGroup viewgroup = v.findViewById(R.id.imageHolder);
			int count = viewgroup.getChildCount();
			ViewHolder holder = new ViewHolder(count);
			for (int i = 0; i < count; i++) {
				holder.imageViews[i] = (ImageView) viewgroup.getChildAt(i);
				// All thumbnails share imageLayoutParams, so they follow the size set by
				// resizeGrid.
				holder.imageViews[i].setLayoutParams(imageLayoutParams);
			}

			holder.selected = false;
			holder.overlay = v.findViewById(R.id.overlay);
			holder.titleText = v.findViewById(R.id.title);
			holder.titleText.setTypeface(WorldscopeApplicationBase.getTypeface(
					getActivity(), WorldscopeApplicationBase.ROBOTO_LIGHT));

			holder.intervalText = v.findViewById(R.id.interval);

			holder.intervalText.setTypeface(WorldscopeApplicationBase.getTypeface(
					getActivity(), WorldscopeApplicationBase.ROBOTO_BLACK));

			v.setTag(holder);
			return v;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			MyAdapter.ViewHolder h = (MyAdapter.ViewHolder) view.getTag();

			String title = cursor.getString(titleColumn);
			String lastRecorded = DateUtils.formatDateTime(context,
					cursor.getLong(lastRecordedColumn),
					DateUtils.FORMAT_SHOW_TIME);

			// The interval column holds milliseconds, and formatElapsedTime takes seconds. For
			// example, 900000 becomes 900 and shows as "15:00".
			String interval = DateUtils.formatElapsedTime(cursor
					.getLong(intervalColumn) / 1000);

			long webcamid = cursor.getLong(webcamIdColumn);

			int active = cursor.getInt(activeColumn);
			boolean isActive = active > 0 ? true : false;

			boolean paused = preferences != null ? preferences
					.getRecordingsPaused() : false;

			// selectedItems is indexed by cursor position and holds the rows of the action mode that
			// made it, so it is read only while that mode lasts.
			h.selected = actionMode != null ? selectedItems[cursor
					.getPosition()] : false;
			h.webcamtitle = cursor.getString(titleColumn);
			h.titleText.setText(title);
			h.intervalText.setText(interval);
			// The interval shows only for a row that is active while the global pause is off.
			h.intervalText.setVisibility((isActive && !paused) ? View.VISIBLE
					: View.INVISIBLE);

			if (actionMode != null) {
				updateSelectionOverlay(view, h);
			} else {
				h.overlay.setVisibility(View.GONE);
			}

			// Paints the pressed color on the dual-pane selection and clears it from every other
			// row, because recycled views keep their old background.
			if (host.isDualPane()
					&& (selectedPosition == cursor.getPosition())) {
				view.setBackgroundColor(getResources().getColor(
						R.color.pressed_worldscope));
			} else {
				view.setBackgroundColor(getResources().getColor(
						R.color.transparent));
			}

			// Refills the holder's URL list on every bind, taking up to four files.
			loadImageUrls(webcamid, h.data.urls, 4);
			String url = null;
			// Images load right away only when the grid is idle. During a scroll they are cleared,
			// and ImageLoadScrollListener loads them when the scroll stops.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				for (int i = 0; i < h.imageViews.length; i++) {

					if (i < h.data.urls.size()) {
						url = h.data.urls.get(i);
					}
					ImageView imgView = h.imageViews[i];
					if (url != null) {
						Picasso.with(getActivity()).load(url)
								.resize(thumbWidth, thumbHeight).into(imgView);
					} else {
						imgView.setImageResource(android.R.color.transparent);
					}
				}
			} else {
				for (int i = 0; i < h.imageViews.length; i++) {
					ImageView imgView = h.imageViews[i];
					imgView.setImageResource(android.R.color.transparent);
				}
			}
		}

		private void loadImageUrls(long webcamid, ArrayList<String> list,
				int imageCount) {
			File rootFolder = new File(Globals.RECORDINGS_IMAGE_FOLDER + "/"
					+ webcamid);

			// Cleared first, so a missing folder leaves the row with no URLs.
			list.clear();
			if (!rootFolder.exists() || !rootFolder.isDirectory())
				return;
			String[] files = rootFolder.list(new FilenameFilter() {

				@Override
				public boolean accept(File dir, String fileName) {
					// The match ignores case and checks only the end of the name, so "a.jpg" and
					// "a.JPG" both pass.
					return fileName.toUpperCase().endsWith("JPG");
				}
			});

			Arrays.sort(files);

			// Takes the last entries in name order, earliest of them first. For example, with a to
			// f sorted and a count of 4, i runs 3..0 and picks indexes 2, 3, 4 and 5, giving c, d,
			// e, f.
			int min = Math.min(files.length, imageCount);
			for (int i = min - 1; i >= 0; i--) {
				list.add("file://" + rootFolder.getPath() + "/"
						+ files[files.length - i - 1]);
			}
		}

	}

	// recording list change receiver
	public class ListChangeBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null)
				return;
			// Restarts loader 3 so the grid shows the updated rows.
			if ("co.torrafen.worldscope.app.ACTION_RECORDING_UPDATED".equals(intent.getAction())) {
				getLoaderManager().restartLoader(
						3, null,
						FragmentRecordingsHeaders.this);
			}
			// The update may have been sent as a sticky broadcast. Removing it stops
			// registerReceiver in onResume from handing over the same intent again.
			if (getActivity() != null)
				getActivity().removeStickyBroadcast(intent);
		}

	}

	/*************************************************************
	 * 
	 * MODIFY INTERVALS ON DATABASE
	 * 
	 */
	void setRecordingsActive(final boolean active) {
		// The ids are read here on the UI thread, which also moves the adapter's one cursor as the
		// grid binds rows, and before the action mode ends.
		final ArrayList<Long> ids = new ArrayList<>();
		Cursor cursor = adapter.getCursor();
		// These ids are the rows' _ID values, which the update below matches.
		int iColumnIndex = cursor.getColumnIndex(BaseColumns._ID);
		for (int i = 0; i < selectedItems.length; i++) {
			if (selectedItems[i]) {
				ids.add(adapter.getItem(i).getLong(iColumnIndex));
			}
		}
		// The worker thread writes every change in one transaction. If any update throws,
		// setTransactionSuccessful is skipped and none of the changes are kept.
		new Thread(new Runnable() {

			@Override
			public void run() {
				SQLiteDatabase db = WorldscopeDatabaseHelper.getInstance(
						getActivity()).getWritableDatabase();
				try {
					db.beginTransaction();

					for (long id : ids) {
						String q = "update "
								+ "recordings"
								+ " set "
								+ "active"
								+ "=" + (active ? "1" : "0") + " where "
								+ BaseColumns._ID + "=" + id;
						db.execSQL(q);
					}
					db.setTransactionSuccessful();

				} catch (Exception ex) {
					Log.e("WorldScope", ex.getMessage());
				} finally {
					db.endTransaction();

					// Runs even after a failure, so the handler always reloads the grid on its own
					// thread.
					handler.sendEmptyMessage(0);
					// As "Resume all" does, so a resumed recording is scheduled even with no alarm pending.
					if (getActivity() != null)
						RecordingService.start(getActivity(), "torrafen.WorldScope.ACTION_RECORDINGS_SCHEDULED", null);
				}
			}
		}).start();
	}

	/**
	 * Opens DialogFragmentRecordingIntervalChooser for the first selected row, filled from the
	 * first recordings row with that webcamid.
	 */
	void showIntervalDialog() {
		Cursor c = null;

		FragmentManager fm = getActivity().getSupportFragmentManager();
		SQLiteDatabase db = WorldscopeDatabaseHelper.getInstance(getActivity())
				.getReadableDatabase();
		try {

			Cursor cursor = adapter.getCursor();
			int webcamIdColumnIndex = cursor
					.getColumnIndex("webcamid");
			for (int i = 0; i < selectedItems.length; i++) {
				if (selectedItems[i]) {
					long webcamId = adapter.getItem(i).getLong(
							webcamIdColumnIndex);

					c = db.query(
							"recordings",
							null, // return all columns
							"webcamid" + "="
									+ webcamId, null, null, null, null);
					if (c.moveToNext()) {

						DialogFragmentRecordingIntervalChooser mojdialog = DialogFragmentRecordingIntervalChooser
								.newInstance(
										webcamId,
										c.getLong(c
												.getColumnIndex("interval")),
										c.getInt(c
												.getColumnIndex("active")) > 0,
										c.getString(c
												.getColumnIndex("url")),
										c.getString(c
												.getColumnIndex("title")),
										false);

						mojdialog.show(fm, "mojdialog");
					}
					// Ends the loop after the first selected row whether or not the query found a
					// match, so only one cursor is ever open and the finally block closes it.
					break;
				}
			}

		} catch (Exception e) {
			Log.e("WorldScope", e.getMessage());
		} finally {

			if (c != null)
				c.close();
		}

	}

	/**
	 * Asks for confirmation, then deletes on a worker thread. The ids are webcamid values,
	 * collected before the dialog, because the action mode ends as soon as this method returns.
	 */
	void deleteSelectedRecordings() {
		// Read here, as in setRecordingsActive, while the selection still matches the rows.
		final ArrayList<Long> ids = new ArrayList<>();
		Cursor cursor = adapter.getCursor();
		int iColumnIndex = cursor
				.getColumnIndex("webcamid");
		for (int i = 0; i < selectedItems.length; i++) {
			if (selectedItems[i]) {
				ids.add(adapter.getItem(i).getLong(
						iColumnIndex));
			}
		}
		DialogAsk dialog = DialogAsk.newInstance(R.string.app_name,
				R.string.cmdDeleteRecordingsConfirm, R.string.cmdYes,
				R.string.cmdNo);
		dialog.setOnDialogAskButtonClickListener(new DialogAsk.OnDialogAskButtonClickListener() {

			@Override
			public void onPositiveButtonClick() {

				new Thread(new Runnable() {

					@Override
					public void run() {

						SQLiteDatabase db = WorldscopeDatabaseHelper
								.getInstance(getActivity())
								.getWritableDatabase();
						try {
							db.beginTransaction();

							for (long id : ids) {
								WorldscopeDatabaseHelper.RecordingsHelper
										.delete(db, id);
							}

							db.setTransactionSuccessful();

						} catch (Exception e) {
							Log.e("WorldScope", e.getMessage());
						} finally {

							db.endTransaction();
							// Sent even after a failure, as a sticky broadcast. The receiver
							// reloads the grid and then removes it.
							Intent intent = new Intent(
									"co.torrafen.worldscope.app.ACTION_RECORDING_UPDATED");
							getActivity().sendStickyBroadcast(intent);
						}
					}
				}).start();
			}

			@Override
			public void onNegativeButtonClick() {

			}
		});
		dialog.show(getActivity().getSupportFragmentManager(), "dialog");
	}

}
