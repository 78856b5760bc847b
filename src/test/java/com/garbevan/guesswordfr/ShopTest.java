/*
 * Checks the coin shop BuyActivity. It covers opening from the start and game screens and
 * returning there on back, and the product each pack button asks billing for. It also checks what
 * a purchase result, the reward video and a share add. reset clears the calls recorded by the
 * billing, advert and share helpers. It then sets up a first start with age 20 and 40 coins, so
 * each test counts from the same baseline. Helpers find views by their visible text and read the
 * coins label.
 */
package com.garbevan.guesswordfr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.appcoins.sdk.billing.helpers.AppcoinsBillingStubHelper;
import com.appodeal.ads.Appodeal;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The shop: coin packs through the AppCoins stand-in, the coins count, video, share and back. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {
    /**
     * Index-aligned with PACKS and with packCoins in the purchase test: the i-th button asks for
     * SKUS[i] and yields packCoins[i].
     */
    static final String[] SKUS = {BuyActivity.ITEM_SKU1, BuyActivity.ITEM_SKU3, BuyActivity.ITEM_SKU5, BuyActivity.ITEM_SKU10};
    static final String[] PACKS = {"250 jetons", "1000 jetons", "3000 jetons", "7000 jetons"};
    final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void reset() {
        AppcoinsBillingStubHelper.reset();
        Appodeal.reset();
        ShareDialog.reset();
        Constant.StartPackagesCount = 0;
        Constant.FirstStart(ctx);
        Constant.SetSelectedAge(ctx, 20);
        // 40 coins is the baseline every coin assertion below counts from.
        Constant.SetCoinsCount(ctx, 40);
    }

    static ActivityController<BuyActivity> shop(int from) {
        // from_activity tells the shop which screen opened it; tests that never go back pass 0.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BuyActivity.class).putExtra("from_activity", from);
        return Robolectric.buildActivity(BuyActivity.class, intent).setup();
    }

    /**
     * Depth-first search that returns the first TextView, buttons included, whose text matches
     * exactly, or null. click then fails on that null with a NullPointerException.
     */
    static View byText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
            return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = byText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    static void click(Activity a, String text) {
        byText(a.getWindow().getDecorView(), text).performClick();
    }

    static String coins(Activity a) {
        return ((TextView) a.findViewById(R.id.buy_coinscount)).getText().toString();
    }

    static String next(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    static Intent purchase(String sku) {
        // The purchase data is a JSON string holding only the product id.
        return new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"" + sku + "\"}");
    }

    @Test
    public void opensFromStartScreenShowsCoinsAndBackReturnsThere() {
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        click(start, "Boutique");
        Intent open = shadowOf(start).getNextStartedActivity();
        BuyActivity buy = Robolectric.buildActivity(BuyActivity.class, open).setup().get();
        assertEquals("40", coins(buy));
        // Back starts the start screen rather than only finishing.
        buy.onBackPressed();
        assertEquals(StartActivity.class.getName(), next(buy));
    }

    @Test
    public void opensFromTheGameAndBackReturnsToTheGame() {
        Constant.SetLevel(ctx, 6);
        // Both the coins counter and the shop button open the shop, and each is tried on a new
        // game screen.
        int[] opener = {R.id.game_coinscount, R.id.game_shop_btn};
        for (int id : opener) {
            GameActivity g = LifelinesTest.game();
            g.findViewById(id).performClick();
            Intent open = shadowOf(g).getNextStartedActivity();
            assertEquals(BuyActivity.class.getName(), open.getComponent().getClassName());
            BuyActivity buy = Robolectric.buildActivity(BuyActivity.class, open).setup().get();
            buy.onBackPressed();
            Intent back = shadowOf(buy).getNextStartedActivity();
            assertEquals(GameActivity.class.getName(), back.getComponent().getClassName());
            // The back intent carries the level 6 stored above.
            assertEquals(6, back.getIntExtra("level", 0));
        }
    }

    @Test
    public void packButtonsAskTheirSkuButNothingIsPaid() throws Exception {
        BuyActivity buy = shop(0).get();
        for (String pack : PACKS) {
            int asked = AppcoinsBillingStubHelper.getBuyRequests().size();
            click(buy, pack);
            // The buy request is made off the main thread, so each click waits up to 5 s (250 × 20
            // ms) for the request list to grow before the next click.
            for (int i = 0; i < 250 && AppcoinsBillingStubHelper.getBuyRequests().size() == asked; i++)
                Thread.sleep(20);
        }
        assertEquals(Arrays.asList(SKUS), AppcoinsBillingStubHelper.getBuyRequests());
        // Asking to buy changes nothing: coins stay 40 and adverts stay on until a purchase result
        // arrives.
        assertEquals(40, Constant.GetCoinsCount(ctx));
        assertFalse(Constant.isDisabledAdvert(ctx));
    }

    @Test
    public void underThirteenNoPurchaseIsAsked() throws Exception {
        Constant.SetSelectedAge(ctx, 12);
        BuyActivity buy = shop(0).get();
        click(buy, PACKS[0]);
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.CustomTextView);
        assertEquals("Achats dans l'appli indisponibles", message.getText().toString());
        // A short pause gives a request sent from another thread time to appear before the list is
        // checked.
        Thread.sleep(200);
        assertTrue(AppcoinsBillingStubHelper.getBuyRequests().isEmpty());
    }

    @Test
    public void purchaseResultAddsThePackCoinsAndDisablesAds() {
        int[] packCoins = {250, 1000, 3000, 7000};
        for (int i = 0; i < 4; i++) {
            Constant.SetCoinsCount(ctx, 0);
            BuyActivity buy = shop(0).get();
            // Result code 1001 with OK and purchase data adds that pack: with coins reset to 0,
            // SKUS[2] shows 3000.
            buy.onActivityResult(1001, Activity.RESULT_OK, purchase(SKUS[i]));
            assertEquals(String.valueOf(packCoins[i]), coins(buy));
            // Each purchase consumes its token, built as inapp:<package>:<sku>, in purchase order.
            assertEquals("inapp:" + ctx.getPackageName() + ":" + SKUS[i], AppcoinsBillingStubHelper.getConsumedTokens().get(i));
        }
        assertTrue(Constant.isDisabledAdvert(ctx));
    }

    @Test
    public void refusedResultsAddNothing() {
        BuyActivity buy = shop(0).get();
        // OK without data and cancelled with data both add no coins and consume no token.
        buy.onActivityResult(1001, Activity.RESULT_OK, null);
        buy.onActivityResult(1001, Activity.RESULT_CANCELED, purchase(SKUS[3]));
        assertEquals("40", coins(buy));
        assertTrue(AppcoinsBillingStubHelper.getConsumedTokens().isEmpty());
        assertFalse(Constant.isDisabledAdvert(ctx));
    }

    @Test
    public void destroyUnbindsTheBillingService() {
        ActivityController<BuyActivity> controller = shop(0);
        controller.pause().stop().destroy();
        assertNull(controller.get().mService);
    }

    @Test
    public void videoButtonGivesCoins() {
        // Adverts are initialised first, or the video button has nothing to reward through.
        Constant.InitAdvert(Robolectric.buildActivity(Activity.class).get());
        BuyActivity buy = shop(0).get();
        click(buy, "Vidéo : jetons gratuits");
        // The video gives 5 coins, taking 40 to 45.
        assertEquals("5", LifelinesTest.takeReward());
        assertEquals("45", coins(buy));
    }

    @Test
    public void shareGivesFifteenCoinsOnceAndCancelSaysSo() {
        BuyActivity buy = shop(0).get();
        // 3 s of clock pass before each share tap.
        LifelinesTest.idle(3000);
        View share = buy.findViewById(R.id.shareFacebookBtn);
        share.performClick();
        // A share defaults to cancelled: link content was shown, a toast says so, and no coins are
        // added.
        assertEquals("Partage annulé", ShadowToast.getTextOfLatestToast());
        assertTrue(ShareDialog.getLastShownContent() instanceof ShareLinkContent);
        LifelinesTest.idle(3000);
        // A successful share gives 15, taking 40 to 55, and hides the button. A newly built shop
        // keeps it hidden, so the reward comes once.
        ShareDialog.setNextShareSucceeds(true);
        share.performClick();
        assertEquals("15", LifelinesTest.takeReward());
        assertEquals("55", coins(buy));
        assertEquals(View.INVISIBLE, share.getVisibility());
        assertEquals(View.INVISIBLE, shop(0).get().findViewById(R.id.shareFacebookBtn).getVisibility());
    }
}
