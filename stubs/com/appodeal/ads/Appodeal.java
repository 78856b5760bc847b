// Stand-in for the Appodeal ads SDK. No ad network is here: banners and interstitials only record
// show/hide; a cached rewarded video plays at once when shown, and the next one is cached at once
// (autocache).
// BANNER_BOTTOM is a place to show the BANNER type: caching either makes both loaded.
package com.appodeal.ads;

import android.app.Activity;
import java.util.HashMap;
import java.util.Map;

public final class Appodeal {
    public static final int INTERSTITIAL = 3;
    public static final int BANNER = 4;
    public static final int BANNER_BOTTOM = 8;
    public static final int REWARDED_VIDEO = 128;
    /** Reward reported by onRewardedVideoFinished. */
    public static final double REWARD_AMOUNT = 1;
    public static final String REWARD_NAME = "reward";

    private static String appKey;
    private static boolean consent;
    private static int loaded;
    private static int visible;
    private static final Map<Integer, Integer> shown = new HashMap<>();
    private static RewardedVideoCallbacks callbacks;

    private Appodeal() {
    }

    public static void initialize(Activity activity, String key, int adTypes, boolean hasConsent) {
        appKey = key;
        consent = hasConsent;
        cache(activity, adTypes);
    }

    public static void cache(Activity activity, int adTypes) {
        boolean newVideo = (adTypes & REWARDED_VIDEO) != 0 && !isLoaded(REWARDED_VIDEO);
        loaded |= kind(adTypes);
        if (newVideo && callbacks != null) callbacks.onRewardedVideoLoaded(false);
    }

    public static boolean isLoaded(int adType) {
        int k = kind(adType);
        return (loaded & k) == k;
    }

    private static int kind(int adType) {
        return (adType & BANNER_BOTTOM) != 0 ? (adType & ~BANNER_BOTTOM) | BANNER : adType;
    }

    public static boolean show(Activity activity, int adType) {
        if (!isLoaded(adType)) return false;
        Integer n = shown.get(adType);
        shown.put(adType, n == null ? 1 : n + 1);
        if (adType == REWARDED_VIDEO) {
            RewardedVideoCallbacks c = callbacks;
            if (c != null) {
                c.onRewardedVideoShown();
                c.onRewardedVideoFinished(REWARD_AMOUNT, REWARD_NAME);
                c.onRewardedVideoClosed(true);
            }
        } else if (adType != INTERSTITIAL) {
            visible |= adType;
        }
        return true;
    }

    public static void hide(Activity activity, int adType) {
        visible &= ~((adType & (BANNER | BANNER_BOTTOM)) != 0 ? adType | BANNER | BANNER_BOTTOM : adType);
    }

    public static void setRewardedVideoCallbacks(RewardedVideoCallbacks c) {
        callbacks = c;
    }

    /** Test hook: times show(activity, adType) succeeded for this adType. */
    public static int getShownCount(int adType) {
        Integer n = shown.get(adType);
        return n == null ? 0 : n;
    }

    /** Test hook: whether a banner of this type was shown and not hidden since. */
    public static boolean isShowing(int adType) {
        return (visible & adType) == adType;
    }

    /** Test hook: app key and consent given to the last initialize (null/false before). */
    public static String getAppKey() {
        return appKey;
    }

    public static boolean hasConsent() {
        return consent;
    }

    /** Test hook: forget all state (nothing loaded, shown or initialized, no callbacks). */
    public static void reset() {
        appKey = null;
        consent = false;
        loaded = 0;
        visible = 0;
        shown.clear();
        callbacks = null;
    }
}
