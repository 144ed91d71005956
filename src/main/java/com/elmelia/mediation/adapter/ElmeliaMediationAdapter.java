/*
 * Connects an ad SDK to a mediation framework's banner and interstitial callbacks. Each request
 * method stores the caller's listener, checks the publisher ID from the server parameters, creates
 * an SDK banner view or interstitial, and attaches one of two long-lived SDK listener objects. It
 * then starts the load with a request built by buildAdRequest. Every SDK event is passed on to the
 * currently stored listener with this adapter as the source, and is dropped when that listener is
 * null, which is the case after destroy.
 */
package com.elmelia.mediation.adapter;

import android.app.Activity;
import android.view.View;

import com.google.ads.AdRequest.ErrorCode;
import com.google.ads.AdRequest.Gender;
import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.MediationBannerAdapter;
import com.google.ads.mediation.MediationBannerListener;
import com.google.ads.mediation.MediationInterstitialAdapter;
import com.google.ads.mediation.MediationInterstitialListener;
import com.elmelia.ads.lw.LVDOAd;
import com.elmelia.ads.lw.LVDOAdClickListener;
import com.elmelia.ads.lw.LVDOAdListener;
import com.elmelia.ads.lw.LVDOAdRequest;
import com.elmelia.ads.lw.LVDOAdRequest.LVDOErrorCode;
import com.elmelia.ads.lw.LVDOAdSize;
import com.elmelia.ads.lw.LVDOAdView;
import com.elmelia.ads.lw.LVDOConstants.LVDOInvocationType;
import com.elmelia.ads.lw.LVDOInterstitialAd;

/**
 * Bridges the Elmelia SDK into the legacy mediation API for banners and interstitials, forwarding
 * SDK events to whichever mediation listener was stored last.
 */
public class ElmeliaMediationAdapter implements MediationBannerAdapter<ElmeliaNetworkExtras,ElmeliaServerParameters>, MediationInterstitialAdapter<ElmeliaNetworkExtras,ElmeliaServerParameters>{

	
	/**
	 * Assigned on every banner request and read at event time by bannerAdListener and the click
	 * listener, so events from an older view reach the newest listener.
	 */
	private MediationBannerListener 		     bannerListener;
	/**
	 * Assigned on every interstitial request and read at event time by interstitialAdListener;
	 * destroy sets it to null.
	 */
	private MediationInterstitialListener 		 interstitialListener;
	
    /**
     * Stays null until a supported size with a valid publisher ID arrives, so getBannerView
     * returns null before that. A rejected request leaves the previous view in place.
     */
    private LVDOAdView                          bannerView;
    /**
     * Replaced by each requestInterstitialAd that passes the publisher ID check, and played by
     * showInterstitial.
     */
    private LVDOInterstitialAd 					interstitialAd;
    
	@Override
	public Class<ElmeliaNetworkExtras> getAdditionalParametersType() {
		return ElmeliaNetworkExtras.class;
	}

	@Override
	public Class<ElmeliaServerParameters> getServerParametersType() {
		return ElmeliaServerParameters.class;
	}

	@Override
	public View getBannerView() {
		return bannerView;
	}

