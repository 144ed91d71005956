/*
 * Runs the main screen, which offers three sections (favorite groups, lists and recordings) either
 * as action-bar tabs when the left_navbar resource is true or as ViewPager pages driven by
 * action-bar list navigation. The chosen section is written to this activity's private preferences
 * in onPause and read back in onCreate. In pager mode with a right pane, each page change hands
 * that page's selected header to onLeftPaneItemClicked, which shows a matching webcam or
 * recordings list there and reuses fragments by tag. onStart and onStop pair a preference listener
 * that refreshes the menu, whose items open map search, settings, help, feedback or an in-app
 * purchase.
 */
package co.torrafen.worldscope.app.Activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import co.torrafen.worldscope.app.HeaderData;
import co.torrafen.worldscope.app.HeadersContainable;
import co.torrafen.worldscope.app.R;
import co.torrafen.worldscope.app.WorldscopeApplicationBase;
import co.torrafen.worldscope.app.lib.Util.Util;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.flurry.android.FlurryAgent;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.WeakHashMap;

/**
 * Main activity. Contains:
 * - Favorites
 * - Lists
 * - Recordings
 * @see MainActivityPermissions for mixed Permission handling in Main Activity
 */
public abstract class ActivityMainBase extends BazniBillingActivity implements
        SharedPreferences.OnSharedPreferenceChangeListener,
        FragmentMapSearch2.OnMapSearchFinishedListener,
        FragmentThumbnailList.DualpaneContainable
{
    /**
     * The header and recordings tags name the fragments that tab navigation without a pager keeps
     * in the main pane, so a fragment restored with the activity can be found again by tag.
     */
    protected static final String TAG_FAVORITE_HEADER = "favheader";
    protected static final String TAG_LISTS_HEADER = "listsheader";
    protected static final String TAG_RECORDINGS = "recordings";
    protected static final String TAG_MAPSEARCH = "mapsearch";
    protected static final String TAG_BROWSING_HISTORY = "browsinghistory";
	/**
	 * Positions of the sections in the navigation; saveSelectedTab falls back to TABPOS_FAVORITES,
	 * and onCreate defaults to TABPOS_LISTS when nothing was saved.
	 */
	public static final int TABPOS_FAVORITES = 0;
	public static final int TABPOS_LISTS = 1;
	public static final int TABPOS_MAPS = 2;
	public static final int TABPOS_RECORDINGS = 3;

    /**
     * Serves as the key for the saved section position in this activity's private preferences,
     * read in onCreate and written in saveSelectedTab.
     */
    public static final String EXTRA_SEL_TAB_POS = "EXTRA_SEL_TAB_POS";
	public static final int LOADER_FAV = 1;
	public static final int LOADER_LISTS = 2;
	public static final int LOADER_RECORDINGS = 3;

    private ViewPager pager;
    /**
     * Class names of the three section fragments, in the same order as the MainPagerAdapter pages
     * and the list-navigation titles, so one index picks the same section in all three.
     */
    protected final static String []fragmentNames = new String[] {
        FragmentFavgroupThumnailList.class.getName(),
        FragmentListsThumbnailList.class.getName(),
        FragmentRecordingsHeaders.class.getName()
    };
    /**
     * Right pane container; present only in the two-pane layout.
     */
    ViewGroup rightPaneContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		// Flurry event logging and its log output are both driven by the same flag from the
		// inherited prefs field.
		FlurryAgent.setLogEvents(prefs.getFlurryEnabled());
		FlurryAgent.setLogEnabled(prefs.getFlurryEnabled());

		setContentView(R.layout.main);
		// The action bar may be absent, so its title and home button are switched off only when it
		// exists; the navigation takes the title's place.
		if(getWorldscopeActionBar() != null) {
            getWorldscopeActionBar().setHomeButtonEnabled(false);
            getWorldscopeActionBar().setDisplayHomeAsUpEnabled(false);
			getWorldscopeActionBar().setDisplayShowTitleEnabled(false);
		}

        // This local prefs shadows the inherited field. The position is kept in the activity's own
        // private preferences, the same file saveSelectedTab writes, and is the Lists section on
        // first start.
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        final int actionbarSelectedTab = prefs.getInt(EXTRA_SEL_TAB_POS, TABPOS_LISTS);

        // Looked up before setupViewPager, which sets dualPane from whether this view exists.
        this.rightPaneContainer = findViewById(R.id.rightPane);

        // With the left nav bar, use tab navigation; otherwise the pager with list navigation
        if(getResources().getBoolean(R.bool.left_navbar)) {
            // pager has not been assigned on this path, since only setupViewPager sets it. Tabs
            // therefore get the fragment-swapping listeners, and dualPane stays false, so
            // onLeftPaneItemClicked returns at once.
            setupTabNavigation(getWorldscopeActionBar(), pager, actionbarSelectedTab);
        }
        else {
            setupViewPager();
            setupListNavigation(getWorldscopeActionBar(), actionbarSelectedTab);
        }
    }

    /**
     * Shows the cookie notice on each start until its close button is pressed. The flag lives in a
     * separate local preferences file and is cleared only in that button's handler, so leaving the
     * dialog any other way shows it again on the next onStart.
     */
    private void showCookiesDialogIfFirstRun() {
        final SharedPreferences localPrefs = getSharedPreferences("localPreferences", Context.MODE_PRIVATE);
        if(localPrefs.getBoolean("isFirstRun", true)) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.cookies_title)
                    .setMessage(R.string.cookies_consent_message)
                    .setNeutralButton(R.string.cookies_close, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            localPrefs.edit().putBoolean("isFirstRun", false).commit();
                        }
                    })
                .show();
        }
    }

    private void setupViewPager() {
        // Sets up the three-page pager; the listener installed below is what keeps the action bar
        // and the right pane following swipes.
        pager = findViewById(R.id.pager);
        this.dualPane = rightPaneContainer != null;
        MainPagerAdapter pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        // 10 dp converted to pixels for the current display density, for example 20 px at density
        // 2.0.
        int marginPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        pager.setPageMargin(marginPixels);
        pager.setAdapter(pagerAdapter);

        // Keep the action bar selection and the right pane in sync with the selected page
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Reads the navigation's current selection as the old page before moving it, using
                // the tab or list index depending on the bar's mode. It moves the selection only
                // when it differs, so a change that started from the action bar is not echoed
                // back.
                ActionBar ab = getWorldscopeActionBar();
                int oldSelectedPosition;
                if(ab.getNavigationMode() == ActionBar.NAVIGATION_MODE_TABS) {
                    oldSelectedPosition = ab.getSelectedTab().getPosition();
                    if (oldSelectedPosition != position) {
                        ab.getTabAt(position).select();
                    }
                }
                else {
                    oldSelectedPosition = ab.getSelectedNavigationIndex();
                    if (oldSelectedPosition != position) {
                        ab.setSelectedNavigationItem(position);
                    }
                }
                ((HeadersContainable)((MainPagerAdapter) pager.getAdapter()).getItem(oldSelectedPosition)).onUnSelected();

                // getItem returns the instance cached for this position while the weak map still
                // holds it. The page's current header goes to the right pane before the fragment
                // is told it is selected.
                final Fragment position_fragment = ((MainPagerAdapter) pager.getAdapter()).getItem(position);
                HeadersContainable headersFragment = (HeadersContainable)position_fragment;
                onLeftPaneItemClicked(position_fragment, headersFragment.getSelectedHeaderData());
                headersFragment.onSelected();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    @Override
	protected void onStop() {
		super.onStop();
        // Removes the listener that onStart registers, so preference changes are handled only
        // between start and stop.
        prefs.getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * Registers for preference changes and records the current version name
     * as the one whose changelog was shown.
     */
	@Override
	protected void onStart() {
		super.onStart();
        prefs.getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);

		// Whenever the running version name differs, ignoring case, it is stored as the one whose
		// changelog was shown; nothing is displayed here.
		if(!Util.getVersionName(this).equalsIgnoreCase(prefs.getVersionCodeChangelogShown())) {
            prefs.setVersionCodeChangelogShown(Util.getVersionName(this));
		}
		// The SD-card warning is shown once. It proceeds only when the stored flag does not read
		// as true, and the flag is set before the dialog appears, so later starts skip it however
		// the dialog is closed.
		if((!Boolean.valueOf(prefs.getIsLastInstallLocationSD())) &&
			(co.torrafen.worldscope.app.Util.isInstalledOnSdCard(this))) {
			prefs.setIsLastInstallLocationSD(true);
			DialogAsk askDialog = DialogAsk.newInstance(R.string.app_name, R.string.msgInstalledOnSdCardWarning, R.string.cmdOk, R.string.msgCancel);
			askDialog.show(getSupportFragmentManager(), "sdcard");
		}

        // Called on every start; the method itself checks the first-run flag.
        showCookiesDialogIfFirstRun();

	}
	
	/**
	 * Setups left pane tab navigation
	 * @param bar
	 * @param pager
	 * @param selectedTab
	 */
	private void setupTabNavigation(ActionBar bar, ViewPager pager, int selectedTab) {
		if(bar != null) {
			bar.setDisplayShowTitleEnabled(false);
			bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		}
		
		MainTabListener<FragmentFavgroupThumnailList> mainFavoritesTabListener;
		MainTabListener<FragmentListsThumbnailList> mainListsTabListener;
		MainTabListener<FragmentRecordingsHeaders> mainRecordingsTabListener;

        // Without a pager, tabs swap fragments in the main pane; with one, they switch pages

        if(pager == null) {
            mainFavoritesTabListener = new MainTabListener<FragmentFavgroupThumnailList>(this, TAG_FAVORITE_HEADER, FragmentFavgroupThumnailList.class);
            mainListsTabListener = new MainTabListener<FragmentListsThumbnailList>(this, TAG_LISTS_HEADER, FragmentListsThumbnailList.class);
            mainRecordingsTabListener = new MainTabListener<FragmentRecordingsHeaders>(this, TAG_RECORDINGS, FragmentRecordingsHeaders.class);
        }
        else {
            mainFavoritesTabListener = new MainTabListener<FragmentFavgroupThumnailList>(this, "0", pager);
            mainListsTabListener = new MainTabListener<FragmentListsThumbnailList>(this, "1", pager);
            mainRecordingsTabListener = new MainTabListener<FragmentRecordingsHeaders>(this, "2", pager);
        }

        ActionBar.Tab favtab  = bar.newTab().setText(R.string.cmdFavorites)
                .setTabListener (mainFavoritesTabListener);
		ActionBar.Tab liststab  = bar.newTab().setText(R.string.msgLists)
				.setTabListener(mainListsTabListener);
		ActionBar.Tab recordingstab = bar.newTab().setText(R.string.cmdRecordings)
				.setTabListener(mainRecordingsTabListener);

        // Tabs are added unselected, so no listener fires until the saved position is chosen
        // below.
        if (bar != null) {
            bar.addTab(favtab, false);
            bar.addTab(liststab, false);
            bar.addTab(recordingstab, false);
        }

        // An out-of-range saved index, for example 5 with three tabs, falls back to the Favorites
        // tab.
        if(selectedTab < 0 || selectedTab >= bar.getTabCount())
			selectedTab = TABPOS_FAVORITES;
		
		ActionBar.Tab defaultTab = bar.getTabAt(selectedTab);
        if (bar != null) {
            bar.setSelectedNavigationItem(selectedTab);
        }
		// Selecting the tab runs its listener's onTabSelected, which shows that section.
		defaultTab.select();
    }
	
	/**
	 * Fills the action bar's drop-down with the three section titles in fragmentNames order. The
	 * saved index is capped at the last entry, so a stored 3 becomes 2.
	 */
	private void setupListNavigation(ActionBar bar, int selectedTab) {
		if(bar != null) {
			bar.setDisplayShowTitleEnabled(false);
			bar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        }
		
		List<String> titles = new ArrayList<String>();
		titles.add(getString(R.string.cmdFavorites));
		titles.add(getString(R.string.msgLists));
		titles.add(getString(R.string.cmdRecordings));
		if(selectedTab >= titles.size())
			selectedTab = titles.size()-1;
		
		// Each row from the default adapter is restyled with the application's light Roboto
		// typeface; the cast relies on simple_list_item_1 being a single TextView.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles) {
			public View getView(int position, View convertView, ViewGroup parent) {

				View v = super.getView(position, convertView, parent);
				Typeface tf = WorldscopeApplicationBase.getTypeface(ActivityMainBase.this, WorldscopeApplicationBase.ROBOTO_LIGHT);
				((TextView) v).setTypeface(tf);

				return v;
			}
		};
		
		if (bar != null) {
			// From here on, navigationListener moves the pager whenever the drop-down selection
			// changes.
			bar.setListNavigationCallbacks(adapter, navigationListener);
			bar.setSelectedNavigationItem(selectedTab);
		}
    }
	
	/**
	 * Bridges list navigation to the pager. The pager is moved only when it shows another page,
	 * and that move runs the pager listener's onPageSelected.
	 */
	ActionBar.OnNavigationListener navigationListener = new ActionBar.OnNavigationListener() {
        int lastSelectedIndex = -1;

        /**
         * Switches the pager to the page of the selected navigation item.
         */
        @Override
        public boolean onNavigationItemSelected(int itemPosition, long itemId) {
            String className = fragmentNames[itemPosition];
            if(pager.getCurrentItem() != itemPosition)
                pager.setCurrentItem(itemPosition);
            lastSelectedIndex = itemPosition;
            return true;
        }
    };

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

    @Override
    protected void onPause() {
        super.onPause();
        saveSelectedTab();
    }
    
    /**
     * Saved on every pause so that onCreate can restore the section. An index of -1, meaning no
     * selection, is stored as TABPOS_FAVORITES (0), while 1 and 2 are kept as they are; commit
     * writes synchronously.
     */
    private void saveSelectedTab() {
    	ActionBar actionBar = getWorldscopeActionBar();
    	int lastTabIdx = actionBar.getSelectedNavigationIndex();
    	if(lastTabIdx <= 0)
    		lastTabIdx = TABPOS_FAVORITES;

        SharedPreferences.Editor editor = getPreferences(Context.MODE_PRIVATE).edit();
    	editor.putInt(EXTRA_SEL_TAB_POS, lastTabIdx);
    	editor.commit();
    }

	/**
	 * Class used for navigation in left pane
	 *
	 * @param <T>
	 */
	public static class MainTabListener<T extends Fragment> implements ActionBar.TabListener {
		private final FragmentActivity activity;
		private final String tag;
		private final Class<T> fragmentClass;
		private final Bundle arguments;
		/**
		 * Re-read from the fragment manager by tag in each callback, so this field only holds the
		 * last lookup.
		 */
		private Fragment fragment;
        private final ViewPager pager;

        /**
         * Pager mode: tag must be the decimal page index, because onTabSelected passes it to
         * Integer.parseInt.
         */
        public MainTabListener(FragmentActivity activity, String tag, ViewPager pager) {
            this(activity, tag, null, null, pager);
        }

        /**
         * Fragment mode: the class is instantiated the first time its tab is selected and no
         * fragment is found under the tag.
         */
        public MainTabListener(FragmentActivity activity, String tag, Class<T> fragmentClass) {
            this(activity, tag, fragmentClass, null, null);
        }

		public MainTabListener(FragmentActivity activity, String tag, Class<T> fragmentClass, Bundle arguments, ViewPager pager) {
			this.activity = activity;
			this.tag = tag;
			this.fragmentClass = fragmentClass;
			this.arguments = arguments;
            this.pager = pager;

			// A fragment already registered under this tag, for example one restored with the
			// activity, is detached at once. It stays hidden until its tab is selected and
			// re-attaches it.
			fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
			if(fragment != null) {
				FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
				transaction.detach(fragment);
				transaction.commit();
			}
		}

		/* The following are each of the ActionBar.TabListener callbacks */
		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction transaction) {
            // In pager mode, selecting a tab only turns the page, for example tag "2" shows the
            // recordings page; the transaction is left untouched.
            if(this.pager != null)
                this.pager.setCurrentItem(Integer.parseInt(this.tag));
            else {
                // Check if the fragment is already added
                fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
                if (fragment == null) {
                    // If not, instantiate and add it to the activity
                    fragment = Fragment.instantiate(activity, fragmentClass.getName(), arguments);
                    // Added to the action bar's transaction in the main pane under the tag, which
                    // is how later lookups and the constructor find it.
                    transaction.add(R.id.mainPane, fragment, tag);
                } else {
                    // If it exists, simply attach it in order to show it
                    if (fragment.isDetached())
                        transaction.attach(fragment);
                }
            }
		}

		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction transaction) {
            // Detaches fragment so it is removed from UI but not destroyed.
            // We only enable this if its not viewpager
            if(this.pager == null) {
                fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
                if (fragment != null) {
                    transaction.detach(fragment);
                }
            }
		}

		public void onTabReselected(ActionBar.Tab tab, FragmentTransaction transaction) {
		}
	}

    /**
     * Supplies the three pages. The weak map lets getItem hand back the same instance for a
     * position while that instance is still referenced, instead of constructing a new one on each
     * call.
     */
    private class MainPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Must match the number of cases in getItem and the entries in fragmentNames.
         */
        final int pageCount = 3;
        WeakHashMap<Integer, Fragment> fragmentCache;

        public MainPagerAdapter(FragmentManager fm) {
            super(fm);
            fragmentCache = new WeakHashMap<Integer, Fragment>();
        }

        @Override
        public Fragment getItem(int position) {
            Fragment f = fragmentCache.get(position);
            if(f == null) {
                switch(position) {
                    case 0:
                        f = new FragmentFavgroupThumnailList();
                        break;
                    case 1:
                        f = new FragmentListsThumbnailList();
                        break;
                    case 2:
                        f = new FragmentRecordingsHeaders();
                        break;
                    default:
                        // Any position outside 0 to 2 throws, so getCount and this switch must
                        // change together.
                        throw new InvalidParameterException("Invalid viewpager position: " + position);
                }
                fragmentCache.put(position, f);
            }
            return f;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public int getCount() {
            return pageCount;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Hides the purchase item once the app is ad-free. onSharedPreferenceChanged invalidates
        // the menu so that this runs again after a purchase or a registration change.
        if(co.torrafen.worldscope.app.Util.isAdsFree(this))
            menu.findItem(R.id.purchase).setVisible(false);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
		MenuInflater mi = getMenuInflater();
		mi.inflate(R.menu.mainmenu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        HashMap<String, String> eventDetails = new HashMap<>();
        int itemId = item.getItemId();
        // The outer catch turns a missing target activity into a long toast; the help branch
        // catches its own failures first and logs the message instead.
        try {
            if (itemId == R.id.mMapSearch) {
                Class<?> cls = ((WorldscopeApplicationBase) getApplication()).getMapsearchActivityClass();
                Intent intent = new Intent(this, cls);
                startActivity(intent);
                return true;
            } else if (itemId == R.id.mSettings) {
                MainActivityPermissions.openSettingsWithPermissionCheck(this);
                return true;
            } else if (itemId == R.id.mHelpSupport) {
                Intent goUrl = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.appsupport.example/help.aspx"));
                try {
                    startActivity(goUrl);
                } catch (Exception e2) {
                    Log.e("WorldScope", e2.getMessage());
                }
            } else if (itemId == 7) {
                // What's new
                ActivityChangeLog changelog = new ActivityChangeLog(this);
                changelog.show();
            } else if (itemId == 3) {
                // Resets the feedback countdown
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
                // Stores the countdown as the string "0" in the default shared preferences, not in
                // the activity's private file.
                editor.putString("feedbackCountdown", Integer.toString(0));
                editor.commit();
                return true;
            } else if (itemId == 6) {
                // Feedback
                startActivity(new Intent(this, ActivityFeedback.class));
            } else if (itemId == R.id.purchase) {
                WorldscopeApplicationBase.getAnalytics().logEvent("Click on purchase");
                WorldscopeApplicationBase.getAnalytics().trackEvent(null, "Click on purchase",  null);

                // Asks the billing client asynchronously for details of the single ad-free
                // product. The flow is launched from the callback with the first result and does
                // nothing when the list is null or empty.
                final SkuDetailsParams skuParams = SkuDetailsParams.newBuilder()
                        .setType(BillingClient.SkuType.INAPP)
                        .setSkusList(Arrays.asList(new String[]{SKU_AD_FREE}))
                        .build();
                billingClient.querySkuDetailsAsync(skuParams, new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        if(skuParams != null && skuDetailsList != null && !skuDetailsList.isEmpty()) {
                            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                    .setSkuDetails(skuDetailsList.get(0))
                                    .build();
                            BillingResult responseCode = billingClient.launchBillingFlow(ActivityMainBase.this, flowParams);
                            // A launch that does not return OK is reported in three ways: a short
                            // toast with the debug message, an error log and a non-fatal
                            // Crashlytics record.
                            if(responseCode.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                                Toast.makeText(getApplicationContext(), responseCode.getDebugMessage(), Toast.LENGTH_SHORT).show();
                                Log.e("WorldScope", String.format("doUpgrade, response code of %d, message %s ", responseCode.getResponseCode(), responseCode.getDebugMessage()) );
                                FirebaseCrashlytics.getInstance().recordException(new Exception("doUpgrade, response code of " + responseCode.getResponseCode()));
                            }
                        }
                    }
                });
            }
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
		// Branches that do not return true, such as help, changelog, feedback and purchase, end
		// here with false.
		return false;
    }

    /**
     * Passes permission results on to {@link MainActivityPermissions}.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        MainActivityPermissions.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Refreshes the options menu when the registration code or the purchase preference changes.
     */
    @Override
    public void onSharedPreferenceChanged(
            SharedPreferences sharedPreferences, String key) {
        //change menu items if registration code was deleted or the ad-free purchase was recorded
        if (key.equalsIgnoreCase(this.getString(R.string.PREF_REGISTRATION_CODE_KEY))
                || key.equalsIgnoreCase(this.getString(R.string.PREF_PURCHASED_KEY))) {
            // Keys are compared ignoring case; this listener is live only between onStart and
            // onStop.
            this.supportInvalidateOptionsMenu();
        }
    }

    /**
     * Starts the settings screen directly; the menu item instead goes through
     * MainActivityPermissions.openSettingsWithPermissionCheck.
     */
    public void settings() {
        Intent intent = new Intent(this, ActivitySettings.class);
        startActivity(intent);
    }

    @Override
    public void onLeftPaneItemClicked(Fragment leftFragment, HeaderData headerData) {
        // Acts only in the two-pane pager layout; elsewhere dualPane is false and the call
        // returns.
        if(dualPane != true)
            return;

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);

        // Whatever the right pane shows is detached first. A null header therefore leaves the pane
        // empty, and otherwise only the chosen list remains.
        Fragment right_fragment = fm.findFragmentById(R.id.rightPane);
        if(right_fragment != null)
            transaction.detach(right_fragment);

        if(headerData != null) {
            long webcamId = -1L;
            // The tag identifies one list: the left fragment's class name plus the action text,
            // then the favgroup id for favorite groups or the webcam id for recordings. For
            // example, favorite group 7 gives the class name, the action text and then 7.
            StringBuilder fragmentTag = new StringBuilder(leftFragment.getClass().getName());
            if (headerData instanceof HeaderData.HeaderListsData) {
                HeaderData.HeaderListsData innerHeaderData = (HeaderData.HeaderListsData) headerData;
                fragmentTag.append(innerHeaderData.akcija.toString());
                // Favorite-group data is tested inside the lists branch, so it is also
                // HeaderListsData and gets both the action and the id appended.
                if (headerData instanceof HeaderData.HeaderFavgroupsData) {
                    HeaderData.HeaderFavgroupsData favgroupsHeaderData = (HeaderData.HeaderFavgroupsData) headerData;
                    fragmentTag.append(favgroupsHeaderData.favgroup_id);
                }
            } else {
                // Any header that is not lists data is taken to be recordings data, and its webcam
                // id is kept for building the list below.
                HeaderData.HeaderRecordingsData innerHeaderData = (HeaderData.HeaderRecordingsData) headerData;
                webcamId = innerHeaderData.webcamid;
                fragmentTag.append(innerHeaderData.webcamid);
            }
            // A fragment already kept under that tag is re-attached with its state. Only a new one
            // goes through replace, which puts it in the right pane under the tag.
            Fragment webcamListFragment = getSupportFragmentManager().findFragmentByTag(fragmentTag.toString());
            if (webcamListFragment == null) {
                // The left fragment's type decides which list is built. Favorite groups also pass
                // their group id, and recordings get the webcam id captured above.
                if (leftFragment instanceof FragmentFavgroupThumnailList) {
                    HeaderData.HeaderFavgroupsData favgroupsHeaderData = (HeaderData.HeaderFavgroupsData) headerData;
                    webcamListFragment = FragmentWebcamlist.newInstance(favgroupsHeaderData.akcija, false, favgroupsHeaderData.favgroup_id);
                } else if (leftFragment instanceof FragmentListsThumbnailList) {
                    HeaderData.HeaderListsData listsHeaderData = (HeaderData.HeaderListsData) headerData;
                    webcamListFragment = FragmentWebcamlist.newInstance(listsHeaderData.akcija, false);
                } else if (leftFragment instanceof FragmentRecordingsHeaders) {
                    webcamListFragment = FragmentRecordingsList.newInstance(webcamId);
                }
                transaction.replace(R.id.rightPane, webcamListFragment, fragmentTag.toString());
            } else
                transaction.attach(webcamListFragment);
        }


        // Committed in every case, so the detach of the old right fragment happens even when the
        // header is null.
        transaction.commit();
    }

    /**
     * Set only in setupViewPager; it stays false under tab navigation.
     */
    private boolean dualPane = false;
    @Override
    public boolean isDualPane() {
        return dualPane;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for request code 101 are read as Places Autocomplete results. OK passes the
        // place on, an error shows its status text, and any other result, such as a cancel, is
        // ignored.
        if (requestCode == 101)	{
            if(resultCode == RESULT_OK)
            {
                onPlaceSelected(Autocomplete.getPlaceFromIntent(data));
            } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                Toast.makeText(this, Autocomplete.getStatusFromIntent(data).getStatusMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Called after the autocomplete activity has finished to return its result.
     */
    private void onPlaceSelected(Place place) {
        // Uses only the place's coordinates, so getLatLng must not be null.
        Log.i("WorldScope", "Place: " + place.getLatLng().latitude + ", " + place.getLatLng().longitude);
        Intent intent = new Intent(this, ActivityWebcamList.class);

        intent.putExtra("EXTRA_HEADER_TITLE", "Search Results");
        // The list action travels as the enum's ordinal, so the receiving side must map it back
        // using the same ordering.
        intent.putExtra("EXTRA_LIST_ACTION", WebcamlistLoader.Akcija.CMD_SEARCH_WEBCAMS.ordinal());
        // The query is latitude, longitude and 250 joined by commas; float concatenation prints
        // the last part as 250.0, for example "45.5,13.7,250.0".
        intent.putExtra("EXTRA_SEARCH_QUERY", place.getLatLng().latitude + "," + place.getLatLng().longitude + "," + 250f);
        startActivity(intent);
    }
}
