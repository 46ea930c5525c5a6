/*
 * Runs the flows that reach the game server (feedback and the daily challenge) and the review
 * question, checking what the server recorded against what the screens show. testMode writes the
 * stored test-mode keys between stop and start so the resumed activity picks them up, and the
 * lower centre button then plays a game to a win. dealtTops and faceUpTableau let the daily test
 * compare the deck the server handed out with the face-up cards the deal put on screen.
 */
package com.galrorix.cards.solitaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galrorix.cards.solitaire.domain.solitaire.Card;
import com.galrorix.cards.solitaire.nature.R;
import com.galrorix.cards.solitaire.ui.views.CardView;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** The jobs that talk to the game server or ask the player: feedback, daily challenge, review question. */
public class ServerJobsTest extends RunningApp {

    @Test
    public void feedbackIsSentAndThanked() {
        tap(R.id.home_button_feedback);
        awaitScreen("MAIN_SCREEN/FEEDBACK_SCREEN");
        EditText box = view(R.id.feedback_content_value);
        // The first send happens with an empty box, so nothing may reach the server.
        tap(R.id.feedback_send_button);
        idle(1000);
        assertTrue("an empty text is not sent", server.feedback().isEmpty());

        // The text holds quotes and a line break; the server records it as one quoted string, with
        // the quotes escaped and the break written as [N].
        box.setText("A \"nice\" game\nmore themes");
        tap(R.id.feedback_send_button);
        idle(1500);
        assertEquals(Arrays.asList("\"A \\\"nice\\\" game[N]more themes\""), server.feedback());
        // After a successful send, the box is emptied and its hint becomes the thank-you text.
        assertEquals("", box.getText().toString());
        assertEquals(activity.getString(R.string.feedback_thank_you), box.getHint().toString());
    }

    @Test
    public void dailyChallengeIsPlayedSubmittedAndItsPrizeClaimedOnce() {
        // Going offline first makes the daily fetch fail, and the error label shows the
        // no-internet message.
        setOnline(false);
        tap(R.id.home_button_daily);
        awaitScreen("MAIN_SCREEN/DAILY");
        TextView error = view(R.id.daily_error_label);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(activity.getString(R.string.err_internet_not_available), error.getText().toString());

        setOnline(true);
        tap(R.id.daily_button_prize); // after a failed fetch the prize button fetches again
        idle(1500);
        assertEquals(View.GONE, error.getVisibility());
        // Child 1 of the second daily button is its solve button.
        assertEquals("solve button", View.VISIBLE, ((ViewGroup) view(R.id.daily_button_2)).getChildAt(1).getVisibility());
        tap(R.id.daily_button_2);
        assertEquals(activity.getString(R.string.daily_challenge_hard), text(R.id.daily_bottom_label_2));
        tap(R.id.play_button_lower);
        awaitScreen("MAIN_SCREEN/PLAY");
        idle(1000); // the deal
        // The second challenge uses the server's deck at index 1, and its seven dealt tops must
        // match the face-up cards on the tableau.
        assertEquals(dealtTops(server.decks().get(1)), faceUpTableau());
        tap(R.id.play_stop_button);
        awaitScreen("MAIN_SCREEN/DAILY");

        testMode();
        tap(R.id.daily_button_1);
        tap(R.id.play_button_lower);
        awaitScreen("MAIN_SCREEN/PLAY");
        tap(R.id.lower_center_button); // test mode: auto-played to a win
        awaitScreen("MAIN_SCREEN/DAILY");
        String submitted = server.players(1).get(0); // country_name_uid
        View row = ((ListView) view(R.id.daily_champions_list)).getChildAt(0);
        // The champions row shows the name part of the submitted entry, with a leading space.
        assertEquals(" " + submitted.split("_")[1], ((TextView) row.findViewById(R.id.lb_ww_name)).getText().toString());
        assertNotNull("own row highlighted", row.getBackground());
        ViewGroup result = (ViewGroup) ((ViewGroup) view(R.id.daily_button_1)).getChildAt(2);
        assertEquals("result button", View.VISIBLE, result.getVisibility());
        // Child 2 of the first daily button holds the result, and its text must equal the score in
        // the player's own leaderboard row.
        assertEquals(((TextView) row.findViewById(R.id.lb_ww_score)).getText().toString(), ((TextView) result.getChildAt(1)).getText().toString());

        tap(R.id.daily_button_prize);
        idle(1500);
        // The first claim sets the star count to 5; the second tap leaves it at 5.
        assertEquals("5", text(R.id.stars_count_value));
        tap(R.id.daily_button_prize);
        idle(1500);
        assertEquals("claimed once", "5", text(R.id.stars_count_value));
    }

