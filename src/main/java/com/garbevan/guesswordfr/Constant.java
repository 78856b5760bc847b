/*
 * Holds the game's shared state as static helpers. Counters and flags live in the default
 * SharedPreferences under fixed keys; writes use apply, so a read right after a write already sees
 * the new value. The player's chosen age picks the ad path: InitAdvert sets isAppodeal, and
 * LoadAdvert, ShowAdvert and the rewarded calls all branch on it, so InitAdvert has to run before
 * them. One static progress dialog is shared by createAndShowProgress and closeProgress.
 */
package com.garbevan.guesswordfr;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.appodeal.ads.Appodeal;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared state of the game: the values stored in the default SharedPreferences, screen densities,
 * the server link, the promo, ads and the small dialogs every screen uses.
 */
public class Constant {
    /** The game's server; the setting guesswordfr.server points it elsewhere. */
    public static final String FixedServerLink = System.getProperty("guesswordfr.server", "http://203.0.113.10:153/");
    /**
     * Starts equal to FixedServerLink but is not final, so it can be pointed elsewhere at run time
     * while FixedServerLink keeps the starting value.
     */
    public static String ServerLink = FixedServerLink;
    public static boolean ServerLoaded = false;

    /**
     * Each density defaults to 1.0, so a dp size multiplied by it stays unchanged until a screen
     * stores its own value.
     */
    public static float startDensity = 1.0f;
    public static float gameDensity = 1.0f;
    public static float buyDensity = 1.0f;

    public static promoAndroidClass promo = null;
    /**
     * Null until uploadPackages fills it.
     */
    public static ArrayList<String> packages = null;
    /** Installed packages when the last rewarded video started. */
    public static int StartPackagesCount = 0;
    /** Appodeal serves the ads from 13 years on; below, AdMob's child-directed ads. */
    public static boolean isAppodeal = false;

    private static final String APPODEAL_KEY = "APPODEAL_APP_KEY";
    private static final String ADMOB_APP_ID = "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX";
    private static final String ADMOB_INTERSTITIAL_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    private static final String ADMOB_REWARDED_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    private static InterstitialAd interstitialAd;
    private static RewardedVideoAd rewardedVideoAd;
    private static Dialog progress;

    /**
     * Every getter and setter below reads and writes this one default preferences store, so all
     * the keys share one namespace.
     */
    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private static int getInt(Context context, String key, int def) {
        return prefs(context).getInt(key, def);
    }

    private static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    /**
     * A missing key counts as 0, so the first call stores 1.
     */
    private static void addInt(Context context, String key) {
        putInt(context, key, getInt(context, key, 0) + 1);
    }

    private static boolean getBoolean(Context context, String key, boolean def) {
        return prefs(context).getBoolean(key, def);
    }

    private static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /** Answers once whether the flag under key is still unset, and sets it. */
    private static boolean firstTime(Context context, String key) {
        // An unset key reads as true: the first call returns true and stores false, and every
        // later call returns false.
        boolean first = getBoolean(context, key, true);
        if (first)
            putBoolean(context, key, false);
        return first;
    }

    public static int GetCoinsCount(Context context) {
        return getInt(context, "coins_count", 0);
    }

    public static void SetCoinsCount(Context context, int count) {
        putInt(context, "coins_count", count);
    }

    /** Adds coins and returns the new count; coins won also count for the rating. */
    public static int AddCoinsCount(Context context, int count) {
        // Example: 10 coins plus 5 stores and returns 15, and rating_money grows by 5; a negative
        // count lowers the coins but leaves the rating as it was.
        int coins = GetCoinsCount(context) + count;
        SetCoinsCount(context, coins);
        if (count > 0)
            SetRatingMoney(context, GetRatingMoney(context) + count);
        return coins;
    }

    public static void DecreaseCoinsCount(Context context, int count) {
        // Subtracts with no floor: taking 5 from 3 stores -2.
        SetCoinsCount(context, GetCoinsCount(context) - count);
    }

    public static Integer GetRatingMoney(Context context) {
        return getInt(context, "rating_money", 0);
    }

    public static void SetRatingMoney(Context context, int money) {
        putInt(context, "rating_money", money);
    }

    public static int GetLevel(Context context) {
        // The level defaults to 1 while none has been stored.
        return getInt(context, "level", 1);
    }

    public static void SetLevel(Context context, int level) {
        putInt(context, "level", level);
    }

    /** A solved level also counts towards the rate prompt. */
    public static void AddLevel(Context context) {
        SetLevel(context, GetLevel(context) + 1);
        addInt(context, "rate_count");
    }

    public static long GetLastId(Context context) {
        return prefs(context).getLong("last_id", 0);
    }

    public static void SetLastId(Context context, long id) {
        prefs(context).edit().putLong("last_id", id).apply();
    }

    public static boolean GetSounded(Context context) {
        // Sound is on by default.
        return getBoolean(context, "sound", true);
    }

