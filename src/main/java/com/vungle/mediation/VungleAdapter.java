/*
 * Connects a video SDK to the rewarded-video mediation API. initialize must run first: it takes
 * the SDK singleton, initializes it with the "appid" server parameter, registers eventListener and
 * reports success. After that, loadAd reports loaded or NO_FILL depending on whether an ad is
 * playable at that moment, and showVideo plays an incentivized ad for the stored user ID. SDK
 * events are reposted to the main looper before they reach the mediation listener, and each
 * completed view grants a fixed reward of amount 1.
 */
package com.vungle.mediation;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdAdapter;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdListener;
import com.vungle.publisher.AdConfig;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

public class VungleAdapter implements MediationRewardedVideoAdAdapter {

  private MediationRewardedVideoAdListener listener;

  private boolean initialized;

  private VunglePub vunglePub;

  private String userId;

  /**
   * Each callback posts to a new main-looper Handler, so the mediation listener runs on the UI
   * thread whichever thread the SDK uses.
   */
  private final EventListener eventListener = new EventListener() {
    @Override
    public void onAdEnd(final boolean wasSuccessfulView) {
      if (listener != null) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
          @Override
          public void run() {
            listener.onAdClosed(VungleAdapter.this);
          }
        });
      }
    }

    @Override
    public void onAdStart() {
      if (listener != null) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
          @Override
          public void run() {
            // Opened is reported before video-started, and both happen inside one posted task so
            // their order is fixed.
            listener.onAdOpened(VungleAdapter.this);
            listener.onVideoStarted(VungleAdapter.this);
          }
        });
      }
    }

    @Override
    public void onVideoView(final boolean isCompletedView, int watchedMillis, int videoDurationMillis) {
      // Only a completed view earns the reward; a partial view earns nothing, whatever
      // watchedMillis is.
      if (isCompletedView && listener != null) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
          @Override
          public void run() {
            listener.onRewarded(VungleAdapter.this, new VungleReward("vungle", 1));
          }
        });
      }
    }

    // Availability and playability changes are not forwarded, because loadAd checks isAdPlayable
    // directly instead.
    @Override
    public void onAdUnavailable(String reason) {

    }

    @Override
    public void onAdPlayableChanged(boolean isAdPlayable) {

    }

  };

	@Override
	public void onDestroy() {
		// onDestroy, onPause and onResume all dereference vunglePub, so they require initialize to
		// have run first.
		vunglePub.clearEventListeners();
	}

	@Override
	public void onPause() {
		vunglePub.onPause();
	}

	@Override
	public void onResume() {
		vunglePub.onResume();
	}

	@Override
	public void initialize(final Context context,
			final MediationAdRequest mediationAdRequest, final String userId,
			final MediationRewardedVideoAdListener listener,
			final Bundle serverParameters, final Bundle mediationExtrasBundle) {
    this.listener = listener;
    // Bundle.getString returns null when the "appid" key is absent, and that null is passed on to
    // init.
    String appId = serverParameters.getString("appid");

    vunglePub = VunglePub.getInstance();
    vunglePub.init(context, appId);

    vunglePub.setEventListeners(eventListener);

    Handler mHandler = new Handler(Looper.getMainLooper());
    // The adapter is marked initialized right away, and the success callback is posted to the main
    // looper instead of being delivered inline.
    initialized = true;
    this.userId = userId;
    mHandler.post(new Runnable() {
      @Override
      public void run() {
        VungleAdapter.this.listener.onInitializationSucceeded(VungleAdapter.this);
      }
    });
	}

	@Override
	public boolean isInitialized() {
		return initialized;
	}

	@Override
	public void loadAd(final MediationAdRequest mediationAdRequest,
			final Bundle serverParameters, final Bundle mediationExtrasBundle) {
    // Registering again here restores event delivery after onDestroy has cleared the SDK's
    // listeners.
    vunglePub.setEventListeners(eventListener);
    // The result depends only on playability at this instant and is delivered synchronously on the
    // caller's thread, unlike the posted SDK events.
    if (vunglePub.isAdPlayable()) {
      if (listener != null) {
        listener.onAdLoaded(this);
      }
    }
    else {
      if (listener != null) {
        listener.onAdFailedToLoad(VungleAdapter.this, AdRequest.ERROR_CODE_NO_FILL);
      }
    }
	}

	@Override
	public void showVideo() {
    AdConfig config = new AdConfig();
    config.setIncentivized(true);
    // The user ID is the one passed to initialize, and it stays null if initialize never ran.
    config.setIncentivizedUserId(userId);
    vunglePub.playAd(config);
	}

  /**
   * An immutable reward value; the event listener always builds it with type "vungle" and amount
   * 1.
   */
  private class VungleReward implements RewardItem {
    private final String rewardType;
    private final int amount;

    public VungleReward(String rewardType, int amount) {
      this.rewardType = rewardType;
      this.amount = amount;
    }

    @Override
    public int getAmount() {
      return amount;
    }

    @Override
    public String getType() {
      return rewardType;
    }
  }
}
