/*
 * Fills the results screen with best score, best time and game counts for two variants from
 * GameStats, each time that screen is about to be shown. The views are bound once in the
 * constructor. showStats reads every value and writes all ten texts inside one runnable posted to
 * a view's handler.
 */
package com.galrorix.cards.solitaire.ui.bubble;

import android.view.ViewGroup;

import com.galrorix.cards.solitaire.domain.progress.GameManager;
import com.galrorix.cards.solitaire.domain.progress.GameStats;
import com.galrorix.cards.solitaire.navigation.NavigationListener;
import com.galrorix.cards.solitaire.nature.R;
import com.galrorix.cards.solitaire.ui.views.ScaledTextView;

import java.util.Locale;

public class ResultsScreen implements NavigationListener {
    public ScaledTextView bestScoreEasy;
    public ScaledTextView bestTimeEasy;
    public ScaledTextView easyStarted;
    public ScaledTextView easyCanceled;
    public ScaledTextView easyFinished;
    public ScaledTextView bestScoreHard;
    public ScaledTextView bestTimeHard;
    public ScaledTextView hardStarted;
    public ScaledTextView hardCanceled;
    public ScaledTextView hardFinished;
    private GameManager game;

    private Locale usLocale;

    public ResultsScreen(ViewGroup parent, GameManager game) {
        this.game = game;
        this.usLocale = new Locale("en", "US");
        bindViews(parent);
    }

    private void bindViews(ViewGroup parent) {
        bestScoreEasy = (ScaledTextView) parent.findViewById(R.id.result_best_score_easy_standard_value);
        bestTimeEasy = (ScaledTextView) parent.findViewById(R.id.result_best_score_easy_time_value);
        easyStarted = (ScaledTextView) parent.findViewById(R.id.result_easy_games_started);
        easyCanceled = (ScaledTextView) parent.findViewById(R.id.result_easy_games_canceled);
        easyFinished = (ScaledTextView) parent.findViewById(R.id.result_easy_games_finished);

        bestScoreHard = (ScaledTextView) parent.findViewById(R.id.result_best_score_hard_standard_value);
        bestTimeHard = (ScaledTextView) parent.findViewById(R.id.result_best_score_hard_time_value);
        hardStarted = (ScaledTextView) parent.findViewById(R.id.result_hard_games_started);
        hardCanceled = (ScaledTextView) parent.findViewById(R.id.result_hard_games_canceled);
        hardFinished = (ScaledTextView) parent.findViewById(R.id.result_hard_games_finished);
    }

    public void showStats(final GameStats stats) {
        // The runnable is posted through bestScoreEasy's handler, so every stat is read and every
        // text written in one pass on that view's thread.
        bestScoreEasy.getHandler().post(new Runnable() {
            @Override
            public void run() {
                // In every getter here, true selects the easy stats and false the hard stats,
                // matching the easy and hard view sets.
                int bestScoreEasyValue = stats.getBestScore(true);
                int bestTimeEasyValue = stats.getBestTime(true);
                int bestScoreHardValue = stats.getBestScore(false);
                int bestTimeHardValue = stats.getBestTime(false);

                int easyStartedValue = stats.getGamesStarted(true);
                int easyFinishedValue = stats.getGamesFinished(true);

                int hardStartedValue = stats.getGamesStarted(false);
                int hardFinishedValue = stats.getGamesFinished(false);

                // A best value of zero shows "-". Times are seconds shown as mm:ss with a US
                // locale, so 754 becomes "12:34".
                bestScoreEasy.setText(bestScoreEasyValue == 0 ? "-" : bestScoreEasyValue + "");
                bestTimeEasy.setText(bestTimeEasyValue == 0 ? "-" : String.format(usLocale, "%02d:%02d", bestTimeEasyValue / 60, bestTimeEasyValue % 60));
                easyStarted.setText(easyStartedValue + "");
                // The canceled count is not read from stats but computed as started minus
                // finished, so 10 started and 7 finished shows 3.
                easyCanceled.setText((easyStartedValue - easyFinishedValue) + "");
                easyFinished.setText(easyFinishedValue + "");

                bestScoreHard.setText(bestScoreHardValue == 0 ? "-" : bestScoreHardValue + "");
                bestTimeHard.setText(bestTimeHardValue == 0 ? "-" : String.format(usLocale, "%02d:%02d", bestTimeHardValue / 60, bestTimeHardValue % 60));
                hardStarted.setText(hardStartedValue + "");
                hardCanceled.setText((hardStartedValue - hardFinishedValue) + "");
                hardFinished.setText(hardFinishedValue + "");
            }
        });
    }

    @Override
    public void onBeforeNavigation(String screen) {
        // Stats are read from the game's counter at navigation time, so the screen shows the
        // latest values before it appears.
        if (screen.equals("MAIN_SCREEN/RESULTS")) {
            GameStats stats = game.getCounter();
            showStats(stats);
        }
    }

    @Override
    public void onAfterNavigation(String screen) {

    }
}
