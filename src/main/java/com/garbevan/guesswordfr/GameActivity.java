/*
 * Runs one round of an association word game. It loads a question by id, builds the answer cells
 * and two rows of letter buttons, and shows association clues one at a time as the player taps
 * them. A tapped letter button flies into the first free cell; once every cell is filled,
 * checkResult either shakes the cells or finishes the round with coin rewards and the remaining
 * clues. The parallel arrays btnEnabler, btnStrings, textEnabler, textOpened and textStrings are
 * indexed like buttonsChars and wordChars, and they hold the board state that the lifelines,
 * SaveState and the restore code in onCreate read and write. Coins, level, sound and ads go
 * through Constant and the rewarded-ad callbacks, and progress is saved to default shared
 * preferences before leaving for the start or shop screen.
 */
package com.garbevan.guesswordfr;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.RewardedVideoCallbacks;
import com.crashlytics.android.Crashlytics;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.Random;
import java.util.WeakHashMap;

/**
 * Each question runs in a new instance started by LoadNextGame, so instance fields start over per
 * question; anything that must outlive the round goes through Constant or shared preferences.
 */
public class GameActivity extends Activity 
{
	/**
	 * Set while a screen change is under way or after a win; OnClick, LoadBuyActivity and
	 * onBackPressed check it first, and CorrectAnswer leaves it set for the rest of the round.
	 */
	Boolean inProgress = false;
	long last_id = 0;
	int level = 1;
	/**
	 * Number of letter buttons, half on each row; GenerateWordLetters also uses it to bound the
	 * accepted answer length and to split the cells into rows at buttons_count/2.
	 */
	int buttons_count = 16;
	private CountDownTimer timer;
	/**
	 * True while the open-one lifeline waits for the player to pick a cell; letter buttons, the
	 * other lifelines and clue taps return early until the cell listener clears it. openedOne only
	 * records that this lifeline was used, for the no-lifeline achievement in CorrectAnswer.
	 */
	private Boolean openOne = false;
	/**
	 * Once true, the remove-unused lifeline returns early on later calls; SaveState stores it so a
	 * restored round removes the same buttons again.
	 */
	private Boolean deleteUse = false;
	/**
	 * Set by the show-answer lifeline; it also mutes letter sounds and stops the per-clue coin
	 * during the reveal after a win.
	 */
	private Boolean skipUsed = false;
	private Boolean openedOne = false;
	/**
	 * btnEnabler[i] is true while button i can still be placed and false once it sits in a cell or
	 * was removed by a lifeline; btnStrings[i] is the letter on that button.
	 */
	private Boolean[] btnEnabler;
	private String[] btnStrings;
	/**
	 * Per cell: textEnabler says whether a tap on the cell is handled, textOpened marks cells
	 * locked by the open-one lifeline, and textStrings holds the letter currently in the cell, ""
	 * when empty.
	 */
	private Boolean[] textEnabler;
	private Boolean[] textOpened;
	private String[] textStrings;
	/**
	 * Index of the clue being animated in the reveal chain after a win; it stays -1 when
	 * CorrectAnswer finds no hidden clue.
	 */
	int currentAss = -1;
	private Boolean isFinished = false;
	/**
	 * Lifeline prices in coins; each is compared with Constant.GetCoinsCount before it is
	 * deducted.
	 */
	private int openOnePrice = 3;
	private int deletePrice = 7;
	private int skipPrice = 10;
	/**
	 * Minimum gap in ms between two handled clicks on the same letter button; the weak map lets
	 * button views that are no longer referenced be collected.
	 */
	private final long minimumInterval = 500;
	private Map<View, Long> lastClickMap = new WeakHashMap<>();

	/**
	 * Both lists are filled in creation order, so a button's list index equals its tag and its
	 * index in btnEnabler, and a cell's index equals its character position in the question,
	 * separators included.
	 */
	ArrayList<Button> buttonsChars = new ArrayList<Button>();
	ArrayList<TextView> wordChars = new ArrayList<TextView>();
	/**
	 * Tag of the only clue that OnClick will open next; it starts at 1 because clue 0 is shown at
	 * once.
	 */
	int tagNumber = 0;
	/**
	 * Letter-click sounds, picked by button index modulo 8.
	 */
	Integer[] sounds = { R.raw.letter1, R.raw.letter2, R.raw.letter3, R.raw.letter4, R.raw.letter5, R.raw.letter6, R.raw.letter7, R.raw.letter8 };
	public static MediaPlayer mpBack;
	Question quest = null;
	/**
	 * Counts cells whose win shake has ended; FinishIt runs when it reaches wordChars.size().
	 */
	int charCountAnimated = 0;
	private String url = null;
	private Boolean is_viewed = false;
	private Boolean is_recovered = false;
	/**
	 * Display density, used only to size the banner frame.
	 */
	float densityAdvert = 1.0f;
	/**
	 * The five clue views in order; index i shows quest.asss[i].
	 */
	ArrayList<AutoResizeTextView> texts = new ArrayList<AutoResizeTextView>();
	private RewardedVideoAd mRewardedVideoAd;

	ShareDialog shareDialog;

	/**
	 * Alphabet used to fill the spare buttons; a character outside it reaches a button only when
	 * the answer itself contains it.
	 */
	static final String[] Letters = new String[] { 
		"A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z" };

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		Fabric.with(this, new Crashlytics());
		setContentView(R.layout.activity_game);
		// Without extras the defaults stay in place: id 0 and level 1.
		Bundle b = getIntent().getExtras();

		if (b != null)
		{
			last_id = b.getLong("last_id");
			level = b.getInt("level");
		}

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		densityAdvert = displaymetrics.density;
		// Scale factor for dialog text: screen height in pixels over 580, so a 1920 px high screen
		// gives about 3.31.
		Constant.gameDensity = displaymetrics.heightPixels / 580.0f;

		this.PrepareBottomAdvert();
		Constant.LoadAdvert(this);
		// Rewarded-video callbacks of the mediation SDK: a finished load shows the video button,
		// and a finished video grants the coin reward through giveLifeline.
		Appodeal.setRewardedVideoCallbacks(new RewardedVideoCallbacks() {
			@Override
			public void onRewardedVideoLoaded(boolean b) {
				ShowVideoButton();
			}

			@Override
			public void onRewardedVideoFailedToLoad() {

			}

			@Override
			public void onRewardedVideoShown() {

			}

			@Override
			public void onRewardedVideoFinished(double v, String s) {
				giveLifeline();
			}

			@Override
			public void onRewardedVideoClosed(boolean b) {

			}

			@Override
			public void onRewardedVideoExpired() {

			}

			@Override
			public void onRewardedVideoClicked() {

			}
		});
		// Second rewarded-video source with the same two hooks; when its video closes it asks
		// Constant to load the next one so the button can come back.
		mRewardedVideoAd = com.google.android.gms.ads.MobileAds.getRewardedVideoAdInstance(this);
		mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
			@Override
			public void onRewardedVideoAdLoaded() {
				ShowVideoButton();
			}

			@Override
			public void onRewardedVideoAdOpened() {

			}

			@Override
			public void onRewardedVideoStarted() {

			}

			@Override
			public void onRewardedVideoAdClosed() {
				Constant.LoadRewarded(GameActivity.this);
			}