    public static void SetSoundPreference(Context context, boolean sound) {
        putBoolean(context, "sound", sound);
    }

    /**
     * Reads 0 while no age has been chosen, so isOk and InitAdvert treat a new player as under 13.
     */
    public static int GetSelectedAge(Context context) {
        return getInt(context, "selected_age", 0);
    }

    public static void SetSelectedAge(Context context, int age) {
        putInt(context, "selected_age", age);
    }

    public static boolean GetConsentAsked(Context context) {
        return getBoolean(context, "consent_asked", false);
    }

    public static void SetConsentAccept(Context context, boolean accept) {
        // One edit writes both keys, so consent_asked becomes true whichever answer is stored.
        prefs(context).edit().putBoolean("consent_accept", accept).putBoolean("consent_asked", true).apply();
    }

    public static int GetGiftSize(Context context) {
        return getInt(context, "gift_size", 0);
    }

    public static void SetGiftSize(Context context, int size) {
        putInt(context, "gift_size", size);
    }

    public static long GetPushTime(Context context) {
        return prefs(context).getLong("push_time", 0);
    }

    public static void SetPushTime(Context context, long time) {
        prefs(context).edit().putLong("push_time", time).apply();
    }

    public static int GetAchivWithoutLife(Context context) {
        return getInt(context, "achiv_without_life", 0);
    }

    public static void SetAchivWithoutLife(Context context, int count) {
        putInt(context, "achiv_without_life", count);
    }

    public static void AddAchivWithoutLife(Context context) {
        addInt(context, "achiv_without_life");
    }

    public static int GetAchivFirstAss(Context context) {
        return getInt(context, "achiv_first_ass", 0);
    }

    public static void SetAchivFirstAss(Context context, int count) {
        putInt(context, "achiv_first_ass", count);
    }

    public static void AddAchivFirstAss(Context context) {
        addInt(context, "achiv_first_ass");
    }

    public static int GetAchivUse50(Context context) {
        return getInt(context, "achiv_use50", 0);
    }

    public static void SetAchivUse50(Context context, int count) {
        putInt(context, "achiv_use50", count);
    }

    public static void AddAchivUse50(Context context) {
        addInt(context, "achiv_use50");
    }

    public static int GetAchiv1000Words(Context context) {
        return getInt(context, "achiv_1000_words", 0);
    }

    public static void SetAchiv1000Words(Context context, int count) {
        putInt(context, "achiv_1000_words", count);
    }

    public static void AddAchiv1000Words(Context context) {
        addInt(context, "achiv_1000_words");
    }

    public static boolean isReposted(Context context) {
        return getBoolean(context, "reposted", false);
    }

    public static void SetIsReposted(Context context) {
        putBoolean(context, "reposted", true);
    }

    public static boolean isDisabledAdvert(Context context) {
        return getBoolean(context, "advert_disabled", false);
    }

    public static void DisableAdvert(Context context) {
        putBoolean(context, "advert_disabled", true);
    }

    public static int GetAdvertCount(Context context) {
        return getInt(context, "advert_count", 0);
    }

    public static void AddAdvertCount(Context context, int count) {
        putInt(context, "advert_count", count);
    }

    /** True on the very first start only; the flag is the isFirstStart key. */
    public static boolean FirstStart(Context context) {
        return firstTime(context, "isFirstStart");
    }

    public static boolean FirstStartVer9(Context context) {
        return firstTime(context, "isFirstStartVer9");
    }

    /** Whether the push topic was subscribed before; marks it subscribed from now on. */
    public static boolean isSubscribed(Context context) {
        // The first call finds notSubscribed unset, so firstTime returns true and this returns
        // false; every later call returns true.
        return !firstTime(context, "notSubscribed");
    }

    /** Purchases are open from 13 years on. */
    public static boolean isOk(Context context) {
        return GetSelectedAge(context) >= 13;
    }

    public static boolean isShowPromo(Context context) {
        return !isDisabledAdvert(context);
    }

    public static int GetPackageCount(Context context) {
        // Queries the package manager on each call; ShowRewardedAdvert stores the result in
        // StartPackagesCount.
        return context.getPackageManager().getInstalledPackages(0).size();
    }

    public static void uploadPackages(Context context) {
        ArrayList<String> names = new ArrayList<String>();
        List<PackageInfo> installed = context.getPackageManager().getInstalledPackages(0);
        for (PackageInfo info : installed)
            names.add(info.packageName);
        // packages is replaced only after the whole list has been built.
        packages = names;
    }

    public static void InitAdvert(Activity activity) {
        // Uses the same 13-year cut as isOk; consent_accept, false while never stored, is passed
        // as the last argument to Appodeal.initialize.
        isAppodeal = GetSelectedAge(activity) >= 13;
        if (isAppodeal)
            Appodeal.initialize(activity, APPODEAL_KEY, Appodeal.INTERSTITIAL | Appodeal.BANNER | Appodeal.REWARDED_VIDEO,
                    getBoolean(activity, "consent_accept", false));
        else
            MobileAds.initialize(activity, ADMOB_APP_ID);
    }

