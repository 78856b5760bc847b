package com.garbevan.guesswordfr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.internal.rx_2;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import javax.imageio.ImageIO;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

/** Promo and server link from DynamoDB (no AWS host reachable), the promo in the game, AdChoices. */
@RunWith(RobolectricTestRunner.class)
public class PromoTest {

    @Before
    public void reset() {
        Constant.ServerLoaded = false;
        Constant.ServerLink = "http://unset.invalid/";
        Constant.promo = null;
        Constant.packages = null;
    }

    /** True while a thread of StartActivity (LoadLink, LoadAdvert) is still running. */
    private static boolean startThreadsRunning() {
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet())
            for (StackTraceElement e : t.getValue())
                if (e.getClassName().startsWith(StartActivity.class.getName() + "$")) return true;
        return false;
    }

    @Test
    public void startScreenWithNoNetworkReachableFallsBackQuietly() throws Exception {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        long deadline = System.currentTimeMillis() + 60000;
        while ((!Constant.ServerLoaded || Constant.packages == null || startThreadsRunning())
                && System.currentTimeMillis() < deadline)
            Thread.sleep(20);
        
        assertTrue(Constant.ServerLoaded);
        assertEquals(System.getProperty("guesswordfr.server"), Constant.ServerLink);
        assertNull(Constant.promo);
        assertTrue(Constant.packages.contains(activity.getPackageName()));
        assertFalse(activity.isFinishing());
    }

    /** Idles the main looper until the view shows a downloaded bitmap of the served 7x3 image. */
    private static void awaitBitmap(ImageView view) throws InterruptedException {
        for (int i = 0; i < 500 && !(view.getDrawable() instanceof BitmapDrawable
                && view.getDrawable().getIntrinsicWidth() == 7); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1)); // one 1 ms frame
        }
        assertEquals(3, ((BitmapDrawable) view.getDrawable()).getBitmap().getHeight());
    }

    @Test
    public void promoButtonShowsServedIconAndTapOpensDialogWithLink() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(7, 3, BufferedImage.TYPE_INT_RGB), "png", png);
        final byte[] bytes = png.toByteArray();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            promoAndroidClass item = new promoAndroidClass();
            item.setname("Autre jeu");
            item.setIconImage(base + "icon.png");
            item.setimage(base + "image.png");
            item.setlink("market://details?id=com.example.other");
            item.setpackage_name("com.example.other");
            Constant.promo = item;
            shadowOf(LaunchTest.launch()).getNextStartedActivity(); // the start screen it opened
            // Frames of 1 ms that advance only with the clock, so the 5 s promo animation keeps running.
            ShadowChoreographer.setPaused(true);
            ShadowChoreographer.setFrameDelay(Duration.ofMillis(1));
            Intent intent = new Intent().putExtra("last_id", 0L).putExtra("level", 1);
            GameActivity game = Robolectric.buildActivity(GameActivity.class, intent).setup().get();

            ImageButton button = (ImageButton) game.findViewById(R.id.game_promo_btn);
            assertEquals(View.VISIBLE, button.getVisibility());
            assertTrue(button.getAnimation() != null);
            awaitBitmap(button);

            button.performClick();
            assertEquals(View.GONE, button.getVisibility());
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals("Autre jeu", ((TextView) dialog.findViewById(R.id.dialog_promo_header)).getText().toString());
            awaitBitmap((ImageView) dialog.findViewById(R.id.dialog_promo_image));
            TextView go = (TextView) dialog.findViewById(R.id.dialog_promo_button);
            assertEquals("Accéder à Google Play", go.getText().toString());
            go.performClick();
            Intent opened = shadowOf(game).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals("market://details?id=com.example.other", opened.getDataString());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void adChoicesFirstTapWidensThenNarrowsAndTapWhileWideOpensLink() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        rx_2 badge = new rx_2(host, "https://example.com/adchoices", "https://example.com/t", new float[] {2, 2, 2, 2});
        host.setContentView(badge);
        shadowOf(Looper.getMainLooper()).idle();
        rx_2.a_2 inner = (rx_2.a_2) badge.getChildAt(0);
        assertTrue(((ImageView) inner.getChildAt(0)).getDrawable() != null);
        TextView label = (TextView) inner.getChildAt(1);
        assertEquals("AdChoices", label.getText().toString());
        assertEquals(0, label.getLayoutParams().width);

        inner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 2, 2, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(label.getLayoutParams().width > 0);
        assertNull(shadowOf(host).getNextStartedActivity());

        inner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 2, 2, 0));
        assertEquals("https://example.com/adchoices", shadowOf(host).getNextStartedActivity().getDataString());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3400));
        assertEquals(0, label.getLayoutParams().width);
    }
}
