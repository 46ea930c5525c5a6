/*
 * Checks that settings and game counters written through one PreferencesStore are read back by a
 * second GameManager built the same way, and that each board mode token survives a toString and
 * parse round trip. newManager links DeviceInfoProvider, RemoteGameRepository and GameManager in
 * both directions, so both managers in the first test have the same kind of dependencies. The
 * first manager applies a settings array, starts one game and detaches its registry; the second
 * attaches a new store and must report the same uid, started-game count, star score and draw
 * count.
 */
package com.galrorix.cards.solitaire.domain;

import android.content.Context;

import com.galrorix.cards.solitaire.domain.b.GameInfo;
import com.galrorix.cards.solitaire.domain.progress.GameManager;
import com.galrorix.cards.solitaire.domain.solitaire.SolitaireGame;
import com.galrorix.cards.solitaire.network.OkHttpRestClient;
import com.galrorix.cards.solitaire.network.RemoteGameRepository;
import com.galrorix.cards.solitaire.services.device.DeviceInfoProvider;
import com.galrorix.cards.solitaire.storage.PreferencesStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/**
 * Settings and GameStats kept in the preferences across MainActivity's onStop and onStart.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgressStoreTest {

    /**
     * Robolectric's application context, shared by every provider and store the tests build.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** Joined as in MainActivity.initGameComponents. */
    private GameManager newManager() {
        GameInfo info = new DeviceInfoProvider(context);
        RemoteGameRepository repository = new RemoteGameRepository(null, new OkHttpRestClient(), info);
        GameManager manager = new GameManager(info, repository);
        // The repository is built before the manager exists, so its link back to the manager can
        // only be set here, after both objects exist.
        repository.setGameManager(manager);
        return manager;
    }

    @Test
    public void settingsAndStatsAreRestoredIntoAFreshManager() {
        GameManager played = newManager();
        played.getGame().applyState(new int[] {0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0}, "");
        SolitaireGame game = new SolitaireGame();
        // The counter listens to the game before startGame runs, so this start is counted; the
        // restored manager later expects getGamesStarted(false) to be 1.
        game.addGameListener(played.getCounter());
        game.startGame(played.resumeOrStart(null), true);
        played.getCounter().addStarScore(3);
        // onStop saves through a new PreferencesStore, onStart restores through another.
        played.detachRegistry(new PreferencesStore(context));

        GameManager restored = newManager();
        // Both the manager and the store are new, so the four assertions below can only match
        // through what detachRegistry wrote.
        restored.attachRegistry(new PreferencesStore(context));
        assertEquals(3, restored.resumeOrStart(null).drawCount.intValue());
        assertEquals(played.getPlayer().getUid(), restored.getPlayer().getUid());
        assertEquals(1, restored.getCounter().getGamesStarted(false));
        assertEquals(3, restored.getCounter().getStarScore());
    }

    /** ThemeManager saves each level board with toString and restores it with parse. */
    @Test
    public void everyBoardModeTokenParsesBack() {
        for (String token : new String[] {"#", "**", "*L", "*F", "*A", "*I"}) {
            // Each token is parsed and printed again; a mismatch between parse and toString for
            // any one of the six modes fails the loop.
            assertEquals(token, GameBoard.parse(token, 4).toString());
        }
    }
}
