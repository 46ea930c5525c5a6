package com.galrorix.cards.solitaire.domain.b;

import com.galrorix.cards.solitaire.domain.progress.Leaderboard;
import com.galrorix.cards.solitaire.domain.progress.LeaderboardStore;

/**
 * All three fetches are asynchronous and report results only through their Callback.
 */
public interface Loader {
    void fetchColumn(int column, Callback<Leaderboard> handler);
    void fetchHint(Callback<LeaderboardStore> handler);
    void fetchRelated(Leaderboard leaderboard, Callback<Leaderboard> handler);
}
