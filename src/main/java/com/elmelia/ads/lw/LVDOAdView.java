/*
 * Shows ads in a RelativeLayout. loadAd reads the user agent, then a worker thread gathers
 * targeting parameters, runs AdInitTask if no ad server URL is known yet, and calls
 * scheduleAdLoad. scheduleAdLoad starts one AdLoadTask or, for a BANNER with a refresh rate of 30
 * seconds or more outside DFP mediation, repeats it on a Timer. doAfterFetchAd builds a new MRAID
 * or plain web view that stays hidden until fully loaded and then replaces the previous one.
 * Scroll and focus callbacks send resume and pause script calls depending on how much of the view
 * shows, and static methods route screen events to the newest instance's listeners.
 */
package com.elmelia.ads.lw;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.elmelia.ads.lw.LVDOConstants.LVDOInvocationType;
import com.elmelia.ads.lw.mraid.LVDOMraidView;
import com.elmelia.ads.lw.mraid.LVDOMraidView.ExpansionStyle;
import com.elmelia.ads.lw.mraid.LVDOMraidView.NativeCloseButtonStyle;
import com.elmelia.ads.lw.mraid.LVDOMraidView.OnCloseListener;
import com.elmelia.ads.lw.mraid.LVDOMraidView.PlacementType;
import com.elmelia.ads.lw.mraid.LVDOMraidView.ViewState;

import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A view to display ads. It can be used in two ways: <br>
 * Included in your activity layout XML via <code>&lt;view class="com.elmelia.ads.lw.LVDOAdView" ...&gt;</code> <br>
 * Added to the view hierarchy at runtime via code in your activity's
 * Activity.onCreate(Bundle) method
 */
@SuppressLint("NewApi")
public class LVDOAdView extends RelativeLayout implements LVDOAd {
	private static String TAG = LVDOAdView.class.getSimpleName();
	private Activity activity;
	private WebView adWebView;
	private LVDOAdListener adListener;
	private LVDOAdClickListener clickListener;
	private String adUnitId;
	private LVDOAdSize adSize;
	/**
	 * Set true by doAfterFetchAd and never reset in this class, so isReady stays true after the
	 * first fetched ad.
	 */
	private boolean adReady = false;
	private LVDOAdConfig adConfig;
	/**
	 * The web view now on screen; the chrome client of the next loaded view removes and destroys
	 * it, then takes its place.
	 */
	private WebView previousWebView;
	/**
	 * Turned on in scheduleAdLoad for BANNER with refreshRate of at least 30, and turned off there
	 * only when the invocation type is DFP mediation.
	 */
	private boolean refreshEnabled = false;
	private Timer refreshTimer;
	private LVDOInvocationType invocationType = LVDOInvocationType.LVDOInvocationDirect;
	private int refreshRate;
	/**
	 * Written by the MRAID ready listener and read by a polling loop on a worker thread, hence
	 * volatile; plain web views and IAB_MRECT set it at once.
	 */
	private volatile boolean mraidReady;
	private boolean inviewPaSent;
	private Set<String> testDevices;
	private boolean loadingInProgress = false;
	/**
	 * Static, so each constructor replaces it and the static leaveApp, close, present and click
	 * calls reach only the listeners of the last constructed view.
	 */
	private static DismissListener dismissListener;
	/**
	 * Set when a screen is presented to a listener; the next window focus gain clears it through
	 * dispatchPendingDismiss.
	 */
	private boolean pendingDismiss = false;
	/**
	 * Taken on the load worker thread; doAfterFetchAd logs the elapsed time from it and then
	 * resets it to 0.
	 */
	private long requestStartTime = 0;
	private long fetchEndTime;
	private String targetParams;
    private AdLoadTask adLoadTask;
    private View watchedView;
    /**
     * upaTrackingActive and upaTrackingFlag move together: both are set when an INVIEW_LEADERBOARD
     * comes back into view after an earlier visible scroll, and both are cleared when it scrolls
     * out after the first hidden event.
     */
    private boolean upaTrackingActive;
    private boolean upaTrackingFlag;
    /**
     * Once set, neither the MRAID ready listener nor the hidden scroll path sends
     * setSdkBoolforVisibility(false) again; nothing here resets it.
     */
    private boolean inviewVisibilitySent;
    private boolean firstScrollDone;
    private boolean wasVisible;
    private ViewTreeObserver.OnScrollChangedListener scrollListener;
	/**
	 * Inner, non-static class, so each callback reports the LVDOAdView that created it; every
	 * method does nothing while its listener is unset.
	 */
	public class DismissListener {
		public void leaveApp(){
			if(adListener != null) {
				adListener.onLeaveApplication(LVDOAdView.this);
			}
		}
		public void dismiss() {
			if (adListener != null) {
				adListener.onDismissScreen(LVDOAdView.this);
			}
		}
		public void presentScreen() {
			if (adListener != null) {
				// Marked before the callback so that regaining window focus later runs
				// dispatchPendingDismiss; nothing is marked when no ad listener is set.
				pendingDismiss = true;
				adListener.onPresentScreen(LVDOAdView.this);
			}
		}
		public void onClick(){
			if (clickListener != null) {
				clickListener.onClick(LVDOAdView.this);
			}
		}
	}
    
