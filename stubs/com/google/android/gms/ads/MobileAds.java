// Stand-in for AdMob's entry point: keeps the app id and one shared rewarded-video ad.
package com.google.android.gms.ads;

import android.content.Context;
import com.google.android.gms.ads.reward.RewardedVideoAd;

public final class MobileAds {
    private static String appId;
    private static RewardedVideoAd rewarded;

    private MobileAds() {
    }

    public static void initialize(Context context, String id) {
        appId = id;
    }

    public static synchronized RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        if (rewarded == null) rewarded = new RewardedVideoAd();
        return rewarded;
    }

    /** Test hook: forget the app id, the shared rewarded ad and the banner/interstitial records. */
    public static synchronized void reset() {
        appId = null;
        rewarded = null;
        AdView.loadCount = 0;
        InterstitialAd.shownCount = 0;
        InterstitialAd.lastRequest = null;
    }
}
