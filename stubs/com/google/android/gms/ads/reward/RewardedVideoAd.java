// Stand-in for AdMob's rewarded video. No ad network is here: loadAd makes it loaded at once;
// show plays it at once through to the reward, and it must be loaded again for the next one.
package com.google.android.gms.ads.reward;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    public static final String REWARD_TYPE = "reward";
    public static final int REWARD_AMOUNT = 1;

    private RewardedVideoAdListener listener;
    private boolean loaded;
    private String adUnitId;
    private AdRequest lastRequest;
    private int shownCount;

    public void setRewardedVideoAdListener(RewardedVideoAdListener l) {
        listener = l;
    }

    public void loadAd(String unitId, AdRequest request) {
        adUnitId = unitId;
        lastRequest = request;
        if (loaded) return;
        loaded = true;
        if (listener != null) listener.onRewardedVideoAdLoaded();
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        shownCount++;
        RewardedVideoAdListener l = listener;
        if (l == null) return;
        l.onRewardedVideoAdOpened();
        l.onRewardedVideoStarted();
        l.onRewardedVideoCompleted();
        l.onRewarded(new RewardItem() {
            public String getType() {
                return REWARD_TYPE;
            }

            public int getAmount() {
                return REWARD_AMOUNT;
            }
        });
        l.onRewardedVideoAdClosed();
    }

    /** Test hooks: ad unit and request of the last loadAd, and videos shown. */
    public String getAdUnitId() {
        return adUnitId;
    }

    public AdRequest getLastRequest() {
        return lastRequest;
    }

    public int getShownCount() {
        return shownCount;
    }
}
