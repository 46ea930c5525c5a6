/*
 * Keeps the local store of daily challenge boards and the player's progress on them, fetches and
 * pushes boards through the Loader, and tells registered listeners about every fetch, selection
 * and prize. Public calls such as fetchBoard, loadBoard and selectChallenge start the work, and
 * the Loader's callbacks finish it later through notifyFetchResult. Together with
 * notifyFetchStarted, that method sets the loading and failed flags. Game listener events record
 * finished daily games in the store and push the updated board. Progress is saved and restored as
 * one key/value pair through getPairs and replace, and each change is reported to the manager so
 * that it saves this store.
 */
package com.galrorix.cards.solitaire.domain.progress;

import com.galrorix.cards.solitaire.domain.GameState;
import com.galrorix.cards.solitaire.domain.b.Callback;
import com.galrorix.cards.solitaire.domain.b.GameInfo;
import com.galrorix.cards.solitaire.domain.b.Loader;
import com.galrorix.cards.solitaire.domain.b.PairStore;
import com.galrorix.cards.solitaire.domain.b.Receiver;
import com.galrorix.cards.solitaire.domain.c.Pair;
import com.galrorix.cards.solitaire.domain.solitaire.SolitaireGame;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

/*
 * Fetch types: 1988 all daily boards, 1989 single board, 1990 board push.
 * Error payloads: 1979 timeout or not allowed, 1977 any other failure.
 */
public class BoardSession implements PairStore, SolitaireGame.GameListener {


    /**
     * The type argument is one of the fetch types above. On success, onFetchResult's payload is
     * the board or the store. On failure it is an Integer error code, except for pushes, which
     * always carry the board.
     */
    public interface BoardListener {
        void onFetchStarted(int type);
        void onChallengeSelected(int prev, int index);
        void onFetchResult(boolean result, int type, Object object);
        void onPrizeClaimed(int value);
    }

    /**
     * A successful full fetch replaces this object entirely, so a store returned earlier by
     * fetchBoard stays the old object.
     */
    private LeaderboardStore store;
    private List<BoardListener> listeners;
    private GameManager manager;
    private Receiver host;
    private Loader api;
    private GameInfo device;
    /**
     * True from notifyFetchStarted until a result, challenge selection or prize notification
     * clears it.
     */
    private boolean loading;
    /**
     * Only results set this flag, to the opposite of their result flag. A newly started fetch
     * clears it.
     */
    private boolean failed;

    public BoardSession(GameManager manager, Loader api, GameInfo device) {
        this.manager = manager;
        this.host = manager;
        this.store = new LeaderboardStore(manager.getStoredTally());
        this.listeners = new ArrayList<>();
        this.api = api;
        this.device = device;
        loading = false;
        failed = false;
    }

    private void notifyChallengeSelected(int prev, int index) {
        loading = false;
        for(BoardListener listener: listeners) {
            try {
                // Each listener call is wrapped on its own, so one throwing listener does not stop
                // the others from being told.
                listener.onChallengeSelected(prev, index);
            } catch(Exception ex) {
                System.out.printf("exception during challenge selected %d -> %d, ex: %s\n", prev, index, ex.getMessage());
            }
        }
    }

    private boolean isStale(Leaderboard related) {
        // createdAt is in milliseconds, and a board goes stale 20 seconds after it. For example, a
        // board created 25,000 ms ago is fetched again, while one created 15,000 ms ago is served
        // from the store.
        return System.currentTimeMillis() - related.createdAt > 20  * 1_000L;
    }

    private Callback<Leaderboard> loadCallback() {
        return new Callback<Leaderboard>() {
            @Override
            public void onResult(Leaderboard board, boolean result, Exception ex) {
                if(result) {
                    // The refreshed board goes into the store before listeners receive it, so any
                    // store lookup made by a listener already sees it.
                    BoardSession.this.store.refreshBoard(board);
                    notifyFetchResult(result, 1989, board);
                } else {
                    if(ex instanceof SocketTimeoutException) {
                        notifyFetchResult(result, 1989, 1979);
                    } else {
                        notifyFetchResult(result, 1989, 1977);
                    }
                }
            }
        };
    }

