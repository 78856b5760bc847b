/*
 * Drives the game's start screen: it shows the play, shop and settings entry points and runs a
 * fixed series of first-launch and per-launch checks when the activity is created. onCreate grants
 * starter coins, pending gift coins and the daily reward, and may show the rating prompt. It then
 * asks for the player's age, which decides whether ad-tracking consent is requested and whether
 * game-service tiles stay visible. Background threads fetch the REST server link and a
 * cross-promotion entry from DynamoDB and write them into static fields on Constant. The save,
 * restore and contact dialogs send their data through the Retrofit service held in restService.
 * The inProgress flag blocks most entry points once the activity has started leaving.
 */
package com.garbevan.guesswordfr;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.ParseException;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garbevan.guesswordfr.dbClasses.RestoreProgressInfo;
import com.garbevan.guesswordfr.dbClasses.RestoreProgressResult;
import com.garbevan.guesswordfr.dbClasses.SaveProgressInfo;
import com.garbevan.guesswordfr.dbClasses.SaveProgressResult;
import com.garbevan.guesswordfr.dbClasses.SimpleResult;
import com.garbevan.guesswordfr.dbClasses.WriteToUsInfo;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBScanExpression;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.PaginatedScanList;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient;
import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.amazonaws.services.dynamodbv2.model.ScanRequest;
import com.amazonaws.services.dynamodbv2.model.ScanResult;
import com.appodeal.ads.Appodeal;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.messaging.FirebaseMessaging;

import io.fabric.sdk.android.Fabric;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Entry screen of the game; much of its state lives in static fields on Constant and in the
 * default SharedPreferences, so other screens see what it writes.
 */
public class StartActivity extends Activity {
    /**
     * Built first in onCreate and replaced by ServerLoaded or by LoadLink's error path once the
     * server link is known; the save, restore and contact calls use whatever instance is current
     * when they run.
     */
    RestService restService;
    /**
     * Game-service helper; GoToLeaders and GoToAchievments set its isRating/isAchiv flags before
     * opening a screen, and onActivityResult passes results back to it.
     */
    CustomPlayService playService;

    /**
     * Holder for one advert entry, read by BuildAdvertLayout; an id of "-1" makes that method
     * replace link, package_name and text with this app's own rating card.
     */
    public class adverts {
        public String id;
        public int lang;
        public String text;
        public int priority;
        public String package_name;
        public String image;
        public String link;
    }

