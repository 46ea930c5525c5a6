/*
 * Exercises the solitaire rules on one fixed deal: tap moves to foundation and tableau, refusal of
 * illegal moves, stock draws and recycling, undo through inverted moves, reloading a deck,
 * foundation hint amounts and HintEngine's first hint. Each test starts from the deal made in
 * deal(), so no test sees another's piles. piles() renders the whole table as one string, which
 * lets a test compare the table before and after a sequence of moves and detect any change at all.
 */
package com.galrorix.cards.solitaire.domain;

import com.galrorix.cards.solitaire.domain.solitaire.Card;
import com.galrorix.cards.solitaire.domain.solitaire.Deck;
import com.galrorix.cards.solitaire.domain.solitaire.Foundation;
import com.galrorix.cards.solitaire.domain.solitaire.Move;
import com.galrorix.cards.solitaire.domain.solitaire.SingleCardMove;
import com.galrorix.cards.solitaire.domain.solitaire.SolitaireGame;
import com.galrorix.cards.solitaire.domain.solitaire.TableauColumn;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Game rules on a known deal. DECK is in the compact form Deck.load reads (suit digit, then rank
 * label). Dealt, the columns show A:0 | 2:1 | 8:1 | 9:0 | 9:3 | 5:2 | 3:3, with 3:2 hidden under
 * the 8 and a king hidden in column 1; the stock draws 7:3, 8:0, 8:2 first.
 */
public class SolitaireRulesTest {

    private static final String DECK = "0A0K022232031312230414243418051535060916263639071725"
            + "27333708283819290X1X2X3X0J1J2J3J0Q1Q2Q3Q1K2K3K1A2A3A";

    /**
     * Recreated before each test by deal(), so moves made in one test never carry into the next.
     */
    private SolitaireGame game;

    @Before
    public void deal() {
        game = new SolitaireGame();
        // The game is started from the fixed DECK rather than a shuffle, so every assertion about
        // which card lies where holds on every run.
        game.startGame(new GameState(DECK, true, GameState.MODE_SCORING, 3), true);
    }

    /** The stock deal as GamePresenter and HintEngine build it. */
    private static Move draw(int count) {
        // count is how many cards leave the stock per move; the tests draw 3, so each draw puts
        // three cards on the waste.
        return Move.create(Move.PF_STOCK, Move.PF_WASTE, count, -1);
    }

    /** Every pile card by card, plus the counts (hidden/face-up per column) from toString. */
    private String piles() {
        // Starts from game.toString, which carries the hidden and face-up counts per column, so
        // turning a card changes the string even when the card list does not.
        StringBuilder text = new StringBuilder(game.toString());
        for (TableauColumn column : game.tableau) {
            text.append(" |");
            for (int i = 0; i < column.getCardCount(); i++) {
                text.append(' ').append(column.getCardAt(i));
            }
        }
        // Adding waste and stock makes draws and recycles show up in the comparison as well.
        return text.append(" | waste ").append(game.waste).append(" stock ").append(game.stock.getStock()).toString();
    }

    @Test
    public void legalMovesChangeThePiles() {
        // Tap-to-move: the move comes from createMoveFor, as in GamePresenter.handleTap.
        assertTrue(game.applyMove(game.createMoveFor(game.tableau[0].getTopCard())));
        // The ace left column 0 for foundation 0, and column 0 is now empty.
        assertEquals(1, game.foundation.countAt(0));
        assertEquals(0, game.tableau[0].getCardCount());

        Card eight = game.tableau[2].getTopCard();
        // The 8 from column 2 goes onto column 3; the 3:2 under it becomes the top card, and one
        // hidden card remains below it.
        assertTrue(game.applyMove(game.createMoveFor(eight)));
        assertSame(eight, game.tableau[3].getTopCard());
        assertEquals("3:2", game.tableau[2].getTopCard().toString());
        assertEquals(1, game.tableau[2].getHiddenCount());
    }

