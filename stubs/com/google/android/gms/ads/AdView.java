// Stand-in for AdMob's banner view. No ad network is here: it only records what it is asked to load.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    /** Test hook: number of loadAd calls on all banners (cleared by MobileAds.reset()). */
    public static int loadCount;

    private AdSize adSize;
    private String adUnitId;
    private AdRequest lastRequest;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize size) {
        adSize = size;
    }

    public void setAdUnitId(String id) {
        adUnitId = id;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void loadAd(AdRequest request) {
        lastRequest = request;
        loadCount++;
    }

    public AdRequest getLastRequest() {
        return lastRequest;
    }
}