			@Override
			public void onRewarded(RewardItem rewardItem) {
				giveLifeline();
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

		boolean snd = Constant.GetSounded(this);
		ImageButton game_sound = (ImageButton)findViewById(R.id.game_sound);

		if (snd)
			game_sound.setImageResource(R.drawable.states_sound_on_btn);
		else
			game_sound.setImageResource(R.drawable.states_sound_off_btn);

		// The database is opened and closed around one synchronous query for the question.
		DbAdapter dbAdapter = new DbAdapter(this); 
		dbAdapter.open();
		quest = dbAdapter.getQuestion(last_id);
		dbAdapter.close();

		// With no question text the round cannot be built, so the start screen opens with its
		// message flag and the rest of setup is skipped.
		if (quest.question == null)
		{
			this.LoadStartActivity(true);
			return;
		}

		texts.add((AutoResizeTextView)findViewById(R.id.text1));
		texts.add((AutoResizeTextView)findViewById(R.id.text2));
		texts.add((AutoResizeTextView)findViewById(R.id.text3));
		texts.add((AutoResizeTextView)findViewById(R.id.text4));
		texts.add((AutoResizeTextView)findViewById(R.id.text5));

		// Clue 0 is shown from the start; the others wait for taps.
		AutoResizeTextView textToAnimate = texts.get(0);
		textToAnimate.setTextAutoSize(quest.ass1);
		AutoResizeTextView game_level = (AutoResizeTextView)findViewById(R.id.game_level);
		if (game_level != null)
			game_level.setTextAutoSize("niveau " + String.valueOf(level));

		PrepareInterface();
		// These keys are written by SaveState and used only when the saved id matches this
		// question.
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		long lastid = preferences.getLong("last_saved_id", 0);
		String openedFromDb = "";
		String answeredFromDb = "";
		int openedCountFromDb = 0;
		String buttonsFromDb = "";
		Boolean isRemoveUsed = false;

		// Restore the saved progress when the same question is reopened
		if (quest.game_id == lastid)
		{
			is_recovered = true;
			isRemoveUsed = preferences.getBoolean("isRemoveUsed", false);
			buttonsFromDb = preferences.getString("last_buttons", "");
			answeredFromDb = preferences.getString("last_answer", "");
			openedFromDb = preferences.getString("openOneString", "");
			openedCountFromDb = preferences.getInt("openedAssCount", 0);
		}

		tagNumber = 1;
		startTimer();
		// Passing the saved button order rebuilds the same buttons at the same indices, so the
		// positions stored in the other keys still match; an empty string gives a fresh random
		// order.
		GenerateWordLetters(quest.question.toUpperCase(), R.id.game_frame_letters, buttonsFromDb);

		// The removal runs before any letter is placed, so the loops below only find needed
		// buttons; the null view skips payment.
		if (isRemoveUsed)
			DeleteUnusedClick(null);

		// '+' marks an opened cell. The letter comes from the cell's expected character (its tag),
		// not from the saved string, and the first enabled button with that letter is moved in and
		// turned green.
		if (!openedFromDb.equals(""))
		{
			for (int n = 0; n < openedFromDb.length(); n++)
			{
				char ch = openedFromDb.charAt(n);
				String letterString = String.valueOf(ch);

				if (!letterString.equals("*"))
				{
					String chString = wordChars.get(n).getTag(R.id.tag_id).toString();

					for (int j = 0; j < buttonsChars.size(); j++)
					{
						if ((btnEnabler[j]) && (btnStrings[j].equals(chString)))
						{
							textOpened[n] = true;
							wordChars.get(n).setTextColor(ContextCompat.getColor(this, R.color.green_opened));
							AnimateBtn(j, n, 0);
							break;
						}
					}
				}
			}
		}

		// Typed letters come next: character n goes to cell n, and '*' means empty. Opened cells
		// were filled above.
		if (!answeredFromDb.equals(""))
		{
			for (int n = 0; n < answeredFromDb.length(); n++)
			{
				char ch = answeredFromDb.charAt(n);
				String letterString = String.valueOf(ch);

				// Saved separators are ' ' or '-', which no button carries, so the inner loop
				// finds nothing for them; opened cells are skipped so the letters placed above
				// stay.
				if ((!letterString.equals("*")) && (!textOpened[n]))
				{
					for (int j = 0; j < btnStrings.length; j++)
					{
						if ((btnStrings[j].equals(letterString)) && (btnEnabler[j]))
						{
							AnimateBtn(j, n, 0);
							break;
						}				
					}
				}
			}
		}

		// The saved count says how many clues were shown. For example, 3 shows clues 0 to 2
		// locked, makes clue 3 clickable and sets tagNumber to 3; 0 leaves tagNumber at 1.
		for (int j = 0; j < openedCountFromDb; j++)
		{
			texts.get(j).setTextAutoSize(quest.asss[j]);
			texts.get(j).setClickable(false);
		}

		// At 5 every clue is already shown, so there is no next one to enable.
		if ((openedCountFromDb != 5) && (openedCountFromDb != 0))
			texts.get(openedCountFromDb).setClickable(true);

		if (openedCountFromDb != 0)
			tagNumber = openedCountFromDb;

		// The promo button appears only when Constant allows it and promo data is already loaded.
		if (Constant.isShowPromo(this))
		{
			if (Constant.promo != null)
				PromoLoading();
		}

		// A rewarded ad that is already loaded gets its button now, instead of waiting for a load
		// callback.
		if (Constant.RewardedIsLoaded())
			ShowVideoButton();

		// Tutorial hints for the first levels
		if (level < 6)
		{
			// Tutorial for levels 1 to 5: level 1 hides the lifelines, shop and help; each later
			// level hides less, and every one of these levels shows an info message.
			LinearLayout gp_life1 = (LinearLayout)findViewById(R.id.life1);
			LinearLayout gp_life2 = (LinearLayout)findViewById(R.id.life2);
			LinearLayout gp_life3 = (LinearLayout)findViewById(R.id.life3);
			ImageButton gp_help = (ImageButton)findViewById(R.id.game_gp_help);
			ImageButton game_shop_btn = (ImageButton)findViewById(R.id.game_shop_btn);

			if (level == 1)
			{
				Constant.ShowInfoMessage(this, "Vous devez deviner un mot par associations. Appuyez sur le panneau jaune sous le mot \"méditerranée\" pour voir l'association suivante", Constant.gameDensity);

				if (gp_life1 != null) gp_life1.setVisibility(View.INVISIBLE);
				if (gp_life2 != null) gp_life2.setVisibility(View.INVISIBLE);
				if (gp_life3 != null) gp_life3.setVisibility(View.INVISIBLE);
				if (gp_help != null) gp_help.setVisibility(View.INVISIBLE);
				if (game_shop_btn != null) game_shop_btn.setVisibility(View.INVISIBLE);
			}

			if (level == 2)
			{
				if (gp_help != null) gp_help.setVisibility(View.INVISIBLE);
				if (game_shop_btn != null) game_shop_btn.setVisibility(View.INVISIBLE);
				Constant.ShowInfoMessage(this, "Vous obtenez un jeton pour chaque mot deviné. Chaque association ouverte vous apporte un autre jeton", Constant.gameDensity);
			}

			if (level == 3)
			{
				if (game_shop_btn != null) game_shop_btn.setVisibility(View.INVISIBLE);
				if (gp_help != null) gp_help.setVisibility(View.INVISIBLE);
				Constant.ShowInfoMessage(this, "3 types de lignes de vie :\n1) Lettre ouverte\n2) supprimer les lettres non utilisées\n3) afficher la réponse", Constant.gameDensity);
			}

			if (level == 4)
			{
				if (gp_help != null) gp_help.setVisibility(View.INVISIBLE);
				Constant.ShowInfoMessage(this, "Les jetons peuvent être achetés en magasin. Pour accéder au magasin, cliquez sur les jetons au sommet ou sur le panier à droite", Constant.gameDensity);
			}

			if (level == 5)
			{
				Constant.ShowInfoMessage(this, "Vous pouvez demander de l'aide sur Facebook amis", Constant.gameDensity);
			}
		}
	}