    /**
     * Set true just before the activity finishes to open another screen; most click handlers and
     * onBackPressed return early while it is set, so a second tap cannot start a second
     * transition.
     */
    private Boolean inProgress = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created here so the dialogs have a service before LoadLink or ServerLoaded replace it.
        restService = new RestService();
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.start_activity);

        // A caller can pass showMessage to show the "all levels finished" notice further down.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            showMessage = extras.getBoolean("showMessage");
        }

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Scale factor used across the app to size text and views: the screen height in pixels
        // divided by 580. For example, 1160 px gives 2.0, so the restore field's 25 becomes 50 px.
        Constant.startDensity = (metrics.heightPixels / 580.0f);

        // Subscribes to a push topic named after the package unless Constant reports that this was
        // already done.
        if (!Constant.isSubscribed(this)) {
            FirebaseMessaging.getInstance().subscribeToTopic(getPackageName());
        }

        playService = new CustomPlayService();

        AutoResizeTextView startPlaygame = (AutoResizeTextView) this.findViewById(R.id.start_playgame);
        if (startPlaygame != null) {
            startPlaygame.setTextAutoSize("jouer");
            startPlaygame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StartGameActivity(v);
                }
            });
        }

        // Hides both banner positions, so no banner is visible on this screen.
        Appodeal.hide(this, Appodeal.BANNER);
        Appodeal.hide(this, Appodeal.BANNER_BOTTOM);

        SharedPreferences prefen = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefen.edit();

        // A one-time reset: when Constant reports the version-9 first start, the stored
        // last_saved_id goes back to 0.
        if (Constant.FirstStartVer9(this)) {
            editor.putLong("last_saved_id", 0);
            editor.apply();
        }

        // Uses the field read from the intent extras above; it stays false when no extras were
        // passed.
        if (showMessage == true) {
            Constant.ShowInfoMessage(this, "Vous avez terminé tous les niveaux disponibles. D'autres sont à venir prochainement !", Constant.startDensity);
        }

        // The shortcut is only added once isFirstStart has been explicitly set to false elsewhere,
        // so a fresh install with the default true skips it. ShortCutCreated then keeps it from
        // being added again.
        if (!prefen.getBoolean("ShortCutCreated", false) && !prefen.getBoolean("isFirstStart", true)) {
            addShortcut();
            editor.putBoolean("ShortCutCreated", true);
            editor.commit();
        }

        // The rating prompt needs every condition at once: a network, checkPrefer (never asked, or
        // the app version changed), level 20 or more, and rate_count of at least 20. "Ask later"
        // sets rate_count back to 0.
        int rateCount = prefen.getInt("rate_count", 0);
        if (isOnline() && checkPrefer() && Constant.GetLevel(this) >= 20 && rateCount >= 20) {
            AskRate(null);
        }

        // Starter bonus of 25 coins, given when Constant reports a first start.
        if (Constant.FirstStart(this)) {
            Constant.AddCoinsCount(this, 25);
        }

        // On API 23 and above, the promo and the server link are fetched on background threads.
        if (android.os.Build.VERSION.SDK_INT > 22) {
            LoadAdvert();
        }

        if (android.os.Build.VERSION.SDK_INT > 22) {
            if (!Constant.ServerLoaded) {
                LoadLink();
            }
        } else {
            if (!Constant.ServerLoaded) {
                Constant.ServerLink = Constant.FixedServerLink;
                ServerLoaded();
            }
        }

        // A pending gift is shown, added to the coin balance and then zeroed, so it is paid out
        // once.
        int gotcoins = Constant.GetGiftSize(this);
        if (gotcoins > 0) {
            ShowInfoCoinsMessage(gotcoins);
            Constant.AddCoinsCount(this, gotcoins);
            Constant.SetGiftSize(this, 0);
        }

        // The daily reward waits until consent has been asked. On the launch where the consent
        // flow first runs, this check has already passed, so the reward comes on a later launch.
        if (Constant.GetConsentAsked(this)) {
            CheckDailyReward();
        }

        // Runs last, so the age dialog opens over anything shown above.
        CheckOnAge();
    }

    /**
     * An age of 0 means none has been chosen yet; in that case the dialog asks for one, and
     * otherwise the consent and ad setup runs straight away.
     */
    private void CheckOnAge() {
        int age = Constant.GetSelectedAge(this);

        if (age == 0) {
            ShowAgeDialog();
        } else {
            AfterAgeEvent();
        }
    }

    private void ShowAgeDialog() {
        // The dialog cannot be cancelled, so it stays until a non-zero age is confirmed.
        final Dialog dialog = new Dialog(this, R.style.cust_dialog_promo);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_age);
        dialog.setCancelable(false);

        final AutoResizeTextView dialogAgeCount = (AutoResizeTextView) dialog.findViewById(R.id.dialogAgeCount);
        final HorisontalSeekBar dialogAgeSeekBar = (HorisontalSeekBar) dialog.findViewById(R.id.dialogAgeSeekBar);
        final AutoResizeTextView dialogAgeConfirm = (AutoResizeTextView) dialog.findViewById(R.id.dialogAgeConfirm);
        AutoResizeTextView dialogAgeHeader = (AutoResizeTextView) dialog.findViewById(R.id.dialogAgeHeader);

        if (dialogAgeCount != null)
            dialogAgeCount.setTextSizeFull(45, Constant.startDensity);
        if (dialogAgeHeader != null)
            dialogAgeHeader.setTextSizeFull(30, Constant.startDensity);

        if (dialogAgeSeekBar != null) {
            // Starts at 0, so the confirm button only becomes usable after the player moves the
            // slider.
            dialogAgeSeekBar.setProgress(0);
            dialogAgeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    playSound(R.raw.button_click);

                    String progressStr;

                    // The top value is shown as "60+". For example, progress 60 shows "60+" and 25
                    // shows "25".
                    if (progress == 60) {
                        progressStr = "60+";
                    } else {
                        progressStr = String.valueOf(progress);
                    }

                    if (dialogAgeCount != null) {
                        dialogAgeCount.setTextAutoSize(progressStr);
                    }

                    if (dialogAgeConfirm != null) {
                        // Confirm is disabled while the value is 0, the "no age chosen" marker
                        // that CheckOnAge tests.
                        if (progress == 0) {
                            dialogAgeConfirm.setEnabled(false);
                        } else {
                            dialogAgeConfirm.setEnabled(true);
                        }
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
        }

        String ppLink = "https://policy.example/privacy";
        String policyCheck = "J'ai lu et j'accepte la <a href='" + ppLink + "'>Politique de confidentialité</a>";
        AutoResizeTextView dialogAgePolicy = (AutoResizeTextView) dialog.findViewById(R.id.dialogAgePolicy);
        if (dialogAgePolicy != null) {
            dialogAgePolicy.setTextSizeFull(20, Constant.startDensity);
            dialogAgePolicy.setClickable(true);
            dialogAgePolicy.setMovementMethod(LinkMovementMethod.getInstance());
            dialogAgePolicy.setTextAutoSize(Html.fromHtml(policyCheck));
        }

        if (dialogAgeConfirm != null) {
            dialogAgeConfirm.setTextSizeFull(20, Constant.startDensity);
            dialogAgeConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The value is checked again here because a missing slider yields 0, which
                    // must not be stored as an age.
                    int ageVal = (dialogAgeSeekBar != null)?dialogAgeSeekBar.getProgress():0;

                    if (ageVal == 0)
                        return;

                    playSound(R.raw.button_click);
                    // The age is stored before AfterAgeEvent runs, because that method reads it
                    // back from Constant rather than taking it as a parameter.
                    Constant.SetSelectedAge(StartActivity.this, ageVal);

                    AfterAgeEvent();

                    dialog.cancel();
                }
            });
        }

        dialog.show();
    }

    /**
     * Applies the stored age. Under 13, the game-service tiles are hidden and consent is recorded
     * as refused without asking. From 13 up, the tracking dialog is shown if consent was never
     * asked. If consent was already asked, ads are initialised here.
     */
    private void AfterAgeEvent() {
        int age = Constant.GetSelectedAge(this);

        if (age < 13) {
            HideGameServices();
        }

        if (!Constant.GetConsentAsked(this)) {

            if (age < 13) {
                Constant.SetConsentAccept(this, false);
            } else {
                ShowAdTrackingDialog(null);
            }

        } else {
            // Ads are only initialised on this branch. When consent is asked during this call,
            // initialisation is left to whatever Constant does on a later launch.
            Constant.InitAdvert(this);
        }
    }

    /**
     * Removes the leaderboard and achievements tiles from the layout, using GONE rather than
     * INVISIBLE.
     */
    private void HideGameServices() {
        SquareLayoutHorisontal achiv_button = (SquareLayoutHorisontal) findViewById(R.id.start_achiv_square);
        if (achiv_button != null) {
            achiv_button.setVisibility(View.GONE);
        }

        SquareLayoutHorisontal leader_button = (SquareLayoutHorisontal) findViewById(R.id.start_leader_square);
        if (leader_button != null) {
            leader_button.setVisibility(View.GONE);
        }
    }

    /**
     * 86,400,000 ms, which fits in an int. It turns a difference between two midnights into a day
     * count.
     */
    int dayInMillConst = 1 * 24 * 60 * 60 * 1000;

    /**
     * Coins for days 1 to 6 of a streak, indexed by day count minus 1. For example, day 4 of a
     * streak gives 10.
     */
    int[] coinsRewards = {3, 5, 7, 10, 15, 20};

    /**
     * Works out the login streak from two prefs: rewardedLastDate holds the midnight of the last
     * rewarded day, and rewardedDayCount holds the streak length.
     */
    private void CheckDailyReward() {
        SharedPreferences prefen = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefen.edit();

        long lastDate = prefen.getLong("rewardedLastDate", 0);
        long dayCount = prefen.getLong("rewardedDayCount", 0);

        Date currentTime = Calendar.getInstance().getTime();

        // Formatting and then parsing with a day-only pattern drops the time of day, leaving
        // today's local midnight, so differences between stored dates are whole days.
        DateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        try {
            String st = format.format(currentTime);

            Date parsedTime = format.parse(st);

            long diffInMcs = parsedTime.getTime() - lastDate;
            // Example: last reward yesterday gives a difference of 1. On a first run lastDate is
            // 0, so the difference is very large and the streak starts at 1.
            long daysDiff = diffInMcs / dayInMillConst;

            // Already rewarded today, so nothing is stored and no dialog is shown.
            if (daysDiff == 0)
                return;

            // Today is recorded before the reward is shown, so reopening the screen the same day
            // returns early above.
            editor.putLong("rewardedLastDate", parsedTime.getTime());
            editor.apply();

            // Consecutive day: the streak grows and wraps after 6. Example: count 6 becomes 7,
            // which is reset to 1 and pays 3 coins.
            if (daysDiff == 1) {
                dayCount++;
                if (dayCount > 6)
                    dayCount = 1;
            } else if (daysDiff > 1) {
                // One or more days were missed, so the streak starts again at day 1.
                dayCount = 1;
            }

            editor.putLong("rewardedDayCount", dayCount);
            editor.apply();

            // Converts the 1-based streak day into the 0-based index used by coinsRewards and the
            // six day views.
            ShowDailyDialog((int) dayCount - 1);

        } catch (ParseException e) {
            e.printStackTrace();
        } catch (java.text.ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Set while the daily panel is visible and cleared by its close button.
     */
    Boolean dailyDialogOpen = false;
    /**
     * Guards the one-time ViewStub inflation. Once inflated, the stub is replaced in the layout
     * and cannot be found by its id again.
     */
    Boolean dailyInflated = false;

    private void ShowDailyDialog(int dayIndex) {
        if (!dailyInflated) {
            dailyInflated = true;

            ViewStub stub = (ViewStub) findViewById(R.id.daily_stub);
            stub.inflate();
        }

        // The inflated panel is found by its own id on every call, whether or not this call did
        // the inflating.
        final LinearLayout dialog = (LinearLayout) findViewById(R.id.dailyDialog);
        if (dialog == null)
            return;

        playSound(R.raw.coin);
        // Coins are credited before the day views are checked, so the reward is paid even if the
        // view lookups below end the method early.
        Constant.AddCoinsCount(this, coinsRewards[dayIndex]);

        AutoResizeTextView daileHeader = (AutoResizeTextView) dialog.findViewById(R.id.dialog_daily_header);
        if (daileHeader != null) {
            daileHeader.setTextSizeFull(20, Constant.startDensity);
            daileHeader.setTextAutoSize("Récompense quotidienne");
        }

        AutoResizeTextView dialog_daily_close = (AutoResizeTextView) dialog.findViewById(R.id.dialog_daily_close);
        if (dialog_daily_close != null) {
            dialog_daily_close.setTextSizeFull(20, Constant.startDensity);
            dialog_daily_close.setTextAutoSize("fermer");
            dialog_daily_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playSound(R.raw.button_click);
                    // The panel is faded out rather than removed, so a later call can show it
                    // again.
                    Constant.AlphaOutAnimation(dialog);
                    dailyDialogOpen = false;
                }
            });
        }

        final AutoResizeTextView dialog_daily_text1 = (AutoResizeTextView) dialog.findViewById(R.id.dialog_daily_text1);
        final AutoResizeTextView dialog_daily_text2 = (AutoResizeTextView) dialog.findViewById(R.id.dialog_daily_text2);
        final AutoResizeTextView dialog_daily_text3 = (AutoResizeTextView) dialog.findViewById(R.id.dialog_daily_text3);
        final AutoResizeTextView dialog_daily_text4 = (AutoResizeTextView) dialog.findViewById(R.id.dialog_daily_text4);
        final AutoResizeTextView dialog_daily_text5 = (AutoResizeTextView) dialog.findViewById(R.id.dialog_daily_text5);
        final AutoResizeTextView dialog_daily_text6 = (AutoResizeTextView) dialog.findViewById(R.id.dialog_daily_text6);

        final ArrayList<AutoResizeTextView> dailyList = new ArrayList<AutoResizeTextView>() {{
            add(dialog_daily_text1);
            add(dialog_daily_text2);
            add(dialog_daily_text3);
            add(dialog_daily_text4);
            add(dialog_daily_text5);
            add(dialog_daily_text6);
        }};

        final FrameLayout dailyShadowFrame1 = (FrameLayout) dialog.findViewById(R.id.dailyShadowFrame1);
        final FrameLayout dailyShadowFrame2 = (FrameLayout) dialog.findViewById(R.id.dailyShadowFrame2);
        final FrameLayout dailyShadowFrame3 = (FrameLayout) dialog.findViewById(R.id.dailyShadowFrame3);
        final FrameLayout dailyShadowFrame4 = (FrameLayout) dialog.findViewById(R.id.dailyShadowFrame4);
        final FrameLayout dailyShadowFrame5 = (FrameLayout) dialog.findViewById(R.id.dailyShadowFrame5);
        final FrameLayout dailyShadowFrame6 = (FrameLayout) dialog.findViewById(R.id.dailyShadowFrame6);

        final ArrayList<FrameLayout> dailyFrameList = new ArrayList<FrameLayout>() {{
            add(dailyShadowFrame1);
            add(dailyShadowFrame2);
            add(dailyShadowFrame3);
            add(dailyShadowFrame4);
            add(dailyShadowFrame5);
            add(dailyShadowFrame6);
        }};

        if (dialog_daily_text1 == null ||
                dialog_daily_text2 == null ||
                dialog_daily_text3 == null ||
                dialog_daily_text4 == null ||
                dialog_daily_text5 == null ||
                dialog_daily_text6 == null ||
                dailyShadowFrame1 == null ||
                dailyShadowFrame2 == null ||
                dailyShadowFrame3 == null ||
                dailyShadowFrame4 == null ||
                dailyShadowFrame5 == null ||
                dailyShadowFrame6 == null)
            return;

        // Hides the shadow cover on every day up to and including today. Example: dayIndex 2
        // uncovers days 1 to 3.
        for (int i = 0; i < dailyFrameList.size(); i++) {
            if (i <= dayIndex)
                dailyFrameList.get(i).setVisibility(View.INVISIBLE);
        }

        // Every day gets its default "Jour n" label first; the next step then overrides today's
        // label.
        for (int i = 0; i < dailyList.size(); i++) {
            dailyList.get(i).setTextSizeFull(15, Constant.startDensity);
            dailyList.get(i).setTextAutoSize("Jour " + (i + 1));
        }

        // dayIndex must be 0 to 5 here to match the six views; CheckDailyReward yields 0 to 5 for
        // the cases it rewards.
        dailyList.get(dayIndex).setTextAutoSize("aujourd'hui");

        Constant.AlphaComeAnimation(dialog);

        dailyDialogOpen = true;
    }

    /**
     * Uploads the current progress and shows the returned code, which RestoreProgressClick can
     * take on another device. It does nothing while the activity is leaving or when Constant
     * reports no internet.
     */
    public void SaveProgressClick(View view) {
        if (inProgress)
            return;
        if (!Constant.CheckOnInet(this))
            return;

        Constant.createAndShowProgress(this);

        // SaveGame serialises the local progress to JSON; the server receives it together with
        // this package name.
        SaveGame game = new SaveGame();
        String jsonString = game.createJson(this);

        final SaveProgressInfo info = new SaveProgressInfo();
        info.package_name = getPackageName();
        info.save_data = jsonString;

        Constant.createAndShowProgress(this);

        // Uses the restService current at the moment of the call, which may already be the one
        // rebuilt after the server link loaded.
        restService.getService().SaveProgress(info, new Callback<SaveProgressResult>() {
            @Override
            public void success(SaveProgressResult status, Response response) {
                Constant.closeProgress(StartActivity.this);

                // On success, the progress spinner is closed before the dialog shows the code from
                // the response.
                ShowSaveProgressDialog(status.uniq_code);
            }

            @Override
            public void failure(RetrofitError error) {

                Constant.closeProgress(StartActivity.this);

                Toast t = Toast.makeText(StartActivity.this, "échec de la connexion, veuillez réessayer plus tard", Toast.LENGTH_SHORT);
                t.show();
            }
        });

    }

    /**
     * Shows the restore code on a single auto-sized line so the whole code stays visible.
     */
    private void ShowSaveProgressDialog(String uniqCode) {
        playSound(R.raw.dialog);

        final Dialog dialog = new Dialog(this, R.style.cust_dialog_promo);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_save_progress);

        AutoResizeTextView dialogSaveHeader = (AutoResizeTextView) dialog.findViewById(R.id.dialogSaveHeader);
        if (dialogSaveHeader != null) {
            dialogSaveHeader.setTextSizeFull(20, Constant.startDensity);
            dialogSaveHeader.setTextAutoSize("Mémorisez ou notez ce code. Vous pouvez l'entrer dans les paramètres et restaurer la progression sur un autre appareil.");
        }

        AutoResizeTextView dialogSaveCode = (AutoResizeTextView) dialog.findViewById(R.id.dialogSaveCode);
        if (dialogSaveCode != null) {
            dialogSaveCode.SetSigleLineAutoResize(true);
            dialogSaveCode.setTextSizeFull(25, Constant.startDensity);
            dialogSaveCode.setTextAutoSize(uniqCode);
        }

        AutoResizeTextView dialogSaveOk = (AutoResizeTextView) dialog.findViewById(R.id.dialogSaveOk);
        if (dialogSaveOk != null) {
            dialogSaveOk.SetSigleLineAutoResize(true);
            dialogSaveOk.setTextSizeFull(20, Constant.startDensity);
            dialogSaveOk.setTextAutoSize("bien");
            dialogSaveOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playSound(R.raw.button_click);
                    dialog.dismiss();
                }
            });
        }

        dialog.show();
    }

    /**
     * Asks for a restore code and, when one is entered, requests the saved progress for it from
     * the server.
     */
    private void ShowRestoreProgressDialog() {
        playSound(R.raw.dialog);

        final Dialog dialog = new Dialog(this, R.style.cust_dialog_promo);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_restore_progress);

        AutoResizeTextView dialogRestoreHeader = (AutoResizeTextView) dialog.findViewById(R.id.dialogRestoreHeader);
        if (dialogRestoreHeader != null) {
            dialogRestoreHeader.setTextSizeFull(20, Constant.startDensity);
            dialogRestoreHeader.setTextAutoSize("Entrez le code à partir des paramètres du jeu pour restaurer la progression.");
        }

        EditText dialogRestoreEdit = (EditText) dialog.findViewById(R.id.dialogRestoreEdit);
        if (dialogRestoreEdit != null) {
            dialogRestoreEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, 25 * Constant.startDensity);
        }

        AutoResizeTextView dialogRestoreOk = (AutoResizeTextView) dialog.findViewById(R.id.dialogRestoreOk);
        if (dialogRestoreOk != null) {
            dialogRestoreOk.SetSigleLineAutoResize(true);
            dialogRestoreOk.setTextSizeFull(20, Constant.startDensity);
            dialogRestoreOk.setTextAutoSize("appliquer");
            dialogRestoreOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playSound(R.raw.button_click);

                    final RestoreProgressInfo info = new RestoreProgressInfo();

                    String uniqCode = "";
                    EditText dialogRestoreEdit = (EditText) dialog.findViewById(R.id.dialogRestoreEdit);
                    if (dialogRestoreEdit != null) {
                        // Upper-cased before sending, so a code typed in lower case is sent in
                        // capitals.
                        uniqCode = dialogRestoreEdit.getText().toString().toUpperCase();
                    }
                    info.uniq_code = uniqCode;

                    // An empty code shows a hint and leaves the dialog open for another try.
                    if (uniqCode.equals("")) {
                        Constant.ShowInfoMessage(StartActivity.this, "Entrez le code", Constant.startDensity);
                        return;
                    }

                    // The input dialog is closed before the request, so after a failed request the
                    // player has to open restore again.
                    dialog.dismiss();

                    Constant.createAndShowProgress(StartActivity.this);

                    restService.getService().RestoreProgress(info, new Callback<RestoreProgressResult>() {
                        @Override
                        public void success(RestoreProgressResult status, Response response) {

                            Constant.closeProgress(StartActivity.this);

                            // A reply counts as valid only if the status flag is true and both the
                            // data and the package name are present.
                            if (status.status == false || status.save_data == null || status.package_name == null) {
                                Constant.ShowInfoMessage(StartActivity.this, "Le code de restauration est incorrect", Constant.startDensity);
                                return;
                            }

                            // Rejects a save made by a different app package, so one game's
                            // progress is not loaded into another.
                            if (!status.package_name.equals(getPackageName())) {
                                Constant.ShowInfoMessage(StartActivity.this, "Votre code de restauration ne correspond pas à ce jeu", Constant.startDensity);
                                return;
                            }

                            // SaveGame rebuilds the local levels from the downloaded JSON.
                            SaveGame save = new SaveGame();
                            save.RecreateLevels(status.save_data, StartActivity.this);
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            Constant.closeProgress(StartActivity.this);

                            Toast t = Toast.makeText(StartActivity.this, "échec de la connexion, veuillez réessayer plus tard", Toast.LENGTH_SHORT);
                            t.show();
                        }
                    });
                }
            });
        }

        AutoResizeTextView dialogRestoreCancel = (AutoResizeTextView) dialog.findViewById(R.id.dialogRestoreCancel);
        if (dialogRestoreCancel != null) {
            dialogRestoreCancel.SetSigleLineAutoResize(true);
            dialogRestoreCancel.setTextSizeFull(20, Constant.startDensity);
            dialogRestoreCancel.setTextAutoSize("annuler");
            dialogRestoreCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playSound(R.raw.button_click);
                    dialog.dismiss();
                }
            });
        }

        dialog.show();
    }

    /**
     * Opens the restore dialog unless the activity is already leaving.
     */
    public void RestoreProgressClick(View view) {
        if (inProgress)
            return;

        ShowRestoreProgressDialog();
    }

    /**
     * Pending-gift popup. It cannot be cancelled, so the only way out is the button; onCreate
     * credits the coins itself, so this dialog only displays the amount.
     */
    public void ShowInfoCoinsMessage(int coinsCount) {
        playSound(R.raw.dialog);

        final Dialog dialog = new Dialog(this, R.style.cust_dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.winner_dialog);
        dialog.setCancelable(false);

        TextView WinnerCount = (TextView) dialog.findViewById(R.id.WinnerCount);
        if (WinnerCount != null) {
            WinnerCount.setText(" " + String.valueOf(coinsCount));
        }

        TextView WinnerTextView = (TextView) dialog.findViewById(R.id.WinnerTextView);
        if (WinnerTextView != null) {
            WinnerTextView.setText("Votre bonus :");
        }

        TextView WinnerTextView2 = (TextView) dialog.findViewById(R.id.WinnerTextView2);
        if (WinnerTextView2 != null) {
            WinnerTextView2.setText("Merci de soutenir notre jeu, obtenir des jetons bonus !");
        }

        ImageView WinnerImage = (ImageView) dialog.findViewById(R.id.WinnerImage);
        WinnerImage.setImageResource(R.drawable.coin);

        AutoResizeTextView WinnerButtonInfo = (AutoResizeTextView) dialog.findViewById(R.id.WinnerButtonInfo);
        if (WinnerButtonInfo != null) {
            WinnerButtonInfo.setTextSizeFull(20, Constant.startDensity);
            WinnerButtonInfo.setTextAutoSize("bien");
            WinnerButtonInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    playSound(R.raw.coin);
                }
            });
        }
        dialog.show();
    }

    /**
     * Looks up the REST server link in a DynamoDB table on a background thread; when offline it
     * returns straight away and leaves ServerLoaded false.
     */
    private void LoadLink() {
        if (!isOnline())
            return;

        // Credentials come from a Cognito identity pool; the same region is set on the client
        // below.
        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                getApplicationContext(),
                "us-west-2:SERVER_IDENTITY_POOL_ID",
                Regions.US_WEST_2);

        final AmazonDynamoDBClient ddbClient = new AmazonDynamoDBClient(credentialsProvider);
        ddbClient.setRegion(Region.getRegion(Regions.US_WEST_2));

        Runnable runn = new Runnable() {
            public void run() {
                try {
                    // Scans the whole table with no filter; only the first item is used.
                    ScanRequest scanRequest = new ScanRequest().withTableName("apps_server");

                    ScanResult result = ddbClient.scan(scanRequest);

                    // An empty table falls back to the fixed link built into Constant.
                    if (result.getCount() == 0) {
                        Constant.ServerLink = Constant.FixedServerLink;
                        ServerLoaded();
                        return;
                    }

                    // The link is the string attribute "name" of the first scanned item.
                    Map<String, AttributeValue> item = result.getItems().get(0);
                    AttributeValue name = item.get("name");

                    Constant.ServerLink = name.getS();
                    ServerLoaded();
                } catch (Exception ex) {
                    // Any failure, such as a network, credential or missing-attribute error, falls
                    // back to the fixed link and does the same work as ServerLoaded.
                    Constant.ServerLink = Constant.FixedServerLink;
                    restService = new RestService();
                    Constant.ServerLoaded = true;
                }
            }
        };

        // The scan runs on a plain thread, so onCreate continues without waiting for the link.
        Thread mythread = new Thread(runn);
        mythread.start();
    }

    /**
     * Rebuilds the REST service after Constant.ServerLink is set, then marks the link as loaded so
     * onCreate skips the lookup on later launches of this screen in the same process.
     */
    private void ServerLoaded() {
        restService = new RestService();
        Constant.ServerLoaded = true;
    }

    /**
     * Settings dialog: sound toggle, privacy page, ad-tracking consent, contact form, and saving
     * or restoring progress.
     */
    public void SettingsClick(View view) {
        playSound(R.raw.dialog);

        final Dialog dialog = new Dialog(this, R.style.cust_dialog_promo);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_settings);

        ImageButton dialog_settings_closebtn = (ImageButton) dialog.findViewById(R.id.dialog_settings_closebtn);
        if (dialog_settings_closebtn != null) {
            dialog_settings_closebtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playSound(R.raw.button_click);

                    dialog.cancel();
                }
            });
        }

        final ImageButton dialog_settings_sound = (ImageButton) dialog.findViewById(R.id.dialog_settings_sound);
        if (dialog_settings_sound != null) {
            if (Constant.GetSounded(this)) {
                dialog_settings_sound.setImageResource(R.drawable.set_sound_on_btn);
            } else {
                dialog_settings_sound.setImageResource(R.drawable.set_sound_off_btn);
            }
            dialog_settings_sound.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The preference is flipped before the click sound plays, so the sound follows
                    // the new setting: turning sound off stays silent.
                    Boolean val = !Constant.GetSounded(StartActivity.this);
                    Constant.SetSoundPreference(StartActivity.this, val);
                    playSound(R.raw.button_click);
                    if (val) {
                        dialog_settings_sound.setImageResource(R.drawable.set_sound_on_btn);
                    } else {
                        dialog_settings_sound.setImageResource(R.drawable.set_sound_off_btn);
                    }
                }
            });
        }

        ImageButton dialog_settings_police = (ImageButton) dialog.findViewById(R.id.dialog_settings_police);
        if (dialog_settings_police != null) {
            dialog_settings_police.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playSound(R.raw.button_click);
                    Uri uri = Uri.parse("https://policy.example/privacy");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // If no app can open the privacy page, the exception is ignored and nothing
                    // happens.
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                    }
                }
            });
        }

        ImageButton dialog_settings_ad_tracking = (ImageButton) dialog.findViewById(R.id.dialog_settings_ad_tracking);
        if (dialog_settings_ad_tracking != null) {
            dialog_settings_ad_tracking.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playSound(R.raw.dialog);
                    ShowAdTrackingDialog(null);
                }
            });
        }

        ImageButton dialog_settings_writeus = (ImageButton) dialog.findViewById(R.id.dialog_settings_writeus);
        if (dialog_settings_writeus != null) {
            dialog_settings_writeus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playSound(R.raw.dialog);
                    // The settings dialog is closed before the next dialog opens, so the two never
                    // stack.
                    dialog.cancel();
                    ShowWriteDialog(null);
                }
            });
        }

        ImageButton dialog_settings_saveprogress = (ImageButton) dialog.findViewById(R.id.dialog_settings_saveprogress);
        if (dialog_settings_saveprogress != null) {
            dialog_settings_saveprogress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    SaveProgressClick(null);
                }
            });
        }

        ImageButton dialog_settings_restoreprogress = (ImageButton) dialog.findViewById(R.id.dialog_settings_restoreprogress);
        if (dialog_settings_restoreprogress != null) {
            dialog_settings_restoreprogress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    RestoreProgressClick(null);
                }
            });
        }

        dialog.show();
    }

    /**
     * Contact form. The view argument only decides whether the opening sound plays; settings calls
     * it with null.
     */
    public void ShowWriteDialog(View view) {
        if (view != null) {
            playSound(R.raw.dialog);
        }

        final Dialog dialog = new Dialog(this, R.style.cust_dialog_promo);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_writetous);
        dialog.setCancelable(true);

        AutoResizeTextView writeUsHeader = (AutoResizeTextView) dialog.findViewById(R.id.writeUsHeader);
        if (writeUsHeader != null) {
            writeUsHeader.setTextSizeFull(20, Constant.startDensity);
            writeUsHeader.setTextAutoSize("envoyez-nous un message ou une question");
        }

        AutoResizeTextView writeUsMailHeader = (AutoResizeTextView) dialog.findViewById(R.id.writeUsMailHeader);
        if (writeUsMailHeader != null) {
            writeUsMailHeader.SetSigleLineAutoResize(true);
            writeUsMailHeader.setTextSizeFull(20, Constant.startDensity);
            writeUsMailHeader.setTextAutoSize("courriel :");
        }

        AutoResizeTextView writeUsSend = (AutoResizeTextView) dialog.findViewById(R.id.writeUsSend);
        if (writeUsSend != null) {
            writeUsSend.SetSigleLineAutoResize(true);
            writeUsSend.setTextSizeFull(20, Constant.startDensity);
            writeUsSend.setTextAutoSize("envoyer");
            writeUsSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playSound(R.raw.button_click);

                    EditText textMessage = (EditText) dialog.findViewById(R.id.writeus_message_edit);
                    EditText textMail = (EditText) dialog.findViewById(R.id.writeus_mail_edit);

                    String message = "";
                    String mail = "";

                    if (textMessage != null) {
                        message = textMessage.getText().toString();
                    }

                    if (textMail != null) {
                        mail = textMail.getText().toString();
                    }

                    // Checking and sending are left to WriteToUsClick, which receives the dialog
                    // so it can close it on success.
                    WriteToUsClick(message, mail, dialog);
                }
            });
        }

        AutoResizeTextView writeUsCancel = (AutoResizeTextView) dialog.findViewById(R.id.writeUsCancel);
        if (writeUsCancel != null) {
            writeUsCancel.SetSigleLineAutoResize(true);
            writeUsCancel.setTextSizeFull(20, Constant.startDensity);
            writeUsCancel.setTextAutoSize("Fermer");
            writeUsCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playSound(R.raw.button_click);
                    dialog.cancel();
                }
            });
        }

        EditText writeus_message_edit = (EditText) dialog.findViewById(R.id.writeus_message_edit);
        if (writeus_message_edit != null) {
            writeus_message_edit.setTextSize(TypedValue.COMPLEX_UNIT_PX, 18 * Constant.startDensity);
        }

        EditText writeus_mail_edit = (EditText) dialog.findViewById(R.id.writeus_mail_edit);
        if (writeus_mail_edit != null) {
            writeus_mail_edit.setTextSize(TypedValue.COMPLEX_UNIT_PX, 18 * Constant.startDensity);
        }

        dialog.show();
    }

    /**
     * Sends a contact message. It needs a connection, a non-empty message and a non-empty mail
     * address; when a check fails, the dialog stays open with the text still in it.
     */
    public void WriteToUsClick(String message, String mail, final Dialog dialog) {
        if (!Constant.CheckOnInet(this))
            return;

        // The keyboard is hidden for both fields before any message is shown, so the message is
        // not covered by the keyboard.
        EditText writeus_message_edit = (EditText) dialog.findViewById(R.id.writeus_message_edit);
        if (writeus_message_edit != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.hideSoftInputFromWindow(writeus_message_edit.getWindowToken(), 0);
        }

        EditText writeus_mail_edit = (EditText) dialog.findViewById(R.id.writeus_mail_edit);
        if (writeus_mail_edit != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.hideSoftInputFromWindow(writeus_mail_edit.getWindowToken(), 0);
        }

        // The message is checked before the mail address, so when both are empty only the message
        // hint appears.
        if (message == null || message.isEmpty()) {
            Constant.ShowInfoMessage(this, "la zone de texte du message ne peut pas être vide", Constant.startDensity);
            return;
        }

        if (mail == null || mail.isEmpty()) {
            Constant.ShowInfoMessage(this, "indiquez l'adresse mail pour vous répondre", Constant.startDensity);
            return;
        }

        Constant.createAndShowProgress(this);

        WriteToUsInfo info = new WriteToUsInfo();
        info.package_name = getPackageName();
        info.mail = mail;
        info.message = message;
        // No user account exists here, so the user id is sent as 0.
        info.user_id = 0;

        restService.getService().WriteToUs(info, new Callback<SimpleResult>() {
            @Override
            public void success(SimpleResult retroResult, Response response) {
                Constant.closeProgress(StartActivity.this);

                // The dialog closes only on success; after a failure it stays open with the typed
                // text kept.
                dialog.dismiss();

                Toast t = Toast.makeText(StartActivity.this, "Message envoyé", Toast.LENGTH_SHORT);
                t.show();
            }

            @Override
            public void failure(RetrofitError error) {
                Constant.closeProgress(StartActivity.this);

                Toast t = Toast
                        .makeText(StartActivity.this, "échec de la connexion, veuillez réessayer plus tard", Toast.LENGTH_SHORT);
                t.show();
            }
        });
    }

    /**
     * Consent dialog for personalised ads. Both buttons store the answer through
     * Constant.SetConsentAccept and close the dialog; the view argument is not used.
     */
    public void ShowAdTrackingDialog(View view) {

        final Dialog dialog = new Dialog(this, R.style.cust_dialog_promo);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_limitadtracking);

        AutoResizeTextView dialog_tracking_accept = (AutoResizeTextView) dialog.findViewById(R.id.dialog_tracking_accept);
        if (dialog_tracking_accept != null) {
            dialog_tracking_accept.setTextSizeFull(20, Constant.startDensity);
            dialog_tracking_accept.setTextAutoSize("Oui, j'accepte");
            dialog_tracking_accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playSound(R.raw.button_click);
                    Constant.SetConsentAccept(StartActivity.this, true);
                    dialog.cancel();
                }
            });
        }

        AutoResizeTextView dialog_tracking_notaccept = (AutoResizeTextView) dialog.findViewById(R.id.dialog_tracking_notaccept);
        if (dialog_tracking_notaccept != null) {
            dialog_tracking_notaccept.setTextSizeFull(20, Constant.startDensity);
            dialog_tracking_notaccept.setTextAutoSize("Non, merci");
            dialog_tracking_notaccept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playSound(R.raw.button_click);
                    Constant.SetConsentAccept(StartActivity.this, false);
                    dialog.cancel();
                }
            });
        }

        AutoResizeTextView dialog_adtracking_text = (AutoResizeTextView) dialog.findViewById(R.id.dialog_adtracking_text);
        if (dialog_adtracking_text != null) {
            dialog_adtracking_text.setTextSizeFull(15, Constant.startDensity);
            dialog_adtracking_text.setTextAutoSize("\"Devinez le mot - 5 indices\" personnalise votre expérience publicitaire à l'aide d'Appodeal. Appodeal et ses partenaires peuvent collecter et traiter des données personnelles telles que les identifiants d'appareil, les données de localisation et autres données démographiques ou relatives aux centres d'intérêt pour vous apporter des publicités personnalisées. En consentant à cette expérience améliorée, vous verrez les publicités qu'Appodeal et ses partenaires jugent les plus pertinentes pour vous.\n\nEn acceptant, vous confirmez que vous êtes âgés de plus de 13 ans et souhaitez une expérience publicitaire personnalisée.\n\nSi vous n'êtes pas d'accord, vous verrez tout de même les publicités, mais Appodeal ne collectera pas vos données pour des publicités personnalisées dans cette appli.");
        }

        dialog.show();
    }

    /**
     * A promo is marked as shown by a boolean pref whose key is its package name written twice.
     */
    private Boolean isPromoShowed(String packageName) {
        SharedPreferences prefen = PreferenceManager.getDefaultSharedPreferences(StartActivity.this);
        return prefen.getBoolean(packageName + packageName, false);
    }

    /**
     * Picks one cross-promotion entry on a background thread and stores it in Constant.promo. It
     * favours apps that are not installed and have not been shown, and starts the rotation over
     * once all have been shown.
     */
    private void LoadAdvert() {
        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                getApplicationContext(),
                "us-west-2:PROMO_IDENTITY_POOL_ID",
                Regions.US_WEST_2);

        final AmazonDynamoDBClient ddbClient = new AmazonDynamoDBClient(credentialsProvider);
        final DynamoDBMapper dynamoDBMapper = new DynamoDBMapper(ddbClient);
        ddbClient.setRegion(Region.getRegion(Regions.US_WEST_2));

        Runnable runn = new Runnable() {
            public void run() {
                try {
                    // The list of installed packages is loaded first, so isAppInstalled can use it
                    // below.
                    if (Constant.packages == null)
                        Constant.uploadPackages(StartActivity.this);

                    if (!isOnline())
                        return;

                    SharedPreferences prefen = PreferenceManager.getDefaultSharedPreferences(StartActivity.this);
                    SharedPreferences.Editor edit = prefen.edit();

                    Map<String, AttributeValue> eav = new HashMap<String, AttributeValue>();
                    eav.put(":val1", new AttributeValue().withN(String.valueOf(3))); //current lang
                    eav.put(":val2", new AttributeValue().withN("0"));
                    eav.put(":val3", new AttributeValue().withS(getPackageName()));

                    // The scan keeps entries for the language value 3, with priority above 0, that
                    // target this package.
                    DynamoDBScanExpression scanExpression = new DynamoDBScanExpression()
                            .withFilterExpression("lang = :val1 and priority > :val2 and forPackage = :val3")
                            .withExpressionAttributeValues(eav);

                    PaginatedScanList<promoAndroidClass> result = dynamoDBMapper.scan(promoAndroidClass.class, scanExpression);
                    if (result.size() == 0) {
                        return;
                    }

                    // First pass: take the first entry that is neither installed nor already
                    // shown, and flag it as shown.
                    for (int i = 0; i < result.size(); i++) {
                        promoAndroidClass item = result.get(i);
                        if (isAppInstalled(item.getpackage_name()) || isPromoShowed(item.getpackage_name())) {
                            continue;
                        } else {
                            Constant.promo = item;

                            edit.putBoolean(item.getpackage_name() + item.getpackage_name(), true);
                            edit.apply();
                            break;
                        }
                    }

                    // every promo has been shown once: reset the flags of the apps that are not installed
                    if (Constant.promo == null) {
                        // The reset and the second pass below run only while Constant.promo is
                        // still null, including a value left from an earlier run.
                        for (int i = 0; i < result.size(); i++) {
                            promoAndroidClass item = result.get(i);
                            if (!isAppInstalled(item.getpackage_name())) {
                                edit.putBoolean(item.getpackage_name() + item.getpackage_name(), false);
                                edit.apply();
                            }
                        }
                    }

                    // Second pass: with the flags of uninstalled apps cleared, the first
                    // uninstalled entry in scan order is picked.
                    if (Constant.promo == null) {
                        for (int i = 0; i < result.size(); i++) {
                            promoAndroidClass item = result.get(i);
                            if (isAppInstalled(item.getpackage_name()) || isPromoShowed(item.getpackage_name())) {
                                continue;
                            } else {
                                Constant.promo = item;
                                edit.putBoolean(item.getpackage_name() + item.getpackage_name(), true);
                                edit.apply();
                                break;
                            }
                        }
                    }

                } catch (Exception ex) {
                }
            }
        };
        // Runs off the main thread because DynamoDB calls block on the network; any exception
        // inside is dropped, so no promo is set.
        Thread mythread = new Thread(runn);
        mythread.start();
    }

    /**
     * Returns false when the package list has not been loaded, so every app then counts as not
     * installed.
     */
    private Boolean isAppInstalled(String packname) {
        if (Constant.packages == null)
            return false;
        for (int i = 0; i < Constant.packages.size(); i++) {
            if (Constant.packages.get(i).equals(packname))
                return true;
        }
        return false;
    }

    /**
     * Fills the advert area with one entry; the container, image and text each open the same link.
     */
    private void BuildAdvertLayout(final adverts advert) {
        LinearLayout advert_layout = (LinearLayout) findViewById(R.id.start_advert_layout);
        if (advert_layout == null)
            return;

        final adverts advertFinal = advert;

        // id "-1" turns the card into this app's own rating card and sets isAsked, which stops the
        // rating prompt until checkPrefer sees a new version code.
        if (advert.id.equals("-1")) {
            SharedPreferences prefen = PreferenceManager.getDefaultSharedPreferences(StartActivity.this);
            SharedPreferences.Editor edit = prefen.edit();

            edit.putBoolean("isAsked", true);
            edit.apply();

            advert.link = "market://details?id=" + getPackageName();
            advert.package_name = getPackageName();
            advert.text = "support the project by rating and giving feedback it on google play!";
        }

        advert_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdvertClick(advertFinal.link);
            }
        });

        ImageButton advert_image = (ImageButton) findViewById(R.id.advert_image);
        advert_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdvertClick(advertFinal.link);
            }
        });
        advert_image.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // The rating card uses a bundled logo; any other advert's image is loaded from its URL,
        // with a progress drawable shown until it arrives.
        if (advert.id.equals("-1"))
            advert_image.setImageResource(R.drawable.logo_rate);
        else
            new ImageLoader(getApplicationContext()).DisplayImage(advert.image, R.drawable.progress, advert_image);

        TextView advert_text = (TextView) findViewById(R.id.advert_text);
        advert_text.setText(advert.text);
        advert_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdvertClick(advertFinal.link);
            }
        });
    }

    /**
     * Opens a link in whatever app handles it; if none can, the click does nothing.
     */
    public void AdvertClick(String link) {
        playSound(R.raw.button_click);
        Uri uri = Uri.parse(link);

        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }

    /**
     * Set while the rating panel is visible; CloseRateDialog clears it.
     */
    Boolean rateDialogOpen = false;
    /**
     * Guards the one-time ViewStub inflation, as for the daily panel.
     */
    Boolean rateDialogInflated = false;

    /**
     * Shows the rating panel; onCreate calls it with null so no sound plays, while a tap passes
     * its view and plays one.
     */
    public void AskRate(View view) {
        if (view != null) {
            playSound(R.raw.dialog);
        }

        if (!rateDialogInflated) {
            rateDialogInflated = true;

            ViewStub stub = (ViewStub)findViewById(R.id.rate_stub);
            stub.inflate();
        }

        LinearLayout rateDialog = (LinearLayout) findViewById(R.id.rateDialog);
        if (rateDialog == null)
            return;

        Constant.AlphaComeAnimation(rateDialog);

        rateDialogOpen = true;

        // Text and click handlers are set again on every show, because the panel's views only
        // exist after the stub has been inflated.
        RateLocalization();
    }

    private void RateLocalization() {
        AutoResizeTextView rateHeader = (AutoResizeTextView) findViewById(R.id.rateHeader);
        if (rateHeader != null) {
            rateHeader.setTextSizeFull(20, Constant.startDensity);
            rateHeader.setTextAutoSize("Vous avez aimé le jeu ? Évaluez-nous sur Google Play");
        }

        AutoResizeTextView rateRate = (AutoResizeTextView) findViewById(R.id.rateRate);
        if (rateRate != null) {
            rateRate.SetSigleLineAutoResize(true);
            rateRate.setTextSizeFull(20, Constant.startDensity);
            rateRate.setTextAutoSize("Évaluer");
            rateRate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogRateGoogleClick(v);
                }
            });
        }

        AutoResizeTextView rateLater = (AutoResizeTextView) findViewById(R.id.rateLater);
        if (rateLater != null) {
            rateLater.SetSigleLineAutoResize(true);
            rateLater.setTextSizeFull(20, Constant.startDensity);
            rateLater.setTextAutoSize("Redemander plus tard");
            rateLater.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogRateAskLaterClick(v);
                }
            });
        }

        AutoResizeTextView rateDontAsk = (AutoResizeTextView) findViewById(R.id.rateDontAsk);
        if (rateDontAsk != null) {
            rateDontAsk.SetSigleLineAutoResize(true);
            rateDontAsk.setTextSizeFull(20, Constant.startDensity);
            rateDontAsk.setTextAutoSize("Ne plus demander");
            rateDontAsk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogRateDontAskClick(v);
                }
            });
        }
    }

    /**
     * Fades out the rating panel. The three rate buttons call it with null, so only a direct tap
     * plays the click sound.
     */
    public void CloseRateDialog(View view) {
        if (view != null) {
            playSound(R.raw.button_click);
        }

        LinearLayout rateDialog = (LinearLayout) findViewById(R.id.rateDialog);

        if (rateDialog == null)
            return;

        Constant.AlphaOutAnimation(rateDialog);

        rateDialogOpen = false;
    }

    /**
     * Opens the store app at this package's page, and the store's web page if no app handles the
     * store URI.
     */
    public void RateClick(View view) {
        playSound(R.raw.button_click);
        Uri uri = Uri.parse("market://details?id=" + getPackageName());

        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    /**
     * Rate button. It closes the panel and sets isAsked, so checkPrefer stays false until the
     * version code changes, then opens the store listing with the same web fallback as RateClick.
     */
    public void DialogRateGoogleClick(View view) {
        playSound(R.raw.button_click);

        SharedPreferences prefen = PreferenceManager
                .getDefaultSharedPreferences(this);
        SharedPreferences.Editor edit = prefen.edit();

        CloseRateDialog(null);
        edit.putBoolean("isAsked", true);
        edit.apply();

        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    /**
     * Resets rate_count to 0, so the prompt returns only after the count again reaches 20.
     */
    public void DialogRateAskLaterClick(View view) {
        playSound(R.raw.button_click);
        CloseRateDialog(null);

        SharedPreferences prefen = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor edit = prefen.edit();
        edit.putInt("rate_count", 0);
        edit.apply();
    }

    /**
     * Same as rating in effect: isAsked is set, so the prompt only returns after an update.
     */
    public void DialogRateDontAskClick(View view) {
        playSound(R.raw.button_click);
        CloseRateDialog(null);

        SharedPreferences prefen = PreferenceManager
                .getDefaultSharedPreferences(this);
        SharedPreferences.Editor edit = prefen.edit();

        edit.putBoolean("isAsked", true);
        edit.apply();
    }

    /**
     * Returns true when the player was never asked, or when the installed version code differs
     * from the stored one. The new code is stored during the check, so after an update it returns
     * true once and then depends on isAsked again.
     */
    private Boolean checkPrefer() {
        PackageInfo pi = null;

        try {
            pi = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }

        // If the package info cannot be read, the prompt is suppressed.
        if (pi == null)
            return false;

        int versionCode = pi.versionCode;

        SharedPreferences prefen = PreferenceManager
                .getDefaultSharedPreferences(this);
        Boolean isAsked = prefen.getBoolean("isAsked", false);

        int codeVersion = prefen.getInt("codeVersion", 0);
        Boolean changeCode = false;

        // A stored value of 0 (never stored) also counts as a change, so the very first check
        // returns true.
        if (codeVersion != versionCode) {
            SharedPreferences.Editor edit = prefen.edit();
            edit.putInt("codeVersion", versionCode);
            edit.apply();
            changeCode = true;
        }

        if (!isAsked || changeCode)
            return true;
        return false;
    }

    /**
     * True for an active network that is connected or still connecting, so a link that is not
     * fully up also counts as online.
     */
    private boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(
                Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    /**
     * Opens the game screen with the saved last id and level as extras.
     */
    public void StartGameActivity(View view) {
        if (inProgress)
            return;

        playSound(R.raw.button_click);

        // The flag is set and this screen finished before the new activity starts, so repeated
        // taps or a back press in between do nothing.
        inProgress = true;
        finish();

        long lastId = Constant.GetLastId(this);
        int level = Constant.GetLevel(this);

        Intent myIntent = new Intent(this, GameActivity.class);
        myIntent.putExtra("last_id", lastId);
        myIntent.putExtra("level", level);
        startActivity(myIntent);
        overridePendingTransition(R.animator.enter_anim,
                R.animator.exit_anim);
    }

    /**
     * Opens the shop; from_activity 0 passes this screen as the caller.
     */
    public void StartBuyActivity(View view) {
        if (inProgress)
            return;

        playSound(R.raw.button_click);

        inProgress = true;
        finish();
        Intent myIntent = new Intent(this, BuyActivity.class);
        myIntent.putExtra("from_activity", 0);
        startActivity(myIntent);
        overridePendingTransition(R.animator.enter_anim, R.animator.exit_anim);
    }

    /**
     * Every sound on this screen goes through here and is muted when the sound preference is off.
     */
    private void playSound(Integer sound) {
        if (!Constant.GetSounded(this))
            return;
        CustomSoundPool.playSound(sound);
    }

    /**
     * Exit confirmation. "oui" finishes the activity, and so does cancelling the dialog with back
     * or by tapping outside, through the cancel listener.
     */
    public void AskExit() {
        if (inProgress)
            return;

        playSound(R.raw.button_click);

        final Dialog dialog = new Dialog(this, R.style.cust_dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog);
        AutoResizeTextView AskExit = (AutoResizeTextView) dialog.findViewById(R.id.CustomTextView);
        if (AskExit != null) {
            AskExit.setTextSizeFull(20, Constant.startDensity);
            AskExit.setTextAutoSize("Voulez-vous vraiment\nquitter le jeu ?");
        }
        AutoResizeTextView yes = (AutoResizeTextView) dialog.findViewById(R.id.dialogButtonCustom);
        if (yes != null) {
            yes.setTextSizeFull(20, Constant.startDensity);
            yes.setTextAutoSize("oui");
            yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playSound(R.raw.button_click);
                    dialog.dismiss();
                    finish();
                }
            });

        }
        AutoResizeTextView no = (AutoResizeTextView) dialog.findViewById(R.id.dialogButtonCancelCustom);
        if (no != null) {
            no.setTextSizeFull(20, Constant.startDensity);
            no.setTextAutoSize("non");
            no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playSound(R.raw.button_click);
                    // dismiss does not fire the cancel listener, so "non" keeps the activity open.
                    dialog.dismiss();
                }
            });
        }
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                finish();
            }
        });
        dialog.show();
    }

    /**
     * Back never leaves directly: it opens the exit dialog, and it is ignored while the activity
     * is already leaving.
     */
    @Override
    public void onBackPressed() {
        if (inProgress)
            return;
        AskExit();
    }

    /**
     * Sends the launcher's install-shortcut broadcast for a shortcut that opens InitActivity,
     * using the app name and launcher icon.
     */
    private void addShortcut() {
        Intent shortcutIntent = new Intent(getApplicationContext(),
                InitActivity.class);
        shortcutIntent.setAction(Intent.ACTION_MAIN);
        Intent addIntent = new Intent();
        // Asks the launcher not to create a second copy if the shortcut already exists.
        addIntent.putExtra("duplicate", false);
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getResources().getString(
                R.string.app_name));
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(getApplicationContext(),
                        R.drawable.ic_launcher));
        addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        getApplicationContext().sendBroadcast(addIntent);
    }

    /**
     * Filled from the intent extras in onCreate.
     */
    private Boolean showMessage = false;

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Marks the pending result as a leaderboard request before the leaderboard opens;
     * onActivityResult passes the result on to playService.
     */
    public void GoToLeaders(View v) {
        if (inProgress)
            return;

        playSound(R.raw.button_click);

        playService.isRating = true;
        playService.isAchiv = false;

        playService.showLeaderboard(StartActivity.this);
    }


    /**
     * Results from the game-service screens are passed on to playService, which reads its
     * isRating/isAchiv flags.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        playService.activityResult(requestCode, resultCode, data, StartActivity.this);
    }

    /**
     * Same as GoToLeaders, but flags the request as achievements.
     */
    public void GoToAchievments(View v) {
        if (inProgress)
            return;

        playSound(R.raw.button_click);

        playService.isRating = false;
        playService.isAchiv = true;

        playService.showAchievements(StartActivity.this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleanup errors are swallowed, so a failure in the background unload or in
        // Constant.onDestroy cannot crash the app while the screen is being destroyed.
        try {
            ((App)getApplication()).unloadBackground(findViewById(R.id.start_head));
            Constant.onDestroy(this);
        } catch (Exception e) {}
    }
}
