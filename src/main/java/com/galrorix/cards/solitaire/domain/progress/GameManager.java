/*
 * Builds and owns the settings, game stats, theme selection, user progress and daily board
 * session, and hands itself to each one so they report changes back to it. It creates the
 * GameState for each kind of game (new, resumed, daily challenge or theme level) and keeps the
 * last one as the current state. Attaching or detaching a registry hands all five stores to
 * restore or save, and receive later saves a single store when that store reports a change.
 * Listeners hear about level selection changes and changes in reward availability.
 */
package com.galrorix.cards.solitaire.domain.progress;

import com.galrorix.cards.solitaire.domain.GameBoard;
import com.galrorix.cards.solitaire.domain.GameState;
import com.galrorix.cards.solitaire.domain.ThemeDeckLayouts;
import com.galrorix.cards.solitaire.domain.b.GameInfo;
import com.galrorix.cards.solitaire.domain.b.Listener;
import com.galrorix.cards.solitaire.domain.b.Loader;
import com.galrorix.cards.solitaire.domain.b.PairStore;
import com.galrorix.cards.solitaire.domain.b.Receiver;
import com.galrorix.cards.solitaire.domain.c.SimpleDate;

import java.util.ArrayList;
import java.util.List;

public class GameManager implements Receiver {

    public interface ManagerListener {
        void onAppChanged(int type, GameManager game);
        void onRewardAvailableChanged(boolean value);
    }

    private Settings game;
    private GameStats counter;
    private ThemeManager selector;
    private UserProgress rewardAd;
    private BoardSession session;
    private GameInfo config;
    private GameState state;
    private Listener registry;
    private boolean rewardAvailable;
    private String cacheKey;
    /**
     * Unlike BoardSession, addListener does not skip duplicates, so a listener added twice is
     * notified twice.
     */
    private List<ManagerListener> listeners = new ArrayList<>();


    public GameManager(GameInfo config, Loader api) {
        // Settings are built from the config's date and country code.
        this(new Settings(config.getDate(), config.getCountryCode()), config, api);
    }

    public GameManager(Settings game, GameInfo config, Loader api) {
        cacheKey = config.getCountryCode();
        this.config = config;
        this.game = game;
        // counter is built before selector because ThemeManager takes it, and every sub-object
        // gets this manager; BoardSession uses it as its Receiver host.
        this.counter = new GameStats(this, game);
        this.rewardAd = new UserProgress(this, config.getDate());
        this.selector = new ThemeManager(this, game, counter);
        this.session = new BoardSession(this, api, config);
        // Settings report to this manager as well, so their changes reach the registry through
        // receive.
        game.setSink(this);
        rewardAvailable = false;
    }

    private void notifyAppChanged(int type) {
        for(ManagerListener listener: listeners) {
            try {
                listener.onAppChanged(type, this);
            } catch(Exception ex) {
                System.out.println("notify listeners app changed() failed with :" + ex.getMessage());
            }
        }
    }

    private void notifyRewardAvailableChanged(boolean available) {
        for(ManagerListener listener: listeners) {
            try {
                listener.onRewardAvailableChanged(available);
            } catch(Exception ex) {
                System.out.println("notify listeners reward ad available changed() failed with :" + ex.getMessage());
            }
        }
    }

    private GameState setState(GameState state) {
        // A resumed state keeps its progress and becomes the current state.
        this.state = state;
        return state;
    }

    private GameState startNewGame() {
        // The game is winnable when getWinning() is 0. The draw count is 3 when getDeal() is
        // non-zero and 1 otherwise.
        return createState(game.getWinning() == 0,
            game.getScoring(), game.getDeal() != 0 ? 3 : 1);
    }

    public int selectNextLevel() {
        GameBoard level = selector.nextTheme();
        notifyAppChanged(APP_LEVEL_SELECT);
        return level.boardIndex;
    }

    public int selectLevelAtOffset() {
        GameBoard level = selector.previousTheme();
        notifyAppChanged(APP_LEVEL_SELECT_LOAD);
        return level.boardIndex;
    }

    public GameBoard getSelectedLevel() {
        return selector.currentTheme();
    }

    public GameState resumeOrStart(Object serialized) {
        // Any other input, null included, starts a new game instead.
        if(serialized instanceof GameState) {
            return setState((GameState) serialized);
        }
        return startNewGame();
    }

    public GameState createDailyGame() {
        GameState game = null;
        try {
            // With false, fetchBoard returns the current store without fetching or notifying.
            LeaderboardStore board = session.fetchBoard(false);
            if(board != null && !board.isEmpty()) {
                int mode = GameState.MODE_SCORING;
                int index = board.progress.getCurrent();
                // A progress index past the end of the names list leaves the game null.
                if(index < board.getNames().size()) {
                    String path = board.getNames().get(index);
                    // The first character of the name is the draw count and the rest is the label;
                    // for example "3abc" gives draw 3 and label "abc". A non-digit first character
                    // throws, which the catch turns into a null game.
                    int count = Integer.parseInt(path.substring(0, 1));
                    game = this.createState(true, mode, count);
                    // BoardSession.onGameEnd records only states whose slot is set.
                    game.slot = board.getProgressValue();
                    game.setLabel(path.substring(1));
                }
            }
        } catch(Exception ex) {
            System.out.println("SOL, failed to create daily game, " + ex.getMessage());
        }
        // On failure the current state becomes null, so the previous game is not kept.
        this.state = game;
        return game;
    }

