/*
 * Drives the running app under Robolectric through its real buttons and synthetic touches. Helpers
 * write settings through GameManager, find CardView children of the board by their card text, and
 * turn the set of visible face-up cards into one sorted string, so board states before and after
 * an action compare as plain text. Touches are MotionEvents dispatched to the board root, each
 * followed by idle time so animations settle before the next read. Settings are written before the
 * play button is tapped, because the deal is made on that tap.
 */
package com.galrorix.cards.solitaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrorix.cards.solitaire.domain.c.Pair;
import com.galrorix.cards.solitaire.domain.progress.GameManager;
import com.galrorix.cards.solitaire.nature.R;
import com.galrorix.cards.solitaire.ui.views.CardView;
import com.galrorix.cards.solitaire.ui.views.MenuButton;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.function.Predicate;

/**
 * Jobs 2-5: a game played from HOME through the real buttons and touches on the board. Where a
 * deal must be known, the app's debug test settings replay saved deck 0 (J:0 J:3 A:1 Q:1 A:3 Q:2
 * Q:3 face up; stock 5:3 3:0 6:3 ...) or deck 2.
 */
public class GamePlayTest extends RunningApp {

    /** Stores settings the way the settings screen and the remote config do. */
    private void settings(Object... keyValues) {
        // Arguments alternate key and value; an odd count throws when keyValues[i + 1] is read.
        List<Pair<String, Object>> pairs = new ArrayList<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            pairs.add(new Pair<>((String) keyValues[i], keyValues[i + 1]));
        }
        // The activity's private gameManager field is read by reflection.
        GameManager manager = ReflectionHelpers.getField(activity, "gameManager");
        manager.getGame().replace(pairs);
    }

    /** Plays saved deck 0 (draw 1 unless the extra settings say otherwise) from HOME. */
    private void playSavedDeck(Object... extra) {
        settings("test_is_on", 1, "test_deck", 0, "test_exec_hint", 1);
        // The extras are written after the defaults, which is how a test passes test_exec_hint 0
        // in place of 1.
        settings(extra);
        tap(R.id.play_button_lower);
        awaitScreen("MAIN_SCREEN/PLAY");
        // Two seconds of idle time let the cards reach their dealt places before anything reads
        // them.
        idle(2000);
    }

    private ViewGroup board() {
        // The board is the first child of the content view, and every card is a direct child of
        // it.
        return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private CardView card(String name) {
        for (int i = 0; i < board().getChildCount(); i++) {
            View child = board().getChildAt(i);
            // Cards are matched by their text, such as "J:0"; the first match wins and a missing
            // name fails the test.
            if (child instanceof CardView && name.equals(String.valueOf(((CardView) child).getCard()))) {
                return (CardView) child;
            }
        }
        throw new AssertionError("no card " + name);
    }

    /** The face-up cards shown, each with its place. */
    private String faceUp() {
        // Places are included so that a card moved between columns changes the string even when it
        // stays face up.
        return shown(card -> true, true);
    }

    /** The face-up cards in the waste, between the foundation and the deck. */
    private String waste() {
        View deck = view(R.id.deck_placeholder_layout), foundation = view(R.id.base_layout);
        // A waste card lies within 1 px of the deck's row, left of the deck and right of the
        // foundation's right edge; with the foundation at x 0, width 400, and the deck at x 900, a
        // card at x 600 on that row counts.
        return shown(card -> Math.abs(card.getTranslationY() - deck.getTranslationY()) < 1 && card.getTranslationX() < deck.getTranslationX()
                && card.getTranslationX() > foundation.getTranslationX() + foundation.getWidth(), false);
    }

    private String shown(Predicate<View> where, boolean places) {
        // The TreeSet sorts the cards, so the string does not depend on child order: the waste of
        // 5:3, 3:0 and 6:3 reads "3:0 5:3 6:3".
        TreeSet<String> shown = new TreeSet<>();
        for (int i = 0; i < board().getChildCount(); i++) {
            View child = board().getChildAt(i);
            if (child instanceof CardView && child.getVisibility() == View.VISIBLE && !((CardView) child).isFaceDown()
                    && where.test(child)) {
                // Positions are cut to whole pixels so sub-pixel leftovers of an animation do not
                // change the text.
                shown.add(((CardView) child).getCard() + (places ? "@" + (int) child.getTranslationX() + "," + (int) child.getTranslationY() : ""));
            }
        }
        return String.join(" ", shown);
    }

    /** A tap on a button with no time passing after it. */
    private void click(int id) {
        // performClick also fires on a hidden view, so visibility is checked first.
        assertEquals(View.VISIBLE, view(id).getVisibility());
        view(id).performClick();
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Board coordinates are taken from translations, because cards are placed by translation.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        board().dispatchTouchEvent(event);
        event.recycle();
    }

    /** A touch with no move: the board takes it as a tap. */
    private void tapOn(View target) {
        // The touch lands at the card's horizontal centre, 10 px below its top edge, the strip
        // that stays uncovered when another card lies lower on it.
        touch(MotionEvent.ACTION_DOWN, target.getTranslationX() + target.getWidth() / 2f, target.getTranslationY() + 10);
        touch(MotionEvent.ACTION_UP, target.getTranslationX() + target.getWidth() / 2f, target.getTranslationY() + 10);
        idle(1500);
    }

    private void drag(CardView card, View onto) {
        float x = card.getTranslationX() + card.getWidth() / 2f, y = card.getTranslationY() + 10;
        float toX = onto.getTranslationX() + onto.getWidth() / 2f, toY = onto.getTranslationY() + onto.getHeight() / 2f;
        touch(MotionEvent.ACTION_DOWN, x, y);
        // One move at the starting point, then a single jump straight to the target's centre, with
        // no points between.
        touch(MotionEvent.ACTION_MOVE, x, y);
        touch(MotionEvent.ACTION_MOVE, toX, toY);
        touch(MotionEvent.ACTION_UP, toX, toY);
        idle(1500);
    }

    @Test
    public void newGameDealsAndCardsMoveByDragTapAndStock() {
        playSavedDeck("settings_deal", 1, "settings_winning", 1);
        CardView j0 = card("J:0"), j3 = card("J:3"), q1 = card("Q:1"), a1 = card("A:1");
        String dealt = faceUp();

        drag(j3, card("Q:3"));
        assertEquals("a black jack on a black queen snaps back", dealt, faceUp());
        drag(j0, q1);
        // Within 1 px, the jack has taken the queen's column.
        assertEquals(q1.getTranslationX(), j0.getTranslationX(), 1);
        assertTrue("the jack lies on the queen", j0.getTranslationY() > q1.getTranslationY());
        tapOn(a1);
        assertEquals("tap-to-move: the ace is on the foundation", view(R.id.base_layout).getTranslationY(), a1.getTranslationY(), 1);
        assertFalse("the card under the ace turns face up", card("7:0").isFaceDown());
        assertEquals("15", text(R.id.score_value_up));
        assertEquals("2", text(R.id.score_moves_down));
        assertTrue(text(R.id.score_time_value).matches("\\d\\d:\\d\\d"));

        View deck = view(R.id.deck_placeholder_layout);
        tapOn(deck);
        // The three dealt cards appear sorted, not in the order they left the stock.
        assertEquals("draw 3", "3:0 5:3 6:3", waste());
        // Seven more taps run the stock to its end.
        for (int i = 0; i < 7; i++) {
            tapOn(deck);
        }
        assertTrue("the last stock card is on the waste", waste().contains("9:1"));
        tapOn(deck);
        assertEquals("the empty stock takes the waste back", "", waste());
        // The recycled waste goes back to the deck's place, face down.
        assertEquals(deck.getTranslationX(), card("5:3").getTranslationX(), 1);
        assertTrue(card("5:3").isFaceDown());
    }

    @Test
    public void undoPutsTheLastMoveBackOrSaysThereIsNone() {
        playSavedDeck();
        tap(R.id.play_undo_button);
        idle(1000);
        assertEquals(View.VISIBLE, view(R.id.my_talk_bubble).getVisibility());
        assertEquals(activity.getString(R.string.info_no_undo_move), text(R.id.my_talk_bubble_text));

        String dealt = faceUp();
        tapOn(card("A:1"));
        tapOn(view(R.id.deck_placeholder_layout));
        // Without settings_deal only one card is drawn, the first stock card 5:3.
        assertEquals("5:3", waste());
        // Undo works backward: the first undo takes back the stock draw, the second the ace move.
        tap(R.id.play_undo_button);
        idle(1500);
        assertEquals("the card goes back to the stock", "", waste());
        assertTrue(card("5:3").isFaceDown());
        tap(R.id.play_undo_button);
        idle(1500);
        assertEquals("the ace is back on its column", dealt, faceUp());
        assertTrue("the card under it is hidden again", card("7:0").isFaceDown());
    }

    @Test
    public void hintPreviewsAMoveAndAGameThatCanFinishItselfEndsWon() {
        playSavedDeck();
        String dealt = faceUp();
        // click rather than tap, so no time passes and the first frames of the preview can be
        // watched.
        click(R.id.lower_center_button);
        boolean moved = false;
        for (int i = 0; i < 200 && !moved; i++) {
            // One queued main-looper task at a time, up to 200, stopping as soon as the face-up
            // cards differ from the deal.
            shadowOf(Looper.getMainLooper()).runOneTask(); // frame by frame
            moved = !dealt.equals(faceUp());
        }
        assertTrue("the hinted cards move", moved);
        idle(2000);
        assertEquals("and come back: the game is unchanged", dealt, faceUp());
        // The moves counter is still 0, so the preview did not count as a move.
        assertEquals("0", text(R.id.score_moves_down));

        tap(R.id.play_stop_button);
        awaitScreen("MAIN_SCREEN/SCORE_REGULAR");
        // The debug auto-play: the hint button plays 90 hinted moves of deck 2, after which no card
        // is hidden and the game can finish itself.
        settings("test_deck", 2, "test_exec_hint", 0, "test_play_to", 90);
        tap(R.id.play_button_next);
        awaitScreen("MAIN_SCREEN/PLAY");
        idle(2000);
        tap(R.id.lower_center_button);
        // Polls up to 40 times 250 ms, ten seconds in all, for the moves counter to reach 90.
        for (int i = 0; i < 40 && !"90".equals(text(R.id.score_moves_down)); i++) {
            idle(250);
        }
        assertEquals("AUTO-FILL", ((MenuButton) view(R.id.lower_center_button)).getAction());
        tap(R.id.lower_center_button);
        awaitScreen("MAIN_SCREEN/SCORE_REGULAR");
        // A won game shows a positive score, where a given-up game shows "-".
        assertTrue(Integer.parseInt(text(R.id.score_value_up)) > 0);
        assertTrue(text(R.id.score_time_value).matches("\\d\\d:\\d\\d"));
    }

    @Test
    public void aHintOfTwoMovesGivesItsLockBackOnce() {
        // Deck 0 auto-played for 72 moves reaches a position whose hint is two moves.
        playSavedDeck("test_exec_hint", 0, "test_play_to", 72);
        tap(R.id.lower_center_button);
        for (int i = 0; i < 40 && !"72".equals(text(R.id.score_moves_down)); i++) {
            idle(250);
        }
        GameManager manager = ReflectionHelpers.getField(activity, "gameManager");
        // Without this, the next tap would go on with the auto-play instead of showing a preview.
        manager.getState().autoPlay = false; // the hint button previews again
        tap(R.id.lower_center_button);
        idle(2000);
        // A failed lock release would appear as a log line under this tag starting with
        // game_release_lock_failed; none may appear.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            assertFalse(item.msg, item.msg.startsWith("game_release_lock_failed"));
        }
    }

    @Test
    public void givingUpShowsTheScoreThenNextReplayAndHome() {
        settings("i_rem_ads_enabled", 3); // the ad flags before the remote config: an interstitial every 4th game
        tap(R.id.play_button_lower);
        String deal = null;
        // Four games: the first comes from the play button, each later one from next.
        for (int game = 1; game <= 4; game++) {
            if (game > 1) {
                tap(R.id.play_button_next);
            }
            awaitScreen("MAIN_SCREEN/PLAY");
            idle(2000);
            // For the first game deal is null, so any deal passes.
            assertNotEquals("a new deal", deal, faceUp());
            deal = faceUp();
            tap(R.id.play_stop_button);
            awaitScreen("MAIN_SCREEN/SCORE_REGULAR");
            // A give-up shows "-" for both the score and the time.
            assertEquals("-", text(R.id.score_value_up));
            assertEquals("-", text(R.id.score_time_value));
        }
        tap(R.id.play_button_replay); // an interstitial is due; the stand-in shows none
        awaitScreen("MAIN_SCREEN/PLAY");
        idle(2000);
        // Replay deals game four's cards again.
        assertEquals("the same deal again", deal, faceUp());

        tap(R.id.play_stop_button);
        awaitScreen("MAIN_SCREEN/SCORE_REGULAR");
        assertEquals("the lower centre button's word follows its picture", "HOME", text(R.id.lower_center_button));
        click(R.id.lower_center_button);
        // Tasks run one by one only until the screen changes, so the score panel can be read while
        // it is still leaving.
        for (int i = 0; i < 200 && !"MAIN_SCREEN/HOME".equals(screen()); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals("the score panel is blank as it starts to leave", "", text(R.id.score_value_up) + text(R.id.score_time_value));
        awaitScreen("MAIN_SCREEN/HOME");
    }
}
