package com.garbevan.guesswordfr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garbevan.guesswordfr.server.GameServer;
import com.google.gson.JsonObject;

import java.net.URI;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings, save and restore progress, write to us, against the server stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
    /**
     * The toast text the screen shows when a request fails.
     */
    private static final String FAIL = "échec de la connexion, veuillez réessayer plus tard";
    private GameServer server;
    private StartActivity a;

    @Before
    public void setUp() throws Exception {
        URI link = URI.create(Constant.FixedServerLink);
        // Confirms the fixed link points at the local machine before any request is sent.
        assertEquals("127.0.0.1", link.getHost());
        Constant.ServerLoaded = true; // no DynamoDB look-up thread
        Constant.ServerLink = Constant.FixedServerLink;
        // Listens on the fixed link's port so the app's requests land here. tearDown stops it so
        // the next test can bind the port again.
        server = new GameServer(link.getPort());
        server.start();
        a = Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Dialog settings() {
        ArrayList<View> found = new ArrayList<View>();
        // Finds the settings button by its visible text and clicks the first match.
        a.getWindow().getDecorView().findViewsWithText(found, "Paramètres", View.FIND_VIEWS_WITH_TEXT);
        assertTrue(found.get(0).performClick());
        return ShadowDialog.getLatestDialog();
    }

    private Dialog click(Dialog d, int id) {
        // performClick returns true only when a click listener ran, so a button without a handler
        // fails here.
        assertTrue(d.findViewById(id).performClick());
        return ShadowDialog.getLatestDialog();
    }

    /** Waits until the dialog showing now (the progress) closes, running the main looper. */
    private void awaitServer() throws InterruptedException {
        // Must run right after the click that shows the progress dialog; otherwise the latest
        // dialog is a different one.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        long deadline = System.currentTimeMillis() + 10000;
        // The request runs off the main thread, so the loop alternates sleeping and idling to let
        // the posted result close the dialog. The wait is capped at 10 s.
        while (progress.isShowing() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(progress.isShowing());
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private String saveProgress() throws InterruptedException {
        click(settings(), R.id.dialog_settings_saveprogress);
        awaitServer();
        // The dialog shown after the progress dialog closes holds the server's save code.
        return text(ShadowDialog.getLatestDialog(), R.id.dialogSaveCode);
    }

    private Dialog restore(String code) throws InterruptedException {
        Dialog d = click(settings(), R.id.dialog_settings_restoreprogress);
        ((EditText) d.findViewById(R.id.dialogRestoreEdit)).setText(code);
        click(d, R.id.dialogRestoreOk);
        // An empty code is rejected before any request, so there is no progress dialog to wait on.
        if (!code.isEmpty())
            awaitServer();
        return ShadowDialog.getLatestDialog();
    }

    private void setLevel(int level, int coins) {
        Constant.SetLevel(a, level);
        Constant.SetCoinsCount(a, coins);
    }

    @Test
    public void settingsTogglesSoundOpensPolicyAndConsentAndCloses() {
        Dialog d = settings();
        ImageButton sound = (ImageButton) d.findViewById(R.id.dialog_settings_sound);
        // Each click flips the stored sound flag and swaps the button's drawable resource.
        sound.performClick();
        assertFalse(Constant.GetSounded(a));
        assertEquals(R.drawable.set_sound_off_btn, shadowOf(sound.getDrawable()).getCreatedFromResId());
        sound.performClick();
        assertTrue(Constant.GetSounded(a));
        assertEquals(R.drawable.set_sound_on_btn, shadowOf(sound.getDrawable()).getCreatedFromResId());

        click(d, R.id.dialog_settings_police);
        Intent policy = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertEquals("https://policy.example/privacy", policy.getDataString());

        // The ad tracking button opens the consent dialog, recognised by its accept button.
        assertNotNull(click(d, R.id.dialog_settings_ad_tracking).findViewById(R.id.dialog_tracking_accept));
        click(d, R.id.dialog_settings_closebtn);
        assertFalse(d.isShowing());
    }

    @Test
    public void saveProgressShowsTheServersCodeForTheCurrentValues() throws Exception {
        // Level and coins are written first so the saved JSON carries them.
        setLevel(4, 130);
        String code = saveProgress();
        JsonObject kept = server.saves.get(code);
        assertNotNull(code, kept);
        // Codes are six characters, each an upper-case letter or a digit.
        assertTrue(code.matches("[A-Z0-9]{6}"));
        assertEquals(a.getPackageName(), kept.get("package_name").getAsString());
        // The server keeps the exact JSON that SaveGame builds from the current preferences, next
        // to the package name.
        assertEquals(new SaveGame().createJson(a), kept.get("save_data").getAsString());
    }

    @Test
    public void saveProgressOfflineAndOnServerFailure() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network, the dialog reports it and no request is made.
        shadowOf(cm).setActiveNetworkInfo(null);
        Dialog d = click(settings(), R.id.dialog_settings_saveprogress);
        assertEquals("Pas de connexion Internet", text(d, R.id.CustomTextView));

        shadowOf(cm).setActiveNetworkInfo(online);
        // With the network back but the server stopped, the progress dialog still shows and
        // closes, then the failure toast appears and nothing is saved.
        server.stop();
        click(settings(), R.id.dialog_settings_saveprogress);
        awaitServer();
        assertEquals(FAIL, ShadowToast.getTextOfLatestToast());
        assertTrue(server.saves.isEmpty());
    }

    @Test
    public void restoreProgressAppliesAnEqualOrHigherSaveAtOnce() throws Exception {
        setLevel(5, 300);
        String code = saveProgress();
        // Coins drop to 10 at the same level. The lower-case code still finds the save. Because
        // the saved level equals the current one, the restore is applied without a conflict
        // dialog.
        setLevel(5, 10);
        restore(code.toLowerCase());
        assertEquals("Progression restaurées avec succès", ShadowToast.getTextOfLatestToast());
        assertEquals(300, Constant.GetCoinsCount(a));
        assertEquals(5, Constant.GetLevel(a));
    }

    @Test
    public void restoreBranches() throws Exception {
        // An empty code gives a prompt, and an unknown code gives the incorrect-code message.
        assertEquals("Entrez le code", text(restore(""), R.id.CustomTextView));
        assertEquals("Le code de restauration est incorrect", text(restore("NOPE42"), R.id.CustomTextView));

        setLevel(2, 40);
        String lower = saveProgress();
        // A copy of a real save filed under another package name must be refused for this game.
        JsonObject other = new JsonObject();
        other.addProperty("package_name", "com.other.game");
        other.addProperty("save_data", server.saves.get(lower).get("save_data").getAsString());
        server.saves.put("OTHER1", other);
        assertEquals("Votre code de restauration ne correspond pas à ce jeu",
                text(restore("OTHER1"), R.id.CustomTextView));

        // Current level 6 is above the saved level 2, so restore asks first. Cancel keeps 6 and
        // 500; save replaces them with 2 and 40.
        setLevel(6, 500);
        Dialog conflict = restore(lower);
        click(conflict, R.id.dialog_saveconflict_cancel);
        assertEquals(6, Constant.GetLevel(a));
        assertEquals(500, Constant.GetCoinsCount(a));
        click(restore(lower), R.id.dialog_saveconflict_save);
        assertEquals(2, Constant.GetLevel(a));
        assertEquals(40, Constant.GetCoinsCount(a));
    }

    @Test
    public void writeToUsNeedsMessageAndMailThenSends() throws Exception {
        Dialog d = click(settings(), R.id.dialog_settings_writeus);
        EditText message = (EditText) d.findViewById(R.id.writeus_message_edit);
        EditText mail = (EditText) d.findViewById(R.id.writeus_mail_edit);
        mail.setText("joueur@example.org");
        // First the message is empty with a mail set, then the mail is empty with a message set.
        // Each case shows its own error, and neither sends anything.
        assertEquals("la zone de texte du message ne peut pas être vide", text(click(d, R.id.writeUsSend), R.id.CustomTextView));
        message.setText("Bonjour");
        mail.setText("");
        assertEquals("indiquez l'adresse mail pour vous répondre", text(click(d, R.id.writeUsSend), R.id.CustomTextView));
        assertTrue(server.messages.isEmpty());

        mail.setText("joueur@example.org");
        click(d, R.id.writeUsSend);
        awaitServer();
        // On success the write-us dialog closes, and the server has received the message, the mail
        // and the package name.
        assertFalse(d.isShowing());
        assertEquals("Message envoyé", ShadowToast.getTextOfLatestToast());
        JsonObject sent = server.messages.get(0);
        assertEquals("Bonjour", sent.get("message").getAsString());
        assertEquals("joueur@example.org", sent.get("mail").getAsString());
        assertEquals(a.getPackageName(), sent.get("package_name").getAsString());
    }

    @Test
    public void saveGameJsonRoundTripAndLevelRule() {
        setLevel(7, 90);
        // A last id above the int range checks that the value survives as a long.
        Constant.SetLastId(a, 12345678901L);
        Constant.SetAchivUse50(a, 3);
        Constant.SetRatingMoney(a, 66);
        SaveGame game = new SaveGame();
        String json = game.createJson(a);
        assertEquals(7, game.ReadLevelFromJson(json));
        // Empty or malformed JSON gives level 0 instead of throwing.
        assertEquals(0, game.ReadLevelFromJson(""));
        assertEquals(0, game.ReadLevelFromJson("{not json"));

        setLevel(7, 0);
        Constant.SetLastId(a, 0);
        Constant.SetAchivUse50(a, 0);
        Constant.SetRatingMoney(a, 0);
        // Byte-array form with the current level 7 equal to the saved 7: the saved coins, last id,
        // achievement and rating money are applied at once.
        game.RecreateLevels(json.getBytes(), a);
        assertEquals(90, Constant.GetCoinsCount(a));
        assertEquals(12345678901L, Constant.GetLastId(a));
        assertEquals(3, Constant.GetAchivUse50(a));
        assertEquals(66, (int) Constant.GetRatingMoney(a));

        // String form with the current level 8 above the saved 7: coins stay 0 and the conflict
        // dialog appears instead.
        setLevel(8, 0);
        game.RecreateLevels(json, a);
        assertEquals(0, Constant.GetCoinsCount(a));
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_saveconflict_save));
    }
}
