/*
 * Keeps lifetime solitaire statistics: games started and finished for each draw mode, games dealt
 * without the winnable flag counted as random, and for each mode the best score, the best time and
 * the deck text of the best score, plus a star balance. Draw-one games use the easy fields and all
 * others use the hard fields. As a game listener it counts a start in onGameStart and copies the
 * current bests into the game, then in onGameEnd counts a finish, updates records and hands itself
 * to the store. Values travel to and from the store as key/value pairs through getPairs and
 * replace, which use the same key names. Star changes go through addStarScore, which notifies
 * registered StarListeners and saves.
 */
package com.galrorix.cards.solitaire.domain.progress;

import com.galrorix.cards.solitaire.domain.GameState;
import com.galrorix.cards.solitaire.domain.b.PairStore;
import com.galrorix.cards.solitaire.domain.b.Receiver;
import com.galrorix.cards.solitaire.domain.c.Pair;
import com.galrorix.cards.solitaire.domain.solitaire.SolitaireGame;

import java.util.ArrayList;
import java.util.List;

public class GameStats implements PairStore, SolitaireGame.GameListener {
	public interface StarListener {
		void onStarScoreUpdated(int oldScore, int newScore);
	}

	private Receiver store;
	private String bestEasyDeck;
	private String bestHardDeck;

	private int bestEasyScore;
	private int bestHardScore;

	/**
	 * Best times are in seconds; 0 means no time recorded yet, so the first qualifying finish
	 * always sets it.
	 */
	private int bestEasyTime;
	private int bestHardTime;

	/**
	 * addStarScore never drives this below zero, but replace can load any stored value.
	 */
	private int starScore;

	private int gamesTotal;

	private int startedEasy;
	private int finishedEasy;
	private int startedHard;
	private int finishedHard;

	/**
	 * Counted for games whose winnable flag is false, on top of the easy or hard counter.
	 */
	private int startedRandom;
	private int finishedRandom;

	private Settings settings;
	/**
	 * Set by onGameStart to the game last started.
	 */
	private GameState currentGame;
	/**
	 * Each listener is added once through addStarListener and is called in the order it was added.
	 */
	private List<StarListener> starListeners;

	public GameStats(Receiver store, Settings settings) {
		this.store = store;
		bestEasyDeck = "";
		bestHardDeck = "";
		this.settings = settings;
		gamesTotal = 0;
		starListeners = new ArrayList<StarListener>();
	}

	/**
	 * Only games in scoring mode can change records, and the draw mode picks the easy or hard
	 * fields. A higher score replaces the best score and stores the game's display text as the
	 * best deck. A shorter time replaces the best time separately, so the score record and the
	 * time record can come from different games.
	 */
	private void updateBestRecords(GameState g) {
		// Elapsed time in seconds, e.g. 2 minutes 5 seconds gives 125.
		int timeBest = g.seconds + 60 * g.minutes;
		if (g.isDrawOne()) {
			// update best easy records
			if (g.mode == GameState.MODE_SCORING) {
				if (bestEasyScore < g.score) {
					bestEasyScore = g.score;
					bestEasyDeck = g.getDisplayText();
					System.out.println(String.format("new BEST score (easy): %d ", bestEasyScore));
				}
				// Zero counts as empty, so a stored 0 is replaced by 125, and 125 is then replaced
				// by 110 but not by 130.
				if (bestEasyTime == 0 || bestEasyTime > timeBest) {
					bestEasyTime = timeBest;
					System.out.println(String.format("new BEST time (easy): %d ", bestEasyTime));
				}
			}
		} else {
			// update best hard records
			if (g.mode == GameState.MODE_SCORING) {
				if (bestHardScore < g.score) {
					bestHardScore = g.score;
					bestHardDeck = g.getDisplayText();
					System.out.println(String.format("new BEST score (hard): %d ", bestHardScore));
				}
				if (bestHardTime == 0 || bestHardTime > timeBest) {
					bestHardTime = timeBest;
					System.out.println(String.format("new BEST time (hard): %d ", bestHardTime));
				}
			}
		}
	}

	public int getStarScore() {
		return this.starScore;
	}

	public int getGamesStarted(boolean easy) {
		return easy ? startedEasy : startedHard;
	}

	/**
	 * Each listener is called in turn; an exception from one is printed and the remaining
	 * listeners are still called.
	 */
	public void notifyStarScoreUpdated(int oldScore, int newScore) {
		for (StarListener l : starListeners) {
			try {
				l.onStarScoreUpdated(oldScore, newScore);
			} catch (Exception e) {
				System.out.println("notifyListenersStarScoreUpdated() failed with :" + e.getMessage());
			}
		}
	}

	public void addStarListener(StarListener listener) {
		if (listener != null && !starListeners.contains(listener)) {
			starListeners.add(listener);
		}
	}

	/**
	 * Applies a star change unless it would make the balance negative: with 3 stars, -2 leaves 1
	 * and returns true, while -4 is refused and returns false with nothing changed. On success
	 * listeners are notified and the object is handed to the store; if saving throws, the message
	 * is printed, the new balance stays and true is still returned.
	 */
	public boolean addStarScore(int amount) {
		boolean changed = false;
		if (this.starScore + amount >= 0) {
			try {
				int oldScore = this.starScore;
				this.starScore = this.starScore + amount;
				changed = true;
				notifyStarScoreUpdated(oldScore, this.starScore);
				store.receive(this);
			} catch (Exception e) {
				System.out.println("SOL, score update failed with : " + e.getMessage());
			}
		}
		return changed;
	}

