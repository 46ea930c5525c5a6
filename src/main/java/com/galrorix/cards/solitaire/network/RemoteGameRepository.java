/*
 * Loads and saves daily leaderboards over RemoteApi, building URLs from the current game manager's
 * player uid and stored tally and converting bodies with BoardJsonParser. Each public fetch makes
 * a first request whose failure goes to a retry callback. That callback repeats the request once
 * with no fallback, so a second failure reaches the caller's done callback. Results arrive as
 * onResult(value, status, exception): a parsed object with true, or null with false and the
 * exception. A successful request whose parse yields null reaches no callback.
 */
package com.galrorix.cards.solitaire.network;

import com.galrorix.cards.solitaire.services.RemoteApi;
import com.galrorix.cards.solitaire.services.json.BoardJsonParser;
import com.galrorix.cards.solitaire.domain.b.Callback;
import com.galrorix.cards.solitaire.domain.b.GameInfo;
import com.galrorix.cards.solitaire.domain.b.Loader;
import com.galrorix.cards.solitaire.domain.progress.GameManager;
import com.galrorix.cards.solitaire.domain.progress.Leaderboard;
import com.galrorix.cards.solitaire.domain.progress.LeaderboardStore;

import okhttp3.RequestBody;

public class RemoteGameRepository implements Loader {

    /**
     * Read on every request rather than at construction, so setGameManager changes the URLs of
     * later calls.
     */
    private GameManager gameManager;
    private RemoteApi api;

    public RemoteGameRepository(GameManager gameManager, RemoteApi api, GameInfo info) {
        this.gameManager = gameManager;
        this.api = api;
    }

    /**
     * Parses a successful body and reports it to done; a parse exception is reported with status
     * false. The board is also returned, though the callers here ignore the return value.
     */
    private Leaderboard parseBoard(String body, boolean status, Exception e, Callback<Leaderboard> done){

        Leaderboard board = null;
        if (status == true) {
            try {
                board = BoardJsonParser.parseBoard(body);
                if (board != null) {
                    done.onResult(board, true, null);
                }
            } catch (Exception ex) {
                System.out.println("SOL, fetching board process ... failed :" + ex.getMessage() + " / " + ex.getClass().getSimpleName());
                ex.printStackTrace();
                done.onResult(null, false, ex);
            }
        } else {
            done.onResult(null, false, e);
        }
        return board;
    }

    /**
     * Works like parseBoard, but urlBase is handed to parseGame along with the body to build a
     * LeaderboardStore.
     */
    private LeaderboardStore parseDaily(final String urlBase, String body, boolean status, Exception e, Callback<LeaderboardStore> done){

        LeaderboardStore store = null;

        if (status == true) {
            try {
                store = BoardJsonParser.parseGame(urlBase, body);
                if (store != null) {
                    done.onResult(store, true, null);
                }
            } catch (Exception ex) {
                System.out.println("SOL, fetching daily process ... failed :" + ex.getMessage() + " / " + ex.getClass().getSimpleName());
                ex.printStackTrace();
                done.onResult(null, false, ex);
            }
        } else {
            done.onResult(null, false, e);
        }
        return store;
    }

    private void fetchBoardInternal(int column, final Callback<String> fallback, final Callback<Leaderboard> done) {

        // The URL depends on the game manager's player uid and stored tally, so it must have a
        // player.
        String urlBase = DatabaseUrls.topDailiesUrl(gameManager.getPlayer().getUid(), gameManager.getStoredTally(), column);
        // On failure the response goes to fallback when one is given, so the first attempt's
        // failure triggers a retry instead of reaching done.
        api.fetchData(urlBase, new Callback<String>() {
            @Override
            public void onResult(String body, boolean status, Exception e) {

                if (status == true) {
                    System.out.println("SOL, fetching board internal ... return with success");
                    parseBoard(body, true, e, done);
                } else {
                    System.out.println("SOL, fetching board internal failed ... :" + e.getMessage() + " / " + e.getClass().getSimpleName());
                    if (fallback != null) {
                        fallback.onResult(null, false, e);
                    } else {
                        done.onResult(null, false, e);
                    }
                }
            }
        });
    };

