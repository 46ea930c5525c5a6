/*
 * Tests GameManager's game creation with real SolitaireGame deals, without any screens. The setup
 * step links device info, a repository given null as its first argument and the manager in both
 * directions. start attaches the manager's counter as a listener before dealing, so finished games
 * are counted. Level games are reached by calling selectNextLevel four times from the first board.
 */
package com.galrorix.cards.solitaire.domain;

import com.galrorix.cards.solitaire.domain.b.GameInfo;
import com.galrorix.cards.solitaire.domain.progress.GameManager;
import com.galrorix.cards.solitaire.domain.progress.ThemeManager;
import com.galrorix.cards.solitaire.domain.solitaire.Card;
import com.galrorix.cards.solitaire.domain.solitaire.Move;
import com.galrorix.cards.solitaire.domain.solitaire.SolitaireGame;
import com.galrorix.cards.solitaire.network.OkHttpRestClient;
import com.galrorix.cards.solitaire.network.RemoteGameRepository;
import com.galrorix.cards.solitaire.network.ResponseParser;
import com.galrorix.cards.solitaire.services.device.DeviceInfoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Games as GameManager creates them, dealt by SolitaireGame.
 */
@RunWith(RobolectricTestRunner.class)
public class GameManagerTest {

    private GameManager manager;

    @Before
    public void joinManager() {
        // Joined as in MainActivity.initGameComponents.
        GameInfo info = new DeviceInfoProvider(RuntimeEnvironment.getApplication());
        RemoteGameRepository repository = new RemoteGameRepository(null, new OkHttpRestClient(), info);
        manager = new GameManager(info, repository);
        // The repository gets the manager only after both exist, because each refers to the other.
        repository.setGameManager(manager);
    }

    /** GamePresenter attaches the stats as a game listener before it starts the game. */
    private SolitaireGame start(GameState state) {
        SolitaireGame game = new SolitaireGame();
        // The listener must be attached before startGame so that the game's events reach the
        // counter.
        game.addGameListener(manager.getCounter());
        game.startGame(state, true);
        return game;
    }

    /** Boards 0-3 have no levels; board 4 is the first with level decks. */
    private GameState createFirstLevelGame() {
        for (int i = 0; i < 4; i++) {
            manager.selectNextLevel();
        }
        return manager.createLevelGame();
    }

    @Test
    public void newGameDealsByTheDrawSetting() {
        int[] draws = {1, 3};
        for (int deal = 0; deal < 2; deal++) {
            // Index 1 of the applied state is the deal setting: 0 gives draw one and 1 gives draw
            // three.
            manager.getGame().applyState(new int[] {0, deal, 0, 0, 0, 0, 0, 0, 0, 0, 0}, "");
            SolitaireGame game = start(manager.resumeOrStart(null));

            // Column i deals i hidden cards and one face-up card, which leaves 24 of the 52 cards
            // in the stock.
            for (int i = 0; i < 7; i++) {
                assertEquals(i, game.tableau[i].getHiddenCount());
                assertEquals(1, game.tableau[i].getFaceUpCount());
            }
            assertEquals(24, game.stock.stockSize());
            assertTrue(game.applyMove(Move.create(Move.PF_STOCK, Move.PF_WASTE, game.getState().drawCount, -1)));
            assertEquals(draws[deal], game.waste.size());
            // A single stock-to-waste move takes drawCount cards, so the stock falls to 23 or 21.
            assertEquals(24 - draws[deal], game.stock.stockSize());
        }
    }

    @Test
    public void resumedStateKeepsItsProgress() {
        GameState state = manager.resumeOrStart(null);
        state.score = 40;
        state.moves = 6;

        // Passing an existing state returns that same object unchanged, instead of starting a new
        // game.
        assertSame(state, manager.resumeOrStart(state));
        assertEquals(40, state.score.intValue());
        assertEquals(6, state.moves.intValue());
    }

    @Test
    public void remoteValueThatDoesNotParseIsDroppedAndTheRestApplied() {
        // "off" does not parse as a number, so only that key is dropped; version 2 and threshold 7
        // are still applied, and the ads flag keeps its default of true.
        manager.applyRemoteConfig(ResponseParser.parseResponse(
                "{\"i_rem_config_version\":\"2\",\"i_rem_ads_enabled\":\"off\",\"i_rem_ads_threshold_1\":\"7\"}"));

        assertEquals(2, manager.getGame().getConfigVersion());
        assertEquals(7, manager.getGame().getAdsThreshold1());
        assertTrue("the default flags stay", manager.getGame().isVideoAdsEnabled());
    }

    @Test
    public void levelGameLoadsItsDeckAndDeals() {
        GameState state = createFirstLevelGame();
        // Board 4's first level deck sits at index 4 * cardRows; its first character is the
        // draw-count digit.
        String code = ThemeDeckLayouts.deckCodes[4 * ThemeManager.cardRows];
        assertEquals(code.charAt(0) - '0', state.drawCount.intValue());
        // The state replays the level's selected deck object itself.
        assertSame(manager.getSelectedLevel().getSelected(), state.replay);

        SolitaireGame game = start(state);
        // The stock's text equals the code without its draw digit, and the first card pair in the
        // code ends up on top of column 0.
        assertEquals(code.substring(1), game.stock.toString());
        assertEquals(Card.parse(code.substring(1, 3)), game.tableau[0].getTopCard());
        assertEquals(24, game.stock.stockSize());
    }

    @Test
    public void hintsWinALevelDeck() {
        SolitaireGame game = start(createFirstLevelGame());
        // Hints are played with no move limit until the game ends; the win must count once as
        // finished in the counter for this draw mode.
        new HintEngine(game, 4).playHints(Integer.MAX_VALUE);

        assertTrue(game.isGameOver());
        assertTrue(game.isWon());
        assertEquals(1, manager.getCounter().getGamesFinished(game.getState().isDrawOne()));
    }
}