	public int getGamesTotal() {
		return this.gamesTotal;
	}

	public int getGamesFinished(boolean easy) {
		return easy ? finishedEasy : finishedHard;
	}

	public int getBestScore(boolean easy) {
		return easy ? bestEasyScore : bestHardScore;
	}

	public int getBestTime(boolean easy) {
		return easy ? bestEasyTime : bestHardTime;
	}

	@Override
	public void onGameStart(GameState g) {
		// Copies the best score and time for the game's draw mode into the game before it is
		// played, and counts the start.
		gamesTotal++;
		currentGame = g;
		if (g.isDrawOne()) {
			g.bestScore = bestEasyScore;
			g.bestTime = bestEasyTime;
			startedEasy++;
		} else {
			g.bestScore = bestHardScore;
			g.bestTime = bestHardTime;
			startedHard++;
		}
		if (!g.winnable) {
			startedRandom++;
		}
	}

	@Override
	public void replace(List<Pair<String, Object>> values) {
		for (Pair<String, Object> v : values) {
			try {
				// Keys are first sorted by whether they contain easy or hard, then matched
				// exactly, and unknown keys are ignored. A value of the wrong type throws a cast
				// error that the empty catch swallows, which leaves that field as it was and moves
				// on to the next pair.
				if (v.key.indexOf("easy") >= 0) {
					if (v.key.equals("game_best_easy_deck")) {
						bestEasyDeck = (String) v.value;
					} else if (v.key.equals("game_best_standard_easy")) {
						bestEasyScore = (Integer) v.value;
					} else if (v.key.equals("game_started_easy")) {
						startedEasy = (Integer) v.value;
					} else if (v.key.equals("game_finished_easy")) {
						finishedEasy = (Integer) v.value;
					} else if (v.key.equals("game_best_time_easy")) {
						bestEasyTime = (Integer) v.value;
					}
				} else if (v.key.indexOf("hard") >= 0) {
					if (v.key.equals("game_best_hard_deck")) {
						bestHardDeck = (String) v.value;
					} else if (v.key.equals("game_best_standard_hard")) {
						bestHardScore = (Integer) v.value;
					} else if (v.key.equals("game_started_hard")) {
						startedHard = (Integer) v.value;
					} else if (v.key.equals("game_finished_hard")) {
						finishedHard = (Integer) v.value;
					} else if (v.key.equals("game_best_time_hard")) {
						bestHardTime = (Integer) v.value;
					}
				} else {
					if (v.key.equals("game_star_score")) {
						starScore = (Integer) v.value;
					} else if (v.key.equals("game_started_random")) {
						startedRandom = (Integer) v.value;
					} else if (v.key.equals("game_finished_random")) {
						finishedRandom = (Integer) v.value;
					}
				}
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onGameEnd(GameState g) {
		// Games given up are still saved, but they are not counted as finished and cannot
		// set records.
		if (!g.gaveUp) {
			// count finished games and update best records
			if (g.isDrawOne()) {
				finishedEasy++;
			} else {
				finishedHard++;
			}

			if (!g.winnable) {
				finishedRandom++;
			}
			// Records are checked after the finish counters have been raised; a given-up game
			// skips both but is still saved below.
			updateBestRecords(g);
		}
		// save progress
		store.receive(this);
	}

	@Override
	public void onAutoFinish(GameState g) {
	}

	@Override
	public List<Pair<String, Object>> getPairs() {
		// Writes every saved field under the keys that replace reads; a null deck text is saved as
		// an empty string.
		List<Pair<String, Object>> pairs = new ArrayList<Pair<String, Object>>();
		// save best records and counters
		pairs.add(new Pair<String, Object>("game_best_easy_deck", bestEasyDeck == null ? "" : bestEasyDeck));
		pairs.add(new Pair<String, Object>("game_best_standard_easy", new Integer(bestEasyScore)));
		pairs.add(new Pair<String, Object>("game_best_time_easy", new Integer(bestEasyTime)));
		pairs.add(new Pair<String, Object>("game_started_easy", new Integer(startedEasy)));
		pairs.add(new Pair<String, Object>("game_finished_easy", new Integer(finishedEasy)));
		pairs.add(new Pair<String, Object>("game_started_random", new Integer(startedRandom)));
		pairs.add(new Pair<String, Object>("game_finished_random", new Integer(finishedRandom)));
		pairs.add(new Pair<String, Object>("game_best_hard_deck", bestHardDeck == null ? "" : bestHardDeck));
		pairs.add(new Pair<String, Object>("game_best_standard_hard", new Integer(bestHardScore)));
		pairs.add(new Pair<String, Object>("game_best_time_hard", new Integer(bestHardTime)));
		pairs.add(new Pair<String, Object>("game_started_hard", new Integer(startedHard)));
		pairs.add(new Pair<String, Object>("game_finished_hard", new Integer(finishedHard)));
		pairs.add(new Pair<String, Object>("game_star_score", new Integer(starScore)));
		return pairs;
	}
}
