/*
 * Shows a Google map of webcams around the camera centre and lets the user open them. After the
 * host activity is created, setupMap configures the map. Each time the camera comes to rest, the
 * centre is saved to preferences and a nearby-webcam loader is restarted. onLoadFinished redraws
 * the markers, storing each webcam in the webcams array and its index in the marker snippet, then
 * tells the host how many were found. A marker click looks the webcam up by that index and feeds
 * it to WebcamInfoAdapter for the info window. An info-window click opens ActivityWebcamImage with
 * the whole array and the chosen position.
 */
package co.torrafen.worldscope.app.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import co.torrafen.worldscope.app.R;
import co.torrafen.worldscope.app.WorldscopePreferences;
import co.torrafen.worldscope.app.lib.xml.WebcamExtended;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

public class FragmentMapSearch2 extends SupportMapFragment implements LoaderManager.LoaderCallbacks<WebcamlistLoader.AsyncResult<List<WebcamExtended>>>, GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMarkerClickListener
{
	/**
	 * The host activity must implement this. onAttach enforces it, and onLoadFinished casts to it
	 * without checking.
	 */
	public interface OnMapSearchFinishedListener
	{
		void SearchFinished(int numWebcamsFound);
	}



	
	/**
	 * Fills the map's standard info-window frame from one inflated view that is reused for every
	 * marker. The webcam shown must be set through setWebcam before the window opens.
	 */
	class WebcamInfoAdapter implements GoogleMap.InfoWindowAdapter
	{
        private final ImageView webcamImageView;
        private final View view;
        private final ImageView videoIcon;
        private final ImageView hqIcon;
        private final ImageView timelapseIcon;
        private final TextView titleText;


		private WebcamExtended webcam;



		public WebcamInfoAdapter()
		{
			view = FragmentMapSearch2.this.getActivity().getLayoutInflater().inflate(R.layout.map_webcam, null);
            webcamImageView = view.findViewById(R.id.webcamImage);
            videoIcon = view.findViewById(R.id.video);
			hqIcon = view.findViewById(R.id.hq);
            timelapseIcon = view.findViewById(R.id.timelapse);
            titleText = view.findViewById(R.id.webcamOpis);
		}



		@Override
		public View getInfoContents(Marker m)
		{
			// Assumes setWebcam was called first, which onMarkerClick does before showInfoWindow.
			titleText.setText(webcam.getTitle());

			if(webcam.isHq())
				hqIcon.setVisibility(View.VISIBLE);
			else
				hqIcon.setVisibility(View.INVISIBLE);

			if(webcam.getVideoAvailable())
				videoIcon.setVisibility(View.VISIBLE);
			else
				videoIcon.setVisibility(View.INVISIBLE);

			if(webcam.getTimelapseAvailable())
				timelapseIcon.setVisibility(View.VISIBLE);
			else
				timelapseIcon.setVisibility(View.INVISIBLE);




            // Adding 0.5 before the int cast rounds the pixel size to the nearest whole number,
            // for example 127.6 becomes 128.
            int thumbnailWidth = (int) (getResources().getDimension(R.dimen.thumbnailWidth) + 0.5);
            int thumbnailHeight = (int) (getResources().getDimension(R.dimen.thumbnailHeight) + 0.5);
			String url;
			// Larger slots such as 200 px wide get the full-size image, and slots of 128 px or
			// less get the thumbnail variant. Both choices follow the daylight argument.
			if(thumbnailWidth > 128)
			{
				if(daylight)
					url = webcam.getDaylightImageUrl();
				else
					url = webcam.getStandardSizeImage_url();
			}
			else
			{
				if(daylight)
					url = webcam.getDaylightThumbnail_url();
				else
					url = webcam.getThumbnail_url();
			}


			// The map draws an info window once as a still picture, so the first load attaches a
			// callback that calls showInfoWindow again when the image arrives. Setting the flag
			// first makes that second call load without a callback, so the re-show happens only
			// once.
			if(imageLoaded)
			{
				Picasso.with(getActivity()).load(url).resize(thumbnailWidth, thumbnailHeight).into(webcamImageView);
			}
			else
			{
				imageLoaded = true;
				Picasso.with(getActivity()).load(url).resize(thumbnailWidth, thumbnailHeight).into(webcamImageView, new MarkerImageCallback(m));
			}



            return view;

		}



