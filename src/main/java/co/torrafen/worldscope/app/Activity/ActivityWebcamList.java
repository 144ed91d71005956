/*
 * Shows webcam thumbnails in a grid held by one FragmentWebcamlist, and chooses the list kind from
 * the launching intent. A VIEW intent whose URI holds "lat,lon" becomes a nearby search, and a
 * SEARCH intent becomes a text search. Any other intent carries the action ordinal in
 * EXTRA_LIST_ACTION. onCreate writes each source into intent extras, builds the fragment from
 * those extras and registers itself as its loader listener, so onAfterLoaderFinished can put the
 * result count in the subtitle. Title and subtitle live in custom action-bar views and are saved
 * across recreation. A banner ad is created in onResume unless the app is ads-free, then paused,
 * resumed and destroyed with the activity.
 */
package co.torrafen.worldscope.app.Activity;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import co.torrafen.worldscope.app.R;
import co.torrafen.worldscope.app.Util;
import co.torrafen.worldscope.app.WorldscopeApplicationBase;
import co.torrafen.worldscope.app.lib.xml.WebcamExtended;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.search.SearchAdRequest;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.security.InvalidParameterException;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

/**
 * Prikaz liste webkamera u gridu s thumbnailovima.
 */
public class ActivityWebcamList extends BazniBillingActivity implements android.view.View.OnClickListener, FragmentWebcamlist.OnLoaderStatusListener
{
    List<WebcamExtended> webcams;

    ViewGroup adContainer;
    private AdView adView;
    private ImageView adPlaceholder;
    /**
     * Set by the first successful ad load and never cleared, so a later failed refresh leaves the
     * banner showing instead of switching back to the placeholder.
     */
    private boolean adLoaded;

    FragmentWebcamlist fragment;
    private TextView titleView;
    private TextView subtitleView;
    /**
     * Stays -1 unless a favorites list is opened on a fresh start, when it takes the group id from
     * EXTRA_FAVORITES_GROUP.
     */
    int favoritesGroup = -1;

