/*
 * Full-screen view of a single recorded image: the URL and timestamp come in as fragment
 * arguments, onCreate formats the timestamp, and onCreateView loads the image into the view with
 * Picasso. Taps on the image are routed to the OnTap hook, and getTimeUpdatedString exposes the
 * formatted time to whoever hosts the fragment.
 */
package co.torrafen.worldscope.app.Activity;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import co.torrafen.worldscope.app.R;
import co.torrafen.worldscope.app.WorldscopePreferences;

import com.squareup.picasso.Picasso;

public class FragmentRecordingPreview extends Fragment implements View.OnClickListener
{
	/**
	 * Hook run when the image is tapped. It does nothing here.
	 */
	public void OnTap()
	{

	}

	private String url;
	private long timeUpdated;
	private ImageView imageView;
	private ProgressBar progressBar;

    private String timeText;
    /**
     * Arguments are required. onCreate reads them without a null check, so creating the fragment
     * any other way fails there.
     */
    public static FragmentRecordingPreview newInstance(String url, long timeUpdated)
    {
        FragmentRecordingPreview f = new FragmentRecordingPreview();
        Bundle args = new Bundle();
        args.putString("URL", url);
        args.putLong("TIME_UPDATED", timeUpdated);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle bundle = this.getArguments();
        this.url = bundle.getString("URL");
        this.timeUpdated = bundle.getLong("TIME_UPDATED");
        // Formats the time with weekday, date and clock time but no year, using the activity's
        // locale settings.
        timeText = DateUtils.formatDateTime(getActivity(), timeUpdated, DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_TIME);


    }









	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.recordingimage_fullscreen, container, false);



		v.findViewById(R.id.slika).setOnClickListener(this);

		progressBar = v.findViewById(R.id.headerProgress);

		imageView = v.findViewById(R.id.slika);

        imageView.setVisibility(View.VISIBLE);



        Bundle args = new Bundle();
        args.putString("EXTRA_URL", url);

        // Picasso fetches the URL in the background and sets the image on the view when it
        // arrives.
        Picasso.with(getActivity()).load(url).into(imageView);


		return v;
	}




	@Override
	public void onResume()
	{
		super.onResume();
    }

	



    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        WorldscopePreferences sharedPreferences = WorldscopePreferences.getInstance(getActivity().getApplicationContext());
    }



    @Override
	public void onDestroy()
	{
		super.onDestroy();


		// Drops the touch listener and the image bitmap when the fragment is destroyed.
		imageView.setOnTouchListener(null);
		imageView.setImageBitmap(null);

	}
	


	@Override
	public void onClick(View view)
	{
		// Only taps on the image view reach OnTap, even if this listener is attached elsewhere.
		if(view.equals(imageView))
		{
			OnTap();
		}


	}

	/**
	 * Returns the text built in onCreate, so it is null until onCreate has run.
	 */
	public String getTimeUpdatedString()
	{
		return timeText;
	}
}
