// Stand-in for AdMob's AdListener (Google Mobile Ads is not served here); the old callback set
// with onAdFailedToLoad(int).
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