	@Override
	public void requestBannerAd(MediationBannerListener listener,Activity activity,
			ElmeliaServerParameters elmeliaServerParameters, AdSize adSize,
			MediationAdRequest medAdReq,
			ElmeliaNetworkExtras elmeliaNetworkExtras) {
		// The listener is stored before any check so that every rejection below can be reported
		// through it. Unlike the interstitial path, this listener is not null-checked before use.
		bannerListener = listener;
		
		
		// Only BANNER, IAB_MRECT and IAB_LEADERBOARD map to a Elmelia size. They are compared by
		// reference, and any other size is rejected with INVALID_REQUEST.
		if( adSize == AdSize.BANNER){
			LVDOAdSize elmeliaAdSize = LVDOAdSize.BANNER;
			// elmeliaServerParameters must not be null. A null, empty or whitespace-only ID such
			// as "  " fails with INVALID_REQUEST before any view is created.
			String pubId = elmeliaServerParameters.getParameter(ElmeliaServerParameters.PUBLISHER_ID);
			if( pubId == null || pubId.trim().equals("")){
		        bannerListener.onFailedToReceiveAd(this, ErrorCode.INVALID_REQUEST);
		        return;
			}
			bannerView = new LVDOAdView (activity, elmeliaAdSize, pubId);
			// The view is tagged with the DFP mediation invocation type before its listeners are
			// attached and it is loaded.
			bannerView.setSDKInvocationType(LVDOInvocationType.LVDOInvocationDFPMediation);
		}else if( adSize == AdSize.IAB_MRECT){
			LVDOAdSize elmeliaAdSize = LVDOAdSize.IAB_MRECT;
			String pubId = elmeliaServerParameters.getParameter(ElmeliaServerParameters.PUBLISHER_ID);
			if( pubId == null || pubId.trim().equals("")){
		        bannerListener.onFailedToReceiveAd(this, ErrorCode.INVALID_REQUEST);
		        return;
			}
			bannerView = new LVDOAdView (activity, elmeliaAdSize, pubId);
			bannerView.setSDKInvocationType(LVDOInvocationType.LVDOInvocationDFPMediation);
		}else if( adSize == AdSize.IAB_LEADERBOARD){
			LVDOAdSize elmeliaAdSize = LVDOAdSize.IAB_LEADERBOARD;
			String pubId = elmeliaServerParameters.getParameter(ElmeliaServerParameters.PUBLISHER_ID);
			if( pubId == null || pubId.trim().equals("")){
		        bannerListener.onFailedToReceiveAd(this, ErrorCode.INVALID_REQUEST);
		        return;
			}
			bannerView = new LVDOAdView (activity, elmeliaAdSize, pubId);
			bannerView.setSDKInvocationType(LVDOInvocationType.LVDOInvocationDFPMediation);
		}else{
			// A size outside the three accepted ones is reported and nothing is loaded; bannerView
			// keeps whatever it held before.
			bannerListener.onFailedToReceiveAd(this, ErrorCode.INVALID_REQUEST);
			return;
		}
		
		// Every path that reaches this point has just assigned bannerView, so this block always
		// runs here.
		if( bannerView != null){
		bannerView.setAdListener(bannerAdListener);
		// The click handler looks up bannerListener when the click happens, so a click after
		// destroy is ignored.
		bannerView.setAdClickListener(new LVDOAdClickListener() {
			
			@Override
			public void onClick(LVDOAd ad) {
				if( bannerListener != null){
					bannerListener.onClick(ElmeliaMediationAdapter.this);
				}
			}
		});
		// The load is started last so that both listeners are attached before any SDK callback can
		// fire.
		bannerView.loadAd(buildAdRequest(medAdReq, elmeliaNetworkExtras));
		}
	}
	
	/**
	 * One instance serves every banner view this adapter creates.
	 */
	private LVDOAdListener bannerAdListener = new LVDOAdListener() {
		
		@Override
		public void onReceiveAd(LVDOAd ad) {
			if( bannerListener != null)
				bannerListener.onReceivedAd(ElmeliaMediationAdapter.this);
		}
		
		@Override
		public void onPresentScreen(LVDOAd ad) {
			if( bannerListener != null)
				bannerListener.onPresentScreen(ElmeliaMediationAdapter.this);
		}
		
		@Override
		public void onLeaveApplication(LVDOAd ad) {
			if( bannerListener != null)
				bannerListener.onLeaveApplication(ElmeliaMediationAdapter.this);
		}
		
		@Override
		public void onFailedToReceiveAd(LVDOAd ad, LVDOErrorCode sdkErrorCode) {
			// Only four SDK codes are matched, by reference. Any other code is passed on as a null
			// ErrorCode.
			ErrorCode ec = null;
			if( sdkErrorCode == LVDOErrorCode.INVALID_REQUEST){
				ec = ErrorCode.INVALID_REQUEST;
			}else if(sdkErrorCode == LVDOErrorCode.INTERNAL_ERROR){
				ec = ErrorCode.INTERNAL_ERROR;
			}else if(sdkErrorCode == LVDOErrorCode.NO_FILL){
				ec = ErrorCode.NO_FILL;
			}else if(sdkErrorCode == LVDOErrorCode.NETWORK_ERROR){
				ec = ErrorCode.NETWORK_ERROR;
			}
			if( bannerListener != null)
				bannerListener.onFailedToReceiveAd(ElmeliaMediationAdapter.this, ec);
		}
		
		@Override
		public void onDismissScreen(LVDOAd ad) {
			if( bannerListener != null)
				bannerListener.onDismissScreen(ElmeliaMediationAdapter.this);
		}
	};

