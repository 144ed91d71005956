package co.torrafen.worldscope.app.Activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import co.torrafen.worldscope.app.R;
import co.torrafen.worldscope.app.WorldscopeApplicationBase;

/**
 * The recorded frames of one webcam, in a FragmentRecordingsList. Started from
 * FragmentRecordingsHeaders in single pane with EXTRA_WEBCAMID (long) and EXTRA_TITLE.
 */
public class ActivityRecordingsList extends BazniActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.recordings_list_holder);

		long webcamId = getIntent().getLongExtra("EXTRA_WEBCAMID", -1);
		String title = getIntent().getStringExtra("EXTRA_TITLE");

		// The built-in title is hidden by BazniActivity, so the webcam title goes in a custom view.
		if (title != null) {
			getSupportActionBar().setDisplayShowCustomEnabled(true);
			LayoutInflater inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflator.inflate(R.layout.actionbartitle1, null);
			TextView textView = v.findViewById(R.id.title);
			textView.setTypeface(WorldscopeApplicationBase.getTypeface(this, WorldscopeApplicationBase.ROBOTO_LIGHT));
			textView.setText(title);
			getSupportActionBar().setCustomView(v);
		}

		// After recreation the fragment manager restores the fragment itself.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.fragment_holder, FragmentRecordingsList.newInstance(webcamId))
					.commit();
		}
	}
}