    /**
     * Every AdMob request is tagged as child-directed and capped at content rating G.
     */
    private static AdRequest childRequest() {
        Bundle extras = new Bundle();
        extras.putString("max_ad_content_rating", "G");
        return new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .tagForChildDirectedTreatment(true)
                .build();
    }

    /** Appodeal caches its own ads; AdMob's interstitial and rewarded video are loaded here. */
    public static void LoadAdvert(Activity activity) {
        // On the Appodeal path nothing is created here, so interstitialAd and rewardedVideoAd stay
        // null.
        if (isAppodeal)
            return;
        interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(ADMOB_INTERSTITIAL_ID);
        interstitialAd.loadAd(childRequest());
        LoadRewarded(activity);
    }

    public static void LoadRewarded(Activity activity) {
        // Fetches the shared rewarded instance on each call and loads only while isLoaded is
        // false.
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(activity);
        if (!rewardedVideoAd.isLoaded())
            rewardedVideoAd.loadAd(ADMOB_REWARDED_ID, childRequest());
    }

    public static boolean RewardedIsLoaded() {
        if (isAppodeal)
            return Appodeal.isLoaded(Appodeal.REWARDED_VIDEO);
        // A null rewardedVideoAd, before LoadRewarded has run, counts as not loaded.
        return rewardedVideoAd != null && rewardedVideoAd.isLoaded();
    }

    public static void ShowRewardedAdvert(Activity activity) {
        // The package count is recorded before anything shows, even when no AdMob video is ready;
        // in that case nothing is shown and nothing is reported to the caller.
        StartPackagesCount = GetPackageCount(activity);
        if (isAppodeal)
            Appodeal.show(activity, Appodeal.REWARDED_VIDEO);
        else if (RewardedIsLoaded())
            rewardedVideoAd.show();
    }

    public static void ShowAdvert(Activity activity) {
        if (isAppodeal) {
            Appodeal.show(activity, Appodeal.INTERSTITIAL);
        } else if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
            // The next interstitial is requested right after showing, with the same child
            // settings, so one can be ready for the next call.
            interstitialAd.loadAd(childRequest());
        }
    }

    /** A message in the custom_dialog layout with a single button. */
    public static void ShowInfoMessage(Context context, String message, float density) {
        // Builds a new dialog on each call; the cancel button is hidden below, so only the single
        // "bien" button remains.
        final Dialog dialog = new Dialog(context, R.style.cust_dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog);
        AutoResizeTextView text = (AutoResizeTextView) dialog.findViewById(R.id.CustomTextView);
        // Both texts start from 20 scaled by density and shrink until they fit.
        text.setTextSizeFull(20, density);
        text.setTextAutoSize(message);
        AutoResizeTextView ok = (AutoResizeTextView) dialog.findViewById(R.id.dialogButtonCustom);
        ok.setTextSizeFull(20, density);
        ok.setTextAutoSize("bien");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.dialogButtonCancelCustom).setVisibility(View.GONE);
        dialog.show();
    }

    /** One progress dialog at a time: a second call while it shows keeps the first. */
    public static void createAndShowProgress(Activity activity) {
        if (progress != null && progress.isShowing())
            return;
        progress = new Dialog(activity, R.style.cust_dialog);
        progress.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progress.setContentView(R.layout.progressdialog);
        // Not cancelable, so the back key does not dismiss it; closeProgress has to be called.
        progress.setCancelable(false);
        progress.show();
    }

    public static void closeProgress(Activity activity) {
        if (progress != null && progress.isShowing())
            progress.dismiss();
        // Cleared even when the dialog was already hidden, so the next createAndShowProgress
        // builds a new one.
        progress = null;
    }

    public static boolean CheckOnInet(Activity activity) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // A connection still being set up also counts as online; otherwise the message is sized
        // with startDensity, whatever screen calls this.
        if (netInfo != null && netInfo.isConnectedOrConnecting())
            return true;
        ShowInfoMessage(activity, "Pas de connexion Internet", startDensity);
        return false;
    }

    public static void AlphaComeAnimation(View view) {
        // Made visible first so the 300 ms fade from transparent can be seen.
        view.setVisibility(View.VISIBLE);
        AlphaAnimation animation = new AlphaAnimation(0, 1);
        animation.setDuration(300);
        view.startAnimation(animation);
    }

    public static void AlphaOutAnimation(final View view) {
        AlphaAnimation animation = new AlphaAnimation(1, 0);
        animation.setDuration(300);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hidden only when the fade ends; until then the view stays visible and keeps its
                // space.
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(animation);
    }

    /** Sets a drawable or colour resource as the view's own background. */
    public static void setBack(Context context, View view, int resId) {
        view.setBackgroundResource(resId);
    }

    public static void onDestroy(Activity activity) {
        // Dismisses the shared progress dialog when a screen is destroyed, so it does not remain
        // tied to that activity.
        closeProgress(activity);
    }
}
