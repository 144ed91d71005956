/*
 * Edits one webcam's time-lapse recording: whether it is active and how often it runs. The
 * interval is shown as a number plus a unit spinner, where index 0 is seconds, 1 is minutes and 2
 * is hours. onCreate reads the arguments, and onCreateView turns the stored millisecond interval
 * into the largest unit that holds it whole. OK or the keyboard's Done action goes through
 * RecordingIntervalPermissions rather than straight to saveInterval. saveInterval writes the row
 * through WorldscopeDatabaseHelper and starts RecordingService with one of two actions.
 */
package co.torrafen.worldscope.app.Activity;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentActivity;

import co.torrafen.worldscope.app.R;
import co.torrafen.worldscope.app.Service.RecordingService;
import co.torrafen.worldscope.app.WorldscopeDatabaseHelper;

public class DialogFragmentRecordingIntervalChooser extends AppCompatDialogFragment implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private Spinner			unitSpinner;
	private CheckBox		activeCheckBox;
	private EditText		frequencyEdit;
	private Button			okButton;
	private long			webcamId;
	/**
	 * Interval from the arguments in milliseconds; 0 means none is set.
	 */
	private long			intervalMs;
	final int				defaultFrequency	= 10;
	private boolean			active				= false;
	private String			url;
	private String			title;
	/**
	 * True when the dialog adds a new recording; if recording is then left inactive, saving starts
	 * the service with the save-one action for this webcam.
	 */
	private boolean			insertNew = false;

	public static DialogFragmentRecordingIntervalChooser newInstance(long webcamId, long intervalMs,
			boolean active, String url, String title, boolean insertNew) {
		DialogFragmentRecordingIntervalChooser fragment = new DialogFragmentRecordingIntervalChooser();
		Bundle args = new Bundle();
		args.putBoolean("insertNew", insertNew);
		args.putLong("webcamid", webcamId);
		args.putLong("interval_ms", intervalMs);
		args.putBoolean("active", active);
		args.putString("url", url);
		args.putString("title", title);
		fragment.setArguments(args);

		return fragment;
	}

	@Override public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
			final int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Results are forwarded so that the permission check begun from OK or Done can finish.
		RecordingIntervalPermissions.onRequestPermissionsResult(this, requestCode, grantResults);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        Bundle args = getArguments();
		webcamId = args.getLong("webcamid");
		intervalMs = args.getLong("interval_ms");
		active = args.getBoolean("active");
		url = args.getString("url");
		title = args.getString("title");
        insertNew = args.getBoolean("insertNew");
	}

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
									   Bundle savedInstanceState) {
		int unitIndex = 0;
		int freqVal = 1;
		View rootView = inflater.inflate(R.layout.interval_chooser, container);

		unitSpinner = rootView.findViewById(R.id.unit);
		// Stays disabled until onCheckedChanged runs below with the initial active state.
		unitSpinner.setEnabled(false);
		activeCheckBox = rootView.findViewById(R.id.checkBox1);
		frequencyEdit = rootView.findViewById(R.id.frequency);
		frequencyEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					InputMethodManager imm = (InputMethodManager) v.getContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					RecordingIntervalPermissions.saveIntervalWithPermissionCheck(DialogFragmentRecordingIntervalChooser.this);
					return true;
				}
				return false;
			}
		});

		okButton = rootView.findViewById(R.id.buttonOk);
		okButton.setOnClickListener(this);

		rootView.findViewById(R.id.buttonCancel).setOnClickListener(this);
		activeCheckBox.setOnCheckedChangeListener(this);
		activeCheckBox.setChecked(active);
		// setChecked fires the listener only when the state changes, so the call is made by hand
		// to sync the enabled state when active is already false.
		onCheckedChanged(activeCheckBox, active);

		// A zero interval leaves freqVal at 1, so the dialog offers 1 hour.
		if (intervalMs != 0) {
			// Converts to whole seconds, truncating: 7200000 ms is 7200 s, which divides by 60 to
			// 120 minutes and again to 2 hours at index 2. Exactly 60 s stays 60 seconds, because
			// the test is strictly greater than 60.
			freqVal = (int) (intervalMs / 1000);
			// A larger unit only where it holds the interval whole: 90 seconds stay 90 seconds
			if (freqVal > 60 && freqVal % 60 == 0) {
				freqVal /= 60;
				if (freqVal > 60 && freqVal % 60 == 0) {
					freqVal /= 60;
					unitIndex = 2;
				}
				else {
					unitIndex = 1;
				}
			}
		}
		else {
			unitIndex = 2; // default is hours
		}
		frequencyEdit.setText("" + freqVal);
		unitSpinner.setSelection(unitIndex);

		getDialog().setTitle(getString(R.string.cmdRecordTimelapse));
		
		return rootView;
	}

	@Override
	public void onClick(final View button) {
		if (button.getId() == R.id.buttonOk) {
            RecordingIntervalPermissions.saveIntervalWithPermissionCheck(this);
		} else if (button.getId() == R.id.buttonCancel) {
            dismiss();
		}
	}

	void saveInterval() {
		int freqVal = 0;
		// Assigns the checkbox state to active while testing it; when the box is unchecked freqVal
		// stays 0, so the interval becomes 0.
		if ((active = activeCheckBox.isChecked())) {
			try {
				freqVal = Integer.parseInt(frequencyEdit.getText().toString());
			}
			catch (NumberFormatException e) {
				// Text that does not parse, an empty field included, bounces the field and returns
				// without saving or dismissing.
				Log.e("WorldScope", e.getMessage());
				TranslateAnimation anim = new TranslateAnimation(0f, 0f, -50f, 0f);
				anim.setInterpolator(new BounceInterpolator());
				anim.setDuration(1000);
				frequencyEdit.startAnimation(anim);
				return;
			}
		}
		// Only the branch for the selected position applies. Example: 2 at position 1 gives 2 * 60
		// * 1000 = 120000 ms.
		long intervalMs = 0;
		if (unitSpinner.getSelectedItemPosition() == 0) {
			intervalMs = freqVal * 1000l; // seconds
		}
		if (unitSpinner.getSelectedItemPosition() == 1) {
			intervalMs = freqVal * 60 * 1000l; // minutes
		}
		if (unitSpinner.getSelectedItemPosition() == 2) {
			intervalMs = freqVal * 60 * 60 * 1000l; // hours
		}
		// A result of zero or less, whether from an unchecked box or an entry of 0, is stored as
		// inactive.
		if (intervalMs <= 0) active = false;
		FragmentActivity ctx = getActivity();
		SQLiteDatabase db =
				WorldscopeDatabaseHelper.getInstance(getActivity()).getWritableDatabase();
		// Stores the title, URL, final active flag and interval for webcamId in the writable
		// database.
		WorldscopeDatabaseHelper.RecordingsHelper.insertOrUpdate(ctx, db, webcamId, title, url, active, intervalMs);
		Toast.makeText(getActivity(), getActivity().getString(R.string.msgRecordingDataUpdated),
				Toast.LENGTH_SHORT).show();
        // A new recording left inactive gets the save-one action with its webcam id; every other
        // case sends the scheduled action with no id.
        if (insertNew && !active) {
            RecordingService.start(getActivity(), "torrafen.WorldScope.ACTION_RECORDINGS_SAVE_ONE", webcamId);
        }
        else {
            RecordingService.start(getActivity(), "torrafen.WorldScope.ACTION_RECORDINGS_SCHEDULED", null);
        }
		dismiss();
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean checked) {
		// The unit and number can be edited only while recording is active.
		unitSpinner.setEnabled(checked);
		frequencyEdit.setEnabled(checked);
	}
}