    private void pushBoard(Leaderboard previous) {
        try {
            // When offline, the push is reported as failed with the unsent board as payload rather
            // than an error code, and no fetch-started event is sent.
            if(device.isConnected(true)) {
                notifyFetchStarted(1990);
                api.saveDailyBoard(previous, pushCallback());
            } else {
                /*EARLY QUIT*/
                notifyFetchResult(false, 1990, previous);
            }
        } catch(Exception ex) {
            System.out.printf("pushing board %d update failed with: %s\n",
                previous.boardNumber, ex.getMessage());
        }
    }

    private void notifyFetchStarted(int type) {
        loading = true;
        failed = false;

        for(BoardListener listener: listeners) {
            try {
                listener.onFetchStarted(type);
            } catch(Exception ex) {
                System.out.printf("exception during fetch notify, ex: %s\n", ex.getMessage());
            }
        }
    }

    private Callback<Leaderboard> pushCallback() {
        return new Callback<Leaderboard>() {
            @Override
            public void onResult(Leaderboard board, boolean result, Exception ex) {
                // The board handed back by the Loader is forwarded in both outcomes. Only the
                // result flag tells success from failure.
                if(result) {
                    notifyFetchResult(true, 1990, board);
                } else {
                    notifyFetchResult(false, 1990, board);
                }
            }
        };
    }

    private void notifyPrizeClaimed(int amount) {
        loading = false;

        for(BoardListener listener: listeners) {
            try {
                listener.onPrizeClaimed(amount);
            } catch(Exception ex) {
                System.out.printf("exception during prize claim notify: %d, ex: %s\n",
                    amount, ex.getMessage());
            }
        }
    }

    private void notifyFetchResult(boolean result, int type, Object payload) {
        loading = false;
        // failed always reflects the most recent result, so a later success clears an earlier
        // failure.
        failed = (result == false);

        /*SEND REMOTE DATA TO LISTENERS*/
        for(BoardListener listener: listeners) {
            try {
                listener.onFetchResult(result, type, payload);
            } catch(Exception ex) {
                System.out.printf("exception during fetch notify, ex: %s\n", ex.getMessage());
            }
        }
    }

    private Callback<LeaderboardStore> boardCallback() {
        return new Callback<LeaderboardStore>() {
            @Override
            public void onResult(LeaderboardStore board, boolean result, Exception ex) {
                if(result) {
                    //keep the local progress on the fetched store
                    board.progress.copyFrom(BoardSession.this.store.progress);
                    // copyFrom keeps the local progress only when both tallies match; otherwise
                    // the fetched store keeps its own progress. The store is then swapped, and the
                    // new one is sent as payload.
                    BoardSession.this.store = board;
                    notifyFetchResult(result, 1988, BoardSession.this.store);
                } else {
                    if(ex instanceof SocketTimeoutException) {
                        notifyFetchResult(result, 1988, 1979);
                    } else {
                        notifyFetchResult(result, 1988, 1977);
                    }
                }
            }
        };
    }

    public Leaderboard loadBoard(int index) {
        // When getBoard gives null, no listener is notified and null is returned.
        Leaderboard current = store.getBoard(index);
        if(current != null) {
            // Started is sent before the staleness check, so each known index gets a started event
            // followed by exactly one result: cached, fetched, or offline.
            notifyFetchStarted(1989);
            if(isStale(current)) {

                if(device.isConnected(false)) {
                    api.fetchDailyBoard(current.boardNumber, loadCallback());
                } else {
                    // When isConnected refuses, the failure is reported with the 1979 payload, like
                    // a timeout.
                    notifyFetchResult(false, 1989, new Integer(1979));
                }
            } else {
                /*SKIP fetch*/
                notifyFetchResult(true, 1989, current);
            }
        }
        return current;
    }

    public LeaderboardStore fetchBoard(boolean refresh) {
        if(refresh) {
            // A refresh reports 0 as the previous index and the current progress as the new one.
            // Sending this before the fetch starts matters, because the selection notice clears
            // loading.
            notifyChallengeSelected(0, store.getProgressValue());
            notifyFetchStarted(1988);

            if(device.isConnected(true)) {
                api.fetchDailyBoards(boardCallback());
            } else {
                notifyFetchResult(false, 1988, new Integer(1979));
            }
        }
        // The current store is returned at once; a fetched store replaces it later in
        // boardCallback. With refresh false, nothing is fetched or notified.
        return store;
    }