	/**
	 * Copies only the targeting fields that are non-null. With a null medadreq the request carries
	 * just the extras. Age becomes a string by concatenation, so 30 turns into "30". A gender
	 * outside MALE, FEMALE and UNKNOWN leaves the gender unset.
	 */
	private LVDOAdRequest buildAdRequest(MediationAdRequest medadreq,ElmeliaNetworkExtras elmeliaNetworkExtras){
		LVDOAdRequest lvdoAdRequest = new LVDOAdRequest();
		
		if( medadreq != null){
		if( medadreq.getAgeInYears() != null)
	    lvdoAdRequest.setAge(""+medadreq.getAgeInYears()); 
	    
	    if( medadreq.getBirthday() != null)
        lvdoAdRequest.setBirthday(medadreq.getBirthday()); 
	    
	    if( medadreq.getGender() != null){
	    	if( medadreq.getGender() == Gender.MALE)
	        lvdoAdRequest.setGender(LVDOAdRequest.LVDOGender.MALE); 
	    	else if( medadreq.getGender() == Gender.FEMALE)
	        lvdoAdRequest.setGender(LVDOAdRequest.LVDOGender.FEMALE); 
	    	else if( medadreq.getGender() == Gender.UNKNOWN)
	        lvdoAdRequest.setGender(LVDOAdRequest.LVDOGender.UNKNOWN); 
	    }
	    
	    if( medadreq.getKeywords() != null )
	        lvdoAdRequest.setKeywords(medadreq.getKeywords()); 
	    
	    if( medadreq.getLocation() != null)
	        lvdoAdRequest.setLocation(medadreq.getLocation());
		}
		
	    // When extras exist but no marital status was added, getExtra returns null and that null
	    // is passed to setMaritalStatus.
	    if (elmeliaNetworkExtras != null) {
	        // Pass the marital status extra on to the request.
	            lvdoAdRequest.setMaritalStatus(elmeliaNetworkExtras.getExtra(ElmeliaNetworkExtras.EXTRA_MARITAL_STATUS)); 
	    }
	    
	    return lvdoAdRequest;
	}
	@Override
	public void requestInterstitialAd(MediationInterstitialListener listener,
			Activity activity,
			ElmeliaServerParameters elmeliaServerParameters,
			MediationAdRequest mediationAdRequest,
			ElmeliaNetworkExtras elmeliaNetworkExtras) {
		// elmeliaServerParameters must not be null. The publisher ID is read before the listener
		// is stored, but the blank check below uses the new listener.
		String pubId = elmeliaServerParameters.getParameter(ElmeliaServerParameters.PUBLISHER_ID);
		interstitialListener = listener;
		if( pubId == null || pubId.trim().equals("")){
			if( interstitialListener != null)
		    interstitialListener.onFailedToReceiveAd(ElmeliaMediationAdapter.this, ErrorCode.INVALID_REQUEST);
			return;
		}
		// A new interstitial replaces the old one, which can then no longer be shown through this
		// adapter.
		interstitialAd = new LVDOInterstitialAd(activity, pubId); //with publisher id
		interstitialAd.setAdListener(interstitialAdListener);
		// The SDK listener is attached before loading so that no load result is missed.
		interstitialAd.loadAd(buildAdRequest(mediationAdRequest, elmeliaNetworkExtras));
	}

	@Override
	public void showInterstitial() {
		// This does nothing until requestInterstitialAd has created an ad; after that it shows the
		// most recently created one.
		if( interstitialAd != null)
		interstitialAd.show();
	}
	
	 /**
	  * Forwards the same events and uses the same error mapping as bannerAdListener, but targets
	  * interstitialListener.
	  */
	 private LVDOAdListener interstitialAdListener = new LVDOAdListener() {

			@Override
			public void onReceiveAd(LVDOAd ad) {
				if( interstitialListener != null)
					interstitialListener.onReceivedAd(ElmeliaMediationAdapter.this);
			}

			@Override
			public void onPresentScreen(LVDOAd ad) {
				if( interstitialListener != null)
					interstitialListener.onPresentScreen(ElmeliaMediationAdapter.this);
			}

			@Override
			public void onLeaveApplication(LVDOAd ad) {
				if( interstitialListener != null)
					interstitialListener.onLeaveApplication(ElmeliaMediationAdapter.this);
			}

			@Override
			public void onFailedToReceiveAd(LVDOAd ad, LVDOErrorCode sdkErrorCode) {
				// Unmatched SDK codes are passed on as a null ErrorCode, as on the banner side.
				ErrorCode ec = null;
				if( sdkErrorCode == LVDOErrorCode.INVALID_REQUEST){
					ec = ErrorCode.INVALID_REQUEST;
				}else if(sdkErrorCode == LVDOErrorCode.INTERNAL_ERROR){
					ec = ErrorCode.INTERNAL_ERROR;
				}else if(sdkErrorCode == LVDOErrorCode.NO_FILL){
					ec = ErrorCode.NO_FILL;
				}else if(sdkErrorCode == LVDOErrorCode.NETWORK_ERROR){
					ec = ErrorCode.NETWORK_ERROR;
				}
				if( interstitialListener != null)
					interstitialListener.onFailedToReceiveAd(ElmeliaMediationAdapter.this, ec);
			}

			@Override
			public void onDismissScreen(LVDOAd ad) {
				if( interstitialListener != null)
					interstitialListener.onDismissScreen(ElmeliaMediationAdapter.this);
			}
		};
		

	@Override
	public void destroy() {
		// Only the listeners are cleared, so all later forwarded callbacks become no-ops through
		// the null checks. The view and interstitial references are kept.
		bannerListener = null;
		interstitialListener = null;
	}
}
