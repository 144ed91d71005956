/*
 * Shows groups of webcams as a grid of tiles, each with a title, a webcam count and a row of
 * thumbnail pictures, for concrete subclasses that supply the loader and its id. A loader fetches
 * the list of groups in the background, and onLoadFinished installs a FoldersAdapter that builds
 * the tiles and loads pictures through Picasso. A one-shot layout listener measures the fragment's
 * width, and resizeGrid turns it into a column count and a thumbnail size that every tile shares
 * through one LayoutParams object. While the grid scrolls, getView leaves thumbnails blank, and
 * ScrollImageLoader fills in the visible ones once scrolling settles. A tap either goes to the
 * hosting activity in dual-pane mode or starts the webcam list screen and a timed analytics event,
 * which onActivityResult ends.
 */
package co.torrafen.worldscope.app.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import co.torrafen.worldscope.app.HeaderData;
import co.torrafen.worldscope.app.HeadersContainable;
import co.torrafen.worldscope.app.R;
import co.torrafen.worldscope.app.WorldscopeApplicationBase;
import co.torrafen.worldscope.app.WorldscopePreferences;

import com.flurry.android.FlurryAgent;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

abstract public class FragmentThumbnailList extends Fragment implements ViewTreeObserver.OnGlobalLayoutListener,
        LoaderManager.LoaderCallbacks<ArrayList<HeaderData.HeaderListsData>>,
        HeadersContainable {

    /**
     * Must be implemented by the hosting activity, as onAttach enforces; isDualPane decides
     * whether taps stay in this screen and whether the selected tile is highlighted.
     */
    public interface DualpaneContainable {
        boolean isDualPane();

        void onLeftPaneItemClicked(Fragment sender, HeaderData headerListsData);
    }

    /**
     * Set in onCreate; when true, onLoadFinished attaches the empty-text view so an empty
     * favorites-group list shows a message instead of a blank grid.
     */
    boolean isFavgroupList;
    /**
     * Runs the abstract getLoaderId during construction, before a subclass's own field
     * initializers have run, so an override must return its id without relying on its instance
     * fields.
     */
    protected final int LOADER = getLoaderId();

    abstract protected int getLoaderId();

    /**
     * Static, so all instances share one value, reread from preferences on each onCreate.
     */
    protected static boolean daylightThumbnails;
    /**
     * Measured fragment size, filled by layoutListener and read by resizeGrid to choose the column
     * count.
     */
    private int viewWidth;
    private int viewHeight;
    /**
     * Pixel size each thumbnail is resized to on download; stays 0 until resizeGrid runs.
     */
    private int thumbnailWidth;
    private int thumbnailHeight;
    private TextView emptyView;
    private ProgressBar progressBar;
    DualpaneContainable dualPaneContainer;
    protected GridView gridview = null;
    /**
     * Becomes the "EXTRA_FORCEREFRESH" loader argument in onCreateLoader, and when true, picture
     * requests bypass Picasso's memory and network caches.
     */
    boolean forceRefresh = false;
    /**
     * One instance shared by every thumbnail ImageView that getView creates, so resizeGrid
     * changing its width and height changes the size all of them are laid out with.
     */
    private final LinearLayout.LayoutParams imageLayoutParams =
            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

    /**
     * Last scroll state seen by ScrollImageLoader; getView loads pictures only while this is idle.
     */
    private int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
    /**
     * Grid position to scroll back to after the adapter is installed, taken from saved state or
     * from the grid before a configuration change.
     */
    private int firstVisiblePosition = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(false);

        daylightThumbnails = WorldscopePreferences.getInstance(getActivity()).getDaylightThumbnails();

        isFavgroupList = this instanceof FragmentFavgroupThumnailList;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.grid_webcam_groups, container, false);

        // Restores what onSaveInstanceState wrote under the same keys, so the grid can return to
        // its position and highlight after recreation.
        if (savedInstanceState != null) {
            firstVisiblePosition = savedInstanceState.getInt("FIRSTVISIBLE_POSITION", 0);
            selectedPosition = savedInstanceState.getInt("SELECTED_ITEM_POSITION", 0);
        }

        progressBar = root.findViewById(R.id.progress);
        // Stays visible until onLoadFinished hides it.
        progressBar.setVisibility(View.VISIBLE);

        emptyView = root.findViewById(R.id.listempty);
        emptyView.setTypeface(WorldscopeApplicationBase.getTypeface(getActivity(), WorldscopeApplicationBase.ROBOTO_LIGHT));

        gridview = root.findViewById(R.id.lista);
        gridview.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        gridview.setGravity(Gravity.CENTER_VERTICAL);
        // Registers this fragment's own onGlobalLayout, whose body is empty; the grid measurement
        // is done by layoutListener, which onActivityCreated registers.
        gridview.getViewTreeObserver().addOnGlobalLayoutListener(this);
        gridview.setOnScrollListener(new ScrollImageLoader());
        gridview.setLongClickable(true);

        gridview.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // The grid's adapter is FoldersAdapter, whose items are HeaderListsData,
                        // so the cast matches what onLoadFinished installed.
                        HeaderData.HeaderListsData headerListsData = (HeaderData.HeaderListsData) gridview.getItemAtPosition(i);
                        if (dualPaneContainer.isDualPane()) {
                            dualPaneContainer.onLeftPaneItemClicked(FragmentThumbnailList.this, headerListsData);
                        } else {
                            // These two codes must match the checks in onActivityResult, which end
                            // the timed analytics event started below when the list screen
                            // returns.
                            int REQUEST_CODE_SHOWLIST = 2;
                            int REQUEST_CODE_SHOWFAVORITES = 1;

                            Map<String, String> flurryparams = new HashMap<>(2);

                            Activity activity = getActivity();
                            Intent intent = new Intent(activity, ActivityWebcamList.class);
                            intent.putExtra("EXTRA_HEADER_TITLE", headerListsData.title);
                            // The action is passed as its ordinal, so the receiving screen has to
                            // map the number back with the same enum order.
                            intent.putExtra("EXTRA_LIST_ACTION", headerListsData.akcija.ordinal());

                            // Only favorites-group entries carry a group id, which both the screen
                            // and the analytics parameters get.
                            if (headerListsData instanceof HeaderData.HeaderFavgroupsData) {
                                int id = ((HeaderData.HeaderFavgroupsData) headerListsData).favgroup_id;
                                intent.putExtra("EXTRA_FAVORITES_GROUP", id);
                                flurryparams.put("group id", "" + id);
                            }
                            int requestcode;

                            if (headerListsData.akcija == WebcamlistLoader.Akcija.CMD_LIST_FAVORITES) {
                                requestcode = REQUEST_CODE_SHOWFAVORITES;
                                String s = "";
                                if (headerListsData.webcamCount > 30)
                                    s = ">30";
                                else {
                                    // Buckets the count into ranges of five for analytics. For
                                    // example, 5 gives 1 and "1-5", 7 gives 6 and "6-10".
                                    int bucketStart = ((headerListsData.webcamCount - 1) / 5) * 5 + 1;
                                    s = String.format("%d-%d", bucketStart, bucketStart + 5 - 1);
                                }
                                flurryparams.put("favorites count", s);
                                // The final true starts a timed event, which onActivityResult
                                // closes through FlurryAgent when request code 1 comes back.
                                WorldscopeApplicationBase.getAnalytics().logEvent("Browse favorites", flurryparams, true);
                            } else {
                                requestcode = REQUEST_CODE_SHOWLIST;

                                flurryparams.put("list", headerListsData.akcija.toString());
                                WorldscopeApplicationBase.getAnalytics().logEvent("Browse list", flurryparams, true);
                            }
                            startActivityForResult(intent, requestcode);
                        }
                        // Runs after either branch; in dual-pane mode, invalidateViews makes
                        // getView repaint every tile so the highlight moves from the old selected
                        // tile to the new one.
                        if (dualPaneContainer.isDualPane() && i != selectedPosition) {
                            selectedPosition = i;
                            gridview.invalidateViews();
                        }
                    }
                }

        );
        return root;
    }


    @Override
    public void onStart() {
        super.onStart();
        // Only a BazniActivity exposes the action bar getter; with any other host, the home button
        // is left as it is.
        if (getActivity() instanceof BazniActivity) {
            BazniActivity activity = (BazniActivity) getActivity();
            ActionBar actionBar = activity.getWorldscopeActionBar();
            if (actionBar != null)
                actionBar.setHomeButtonEnabled(false);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Measuring is done by a listener because the view has no width until its first layout
        // pass.
        getView().getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        Bundle args = new Bundle();
        // Passes true, so the first load bypasses caches; initLoader calls onCreateLoader only
        // when no loader with this id exists yet, so a recreated fragment reconnects to the
        // existing loader and its data.
        args.putBoolean("EXTRA_FORCEREFRESH", true);
        // init loader jus if it doesnt exist
        getLoaderManager().initLoader(LOADER, args, this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        View view = getView();
        ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
        // Remembers the scroll position and registers layoutListener again, so the next layout, at
        // the new width, reruns resizeGrid.
        firstVisiblePosition = gridview.getFirstVisiblePosition();
        viewTreeObserver.addOnGlobalLayoutListener(layoutListener);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Before onCreateView has run there is no grid, and nothing is saved.
        if (gridview != null) {
            outState.putInt("FIRSTVISIBLE_POSITION", gridview.getFirstVisiblePosition());
            outState.putInt("SELECTED_ITEM_POSITION", selectedPosition);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The codes 1 and 2 are REQUEST_CODE_SHOWFAVORITES and REQUEST_CODE_SHOWLIST from the
        // click handler.
        if (requestCode == 1)
            FlurryAgent.endTimedEvent("Browse favorites");

        if (requestCode == 2)
            FlurryAgent.endTimedEvent("Browse list");
    }

    /**
     * Measures the fragment and sizes the grid on each layout until it sees a positive width, then
     * unregisters itself; with a width of 0, resizeGrid still runs and falls back to one column.
     */
    final private ViewTreeObserver.OnGlobalLayoutListener layoutListener =
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (getView() == null)
                        return;

                    viewWidth = getView().getWidth();
                    viewHeight = getView().getHeight();

                    if (viewWidth > 0)
                        getView().getViewTreeObserver().removeGlobalOnLayoutListener(this);

                    resizeGrid();
                }
            };

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public Loader<ArrayList<HeaderData.HeaderListsData>> onCreateLoader(int id, final Bundle args) {
        // initLoader from onActivityCreated passes true here; with no arguments, the previous
        // forceRefresh value is kept.
        if (args != null)
            forceRefresh = args.getBoolean("EXTRA_FORCEREFRESH", false);

        AsyncTaskLoader<ArrayList<HeaderData.HeaderListsData>> allFoldersLoader = createAllFoldersLoader(forceRefresh);
        // Starts the background load immediately instead of waiting for the loader manager to
        // start it.
        allFoldersLoader.forceLoad();

        return allFoldersLoader;
    }

    protected abstract AsyncTaskLoader<ArrayList<HeaderData.HeaderListsData>> createAllFoldersLoader(boolean forceRefresh);

    public abstract static class AllFoldersLoader extends AsyncTaskLoader<ArrayList<HeaderData>> {
        public AllFoldersLoader(Context context) {
            super(context);
        }
    }

    @Override
    public void onGlobalLayout() {

    }

    @Override
    public void onLoadFinished(Loader<ArrayList<HeaderData.HeaderListsData>> resultloader, final ArrayList<HeaderData.HeaderListsData> headers) {
        // Hidden right away, but the adapter itself is installed in a posted Runnable that runs
        // later on the main thread.
        progressBar.setVisibility(View.GONE);

        gridview.post(new Runnable() {
            @Override
            public void run() {
                Activity activity = getActivity();
                // The fragment may have been detached by the time the Runnable runs, and then the
                // grid is left as it is.
                if (activity == null)
                    return;

                // forceRefresh is copied into the adapter's noCache flag, so all tiles of this
                // adapter share the same caching choice.
                gridview.setAdapter(new FoldersAdapter(headers, forceRefresh));
                // Checks the count first, so a saved position past the end of a shorter list is
                // ignored instead of being selected.
                if (firstVisiblePosition < gridview.getCount())
                    gridview.setSelection(firstVisiblePosition);

                if (gridview != null) {
                    if (isFavgroupList) {
                        gridview.setEmptyView(emptyView);
                    }

                    // On devices reporting this TV feature string, a non-empty grid takes focus so
                    // remote-control navigation can start at once.
                    if (activity.getPackageManager().hasSystemFeature("com.google.android.tv")) {
                        if (gridview.getCount() > 0) {
                            gridview.requestFocus();
                            gridview.requestFocusFromTouch();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onLoaderReset(Loader<ArrayList<HeaderData.HeaderListsData>> loader) {
        loader.reset();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // The cast fails for an activity that does not implement DualpaneContainable, and this
            // is rethrown with a message naming the activity.
            dualPaneContainer = (DualpaneContainable) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity + " must implement DualpaneContainable");
        }
    }

    private void resizeGrid() {
        // A resource flag turns the resizing off, leaving the layout XML's column settings and
        // thumbnail size of 0 in place.
        if (!getResources().getBoolean(R.bool.header_resize))
            return;

        // Each column needs the minimum tile width plus one grid spacing; for example, a
        // 1080-pixel view with a minimum of 300 and spacing of 16 gives 1080 / 316 = 3 columns of
        // 360 pixels.
        int min_width = getResources().getDimensionPixelSize(R.dimen.header_mintotalwidth) + getResources().getDimensionPixelSize(R.dimen.gridSpacing);
        int numCol = viewWidth / min_width;
        if (numCol == 0)
            numCol = 1;

        int groupWidth = viewWidth / numCol;

        // Width-to-height ratio of a small thumbnail, used to derive the image height from the
        // computed width.
        float ratio = (float) getResources().getDimensionPixelSize(R.dimen.smallThumbnailWidth) / getResources().getDimensionPixelSize(R.dimen.smallThumbnailHeight);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row = inflater.inflate(R.layout.griditem_group_recordings, null);
        ViewGroup imageHolder = row.findViewById(R.id.imageHolder);
        // The number of picture slots per tile is read from an inflated item layout instead of
        // being fixed in code.
        int numImages = imageHolder.getChildCount();

        // Spreads the column width plus one spacing over the images, minus a spacing each, rounded
        // with +0.5; for example, (360 + 16) / 3 - 16 = 109.3 gives 109, and with a 4:3 ratio, 109
        // / 1.333 + 0.5 gives a height of 82.
        double dWidth = (double) ((float) (groupWidth + getResources().getDimensionPixelSize(R.dimen.gridSpacing)) / numImages) - getResources().getDimensionPixelSize(R.dimen.gridSpacing);
        dWidth += 0.5;
        int imageWidth = (int) dWidth;
        double dHeight = imageWidth / ratio + 0.5;
        int imageHeight = (int) dHeight;
        thumbnailWidth = imageWidth;
        thumbnailHeight = imageHeight;
        imageLayoutParams.width = imageWidth;
        imageLayoutParams.height = imageHeight;

        // Column width and count are applied last, after the shared LayoutParams already carry the
        // new thumbnail size.
        gridview.setColumnWidth(groupWidth);
        gridview.setNumColumns(numCol);
    }

    /**
     * Works with getView: while scrolling, tiles are bound with blank pictures, and this listener
     * loads the pictures of the tiles on screen once scrolling ends.
     */
    private class ScrollImageLoader implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int newScrollState) {
            // A detached fragment has no activity for Picasso, so no loading is started.
            if (isDetached())
                return;

            // Reloads visible thumbnails when a fling or touch scroll ends in a state other than
            // a fling (getView left them transparent while scrolling).
            if ((scrollState == SCROLL_STATE_FLING || scrollState == SCROLL_STATE_TOUCH_SCROLL) &&
                    newScrollState != SCROLL_STATE_FLING) {
                final int childCount = view.getChildCount();

                for (int position = 0; position < childCount; position++) {
                    // Only the grid's visible children are visited; the tag is the ViewHolder that
                    // getView attached.
                    ViewHolder viewHolder = (ViewHolder) view.getChildAt(position).getTag();
                    if (viewHolder == null)
                        continue;

                    HeaderData headerListsData = viewHolder.folderData;

                    String imageUrl = null;
                    for (int k = 0; k < viewHolder.imageViews.length; k++) {
                        ImageView imageView = viewHolder.imageViews[k];

                        if (k < headerListsData.urls.size())
                            imageUrl = headerListsData.urls.get(k);

                        if (imageUrl != null) {
                            RequestCreator requestCreator = Picasso.with(getActivity())
                                    .load(imageUrl)
                                    .resize(thumbnailWidth, thumbnailHeight);
                            // Unlike getView, which uses the adapter's noCache, this reads the
                            // fragment's current forceRefresh.
                            if (forceRefresh)
                                requestCreator.memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE).into(imageView);
                            else
                                requestCreator.into(imageView);
                        } else
                            imageView.setImageResource(android.R.color.transparent);
                    }
                }

            }
            // Saved for every change, including the ones that did not trigger a reload, because
            // getView checks it for idle.
            scrollState = newScrollState;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    }

    /**
     * Cached views of one tile, kept as the view's tag so recycled tiles skip repeated view
     * lookups; folderData ties the tile to its data for ScrollImageLoader.
     */
    public static class ViewHolder {
        public TextView titleText;
        public TextView countText;
        public TextView textView3;
        public TextView textView4;
        public TextView textView5;
        public TextView textView6;
        public HeaderData folderData;
        public boolean isDirty;
        public ProgressBar progressBar1;
        /**
         * Sized to the number of children in the tile's image holder, one slot per picture.
         */
        public final ImageView[] imageViews;

        public ViewHolder(int child_count) {
            imageViews = new ImageView[child_count];
        }
    }

    protected class FoldersAdapter extends BaseAdapter {
        List<HeaderData.HeaderListsData> folders;
        boolean noCache;

        /**
         * The list is kept as given; getCount treats a null list as empty.
         */
        FoldersAdapter(List<HeaderData.HeaderListsData> folders, boolean noCache) {
            this.folders = folders;
            this.noCache = noCache;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public int getCount() {
            if (folders != null)
                return folders.size();
            else
                return 0;
        }

        @Override
        public HeaderData.HeaderListsData getItem(int i) {
            return folders.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Positions double as item ids, so ids change when the list does.
            return i;
        }

        @Override
        public int getItemViewType(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Inflation goes through the activity, so this runs only while the fragment is
            // attached.
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            ViewHolder viewHolder;
            // Only a fresh view is inflated and its holder built; a recycled view already carries
            // its holder as its tag.
            if (view == null) {
                view = inflater.inflate(R.layout.griditem_group_webcams, viewGroup, false);

                ViewGroup imageHolder = view.findViewById(R.id.imageHolder);
                int child_count = imageHolder.getChildCount();
                viewHolder = new ViewHolder(child_count);
                for (int j = 0; j < child_count; j++) {
                    viewHolder.imageViews[j] = (ImageView) imageHolder.getChildAt(j);
                    // Every slot gets the same shared LayoutParams object, which resizeGrid sizes.
                    viewHolder.imageViews[j].setLayoutParams(imageLayoutParams);
                }

                viewHolder.titleText = view.findViewById(R.id.title);
                viewHolder.titleText.setTypeface(WorldscopeApplicationBase.getTypeface(getActivity(), WorldscopeApplicationBase.ROBOTO_LIGHT));

                viewHolder.countText = view.findViewById(R.id.count);
                viewHolder.countText.setTypeface(WorldscopeApplicationBase.getTypeface(getActivity(), WorldscopeApplicationBase.ROBOTO_LIGHT));
                view.setTag(viewHolder);
            } else
                viewHolder = (ViewHolder) view.getTag();

            final HeaderData headerListsData = getItem(i);
            // Rebinding a recycled tile must replace folderData, or ScrollImageLoader would load
            // the previous item's pictures into it.
            viewHolder.folderData = headerListsData;
            viewHolder.titleText.setText(getItem(i).title);

            Resources resources = getResources();

            // The highlight is only shown in dual-pane mode; every other tile has its background
            // reset, since a recycled view may still carry the highlight.
            if (dualPaneContainer.isDualPane() && selectedPosition == i)
                view.setBackgroundColor(resources.getColor(R.color.pressed_worldscope));
            else
                view.setBackgroundColor(resources.getColor(R.color.transparent));


            viewHolder.countText.setText("(" + getItem(i).webcamCount + ")");

            // Pictures are only requested while the grid is idle; during a fling or touch scroll
            // the slots are cleared, so a recycled tile shows no stale picture, and
            // ScrollImageLoader loads them later.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                String imageUrl = null;
                for (int k = 0; k < viewHolder.imageViews.length; k++) {
                    ImageView imageView = viewHolder.imageViews[k];

                    if (k < headerListsData.urls.size())
                        imageUrl = headerListsData.urls.get(k);

                    if (imageUrl != null) {
                        RequestCreator requestCreator = Picasso.with(getActivity())
                                .load(imageUrl);
                        // Before the first layout has sized the thumbnails there is nothing to
                        // resize to (Picasso rejects 0x0), so the picture comes unresized.
                        if (thumbnailWidth > 0)
                            requestCreator.resize(thumbnailWidth, thumbnailHeight);
                        // noCache skips both the memory and network caches, so the picture is
                        // downloaded fresh each time the tile is bound.
                        if (noCache)
                            requestCreator.memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE).into(imageView);
                        else
                            requestCreator.into(imageView);
                    } else
                        imageView.setImageResource(android.R.color.transparent);
                }
            } else
                for (int k = 0; k < viewHolder.imageViews.length; k++) {
                    ImageView imageView = viewHolder.imageViews[k];
                    imageView.setImageResource(android.R.color.transparent);
                }


            return view;
        }


    }

    @Override
    public void onSelected() {
    }

    /**
     * -1 means nothing is selected; a click in dual-pane mode or saved state changes it, and the
     * saved-state default is 0.
     */
    private int selectedPosition = -1;

    @Override
    public void onUnSelected() {
    }

    @Override
    public int getSelectedItemPosition() {
        return selectedPosition;
    }

    @Override
    public HeaderData getSelectedHeaderData() {
        // Without a selection, this returns null instead of asking the grid for position -1.
        if (selectedPosition == -1)
            return null;
        else {
            return (HeaderData.HeaderListsData) gridview.getItemAtPosition(selectedPosition);
        }
    }

}
