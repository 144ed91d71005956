/*
 * Shows one list of webcams, chosen by an action from the arguments, as a grid of thumbnails that
 * loads page by page through loader id 10. Each load result replaces the grid's adapter. A layout
 * listener waits until the fragment view has a real size, then applyGridLayout sets column and
 * thumbnail sizes, which ThumbnailBinder uses for its Picasso requests. Scrolling to the last cell
 * restarts the loader with the next page number, and the refresh action view swaps a spinner for
 * its button while a load runs. For favorites groups, context menu edits change the database,
 * restart the loader and send a sticky favorites-updated broadcast.
 */
package co.torrafen.worldscope.app.Activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import co.torrafen.worldscope.app.Activity.WebcamlistLoader.Akcija;
import co.torrafen.worldscope.app.Activity.WebcamlistLoader.AsyncResult;
import co.torrafen.worldscope.app.R;
import co.torrafen.worldscope.app.Service.WallpaperService;
import co.torrafen.worldscope.app.Util;
import co.torrafen.worldscope.app.WebcamListAdapter;
import co.torrafen.worldscope.app.WorldscopeApplicationBase;
import co.torrafen.worldscope.app.WorldscopeDatabaseHelper;
import co.torrafen.worldscope.app.lib.Database;
import co.torrafen.worldscope.app.lib.xml.WebcamExtended;

import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * The fragment itself is the grid's scroll, click, focus and selection listener, the refresh
 * view's click listener and the loader callback, so all of these share the paging and layout
 * fields below.
 */
public class FragmentWebcamlist extends Fragment implements View.OnClickListener, View.OnFocusChangeListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener, LoaderManager.LoaderCallbacks<AsyncResult<List<WebcamExtended>>> {
	public static final String FRAGMENT_TAG = "webcamlist";
	public static final int MESSAGE_POKAZI_SLIKE = 0;

	private GridView grid;
	WebcamListAdapter adapter;
	OnLoaderStatusListener loaderStatusListener;

	/**
	 * action, extraParams and daylight are read back from the arguments in onCreate; they are
	 * never set anywhere else.
	 */
	private Akcija action;
	private Object[] extraParams;
	private Boolean daylight;
	/**
	 * Holds only the DISPLAY_HOME_AS_UP bit as captured in onStart, so onStop can put that one bit
	 * back.
	 */
	private int displayOptions;

	TextView emptyView;
	View infoView = null;
	private View progressView;
	private View refreshButtonView;

	/**
	 * One shared params object for every thumbnail ImageView. applyGridLayout changes its width
	 * and height in place, and the binder reapplies it on each bind so recycled cells pick up the
	 * new size.
	 */
	private final RelativeLayout.LayoutParams thumbnailLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

	/**
	 * Last state reported to onScrollStateChanged. The binder loads images only while this is
	 * idle.
	 */
	private int scrollState = SCROLL_STATE_IDLE;
	private int thumbnailWidthPx;
	private int thumbnailHeightPx;
	/**
	 * Stays -1 unless the action is CMD_LIST_FAVORITES.
	 */
	private int groupId = -1;
	private int viewWidth;
	private int viewHeight;

	/**
	 * True from onCreateLoader until onLoadFinished; onScroll checks it so repeated scroll
	 * callbacks at the bottom start at most one page load.
	 */
	private boolean loading = false;
	private int firstVisiblePosition = 0;
	/**
	 * maxPages is 0 until the first result arrives, so onScroll requests no page before then.
	 */
	int lastLoadedPage;
	int maxPages;

	private Boolean favorites;
	protected int positionWhenLongClicked;