	/**
	 * Installs a scroll listener on the nearest ScrollView or ListView ancestor found by
	 * getViewParent; without such an ancestor nothing is installed. On each scroll the ad counts
	 * as visible when view is shown and more than 50 percent of its area is on screen.
	 */
	public void setViewListener(final View view){
		if(view != null){
			final View parentView = getViewParent(view);
			if (parentView instanceof ScrollView || parentView instanceof ListView) {
				Log.e("inside scroll change listener","parent:"+parentView);
				parentView.getViewTreeObserver() 
				.addOnScrollChangedListener(scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
					@Override
					public void onScrollChanged() {
						try{
							if(adWebView!=null)
							{
								
								// Strictly more than 50 counts: a 320x50 view with 320x30 visible
								// gives 9600/16000*100 = 60 and passes, while 320x25 visible gives
								// exactly 50 and goes to the hidden branch.
								if (view.isShown()&&getViewDisplayPercentage(view, parentView)>50) {
		
									// The UPA tracker fires only when the view returns after an
									// earlier visible scroll (wasVisible) and has not fired since
									// the last PA tracking re-armed it.
									if(adSize==LVDOAdSize.INVIEW_LEADERBOARD&&!upaTrackingFlag&&wasVisible)
									{
										adWebView.loadUrl("javascript:window.iVDOAdObject.runUpaTrkForInview()");	
										upaTrackingActive=true;
										upaTrackingFlag=true;
									}
									wasVisible=true;
									
									// Sent on every qualifying scroll event, not only on the
									// change from hidden to visible.
									adWebView.loadUrl("javascript:window.iVDOAdObject.resumeCallback()");
									// The first visible scroll of an INVIEW_LEADERBOARD reports
									// visibility true and fires the SIV tracker, once for the life
									// of this object.
									if(adSize==LVDOAdSize.INVIEW_LEADERBOARD&&!inviewVisibilitySent)
									{
										adWebView.loadUrl("javascript:window.setSdkBoolforVisibility(true)");
										adWebView.loadUrl("javascript:window.fireSivTrackerForSDK()");
										inviewVisibilitySent=true;
									}
									
									// Returning false lets touches reach the ad while it is
									// visible; the hidden branch installs a listener that returns
									// true and so swallows them.
									adWebView.setOnTouchListener(new View.OnTouchListener() {
										@Override
										public boolean onTouch(View v, MotionEvent event) 
										{
											return false;
										}
									});
								}
								else {
									// Wait for the MRAID view to be ready before notifying it off the UI thread
									Thread pauseThread=new Thread(new Runnable() {
										
										@Override
										public void run() {
											if(adWebView!=null)
											{
												
												// This blocks the worker thread, not the UI thread.
												// It polls every 200 ms until the MRAID ready
												// listener sets mraidReady (set at once for a view
												// without that listener).
												while (!mraidReady) {
													try {
														Thread.sleep(200);
													} catch (InterruptedException e) {
													}
												}
												// WebView calls must run on the UI thread, so the
												// tracking is posted through the web view's own
												// handler once the wait ends.
												adWebView.post(new Runnable() 
												{
											        @Override 
											        public void run() 
											        {
											        	if(adWebView==null) return; // destroyed at detach
											        	// PA tracking and pause run only after an earlier
											        	// hidden event has been handled and UPA tracking is
											        	// active; clearing both flags lets UPA fire again on
											        	// the next return.
											        	if(adSize==LVDOAdSize.INVIEW_LEADERBOARD&&upaTrackingActive&&firstScrollDone)
											        	{
											        		adWebView.loadUrl("javascript:window.iVDOAdObject.runPaTrkForInview()");
											        		adWebView.loadUrl("javascript:window.iVDOAdObject.pauseCallback()");
											        		upaTrackingActive=false;
											        		upaTrackingFlag=false;
											        	}
											        	// Set only on this hidden path, so the first hidden
											        	// event never sends PA tracking.
											        	firstScrollDone=true;
														
														// Reports visibility false at most once, and only if
														// visibility true was never sent.
														if(adSize==LVDOAdSize.INVIEW_LEADERBOARD&&!inviewPaSent&&!inviewVisibilitySent)
							        					{
							        						adWebView.loadUrl("javascript:window.setSdkBoolforVisibility(false)");
							        						inviewPaSent=true;
							        					}				        						
											        } 
											    }); 

											}
										}
									});
									// A new thread starts for every scroll event in which the view
									// is not visible enough; each one ends after posting its work.
									pauseThread.start();
									adWebView.setOnTouchListener(new View.OnTouchListener() {
										@Override
										public boolean onTouch(View v, MotionEvent event) 
										{
											return true;
										}
									});
								}
							}
						}catch (Exception e) {
							Log.e("TAG", e.toString());
							e.printStackTrace();
						}
					}
				});
			}
		}
	}
	

	
	/**
	 * Returns the whole percentage of v's area that lies in the rectangle getLocalVisibleRect
	 * fills, or 0 when no part of v is visible; e.g. a 720x100 view with 720x40 visible gives
	 * 28800/72000*100 = 40.
	 */
	public int getViewDisplayPercentage(View v, View parent)
	{
		Rect r = new Rect();
		if (parent!=null) {
			parent.getHitRect(r);
		}
		
		if (v.getLocalVisibleRect(r)) {
			// A double area makes the division keep its fraction before scaling to percent; with
			// int arithmetic every partial view would give 0.
			double  viewArea  = (v.getHeight()) * v.getWidth();
			return (int) (r.height() * r.width()/viewArea*100);
			
		}
		return 0;
	}

    /**
     * Walks up from the direct parent of view until it meets a ScrollView or ListView and returns
     * it, or returns null once the chain ends without one.
     */
    public View getViewParent(View view) {
    	ViewParent parent=view.getParent();
    	while (!(parent instanceof ScrollView||parent instanceof ListView)) 
    	{
    		parent=parent.getParent();
    		Log.e("manish","inside getViewParent:"+parent);
    		if(parent==null)
    			return (View)parent;
		}
    	Log.e("manish","inside Scroll/List:"+parent);
        return (View)parent;
    }
    
    /**
     * Hook for the host app to send the ad's pauseCallback; it does nothing before a web view
     * exists or after detach has cleared it.
     */
    public void pauseMediaPlayer()
	{
		if(adWebView!=null)
		adWebView.loadUrl("javascript:window.iVDOAdObject.pauseCallback()");
	}

    public LVDOAdView(Activity context, LVDOAdSize adSize, String adUnitId)
    {
        // The layout itself uses the application context, while activity is kept for the web
        // views, AdInitTask and UI-thread posts.
        super(context.getApplicationContext());
        initView();
        this.activity = context;
        this.adUnitId = adUnitId;
        this.adSize = adSize;
        if(activity == null) {
        	throw new IllegalArgumentException("Please check your context.");
        }
        // From here on the static callbacks reach this instance.
        dismissListener = new DismissListener();
        
        LVDOAdUtil.initializeSDK(this.adUnitId, context);
        // Scroll tracking is installed on attach, which also records watchedView for the focus
        // checks, and removed on detach.
        addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
			
			@Override
			public void onViewDetachedFromWindow(View view) {
				view.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
				
			}
			
			@Override
			public void onViewAttachedToWindow(View view) {
				setViewListener(view);
				watchedView=view;
			}
		});
    }

	/**
	 * Reads from the library's own XML namespace; getAttributeValue returns null when the
	 * attribute is absent.
	 */
	private String readStringAttribute(String attrName, AttributeSet attrs) {
		return attrs.getAttributeValue("http://schemas.android.com/apk/lib/com.elmelia.ads.lw", attrName);
	}

	private boolean readBooleanAttribute(String attrName, AttributeSet attrs) {
		return attrs.getAttributeBooleanValue("http://schemas.android.com/apk/lib/com.elmelia.ads.lw", attrName, false);
	}
	
	/**
	 * Maps exact uppercase XML names to sizes; EXPANDABLE_BANNER_MAXVDO maps to
	 * EXPANDABLE_BANNER_MAX_VDO, and any other value, null included, yields null, which the XML
	 * constructor rejects.
	 */
	private LVDOAdSize parseAdSize(String adSize) {
		if ("BANNER".equals(adSize)) {
			return LVDOAdSize.BANNER;
		}else if ("SMART_BANNER".equals(adSize)) {
			return LVDOAdSize.SMART_BANNER;
		}else if ("IAB_MRECT".equals(adSize)) {
			return LVDOAdSize.IAB_MRECT;
		}else if ("IAB_BANNER".equals(adSize)) {
			return LVDOAdSize.IAB_BANNER;
		}else if ("IAB_LEADERBOARD".equals(adSize)) {
			return LVDOAdSize.IAB_LEADERBOARD;
		}else if ("EXPANDABLE_BANNER_MAXVDO".equals(adSize)) {
			return LVDOAdSize.EXPANDABLE_BANNER_MAX_VDO;
		}else if ("EXPANDABLE_BANNER".equals(adSize)) {
			return LVDOAdSize.EXPANDABLE_BANNER;
		}

		return null;
	}

	/**
	 * Splits a comma-separated attribute into trimmed, non-empty, unique ids, e.g. " a, ,b,a"
	 * gives {a, b}; a missing attribute gives an empty set, never null.
	 */
	private Set<String> readTestDevices(String attrName, AttributeSet attrs) {
		String deviceList = readStringAttribute(attrName, attrs);
		LVDOAdUtil.log(TAG, "testDevices in AttributeSet: " + deviceList);
		
		Set<String> testDevices = new HashSet<String>();
		if(deviceList != null) {
			String[] devices = deviceList.split(",");
			for(String device: devices) {
				device = device.trim();
				if(device.length() != 0) {
					testDevices.add(device);
				}
			}
		}
		return testDevices;
	}

	/**
	 * Requires adConfig to be set first. loadingInProgress stays true until the new view reaches
	 * full progress, so startAdLoad skips refresh ticks until then.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void setupWebView(Context context, LVDOAdSize adSize)
	{
		loadingInProgress = true;
		if(adConfig.isMraid()) 
		{
			// IAB_MRECT gets an interstitial-placement MRAID view with expansion disabled. Only
			// other sizes install the ready listener that sets mraidReady; IAB_MRECT, like a plain
			// web view, counts as ready at once.
			if (this.adSize != LVDOAdSize.IAB_MRECT) {
				adWebView = new LVDOMraidView(context, true);
				((LVDOMraidView)adWebView).setOnReadyListener(new LVDOMraidView.OnReadyListener() {
					public void onReady(LVDOMraidView view) {
						Log.d("VIJ_INVIEW","URL + TEST");
						mraidReady=true;
						if(adWebView!=null&&!inviewVisibilitySent)
						adWebView.loadUrl("javascript:window.setSdkBoolforVisibility(false)");
					}
				});
			}
			else {
				adWebView = new LVDOMraidView(context, ExpansionStyle.DISABLED, NativeCloseButtonStyle.AD_CONTROLLED, PlacementType.INTERSTITIAL, true);
				mraidReady=true;
			}

			adWebView.setId(this.getId());
			adWebView.setTag(this.getTag());

			// A fresh web view has no layout params yet, so this takes the branch that sizes it
			// from adSize and density and centres it.
			setLayoutParams(false);

			WebSettings settings = adWebView.getSettings();
			settings.setJavaScriptEnabled(true);
			settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

			addView(adWebView);
			
			
			((LVDOMraidView)adWebView).setOnCloseListener(new OnCloseListener() {

				// On close, views other than IAB_MRECT are resized from adSize again (true forces
				// the recomputation), while IAB_MRECT only hides its web view.
				public void onClose(LVDOMraidView view, ViewState newViewState) {
					if (LVDOAdView.this.adSize != LVDOAdSize.IAB_MRECT) {
						setLayoutParams(true);
						adWebView.invalidate();
						adWebView.requestLayout();
						LVDOAdUtil.log(TAG, "Mraid onclose called: newViewState=>"+newViewState);
					}else {
						adWebView.setVisibility(View.GONE);
					}
				}
			});
		}else {
			adWebView = new LVDOAdWebView(context, adSize, true);
			mraidReady=true;
			LVDOAdUtil.log(TAG, "mAdWebView: "+adWebView);

			setLayoutParams(false);
			addView(adWebView);
		}

		// Starts hidden; previousWebView is still attached, so the old ad keeps showing until this
		// one finishes.
		adWebView.setVisibility(View.GONE);

		// Show the new ad once fully loaded and replace the previous one
		adWebView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) 
			{  
				// The loadingInProgress check makes the swap run once per load even if progress
				// reports 100 again; clearing the flag also lets the next refresh tick start a
				// load.
				if(progress == 100 & loadingInProgress)
				{
					LVDOAdUtil.log(TAG, "banner loaded");
					loadingInProgress = false;
					adWebView.setVisibility(View.VISIBLE);
					// On the first load there is nothing to replace; afterwards the old view is
					// removed and destroyed, and the new one becomes the one replaced next time.
					if(previousWebView != null) {
						removeView(previousWebView);
						previousWebView.destroy();
					}
					previousWebView = adWebView;
				}
			}
		});
	}

    /**
	 * This is used to find out if the request though loadAd(LVDOAdRequest) call is fullfilled or not.
	 * @return true if ad fetch is successful
	 */
	@Override
	public boolean isReady() {
		return adReady;
	}

	/**
	 * This is used to make ad requests.
	 * This method should be invoked from UI-Thread only
	 *
	 */
	@Override
	@SuppressLint("NewApi")
	public void loadAd(final LVDOAdRequest adrequest) {
		// A throwaway WebView is created only to read the default user agent string and is
		// destroyed at once.
		WebView webView = new WebView(activity);
		 String userAgent = webView.getSettings().getUserAgentString();
		webView.destroy();
	     // A null request is allowed; it gets no user agent or test devices.
	     if(adrequest != null)
		adrequest.setUserAgent(userAgent);
		final AdInitTask initTask = new AdInitTask(this.activity, this, adListener);
		
		Thread initThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Start of the fetch duration that doAfterFetchAd logs.
				requestStartTime = System.currentTimeMillis();
				String adservUrl = LVDOAppResolverData.getString("adURL");
				if(testDevices != null && adrequest != null) {
					for(String device: testDevices) {
						adrequest.addTestDevice(device);
					}
				}
				targetParams = LVDOAdUtil.getFinalStringTargetParams(adrequest, activity);
				// No ad server URL means AdInitTask has not run yet, so loading waits for its
				// completion callback; otherwise scheduleAdLoad runs directly on this worker
				// thread.
				if(adservUrl == null) {
					initTask.init(adUnitId);
					initTask.setInitCallback(new AdInitTask.InitCallback(){
						@Override
						public void onInitComplete()
						{
							scheduleAdLoad(adrequest);
						}
					});
				}else {
					LVDOAdUtil.log(TAG, "AdInitTask already called");
					scheduleAdLoad(adrequest);
					
				}
				
			}
		});
		initThread.start();
		
	}

	/**
	 * Sizes adWebView in density pixels: 320x50 dp at density 2 gives 640x100 px, and on a 720 px
	 * wide screen widthMargin is (720-640)/2 = 40, applied only when positive. If the web view
	 * already has params and isOrientationChanged is false, its current height is kept. Errors are
	 * printed and ignored.
	 */
	private void setLayoutParams(boolean isOrientationChanged) 
	{
		try
		{
			int height;
			DisplayMetrics displaymetrics = getContext().getResources().getDisplayMetrics();
			float scale = displaymetrics.density;
			float deviceWidth = displaymetrics.widthPixels;
			LVDOAdUtil.log(TAG, "deviceWidth: "+deviceWidth);
			float widthMargin =  ((deviceWidth-(adSize.getWidth()* scale))/2);

			ViewGroup.LayoutParams params = adWebView.getLayoutParams();
			height = (int)(adSize.getHeight() * scale);
			// Passing true always takes the else branch, recomputing width and height from adSize
			// and centring the web view in this layout.
			if(params != null && !isOrientationChanged){
				height = adWebView.getLayoutParams().height;
				params.height = height;
				
				if(adWebView.getParent() instanceof FrameLayout)
				{
					FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int)(adSize.getWidth() * scale), height);
					if(widthMargin > 0){
						lp.setMargins((int)widthMargin, 0, 0, 0);
					}
					adWebView.setLayoutParams(lp);
				}else {
					RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams((int)(adSize.getWidth() * scale), height);
					rl.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
					adWebView.setLayoutParams(params);
				}

			}else {
				RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams((int)(adSize.getWidth() * scale), height);
				rl.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
				adWebView.setLayoutParams(rl);
			}

			// Inside a RelativeLayout this view takes full width and the ad's pixel height, so the
			// container follows the ad's height.
			if(getParent() instanceof RelativeLayout) {
				RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
				setLayoutParams(rl);
			}

		}catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Full width, wrapping height, black background; setLayoutParams may replace these params
	 * later.
	 */
	private void initView() {
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		setBackgroundColor(Color.BLACK);
	}
	
    /**
     * Requires an Activity context (it is cast), a non-empty adUnitId and a known adSize
     * attribute, and throws otherwise; with loadAdOnCreate it starts loading right away using the
     * XML test devices.
     */
    public LVDOAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
        if(context == null) {
        	throw new IllegalArgumentException("Please check your context.");
        }
        
        dismissListener = new DismissListener();

    	activity = (Activity)context;
        // Read size and unit id attributes.
        adUnitId = readStringAttribute("adUnitId", attrs);
        if (adUnitId == null || adUnitId.equals("")) {
            throw new RuntimeException("Required XML attribute \"adUnitId\" missing");
        }
        String adSizeValue = readStringAttribute("adSize", attrs);
        LVDOAdUtil.log(TAG, "adSizeValue in AttributeSet: "+adSizeValue);
        adSize = parseAdSize(adSizeValue);
        if(adSize == null){
        	throw new RuntimeException("Attribute \"adSize\" invalid: " + adSizeValue);
        }
        addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
			
			@Override
			public void onViewDetachedFromWindow(View view) {
				view.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
				
			}
			
			@Override
			public void onViewAttachedToWindow(View view) {
				setViewListener(view);
				watchedView=view;
				
			}
		});

		boolean autoLoadAd = readBooleanAttribute("loadAdOnCreate", attrs);
		LVDOAdUtil.log(TAG, "loadAdOnCreate in AttributeSet: "+autoLoadAd);
        
		//read testDevices for request
		testDevices = readTestDevices("testDevices", attrs);
		// TEST_EMULATOR in XML is rewritten to the id emulator.
		if(testDevices.contains("TEST_EMULATOR")){
			testDevices.remove("TEST_EMULATOR");
			testDevices.add("emulator");
		}
		
		LVDOAdUtil.log(TAG, "mAdUnitId in AttributeSet: " + adUnitId);
		LVDOAdUtil.initializeSDK(adUnitId, context);
		
		// Loading from the constructor starts the worker thread before the view is attached to a
		// window.
		if (autoLoadAd) {
			LVDOAdRequest adRequest = new LVDOAdRequest();
			if(testDevices != null) {
				adRequest.setTestDevices(testDevices);
			}
			loadAd(adRequest);
		}
    }
    
	/**
	 * This method manages ad refresh on adview according to the app resolver data.
	 */
	private void scheduleAdLoad(LVDOAdRequest adrequest)
	{
		try {
			// Built once; every refresh tick reuses this same adHtml.
			final String adHtml = AdRequestBuilder.build(adUnitId, activity, adSize, targetParams, adrequest);
			//Refresh rate from LVDOAppResolver Data
			try {
				// If the lookup throws, refreshRate keeps its earlier value, 0 at first.
				refreshRate = LVDOAppResolverData.getInt("refreshRate");
			}catch (Exception e) {
				LVDOAdUtil.log(TAG, "error fetching adRefershTime from AppResolver Data");
			}
			// Example: refreshRate 45 on a BANNER refreshes every 45000 ms; 20, or any other size,
			// leaves refresh off unless an earlier call turned it on.
			if(refreshRate >= 30 && this.adSize == LVDOAdSize.BANNER)
				refreshEnabled = true;
			
			if(invocationType == LVDOInvocationType.LVDOInvocationDFPMediation)
			{
				Log.i(TAG, "LVDOInvocationDFPMediation");
				refreshEnabled = false;
			}
			if(refreshEnabled){
				// Only one timer at a time: a later call while it runs neither starts a load nor
				// changes its period.
				if(refreshTimer == null) {
					refreshTimer = new Timer();
					// Delay 0 makes the first load run at once; each tick hops to the UI thread
					// before calling startAdLoad.
					refreshTimer.schedule(new TimerTask() {

						@Override
						public void run() {
							activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									LVDOAdUtil.log(TAG, "Refresh ad called");
									startAdLoad(adHtml);
								}
							});

						}
					}, 0, refreshRate*1000);
				}
			}else {
				// Without refresh, a single load starts on the calling thread.
				startAdLoad(adHtml);
			}
		}catch (Exception e) {
			LVDOAdUtil.log(TAG, "Error in startTimerTask");
			e.printStackTrace();
		}
	}
	
	/**
	 * Starts an AdLoadTask unless one is still in flight; since loadingInProgress clears only when
	 * a web view reaches full progress, a refresh tick arriving earlier is dropped.
	 */
	private void startAdLoad(String adHtml)
	{
		if(!loadingInProgress)
		{
			loadingInProgress = true;
			adLoadTask = new AdLoadTask(activity, this, adListener, adSize);
			adLoadTask.load(adHtml);
		}
	}
	/**
	 * This method gets called after an ad has been fetched.
	 * This sets request as ready to serve the ad display.
	 */
	protected void doAfterFetchAd(LVDOAdConfig adConfig)
	{
		LVDOAdUtil.log(TAG, "doAfterFetchAd called in AdView, adConfig is: "+adConfig);

		// Order matters: adConfig must be stored before setupWebView, which reads isMraid from it.
		this.adReady = true;
		this.adConfig = adConfig;

		// setupWebView replaces adWebView, so the HTML below loads into the new hidden view.
		setupWebView(activity, adSize);

		if(this.adConfig.isMraid()) {
			LVDOAdUtil.log(TAG, "Loading ad in mraid webView");
			((LVDOMraidView)adWebView).loadHtmlData(adConfig.getHtmlData());
		}else {
			LVDOAdUtil.log(TAG, "Loading ad in simple webView");
			adWebView.loadDataWithBaseURL(null, adConfig.getHtmlData(), "text/html", "UTF-8", null);
		}
		
		// Example: start 1000 ms and end 3500 ms give 2500 ms, logged as 2 sec because of integer
		// division.
		fetchEndTime = System.currentTimeMillis();
		long totalTime = fetchEndTime - requestStartTime;
		long totalTimeInSec = totalTime/1000;
		Log.i(TAG, "Total execution time to load ad is: "+totalTimeInSec+" sec"+ " ("+totalTime+" ms )");

		//resetting timings
		fetchEndTime = 0;
		requestStartTime = 0;
	}

	/**
	 * Sets an ad listener on AdView
	 * @param adlistener {@link LVDOAdListener}
	 */
	@Override
    public void setAdListener(LVDOAdListener adlistener) {
		adListener = adlistener;
	}
	
	/**
	 * Sets Click listener for LVDOAdClickListener object.
	 * @param adClickListener 
	 */
	public void setAdClickListener (LVDOAdClickListener adClickListener){
		clickListener = adClickListener;
	}
    
    /**
     * Stops loading AD
     */
    @Override
    public void stopLoading() {
    	// Stops only the refresh timer; a load already started keeps running.
    	if (refreshTimer != null) {
    		refreshTimer.cancel();
    		refreshTimer = null; // so that the next loadAd makes a new one
		}
    }


	@Override
	protected void onDetachedFromWindow() {
		LVDOAdUtil.log(TAG, "AdView detached from window");
		// Detaching ends this view's ad: the web view is destroyed, refresh stops and the running
		// load task is flagged cancelled; nothing reloads on reattach unless loadAd is called
		// again.
		if(adWebView != null)
		{
			adWebView.destroy();
			adWebView = null; // no script calls reach the destroyed view
		}
		if(refreshTimer != null)
		{
			refreshTimer.cancel();
			refreshTimer = null;
		}
		if(adLoadTask != null){
			adLoadTask.setCancelled(true);
		}
		super.onDetachedFromWindow();
	}

	/**
	 * Does nothing until some LVDOAdView has been constructed.
	 */
	public static void leaveApp(){
		if (dismissListener != null){
			dismissListener.leaveApp();
		}
	}
	
	public static void close(){
		if (dismissListener != null) {
			dismissListener.dismiss();
		}
	}
	
	public static void present(){
		if (dismissListener != null) {
			dismissListener.presentScreen();
		}
	}
	
	public static void click(){
		if (dismissListener != null) {
			dismissListener.onClick();
		}
	}
	
	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		// Re-applies sizing; with false, existing web view params keep their height.
		setLayoutParams(false);
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		// A screen presented earlier is dismissed through LVDOAdUtil when the window regains
		// focus.
		if (hasWindowFocus && pendingDismiss) {
			dispatchPendingDismiss();
		}
		// On focus gain the ad resumes only if watchedView is shown and more than half visible; on
		// focus loss it is always paused.
		if(hasWindowFocus&&watchedView!=null)
		{
			View viewParent=getViewParent(watchedView);
			if(adWebView!=null&&watchedView.isShown()&&getViewDisplayPercentage(watchedView, viewParent)>50)
			adWebView.loadUrl("javascript:window.iVDOAdObject.resumeCallback()");
		}
		else if(adWebView!=null&&!hasWindowFocus)
		{
			adWebView.loadUrl("javascript:window.iVDOAdObject.pauseCallback()");
		}
		super.onWindowFocusChanged(hasWindowFocus);
	}

	/**
	 * Synchronized and clears the flag first, so a second focus gain does not dispatch again.
	 */
	private synchronized void dispatchPendingDismiss() {
		pendingDismiss = false;
		LVDOAdUtil.dismissListener();
	}
	
	protected LVDOInvocationType getSDKInvocationType()
	{
		return LVDOAdView.this.invocationType;
	}
	
	/**
	 * This method is called to intimate SDK weather request is coming from Native or 
	 * from mediation. 
	 * @param invocationTypes take value {@link LVDOInvocationType} 
	 */
	public void setSDKInvocationType(LVDOInvocationType invocationTypes)
	{
		// Setting DFP mediation before loadAd keeps scheduleAdLoad from starting timer refresh.
		invocationType = invocationTypes;
	}
}