		boolean imageLoaded;



		/**
		 * Resetting the flag makes the next window for this webcam run the one-time re-show again.
		 */
		public void setWebcam(WebcamExtended webcam)
		{
			this.webcam = webcam;
			imageLoaded = false;
		}



		@Override
		public View getInfoWindow(Marker marker)
		{
			// Returning null keeps the map's default window frame and asks getInfoContents for the
			// inside.
			return null;
		}

	}

	
	WebcamInfoAdapter infoAdapter;

	WorldscopePreferences preferences;
	private double lat;
	private double lon;
	private float zoom;

    private WebcamExtended webcam;
	private boolean showInitialPin;

	/**
	 * Packs the settings into arguments so they survive fragment re-creation. onCreate reads them
	 * back.
	 */
	public static FragmentMapSearch2 newInstance(WebcamExtended webcam, boolean daylight, float zoom, double lat, double lon, boolean showInitialPin)
	{
		FragmentMapSearch2 f = new FragmentMapSearch2();
		Bundle args = new Bundle();
        args.putParcelable("webcam", webcam);
		args.putBoolean("daylight", daylight);
		args.putDouble("lat", lat);
		args.putDouble("lon", lon);
		args.putFloat("zoom", zoom);
        args.putBoolean("showInitialPin", showInitialPin);
		f.setArguments(args);

		return f;
	}



