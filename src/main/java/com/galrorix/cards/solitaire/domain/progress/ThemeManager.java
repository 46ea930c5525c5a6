/*
 * Tracks progress through a fixed set of twelve GameBoard themes and the paying of stars to skip
 * their levels. The current board is chosen by an index that wraps around. When a game ends with a
 * replay and was not given up, the current board scores it, earned stars go to GameStats, and a
 * board that is now won has its mode changed and listeners are told. trySkip spends GameStats
 * stars to unlock the current level, and each skip costs two stars more than the last. Progress is
 * saved as pairs: the index, every board's text joined by a vertical bar, and the skip count;
 * replace reads them back into the boards the constructor built.
 */
package com.galrorix.cards.solitaire.domain.progress;

import android.util.Log;

import com.galrorix.cards.solitaire.domain.GameBoard;
import com.galrorix.cards.solitaire.domain.GameBoard.Column;
import com.galrorix.cards.solitaire.domain.GameState;
import com.galrorix.cards.solitaire.domain.b.PairStore;
import com.galrorix.cards.solitaire.domain.b.Receiver;
import com.galrorix.cards.solitaire.domain.c.Pair;
import com.galrorix.cards.solitaire.domain.solitaire.SolitaireGame;

import java.util.ArrayList;
import java.util.List;

public class ThemeManager implements PairStore, SolitaireGame.GameListener {
	public interface ThemeListener {
		void onLevelChanged(Column level);

		void onThemeChanged(GameBoard theme);
	}

	public static int themeCount = 12;
	public static int cardRows = 9;

	private int themeIndex;
	private GameBoard[] themes;

	private Receiver store;
	private List<ThemeListener> listeners;

	private Settings settings;
	private GameStats stats;

	private GameBoard selectedTheme;
	/**
	 * Starts at 1 and grows by one with each successful skip; the star cost is twice this value.
	 */
	private int skipStarCount;

	public ThemeManager(Receiver store, Settings settings, GameStats stats) {
		this.store = store;
		this.listeners = new ArrayList<ThemeListener>();
		this.settings = settings;
		this.stats = stats;
		skipStarCount = 1;
		// The boards must exist before replace runs, because restoring writes into them rather
		// than replacing them.
		initThemes();
	}

	/**
	 * Boards are joined with | in array order, e.g. three boards give A|B|C, and a null or empty
	 * array gives an empty string. Board text must not contain | for parseThemes to split it back
	 * the same way.
	 */
	private String serializeThemes(GameBoard[] thGroups) {
		if (thGroups == null || thGroups.length == 0) {
			return "";
		}
		StringBuilder sb = new StringBuilder(1024);
		for (int i = 0; i < thGroups.length; i++) {
			sb.append(thGroups[i].toString());
			if (i < thGroups.length - 1) {
				sb.append("|");
			}
		}
		return sb.toString();
	}

	private void restoreThemes(String str) {
		try {
			System.out.println("SOL, restoring themes: " + str);
			GameBoard[] savedThemes = parseThemes(str);

			// Saved boards are matched to existing ones by position. Extra saved entries are
			// ignored, and boards without a saved entry keep their defaults. An exception stops
			// the loop, so boards before the failing one stay restored.
			for (int i = 0; i < themes.length; i++) {
				if (i < savedThemes.length) {
					themes[i].restoreFrom(savedThemes[i]);
				}
			}
		} catch (Exception e) {
			Log.e("SOL", "failed to restore theme progress", e);
		}
	}

	private GameBoard[] parseThemes(String str) {
		// The bar is escaped because split takes a regular expression; each piece is parsed with
		// its position as the second argument.
		String[] defs = str.split("\\|");
		GameBoard[] result = new GameBoard[defs.length];

		for (int i = 0; i < defs.length; i++) {
			result[i] = GameBoard.parse(defs[i], i);
		}
		return result;
	}

	/**
	 * The current board's applyScore returns the stars earned, and nothing is added or saved when
	 * it returns zero or less. Stars go to GameStats first, which notifies and saves on its own
	 * side. A board that is now won then gets mode 1 and a theme notice before this object is
	 * saved.
	 */
	private void awardGame(GameState g) {
		int star = 0;
		GameBoard t = currentTheme();
		if (t != null) {
			star = t.applyScore(g);
		}
		if (star > 0) {
			stats.addStarScore(star);

			if (t.isWon()) {
				t.setMode(1);
				notifyThemeChanged(t);
			}
			store.receive(this);
		}
	}

	/**
	 * The first four boards are built with true and given mode 7; the other eight are built with
	 * false and keep the mode their constructor sets.
	 */
	private void initThemes() {
		GameBoard[] groups;
		groups = new GameBoard[12];

		groups[0] = new GameBoard(0, true);
		groups[1] = new GameBoard(1, true);
		groups[2] = new GameBoard(2, true);
		groups[3] = new GameBoard(3, true);
		groups[4] = new GameBoard(4, false);
		groups[5] = new GameBoard(5, false);
		groups[6] = new GameBoard(6, false);
		groups[7] = new GameBoard(7, false);
		groups[8] = new GameBoard(8, false);
		groups[9] = new GameBoard(9, false);
		groups[10] = new GameBoard(10, false);
		groups[11] = new GameBoard(11, false);
		themes = groups;
		themes[0].setMode(7);
		themes[1].setMode(7);
		themes[2].setMode(7);
		themes[3].setMode(7);
	}