    private void fetchDailyInternal(final Callback<String> fallback, final Callback<LeaderboardStore> done) {

        String urlBase = DatabaseUrls.dailiesUrl(gameManager.getPlayer().getUid(), gameManager.getStoredTally());
        // parts[0] is the URL before its first ".json" match, e.g. "a/dailies.json" gives
        // "a/dailies"; it is computed before the request so the parse gets the base of the URL
        // that was fetched.
        String[] parts = urlBase.split(".json");

        api.fetchData(urlBase, new Callback<String>() {
            @Override
            public void onResult(String body, boolean status, Exception e) {

                if (status == true) {
                    System.out.println("SOL, fetching daily internal ... return with success");
                    parseDaily(parts[0], body, true, e, done);
                } else {
                    System.out.println("SOL, fetching daily internal failed ... :" + e.getMessage() + " / " + e.getClass().getSimpleName());
                    if (fallback != null) {
                        fallback.onResult(null, false, e);
                    } else {
                        done.onResult(null, false, e);
                    }
                }
            }
        });
    }

    /**
     * Fallback for the first board attempt: on failure it refetches the same column with null as
     * fallback, so the second result goes straight to done and no further retries happen.
     */
    private Callback<String> boardRetryCallback(final int column, final Callback<Leaderboard> done){

        return new Callback<String>() {
            @Override
            public void onResult(String body, boolean status, Exception e) {

                if (status == false) {
                    // fetch failed, retry once without a fallback
                    System.out.println("SOL, fetching board... failed ... retrying");
                    fetchBoardInternal(column, null, done);
                } else {
                    parseBoard(body, true, null, done);
                }
            }
        };
    }

    private Callback<String> dailyRetryCallback(final Callback<LeaderboardStore> done){

        return new Callback<String>() {
            @Override
            public void onResult(String body, boolean status, Exception e) {

                if (status == false) {
                    // fetch failed, retry once without a fallback
                    System.out.println("SOL, fetching daily ... failed ... retrying");
                    fetchDailyInternal(null, done);
                } else {
                    // The URL is rebuilt from the current game manager, which setGameManager may have
                    // replaced since the first attempt.
                    String urlBase = DatabaseUrls.dailiesUrl(gameManager.getPlayer().getUid(), gameManager.getStoredTally());
                    String[] parts = urlBase.split(".json");
                    parseDaily(parts[0], body, true, null, done);
                }
            }
        };
    }

    @Override
    public void fetchDailyBoard(int column, Callback<Leaderboard> done) {

        // Both the first attempt and the retry report to the same done callback, so done is called
        // at most once per fetch.
        fetchBoardInternal(column, boardRetryCallback(column, done), done);
    }

    @Override
    public void saveDailyBoard(Leaderboard board, final Callback<Leaderboard> callback) {

        // The board's own boardNumber picks the column in the URL, the same slot fetchDailyBoard
        // reads for that column.
        final String urlBase = DatabaseUrls.topDailiesUrl(gameManager.getPlayer().getUid(), gameManager.getStoredTally(), board.boardNumber);
        // Serialized with the current time in milliseconds; the response body is parsed back into
        // a board and passed to callback in place of the board that was sent.
        String json = BoardJsonParser.serializeBoard(board, System.currentTimeMillis());
        RequestBody body = RequestBody.create(JsonRequests.JSON_MEDIA_TYPE, json);

        api.putData(urlBase, body, new Callback<String>() {

            @Override
            public void onResult(String responseBody, boolean status, Exception e) {

                // Saves are not retried; a failed request or a response that fails to parse goes
                // to callback with status false.
                if (status) {
                    try {
                        System.out.println("SOL, saving board internal ... return with success");
                        Leaderboard board = BoardJsonParser.parseBoard(responseBody);
                        if (board != null) {
                            System.out.println("SOL, saving board was a success, notifying");
                            callback.onResult(board, true, null);
                        }
                    } catch (Exception ex) {
                        System.out.println("SOL, saving board internal failed: " + ex);
                        ex.printStackTrace();
                        callback.onResult(null, false, ex);
                    }
                } else {
                    System.out.println("SOL, saving board internal was not successful: " + e);
                    callback.onResult(null, false, e);
                }
            }
        });
    }

    /**
     * Later fetches build their URLs from the new game manager's player and tally.
     */
    public void setGameManager(GameManager gameManager){
        this.gameManager = gameManager;
    }

    @Override
    public void fetchDailyBoards(Callback<LeaderboardStore> callback) {

        // As with single boards, the first attempt falls back to dailyRetryCallback, which retries
        // once and then reports to callback.
        fetchDailyInternal(dailyRetryCallback(callback), callback);
    }
}