	public boolean daylight;


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Without arguments, all fields keep Java defaults, so the camera starts at 0,0 with zoom
		// 0.
		Bundle bundle = this.getArguments();
		if(bundle != null)
		{
			daylight = bundle.getBoolean("daylight");
            webcam = bundle.getParcelable("webcam");
			lat = bundle.getDouble("lat");
			lon = bundle.getDouble("lon");
			zoom = bundle.getFloat("zoom");
			showInitialPin = bundle.getBoolean("showInitialPin");
		}
	}





	private void setupMap()
    {
        getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(final GoogleMap map) {
                if(map != null)
                {
                    map.getUiSettings().setZoomControlsEnabled(false);
                    // Every pan or zoom that settles saves the new centre and restarts the search
                    // there, so markers follow the visible area.
                    map.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
                        @Override
                        public void onCameraIdle() {
                            LatLng sredina = map.getCameraPosition().target;
                            preferences.setMapCenter(sredina.latitude, sredina.longitude, map.getCameraPosition().zoom);
                            loadWebcamsAt(sredina);

                        }
                    });


                    infoAdapter = new WebcamInfoAdapter();
                    map.setInfoWindowAdapter(infoAdapter);

                    map.setOnMarkerClickListener(FragmentMapSearch2.this);
                    map.setOnInfoWindowClickListener(FragmentMapSearch2.this);

                    map.getUiSettings().setZoomControlsEnabled(false);

                    // Places the camera at the starting point from the arguments. Once it comes to
                    // rest, the idle listener above runs the first search.
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), zoom));


                }
            }
        });

    }




	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// Must be set before setupMap, because the camera-idle listener writes the map centre
		// through it.
		preferences = WorldscopePreferences.getInstance(getActivity());

		setupMap();
	}


	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		if (!(activity instanceof OnMapSearchFinishedListener))
			throw new IllegalStateException("must implement OnMapSearchFinishedListener");
	}

	private void loadWebcamsAt(LatLng location)
    {
        Bundle args = new Bundle();
        args.putDouble("EXTRA_WEBCAM_LATITUDE", location.latitude);
        args.putDouble("EXTRA_WEBCAM_LONGITUDE", location.longitude);
        args.putBoolean("SHOW_SINGLE_LOCATION", false);
        // A fixed id with restartLoader drops any search still running, so only the latest
        // centre's results arrive.
        getLoaderManager().restartLoader(120, args, this);
    }


	@Override
	public Loader<WebcamlistLoader.AsyncResult<List<WebcamExtended>>> onCreateLoader(int id,
                Bundle args)
	{

        // Defaults of -1 apply when the loader is created without arguments.
        double lat = -1;
        double lon = -1;
        boolean singleLocation = false;
        if(args != null)
        {
            lat = args.getDouble("EXTRA_WEBCAM_LATITUDE", -1);
            lon = args.getDouble("EXTRA_WEBCAM_LONGITUDE", -1);
            singleLocation = args.getBoolean("SHOW_SINGLE_LOCATION", false);
        }

        // A single-location search is capped at one webcam, a normal area search at 50.
        int maxCount = singleLocation ? 1 : 50;

        return new WebcamlistLoader(getActivity(), WebcamlistLoader.Akcija.CMD_LIST_NEARBY, 1, false, maxCount, 100000, lat, lon);
	}

	@Override
	public void onLoaderReset(Loader<WebcamlistLoader.AsyncResult<List<WebcamExtended>>> loader)
	{

	}
	
	@Override
	public void onLoadFinished(Loader<WebcamlistLoader.AsyncResult<List<WebcamExtended>>> loader, final WebcamlistLoader.AsyncResult<List<WebcamExtended>> result)
	{
		getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                if(map != null)
                {
                    // Removes the previous search's markers, so snippet indices always match the
                    // new webcams array.
                    map.clear();

                    // Replaced on every finished search, and read later by the marker and
                    // info-window click handlers.
                    webcams = new Parcelable[result.getData().size()];

                    int i = 0;
                    for (WebcamExtended webcam : result.getData())
                    {
                        map.addMarker(new MarkerOptions()
                                .position(new LatLng(webcam.getLatitude(), webcam.getLongitude()))
                                .title(webcam.getTitle())
                                .snippet(Integer.toString(i)) //keep index to have it later!!
                                .icon(webcam.getVideoAvailable() ? BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE) : BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));

                        webcams[i++] = webcam;

                    }
                    // The callback may run after the fragment has detached, in which case the host
                    // is not told.
                    Activity a = getActivity();
                    if (a != null)
                        ((OnMapSearchFinishedListener) a).SearchFinished(webcams.length);
                }
            }
        });


	}


	/**
	 * Lets the host start a search at the current camera centre on demand, without waiting for the
	 * camera to move.
	 */
	public void doSearchWebcamsAroundCenter()
    {
        getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                LatLng sredina = googleMap.getCameraPosition().target;
                loadWebcamsAt(sredina);
            }
        });

    }
	
	private Parcelable[] webcams = null;

	@Override
	public boolean onMarkerClick(Marker m)
	{
        try
        {
            // A marker whose snippet is not a valid index throws, which the catch below logs
            // instead of opening a window.
            int position = Integer.parseInt(m.getSnippet());
            WebcamExtended w = (WebcamExtended) webcams[position];
            infoAdapter.setWebcam(w);
            m.showInfoWindow();
        }
        catch(Exception ex)
        {
            Log.w("WorldScope", "Initial marker (show on map) clicked " + ex.getMessage());
        }

		// Returning true consumes the click, so the map's default handling is skipped and only the
		// window opened above is shown.
		return true;
	}


	/**
	 * Re-opens the info window once Picasso has put the image in place, so the new snapshot shows
	 * it.
	 */
	private class MarkerImageCallback implements Callback
	{
		private final Marker marker;

		private MarkerImageCallback(Marker marker)
		{
			this.marker = marker;
		}

		@Override
		public void onSuccess()
		{
			// Skips the re-show after the fragment has detached.
			if(null != getActivity())
			{
				marker.showInfoWindow();
			}
		}

		@Override
		public void onError()
		{

		}
	}





	
	@Override
	public void onInfoWindowClick(Marker m) {
        // The snippet holds the marker's index into webcams, so the image screen can open at that
        // webcam and page through the rest.
        int position = Integer.parseInt(m.getSnippet());

        Intent slideShow = new Intent(getActivity(), ActivityWebcamImage.class);
        slideShow.putExtra("EXTRA_WEBCAMLIST", webcams);
        slideShow.putExtra("EXTRA_POSITION", position);
        startActivityForResult(slideShow, 0);
	}
}
