/*
 * Drives GameActivity under Robolectric the way a player reaches it, through the start screen's
 * play button, and checks what a level shows, how letters move between buttons and cells, what
 * solving pays and unlocks, the tutorial on early levels, and how a partly typed word survives
 * leaving and reopening. Constant, SQLhelper and CustomSoundPool hold static state that outlives
 * one activity, so setUp sets it again before every test. play and open build the activity from
 * the intent the start screen sends. idle advances the main looper so delayed steps finish before
 * assertions. type, word and buttons drive and read the letter grid.
 */
package com.garbevan.guesswordfr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;

/** Playing, finishing and resuming a level of GameActivity on the shipped words database. */
@RunWith(RobolectricTestRunner.class)
public class GameLevelTest {
    /**
     * Application context passed to Constant's stored getters and setters, so tests can preset and
     * check the saved level, last id, coins and achievements.
     */
    private Context ctx;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        SQLhelper.Initialize();
        CustomSoundPool.InitSound(ctx);
        // Ads off, no promo and a fixed age, so each game opens the same way whatever an earlier
        // test left in these statics.
        Constant.isAppodeal = false;
        Constant.promo = null;
        Constant.ServerLoaded = true;
        Constant.SetSelectedAge(ctx, 20);
    }

    /**
     * idleFor runs every main-looper message due within ms of fake time, so delayed work posted by
     * the activity completes before the next assertion.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Taps "jouer" on the start screen and opens the GameActivity it starts. */
    private static GameActivity play() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        start.findViewById(R.id.start_playgame).performClick();
        // Forgets the dialogs the start screen has shown, so messages() afterwards sees only what
        // the game itself opened.
        ShadowDialog.reset();
        return open(shadowOf(start).getNextStartedActivity());
    }

    private static GameActivity open(Intent intent) {
        // Fails early if the intent targets another activity, such as a start screen sent back to
        // when no question is left.
        assertEquals(GameActivity.class.getName(), intent.getComponent().getClassName());
        GameActivity game = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
        // One second of fake time lets the activity's delayed start-up work run before tests read
        // its views.
        idle(1000);
        return game;
    }

    /** Taps a visible button showing each letter in turn and lets it land. */
    private static void type(GameActivity game, String letters) {
        // For each letter, only the first visible button with that text is tapped, then 300 ms let
        // it move. A tapped button turns invisible (see letterFliesToFirstEmptyCell), so for "SMS"
        // the second S goes to the other S button.
        for (char c : letters.toCharArray())
            for (Button b : game.buttonsChars)
                if (b.getVisibility() == View.VISIBLE && b.getText().equals(String.valueOf(c))) {
                    b.performClick();
                    idle(300);
                    break;
                }
    }

    private static String word(GameActivity game) {
        // An empty cell reads as "*", so "RE*" means cells 0 and 1 filled and cell 2 empty.
        String s = "";
        for (TextView t : game.wordChars)
            s += t.getText().length() == 0 ? "*" : t.getText();
        return s;
    }

    private static String buttons(GameActivity game) {
        // Button texts in grid order; with one character per button, a letter's index here is its
        // index in buttonsChars.
        String s = "";
        for (Button b : game.buttonsChars)
            s += b.getText();
        return s;
    }

    private static String started(android.app.Activity a) {
        // getNextStartedActivity takes the intent off the shadow's queue, so each started activity
        // is seen by one call only.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /** Texts of the info messages shown (custom_dialog). */
    private static String messages() {
        // Every shown dialog that has a CustomTextView adds its text plus "|"; an empty result
        // means no such message appeared.
        String s = "";
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.findViewById(R.id.CustomTextView) != null)
                s += ((TextView) d.findViewById(R.id.CustomTextView)).getText() + "|";
        return s;
    }

    @Test
    public void playOpensTheNextQuestionWithLettersLevelAndCoins() {
        // Last id 1 and level 2 select the question with clue "étoiles" and the six-letter answer
        // COSMOS.
        Constant.SetLastId(ctx, 1);
        Constant.SetLevel(ctx, 2);
        GameActivity game = play();
        assertEquals("étoiles", game.texts.get(0).getText());
        assertEquals("", game.texts.get(1).getText());
        assertEquals(6, game.wordChars.size());
        String rest = buttons(game);
        // Removing each answer letter once leaves the fillers: 16 buttons minus 6 answer letters
        // leave 10, and the two rows hold 8 buttons each.
        for (char c : "COSMOS".toCharArray())
            rest = rest.replaceFirst(String.valueOf(c), "");
        assertEquals(10, rest.length());
        assertEquals(8, ((LinearLayout) game.findViewById(R.id.game_btn_layout)).getChildCount());
        assertEquals(8, ((LinearLayout) game.findViewById(R.id.game_btn_layout2)).getChildCount());
        assertEquals("niveau 2", ((TextView) game.findViewById(R.id.game_level)).getText());
        assertEquals(String.valueOf(Constant.GetCoinsCount(ctx)), ((TextView) game.findViewById(R.id.game_coinscount)).getText());
    }

    @Test
    public void associationsOpenOnlyInOrder() {
        // Stored state left at its defaults gives the three-letter answer MER, with clues "vagues"
        // then "plage".
        GameActivity game = play();
        // Clue 2 stays closed while clue 1 is closed. Clue 3 stays closed after clue 1 opens,
        // because clue 2 is still closed.
        game.texts.get(2).performClick();
        assertEquals("", game.texts.get(2).getText());
        game.texts.get(1).performClick();
        game.texts.get(3).performClick();
        assertEquals("vagues", game.texts.get(1).getText());
        assertEquals("", game.texts.get(3).getText());
        game.texts.get(2).performClick();
        assertEquals("plage", game.texts.get(2).getText());
    }

    @Test
    public void letterFliesToFirstEmptyCellAndTapSendsItBack() {
        GameActivity game = play();
        // R and E fill cells 0 and 1. Tapping cell 0 empties it and shows R's button again. M then
        // takes cell 0, the first empty cell, not cell 2.
        type(game, "RE");
        assertEquals("RE*", word(game));
        Button r = game.buttonsChars.get(buttons(game).indexOf('R'));
        assertEquals(View.INVISIBLE, r.getVisibility());
        game.wordChars.get(0).performClick();
        assertEquals("*E*", word(game));
        assertEquals(View.VISIBLE, r.getVisibility());
        type(game, "M");
        assertEquals("ME*", word(game));
    }

    @Test
    public void wrongWordShakesAndStaysRightWordPaysRevealsAndContinues() {
        GameActivity game = play();
        int coins = Constant.GetCoinsCount(ctx);
        ShadowSoundPool pool = shadowOf(CustomSoundPool.soundPool);
        // Drops M, E and R and keeps three filler letters, enough to fill all three cells with a
        // wrong word.
        String wrong = buttons(game).replaceAll("[MER]", "").substring(0, 3);
        type(game, wrong);
        assertTrue(pool.wasResourcePlayed(R.raw.error));
        List<Animation> anims = shadowOf(game.wordChars.get(0)).getAnimations();
        // A full wrong word plays the error sound and its latest animation on cell 0 is a
        // TranslateAnimation, while the letters stay in the cells.
        assertTrue(anims.get(anims.size() - 1) instanceof TranslateAnimation);
        assertEquals(wrong, word(game));
        // Tapping each filled cell sends its letter back, so MER is typed into an empty word.
        for (TextView cell : game.wordChars)
            cell.performClick();

        type(game, "MER");
        // These values are stored as soon as the word is completed, before any idle.
        assertEquals(2, Constant.GetLevel(ctx));
        assertEquals(1, Constant.GetLastId(ctx));
        assertEquals(1, Constant.GetAchiv1000Words(ctx));
        assertEquals(1, Constant.GetAchivWithoutLife(ctx));
        assertEquals(1, Constant.GetAchivFirstAss(ctx));
        // The reveal of clue 4 and the reward run on delays. After three seconds, four coin sounds
        // have played and the stored coins are 5 higher.
        idle(3000);
        assertEquals("bateau", game.texts.get(4).getText());
        assertEquals(4, pool.getResourcePlaybacks(R.raw.coin).size());
        assertEquals(coins + 5, Constant.GetCoinsCount(ctx));
        TextView resume = game.findViewById(R.id.game_resume_button);
        assertEquals(View.VISIBLE, resume.getVisibility());
        assertEquals("continuer", resume.getText());
        resume.performClick();
        // "continuer" starts a new GameActivity on the next question, the one the first test opens
        // with last id 1 and level 2.
        GameActivity next = open(shadowOf(game).getNextStartedActivity());
        assertEquals("étoiles", next.texts.get(0).getText());
        assertEquals("niveau 2", ((TextView) next.findViewById(R.id.game_level)).getText());
    }

    @Test
    public void afterTheLastWordTheStartScreenSaysAllLevelsAreDone() {
        // With last id 6 no question follows, so the game finishes at once and starts the start
        // screen, which shows the all-levels-done message.
        Constant.SetLastId(ctx, 6);
        GameActivity game = play();
        assertTrue(game.isFinishing());
        Intent back = shadowOf(game).getNextStartedActivity();
        Robolectric.buildActivity(StartActivity.class, back).setup();
        assertTrue(messages().contains("Vous avez terminé tous les niveaux disponibles"));
    }

    @Test
    public void tutorialMessagesAndHiddenControlsOnLevelsOneToFive() {
        // Row level-1 of each table belongs to a level. In hidden, character i is '1' when ids[i]
        // is invisible; level 2's "00011" hides only help and shop. The empty start for level 6
        // matches any text, so the isEmpty check is what proves no message is shown there.
        String[] starts = {"Vous devez deviner", "Vous obtenez un jeton", "3 types", "Les jetons peuvent", "Vous pouvez demander", ""};
        int[] ids = {R.id.life1, R.id.life2, R.id.life3, R.id.game_gp_help, R.id.game_shop_btn};
        String[] hidden = {"11111", "00011", "00011", "00010", "00000", "00000"};
        for (int level = 1; level <= 6; level++) {
            Constant.SetLevel(ctx, level);
            GameActivity game = play();
            assertTrue(messages().startsWith(starts[level - 1]));
            assertEquals(level == 6, messages().isEmpty());
            for (int i = 0; i < ids.length; i++)
                assertEquals(hidden[level - 1].charAt(i) == '1', game.findViewById(ids[i]).getVisibility() == View.INVISIBLE);
        }
    }

    @Test
    public void backAndShopSaveTheWordAndReopeningRestoresIt() {
        GameActivity game = play();
        Intent intent = game.getIntent();
        // Delete-unused leaves only M, E and R visible. Open-one then waits for a cell tap, and
        // tapping cell 2 places the opened R there.
        game.findViewById(R.id.deleteUnused_lifeline).performClick();
        idle(1000);
        game.findViewById(R.id.openone_lifeline).performClick();
        game.wordChars.get(2).performClick();
        idle(1000);
        type(game, "M");
        game.texts.get(1).performClick();
        assertEquals("M*R", word(game));
        String order = buttons(game);
        // Leaving with back starts the start screen. The original intent is kept to reopen the
        // same question.
        game.onBackPressed();
        assertEquals(StartActivity.class.getName(), started(game));

        GameActivity again = open(intent);
        assertEquals(order, buttons(again));
        assertEquals("M*R", word(again));
        assertEquals(ctx.getColor(R.color.green_opened), again.wordChars.get(2).getCurrentTextColor());
        int hidden = 0;
        for (Button b : again.buttonsChars)
            hidden += b.getVisibility() == View.INVISIBLE ? 1 : 0;
        // Thirteen buttons hidden by delete-unused, plus the typed M and the opened R, give 15
        // hidden out of 16; only E stays visible.
        assertEquals(15, hidden);
        assertEquals("vagues", again.texts.get(1).getText());
        assertEquals("", again.texts.get(2).getText());
        again.findViewById(R.id.game_shop_btn).performClick();
        assertEquals(BuyActivity.class.getName(), started(again));

        // After leaving through the shop, the opened R and clue 1 come back but the typed M does
        // not.
        GameActivity third = open(intent);
        assertEquals("**R", word(third));
        assertEquals("vagues", third.texts.get(1).getText());
    }

    @Test
    public void openedLetterOfARepeatedLetterKeepsItsCellOnReopenAndOnAnotherOpenOne() {
        Constant.SetLastId(ctx, 1);
        Constant.SetLevel(ctx, 6);
        // Six coins pay for exactly two open-one lifelines at 3 each.
        Constant.SetCoinsCount(ctx, 6);
        GameActivity game = play();
        game.findViewById(R.id.openone_lifeline).performClick();
        // The opened letter goes to cell 1, the first O of COSMOS.
        game.wordChars.get(1).performClick();
        idle(1000);
        game.onBackPressed();

        GameActivity again = open(game.getIntent());
        type(again, "CO");
        // Cell 1 already holds the opened O on reopen, so the typed O lands in cell 2.
        assertEquals("COO***", word(again));
        again.findViewById(R.id.openone_lifeline).performClick();
        again.wordChars.get(4).performClick();
        idle(1000);
        // Opening cell 4 puts an O there, and the O typed into cell 2 goes back, leaving cells 2,
        // 3 and 5 empty.
        assertEquals("CO**O*", word(again));
        // S, M and S fill cells 2, 3 and 5 in turn. Completing the word moves the stored level
        // from 6 to 7.
        type(again, "SMS");
        assertEquals("COSMOS", word(again));
        assertEquals(7, Constant.GetLevel(ctx));
    }

    @Test
    public void soundButtonTogglesSettingIconAndSounds() {
        GameActivity game = play();
        ImageButton sound = game.findViewById(R.id.game_sound);
        ShadowSoundPool pool = shadowOf(CustomSoundPool.soundPool);
        sound.performClick();
        assertFalse(Constant.GetSounded(ctx));
        assertEquals(R.drawable.states_sound_off_btn, shadowOf(sound.getDrawable()).getCreatedFromResId());
        // Drops the sounds recorded so far, so the checks below see only what played while muted.
        pool.clearPlayed();
        // A letter tap and a clue tap while muted play nothing from game.sounds and no button
        // click.
        game.buttonsChars.get(0).performClick();
        game.texts.get(1).performClick();
        for (int id : game.sounds)
            assertFalse(pool.wasResourcePlayed(id));
        assertFalse(pool.wasResourcePlayed(R.raw.button_click));
        // Unmuting plays the click sound for the toggle itself.
        sound.performClick();
        assertTrue(Constant.GetSounded(ctx));
        assertEquals(R.drawable.states_sound_on_btn, shadowOf(sound.getDrawable()).getCreatedFromResId());
        assertTrue(pool.wasResourcePlayed(R.raw.button_click));
    }

    @Test
    public void dbAdapterReadsWholeBlocksTrimmed() throws Exception {
        // UpdateString is private, so it is called through reflection.
        Method read = DbAdapter.class.getDeclaredMethod("UpdateString", String.class);
        read.setAccessible(true);
        DbAdapter db = new DbAdapter(ctx);
        // Only whole blocks of the input are kept and then trimmed. The 23-character string keeps
        // its first 20, "court" keeps nothing, and the 20-character input loses its trailing
        // spaces.
        assertEquals("arc-en-ciel", read.invoke(db, "arc-en-ciel         "));
        assertEquals("abcdefghij 123456789", read.invoke(db, "abcdefghij 123456789xyz"));
        assertEquals("", read.invoke(db, "court"));
    }

    @Test
    public void buttonsHoldAnswerAndDistinctFillersAndLongAnswersSplitAtTheSpace() throws Exception {
        GameActivity game = play();
        Method letters = GameActivity.class.getDeclaredMethod("GetRandomiseLetters", String.class, String[].class);
        letters.setAccessible(true);
        // The answer minus its space is 12 letters. The result has 16, so 4 are fillers: all 4
        // differ from each other and from every letter of the answer.
        String rest = String.join("", (String[]) letters.invoke(game, "POMME DE TERRE", GameActivity.Letters));
        assertEquals(16, rest.length());
        for (char c : "POMMEDETERRE".toCharArray())
            rest = rest.replaceFirst(String.valueOf(c), "");
        assertEquals(4, rest.chars().distinct().count());
        assertTrue(rest.matches("[^PODMERT]{4}"));

        Method build = GameActivity.class.getDeclaredMethod("GenerateWordLetters", String.class, int.class, String.class);
        build.setAccessible(true);
        LinearLayout frame = game.findViewById(R.id.game_frame_letters);
        int views = frame.getChildCount();
        // Both 17-character words, one split 9+1+7 at the space and one with no space, add no view
        // to the frame.
        build.invoke(game, "ABCDEFGHI JKLMNOP", R.id.game_frame_letters, "");
        build.invoke(game, "ABCDEFGHIJKLMNOPQ", R.id.game_frame_letters, "");
        assertEquals(views, frame.getChildCount());
        // The 8+8 word adds one container with two rows of 8 buttons. buttonsChars ends at the
        // level's 16 buttons plus 16 more.
        build.invoke(game, "ABCDEFGH IJKLMNOP", R.id.game_frame_letters, "");
        LinearLayout rows = (LinearLayout) frame.getChildAt(views);
        assertEquals(8, ((LinearLayout) rows.getChildAt(0)).getChildCount());
        assertEquals(8, ((LinearLayout) rows.getChildAt(1)).getChildCount());
        assertEquals(16 + 16, game.buttonsChars.size());
    }
}
