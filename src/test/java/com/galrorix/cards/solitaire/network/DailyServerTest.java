/*
 * Runs the daily-challenge network jobs end to end against a local GameServerStub: fetching the
 * day's decks and boards, submitting a finished daily, a failed board refresh and an offline
 * fetch, plus the ranking rules of Leaderboard and Progress. setUp points the app at the server
 * through the solitaire.server property, links manager and repository both ways, and records every
 * onFetchResult as a result, type and payload triple. awaitResult polls that list while advancing
 * the main looper, since answers reach the listener through it. tearDown stops the server and
 * clears the property, so no later test reaches a closed port.
 */
package com.galrorix.cards.solitaire.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.galrorix.cards.solitaire.RunningApp;
import com.galrorix.cards.solitaire.domain.GameState;
import com.galrorix.cards.solitaire.domain.b.GameInfo;
import com.galrorix.cards.solitaire.domain.progress.BoardSession;
import com.galrorix.cards.solitaire.domain.progress.GameManager;
import com.galrorix.cards.solitaire.domain.progress.Leaderboard;
import com.galrorix.cards.solitaire.domain.progress.LeaderboardStore;
import com.galrorix.cards.solitaire.domain.progress.Progress;
import com.galrorix.cards.solitaire.domain.solitaire.Deck;
import com.galrorix.cards.solitaire.services.device.DeviceInfoProvider;
import com.galrorix.cards.solitaire.stubs.GameServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The daily challenge's server jobs, through BoardSession and RemoteGameRepository, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DailyServerTest {

    private GameServerStub server;
    private GameManager game;
    private final List<Object[]> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; baseUrl then reads the port that was actually
        // bound.
        server = new GameServerStub(0);
        server.start();
        System.setProperty("solitaire.server", server.baseUrl());
        // Online is set for every test; the offline test switches it off itself.
        RunningApp.setOnline(true);
        Context context = RuntimeEnvironment.getApplication();
        GameInfo info = new DeviceInfoProvider(context);
        RemoteGameRepository repository = new RemoteGameRepository(null, new OkHttpRestClient(), info);
        game = new GameManager(info, repository);
        repository.setGameManager(game);
        game.getSession().addListener(new BoardSession.BoardListener() {
            public void onFetchStarted(int type) { }
            public void onChallengeSelected(int prev, int index) { }
            public void onPrizeClaimed(int value) { }
            // Only fetch results are recorded; the other callbacks are ignored.
            public void onFetchResult(boolean result, int type, Object payload) {
                results.add(new Object[] {result, type, payload});
            }
        });
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("solitaire.server");
    }

    private Object[] awaitResult() throws InterruptedException {
        // Up to 200 rounds of 20 ms, about four seconds, before failing with "no answer". Each
        // round sleeps so the HTTP thread can answer, then idles the looper so the posted result
        // reaches the listener.
        for (int i = 0; i < 200 && results.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
        }
        assertFalse("no answer", results.isEmpty());
        // Removes the oldest result, so each call consumes exactly one answer.
        return results.remove(0);
    }

    private LeaderboardStore fetchDay() throws InterruptedException {
        game.getSession().fetchBoard(true);
        Object[] result = awaitResult();
        assertEquals(true, result[0]);
        // A successful day fetch answers with type 1988 and a LeaderboardStore payload.
        assertEquals(1988, result[1]);
        return (LeaderboardStore) result[2];
    }

    @Test
    public void fetchesTodaysDecksAndBoardsAndKeepsThem() throws Exception {
        LeaderboardStore day = fetchDay();
        assertEquals(3, day.getNames().size());
        for (int i = 0; i < 3; i++) {
            assertEquals(i + 1, day.getBoard(i).boardNumber);
            Deck deck = new Deck();
            // The server builds each deck as a draw digit followed by the compact deck, so
            // substring(1) drops the digit before Deck.load reads the rest.
            deck.load(day.getNames().get(i).substring(1));
            assertEquals(52, deck.stockSize());
        }
        // A second fetch of the same day must return the same decks, because the server creates
        // each day only once.
        assertEquals(day.getNames(), fetchDay().getNames());
    }

    @Test
    public void finishedDailyIsSubmittedAndTheRankedBoardComesBack() throws Exception {
        fetchDay();
        GameState state = game.createDailyGame();
        state.score = 1200;
        state.seconds = 95;
        state.setState(GameState.STATE_FINISHED);
        // Ending a finished daily makes the session submit the result; the answer has type 1990
        // and carries the board as the server merged it.
        game.getSession().onGameEnd(state);

        Object[] pushed = awaitResult();
        assertEquals(true, pushed[0]);
        assertEquals(1990, pushed[1]);
        Leaderboard board = (Leaderboard) pushed[2];
        assertEquals(1, board.getEntries().size());
        // The only entry's key equals the state's description, so the result is submitted under
        // that description.
        assertEquals(state.getDescription(), board.getEntries().get(0).getKey());
        assertEquals(1200, board.getEntries().get(0).score);
    }

    @Test
    public void failedBoardRefreshIsReportedAsABoardResult() throws Exception {
        fetchDay().getBoard(0).createdAt = 0; // stale: the next play fetches it again
        server.stop();
        // The board is stale and the server is stopped, so this load has to go to the network and
        // fail.
        game.getSession().loadCurrentBoard();
        Object[] result = awaitResult();
        assertEquals(false, result[0]);
        // A failed refresh is still reported, with a false result and type 1989.
        assertEquals(1989, result[1]);
    }

    @Test
    public void resultsAreRankedAgainstTheRightBest() {
        List<Leaderboard.Entry> entries = new ArrayList<>();
        for (int i = 1; i <= 20; i++) {
            // Twenty entries with scores from 1990 (i = 1) down to 1800 (i = 20) in steps of 10,
            // all at 100 seconds.
            entries.add(new Leaderboard.Entry(i, "ww_p" + i + "_u" + i, 2000 - i * 10, 100));
        }
        Leaderboard full = new Leaderboard(1, 0, entries);
        // A score of 1800 at 100 seconds exactly ties the last entry, so the full board keeps its
        // 20 entries unchanged.
        assertFalse("a tie with the 20th is not ranked", full.submit(1800, 100, "ww_new_u0"));
        assertEquals(20, full.getEntries().size());

        Progress progress = new Progress(game.getStoredTally());
        // Progress keeps a best per index: index 0 is set first, index 1 then records 500, and a
        // later 400 on index 1 returns false and leaves 500, even with the shorter 70 seconds.
        progress.recordResult(0, true, 900, 60);
        assertEquals(true, progress.recordResult(1, true, 500, 80));
        assertEquals(500, progress.getBestScore(1));
        assertFalse(progress.recordResult(1, true, 400, 70));
        assertEquals(500, progress.getBestScore(1));
    }

    @Test
    public void offlineFetchReportsNoInternet() throws Exception {
        // With the app offline, the fetch fails without contacting the server.
        RunningApp.setOnline(false);
        game.getSession().fetchBoard(true);
        Object[] result = awaitResult();
        assertEquals(false, result[0]);
        // The payload here is the integer 1979 instead of a store.
        assertEquals(1979, result[2]);
    }
}