	public GameBoard nextTheme() {
		// Wraps around: from 11, the next index is 0.
		themeIndex = (themeIndex + 1) % themes.length;
		return themes[themeIndex];
	}

	public void updateLevel(int index, boolean notify) {
		selectedTheme = currentTheme();
		if (selectedTheme != null) {
			// Listeners hear of the selection only when selectColumn reports true and notify is
			// set; selectedTheme is refreshed on every call.
			if (selectedTheme.selectColumn(index) && notify) {
				notifyLevelChanged(selectedTheme.getSelected());
			}
		}
	}

	public void addListener(ThemeListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	@Override
	public void onGameStart(GameState g) {
	}

	public void notifyLevelChanged(Column level) {
		for (ThemeListener l : listeners) {
		    try {
		        l.onLevelChanged(level);
		    } catch (Exception e) {
		        System.out.println("notify listeners current level changed() failed with :" + e.getMessage());
		    }
		}
	}

	public void notifyThemeChanged(GameBoard theme) {
		for (ThemeListener l : listeners) {
		    try {
		        l.onThemeChanged(theme);
		    } catch (Exception e) {
		        System.out.println("notify listeners current theme changed() failed with :" + e.getMessage());
		    }
		}
	}

	@Override
	public void replace(List<Pair<String, Object>> values) {
		for (Pair<String, Object> v : values) {
			try {
				// Unknown keys are ignored, and a pair whose value has the wrong type is skipped
				// by the empty catch, leaving the field unchanged.
				if (v.key.equals("theme_index")) {
					this.themeIndex = (Integer) v.value;
				} else if (v.key.equals("theme_groups")) {
					restoreThemes((String) v.value);
				} else if (v.key.equals("theme_skip_stars")) {
					// A restored skip count is at least 1, as a fresh instance starts, so a
					// skip costs at least 2 stars.
					this.skipStarCount = Math.max(1, (Integer) v.value);
				}
			} catch (Exception e) {
			}
		}
	}

	public GameBoard previousTheme() {
		// Adding the length keeps the value non-negative before the modulo: from 0, (12 + 0 - 1) %
		// 12 gives 11.
		themeIndex = (themes.length + themeIndex - 1) % themes.length;
		return themes[themeIndex];
	}

	@Override
	public void onGameEnd(GameState g) {
		// Only games that have a replay and were not given up can earn stars.
		if (g.hasReplay()) {
			if (!g.gaveUp) {
				awardGame(g);
			}
		}
	}

	public GameBoard currentTheme() {
		return themes[themeIndex];
	}

	@Override
	public void onAutoFinish(GameState g) {
	}

	public int requiredStars() {
		// E.g. 2 stars for the first skip, 4 for the second and 6 for the third.
		return 2 * skipStarCount;
	}

	public boolean hasEnoughStars() {
		return this.stats.getStarScore() >= requiredStars();
	}

	/**
	 * For a non-standard board with enough stars, the board's current level is unlocked. Only when
	 * that succeeds are the stars deducted, using the cost before skipStarCount grows, so the
	 * first skip takes 2 stars. The next column is then selected without notice if one exists,
	 * listeners are told the selection once, a board that is now won gets mode 1 and a theme
	 * notice, and the new state is saved.
	 */
	public boolean trySkip() {
		boolean skipped = false;
		Column nextLevel = null;
		GameBoard t = currentTheme();
		if (t != null && !t.isStandard()) {
			if (hasEnoughStars()) {
				skipped = t.unlockCurrent();
				if (skipped) {
					this.stats.addStarScore(-requiredStars());
					skipStarCount++;
					nextLevel = t.getSelected();
					// With 5 columns and level 4 selected, 4 + 1 is not below 5, so the selection
					// stays on the last column.
					if (nextLevel.index + 1 < t.getColumnCount()) {
						//select next column when skipping a level
						updateLevel(nextLevel.index + 1, false);
					}

					// notify listeners
					notifyLevelChanged(t.getSelected());

					if ( t.isWon() ) {
						// finished game !
						t.setMode(1);
						notifyThemeChanged(t);
					}
					store.receive(ThemeManager.this);
				}
			}
		}
		return skipped;
	}

	/**
	 * Sets mode 5 on a non-standard board, tells listeners and saves; the result is false in every
	 * case.
	 */
	public boolean giveUp() {
		GameBoard t = currentTheme();
		if (t != null && !t.isStandard()) {
			t.setMode(5);
			notifyThemeChanged(t);
			store.receive(ThemeManager.this);
		}
		return false;
	}

	@Override
	public List<Pair<String, Object>> getPairs() {
		List<Pair<String, Object>> pairs = new ArrayList<Pair<String, Object>>();
		// The keys match those that replace reads.
		String themeGroupString = serializeThemes(this.themes);
		// save theme index, group status and skip count
		pairs.add(new Pair<String, Object>("theme_index", new Integer(themeIndex)));
		pairs.add(new Pair<String, Object>("theme_groups", themeGroupString));
		pairs.add(new Pair<String, Object>("theme_skip_stars", new Integer(skipStarCount)));
		System.out.println("SOL, saving themes: " + themeGroupString);

		return pairs;

	}

}