	/**
	 * Runs on every layout pass until the fragment view reports a nonzero width, then unregisters
	 * itself and sizes the grid. onConfigurationChanged registers it again so a rotation is
	 * measured anew.
	 */
	private final ViewTreeObserver.OnGlobalLayoutListener gridLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			viewWidth = getView().getWidth();
			viewHeight = getView().getHeight();
			if (viewWidth > 0) {
				getView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
				applyGridLayout();
			}
		}
	};

	public FragmentWebcamlist() {
	}

	/**
	 * The action travels as its ordinal, so the order of the Akcija constants must stay the same
	 * for saved arguments to map back to the same action.
	 */
	public static FragmentWebcamlist newInstance(Akcija action, boolean daylight, Object... extraParams) {
		FragmentWebcamlist frag = new FragmentWebcamlist();
		Bundle args = new Bundle();
		args.putInt("akcija", action.ordinal());
		args.putSerializable("extraParams", extraParams);
		args.putBoolean("daylight", daylight);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// For CMD_LIST_FAVORITES, extraParams[0] must hold the group id as text that parses as an
		// int; otherwise parseInt throws here.
		action = Akcija.values()[getArguments().getInt("akcija")];
		extraParams = (Object[]) getArguments().getSerializable("extraParams");
		daylight = getArguments().getBoolean("daylight");
		favorites = (action == Akcija.CMD_LIST_FAVORITES);
		if (favorites) {
			groupId = Integer.parseInt(extraParams[0].toString());
		}
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.grid_thumbnails, container, false);
		emptyView = view.findViewById(R.id.listempty);
		emptyView.setTypeface(WorldscopeApplicationBase.getTypeface(getActivity(), WorldscopeApplicationBase.ROBOTO_LIGHT));
		grid = view.findViewById(R.id.lista);
		grid.setOnScrollListener(this);
		grid.setOnItemSelectedListener(this);
		grid.setOnFocusChangeListener(this);
		grid.setOnItemClickListener(this);
		grid.setLongClickable(true);
		// The history group gets neither the edit context menu nor the favorites options, matching the
		// check in onPrepareOptionsMenu.
		if (favorites && groupId != Database.Favgroups.FAVGROUP_HISTORY_ID) {
			registerForContextMenu(grid);
		}
		// Asks for onPrepareOptionsMenu to run again, now that favorites and groupId are known.
		getActivity().supportInvalidateOptionsMenu();
		// Restores the scroll position and page count saved by onSaveInstanceState; the position
		// is applied later, once a layout or a load result exists.
		if (savedInstanceState != null) {
			firstVisiblePosition = savedInstanceState.getInt("EXTRA_FIRSTVISIBLE_POSITION", 0);
			lastLoadedPage = savedInstanceState.getInt("EXTRA_LAST_LOADED_PAGE", 1);
		}
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Masks the current options down to the home-as-up bit alone.
		displayOptions = ((BazniActivity) getActivity()).getWorldscopeActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP;
	}

	@Override
	public void onStop() {
		super.onStop();
		((BazniActivity) getActivity()).getWorldscopeActionBar().setDisplayOptions(displayOptions, ActionBar.DISPLAY_HOME_AS_UP);
		if (progressView != null && refreshButtonView != null) {
			progressView.setVisibility(View.INVISIBLE);
			refreshButtonView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// grid is null when no view was ever created, so only the page is saved then.
		if (grid != null) {
			outState.putInt("EXTRA_FIRSTVISIBLE_POSITION", grid.getFirstVisiblePosition());
		}
		outState.putInt("EXTRA_LAST_LOADED_PAGE", lastLoadedPage);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		if (view.getId() == R.id.lista) {
			getActivity().getMenuInflater().inflate(R.menu.favedit, menu);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// info.position is the adapter position of the long-pressed cell, which every edit method
		// reads back with getItemAtPosition.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		if (item.getItemId() == R.id.menuRemove) {
			deleteFavorite(info.position);
			return true;
		} else if (item.getItemId() == R.id.menuRename) {
			renameFavorite(info.position);
			return true;
		} else if (item.getItemId() == R.id.menuUp) {
			moveFavorite(info.position, true);
			return true;
		} else if (item.getItemId() == R.id.menuDown) {
			moveFavorite(info.position, false);
			return true;
		} else {
			return super.onContextItemSelected(item);
		}

	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Favorites menu items show for every favorites group except history; the wallpaper item
		// also hides on devices reporting the TV feature and when the app is installed on the SD
		// card.
		boolean showFavoritesMenu = favorites && groupId != Database.Favgroups.FAVGROUP_HISTORY_ID;
		MenuItem item = menu.findItem(R.id.mRenameFavgroup);
		if (item != null) {
			item.setVisible(showFavoritesMenu);
		}
		item = menu.findItem(R.id.mAddCustom);
		if (item != null) {
			item.setVisible(showFavoritesMenu);
		}
		item = menu.findItem(R.id.mWallpaper);
		if (item != null) {
			item.setVisible(showFavoritesMenu && !getActivity().getPackageManager().hasSystemFeature("com.google.android.tv") && !Util.isInstalledOnSdCard(getActivity()));
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_webcamlist, menu);
		MenuItem item = menu.findItem(R.id.mRefresh);
		// The action view is null when the item is not shown as an action view; then the spinner
		// swap is skipped and a refresh arrives through onOptionsItemSelected instead.
		View v = item.getActionView();
		if (v != null) {
			v.setOnClickListener(this);
			v.setTag(item);
			progressView = v.findViewById(R.id.progress);
			refreshButtonView = v.findViewById(R.id.refreshbutton);
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.mRefresh) {
			reload();
		} else if (item.getItemId() == R.id.mAddCustom) {
			showCustomFavoriteDialog();
		} else if (item.getItemId() == R.id.mRenameFavgroup) {
			showRenameGroupDialog();
		} else if (item.getItemId() == R.id.mWallpaper) {
			showWallpaperDialog();
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initLoader reuses a loader already running under id 10 and delivers its last result;
		// only when none exists does it call onCreateLoader, with null arguments.
		getView().getViewTreeObserver().addOnGlobalLayoutListener(gridLayoutListener);
		getLoaderManager().initLoader(10, null, this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		final View listFragmentView = getView();
		// Keeps the current position before the new layout so applyGridLayout can scroll back to
		// it.
		firstVisiblePosition = grid.getFirstVisiblePosition();
		listFragmentView.getViewTreeObserver().addOnGlobalLayoutListener(gridLayoutListener);
	}

	/**
	 * Worked example with a 160 px thumbnail width, 120 px height, 8 px spacing and a 1080 px wide
	 * view: 1080 / 168 gives 6 columns, each 180 px wide; the thumbnail is 180 - 8 = 172 px wide
	 * and 172 / 1.333 + 0.5 truncates to 129 px high.
	 */
	private void applyGridLayout() {
		int imageMargin;
		int sw = viewWidth;
		int sh = viewHeight;
		int columnCount = sw / (getResources().getDimensionPixelSize(R.dimen.thumbnailWidth) + getResources().getDimensionPixelSize(R.dimen.gridSpacing));
		int rowCount = sh / (getResources().getDimensionPixelSize(R.dimen.thumbnailHeight) + getResources().getDimensionPixelSize(R.dimen.gridSpacing));
		// A view narrower than one thumbnail plus spacing yields 0 columns; forcing 1 keeps the
		// next division by columnCount from dividing by zero.
		if (columnCount == 0) {
			columnCount = 1;
		}
		int columnWidth = sw / columnCount;

		float aspectRatio = (float) getResources().getDimensionPixelSize(R.dimen.thumbnailWidth) / getResources().getDimensionPixelSize(R.dimen.thumbnailHeight);
		imageMargin = getResources().getDimensionPixelSize(R.dimen.gridSpacing);
		int thumbnailWidth = columnWidth - imageMargin;
		double d = thumbnailWidth / aspectRatio;

		thumbnailWidthPx = thumbnailWidth;
		thumbnailHeightPx = (int) (thumbnailWidth / aspectRatio + .5);

		thumbnailLayoutParams.width = thumbnailWidth;
		thumbnailLayoutParams.height = (int) (d + .5);

		grid.setColumnWidth(columnWidth);
		grid.setNumColumns(columnCount);
		// Before the first load the grid is empty, so the saved position is applied only when it
		// falls within the items.
		if (firstVisiblePosition < grid.getCount()) {
			grid.setSelection(firstVisiblePosition);
		}
	}

	@Override
	public void onLoaderReset(Loader<AsyncResult<List<WebcamExtended>>> loader) {
		loader.reset();
	}

	@Override
	public Loader<AsyncResult<List<WebcamExtended>>> onCreateLoader(int id, Bundle args) {
		// Null arguments, as from initLoader and after favorite edits, start at page 1 without
		// forcing a refresh; onScroll and reload pass the page and a forced refresh.
		lastLoadedPage = 1;
		boolean forceRefresh = false;
		if (args != null) {
			lastLoadedPage = args.getInt("LAST_PAGE", 1);
			forceRefresh = args.getBoolean("FORCE_REFRESH", false);
		}
		// 50 webcams per page
		final Loader<AsyncResult<List<WebcamExtended>>> loader = new WebcamlistLoader(getActivity(), action, lastLoadedPage, forceRefresh, 50, extraParams);
		if (progressView != null && refreshButtonView != null) {
			progressView.setVisibility(View.VISIBLE);
			refreshButtonView.setVisibility(View.INVISIBLE);
		}
		loading = true;
		// The listener hears of the load start here, before the loader is returned and run.
		if (loaderStatusListener != null) {loaderStatusListener.onBeforeLoaderStarted();}
		return loader;
	}

	@Override
	public void onLoadFinished(final Loader<AsyncResult<List<WebcamExtended>>> loader, AsyncResult<List<WebcamExtended>> loadResult) {
		loading = false;
		final List<WebcamExtended> webcams = loadResult.getData();
		maxPages = loadResult.getMaxWctPages();

		if (action == Akcija.CMD_SEARCH_WEBCAMS && loadResult.getException() == null) {
			Map<String, String> attributes = new HashMap<String, String>(2);
			String webcamsCount = webcams.size() + "";
			attributes.put("results - keyword search", webcamsCount);
			attributes.put("Search type", "text");
			WorldscopeApplicationBase.getAnalytics().logEvent("Search", attributes);
		}
		// The adapter swap is posted to the grid's message queue, and by the time it runs the
		// fragment may be detached, hence the activity check.
		grid.post(new Runnable() {
			@Override
			public void run() {
				if (getActivity() == null) {
					return;
				}
				// A new adapter each time, whose binder captures the daylight flag from the
				// arguments.
				adapter = new WebcamListAdapter(webcams, getActivity(), R.layout.griditem_thumbnail_webcam, new ThumbnailBinder(daylight));
				grid.setAdapter(adapter);
				grid.setEmptyView(emptyView);
				if (firstVisiblePosition < grid.getCount()) {
					grid.setSelection(firstVisiblePosition);
				}
			}
		});

		// When the fragment is no longer attached, the spinner, error toast and listener call are
		// all skipped.
		BazniActivity activity = (BazniActivity) getActivity();
		if (activity != null) {
			final Exception ex = loadResult.getException();
			if (progressView != null && refreshButtonView != null) {
				progressView.setVisibility(View.INVISIBLE);
				refreshButtonView.setVisibility(View.VISIBLE);
			}
			if (ex != null) {
				Toast.makeText(activity, ex.getMessage(), Toast.LENGTH_SHORT).show();
			}
			if (loaderStatusListener != null) {
				loaderStatusListener.onAfterLoaderFinished(loadResult);
			}
		}
	}

	/**
	 * onBeforeLoaderStarted is called from onCreateLoader; onAfterLoaderFinished is called from
	 * onLoadFinished, and only while an activity is attached.
	 */
	public interface OnLoaderStatusListener {
		public void onBeforeLoaderStarted();

		public void onAfterLoaderFinished(AsyncResult<List<WebcamExtended>> result);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			// Request code 10 comes from the custom favorite screen started in
			// showCustomFavoriteDialog.
			case 10: // custom favorite added
				if (resultCode == Activity.RESULT_OK) {
					reload();
				}
				break;
			case 11: // returned from image preview with the last shown position
				// resultCode is read as a grid position. RESULT_OK (-1) fails the range check and
				// leaves the selection unchanged. The position is kept too, as onStart's redelivered
				// load result selects firstVisiblePosition after this.
				if (resultCode >= 0 && resultCode < grid.getCount()) {
					grid.setSelection(resultCode);
					firstVisiblePosition = resultCode;
				}
				break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// For example, 44 + 6 == 50 means the last item is on screen. An empty grid never
		// triggers paging.
		if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0) {
			// lastly visible item in the list
			if (lastLoadedPage < maxPages && !loading) {
				Toast.makeText(getActivity(), getString(R.string.msgLoading), Toast.LENGTH_LONG).show();
				// The page number rises before the restart, so with 2 of 5 pages loaded the loader
				// is asked for page 3.
				lastLoadedPage += 1;
				final Bundle args = new Bundle();
				args.putInt("LAST_PAGE", lastLoadedPage);
				args.putBoolean("FORCE_REFRESH", true);
				if (grid != null) {
					firstVisiblePosition = grid.getFirstVisiblePosition();
				}
				getLoaderManager().restartLoader(10, args, this);
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int newScrollState) {
		if (this.isDetached()) {
			return;
		}
		if (getActivity() != null) {
			// When a touch scroll or fling ends in any state but fling, every visible cell gets
			// its image loaded at thumbnail size, since the binder left them transparent while
			// moving. A touch scroll turning into a fling loads nothing yet.
			if ((this.scrollState == SCROLL_STATE_FLING || this.scrollState == SCROLL_STATE_TOUCH_SCROLL) && newScrollState != SCROLL_STATE_FLING && getActivity() != null) {
				int childCount = grid.getChildCount();
				for (int i = 0; i < childCount; i++) {
					View v = grid.getChildAt(i);
					// Cells are expected to carry their ViewHolder as the view tag; a cell without
					// one is skipped.
					ViewHolder holder = (ViewHolder) v.getTag();
					if (holder != null) {
						Picasso.with(getActivity()).load(holder.webcam_url).resize(thumbnailWidthPx, thumbnailHeightPx).into(holder.imageViewThumbnail);
					}
				}
			}
		}
		this.scrollState = newScrollState;
	}

	/**
	 * Fills a grid cell from one webcam: picks the image URL, sets the title and badge icons, and
	 * loads the image only while the grid is idle.
	 */
	private class ThumbnailBinder implements co.torrafen.worldscope.app.WebcamListAdapter.ViewBinder {
		private final boolean daylight;

		public ThumbnailBinder(boolean daylight) {
			this.daylight = daylight;
		}

		@Override
		public void setViewValue(ViewHolder holder, WebcamExtended item) {
			// Custom favorites use their direct URL. Other webcams use the larger image once
			// thumbnails are wider than 128 px, so a 172 px thumbnail loads the standard size
			// image, with the daylight variants when the flag is set.
			if (item.getIsCustom()) {
				holder.webcam_url = item.getDirect_url();
			} else {
				if (thumbnailWidthPx > 128) {
					holder.webcam_url = daylight ? item.getDaylightImageUrl() : item.getStandardSizeImage_url();
				} else {
					holder.webcam_url = daylight ? item.getDaylightThumbnail_url() : item.getThumbnail_url();
				}
			}
			String title = "";
			// Custom favorites show their own title; other webcams show their city.
			if (item.getIsCustom()) {
				title = item.getTitle();
			} else {
				title = item.getCity();
			}
			holder.textViewTitle.setText(title);
			if (item.getLast_updateSeconds() > 0) {
				TimeZone tz = item.getTimezone() != null ? TimeZone.getTimeZone(item.getTimezone()) : TimeZone.getDefault();
				DateFormat df = DateFormat.getTimeInstance(DateFormat.SHORT);
				df.setTimeZone(tz);
				String datum = "";
				datum = df.format(item.getLast_updateDate());

				long now = System.currentTimeMillis();
				CharSequence relTime = DateUtils.getRelativeTimeSpanString(item.getLast_updateSeconds() * 1000L, now, 60000L, DateUtils.FORMAT_ABBREV_TIME);
			}
			// getImage_mjpeg must not return null here; an empty string hides the video badge.
			holder.imageViewVideo.setVisibility(!item.getImage_mjpeg().equals("") ? View.VISIBLE : View.GONE);
			holder.imageViewTimelapse.setVisibility(View.GONE);
			holder.imageViewHq.setVisibility(item.isHq() ? View.VISIBLE : View.GONE);
			holder.imageViewThumbnail.setLayoutParams(thumbnailLayoutParams);
			if (scrollState == SCROLL_STATE_IDLE && thumbnailWidthPx == 0) {
				// Not laid out yet, so no size to resize to (Picasso rejects 0x0)
				Picasso.with(getActivity()).load(holder.webcam_url).into(holder.imageViewThumbnail);
			} else if (scrollState == SCROLL_STATE_IDLE) {
				Picasso.with(getActivity()).load(holder.webcam_url).resize(thumbnailWidthPx, thumbnailHeightPx).into(holder.imageViewThumbnail);
			} else {
				// While scrolling the cell is cleared, and onScrollStateChanged loads it once
				// scrolling stops.
				holder.imageViewThumbnail.setImageResource(android.R.color.transparent);
			}
		}

		@Override
		public ViewHolder createViewHolder(View view, WebcamExtended item) {
			ViewHolder holder = new ViewHolder();

			holder.textViewTitle = view.findViewById(R.id.title);
			holder.textViewTitle.setTypeface(WorldscopeApplicationBase.getTypeface(getActivity(), WorldscopeApplicationBase.ROBOTO_BLACK));
			holder.imageViewHq = view.findViewById(R.id.hq);
			holder.imageViewThumbnail = view.findViewById(R.id.img);
			holder.imageViewThumbnail.setLayoutParams(thumbnailLayoutParams);
			holder.imageViewVideo = view.findViewById(R.id.video);
			holder.imageViewTimelapse = view.findViewById(R.id.timelapse);

			return holder;
		}
	}

	/**
	 * Per-cell view references plus the URL last bound, which onScrollStateChanged reuses to
	 * reload visible images.
	 */
	public static class ViewHolder {
		public String webcam_url;

		public ImageView imageViewThumbnail;
		public TextView textViewTitle;
		public ImageView imageViewHq;
		public ImageView imageViewVideo;
		public ImageView imageViewTimelapse;
		public FrameLayout thumbnailFrame;
		public ImageView imageView4;
		public boolean isPendingUpdate;
		public Bitmap bitmap;
		private volatile long webcamId;

		public synchronized long getWebcamId() {
			return webcamId;
		}

		public synchronized void setWebcamId(long webcamId) {
			this.webcamId = webcamId;
		}
	}

	/**
	 * Reloads the current page with a forced refresh; called by the refresh action view, the
	 * refresh menu item and a successful custom favorite result.
	 */
	public void reload() {
		final Bundle args = new Bundle();
		args.putInt("LAST_PAGE", lastLoadedPage);
		args.putBoolean("FORCE_REFRESH", true);
		getLoaderManager().restartLoader(10, args, this);
	}

	@Override
	public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
		// Only one cell shows its info overlay at a time: the previously selected cell's overlay
		// is hidden before the new one is shown.
		if (infoView != null) {
			infoView.setVisibility(View.INVISIBLE);
		}
		if (view != null) {
			final View info = view.findViewById(R.id.info);
			if (info != null) {
				info.setVisibility(View.VISIBLE);
			}
			infoView = info;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {
		preview(position);
	}

	/**
	 * Passes the whole current list and the tapped position to the image screen; request code 11
	 * brings back the last shown position in onActivityResult. Every grid item must be a
	 * WebcamExtended for the cast.
	 */
	public void preview(int position) {
		grid.requestFocusFromTouch();
		final FragmentActivity activity = getActivity();
		Intent i = new Intent(activity, ActivityWebcamImage.class);
		Parcelable[] itemList = new Parcelable[grid.getCount()];
		for (int j = 0; j < grid.getCount(); j++) {
			itemList[j] = (WebcamExtended) grid.getItemAtPosition(j);
		}
		i.putExtra("EXTRA_WEBCAMLIST", itemList);
		i.putExtra("EXTRA_DAYLIGHT_IMAGE", false);
		i.putExtra("EXTRA_POSITION", position);
		startActivityForResult(i, 11);
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		if (hasFocus == false) {
			if (infoView != null) {
				infoView.setVisibility(View.INVISIBLE);
			}
		}
	}

	public void setOnLoaderStatusListener(OnLoaderStatusListener listener) {
		loaderStatusListener = listener;
	}

	/**
	 * Asks for confirmation first; the position is read again only when the positive button is
	 * pressed. The row is deleted through the app's content provider authority using the webcam's
	 * row id, then the list reloads from page 1 and the sticky broadcast goes out. An SQLException
	 * skips both the reload and the broadcast.
	 */
	private void deleteFavorite(final int position) {
		DialogAsk dlg = DialogAsk.newInstance(R.string.app_name, R.string.msgDeleteBookmark, R.string.cmdYes, R.string.cmdNo);
		dlg.setOnDialogAskButtonClickListener(new DialogAsk.OnDialogAskButtonClickListener() {
			@Override
			public void onNegativeButtonClick() {
			}

			@Override
			public void onPositiveButtonClick() {
				// The dialog can outlive the fragment, so a detached fragment does nothing.
				if (isDetached()) { return; }
				try {
					final ContentResolver cr = getActivity().getContentResolver();
					final long rowId = ((WebcamExtended) grid.getItemAtPosition(position)).getRowid();
					cr.delete(Uri.parse("content://" + ((WorldscopeApplicationBase) getActivity().getApplicationContext()).getAuthority() + "/favorite/" + rowId),
							null, null);
					getLoaderManager().restartLoader(10, null, FragmentWebcamlist.this);
					Intent favoritesUpdated = new Intent("co.torrafen.worldscope.app.ACTION_FAVORITES_UPDATED");
					getActivity().sendStickyBroadcast(favoritesUpdated);
				} catch (SQLException ex) {
				}
			}

		});
		dlg.show(getActivity().getSupportFragmentManager(), "dialog");
	}

	/**
	 * Edits a favorite's title in a dialog prefilled with the current title. Both buttons share
	 * one listener, but only the positive button renames, trimming the text before the database
	 * update and then reloading from page 1.
	 */
	private void renameFavorite(final int position) {
		LinearLayout container = new LinearLayout(getActivity());
		container.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		container.setOrientation(LinearLayout.VERTICAL);

		// Set an EditText view to get user input
		final EditText titleEdit = new EditText(getActivity());
		final WebcamExtended webcam = (WebcamExtended) grid.getItemAtPosition(position);
		titleEdit.setText(webcam.getTitle());
		container.addView(titleEdit);

		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		alert.setView(container);
		final SQLiteDatabase database = WorldscopeDatabaseHelper.getInstance(getActivity()).getWritableDatabase();

		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				if (id == DialogInterface.BUTTON_POSITIVE) {
					final String newTitle = titleEdit.getText().toString().trim();
					WorldscopeDatabaseHelper.FavoritesHelper.rename(database, webcam.getRowid(), newTitle);
					getLoaderManager().restartLoader(10, null, FragmentWebcamlist.this);
				}
			}
		};

		alert.setPositiveButton(R.string.cmdOk, dialogClickListener);
		alert.setNegativeButton(R.string.msgCancel, dialogClickListener);
		alert.setTitle("Change title");
		AlertDialog alertDialog = alert.create();
		alertDialog.show();

	}

	/**
	 * Moves the favorite up or down within its group, taking the group id from extraParams[0]. The
	 * list reloads and the broadcast is sent only when the helper reports that the move happened.
	 */
	private void moveFavorite(final int position, boolean up) {
		final SQLiteDatabase database = WorldscopeDatabaseHelper.getInstance(getActivity()).getWritableDatabase();
		final int groupId = Integer.parseInt(extraParams[0].toString());
		final WebcamExtended webcam = (WebcamExtended) grid.getItemAtPosition(position);

		boolean result = WorldscopeDatabaseHelper.FavoritesHelper.moveFavorite(database, groupId, webcam.getRowid(), up);
		if (result) {
			getLoaderManager().restartLoader(10, null, this);
			Intent favoritesUpdated = new Intent("co.torrafen.worldscope.app.ACTION_FAVORITES_UPDATED");
			getActivity().sendStickyBroadcast(favoritesUpdated);
		}
	}

	/**
	 * Lets the user pick a wallpaper update frequency for this favorites group. The entries and
	 * values arrays are index-aligned, so the tapped index selects the value, which must parse as
	 * an int.
	 */
	private void showWallpaperDialog() {
		final FragmentActivity activity = getActivity();
		if (activity == null) {
			return;
		}
		if (isDetached()) {
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(getString(R.string.msgWallpaperUpdateFrequencyTitle));
		builder.setItems(getResources().getStringArray(R.array.wallpaperUpdateFrequencyEntries), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String frequency = getResources().getStringArray(R.array.wallpaperUpdateFrequencyValues)[which];
				WallpaperService.start(activity, "torrafen.WorldScope.ACTION_WALLPAPER_SETUP", Integer.parseInt(frequency), null, groupId);
				// send to Analytics
				Map<String, String> attributes = new HashMap<String, String>(2);
				attributes.put("where from", "group");
				attributes.put("frequency", frequency + "");
				WorldscopeApplicationBase.getAnalytics().logEvent("Wallpaper set", attributes, true);
				Toast.makeText(getActivity(), getString(R.string.msgWallpaperUpdated), Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	private void showCustomFavoriteDialog() {
		// The custom favorite screen started from this dialog uses request code 10, which
		// onActivityResult turns into a reload on RESULT_OK.
		DialogFragmentCustomFavDetails dialog = DialogFragmentCustomFavDetails.newInstance(groupId);
		dialog.show(getFragmentManager(), "dialog");
		dialog.setOnClickListener(new DialogFragmentCustomFavDetails.OnClickListener() {
			@Override
			public void preview(View v, CharSequence title, CharSequence direct_url) {
				Intent i = new Intent(getActivity(), ActivityCustomFavorite.class);
				i.putExtra("EXTRA_FAVORITES_GROUP", groupId);
				i.putExtra("EXTRA_WEBCAM_TITLE", title.toString());
				i.putExtra("EXTRA_WEBCAM_WEBCAMURL", direct_url.toString());
				startActivityForResult(i, 10);
			}
		});
	}

	private void showRenameGroupDialog() {
		// Reads the same group id as the groupId field, parsed again from extraParams[0].
		int groupId = Integer.parseInt(extraParams[0].toString());
		DialogFragmentRenameFavgroup dialog = DialogFragmentRenameFavgroup.newInstance(groupId);
		dialog.show(getFragmentManager(), "dialog");
	}

	/**
	 * Only the refresh action view registers this click listener, so any click here is a refresh.
	 */
	@Override
	public void onClick(View v) {
		reload();
	}

}
