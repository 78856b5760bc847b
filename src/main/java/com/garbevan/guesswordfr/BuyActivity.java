/*
 * Runs the shop screen of the word game, where the player earns coins in three ways: buying one of
 * four coin packs through the AppCoins billing service, watching a rewarded video from either of
 * two ad networks, or sharing a store link on Facebook once. onCreate puts the billing service
 * into mService, registers the reward and share callbacks, and shows the coin total. A buy tap
 * looks up the product and launches the purchase on a worker thread. onActivityResult, with
 * request code 1001, consumes the purchase and credits the coins through Constant. Leaving goes
 * back to the game or to the start screen, and inProgress makes sure only one transition runs.
 */
package com.garbevan.guesswordfr;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.appcoins.billing.AppcoinsBilling;
import com.appcoins.sdk.billing.helpers.AppcoinsBillingStubHelper;
import com.appcoins.sdk.billing.helpers.IBinderWalletNotInstalled;
import com.appcoins.sdk.billing.helpers.WalletUtils;
import com.appodeal.ads.Appodeal;
import com.appodeal.ads.RewardedVideoCallbacks;
import com.crashlytics.android.Crashlytics;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BuyActivity extends Activity {
    /**
     * Read from the "from_activity" extra; the value 1 sends the back button to GameActivity, and
     * any other value, including the default 0, sends it to StartActivity.
     */
    int from_activity = 0;
    ShareDialog shareDialog;
    CallbackManager callbackManager;
    AppcoinsBilling mService;
    private Boolean videoViewed = false;
    /**
     * Set to true once a screen transition starts; StartGameActivity, LoadStartActivity and
     * onBackPressed return early while it is true, so repeated taps cannot finish the activity
     * twice.
     */
    private Boolean inProgress = false;
    private RewardedVideoAd mRewardedVideoAd;

    /**
     * Product ids sent to the billing service; onActivityResult maps them back to 250, 1000, 3000
     * and 7000 coins, in that order.
     */
    static final String ITEM_SKU1 = "guess_wordfr_coins_250";
    static final String ITEM_SKU3 = "guess_wordfr_coins_1000";
    static final String ITEM_SKU5 = "guess_wordfr_coins_3000";
    static final String ITEM_SKU10 = "guess_wordfr_coins_7000";


    /**
     * Static copy of the connection, so the static startWalletWhenNotInstalled can hand a stub
     * binder to it; each new BuyActivity overwrites it with its own mServiceConn.
     */
    private static volatile ServiceConnection appCoinsServiceConnection = null;
    /**
     * Sets or clears mService, which BuySomething and onActivityResult call; BuySomething does
     * nothing while mService is null.
     */
    ServiceConnection mServiceConn = appCoinsServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is either the real wallet service or the IBinderWalletNotInstalled stub
            // from startWalletWhenNotInstalled, and both are wrapped the same way.
            mService = AppcoinsBillingStubHelper.Stub.asInterface(service);
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Fabric.with(this, new Crashlytics());

        setContentView(R.layout.activity_buy);

        // Appodeal rewarded-video callbacks; only a video watched to the end grants a reward, and
        // the other callbacks are left empty.
        Appodeal.setRewardedVideoCallbacks(new RewardedVideoCallbacks() {
            @Override
            public void onRewardedVideoLoaded(boolean isPrecache) {
                // Called when rewarded video is loaded
            }
            @Override
            public void onRewardedVideoFailedToLoad() {
                // Called when rewarded video failed to load
            }
            @Override
            public void onRewardedVideoShown() {
                // Called when rewarded video is shown
            }
            // The ad SDK may call this off the UI thread, which is why giveAReward posts its
            // dialog to the UI thread.
            @Override
            public void onRewardedVideoFinished(double amount, String name) {
                // Called when rewarded video is viewed until the end
                giveAReward();
            }
            @Override
            public void onRewardedVideoClosed(boolean finished) {
                // Called when rewarded video is closed
            }
            @Override
            public void onRewardedVideoExpired() {
                // Called when rewarded video is expired
            }
            @Override
            public void onRewardedVideoClicked() {
                // Called when rewarded video is clicked
            }
        });

        // Second rewarded-video source from Google Mobile Ads; its onRewarded also calls
        // giveAReward, so either network can grant the same reward.
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);

        mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
            }

            @Override
            public void onRewardedVideoAdOpened() {
            }

            @Override
            public void onRewardedVideoStarted() {
            }

            @Override
            public void onRewardedVideoAdClosed() {
                // Reloading is handed to Constant.LoadRewarded after each close, using this
                // activity as the context.
                Constant.LoadRewarded(BuyActivity.this);
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                giveAReward();
            }


            @Override
            public void onRewardedVideoAdLeftApplication() {
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {
            }

            @Override
            public void onRewardedVideoCompleted() {
            }
        });




        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Scale factor for dialog text, taken from screen height over 580 pixels; for example, a
        // screen 1160 pixels tall gives 2.0.
        Constant.buyDensity = ((float) metrics.heightPixels / 580.0F);

        UpdateCoins();

        // Extras are null when the screen is opened without any, and then from_activity stays 0.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            from_activity = extras.getInt("from_activity");
        }

        Intent serviceIntent = new Intent("com.appcoins.wallet.iab.action.BIND");
        serviceIntent.setPackage(com.appcoins.migrator.Utils.getBillingServicePackageProxy());
        // When no wallet is installed, this connects the stub synchronously, so mService is set
        // before onCreate continues.
        bindServiceProxyWallet(this, serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);

        Appodeal.hide(BuyActivity.this, Appodeal.BANNER);
        Appodeal.hide(BuyActivity.this, Appodeal.BANNER_BOTTOM);

        shareDialog = new ShareDialog(this);
        callbackManager = CallbackManager.Factory.create();
        // These share callbacks fire only because onActivityResult passes every result to
        // callbackManager.
        shareDialog.registerCallback(callbackManager,
                new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        // A successful share shows the 15-coin dialog, records the repost and
                        // hides the button, so the bonus is offered once.
                        GetCoinsForRepost();
                        Constant.SetIsReposted(BuyActivity.this);
                        SetRepostButtonState();
                    }

                    @Override
                    public void onCancel() {
                        Toast.makeText(BuyActivity.this, "Partage annulé", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onError(FacebookException e) {
                        Toast.makeText(BuyActivity.this, "Erreur de partage", Toast.LENGTH_LONG).show();
                    }
                });

        // Hides the button on entry if a share was already recorded in an earlier visit.
        SetRepostButtonState();
    }

    /**
     * INVISIBLE keeps the button's layout space, so the other buttons do not shift after a share.
     */
    public void SetRepostButtonState() {
        ImageButton repostBtn = (ImageButton) findViewById(R.id.shareFacebookBtn);
        if (repostBtn != null) {
            if (Constant.isReposted(BuyActivity.this)) {
                repostBtn.setVisibility(View.INVISIBLE);
            } else {
                repostBtn.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Checks Constant.isOk first. Then, on a worker thread, it asks the billing service for the
     * product's details; if the reply lists the same id, it gets a buy intent and launches it with
     * request code 1001, which onActivityResult handles. The binder calls are synchronous, so they
     * stay off the UI thread.
     */
    public void BuySomething(final String inapp) {
        playSound(R.raw.button_click);

        if (!Constant.isOk(BuyActivity.this)) {
            Constant.ShowInfoMessage(this, "Achats dans l'appli indisponibles", Constant.buyDensity);
            return;
        }

        ArrayList<String> skuList = new ArrayList<>();
        skuList.add(inapp);
        final Bundle querySkus = new Bundle();
        querySkus.putStringArrayList("ITEM_ID_LIST", skuList);

        // A one-element array lets the anonymous Runnable assign the reply.
        final Bundle[] skuDetails = new Bundle[1];

        Thread buyThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // With no bound service yet, the tap is silently ignored.
                    if (mService == null) {
                        return;
                    }

                    // Billing API version 3 with product type "inapp"; a RESPONSE_CODE of 0 means
                    // success.
                    skuDetails[0] = mService.getSkuDetails(3, getPackageName(), "inapp", querySkus);

                    int response = skuDetails[0].getInt("RESPONSE_CODE");

                    if (response == 0) {
                        ArrayList<String> responseList = skuDetails[0].getStringArrayList("DETAILS_LIST");

                        for (String thisResponse : responseList) {
                            JSONObject object = new JSONObject(thisResponse);
                            String sku = object.getString("productId");

                            // Only the requested id moves on to purchase, even if the reply lists
                            // others.
                            if (sku.equals(inapp)) {

                                // For example
                                // "inapp:com.garbevan.guesswordfr:guess_wordfr_coins_250";
                                // onActivityResult builds the same string as the consume token.
                                String devPayload = "inapp:" + getPackageName() + ":" + inapp;

                                Bundle bundle = mService.getBuyIntent(3, getPackageName(), sku, "inapp", appendPayload(devPayload));
                                com.appcoins.migrator.Utils.addEventPurchaseIntent(getPackageName(), sku);

                                PendingIntent pendingIntent = (PendingIntent) bundle.getParcelable("BUY_INTENT");

                                // Without a pending intent, no purchase UI appears and nothing is
                                // reported.
                                if (pendingIntent == null) {
                                    return;
                                }

                                // Started from the worker thread; the result comes back to
                                // onActivityResult under request code 1001.
                                startIntentSenderForResult(pendingIntent.getIntentSender(),
                                        1001, new Intent(), 0, 0, 0);

                            }
                        }
                    }
                } catch (RemoteException | JSONException | IntentSender.SendIntentException e) {
                    // TODO: add logs
                }
            }

            private String appendPayload(String devPayload) {
                if (devPayload != null && devPayload.isEmpty() == false) {
                    return "appcoins://appcoins.io?address=YOUR_WALLET_ADDRESS&payload=" + devPayload;
                }
                return "appcoins://appcoins.io?address=YOUR_WALLET_ADDRESS";
            }
        });
        buyThread.start();
    }

    /**
     * Layout click handlers: buttons 1 to 4 buy the 250, 1000, 3000 and 7000 coin packs.
     */
    public void buyClick1(View view) {
        BuySomething(ITEM_SKU1);
    }

    public void buyClick2(View view) {
        BuySomething(ITEM_SKU3);
    }

    public void buyClick3(View view) {
        BuySomething(ITEM_SKU5);
    }

    public void buyClick4(View view) {
        BuySomething(ITEM_SKU10);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the Facebook callback manager first so the share callbacks can
        // fire; purchase results are handled below.
        callbackManager.onActivityResult(requestCode, resultCode, data);


        if (requestCode == 1001) {
            // A cancelled purchase can return no data at all.
            if (data == null) {
                return;
            }

            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");

            // Only RESULT_OK credits coins; any other result code is ignored.
            if (resultCode == RESULT_OK) {
                try {
                    JSONObject jo = new JSONObject(purchaseData);
                    String sku = jo.getString("productId");

                    String token = "inapp:" + getPackageName() + ":" + sku;
                    // The purchase is consumed before coins are credited, so the pack can be
                    // bought again; if consumePurchase throws RemoteException, no coins are added.
                    mService.consumePurchase(3, getPackageName(), token);

                    // A product id that matches none of the four constants credits nothing.
                    if (sku.equals(ITEM_SKU1)) {
                        BuyCoins(250);
                    }
                    if (sku.equals(ITEM_SKU3)) {
                        BuyCoins(1000);
                    }
                    if (sku.equals(ITEM_SKU5)) {
                        BuyCoins(3000);
                    }
                    if (sku.equals(ITEM_SKU10)) {
                        BuyCoins(7000);
                    }
                } catch (JSONException | RemoteException e) {
                    // TODO: add logs
                }
            }
        }
    }

    /**
     * Time of the last accepted share tap, on the elapsedRealtime clock.
     */
    long sendCertClickTime = 0;
    public void SendLinkToFacebook(View view) {
        // исключить двойное нажатие!
        if (SystemClock.elapsedRealtime() - sendCertClickTime < 3000) {
            return;
        }
        sendCertClickTime = SystemClock.elapsedRealtime();

        try {
            // Shares the store page link with a campaign referrer and a fixed hashtag.
            ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=com.garbevan.guesswordfr&referrer=utm_source%3Dourapp%26utm_medium%3Dfacebook"))
                .setShareHashtag(new ShareHashtag.Builder()
                        .setHashtag("#GuessTheWordFrenchAndroid")
                        .build())
                .build();
            shareDialog.show(content);
        } catch (Exception e) {
            // Any exception while building or showing the dialog gives this same message.
            Toast.makeText(BuyActivity.this, "Vous n'avez pas l'application Facebook", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Plays the coin sound, adds the coins, refreshes the label and calls Constant.DisableAdvert,
     * so every completed pack purchase also turns off ads.
     */
    private void BuyCoins(int count) {
        playSound(R.raw.coin);

        Constant.AddCoinsCount(this, count);
        UpdateCoins();
        Constant.DisableAdvert(this);
    }

    /**
     * Can be called from either ad SDK's callback thread; the dialog itself is built on the UI
     * thread.
     */
    private void giveAReward() {
        videoViewed = false;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ShowInfoCoins();
            }
        });
    }

    /**
     * Shows a dialog that cannot be cancelled; the coins are added only when the player taps its
     * button.
     */
    public void ShowInfoCoins() {
        playSound(R.raw.dialog);

        final Dialog dialog = new Dialog(BuyActivity.this, R.style.cust_dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.winner_dialog);
        dialog.setCancelable(false);

        // The default is 5 coins with a coin image. If the stored package count has grown past a
        // positive StartPackagesCount, it is 25 coins with the tip image, and the baseline is
        // raised, so each increase pays once. For example, a baseline of 3 and a count of 4 give
        // 25 coins, and the baseline becomes 4.
        Boolean bPacket = false;
        int countLife = 5;
        if (Constant.StartPackagesCount > 0) {
            int newPackagesCount = Constant.GetPackageCount(this);
            if (newPackagesCount > Constant.StartPackagesCount) {
                Constant.StartPackagesCount = newPackagesCount;
                bPacket = true;
                countLife = 25;
            }
        }

        TextView WinnerCount = (TextView) dialog.findViewById(R.id.WinnerCount);
        if (WinnerCount != null) {
            WinnerCount.setText(" " + String.valueOf(countLife));
        }

        ImageView WinnerImage = (ImageView) dialog.findViewById(R.id.WinnerImage);
        if (WinnerImage != null) {
            if (bPacket) {
                WinnerImage.setImageResource(R.drawable.tip_open_one);
            } else {
                WinnerImage.setImageResource(R.drawable.coin);
            }
        }

        // A final copy so the click listener can read the chosen amount.
        final int FinalCountLife = countLife;

        AutoResizeTextView Ok = (AutoResizeTextView) dialog.findViewById(R.id.WinnerButtonInfo);
        if (Ok != null) {
            // Text size 20 scaled by buyDensity, to match the screen height.
            Ok.setTextSizeFull(20, Constant.buyDensity);
            Ok.setTextAutoSize("bien");
            Ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before crediting, so each tap credits only once.
                    dialog.dismiss();

                    playSound(R.raw.coin);

                    Constant.AddCoinsCount(BuyActivity.this, FinalCountLife);
                    UpdateCoins();
                }
            });
        }

        dialog.show();
    }

    /**
     * Same dialog layout as ShowInfoCoins, with a fixed 15 coins and the coin image, credited when
     * the button is tapped.
     */
    private void GetCoinsForRepost() {
        playSound(R.raw.coin);

        final Dialog dialog = new Dialog(BuyActivity.this, R.style.cust_dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.winner_dialog);
        dialog.setCancelable(false);

        final int countLife = 15;

        TextView WinnerCount = (TextView) dialog.findViewById(R.id.WinnerCount);
        if (WinnerCount != null) {
            WinnerCount.setText(" " + String.valueOf(countLife));
        }

        ImageView WinnerImage = (ImageView) dialog.findViewById(R.id.WinnerImage);
        if (WinnerImage != null) {
            WinnerImage.setImageResource(R.drawable.coin);
        }

        AutoResizeTextView Ok = (AutoResizeTextView) dialog.findViewById(R.id.WinnerButtonInfo);
        if (Ok != null) {
            Ok.setTextSizeFull(20, Constant.buyDensity);
            Ok.setTextAutoSize("bien");
            Ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                    playSound(R.raw.coin);

                    Constant.AddCoinsCount(BuyActivity.this, countLife);
                    UpdateCoins();
                }
            });
        }

        dialog.show();
    }

    /**
     * Tells the player when there is no connection, so callers only need to return on false.
     */
    private Boolean CheckOnline() {
        if (isOnline()) {
            return true;
        }

        Constant.ShowInfoMessage(this, "Pas de connexion Internet", Constant.buyDensity);

        return false;
    }

    /**
     * Checks for a connection, then asks Constant.ShowRewardedAdvert to show a video; the reward
     * arrives later through the ad callbacks registered in onCreate.
     */
    public void onRewardedViewDisplay(View v) {
        playSound(R.raw.button_click);

        if (!CheckOnline()) {
            return;
        }

        Constant.ShowRewardedAdvert(BuyActivity.this);
    }

    private boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // No active network gives null; a network that is still connecting already counts as
        // online.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * Finishes this screen and opens GameActivity with the stored last id and level.
     */
    public void StartGameActivity() {
        if (inProgress) {
            return;
        }
        playSound(R.raw.button_click);

        // Set before finish, so later back presses or taps return early.
        inProgress = true;
        finish();

        long lastId = Constant.GetLastId(this);
        int level = Constant.GetLevel(this);

        Intent intent = new Intent(this, GameActivity.class);
        intent.putExtra("last_id", lastId);
        intent.putExtra("level", level);
        startActivity(intent);
        overridePendingTransition(R.animator.enter_anim, R.animator.exit_anim);
    }

    /**
     * Plays nothing when sound is turned off in the stored settings.
     */
    private void playSound(Integer res) {
        if (!Constant.GetSounded(this)) {
            return;
        }
        CustomSoundPool.playSound(res);
    }

    /**
     * super is not called, so back never just closes the screen; it always opens one of the two
     * other screens.
     */
    @Override
    public void onBackPressed() {
        if (inProgress) {
            return;
        }

        if (from_activity == 1) {
            StartGameActivity();
        } else {
            LoadStartActivity();
        }
    }

    /**
     * Same guard-and-finish steps as StartGameActivity, but it opens StartActivity with no extras.
     */
    public void LoadStartActivity() {
        if (inProgress) {
            return;
        }
        playSound(R.raw.button_click);

        inProgress = true;
        finish();

        Intent intent = new Intent(this, StartActivity.class);
        startActivity(intent);
        overridePendingTransition(R.animator.enter_anim, R.animator.exit_anim);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Reads the stored count and sets the label on the UI thread, so it can be called from any
     * thread.
     */
    private void UpdateCoins() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AutoResizeTextView Bonuscount = (AutoResizeTextView) findViewById(R.id.buy_coinscount);
                int coinscount = Constant.GetCoinsCount(BuyActivity.this);
                if (Bonuscount != null) {
                    Bonuscount.setTextAutoSize(String.valueOf(coinscount));
                }
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Any exception is swallowed, so a failing step skips the cleanup steps after it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            // Unbinds only when a service or stub was connected; with a null mService, the unbind
            // step is skipped.
            if (mService != null) {
                com.appcoins.migrator.Utils.unbindServiceProxyWallet(this, mServiceConn);
            }

            ((App) getApplication()).unloadBackground(findViewById(R.id.buy_head));

            Constant.onDestroy(this);


        } catch (Exception ex) {
            // ignored
        }
    }

    /**
     * Returns true when the stub is used or bindService succeeds, and false if an exception is
     * thrown.
     */
    private static boolean bindServiceProxyWallet(Context context, Intent serviceIntent, ServiceConnection serviceConnection, int flags) {
        boolean isBind = false;

        try {
            // Without an installed wallet, connect a stub binder instead of binding the service
            if (!WalletUtils.hasWalletInstalled()) {
                isBind = true;
                // Sets isBind to true, because the stub is connected directly, without binding.
                startWalletWhenNotInstalled();
            } else {
                isBind = context.bindService(serviceIntent, serviceConnection, flags);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isBind;
    }

    /**
     * Calls the stored static connection directly, with an IBinderWalletNotInstalled binder and an
     * empty ComponentName, which onServiceConnected does not read.
     */
    private static void startWalletWhenNotInstalled() {
        ComponentName componentName = new ComponentName("", "");
        IBinderWalletNotInstalled walletIBinder = new IBinderWalletNotInstalled();

        appCoinsServiceConnection.onServiceConnected(componentName, walletIBinder);
    }
}