	/**
	 * Offers a rewarded video in exchange for coins. Watching needs a connection; the video button
	 * is hidden once an ad is requested, and a later load callback shows it again.
	 */
	public void ShowVideoDialog(View view)
	{
		final Dialog diag = new Dialog(this, R.style.cust_dialog_promo);

		diag.requestWindowFeature(Window.FEATURE_NO_TITLE);
		diag.setContentView(R.layout.dialog_video);
		AutoResizeTextView dialog_video_text = (AutoResizeTextView)diag.findViewById(R.id.dialog_video_text);
		if (dialog_video_text != null)
		{
			dialog_video_text.setTextSizeFull(20, Constant.gameDensity);
			dialog_video_text.setTextAutoSize("Vous pouvez obtenir des jetons gratuits en regardant une vidéo");
		}

		AutoResizeTextView dialog_video_close = (AutoResizeTextView)diag.findViewById(R.id.dialog_video_close);
		if (dialog_video_close != null)
		{
			dialog_video_close.setTextSizeFull(20, Constant.gameDensity);
			dialog_video_close.setTextAutoSize("Fermer");
			dialog_video_close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					playSound(R.raw.button_click);
					diag.dismiss();
				}
			});
		}

		AutoResizeTextView dialog_video_watch = (AutoResizeTextView)diag.findViewById(R.id.dialog_video_watch);
		if (dialog_video_watch != null)
		{
			dialog_video_watch.setTextSizeFull(20, Constant.gameDensity);
			dialog_video_watch.setTextAutoSize("Regarder la vidéo");
			dialog_video_watch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					playSound(R.raw.button_click);
					diag.dismiss();

					if (isOnline())
					{
						Constant.ShowRewardedAdvert(GameActivity.this);
						ImageButton btn = (ImageButton)findViewById(R.id.video_button);
						if (btn != null) btn.setVisibility(View.INVISIBLE);
					}
				}
			});
		}

		diag.show();
	}

	/**
	 * Frame height in pixels is 52 × density, or 92 × density on tablets, so density 3 gives 156
	 * or 276 px. Banners are then hidden when ads are disabled; otherwise the mediation banner is
	 * shown, or, when Constant.isAppodeal is false, a banner view is built inside the frame.
	 */
	private void PrepareBottomAdvert()
	{
		LinearLayout adFrameBottom = (LinearLayout) findViewById(R.id.bottomFrameForAdvert);
		if (adFrameBottom != null)
		{
			adFrameBottom.getLayoutParams().height = (int)Math.ceil(52 * densityAdvert);
			if (isTablet())
				adFrameBottom.getLayoutParams().height = (int)Math.ceil(92 * densityAdvert);
		}

		if (Constant.isDisabledAdvert(this))
		{
			Appodeal.hide(this, Appodeal.BANNER);
			Appodeal.hide(this, Appodeal.BANNER_BOTTOM);
		}
		else
		{
			if (Constant.isAppodeal)
				Appodeal.show(this, Appodeal.BANNER_BOTTOM);
			else {
				AdView gameAdvert = new AdView(this);
				gameAdvert.setAdSize(AdSize.BANNER);
				gameAdvert.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
				if (adFrameBottom != null)
					adFrameBottom.addView(gameAdvert);
				// The request is marked as child-directed and limited to content rating G.
				Bundle extras = new Bundle();
				extras.putString("max_ad_content_rating", "G");
				AdRequest request = new AdRequest.Builder()
						.addNetworkExtrasBundle(AdMobAdapter.class, extras)
						.tagForChildDirectedTreatment(true)
						.build();
				gameAdvert.loadAd(request);
			}
		}
	}

	/**
	 * Physical size comes from pixels divided by dpi. For example, 1080×1920 at 400 dpi gives 2.7
	 * × 4.8 inches, a diagonal of about 5.5, so it is not a tablet; 6.5 inches or more counts as a
	 * tablet.
	 */
	private boolean isTablet()
	{
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float yInches= dm.heightPixels/dm.ydpi;
		float xInches= dm.widthPixels/dm.xdpi;
		double diagonalInches = Math.sqrt(xInches*xInches + yInches*yInches);
		if (diagonalInches>=6.5)
			return true;
		else
			return false;
	}

	/**
	 * Setting a click listener also makes a view clickable, so every clue view is clickable after
	 * this; startTimer and OnClick then read and change that flag.
	 */
	private void PrepareInterface()
	{
		AutoResizeTextView game_lifeline_openone = (AutoResizeTextView)findViewById(R.id.openone_lifeline);
		if (game_lifeline_openone != null)
		{
			game_lifeline_openone.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					OpenOneLetterBtn(v);
				}
			});
		}

		AutoResizeTextView game_lifeline_deleteone = (AutoResizeTextView)findViewById(R.id.deleteUnused_lifeline);
		if (game_lifeline_deleteone != null)
		{
			game_lifeline_deleteone.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DeleteUnusedClick(v);
				}
			});
		}

		AutoResizeTextView game_lifeline_answer = (AutoResizeTextView)findViewById(R.id.openanswer_lifeline);
		if (game_lifeline_answer != null)
		{
			game_lifeline_answer.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) {
					OpenAnswerClick(v);
				}
			});
		}

		AutoResizeTextView t1 = (AutoResizeTextView)findViewById(R.id.text1);
		if (t1 != null)
		{
			t1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					OnClick(v);
				}
			});
		}

		AutoResizeTextView t2 = (AutoResizeTextView)findViewById(R.id.text2);
		if (t2 != null)
		{
			t2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					OnClick(v);
				}
			});
		}

		AutoResizeTextView t3 = (AutoResizeTextView)findViewById(R.id.text3);
		if (t3 != null)
		{
			t3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					OnClick(v);
				}
			});
		}

		AutoResizeTextView t4 = (AutoResizeTextView)findViewById(R.id.text4);
		if (t4 != null)
		{
			t4.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					OnClick(v);
				}
			});
		}

		AutoResizeTextView t5 = (AutoResizeTextView)findViewById(R.id.text5);
		if (t5 != null)
		{
			t5.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					OnClick(v);
				}
			});
		}

		AutoResizeTextView coins_game = (AutoResizeTextView)findViewById(R.id.game_coinscount);
		if (coins_game != null)
		{
			coins_game.setTextAutoSize(String.valueOf(Constant.GetCoinsCount(this)));
			coins_game.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LoadBuyActivity(v);
				}
			});
		}
	}

	/**
	 * Asks friends for help by sharing a screenshot. It does nothing during open-one selection or
	 * after a win; an offline toast does not stop the attempt, and the help button stays disabled
	 * afterwards.
	 */
	public void SendCertificate(View view)
	{
		playSound(R.raw.button_click);
		if (openOne)
			return;
		if (isFinished)
			return;

		if (!isOnline())
			Toast.makeText(getApplicationContext(), "Pas de connexion Internet", Toast.LENGTH_SHORT).show();

		ImageButton gp_help = (ImageButton)findViewById(R.id.game_gp_help);
		if (gp_help != null)
			gp_help.setEnabled(false);

		SendCertificateGP();
	}

	/**
	 * Returns the drawing cache of the window's root view, which is a bitmap of everything on
	 * screen.
	 */
	public Bitmap takeScreenShot() 
	{
		View rootView = findViewById(R.id.game_head).getRootView();
		rootView.setDrawingCacheEnabled(true);
		return rootView.getDrawingCache();
	}

	/**
	 * Calls less than 3 s after the previous attempt are dropped. Any exception from building or
	 * showing the share is reported as the missing-app toast.
	 */
	public void SendCertificateGP()
	{               
		if ((SystemClock.elapsedRealtime() - sendCertClickTime) < 3000)
			return;

		sendCertClickTime = SystemClock.elapsedRealtime();

		try
		{
			SendToFacebook(takeScreenShot());
		} catch (Exception ex){

			Toast.makeText(this, "Vous n'avez pas l'application Facebook", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Posts the reward dialog to the UI thread, so it is built there whatever thread the ad
	 * callback runs on.
	 */
	private void giveLifeline()
	{
		is_viewed = false;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ShowInfoCoins();
			}
		});
	}

	/**
	 * Reward is 5 coins, or 25 when the purchased package count has risen above
	 * Constant.StartPackagesCount. For example, a stored 2 and a current 3 give 25 and store 3, so
	 * the same purchase is not counted twice. The dialog cannot be cancelled, so the coins arrive
	 * only through its button.
	 */
	public void ShowInfoCoins()
	{
		playSound(R.raw.dialog);
		final Dialog diag = new Dialog(this, R.style.cust_dialog);

		diag.requestWindowFeature(Window.FEATURE_NO_TITLE);
		diag.setContentView(R.layout.winner_dialog);
		diag.setCancelable(false);

		int count_life = 5;
		Boolean isPackage = false;
		if (Constant.StartPackagesCount > 0)
		{
			int pack = Constant.GetPackageCount(this);
			if (pack > Constant.StartPackagesCount)
			{
				Constant.StartPackagesCount = pack;
				isPackage = true;
			}
		}

		if (isPackage)
			count_life = 25;

		TextView WinnerCount = (TextView)diag.findViewById(R.id.WinnerCount);
		if (WinnerCount != null)
			WinnerCount.setText(" " + String.valueOf(count_life));

		AutoResizeTextView WinnerButtonInfo = (AutoResizeTextView)diag.findViewById(R.id.WinnerButtonInfo);
		if (WinnerButtonInfo != null)
		{
			WinnerButtonInfo.setTextSizeFull(20, Constant.gameDensity);
			WinnerButtonInfo.setTextAutoSize("bien");
			final int finalCountLife = count_life;
			WinnerButtonInfo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					diag.dismiss();
					playSound(R.raw.tip_sound);
					UpdateCoinsCount(finalCountLife, true);
				}
			});
		}

		diag.show();
	}

	/**
	 * Shown when a lifeline costs more than the player's coins; it offers a rewarded video or the
	 * shop.
	 */
	public void ShowNoLifelineMessage()
	{
		playSound(R.raw.dialog);
		final Dialog diag = new Dialog(this, R.style.cust_dialog_promo);

		diag.requestWindowFeature(Window.FEATURE_NO_TITLE);
		diag.setContentView(R.layout.no_lifeline_dialog);
		AutoResizeTextView dialogSound = (AutoResizeTextView)diag.findViewById(R.id.LifelineTextView);
		if (dialogSound != null)
		{
			dialogSound.setTextSizeFull(20, Constant.gameDensity);
			dialogSound.setTextAutoSize("Vous n'avez pas assez de pièces de monnaie. Vous pouvez en acheter dans la boutique ou regarder une courte vidéo.");
		}
		AutoResizeTextView lifeline_close = (AutoResizeTextView)diag.findViewById(R.id.lifeline_close);
		if (lifeline_close != null)
		{
			lifeline_close.setTextSizeFull(20, Constant.gameDensity);
			lifeline_close.setTextAutoSize("fermer");
			lifeline_close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					playSound(R.raw.button_click);
					diag.dismiss();
				}
			});
		}
		AutoResizeTextView lifeline_video = (AutoResizeTextView)diag.findViewById(R.id.lifeline_video);
		if (lifeline_video != null)
		{
			lifeline_video.setTextSizeFull(20, Constant.gameDensity);
			lifeline_video.setTextAutoSize("Regarder la vidéo");
			lifeline_video.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					playSound(R.raw.button_click);
					Constant.ShowRewardedAdvert(GameActivity.this);
					diag.dismiss();
				}
			});
		}
		AutoResizeTextView lifeline_shop = (AutoResizeTextView)diag.findViewById(R.id.lifeline_shop);
		if (lifeline_shop != null)
		{
			lifeline_shop.setTextSizeFull(20, Constant.gameDensity);
			lifeline_shop.setTextAutoSize("boutique");
			lifeline_shop.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					diag.dismiss();
					LoadBuyActivity(null);
				}
			});
		}
		diag.show();
	}

	/**
	 * The view with id lifeline_shop is labelled for the video here, and tapping it requests the
	 * rewarded ad.
	 */
	public void ShowGetLifeline()
	{
		playSound(R.raw.dialog);
		final Dialog diag = new Dialog(this, R.style.cust_dialog_promo);

		diag.requestWindowFeature(Window.FEATURE_NO_TITLE);
		diag.setContentView(R.layout.game_video_dialog);

		AutoResizeTextView VideoTextView = (AutoResizeTextView)diag.findViewById(R.id.VideoTextView);
		if (VideoTextView != null)
		{
			VideoTextView.setTextSizeFull(20, Constant.gameDensity);
			VideoTextView.setTextAutoSize("Vous pouvez obtenir des jetons gratuits en regardant une vidéo");
		}
		AutoResizeTextView lifeline_close = (AutoResizeTextView)diag.findViewById(R.id.lifeline_close);
		if (lifeline_close != null)
		{
			lifeline_close.setTextSizeFull(20, Constant.gameDensity);
			lifeline_close.setTextAutoSize("Fermer");
			lifeline_close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					playSound(R.raw.button_click);
					diag.dismiss();
				}
			});
		}
		AutoResizeTextView lifeline_shop = (AutoResizeTextView)diag.findViewById(R.id.lifeline_shop);
		if (lifeline_shop != null)
		{
			lifeline_shop.setTextSizeFull(20, Constant.gameDensity);
			lifeline_shop.setTextAutoSize("Regarder la vidéo");
			lifeline_shop.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Constant.ShowRewardedAdvert(GameActivity.this);
					diag.dismiss();
				}
			});
		}

		diag.show();
	}

	// Fills the buttons with the answer letters plus random distinct letters, then shuffles them
	private String[] GetRandomiseLetters(String question, String[] letters)
	{
		// The answer characters fill the first slots of pool, and random filler letters fill the
		// rest.
		Random rand = new Random();
		String[] pool = new String[buttons_count];
		int index = 0;

		for (int n = 0; n < question.length(); n++)
		{
			char chr = question.charAt(n);
			int value = chr;
			// Spaces (32) and hyphens (45) get no button. Every other character gets one,
			// duplicates included. The answer must have at most buttons_count such characters or
			// pool overflows.
			if ((value != 32) && (value != 45))
			{
				pool[index++] = String.valueOf(chr);
				continue;
			}
		}

		int max = letters.length;


		// A filler letter is taken only if no slot holds it yet, so fillers never repeat each
		// other or an answer letter; each answer letter sits on exactly as many buttons as it
		// occurs in the answer. For "MER", three slots hold M, E and R, and 13 of the other 23
		// letters fill the rest.
		while (index < buttons_count)
		{
			int value = rand.nextInt(max);
			if (!Arrays.asList(pool).contains(letters[value]))
				pool[index++] = letters[value];
		}

		// Random indices are drawn until all buttons_count are used, which copies pool into result
		// as a random permutation.
		String[] result = new String[buttons_count];
		ArrayList<Integer> usedBtn = new ArrayList<Integer>();
		int count = 0;
		while (usedBtn.size() < buttons_count)
		{
			int resIndex = rand.nextInt(pool.length);
			if (!usedBtn.contains(resIndex))
			{
				usedBtn.add(resIndex);
				result[count++] = pool[resIndex];
			}
		}

		return result;
	}

	/**
	 * Builds an equal-width image tile; GenerateWordLetters uses it as the wrap marker at the end
	 * of the first cell row.
	 */
	private ImageView GenerateImage(int image)
	{
		LinearLayout.LayoutParams layout_params_letter = new LinearLayout.LayoutParams(
				0, LayoutParams.MATCH_PARENT,1);

		layout_params_letter.setMargins(5,5,5,5);
		ImageView newImageView = new ImageView(this);
		newImageView.setLayoutParams(layout_params_letter);
		newImageView.setScaleType(ScaleType.FIT_CENTER);
		newImageView.setImageResource(image);
		Constant.setBack(this, newImageView, R.color.trans);
		return newImageView;
	}

	/**
	 * Saves the board and stops the hint timer before finishing, then opens the shop with
	 * from_activity 1. Setting inProgress makes a second tap do nothing.
	 */
	public void LoadBuyActivity(View view)
	{
		if (inProgress)
			return;
		if (openOne)
			return;

		this.SaveState();
		stopTimer();
		playSound(R.raw.button_click);
		inProgress = true;
		finish();
		Intent intent = new Intent(this, BuyActivity.class);
		intent.putExtra("from_activity", 1);
		startActivity(intent);
		overridePendingTransition(R.animator.enter_anim, R.animator.exit_anim);
	}

	/**
	 * Builds the answer cells and the letter buttons and attaches them to the given frame. An
	 * answer that is too long returns before anything is built, and the state arrays stay null.
	 */
	private void GenerateWordLetters(String question, int frameId, String buttons)
	{
		// Accepted lengths are up to buttons_count, or exactly one more when the space sits at the
		// middle, as in "ABCDEFGH IJKLMNOP" with its space at index 8.
		if (question.length() == (buttons_count+1))
		{
			int space_index = question.indexOf((char)32);
			int wanted_index = (buttons_count/2);
			if (space_index != wanted_index)
				return;
		}
		else if (question.length() > buttons_count)
			return;

		// All buttons start available and all cells start empty; GenerateTextView then presets the
		// separator cells.
		btnEnabler = new Boolean[buttons_count];
		btnStrings = new String[buttons_count];
		Arrays.fill(btnEnabler, true);
		textEnabler = new Boolean[question.length()];
		Arrays.fill(textEnabler, false);
		textOpened = new Boolean[question.length()];
		Arrays.fill(textOpened, false);
		textStrings = new String[question.length()];
		Arrays.fill(textStrings, "");

		LinearLayout.LayoutParams layout_params_upfirst = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 0, 0.5f);
		LinearLayout.LayoutParams layout_params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 0, 0.5f);
		layout_params.height = 0;
		LinearLayout.LayoutParams layout_params_letters = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 0, 1f);
		layout_params.height = 0;
		LinearLayout.LayoutParams layout_params_letters_parent = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 0, 0.1f);
		layout_params_letters_parent.height = 0;
		LinearLayout.LayoutParams layout_params_letter = new LinearLayout.LayoutParams(
				0, LayoutParams.MATCH_PARENT,1);

		layout_params_letter.setMargins(1,1,1,1);
		layout_params_letter.width = 0;

		LinearLayout letterslayout = new LinearLayout(this);
		letterslayout.setLayoutParams(layout_params_letters_parent);
		letterslayout.setWeightSum(2);
		letterslayout.setGravity(Gravity.CENTER_VERTICAL);
		letterslayout.setOrientation(LinearLayout.VERTICAL);
		letterslayout.setBackgroundColor(ContextCompat.getColor(this, R.color.header_panel_dark2));
		letterslayout.setClipChildren(false);

		LinearLayout buttons_panel = new LinearLayout(this);
		buttons_panel.setLayoutParams(layout_params_upfirst);
		buttons_panel.setClipChildren(false);
		buttons_panel.setId(R.id.game_btn_layout);
		buttons_panel.setGravity(Gravity.CENTER);
		// Eight weight-1 buttons in a weight sum of 8.3 leave a little free space; buttons 0 to 7
		// go on the first row and 8 to 15 on the second.
		buttons_panel.setWeightSum((buttons_count/2) + 0.3f);
		buttons_panel.setOrientation(LinearLayout.HORIZONTAL);

		LinearLayout buttons_panel2 = new LinearLayout(this);
		buttons_panel2.setLayoutParams(layout_params_upfirst);
		buttons_panel2.setClipChildren(false);
		buttons_panel2.setId(R.id.game_btn_layout2);
		buttons_panel2.setGravity(Gravity.CENTER);
		buttons_panel2.setWeightSum((buttons_count/2) + 0.3f);
		buttons_panel2.setOrientation(LinearLayout.HORIZONTAL);

		// A saved order has one character per button and must hold buttons_count characters.
		String[] randomLetters = new String[buttons_count];
		if (buttons.equals(""))
			randomLetters = GetRandomiseLetters(question, Letters);
		else
		{
			for (int n = 0; n < buttons.length(); n++)
				randomLetters[n] = String.valueOf(buttons.charAt(n));
		}

		for (int n = 0; n < buttons_count; n++)
		{
			Button button = GenerateLetterBtn(randomLetters[n], String.valueOf(n), n);
			if (n < (buttons_count/2))
				buttons_panel.addView(button);
			else
				buttons_panel2.addView(button);

			btnStrings[n] = randomLetters[n];
		}

		// Separator character of the answer: space, hyphen, or '0' when there is none
		int separator = 0x20;

		// A hyphen wins over a space when the answer contains both.
		if (question.contains(" "))
			separator = 0x20;
		else
			separator = 0x30;

		if (question.contains("-"))
			separator = 0x2D;

		Boolean is_space = false;

		// is_space decides whether the first separator becomes the line break. For "LA MER", "LA"
		// has 2 ≤ 8 characters and "MER" has 3 ≤ 15, so it is true.
		if (separator != 0x30)
		{
			String Q_string = question;
			int separator_index = Q_string.indexOf(separator);

			String first_part = Q_string.substring(0, separator_index);
			Q_string = Q_string.substring(separator_index+1);

			if ((Q_string.length() <= buttons_count-1) && (first_part.length() <= buttons_count/2))
				is_space = true;
		}

		LinearLayout textslayout = new LinearLayout(this);
		textslayout.setLayoutParams(layout_params);
		textslayout.setClipChildren(false);
		// Nine weight units hold up to eight weight-1 cells plus the wrap image.
		textslayout.setWeightSum((buttons_count/2)+1);
		textslayout.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
		textslayout.setOrientation(LinearLayout.HORIZONTAL);

		LinearLayout textslayout2 = new LinearLayout(this);
		textslayout2.setLayoutParams(layout_params);
		textslayout2.setClipChildren(false);
		textslayout2.setWeightSum((buttons_count/2)+1);
		textslayout2.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
		textslayout2.setOrientation(LinearLayout.HORIZONTAL);

		// Cells go to the first row until the break. The break is the first separator when
		// is_space holds; otherwise it comes after index 7.
		Boolean enter_first = true;
		Boolean space_processed = false;
		int middle_index = (buttons_count/2)-1;

		for (int n = 0; n < question.length(); n++)
		{
			char q_char = question.charAt(n);
			String str_char = Character.toString(q_char);

			TextView chtext = GenerateTextView(str_char, n);

			// When the first row reaches index 8 without a break, an enter image marks the wrap
			// unless the character is a space, and this cell goes to the second row. "ORDINATEUR"
			// gives ORDINATE plus the image, then UR.
			if ((enter_first == true) && (n > middle_index))
			{
				if (question.charAt(n) != 0x20)
					textslayout.addView(GenerateImage(R.drawable.enter));
				enter_first = false;
			}

			if (enter_first)
			{
				if ((question.charAt(n) == 0x20) || (question.charAt(n) == 0x2D) || (n > middle_index))
				{
					if (is_space)
					{
						// With is_space, the first space is used up as the break: its cell joins
						// neither row but stays in wordChars with text " ", so checkResult and
						// SaveState still count it. "LA MER" shows L A, then M E R. A hyphen break
						// stays visible at the end of the first row.
						if (question.charAt(n) == 0x20)
						{
							if (space_processed)
							{
								Constant.setBack(this, chtext, R.color.trans);
								textslayout.addView(chtext);
							}
							else
								space_processed = true;
						}
						else{
							textslayout.addView(chtext);
						}
						enter_first = false;
					}
					else{
						textslayout.addView(chtext);
					}
				}
				else{
					textslayout.addView(chtext);
				}
			}
			else{
				// On the second row, spaces become transparent gaps, except a space at index 8,
				// which is left out like the first-row break.
				if (question.charAt(n) != 0x20)
				{
					textslayout2.addView(chtext);
				}
				else
				{
					if (n == buttons_count/2)
						continue;
					else{
						Constant.setBack(this, chtext, R.color.trans);
						textslayout2.addView(chtext);
					}
				}
			}
		}

		// Without the frame nothing is attached, although the state arrays are already set.
		LinearLayout game_frame_question = (LinearLayout) findViewById(frameId);
		if (game_frame_question == null)
			return;

		LinearLayout ll = new LinearLayout(this);
		ll.setLayoutParams(layout_params_letters);
		ll.setWeightSum(1);
		ll.setClipChildren(false);
		ll.setGravity(Gravity.CENTER_VERTICAL);
		ll.setOrientation(LinearLayout.VERTICAL);

		// A single row is used when the answer fits in one row and no separator break was chosen.
		if ((question.length() <= (buttons_count/2)) && (!is_space))
		{
			ll.addView(textslayout);
		}
		else {
			ll.addView(textslayout);
			ll.addView(textslayout2);
		}

		// Frame order: the cell rows, a coloured strip, then the two button rows.
		game_frame_question.addView(ll);

		game_frame_question.addView(letterslayout);
		game_frame_question.addView(buttons_panel);
		game_frame_question.addView(buttons_panel2);
	}

	/**
	 * Gives the letter in cell n back to the buttons by re-showing the first hidden button with
	 * that letter; since it matches by letter, the button that returns may not be the one that was
	 * placed. Callers check first that the cell is not opened.
	 */
	private void undoChar(int n)
	{
		// Buttons removed by the remove-unused lifeline carry no answer letter (see
		// GetRandomiseLetters), so this loop does not bring them back.
		for (int j = 0; j < buttonsChars.size(); j++)
		{
			if ((btnStrings[j].equals(textStrings[n])) && (!btnEnabler[j]))
			{
				buttonsChars.get(j).setVisibility(View.VISIBLE);
				btnEnabler[j] = true;
				break;
			}
		}

		wordChars.get(n).setText("");
		textStrings[n] = "";
		textEnabler[n] = false;
		TextOutAnimation(wordChars.get(n));
	}

	private void TextOutAnimation(TextView textView)
	{
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.shake_textout);
		textView.startAnimation(animation);
	}

	/**
	 * Builds cell i with its expected character as the R.id.tag_id tag. Hyphen and space cells are
	 * pre-filled in both their text and textStrings, so they count as filled and correct and are
	 * never chosen for placement.
	 */
	private TextView GenerateTextView(String s, int i)
	{
		LinearLayout.LayoutParams layout_params_text = new LinearLayout.LayoutParams(
				0, LayoutParams.MATCH_PARENT,1);

		layout_params_text.setMargins(5,5,5,5);
		final TextView t = new TextView(this);
		Constant.setBack(this, t, R.drawable.letter_back);
		if (s.equals("-"))
		{
			t.setText(s);
			textStrings[i] = "-";
		}
		if (s.equals(" "))
		{
			t.setBackgroundColor(0);
			t.setText(s);
			textStrings[i] = " ";
		}

		t.setTextColor(ContextCompat.getColor(this, R.color.header_panel_dark2));
		t.setShadowLayer(1.5f, -1, 1, Color.TRANSPARENT);
		t.setPadding(0, 0, 0, 0);

		t.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.header_size));

		t.setTag(R.id.tag_id, s);
		t.setLayoutParams(layout_params_text);

		final int finalI = i;
		t.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if ((SystemClock.uptimeMillis() - lastClickForText) < 500)
					return;
				// Only cells enabled by AnimateBtn or by the open-one lifeline respond.
				if (!textEnabler[finalI])
					return;
				if ((textStrings[finalI].equals("-")) || textStrings[finalI].equals(" "))
					return;

				// Open-one selection: the tapped cell's expected letter is revealed and locked,
				// and selection mode ends.
				if (openOne)
				{
					openOne = false;
					String tag_this = v.getTag(R.id.tag_id).toString();
					Boolean isEnabledBtn = false;

					for (int j = 0; j < buttonsChars.size(); j++)
					{
						if ((btnEnabler[j]) && (btnStrings[j].equals(tag_this)))
						{
							isEnabledBtn = true;
							break;
						}
					}

					// Free a button carrying this letter from a typed cell if all of them are
					// already used
					if (!isEnabledBtn)
					{
						for (int j = 0; j < textStrings.length; j++)
						{
							if ((textStrings[j].equals(tag_this)) && (!textOpened[j]))
							{
								undoChar(j);
								break;
							}
						}
					}

					// A letter typed into the chosen cell is removed first, so its button is free
					// again and the cell can take the revealed letter.
					if (!textStrings[finalI].equals(""))
					{
						if ((!textOpened[finalI]) && (textEnabler[finalI]))
							undoChar(finalI);
					}

					// The first enabled button with the expected letter moves in. Because
					// textOpened is set first, AnimateBtn leaves textEnabler false, so later taps
					// and ResetChars leave the cell alone.
					for (int j = 0; j < buttonsChars.size(); j++)
					{
						if ((btnEnabler[j]) && (btnStrings[j].equals(tag_this)))
						{
							textOpened[finalI] = true;
							t.setTextColor(ContextCompat.getColor(GameActivity.this, R.color.green_opened));
							AnimateBtn(j, finalI, 0);
							break;
						}
					}
				}
				// A normal tap on a typed cell returns its letter with a sound. Right after an
				// open-one reveal, textOpened is already true, so this block does not undo it.
				if (!textStrings[finalI].equals(""))
				{
					if ((!textOpened[finalI]) && (textEnabler[finalI]))
					{
						undoChar(finalI);
						playSound(R.raw.letter_back);
					}
				}
			}
		});

		wordChars.add(t);
		return t;
	}

	/**
	 * State changes at once and visuals at the end of the flight. textStrings is set before the
	 * animation, so quick taps or the performClick loop of OpenAnswerClick see the cell as taken
	 * and pick the next empty one; checkResult runs when each flight lands.
	 */
	private void AnimateBtn(final int number, final int text_number, int startOffset)
	{
		btnEnabler[number] = false;
		if (textOpened[text_number])
		{
			textEnabler[text_number] = false;
		}
		else
		{
			textEnabler[text_number] = true;
		}

		final View btn = buttonsChars.get(number);
		final TextView textView = wordChars.get(text_number);

		textStrings[text_number] = btnStrings[number];

		// The move is the cell's window position minus the button's. A button at (100,1500) and a
		// cell at (300,400) move by +200, -1100 px.
		int[] btn_location = new int[2];
		btn.getLocationInWindow(btn_location);

		int[] text_location = new int[2];
		textView.getLocationInWindow(text_location);

		final AnimationSet animationSet = new AnimationSet(false);
		animationSet.setStartOffset(startOffset);

		// Move the button onto the target letter cell
		TranslateAnimation trAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, text_location[0]-btn_location[0],
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, text_location[1]-btn_location[1]);
		trAnimation.setDuration(250);
		trAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

				// The button is hidden, not removed, so undoChar can show it again in its place.
				btn.setVisibility(View.INVISIBLE);

				String r_string = ((Button)btn).getText().toString();
				textView.setText(r_string);

				TextInAnimation(textView);

				checkResult();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});

		animationSet.addAnimation(trAnimation);

		// The fade to 20% starts 150 ms into the 250 ms flight and lasts 150 ms.
		AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0.2f);
		alphaAnimation.setStartOffset(150);
		alphaAnimation.setDuration(150);
		animationSet.addAnimation(alphaAnimation);

		btn.startAnimation(animationSet);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * Stops at the first empty cell. Otherwise it compares every cell's text with its tag: for
	 * MER, cells M,E,E are filled but wrong and lead to IncorrectAnswer, while M,E,R lead to
	 * CorrectAnswer.
	 */
	private void checkResult()
	{
		Boolean isFilled = true;
		Boolean isWinWord = true;

		for (TextView textView: wordChars)
		{
			String text = textView.getText().toString();
			String q_word = (String)textView.getTag(R.id.tag_id);

			if (text.equals(""))
			{
				isWinWord = false;
				isFilled = false;
				break;
			}
			else
			{
				if (!text.equals(q_word))
					isWinWord = false;
			}
		}

		if (!isFilled)
			return;
		else
		{
			if (isWinWord)
				CorrectAnswer();
			else
				IncorrectAnswer();
		}
	}

	/**
	 * The letters stay in place, so the player has to tap cells to undo them.
	 */
	private void IncorrectAnswer()
	{
		playSound(R.raw.error);

		for (TextView textView: wordChars)
		{
			StartShake(textView, 0);
		}
	}

	Boolean correctAnswer = false;
	Boolean promoShowed = false;

	/**
	 * inProgress and isFinished are set first, so buttons, lifelines and clues ignore input during
	 * the reveal. Level and last id go to Constant before LoadNextGame reads them.
	 */
	private void CorrectAnswer()
	{
		inProgress = true;
		isFinished = true;
		stopTimer();
		playSound(R.raw.correct);
		correctAnswer = true;
		Constant.AddLevel(this);
		Constant.SetLastId(this, this.quest.game_id);
		Constant.AddAchiv1000Words(this);
		if ((!openedOne) && (!deleteUse) && (!skipUsed))
		{
			Constant.AddAchivWithoutLife(this);
		}

		// The word earns 1 coin silently, and each clue revealed afterwards earns one more unless
		// the show-answer lifeline was used. Two clues shown at the win means clues 2 to 4 are
		// revealed, for 1 + 3 = 4 coins.
		UpdateCoinsCount(1, false);

		for (Button btn: buttonsChars)
		{
			btn.setEnabled(false);
		}

		// Cell shakes start 50 ms apart; the last shake to end calls FinishIt through
		// charCountAnimated.
		long offset = 0;
		for (TextView textView: wordChars)
		{
			textView.setEnabled(false);
			StartShakeVertical(textView, offset);
			offset += 50;
		}

		// Reveal the remaining associations starting from the first hidden one
		for (int i = 0; i < texts.size(); i++)
		{
			CharSequence text = texts.get(i).getText();
			if (!text.equals(""))
				continue;
			else
			{
				AnimateAss(texts.get(i));
				currentAss = i;
				// An index of 1 means only clue 0 was visible when the word was found.
				if (currentAss == 1)
					Constant.AddAchivFirstAss(this);
				break;
			}
		}

		// If all five clues were already open, the round goes straight to the continue button.
		if (currentAss == -1)
		{
			AnimateBottomPanel();
		}
	}

	/**
	 * Hides both button rows and slides the continue button in from the right over 700 ms; its tap
	 * loads the next question.
	 */
	private void AnimateBottomPanel()
	{
		LinearLayout game_btn_layout = (LinearLayout) findViewById(R.id.game_btn_layout);
		if (game_btn_layout != null)
		{
			game_btn_layout.setVisibility(View.INVISIBLE);
		}

		LinearLayout game_btn_layout2 = (LinearLayout) findViewById(R.id.game_btn_layout2);
		if (game_btn_layout2 != null)
		{
			game_btn_layout2.setVisibility(View.INVISIBLE);
		}

		AutoResizeTextView game_resume_button = (AutoResizeTextView)findViewById(R.id.game_resume_button);
		if (game_resume_button != null)
		{
			game_resume_button.setTextSizeFull(30, Constant.gameDensity);

			game_resume_button.setTextAutoSize("continuer");
			game_resume_button.setVisibility(View.VISIBLE);
			game_resume_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LoadNextGame(v);
				}
			});
			TranslateAnimateFromRight(game_resume_button, 700, 0);
		}
	}

	/**
	 * Sets a frame-animation background on the clue and starts it; checkIfAnimationDone waits for
	 * its last frame.
	 */
	private void AnimateAss(AutoResizeTextView textView)
	{
		Constant.setBack(this, textView, R.drawable.ass_animation);
		AnimationDrawable frameAnimation = (AnimationDrawable) textView.getBackground();

		frameAnimation.start();
		checkIfAnimationDone(frameAnimation);
	}

	// Polls until the frame animation reaches its last frame, then shows the association text
	private void checkIfAnimationDone(final AnimationDrawable a)
	{
		// Each check posts one runnable 100 ms ahead and re-posts itself until the last frame is
		// current.
		Handler handler = new Handler();
		Runnable runnable = new Runnable() {
			public void run() {
				// On the last frame, clue currentAss gets its text and is locked, pays its coin
				// and starts the next clue; clue 4 ends the chain with the bottom panel.
				if(a.getCurrent() == a.getFrame(a.getNumberOfFrames()-1))
				{
					AutoResizeTextView textView = texts.get(currentAss);
					textView.setTextAutoSize(quest.asss[currentAss]);
					textView.setClickable(false);
					if (!skipUsed)
						UpdateCoinsCount(1, true);
					if (currentAss == 4)
					{
						AnimateBottomPanel();
					}
					else
					{
						currentAss += 1;
						AnimateAss(texts.get(currentAss));
					}
				}
				else
					checkIfAnimationDone(a);
			}
		};
		handler.postDelayed(runnable, 100);
	}

	// Periodically shakes the next clickable association to hint the player
	private void startTimer()
	{
		stopTimer();

		// The hint comes after 5 s while clue 1 is still clickable, otherwise after 10 s.
		int timers = 10;
		if (texts.get(1).isClickable())
			timers = 5;

		if (timer != null)
			timer.cancel();

		timer = new CountDownTimer(timers * 1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {

			}

			@Override
			public void onFinish() {
				// Shakes the first clickable clue and starts the next cycle; when no clue is
				// clickable, the cycle stops. stopTimer cancels it on a win and before leaving.
				for (int i = 0; i < texts.size(); i++)
				{
					if (texts.get(i).isClickable())
					{
						StartShake(texts.get(i), 0);
						startTimer();
						break;
					}
				}
			}
		};
		timer.start();
	}

	private void stopTimer()
	{
		if (timer != null)
		{
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Time of the last share attempt; 0 lets the first attempt through.
	 */
	long sendCertClickTime = 0;
	Long lastClickForText = 0L;

	/**
	 * Starts a new instance with the last id and level that CorrectAnswer stored, then finishes
	 * this one.
	 */
	public void LoadNextGame(View view)
	{
		playSound(R.raw.button_click);

		finish();
		Intent intent = new Intent(this, GameActivity.class);
		intent.putExtra("last_id", Constant.GetLastId(this));
		intent.putExtra("level", Constant.GetLevel(this));
		startActivity(intent);
		overridePendingTransition(R.animator.enter_anim, R.animator.exit_anim);

		// Show an interstitial every second level after level 5
		if (level > 5)
		{
			if (!Constant.isDisabledAdvert(this))
			{
				// The stored counter alternates: at 0 it becomes 1 and no ad is shown; at 1 it
				// resets to 0 and the interstitial is shown.
				if (Constant.GetAdvertCount(this) < 1)
				{
					Constant.AddAdvertCount(this, 1);
				}
				else
				{
					Constant.AddAdvertCount(this, 0);

					Constant.ShowAdvert(this);
				}
			}
		}
	}

	/**
	 * Slides the view in from two of its own widths to the left, slowing as it arrives.
	 */
	private void TranslateAnimateFromLeft(View v, int duration, int startOffset)
	{
		TranslateAnimation trAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF,-2f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		trAnimation.setDuration(duration);
		trAnimation.setStartOffset(startOffset);
		trAnimation.setInterpolator(new DecelerateInterpolator());
		v.startAnimation(trAnimation);
	}

	/**
	 * Slides the view two widths to the right, and fillAfter keeps it there.
	 */
	private void TranslateAnimateToRight(View v, int duration, int startOffset)
	{
		TranslateAnimation trAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF,0f, Animation.RELATIVE_TO_SELF, 2f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		trAnimation.setDuration(duration);
		trAnimation.setFillAfter(true);
		trAnimation.setStartOffset(startOffset);
		trAnimation.setInterpolator(new AccelerateInterpolator());
		v.startAnimation(trAnimation);
	}

	/**
	 * Adds i through Constant and shows the returned total; callers pass 0 after a deduction just
	 * to refresh the display.
	 */
	private void UpdateCoinsCount(int i, Boolean with_sound)
	{
		if (with_sound)
			playSound(R.raw.coin);

		int count = Constant.AddCoinsCount(this, i);
		AutoResizeTextView game_coinscount = (AutoResizeTextView)findViewById(R.id.game_coinscount);
		if (game_coinscount != null)
		{
			game_coinscount.setTextAutoSize(String.valueOf(count));
		}
	}

	private void StartShake(final View v, long startOffset)
	{
		Animation shakeAnim = AnimationUtils.loadAnimation(this, R.anim.shake);
		shakeAnim.setStartOffset(startOffset);
		v.startAnimation(shakeAnim);
	}

	/**
	 * Each finished vertical shake increments charCountAnimated; the cell that brings it to
	 * wordChars.size() calls FinishIt.
	 */
	private void StartShakeVertical(final View v, long startOffset)
	{
		Animation shakeAnim = AnimationUtils.loadAnimation(this, R.anim.shake_vertical);
		shakeAnim.setStartOffset(startOffset);
		shakeAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				charCountAnimated++;
				if (charCountAnimated == wordChars.size())
				{
					FinishIt();
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});

		v.startAnimation(shakeAnim);
	}

	private void TextInAnimation(TextView textView)
	{
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.shake_textin);
		textView.startAnimation(animation);
	}

	/**
	 * The button's tag is its index as a string, parsed back for the sound; btn_number carries the
	 * same index for AnimateBtn.
	 */
	private Button GenerateLetterBtn(String letter, String index, final int btn_number)
	{
		LinearLayout.LayoutParams layout_params_letter = new LinearLayout.LayoutParams(
				0, LayoutParams.MATCH_PARENT,1);

		layout_params_letter.setMargins(3,3,3,3);
		final Button button = new Button(this);
		button.setTextColor(ContextCompat.getColor(this, R.color.header_panel_dark2));
		button.setShadowLayer(0, 0, 0, Color.BLACK);
		button.setTag(index);
		button.setTypeface(button.getTypeface(), Typeface.NORMAL);
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.header_size));
		Constant.setBack(this, button, R.drawable.states_btn);
		button.setText(letter);
		button.setLayoutParams(layout_params_letter);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignore repeated clicks on the same button within the minimum interval
				Long lastClick = lastClickMap.get(v);
				Long currentTime = SystemClock.uptimeMillis();

				// The time is stored even for rejected clicks, so tapping faster than every 500 ms
				// keeps being ignored.
				lastClickMap.put(v, currentTime);

				if (lastClick != null) {
					if (currentTime - lastClick < minimumInterval) {
						return;
					}
				}

				if (openOne)
					return;

				if (isFinished)
					return;

				String tag = (String)v.getTag();

				int val = Integer.valueOf(tag);

				// While the show-answer lifeline fills the cells, the letter sounds are muted.
				if (!skipUsed)
					playSound(sounds[val%8]);

				// Put the letter into the first free, not opened cell
				for (int j = 0; j < wordChars.size(); j++)
				{
					if ((textStrings[j].equals("")) && (!textOpened[j]))
					{
						AnimateBtn(btn_number, j, 0);
						break;
					}
				}
			}
		});
		buttonsChars.add(button);
		return button;
	}

	/**
	 * Shows the promo button with its icon. The end of its entry animation or a tap hides it; a
	 * tap also opens the promo dialog.
	 */
	private void PromoLoading()
	{
		ImageButton imageButton = (ImageButton)findViewById(R.id.game_promo_btn);
		if (imageButton != null)
		{
			promoShowed = true;
			imageButton.setVisibility(View.VISIBLE);
			imageButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					playSound(R.raw.button_click);
					ShowPromoDialog();
					HideGamePromo();
				}
			});

			ImageLoader imgLoader = new ImageLoader(getApplicationContext());
			imgLoader.DisplayImage(Constant.promo.getIconImage(), 0, imageButton);

			Animation animation = AnimationUtils.loadAnimation(this, R.anim.promo2);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					HideGamePromo();
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});
			imageButton.startAnimation(animation);
		}
	}

	/**
	 * The dialog's image and button both open the promo link; the close button cancels the dialog.
	 */
	private void ShowPromoDialog()
	{
		playSound(R.raw.dialog);
		final Dialog diag = new Dialog(this, R.style.cust_dialog_promo);

		diag.requestWindowFeature(Window.FEATURE_NO_TITLE);
		diag.setContentView(R.layout.dialog_promo);
		ImageButton dialog_promo_closebtn = (ImageButton)diag.findViewById(R.id.dialog_promo_closebtn);
		if (dialog_promo_closebtn != null)
		{
			dialog_promo_closebtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					playSound(R.raw.button_click);
					diag.cancel();
				}
			});
		}
		AutoResizeTextView dialog_promo_header = (AutoResizeTextView)diag.findViewById(R.id.dialog_promo_header);
		if (dialog_promo_header != null)
			dialog_promo_header.setTextAutoSize(Constant.promo.getname());

		ImageButton dialog_promo_image = (ImageButton)diag.findViewById(R.id.dialog_promo_image);
		if (dialog_promo_image != null)
		{
			dialog_promo_image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PromoClick();
				}
			});
			ImageLoader loader = new ImageLoader(getApplicationContext());
			loader.DisplayImage(Constant.promo.getimage(), R.drawable.progress_big, dialog_promo_image);
		}

		AutoResizeTextView dialog_promo_button = (AutoResizeTextView)diag.findViewById(R.id.dialog_promo_button);
		if (dialog_promo_button != null)
		{
			dialog_promo_button.setTextSizeFull(20, Constant.gameDensity);
			dialog_promo_button.setTextAutoSize("Accéder à Google Play");
			dialog_promo_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PromoClick();
				}
			});
		}
		diag.show();
	}

	/**
	 * If no app can open the link, the exception is caught and nothing happens.
	 */
	private void PromoClick()
	{
		playSound(R.raw.button_click);
		Uri uri = Uri.parse(Constant.promo.getlink());
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		try
		{
			startActivity(intent);
		} catch (ActivityNotFoundException e1) {

		}
	}

	private void HideGamePromo()
	{
		ImageButton imageButton = (ImageButton)findViewById(R.id.game_promo_btn);
		if (imageButton != null)
		{
			imageButton.clearAnimation();
			imageButton.setVisibility(View.GONE);
			promoShowed = false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Opens clues strictly in order; a tap on any other clue is ignored.
	 */
	public void OnClick(View v)
	{
		if (inProgress)
			return;
		playSound(R.raw.button_click);
		if (openOne)
			return;

		inProgress = true;

		// The view's tag is parsed as the clue index.
		int index = Integer.valueOf((String)v.getTag());

		// Only the next association in order can be opened
		if (index == tagNumber)
		{
			AutoResizeTextView tv = texts.get(index);
			if (tv.getText().equals(""))
			{
				// With tagNumber 2, a tap on clue 2 shows asss[2], sets tagNumber to 3, restarts
				// the hint timer and makes clue 3 clickable.
				tagNumber = index + 1;
				tv.setTextAutoSize(quest.asss[index]);
				tv.setClickable(false);
				// After the fifth clue there is no next one, so the timer is not restarted.
				if (tagNumber != 5)
				{
					startTimer();
					texts.get(tagNumber).setClickable(true);
				}
			}
		}

		// The reveal happens immediately, so the guard is released right here.
		inProgress = false;

		// Tutorial prompts tied to the clue count on the first two levels.
		if ((level == 1) && (tagNumber == 2)) Constant.ShowInfoMessage(this, "Saisissez le mot \"mer\"", Constant.gameDensity);
		if ((level == 2) && (tagNumber == 5)) Constant.ShowInfoMessage(this, "Saisissez le mot \"cosmos\"", Constant.gameDensity);
	}

	private boolean isOnline()
	{
		ConnectivityManager cm =
				(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return netInfo != null && netInfo.isConnectedOrConnecting();
	}

	/**
	 * Back is ignored while a screen change is under way, except after a win, where CorrectAnswer
	 * sets both flags.
	 */
	@Override
	public void onBackPressed() 
	{
		if (!isFinished && inProgress)
			return;

		this.SaveState();
		LoadStartActivity(false);
	}

	/**
	 * Undoes typed letters by clicking each filled cell; the cell listener itself returns early
	 * for opened cells and separators.
	 */
	private void ResetChars()
	{
		for (TextView text: wordChars)
		{
			if (!text.getText().equals(""))
			{
				if (text.isClickable())
				{
					text.performClick();
				}
			}
		}
	}

	/**
	 * Removes every button not needed to spell the answer. A null view marks the restore call,
	 * which is free and earns no achievement.
	 */
	public void DeleteUnusedClick(View view)
	{
		if (openOne) return;
		if (isFinished) return;
		if (deleteUse) return;

		// A null view means the lifeline is restored from saved state, so it is not paid again
		if (view != null)
		{
			playSound(R.raw.button_click);

			int count = Constant.GetCoinsCount(this);
			if (count < deletePrice)
			{
				this.ShowNoLifelineMessage();
				return;
			}
			else
			{
				Constant.DecreaseCoinsCount(this, deletePrice);
				UpdateCoinsCount(0, false);
			}
		}

		if (view != null)
			Constant.AddAchivUse50(this);
		deleteUse = true;
		// Typed letters go back first, so every needed button is available before the set is
		// chosen.
		ResetChars();
		final ArrayList<Integer> indexes = new ArrayList<Integer>();

		// For each cell, the first button with that letter not yet chosen is kept; for MER that is
		// one M, one E and one R button. Separators match no button.
		for (int j = 0; j < wordChars.size(); j++)
		{
			String chText = wordChars.get(j).getTag(R.id.tag_id).toString();
			for (int i = 0; i < buttonsChars.size(); i++)
			{
				if (chText.equals(btnStrings[i]) && (!indexes.contains(i)))
				{
					indexes.add(i);
					break;
				}
			}
		}

		// One shared animation shrinks every removed button. btnEnabler is cleared at once so they
		// cannot be placed during it, and InviseBtn hides them when it ends.
		final Animation animationRemUse = AnimationUtils.loadAnimation(this, R.anim.reducebtn);
		Animation.AnimationListener alreducebtn = new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				InviseBtn(indexes);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		};
		animationRemUse.setAnimationListener(alreducebtn);

		for (int i = 0; i < buttonsChars.size(); i++)
		{
			if (!indexes.contains(i))
			{
				btnEnabler[i] = false;
				buttonsChars.get(i).startAnimation(animationRemUse);
			}
		}

	}

	private void InviseBtn(final ArrayList<Integer> indexes)
	{
		for (int i = 0; i < buttonsChars.size(); i++)
		{
			if (!indexes.contains(i))
			{
				buttonsChars.get(i).setVisibility(View.INVISIBLE);
			}
		}

	}

	/**
	 * Fills the whole answer for coins, and only once per round.
	 */
	public void OpenAnswerClick(View view)
	{
		if (openOne)
			return;

		if (isFinished)
			return;
		// Used already: its letters are still flying
		if (skipUsed)
			return;

		playSound(R.raw.button_click);

		if (view != null)
		{
			int count = Constant.GetCoinsCount(this);
			if (count < skipPrice)
			{
				this.ShowNoLifelineMessage();
				return;
			}
			else
			{
				Constant.DecreaseCoinsCount(this, skipPrice);
				UpdateCoinsCount(0, false);
			}
		}

		// Unlike the removal lifeline, this achievement is counted whether or not the view is
		// null.
		Constant.AddAchivUse50(this);
		skipUsed = true;
		ArrayList<Integer> usedIndexes = new ArrayList<Integer>();
		ResetChars();

		// Each remaining cell gets a matching enabled button clicked for it. After ResetChars, the
		// button listener's first empty non-opened cell is cell i, so letters land in order, and
		// usedIndexes stops one button from serving two cells.
		for (int i = 0; i < wordChars.size(); i++)
		{
			if (!textOpened[i])
			{
				for (int j = 0; j < buttonsChars.size(); j++)
				{
					if ((!usedIndexes.contains(j)) && (wordChars.get(i).getTag(R.id.tag_id).toString().equals(btnStrings[j])))
					{
						if (btnEnabler[j])
						{
							usedIndexes.add(j);
							buttonsChars.get(j).performClick();
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Stores the board under this question's id: the typed letters, the opened cells, the button
	 * order, whether removal was used and the number of clues shown.
	 */
	private void SaveState()
	{
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor ed = preferences.edit();

		if (this.quest != null)
		{
			// Nothing is written when quest is null or its game_id is -1.
			if (this.quest.game_id != -1)
			{
				ed.putLong("last_saved_id", this.quest.game_id);
				String word = "";

				// Each cell adds its letter, or '*' when empty. For "LA MER" with L typed and R
				// opened, this gives "L* **R"; opened letters are included but are skipped when
				// restoring.
				for (int i = 0; i < wordChars.size(); i++)
				{
					String sChar = textStrings[i];
					if (sChar.equals(""))
						sChar = "*";
					word += sChar;
				}

				// A restored round stores an empty answer, so the next restore rebuilds only
				// opened letters, buttons, removal and clues.
				if (is_recovered)
				{
					ed.putString("last_answer", "");
				}
				else
				{
					ed.putString("last_answer", word);
				}

				String openedWord = "";

				// '+' marks opened cells; for the example above, this gives "*****+".
				for (int i = 0; i < wordChars.size(); i++)
				{
					if (textOpened[i])
						openedWord += "+";
					else
						openedWord += "*";
				}

				ed.putString("openOneString", openedWord);

				String buttonsOrder = "";
				// One letter per button in index order, read back by GenerateWordLetters.
				for (int i = 0; i < buttonsChars.size(); i++)
				{
					buttonsOrder += btnStrings[i];
				}

				// Counts clues with text; a restore shows that many from the start.
				int openedAssCount = 0;
				for (int i = 0; i < texts.size(); i++)
				{
					if (!texts.get(i).getText().equals(""))
						openedAssCount++;
				}

				ed.putString("last_buttons", buttonsOrder);
				ed.putBoolean("isRemoveUsed", deleteUse);
				ed.putInt("openedAssCount", openedAssCount);
				// apply writes in the background, so the caller can finish right away.
				ed.apply();
			}
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	/**
	 * Unloads the background and releases what Constant holds; any exception here is swallowed.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		try
		{
			((App)this.getApplication()).unloadBackground(findViewById(R.id.game_head));
			Constant.onDestroy(this);
		} catch (Exception ex){}
	}

	/**
	 * Handler for the video button: offline it does nothing; otherwise it requests the rewarded ad
	 * and hides the button until a load callback shows it again.
	 */
	public void onRewardedViewDisplayButton(View view)
	{
		playSound(R.raw.button_click);

		if (!isOnline())
			return;

		Constant.ShowRewardedAdvert(GameActivity.this);

		ImageButton btn = (ImageButton)findViewById(R.id.video_button);
		if (btn != null)
			btn.setVisibility(View.INVISIBLE);
	}

	/**
	 * Shows the video button and slides it in from the right.
	 */
	private void ShowVideoButton()
	{
		ImageButton visib = (ImageButton)findViewById(R.id.video_button);
		if (visib != null)
		{
			visib.setVisibility(View.VISIBLE);
			this.TranslateAnimateFromRight(visib, 500, 0);
		}
	}

	/**
	 * Starts two widths to the right and ends in place; fillAfter keeps the end position.
	 */
	private void TranslateAnimateFromRight(View view, int duration, int startOffset)
	{
		TranslateAnimation trAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF,2f, Animation.RELATIVE_TO_SELF, 0.0f,

				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		trAnimation.setDuration(duration);
		trAnimation.setFillAfter(true);
		trAnimation.setStartOffset(startOffset);
		trAnimation.setInterpolator(new AccelerateInterpolator());
		view.startAnimation(trAnimation);
	}

	/**
	 * Puts the board into selection mode. The player pays first, and the next tap on a cell
	 * reveals that cell's letter (see the cell listener in GenerateTextView).
	 */
	public void OpenOneLetterBtn(View view)
	{
		if (openOne)
			return;
		if (isFinished)
			return;

		playSound(R.raw.button_click);

		if (view != null)
		{
			int count = Constant.GetCoinsCount(this);
			if (count < openOnePrice)
			{
				this.ShowNoLifelineMessage();
				return;
			}
			else
			{
				Constant.DecreaseCoinsCount(this, openOnePrice);
				UpdateCoinsCount(0, false);
			}
		}

		// openedOne records the use for the achievement check; openOne turns on selection mode.
		openedOne = true;
		openOne = true;
		Constant.AddAchivUse50(this);

		// Rotate every selectable cell until the player picks the one to open
		for (int i = 0; i < wordChars.size(); i++)
		{
			final TextView chText = wordChars.get(i);
			if (!textOpened[i])
			{
				if (!textStrings[i].equals("-"))
				{
					// Every cell that is not opened and not a hyphen is made tappable, whether it
					// is empty or typed, so the cell listener can take the pick.
					textEnabler[i] = true;

					final int finalI = i;
					Animation animation = AnimationUtils.loadAnimation(this, R.anim.rotate);
					animation.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {
							// The rotation restarts itself while selection lasts. After the pick,
							// each cell plays rotate_end, and opened or empty cells lose
							// textEnabler again; typed cells stay tappable.
							if (openOne)
							{
								chText.startAnimation(animation);
							}
							else
							{
								Animation animationEnd = AnimationUtils.loadAnimation(GameActivity.this, R.anim.rotate_end);
								chText.startAnimation(animationEnd);
								if (textOpened[finalI])
									textEnabler[finalI] = false;
								else if (textStrings[finalI].equals(""))
									textEnabler[finalI] = false;
							}
						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}
					});
					chText.startAnimation(animation);
				}
			}
		}
	}

	/**
	 * Shares the screenshot as a photo with a fixed hashtag through the share dialog.
	 */
	private void SendToFacebook(Bitmap bitmap)
	{
		shareDialog = new ShareDialog(this);

		SharePhoto photo = new SharePhoto.Builder()
				.setBitmap(bitmap)
				.build();

		SharePhotoContent content = new SharePhotoContent.Builder()
				.addPhoto(photo)
				.setShareHashtag(new ShareHashtag.Builder()
						.setHashtag("#GuessTheWordFrenchAndroid")
						.build())
				.build();

		shareDialog.show(content);
	}

	/**
	 * Stops the hint timer, finishes and opens the start screen. with_message adds the showMessage
	 * extra and skips the click sound.
	 */
	public void LoadStartActivity(Boolean with_message) 
	{
		stopTimer();
		if (!with_message)
			playSound(R.raw.button_click);

		inProgress = true;
		finish();
		Intent intent = new Intent(this, StartActivity.class);
		if (with_message)
		{
			intent.putExtra("showMessage", true);
		}
		startActivity(intent);
		overridePendingTransition(R.animator.enter_anim, R.animator.exit_anim);
	}

	/**
	 * Reads the sound preference on every call, so a toggle applies at once.
	 */
	private void playSound(Integer soundId)
	{
		if (!Constant.GetSounded(this))
			return;
		CustomSoundPool.playSound(soundId);
	}

	/**
	 * The preference is flipped before the click sound, so the sound plays only when sound is
	 * turned on.
	 */
	public void SoundClick(View v)
	{
		boolean is_snd = !Constant.GetSounded(this);
		Constant.SetSoundPreference(this, is_snd);

		playSound(R.raw.button_click);
		ImageButton game_sound = (ImageButton)findViewById(R.id.game_sound);
		if (is_snd)
			game_sound.setImageResource(R.drawable.states_sound_on_btn);
		else
			game_sound.setImageResource(R.drawable.states_sound_off_btn);
	}

	// Called after every letter finished its closing animation; nothing else to do
	private void FinishIt() 
	{
	}
}