    @Test
    public void illegalMovesAreRefusedAndChangeNothing() {
        // A legal move is made first, so there is a last move the refused moves must leave in
        // place.
        game.applyMove(game.createMoveFor(game.tableau[2].getTopCard()));
        Move legal = game.peekLastMove();
        String before = piles();

        // No ace of suit 1 under the 2:1; the black 8:1 does not go on the black 9:3.
        Move toFoundation = Move.create(1, Move.PF_FOUNDATION, 1, 1);
        Move toColumn = Move.create(3, 4, 1, 1);
        assertFalse(game.canAcceptMove(toFoundation, game.tableau[1].getTopCard()));
        assertFalse(game.canAcceptMove(toColumn, game.tableau[3].getTopCard()));
        assertFalse(game.applyMove(toFoundation));
        assertFalse(game.applyMove(toColumn));
        // The full table string must be identical, so a refused move may not even turn a card.
        assertEquals(before, piles());
        // Refused moves are not recorded, so an undo would still take back the 8.
        assertSame(legal, game.peekLastMove());
    }

    @Test
    public void stockDealsToWasteAndRecyclesOnlyWhenEmpty() {
        List<Card> order = new ArrayList<>(game.stock.getStock());
        assertTrue(game.applyMove(draw(3)));
        assertEquals(3, game.waste.size());
        // order.get(2) is the third card of the stock list, so getStock lists the cards in the
        // order they are drawn.
        assertSame(order.get(2), game.waste.peekTop());
        // Recycling is refused while the stock still holds cards.
        assertFalse(game.applyMove(new Move(Move.T_RESHUFFLE, game.waste.size())));

        while (!game.stock.isStockEmpty()) {
            game.applyMove(draw(3));
        }
        // 52 cards minus the 28 dealt to the seven columns (1+2+...+7) leaves 24, all of them on
        // the waste once the stock is drawn out.
        assertEquals(24, game.waste.size());
        assertTrue(game.applyMove(new Move(Move.T_RESHUFFLE, game.waste.size())));
        assertEquals(0, game.waste.size());
        // Recycling puts the waste back into the stock in its first drawing order, so the saved
        // list compares equal.
        assertEquals(order, game.stock.getStock());
    }

    @Test
    public void undoRestoresThePiles() {
        String before = piles();
        game.applyMove(draw(3));
        game.applyMove(game.createMoveFor(game.tableau[2].getTopCard()));

        // As GamePresenter.undoMove does it: the inverse of the last move, twice.
        game.applyMove(Move.invert(game.peekLastMove()));
        game.applyMove(Move.invert(game.peekLastMove()));
        // The two inverses undo both moves, bringing the table back to the dealt one.
        assertEquals(before, piles());
        // peekLastMove is expected to be null, so applying an inverse removes the move it undoes
        // from the history instead of recording a new one.
        assertNull(game.peekLastMove());
    }

    @Test
    public void aDeckDealtOrLoadedAgainHoldsOnePack() {
        Deck deck = new Deck();
        deck.deal();
        deck.deal();
        // Dealing twice must not add a second pack: there are still 52 cards, and all 52 are in
        // the stock.
        assertEquals(52, deck.allCards.size());
        assertEquals(52, deck.stockSize());

        // Loading over a dealt deck also keeps a single pack, and toString writes back the same
        // compact form it read.
        deck.load(DECK);
        assertEquals(52, deck.allCards.size());
        assertEquals(DECK, deck.toString());
    }

    @Test
    public void foundationHintCountsTheRanksStillMissing() {
        Foundation foundation = new Foundation();
        for (String card : new String[] {"0A", "02", "03", "04"}) {
            assertTrue(foundation.tryPlace(Card.parse(card)));
        }
        // The column gets a hidden king under a face-up 6 of suit 0, while the foundation for suit
        // 0 tops out at 4, so the 6 cannot go up yet.
        TableauColumn column = new TableauColumn(0);
        column.addHidden(Card.parse("1K"));
        column.placeCard(Card.parse("06"), true);

        assertEquals("only the 5 is missing", 1, SingleCardMove.tryCreate(foundation, column, false).getAmount());
    }

    @Test
    public void hintIsAMoveTheGameAccepts() {
        // The hint list must not be empty on this deal, and its first hint must be a move the game
        // applies, landing the column-0 ace on foundation 0.
        List<Move> hints = new HintEngine(game, 4).getHints();

        assertFalse(hints.isEmpty());
        assertTrue(game.applyMove(hints.get(0)));
        assertEquals(1, game.foundation.countAt(0));
    }
}