    public GameState createLevelGame() {
        GameState state = null;
        try {
            int mode = GameState.MODE_SCORING;
            GameBoard board = this.getSelectedLevel();
            GameBoard.Column replay = board.getSelected();
            int count = ThemeManager.cardRows;
            // Boards are laid out cardRows per board in deckCodes. For example, with cardRows 3,
            // board 2 and selected 1 the index is 7. An index outside the array throws and is
            // caught like any other failure.
            int levelIndex = board.boardIndex * count + board.selected;
            String deck = ThemeDeckLayouts.deckCodes[levelIndex];
            int draw = Integer.parseInt(deck.substring(0, 1));

            state = this.createState(true, mode, draw);
            state.replay = replay;
            state.setLabel(deck.substring(1));

        } catch(Exception ex) {
            System.out.println("SOL, failed to create level game, " + ex.getMessage());
        }
        this.state = state;
        return state;
    }

    public GameState createState(boolean isWinnable, int mode, int draw) {
        GameState state = new GameState(null, isWinnable, mode, draw);

        state.setPlayer(game.getProfile());

        state.tapAllowed = game.isTapAllowed();

        // In test mode the state replays the deck named in settings, and may play itself up to the
        // configured move.
        if(game.isTestOn()) {
            state.replaying = true;
            state.replayText = game.getDeckName();

            //set automation mode
            state.autoPlay = game.isTestHintDisabled();
            state.autoPlayMoves = game.getTestPlayTo();
        }
        // createDailyGame and createLevelGame set the current state again after customising it, so
        // it ends up as the same object or null.
        this.state = state;
        return state;
    }

    public boolean isEligible(GameState game) {
        boolean isInfoShown = rewardAd.isThemeInfoShown();
        boolean isThemeLoaded = this.game.isLoaded();
        // Requires at least 5 games played, a finished game not given up, the theme info not yet
        // shown, and no theme loaded.
        return (counter.getGamesTotal() >= 5) &&
            game.isInState(GameState.STATE_FINISHED) &&
            (game.gaveUp == false && game.gaveUp == false) &&
            isInfoShown == false &&
            isThemeLoaded == false;
    }


    //region level
    public void applyRemoteConfig(RemoteConfig config) {
        this.game.applyRemoteConfig(config);
    }

    public boolean canResume() {
        return this.game.isAdsEnabled() && isIdle();
    }

    public void addListener(ManagerListener listener) {
        listeners.add(listener);
    }

    public boolean canShowAd(GameState state) {
        // Only when the games total is a multiple of 4: totals 0, 4 and 8 pass, while 5 does not.
        return game.isVideoAdsEnabled() && isIdle() && (counter.getGamesTotal() % 4 < 1);
    }

    //endregion

    //region registry

    public void detachRegistry(Listener registry) {
        // Keeps the registry for later receive calls and hands it all five stores through save.
        if(registry != null) {
            this.registry = registry;
            List<PairStore> targets = new ArrayList<>();
            targets.add(selector);
            targets.add(game);
            targets.add(counter);
            targets.add(rewardAd);
            targets.add(session);
            registry.save(targets);
        }
    }

    public void attachRegistry(Listener registry) {
        if(registry != null) {
            // Keeps the registry and hands the same five stores to restore.
            this.registry = registry;
            List<PairStore> targets = new ArrayList<>();
            targets.add(game);
            targets.add(selector);
            targets.add(counter);
            targets.add(rewardAd);
            targets.add(session);
            registry.restore(targets);
        }
    }

    @Override
    public void receive(PairStore target) {
        // Without an attached registry, reported changes are not saved.
        if(registry != null) {
            List<PairStore> targets = new ArrayList<>();
            targets.add(target);
            registry.save(targets);
        }
    }

    public void setRewardAvailable(boolean available) {
        this.rewardAvailable = available;
        // Listeners are told even when the value is unchanged.
        notifyRewardAvailableChanged(available);
    }

    //endregion

    //region getters

    public ThemeManager getSelector() {
        return selector;
    }

    public SimpleDate getStoredTally() {
        // This date is used as the board store's tally, so saved progress only carries over within
        // a matching tally.
        return config.getDate();
    }

    public BoardSession getSession() {
        return session;
    }

    public UserProgress getRewardAd() {
        return rewardAd;
    }

    public PlayerProfile getPlayer() {
        return game.getProfile();
    }

    public boolean isRewardAvailable() {
        return rewardAvailable;
    }

    public boolean isIdle() {
        // Idle means that neither test mode nor test screenshot mode is on.
        return !(game.isTestOn() || game.isTestScreenshotsOn());
    }

    public GameStats getCounter() {
        return counter;
    }

    public Settings getGame() {
        return game;
    }

    public GameState getState() {
        return state;
    }
    //endregion

    public static final int APP_LEVEL_SELECT = 2;
    public static final int APP_LEVEL_SELECT_LOAD = 4;

}
