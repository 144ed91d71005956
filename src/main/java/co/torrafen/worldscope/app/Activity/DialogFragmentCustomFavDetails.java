/*
 * Dialog for entering a custom favourite's title and URL. After recreation the fields start from
 * the saved instance state; otherwise they start from the last values kept in the activity's
 * private preferences. Pressing save hides the keyboard and, when a URL was typed, passes the
 * title and URL to the preview listener. It then writes both back to the preferences and dismisses
 * the dialog.
 */
package co.torrafen.worldscope.app.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatDialogFragment;

import co.torrafen.worldscope.app.R;

public class DialogFragmentCustomFavDetails extends AppCompatDialogFragment implements
		View.OnClickListener {

	/**
	 * Called with the save button as the view; the title is never empty, because an empty title is
	 * replaced by the URL.
	 */
	public interface OnClickListener {
		void preview(View view, CharSequence title, CharSequence url);
	}

	public static DialogFragmentCustomFavDetails newInstance(int favgroup) {
		DialogFragmentCustomFavDetails fragment = new DialogFragmentCustomFavDetails();
		Bundle args = new Bundle();
		args.putInt("favgroup", favgroup);
		fragment.setArguments(args);

		return fragment;
	}

	EditText titleEdit;
	EditText urlEdit;
	private Button saveButton;
	OnClickListener previewListener;
    private int favgroup;

    @Override
    public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);

	    // Uses the same keys as the preferences, so onCreateView restores from either source the
	    // same way.
	    outState.putString("url", urlEdit.getText().toString());
        outState.putString("title", titleEdit.getText().toString());
    }

    @Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.setTitle(getString(R.string.msgAddCustom));
		
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        favgroup = getArguments().getInt("favgroup");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
        favgroup = getArguments().getInt("favgroup");
		View rootView = inflater.inflate(R.layout.custom_favorite_details, container, false);

		titleEdit = rootView.findViewById(R.id.title);
		urlEdit = rootView.findViewById(R.id.url);

        String url, title;

        // Saved state takes precedence so that unsaved edits survive recreation; the preferences
        // default to empty strings.
        if(savedInstanceState != null) {
            url = savedInstanceState.getString("url");
            title = savedInstanceState.getString("title");
        }
        else {
            SharedPreferences prefs = getActivity().getPreferences(Context.MODE_PRIVATE);
            url = prefs.getString("url", "");
            title = prefs.getString("title", "");
        }

		// Bundle.getString returns null for a missing key, so both values fall back to empty.
		if (url == null) {
			url = "";
		}
		if (title == null) {
			title = "";
		}

		urlEdit.setText(url);
		titleEdit.setText(title);

		saveButton = rootView.findViewById(R.id.btnSave);
		saveButton.setOnClickListener(this);

		return rootView;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnSave) {
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(titleEdit.getWindowToken(), 0);
			CharSequence title = titleEdit.getText();
			CharSequence url = urlEdit.getText();
			// An empty URL skips the preview but is still written to the preferences along with
			// the typed title.
			if (url.length() > 0) {
				if (title.length() == 0)
					title = url;
				if (previewListener != null) {
					previewListener.preview(saveButton, title, url);
				}
			}

			SharedPreferences prefs = getActivity().getPreferences(Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = prefs.edit();
			edit.putString("url", url.toString());
			edit.putString("title", title.toString());
			// commit writes synchronously, so the values are stored before the dialog closes.
			edit.commit();

			dismiss();
		}

	}
    public void setOnClickListener(OnClickListener onClickListener) {
        previewListener = onClickListener;
    }

}
