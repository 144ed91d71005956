/*
 * Shows one webcam's recordings as a grid of thumbnails, read by a cursor loader keyed by the
 * webcam id that the factory method stores in the arguments. Each finished load builds a new
 * cursor adapter and a matching selection array on the grid's message queue. Thumbnails are loaded
 * with Picasso only while the grid is idle, and the visible cells are loaded again once a scroll
 * ends. Column count and thumbnail size are computed when a global layout pass first reports a
 * width, and again after a configuration change. A long click starts a contextual action mode
 * whose delete action removes the selected files and restarts the loader; the host activity must
 * be a BazniActivity.
 */
package co.torrafen.worldscope.app.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import co.torrafen.worldscope.app.R;
import co.torrafen.worldscope.app.WorldscopeApplicationBase;

import com.flurry.android.FlurryAgent;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FragmentRecordingsList extends Fragment implements AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * One Date reused by every bindView call, which calls setTime on it before formatting, so no
     * Date is made per row.
     */
    Date date = new Date();
    private GridView gridView;
    /**
     * A single LayoutParams object shared by every thumbnail ImageView; updateGridLayout changes
     * its width and height, and bindView assigns it again so cells take the new size.
     */
    private final RelativeLayout.LayoutParams thumbLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    /**
     * Last state the grid reported; bindView loads images only when it is idle, and
     * onScrollStateChanged compares it with the new state to see that scrolling has ended.
     */
    private int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
    private long webcamId;
    private int viewWidth;
    private int viewHeight;
    /**
     * Target size for Picasso's resize, set by updateGridLayout; it stays 0 until the first layout
     * pass has given the view a width.
     */
    private int thumbWidth;
    private int thumbHeight;
    /**
     * Count of true entries in selectedItems; toggleItemSelection finishes the action mode when it
     * falls to 0.
     */
    private int selectedCount = 0;
    ThumbnailCursorAdapter adapter;
    View emptyView;
    /**
     * One flag per cursor row, indexed by grid position; onLoadFinished reallocates it at the new
     * cursor's row count.
     */
    private boolean[] selectedItems;
    /**
     * Position to scroll back to, taken from saved state or from the grid before a configuration
     * change.
     */
    private int firstVisiblePosition = 0;
    /**
     * Non-null only while the contextual action mode is on; clicks and bindView branch on it.
     */
    private ActionMode actionMode = null;

    OnLoaderStatusListener loaderStatusListener;

    /**
     * onCreate reads the id back from the "webcamid" argument, so instances are made through this
     * method.
     */
    public static FragmentRecordingsList newInstance(long webcamId) {
        final FragmentRecordingsList fragmentRecordingsList = new FragmentRecordingsList();
        final Bundle args = new Bundle();
        args.putLong("webcamid", webcamId);
        fragmentRecordingsList.setArguments(args);
        return fragmentRecordingsList;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Finishing the mode runs onDestroyActionMode, which clears every selection flag, so no
        // selection survives leaving the screen.
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The Up button closes the host activity.
        if (item.getItemId() == android.R.id.home) {
            getActivity().finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // State may be saved before onCreateView has created the grid, hence the null check.
        if (gridView != null)
            outState.putInt("EXTRA_FIRSTVISIBLE_POSITION", gridView.getFirstVisiblePosition());
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.webcamId = this.getArguments().getLong("webcamid");
        // Needed for onOptionsItemSelected to receive the home item.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.grid_thumbnails, container, false);

        emptyView = rootView.findViewById(R.id.listempty);
        gridView = rootView.findViewById(R.id.lista);
        gridView.setOnScrollListener(this);
        gridView.setOnItemClickListener(this);
        gridView.setLongClickable(true);
        gridView.setOnItemLongClickListener(this);

        // Only the position is restored here; it is applied after the data loads and after the
        // grid layout is computed.
        if (savedInstanceState != null)
            firstVisiblePosition = savedInstanceState.getInt("EXTRA_FIRSTVISIBLE_POSITION", 0);
        return rootView;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // calculate grid optimal sizes

        getView().getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        // Id 10 is shared with reload and the delete action; initLoader reuses an existing loader
        // with that id, while restartLoader drops it and loads again.
        getLoaderManager().initLoader(10, null, this);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int newScrollState) {
        // Stops touching the grid once the fragment has been detached.
        if (isDetached())
            return;

        if (getActivity() != null) {
            // True when the old state was a fling or touch scroll and the new one is not a fling:
            // FLING to IDLE or TOUCH_SCROLL to IDLE passes, but TOUCH_SCROLL to FLING does not, so
            // loading waits until the fling ends.
            if ((scrollState == SCROLL_STATE_FLING || scrollState == SCROLL_STATE_TOUCH_SCROLL) && newScrollState != SCROLL_STATE_FLING) {
                // load the visible thumbnails once the grid stopped flinging
                if (getActivity() != null) {
                    final int childCount = gridView.getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        // The tag is the ViewHolder set in newView; holder.path was filled by
                        // bindView while scrolling.
                        final ViewHolder holder = (ViewHolder) gridView.getChildAt(i).getTag();
                        if (holder != null) {
                            Picasso.with(getActivity()).load("file://" + holder.path).resize(thumbWidth, thumbHeight).into(holder.imageView);
                        }
                    }
                }
            }
        }
        // Stored last, so the check above sees the previous state.
        scrollState = newScrollState;
    }

    public void reload() {
        getLoaderManager().restartLoader(10, null, this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Outside action mode a click opens the preview; inside it a click toggles the cell's
        // selection.
        if (actionMode == null)
            preview(position);
        else {
            toggleItemSelection((ThumbnailCursorAdapter) parent.getAdapter(), view, position);
        }
    }

    public void preview(int position) {
        final FragmentActivity activity = getActivity();
        // The grid position passed to the preview activity is the cursor row index.
        final Intent intent = new Intent(activity, ActivityRecordingsPreviewStari.class);
        intent.putExtra("EXTRA_WEBCAM_WEBCAMID", webcamId);
        intent.putExtra("EXTRA_POSITION", position);
        startActivityForResult(intent, 0);
        // The same event name is ended with FlurryAgent.endTimedEvent in onActivityResult when the
        // preview returns.
        WorldscopeApplicationBase.getAnalytics().logEvent("Browse recorded", true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for any request and result code.
        FlurryAgent.endTimedEvent("Browse recorded");
    }

    /**
     * Lets the host react to the start and end of each load.
     */
    public interface OnLoaderStatusListener {
        public void onBeforeLoaderStarted();
        public void onAfterLoaderFinished();
    }

    public void setOnLoaderStatusListener(OnLoaderStatusListener l) {
        loaderStatusListener = l;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        RecordingsTableLoader loader = new RecordingsTableLoader(getActivity(), webcamId);
        // The load is forced at once; the listener and the progress indicator are switched on here
        // and off in onLoadFinished.
        loader.forceLoad();

        if (loaderStatusListener != null)
            loaderStatusListener.onBeforeLoaderStarted();

        ((BazniActivity) getActivity()).setProgressVisible(true);

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, final Cursor c) {

        // The adapter is swapped in on the grid's message queue, and the selection array with it,
        // so a layout before then binds the old rows against the old array. The saved position is
        // restored only if it is still within the new row count.
        gridView.post(new Runnable() {
            @Override
            public void run() {
                selectedItems = new boolean[c.getCount()];
                // Reset together with the array, so counts from the old cursor do not carry over.
                selectedCount = 0;
                adapter = new ThumbnailCursorAdapter(getActivity(), c);
                gridView.setAdapter(adapter);
                gridView.setEmptyView(emptyView);
                if (firstVisiblePosition < gridView.getCount()) {
                    gridView.setSelection(firstVisiblePosition);
                }
            }
        });

        ((BazniActivity) getActivity()).setProgressVisible(false);

        if (loaderStatusListener != null)
            loaderStatusListener.onAfterLoaderFinished();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        // The adapter is made on the grid's queue after the first load, so it may not exist yet.
        if (adapter != null)
            adapter.swapCursor(null);
    }

    private class ThumbnailCursorAdapter extends CursorAdapter {
        final LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        public ThumbnailCursorAdapter(Context context, Cursor c) {
            // The third argument turns on CursorAdapter's auto-requery.
            super(context, c, true);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            final ViewHolder holder = (ViewHolder) view.getTag();
            final long datetime = cursor.getLong(RecordingsTableLoader.colUpdated);
            final String path = cursor.getString(RecordingsTableLoader.colPath);

            // Read by cursor position, so a recycled view shows the selection of the row it now
            // displays, not the row it held before.
            holder.selected = selectedItems[cursor.getPosition()];
            // Assigning the shared params again picks up sizes changed by updateGridLayout since
            // the view was made.
            holder.imageView.setLayoutParams(thumbLayoutParams);

            // Outside action mode the overlay is GONE; inside it updateOverlay shows it or makes
            // it INVISIBLE.
            if (actionMode != null)
                updateOverlay(view, holder);
            else
                holder.overlay.setVisibility(View.GONE);

            date.setTime(datetime);
            // Formats with the default locale's date and time style.
            String str = SimpleDateFormat.getDateTimeInstance().format(date);

            holder.tvDateTime.setText(str);
            holder.path = path;
            // While scrolling, the image is cleared so a recycled cell does not show the previous
            // row's picture; onScrollStateChanged loads it when scrolling stops.
            if (scrollState == SCROLL_STATE_IDLE)
                Picasso.with(getActivity()).load("file://" + holder.path).resize(thumbWidth, thumbHeight).into(holder.imageView);
            else
                holder.imageView.setImageResource(android.R.color.transparent);
        }

        @Override
        public View newView(Context context, Cursor cursor, final ViewGroup parent) {
            final View rv = inflater.inflate(R.layout.griditem_thumbnail_recording, parent, false);
            final ViewHolder holder = new ViewHolder();
            holder.tvDateTime = rv.findViewById(R.id.title);
            holder.tvDateTime.setTypeface(WorldscopeApplicationBase.getTypeface(getActivity(), WorldscopeApplicationBase.ROBOTO_BLACK));
            holder.imageView = rv.findViewById(R.id.img);
            holder.imageView.setLayoutParams(thumbLayoutParams);
            holder.overlay = rv.findViewById(R.id.overlay);
            // The holder is stored as the tag so bindView, the scroll handler and
            // toggleItemSelection can reach the cell's views.
            rv.setTag(holder);
            return rv;
        }
    }

    /**
     * Per-cell cache of child views plus the file path and selection state of the row now bound.
     */
    public static class ViewHolder {
        public ImageView imageView;
        public TextView tvDateTime;
        public String path;
        public ImageView overlay;
        /**
         * Mirrors selectedItems for this cell's row; updateOverlay reads it.
         */
        public boolean selected;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        final View view = getView();
        // Saved before relayout so updateGridLayout can scroll back to it.
        firstVisiblePosition = gridView.getFirstVisiblePosition();
        // The listener removed itself after the first layout, so it is added again to recompute
        // columns for the new width.
        view.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Width is 0 before the first layout; the listener stays registered until a positive
            // width arrives.
            viewWidth = getView().getWidth();
            if (viewWidth > 0) {
                getView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                updateGridLayout();
            }
        }
    };

    private void updateGridLayout() {
        int width = viewWidth;
        int height = viewHeight;

        // With a 1080 px view, a thumbnail width of 160 and spacing of 8, this gives 1080 / 168 =
        // 6 columns.
        int numcols = width / (getResources().getDimensionPixelSize(R.dimen.thumbnailWidth) + getResources().getDimensionPixelSize(R.dimen.gridSpacing));
        int numrows = height / (getResources().getDimensionPixelSize(R.dimen.thumbnailHeight) + getResources().getDimensionPixelSize(R.dimen.gridSpacing));

        // A view narrower than one thumbnail plus spacing gets one column, which also keeps the
        // division below from dividing by zero.
        if (numcols == 0)
            numcols = 1;

        // Continuing the example: 1080 / 6 = 180 px per column.
        int columnWidth = width / numcols;
        // With a thumbnail height of 120 the ratio is 160 / 120 = 1.333.
        float aspectRatio = (float) getResources().getDimensionPixelSize(R.dimen.thumbnailWidth) / (float) getResources().getDimensionPixelSize(R.dimen.thumbnailHeight);
        // Image width is the column minus spacing: 180 - 8 = 172.
        int hImageWidth = columnWidth - getResources().getDimensionPixelSize(R.dimen.gridSpacing);
        double vImageHeightDouble = hImageWidth / aspectRatio;

        thumbWidth = hImageWidth;
        // 172 / 1.333 = 129.0, rounded to the nearest pixel by adding 0.5 before the cast, so 129.
        thumbHeight = (int) (hImageWidth / aspectRatio + 0.5);

        thumbLayoutParams.width = hImageWidth;
        thumbLayoutParams.height = (int) (vImageHeightDouble + 0.5);

        gridView.setColumnWidth(columnWidth);
        gridView.setNumColumns(numcols);
        // Before the first load the grid count is 0 and this is skipped; onLoadFinished restores
        // the position instead.
        if (firstVisiblePosition < gridView.getCount()) {
            gridView.setSelection(firstVisiblePosition);
        }
    }

    private final ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.context_recording_list_menu, menu);
            // Makes the visible cells rebind, so bindView shows their overlays.
            gridView.invalidateViews();
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem menuItem) {
            // Every item in the contextual menu leads to the same delete confirmation; the item id
            // is not checked.
            DialogAsk dialog = DialogAsk.newInstance(R.string.app_name, R.string.cmdDeleteSelectedImagesConfirm, R.string.cmdYes, R.string.cmdNo);
            dialog.setOnDialogAskButtonClickListener(new DialogAsk.OnDialogAskButtonClickListener() {
                @Override
                public void onPositiveButtonClick() {
                    if (!isDetached()) {
                        // Cursor rows and selectedItems come from the same load, so index i refers
                        // to the same recording in both.
                        Cursor c = ((ThumbnailCursorAdapter) gridView.getAdapter()).getCursor();
                        for (int i = 0; i < selectedItems.length; i++) {
                            if (selectedItems[i]) {
                                c.moveToPosition(i);
                                File f = new File(c.getString(RecordingsTableLoader.colPath));
                                f.delete();
                            }
                        }
                        // Deletion only removes the files; the loader is restarted so the list is
                        // read again.
                        getLoaderManager().restartLoader(10, null, FragmentRecordingsList.this);

                        // Finishing runs onDestroyActionMode, which clears the selection.
                        if (actionMode != null)
                            actionMode.finish();
                    }
                }

                @Override
                public void onNegativeButtonClick() {
                }
            });
            dialog.show(getActivity().getSupportFragmentManager(), "dialog");
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Every flag is cleared and the count reset, so the next action mode starts with
            // nothing selected.
            for (int i = 0; i < selectedItems.length; i++) {
                selectedItems[i] = false;
            }
            selectedCount = 0;
            gridView.invalidateViews();
            // Cleared so the next click opens a preview again.
            actionMode = null;
        }
    };

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // A long click during action mode is not consumed.
        if (actionMode != null)
            return false;

        // The field is set before toggling, because toggleItemSelection uses it to set the title
        // or finish the mode.
        actionMode = getActivity().startActionMode(actionModeCallback);
        toggleItemSelection((ThumbnailCursorAdapter) parent.getAdapter(), view, position);
        return true;
    }

    private void toggleItemSelection(ThumbnailCursorAdapter adapter, View view, int position) {
        final ViewHolder holder = (ViewHolder) view.getTag();

        // Flips the flag by position and copies it into the holder, which updateOverlay reads.
        selectedItems[position] = !selectedItems[position];
        holder.selected = selectedItems[position];

        if (selectedItems[position])
            selectedCount++;
        else
            selectedCount--;

        // With three cells selected the title is "3 " followed by the msgItemsSelected string;
        // deselecting the last one finishes the mode.
        if (selectedCount > 0) {
            actionMode.setTitle(selectedCount + " " + getString(R.string.msgItemsSelected));
        } else
            actionMode.finish();

        updateOverlay(view, holder);
    }

    private void updateOverlay(View view, ViewHolder holder) {
        // INVISIBLE rather than GONE keeps the overlay's space in the cell while action mode is
        // on.
        holder.overlay.setVisibility(holder.selected ? View.VISIBLE : View.INVISIBLE);
        holder.overlay.invalidate();
    }

}
