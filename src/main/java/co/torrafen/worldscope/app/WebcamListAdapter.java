/*
 * Adapts a list kept by reference, so changes to it show after the adapter is notified. Cells are
 * inflated from one layout and recycled. A new cell gets its holder from the binder and stores it
 * as its tag, and every call to getView binds through the binder.
 */
package co.torrafen.worldscope.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import co.torrafen.worldscope.app.Activity.FragmentWebcamlist;
import co.torrafen.worldscope.app.lib.xml.WebcamExtended;

import java.util.List;

/**
 * Grid adapter over a list of webcams. Each new cell gets its holder from the binder once, kept
 * as the view's tag; every bind then goes through the binder.
 */
public class WebcamListAdapter extends BaseAdapter {

    /**
     * Separates building a holder for a new cell from filling it for a given webcam.
     */
    public interface ViewBinder {
        /**
         * The item given is the one the cell is first built for; later items reuse the holder.
         */
        FragmentWebcamlist.ViewHolder createViewHolder(View view, WebcamExtended item);

        void setViewValue(FragmentWebcamlist.ViewHolder holder, WebcamExtended item);
    }

    private final List<WebcamExtended> data;
    private final LayoutInflater inflater;
    private final int itemLayoutRes;
    private final ViewBinder binder;

    public WebcamListAdapter(List<WebcamExtended> data, Context context, int itemLayoutRes, ViewBinder binder) {
        this.data = data;
        this.inflater = LayoutInflater.from(context);
        this.itemLayoutRes = itemLayoutRes;
        this.binder = binder;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return data != null ? data.size() : 0;
    }

    @Override
    public WebcamExtended getItem(int position) {
        // Only called for positions below getCount, so it never reads a null list.
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when the list order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WebcamExtended item = getItem(position);
        View view = convertView;
        FragmentWebcamlist.ViewHolder holder;
        // Inflated without attaching, since the grid adds the cell itself. Recycled cells reuse
        // the holder from their tag.
        if (view == null) {
            view = inflater.inflate(itemLayoutRes, parent, false);
            holder = binder.createViewHolder(view, item);
            view.setTag(holder);
        } else {
            holder = (FragmentWebcamlist.ViewHolder) view.getTag();
        }
        // Runs for new and recycled cells alike, so each cell shows the item at its current
        // position.
        binder.setViewValue(holder, item);
        return view;
    }
}
