/*
 * Checks how the start and game screens handle the server link, the cross-promotion record and the
 * AdChoices badge. reset puts the shared static fields in Constant back to unloaded before each
 * test. The first test then builds StartActivity with no host reachable and polls those fields
 * until its background threads end. The promo test serves a 7x3 PNG from a local HttpServer and
 * points a promo record at it. It then follows the game's promo button through its dialog to the
 * store link. The AdChoices test drives the badge with touch events and the main looper's clock.
 */
package com.garbevan.guesswordfr;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.*;
import android.widget.*;
import com.facebook.ads.internal.AdChoicesView;
import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import javax.imageio.ImageIO;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

/** Server link and promo from DynamoDB (no AWS host reachable), the promo in the game, AdChoices. */
@RunWith(RobolectricTestRunner.class)
public class PromoTest {
    @Before
    public void reset() {
        // These statics outlive a test, so they are reset each time; a .invalid host never
        // resolves, so it marks a link no thread has written yet.
        Constant.ServerLoaded = false;
        Constant.ServerLink = "http://unset.invalid/";
        Constant.promo = null;
        Constant.packages = null;
    }

    /**
     * Counts any live thread whose stack is inside a nested or anonymous StartActivity class. The
     * start test waits on this so its assertions don't race the loading threads.
     */
    private static boolean startThreadsRunning() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
            for (StackTraceElement e : stack)
                if (e.getClassName().startsWith(StartActivity.class.getName() + "$")) return true;
        return false;
    }

    @Test
    public void startScreenWithNoNetworkReachable() throws Exception {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        long deadline = System.currentTimeMillis() + 60000; // LoadLink and LoadAdvert end in their catch
        // Waits until the link is loaded, the package list is filled and no start-screen thread is
        // left. The 60 s cap stops a hung thread from blocking forever; the asserts then report
        // what was reached.
        while ((!Constant.ServerLoaded || Constant.packages == null || startThreadsRunning())
                && System.currentTimeMillis() < deadline)
            Thread.sleep(20);
        // With nothing reachable, the link ends up equal to the guesswordfr.server system
        // property.
        assertEquals(System.getProperty("guesswordfr.server"), Constant.ServerLink);
        assertNull(Constant.promo);
        // The package list still holds this app's own package, although no promo was loaded.
        assertTrue(Constant.packages.contains(activity.getPackageName()));
        assertFalse(activity.isFinishing());
    }

    /** Runs 1 ms frames until the view shows the served 7x3 image. */
    private static void awaitImage(ImageView view) throws InterruptedException {
        // The image arrives on another thread and is set through the main looper. Each pass
        // sleeps, then advances the paused clock by one frame, for at most 500 passes of 20 ms,
        // about 10 s. The loop stops once the drawable is 7 wide, the width of the served PNG.
        for (int i = 0; i < 500 && view.getDrawable().getIntrinsicWidth() != 7; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        }
        // Checking the height as well confirms the drawable is the served 7x3 bitmap, not just any
        // drawable 7 pixels wide.
        assertEquals(3, ((BitmapDrawable) view.getDrawable()).getBitmap().getHeight());
    }

    @Test
    public void promoButtonAndDialog() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(7, 3, BufferedImage.TYPE_INT_RGB), "png", png);
        // Port 0 lets the system choose a free port, which is read back below to build the URLs.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path gets the same PNG, so the icon and the large image both load the 7x3 picture.
        // The content length is sent before the body.
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            Constant.promo = new promoAndroidClass();
            Constant.promo.setname("Autre jeu");
            Constant.promo.setIconImage(base + "icon");
            Constant.promo.setimage(base + "image");
            Constant.promo.setlink("market://details?id=other.game");
            shadowOf(LaunchTest.launch()).getNextStartedActivity(); // the database; drop its start screen
            // Frames advance with the clock only, so the 5 s promo animation keeps running.
            ShadowChoreographer.setPaused(true);
            // Each 1 ms idleFor in awaitImage therefore advances exactly one frame.
            ShadowChoreographer.setFrameDelay(Duration.ofMillis(1));
            // last_id 0 and level 1 are the extras the game screen is started with here.
            Intent intent = new Intent().putExtra("last_id", 0L).putExtra("level", 1);
            GameActivity game = Robolectric.buildActivity(GameActivity.class, intent).setup().get();

            ImageButton button = game.findViewById(R.id.game_promo_btn);
            assertEquals(View.VISIBLE, button.getVisibility());
            assertNotNull(button.getAnimation());
            awaitImage(button);
            // The click hides the button and opens the promo dialog, which loads its image from
            // the same server.
            button.performClick();
            assertEquals(View.GONE, button.getVisibility());
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals("Autre jeu", ((TextView) dialog.findViewById(R.id.dialog_promo_header)).getText().toString());
            awaitImage(dialog.findViewById(R.id.dialog_promo_image));
            TextView go = dialog.findViewById(R.id.dialog_promo_button);
            assertEquals("Accéder à Google Play", go.getText().toString());
            go.performClick();
            // The store link is started as the new intent's data.
            assertEquals("market://details?id=other.game", shadowOf(game).getNextStartedActivity().getDataString());
        } finally {
            // Stopped in finally so that a failing assert does not leave the port bound.
            server.stop(0);
        }
    }

    @Test
    public void adChoicesTaps() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Of the two links, only the first is checked: it is opened by the second tap.
        AdChoicesView badge = new AdChoicesView(host, "https://ads.test/c", "https://ads.test/t", new float[] {2, 2, 2, 2});
        host.setContentView(badge);
        ViewGroup inner = (ViewGroup) badge.getChildAt(0);
        assertNotNull(((ImageView) inner.getChildAt(0)).getDrawable());
        TextView label = (TextView) inner.getChildAt(1);
        assertEquals("AdChoices", label.getText().toString());
        // The label starts collapsed at width 0.
        assertEquals(0, label.getLayoutParams().width);

        // One down event at (2, 2) is reused for both taps.
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 2, 2, 0);
        inner.dispatchTouchEvent(down);
        // The first tap only widens the label once 400 ms of clock pass; nothing is opened yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(label.getLayoutParams().width > 0);
        assertNull(shadowOf(host).getNextStartedActivity());
        // A second tap while the label is wide opens the first link.
        inner.dispatchTouchEvent(down);
        assertEquals("https://ads.test/c", shadowOf(host).getNextStartedActivity().getDataString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3400)); // narrows 3 s later
        assertEquals(0, label.getLayoutParams().width);
    }
}
