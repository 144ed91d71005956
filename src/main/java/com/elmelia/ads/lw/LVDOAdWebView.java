/*
 * Web view used by LVDOAdView for ads that are not MRAID: the main constructor enables JavaScript,
 * turns off caching, scrollbars, multiple windows and password saving, picks software layers
 * except for the manufacturer named in the check, and installs LVDOAdWebViewClient. onMeasure then
 * fixes the view's size from adSize instead of the layout's measure specs.
 */
package com.elmelia.ads.lw;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class LVDOAdWebView extends WebView {

	private LVDOAdSize adSize;

	private static String TAG = LVDOAdWebView.class.getSimpleName();
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	public LVDOAdWebView(Context context, LVDOAdSize mAdSize, boolean mIsFromBanner) {
		super(context);
		adSize = mAdSize; 
		String deviceName = android.os.Build.MODEL;
		String deviceMan = android.os.Build.MANUFACTURER;

		LVDOAdUtil.log(TAG, "deviceName: "+deviceName);
		LVDOAdUtil.log(TAG, "deviceMan: "+deviceMan);

		setBackgroundColor(Color.BLACK);

		WebSettings mWebSettings = getSettings();
		mWebSettings.setPluginState(WebSettings.PluginState.ON);
		mWebSettings.setSupportMultipleWindows(false);
		mWebSettings.setJavaScriptEnabled(true);
		mWebSettings.setSavePassword(false);
		mWebSettings.setLoadWithOverviewMode(true);
		mWebSettings.setUseWideViewPort(true);

		mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebSettings.setAppCacheEnabled(false);
		
		// Software rendering everywhere except on asus devices
		if (!deviceMan.equalsIgnoreCase("asus") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// setLayerType exists only from Honeycomb on, hence the SDK check.
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	
		LVDOAdWebViewClient mAdWebViewClient;
		// The cast requires context to be an Activity; LVDOAdView passes its activity.
		mAdWebViewClient = new LVDOAdWebViewClient((Activity)context, mIsFromBanner);
		setWebViewClient(mAdWebViewClient);
		
		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);

		// LVDOAdView sets its own chrome client on this view after construction, which replaces
		// this one.
		setWebChromeClient(new WebChromeClient(){
			public void onProgressChanged(WebView view, int progress) {
				super.onProgressChanged(view, progress);
			}

		});
		
	}
	
	/**
	 * Leaves adSize null, so onMeasure falls back to normal WebView measurement.
	 */
	public LVDOAdWebView(Context context) {
        super(context);
	}

	/**
	 * requestLayout makes onMeasure run again with the new size.
	 */
	public synchronized void setAdSize(LVDOAdSize newSize) {
        adSize = newSize;
        requestLayout();
    }

    @Override
	@SuppressLint("NewApi")
    protected synchronized void onMeasure(int widthMeasureSpec,
            int heightMeasureSpec) {
        // Edit mode (layout previews) and a null size both use standard measurement.
        if (isInEditMode()) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else if (adSize == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            int width;
            int height;
            Context context = getContext();

            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

            int screenWidthPixels = displayMetrics.widthPixels;
            int screenHeightPixels = displayMetrics.heightPixels;
            float density = displayMetrics.density;

            // Example: a 320x50 size at density 1.5 measures 480x75 px; a full-width size takes
            // the whole screen width and an auto-height size the whole screen height.
            if (adSize.isFullWidth()) {
                width = screenWidthPixels;
            } else {
                width = (int) (adSize.getWidth() * density);
            }

            if (adSize.isAutoHeight()) {
                height = screenHeightPixels;
            } else {
                height = (int) (adSize.getHeight() * density);
            }

            setMeasuredDimension(width, height);
        }
    }
    
}
