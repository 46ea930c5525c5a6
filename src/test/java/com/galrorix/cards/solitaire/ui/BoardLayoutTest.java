/*
 * Inflates activity_main in a Robolectric activity with a fixed 360x640 dp portrait configuration
 * and checks where the board views end up. One test deals a new game through LayoutController the
 * way the presenter does, animating each deal move and then applying it. It then checks each
 * column's x position, rising y within a column, column hit tests and the stock card's x. The
 * other tests check that the lower radial menu shows only the buttons for PLAY, and that
 * LeaderboardAdapter clears the highlight from a recycled row.
 */
package com.galrorix.cards.solitaire.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.galrorix.cards.solitaire.domain.GameState;
import com.galrorix.cards.solitaire.domain.progress.Leaderboard;
import com.galrorix.cards.solitaire.domain.solitaire.Card;
import com.galrorix.cards.solitaire.domain.solitaire.Move;
import com.galrorix.cards.solitaire.domain.solitaire.SolitaireGame;
import com.galrorix.cards.solitaire.nature.R;
import com.galrorix.cards.solitaire.support.ScreenSize;
import com.galrorix.cards.solitaire.ui.leaderboard.LeaderboardAdapter;
import com.galrorix.cards.solitaire.ui.layout.LayoutController;
import com.galrorix.cards.solitaire.ui.views.RadialLayout;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The board views of activity_main, placed by LayoutController and RadialLayout. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xxhdpi")
public class BoardLayoutTest {

    private ViewGroup root;

    @Before
    public void inflate() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Screen size is measured before the layout is inflated, so BoardMetrics.getInstance()
        // reflects this configuration when it is read later.
        BoardMetrics.setScreenSize(ScreenSize.measure(activity));
        root = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.activity_main, null);
        activity.setContentView(root);
    }

    @Test
    public void dealtCardsLandInTheirColumnsAndAreHitThere() {
        LayoutController board = new LayoutController(BoardMetrics.getInstance(), root,
                FirebaseAnalytics.getInstance(root.getContext()));
        board.setLayoutMode(true);
        // The token from acquireLock is passed to every later board call in this test.
        long token = board.acquireLock("deal");
        SolitaireGame game = new SolitaireGame();
        // As GamePresenter.startGame deals: each deal move is animated, then applied.
        List<Move> deal = game.startGame(new GameState(null, false, 0, 1), false);
        // The game is handed to the board after startGame returns the deal moves but before any of
        // them is applied.
        board.setGame(token, game);
        for (Move move : deal) {
            board.animateMove(token, move, null, null);
            game.applyMove(move);
        }
        // Two seconds of looper time lets the deal animations finish before positions are read.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);

        float columnWidth = BoardMetrics.getInstance().columnWidth;
        for (int column = 0; column < 7; column++) {
            // Column n's expected left edge is columnsRect.left plus n column widths; both sides
            // of the comparison are truncated to int.
            float x = board.columnsRect.left + column * columnWidth;
            float lastY = -1;
            for (int i = 0; i < game.tableau[column].getCardCount(); i++) {
                View view = board.cardViews.get(game.tableau[column].getCardAt(i).toString());
                assertEquals((int) x, (int) view.getTranslationX());
                // Each card in a column must sit strictly lower than the one before it; starting
                // from -1 lets a first card at y 0 pass.
                assertEquals(true, view.getTranslationY() > lastY);
                lastY = view.getTranslationY();
            }
            // A point at the column's horizontal middle, one pixel below the top of columnsRect,
            // must hit that column.
            assertEquals(column, board.hitTestColumn(token, x + columnWidth / 2, board.columnsRect.top + 1));
        }
        Card nextInStock = game.stock.peekStock(0);
        // The next stock card's view must sit at the deck's left edge.
        assertEquals((int) board.deckRect.left, (int) board.cardViews.get(nextInStock.toString()).getTranslationX());
    }

    @Test
    public void radialMenuShowsOnlyTheButtonsTaggedWithTheState() {
        RadialLayout lowerMenu = root.findViewById(R.id.lower_menu_buttons);
        // Toggling to PLAY and idling for two seconds lets the menu animation finish before
        // visibility is checked.
        lowerMenu.createToggleAnimation("PLAY", false).play();
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);

        // Undo and stop show for PLAY, while the lower play button and the settings home button
        // must be GONE.
        assertEquals(View.VISIBLE, root.findViewById(R.id.play_undo_button).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.play_stop_button).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.play_button_lower).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.settings_home_button).getVisibility());
    }

    @Test
    public void aRecycledLeaderboardRowLosesThePlayersHighlight() {
        ListView list = root.findViewById(R.id.daily_champions_list);
        LeaderboardAdapter adapter = new LeaderboardAdapter(root.getContext(), Arrays.asList(
                new Leaderboard.Entry(1, "ww_me_u1", 900, 60), new Leaderboard.Entry(2, "ww_you_u2", 800, 60)),
                R.layout.litm_board_entry, "ww_me_u1");
        // Position 0 is the entry whose name matches the player name passed to the adapter, so its
        // row gets a background.
        View row = adapter.getView(0, null, list);
        assertNotNull(row.getBackground());
        // Reusing that same row for the other player's entry must clear the background.
        assertNull(adapter.getView(1, row, list).getBackground());
    }
}
