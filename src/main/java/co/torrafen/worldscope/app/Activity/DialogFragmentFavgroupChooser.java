/*
 * Lets the user pick a bookmark group for a webcam from a list loaded by a CursorLoader. onCreate
 * creates the adapter without a cursor and restarts the loader, which queries the favgroups path
 * of the app's content provider. onLoadFinished swaps the resulting cursor in and records the
 * title column index. A click reads that row's title and passes the loader, row id, webcam and
 * title to the listener, and then the dialog is dismissed.
 */
package co.torrafen.worldscope.app.Activity;

import android.app.Dialog;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import co.torrafen.worldscope.app.R;
import co.torrafen.worldscope.app.WorldscopeApplicationBase;
import co.torrafen.worldscope.app.lib.xml.WebcamExtended;

public class DialogFragmentFavgroupChooser extends AppCompatDialogFragment implements
		AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * restartLoader discards any earlier loader under this id, so each new fragment queries
	 * afresh.
	 */
	public static int			FAVGROUPS_LOADER_ID	= 101;

	private ListView			listView;
	private SimpleCursorAdapter	adapter;

	private WebcamExtended		webcam;

	public interface FavgroupChooserListener {
        void onFavgroupSelected(Loader<Cursor> loader, long id, WebcamExtended webcam, String title);
	}

	private FavgroupChooserListener	listener;
	private Loader<Cursor> loader;
	/**
	 * Column index of title in the current cursor, set in onLoadFinished; onItemClick needs a load
	 * to have finished first.
	 */
	private int titleColumnIndex;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		
		dialog.setTitle(getString(R.string.titSelectBookmarkGroup));
		
		return dialog;
	}

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(false);

		String[] from = {"title_and_count"};
		int[] to = {android.R.id.text1};
		// Starts with no cursor, so the list stays empty until onLoadFinished; each row shows the
		// title_and_count column in the stock one-line layout.
		adapter =
				new SimpleCursorAdapter(getActivity().getApplicationContext(),
						android.R.layout.simple_list_item_1, null, from, to,
						CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);

		loader = getLoaderManager().restartLoader(FAVGROUPS_LOADER_ID, null, this);
	}

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
									   Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.favgroup_chooser, container);

		listView = view.findViewById(R.id.lista);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		getDialog().setTitle(getString(R.string.titSelectBookmarkGroup));
		return view;
	}

	/**
	 * The cursor adapter needs _id for row ids, and these reach the listener as id;
	 * title_and_count is displayed and title is passed on.
	 */
	static String[] projection = {"_id",
			"title_and_count",
			"title",
	};

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// The authority comes from the application object, so the application context must be a
		// WorldscopeApplicationBase.
		String dest = "content://"
				+ ((WorldscopeApplicationBase) getActivity().getApplicationContext()).getAuthority()
				+ "/favgroups";
		Uri uri = Uri.parse(dest);

		return new CursorLoader(getActivity().getApplicationContext(),
				uri, projection, null, null, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		if (adapter != null) {
			adapter.swapCursor(cursor);
			// Focus is requested only when the list has rows.
			if (listView.getCount() > 0) {
				listView.requestFocusFromTouch();
			}
            titleColumnIndex = cursor.getColumnIndex("title");
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// After detach the adapter keeps its old cursor.
		if (!isDetached()) {
			adapter.swapCursor(null);
		}
	}

	public void setFavgroupChooserListener(FavgroupChooserListener listener,
			WebcamExtended webcam) {
		this.listener = listener;
		this.webcam = webcam;
	}

	/**
	 * The dialog is dismissed even when no listener was set.
	 */
	@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (listener != null) {
			// moves the cursor to the clicked row
			Cursor cursor = (Cursor) adapter.getItem(position);
			String title = cursor.getString(titleColumnIndex);
			listener.onFavgroupSelected(loader, id, webcam, title);
		}
		dismiss();
	}
}
