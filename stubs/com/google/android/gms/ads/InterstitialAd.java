// Stand-in for AdMob's interstitial. No ad network is here: loadAd makes it loaded, show records
// the showing and uses the ad up (load again for the next one).
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    /** Test hook: interstitials shown so far (cleared by MobileAds.reset()). */
    public static int shownCount;
    /** Test hook: request of the last loadAd on any interstitial. */
    public static AdRequest lastRequest;

    private String adUnitId;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String id) {
        adUnitId = id;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void loadAd(AdRequest request) {
        if (adUnitId == null) throw new IllegalStateException("The ad unit ID must be set before loadAd is called.");
        lastRequest = request;
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        shownCount++;
    }
}
