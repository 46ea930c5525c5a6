/*
 * Fetches daily leaderboards, one by board number or all as a store, and saves one, each reporting
 * back through a Callback.
 */
package com.galrorix.cards.solitaire.domain.b;

import com.galrorix.cards.solitaire.domain.progress.Leaderboard;
import com.galrorix.cards.solitaire.domain.progress.LeaderboardStore;

public interface Loader {
    void fetchDailyBoard(int boardNumber, Callback<Leaderboard> handler);
    void fetchDailyBoards(Callback<LeaderboardStore> handler);
    void saveDailyBoard(Leaderboard leaderboard, Callback<Leaderboard> handler);
}
