/*
 * Shows every header row from an AllHeadersTableLoader cursor as a list item with a title and an
 * optional section caption. onCreate installs an adapter that has no cursor yet. onActivityCreated
 * configures the selector and starts loader 0. onCreateLoader builds the loader and forces it to
 * load, and onLoadFinished swaps the resulting cursor into the adapter. Until that first delivery
 * the list stays empty.
 */
package co.torrafen.worldscope.app.Activity;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import co.torrafen.worldscope.app.R;
import co.torrafen.worldscope.app.WorldscopeApplicationBase;

public class FragmentAllHeadersList extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * This adapter holds a null cursor until onLoadFinished supplies data.
     */
    MyAdapter adapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The false flag turns off automatic requery, so new rows arrive only through swapCursor
        // in onLoadFinished.
        this.adapter = new MyAdapter(getActivity(), null);
        setListAdapter(this.adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ListFragment expects a custom layout like this one to contain a ListView with the id
        // android.R.id.list, which getListView returns later.
        return inflater.inflate(R.layout.all_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The list exists only once onCreateView has run.
        getListView().setSelector(R.drawable.overlay);

        // enable support for highlighting selected row
        getListView().setDrawSelectorOnTop(true);
        // Loader id 0 with this fragment as the callbacks. If a loader with id 0 already exists,
        // initLoader reuses it and does not create a new one.
        getLoaderManager().initLoader(0, null, this);

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        AllHeadersTableLoader loader = new AllHeadersTableLoader(getActivity());
        // forceLoad starts the query as soon as the loader is built.
        loader.forceLoad();
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // swapCursor replaces the adapter's cursor. The adapter and its list then show the rows of
        // the new cursor.
        this.adapter.swapCursor(data);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    public class MyAdapter extends CursorAdapter {

        public MyAdapter(Context context, Cursor c) {
            super(context, c, false);

        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return super.getView(position, convertView, parent);
        }
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // A null section hides the caption view entirely. A non-null section shows it above
            // the title.
            String section = cursor.getString(AllHeadersTableLoader.colSection);
            view.findViewById(R.id.section).setVisibility(section == null ? View.GONE : View.VISIBLE);
            ((TextView) view.findViewById(R.id.section)).setText(cursor.getString(AllHeadersTableLoader.colSection));
            ((TextView) view.findViewById(R.id.itemtitle)).setText(cursor.getString(AllHeadersTableLoader.colTitle));

        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);

            // The item layout must contain TextViews with the ids itemtitle and section, because
            // bindView looks both up on every bind.
            View v = inflater.inflate(R.layout.all_list_item, parent, false);
            TextView tv = v.findViewById(R.id.itemtitle);
            // Typefaces are set only when a view is first created. A recycled view keeps its
            // typefaces, so bindView has to set only the text.
            tv.setTypeface(WorldscopeApplicationBase.getTypeface(FragmentAllHeadersList.this.getActivity(), WorldscopeApplicationBase.ROBOTO_LIGHT));

            tv = v.findViewById(R.id.section);
            tv.setTypeface(WorldscopeApplicationBase.getTypeface(FragmentAllHeadersList.this.getActivity(), WorldscopeApplicationBase.ROBOTO_BLACK));
            return v;
        }
        @Override
        public int getViewTypeCount() {
            // by default it's one, so override this one
            return 2;
        }

    }




}