    @Test
    public void reviewQuestionOpensTheStoreOnYesAndIsNotAskedAgain() {
        testMode();
        tap(R.id.play_button_lower);
        // Four games are stopped without a win, and the fifth is then won through test mode, after
        // which the next game raises the review question.
        for (int game = 1; game < 5; game++) {
            awaitScreen("MAIN_SCREEN/PLAY");
            tap(R.id.play_stop_button);
            awaitScreen("MAIN_SCREEN/SCORE_REGULAR");
            tap(R.id.play_button_next);
        }
        awaitScreen("MAIN_SCREEN/PLAY");
        tap(R.id.lower_center_button); // the fifth game is won, without undo
        awaitScreen("MAIN_SCREEN/SCORE_REGULAR");

        tap(R.id.play_button_next);
        idle(1000);
        View bubble = view(R.id.my_talk_bubble);
        assertEquals(View.VISIBLE, bubble.getVisibility());
        assertEquals(activity.getString(R.string.question_ask_4_review), text(R.id.my_talk_bubble_text));
        long t = SystemClock.uptimeMillis();
        bubble.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        bubble.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0)); // left side: yes
        idle(500);
        // Answering yes starts an activity for the store page of this package.
        assertEquals("market://details?id=" + activity.getPackageName(),
                shadowOf(activity).getNextStartedActivity().getDataString());

        tap(R.id.play_button_next);
        awaitScreen("MAIN_SCREEN/PLAY");
        // After it has been answered, the question is not shown again when the next game starts.
        assertEquals(View.GONE, bubble.getVisibility());
    }

    /** Turns on the app's stored test mode (the hint button auto-plays up to 600 moves), as saved settings read on start. */
    private void testMode() {
        // The keys are written while the activity is stopped, so the start and resume that follow
        // see them.
        controller.pause().stop();
        activity.getSharedPreferences("settings", 0).edit().putInt("test_is_on", 1).putInt("test_play_to", 600).commit();
        controller.start().resume();
        idle(500);
    }

    /** The seven cards a "<draw><deck>" code leaves face up on the tableau: row r deals columns r to 6. */
    private static Set<String> dealtTops(String code) {
        Set<String> tops = new HashSet<>();
        // The top of column c is the first card of row c, at card index at = 0, 7, 13, 18, 22, 25,
        // 27. The substring skips the draw digit at index 0; for example, c = 2 reads characters
        // 27 and 28.
        for (int c = 0, at = 0; c < 7; at += 7 - c, c++) {
            Card card = Card.parse(code.substring(1 + 2 * at, 3 + 2 * at));
            tops.add(card.suit + "/" + card.rank);
        }
        return tops;
    }

    private Set<String> faceUpTableau() {
        Set<String> shown = new HashSet<>();
        collect((ViewGroup) activity.getWindow().getDecorView(), shown);
        return shown;
    }

    /**
     * Walks the whole view tree and keeps CardViews that have a card, are face up, are visible and
     * have a zone of 0 or more.
     */
    private static void collect(ViewGroup group, Set<String> shown) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (v instanceof CardView) {
                Card card = ((CardView) v).getCard();
                if (card != null && !((CardView) v).isFaceDown() && card.zone >= 0 && v.getVisibility() == View.VISIBLE) {
                    shown.add(card.suit + "/" + card.rank);
                }
            } else if (v instanceof ViewGroup) {
                collect((ViewGroup) v, shown);
            }
        }
    }
}