    /**
     * Swaps between the banner and the placeholder image: a load shows the banner and hides the
     * placeholder, and a failure does the reverse only while no ad has loaded yet.
     */
    AdListener adListener = new AdListener()
    {
        @Override
        public void onAdLoaded()
        {
            super.onAdLoaded();
            adLoaded = true;
            adPlaceholder.setVisibility(View.GONE);
            if (adView!=null)
            {
                adView.setVisibility(View.VISIBLE);
            }
            WorldscopeApplicationBase.getAnalytics().logEvent("FLURRY_RECEIVE_AD");
        }

        @Override
        public void onAdFailedToLoad(int errorCode)
        {
            super.onAdFailedToLoad(errorCode);
            if (!adLoaded)
            {
                if (adView!=null)
                {
                    adView.setVisibility(View.GONE);
                }
                adPlaceholder.setVisibility(View.VISIBLE);
            }
        }
    };
    /**
     * Decoded from the ordinal only on a fresh start; after recreation it is not restored.
     */
    private WebcamlistLoader.Akcija action;
    private String searchQuery = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.gridholder_thumbnails);

        FragmentManager fragmentManager = getSupportFragmentManager();

        // The built-in title is turned off and a custom title/subtitle view is used in its place,
        // so setTitleText and setSubtitleText must also write to those views.
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Inflated without a parent because the action bar takes it as its custom view just below.
        LayoutInflater inflator = (LayoutInflater) this .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflator.inflate(R.layout.actionbartitle2, null);

        titleView = v.findViewById(R.id.title);
        titleView.setTypeface(WorldscopeApplicationBase.getTypeface(this, WorldscopeApplicationBase.ROBOTO_LIGHT));
        subtitleView = v.findViewById(R.id.subtitle);
        subtitleView.setTypeface(WorldscopeApplicationBase.getTypeface(this, WorldscopeApplicationBase.ROBOTO_BLACK));

        getSupportActionBar().setCustomView(v);

        adContainer = findViewById(R.id.adFrame);
        adPlaceholder = findViewById(R.id.adplaceholder);

        //Inicijaliziraj listu komandi i webcam preview
        if (savedInstanceState == null)
        {
            // Fresh start: pick the action and make sure every value the switch below reads is
            // present in the intent's extras.
            Intent intent = getIntent();

            int akcijaOrdinal = -1;

            if (intent != null && Intent.ACTION_VIEW.equals(intent.getAction()))
            {
                akcijaOrdinal = WebcamlistLoader.Akcija.CMD_LIST_NEARBY.ordinal();
                String data;
                double latitude=0.0, longitude=0.0;

                //radijus pretrage od 10 000 km
                long maxDistanceInKm = 10000;

                try
                {
                    //imamo URI oblika lat,lon ili lat,lon?z=...&q=lat,lon
                    data = intent.getData().getSchemeSpecificPart();

                    // Worked example: "45.8,15.97?z=10" has '?' at index 10, substring gives
                    // "45.8,15.97", and split gives ["45.8", "15.97"].
                    int pos = data.indexOf('?');
                    String[] latlon;

                    if (pos==-1)
                    {
                        latlon = data.split(",");
                    }
                    else
                    {
                        data = data.substring(0, pos); //odreži ?z=...
                        latlon = data.split(",");
                    }

                    // Parsing with Locale.US keeps '.' as the decimal separator whatever the
                    // device locale is.
                    NumberFormat en = NumberFormat.getInstance(Locale.US);
                    latitude = en.parse(latlon[0]).doubleValue();
                    longitude = en.parse(latlon[1]).doubleValue();

                    // These are written back into the activity's own intent, so the
                    // getIntent().getExtras() call below sees them under the same keys the other
                    // launch paths use.
                    intent.putExtra("EXTRA_RADIUS_KM", (int) maxDistanceInKm);
                    intent.putExtra("EXTRA_WEBCAM_LATITUDE", latitude);
                    intent.putExtra("EXTRA_WEBCAM_LONGITUDE", longitude);
                }
                catch (Exception e)
                {
                    // Any failure here ends the activity: no URI data, no comma (latlon[1] out of
                    // range) or an unparseable number. The return stops the rest of onCreate from
                    // running.
                    Toast.makeText(this, "Unrecognized address "+ intent.getDataString(), Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                setTitleText(getString(R.string.app_name));
            }
            else if (intent != null && Intent.ACTION_SEARCH.equals(intent.getAction()))
            {
                // The query is copied into EXTRA_SEARCH_QUERY so that search launches and
                // programmatic launches are read the same way.
                akcijaOrdinal = WebcamlistLoader.Akcija.CMD_SEARCH_WEBCAMS.ordinal();
                searchQuery = intent.getStringExtra(SearchManager.QUERY);
                intent.putExtra("EXTRA_SEARCH_QUERY", searchQuery);
                if (searchQuery==null)
                {
                    setTitleText(getString(R.string.app_name));
                }
                else
                {
                    setTitleText(getString(R.string.cmdSearch) + ": " + searchQuery);
                }
            }
            else
            {
                // Any other launch must carry the action ordinal; -1 when the extra is missing.
                akcijaOrdinal = intent.getIntExtra("EXTRA_LIST_ACTION", -1);

                searchQuery = intent.getStringExtra("EXTRA_SEARCH_QUERY");
                if (searchQuery==null)
                {
                    // The list's own title (a list or group name) when the caller gave one
                    String headerTitle = intent.getStringExtra("EXTRA_HEADER_TITLE");
                    setTitleText(headerTitle != null ? headerTitle : getString(R.string.app_name));
                }
                else
                {
                    setTitleText(getString(R.string.cmdSearch) + ": " + searchQuery);
                }
            }

            // A missing action stops creation here. An ordinal outside the enum range would
            // instead fail in values()[...] below.
            if (akcijaOrdinal == -1)
            {
                throw new IllegalArgumentException("Akcija=-1");
            }

            // Depends on the sender storing the ordinal of this same enum, as
            // AllHeadersTableLoader does in its data column.
            action = WebcamlistLoader.Akcija.values()[akcijaOrdinal];

            boolean daylight = prefs.getDaylightThumbnails();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            String param;
            // Non-null on every path that reaches the switch, because each branch above either
            // added extras or read the action from them.
            Bundle extras = getIntent().getExtras();
            if (extras!=null)
            {
                param = extras.getString("EXTRA_HEADER_TITLE");
            }
            switch (action)
            {
                case CMD_LIST_NEARBY:
                    //int extraRadiusKm, double extraWebcamLatitude, double extraWebcamLongitude
                    fragment = FragmentWebcamlist.newInstance(action, daylight, extras.getInt("EXTRA_RADIUS_KM"), extras.getDouble("EXTRA_WEBCAM_LATITUDE"),extras.getDouble("EXTRA_WEBCAM_LONGITUDE"));
                    break;
                case CMD_LIST_RANDOM:
                case CMD_LIST_POPULAR:
                case CMD_LIST_NEW:
                case CMD_LIST_TIMELAPSE:
                case CMD_LIST_RECENT:
                case CMD_LIST_BROWSING_HISTORY:
                    fragment = FragmentWebcamlist.newInstance(action, daylight);
                    break;
                case CMD_LIST_FAVORITES:
                    // Kept in a field as well as passed to the fragment.
                    favoritesGroup = extras.getInt("EXTRA_FAVORITES_GROUP");
                    fragment = FragmentWebcamlist.newInstance(action, daylight, favoritesGroup);
                    break;
                case CMD_LIST_BY_COUNTRY:
                    param = extras.getString("EXTRA_COUNTRY_CODE");
                    fragment = FragmentWebcamlist.newInstance(action, daylight, param);
                    break;
                case CMD_SEARCH_WEBCAMS:
                    // Falls back to the extra when no query was taken from the intent above.
                    if (searchQuery==null) //ako je komanda proslijeđena programski
                    {
                        searchQuery = extras.getString("EXTRA_SEARCH_QUERY");
                    }
                    fragment = FragmentWebcamlist.newInstance(action, daylight, searchQuery);
                    break;
                case CMD_GET_DETAILS_MULTIPLE:
                    param = extras.getString("EXTRA_WEBCAMLIST_CSV");
                    // An empty CSV is replaced with "1", so the fragment never receives an empty
                    // list.
                    if (param.equalsIgnoreCase(""))
                    {
                        param = "1";
                    }
                    fragment = FragmentWebcamlist.newInstance(action, daylight, param);
                    break;
                default:
                    // Any action not listed above is rejected.
                    throw new InvalidParameterException("nepoznata naredba: "+action);
            }

            // Registered before commit, so the first load result already reaches
            // onAfterLoaderFinished.
            fragment.setOnLoaderStatusListener(this);
            ft.replace(R.id.fragment_holder, fragment);
            ft.commit();

        }
        else //ponovno inicijaliziranje liste komandi i webcam preview
        {
            // The fragment manager has restored the fragment, so it is looked up, not rebuilt. The
            // texts come back under the keys written in onSaveInstanceState.
            fragment = (FragmentWebcamlist) fragmentManager.findFragmentById(R.id.fragment_holder);
            setTitleText(savedInstanceState.getCharSequence("EXTRA_NASLOV"));
            setSubtitleText(savedInstanceState.getCharSequence("EXTRA_PODNASLOV"));
        }
    }

    /**
     * The built-in title is hidden (and with it the action bar's own title and subtitle), so a new
     * title, e.g. a renamed group, and the count go to the custom title views.
     */
    @Override
    void setTitleText(CharSequence sequence)
    {
        super.setTitleText(sequence);
        // Guards calls made before onCreate has inflated the custom title view.
        if (titleView != null)
        {
            titleView.setText(sequence);
        }
    }

    @Override
    void setSubtitleText(CharSequence sequence)
    {
        super.setSubtitleText(sequence);
        if (subtitleView != null)
        {
            subtitleView.setText(sequence);
        }
    }

    /**
     * Runs on every resume. It shows or hides the ad frame by the ads-free check, and otherwise
     * creates a banner only when none exists yet.
     */
    private void updateAds()
    {
        boolean adsFree = Util.isAdsFree(this);

        adContainer.setVisibility(adsFree ? View.GONE : View.VISIBLE);

        //proširena pretraga
        if (Intent.ACTION_SEARCH.equals(getIntent().getAction()) && Build.VERSION.SDK_INT > Build.VERSION_CODES.DONUT)
        {
            searchQuery = getIntent().getStringExtra(SearchManager.QUERY);

            if (!adsFree && adContainer!=null && searchQuery != null)
            {
                SearchAdRequest.Builder builder = new SearchAdRequest.Builder()
                        .setQuery(searchQuery)
                        .setCustomChannels("5582808662");
                SearchAdRequest searchAdRequest = builder.build();
                adContainer.getRootView().requestLayout();
            }
        }
        else
        {
            // One banner per screen; a later onResume (e.g. back from the viewer) resumes it
            if (!adsFree && adContainer!=null && adView==null)
            {
                String adUnitId = getString(R.string.adUnitId);

                adView = new AdView(this);
                adView.setAdSize(AdSize.SMART_BANNER);
                adView.setAdUnitId(adUnitId);

                adContainer.addView(adView);

                // The listener is attached before loadAd, so the outcome of this first request
                // reaches it.
                adView.setAdListener(adListener);
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            }
        }
    }

    //Play tipka pokreće pregled prve kamere
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                fragment.preview(0);
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }

    }

    @Override
    public void onNewIntent(Intent newIntent)
    {
        // Only delegates and does not call setIntent, so getIntent() keeps returning the launching
        // intent and the shown list stays the same.
        super.onNewIntent(newIntent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // Stored under the keys that onCreate reads back when savedInstanceState is not null.
        outState.putCharSequence("EXTRA_NASLOV", titleView.getText());
        outState.putCharSequence("EXTRA_PODNASLOV", subtitleView.getText());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause()
    {
        if (adView!=null)
        {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        try
        {
            // Any exception from the ad setup is sent to Crashlytics, so it does not end the
            // activity.
            updateAds();

            // Checked again after updateAds so that a banner created earlier is hidden once the
            // app becomes ads-free.
            if (Util.isAdsFree(this))
            {
                if( adView!=null)
                {
                    adView.setVisibility(View.GONE);
                }
            }
            else
            {
                if( adView!=null)
                {
                    adView.resume();
                }
            }

        }
        catch (Exception e)
        {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    protected void onDestroy()
    {
        // The ad is destroyed before its container is emptied. Clearing the fragment's listener
        // stops it from calling back into this destroyed activity.
        if (adView!=null)
        {
            adView.destroy();
        }
        super.onDestroy();

        adContainer.removeAllViews();
        adContainer = null;

        if (fragment!=null)
        {
            fragment.setOnLoaderStatusListener(null);
        }
        adView = null;
        webcams = null;
    }

    @Override
    public void onBeforeLoaderStarted()
    {

    }

    @Override
    public void onAfterLoaderFinished(WebcamlistLoader.AsyncResult<List<WebcamExtended>> data)
    {
        // Subtitle shows the count in parentheses, e.g. getMaxWctWebcams() of 42 gives "(42)". An
        // error clears the subtitle, and zero results also shows a toast.
        if (data.getException()!=null)
        {
            setSubtitleText(null);
        }
        else if (data.getMaxWctWebcams()>0)
        {
            setSubtitleText(String.format("(%d)", data.getMaxWctWebcams()));
        }
        else //0 rezultata pronađeno
        {
            Toast.makeText(this, getString(R.string.msgNoSearchResults), Toast.LENGTH_SHORT).show();
            setSubtitleText(null);
        }

        // On TV devices focus moves to the grid so that it can be navigated by remote.
        if (isGoogleTv())
        {
            findViewById(R.id.fragment_holder).requestFocus();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Any started activity that returns RESULT_OK makes the list load again, whatever the
        // request code.
        if (resultCode == RESULT_OK)
        {
            fragment.reload();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        switch (id)
        {
            // Up closes this screen rather than navigating to a parent activity.
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // Tapping the ad placeholder opens the fixed site in a browser.
            case R.id.adplaceholder:
                Uri uriUrl = Uri.parse("http://webcams.travel");
                Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
                startActivity(launchBrowser);
                break;
        }
    }
}