    public void addListener(BoardListener listener) {
        // Adding the same listener twice has no effect.
        if(!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    //region state register

    @Override
    public void onGameStart(GameState state)
    {
        return;
    }

    @Override
    public void replace(List<Pair<String, Object>> pairs) {
        for(Pair<String, Object> pair: pairs) {
            try {
                // This key is the one written by getPairs. Pairs with any other key are ignored.
                if(pair.key.equals("daily_progress_new")) {

                    //restore
                    store.progress.restore((String) pair.value);
                }
            } catch(Exception ex) {
                // A value that fails to restore is logged, and the remaining pairs are still
                // processed.
                System.out.println("SOL, restore daily progress failed: " + ex.getMessage());
            }
        }

        //check progression
        System.out.println("SOL, restoring daily progress: " + store.progress.toString());
    }

    //endregion

    //region end state register

    public boolean hasBoards()
    {
        return !store.isEmpty();
    }

    public Leaderboard loadCurrentBoard() {
        // Loads the board at the progress index, with the same staleness and connection rules as
        // loadBoard.
        return loadBoard(store.getProgressValue());
    }

    public void selectChallenge(int index) {
        // The previous index is captured before advanceProgress changes it, so listeners get both
        // the old and the new value. As in fetchBoard, the selection is notified before the fetch
        // starts, since it clears loading.
        int prev = store.getProgressValue();
        // When advanceProgress returns false, nothing is notified and no board is loaded.
        if(store.advanceProgress(index)) {
            notifyChallengeSelected(prev, store.getProgressValue());
            loadBoard(index);
        }
    }

    @Override
    public void onGameEnd(GameState state)
    {
        // Only states with a slot are recorded; createDailyGame sets the slot to the progress
        // value.
        if(state.hasSlot()) {
            // A negative result from recordResult skips the board update and the push, but the
            // store is still reported for saving below.
            if(store.recordResult(state) >= 0)
            {
                /*UPDATE CURRENT BOARD AND PREPARE NEW UPDATE*/
                Leaderboard board = this.store.updateDailyBoard(state);
                if(board != null) {
                    pushBoard(board);
                }
            }

            /*NOTIFY STATE*/
            this.host.receive(this);
        }
    }

    //endregion

    public boolean collectPrize() {
        boolean result = false;
        // Claimable requires a best score above 0 and a reward left for the current challenge.
        if(getProgress().isClaimable()) {
            try {
                // consumeReward sets the remaining count to 0 even when it returns false. If
                // anything after it throws, the catch below restores it to 1.
                result = getProgress().consumeReward();
                if(result) {
                    // Challenge 0 pays 5 stars and any other challenge pays 10; for example,
                    // current 2 gives 10.
                    int prize = 5;
                    if (getProgress().getCurrent() != 0) {
                        prize = 10;
                    }

                    System.out.println(String.format("[!!] prize collected : %d*, type: %d",
                        prize, getProgress().getCurrent()));

                    notifyPrizeClaimed(prize);

                    // Stars are credited after listeners hear of the prize, and the store is saved
                    // last.
                    manager.getCounter().addStarScore(prize);

                    //notify to storage
                    this.host.receive(this);
                }
            } catch(Exception ex) {
                System.out.println(String.format("exception occurred while collecting prize ex:%s, restoring prize back" , ex.getMessage()));
                getProgress().restoreReward();
            }
        }
        return result;
    }

    public Progress getProgress() {
        return store.progress;
    }

    public boolean hasPlayedChallenges() {
        // True once any challenge has at least one recorded attempt.
        return !store.progress.isUntouched();
    }

    /**
     * An auto-finished game triggers a full board refresh with listener notifications.
     */
    @Override
    public void onAutoFinish(GameState state) {
        /*REFRESH THE DAILY BOARDS*/
        fetchBoard(true);
    }

    public boolean isFailed() {
        return failed;
    }

    public boolean isLoading() {
        return loading;
    }

    @Override
    public List<Pair<String, Object>> getPairs() {
        List<Pair<String, Object>> pairs = new ArrayList<>();
        // The progress is stored in its toString text form under the same key that replace reads
        // back.
        pairs.add(new Pair<>("daily_progress_new", store.progress.toString()));

        //save progress check
        System.out.println("SOL, get for saving daily progress: " + store.progress.toString());
        return pairs;
    }




}
