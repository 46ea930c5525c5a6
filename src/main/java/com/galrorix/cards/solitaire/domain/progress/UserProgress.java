/*
 * Persists one-time user interaction markers, counters for two info messages and the install date.
 * Each marker is one bit of interactionFlags, set by a mark method and read by the matching is
 * method. The record methods raise each shown counter at most once per instance, and the
 * shouldShow methods compare the counters with a threshold of five. getPairs and replace exchange
 * the date text, the flag word and both counters with the store under matching keys.
 */
package com.galrorix.cards.solitaire.domain.progress;

import com.galrorix.cards.solitaire.domain.b.PairStore;
import com.galrorix.cards.solitaire.domain.b.Receiver;
import com.galrorix.cards.solitaire.domain.c.Pair;
import com.galrorix.cards.solitaire.domain.c.SimpleDate;

import java.util.ArrayList;
import java.util.List;

public class UserProgress implements PairStore {

	/**
	 * The shouldShow methods return true once a counter reaches this value, e.g. at a count of 5
	 * or more.
	 */
	private static int unlockThreshold = 5;

	private SimpleDate installDate;
	private Receiver store;
	/**
	 * Keeps the date given to the constructor, even after replace loads a saved date into
	 * installDate.
	 */
	private SimpleDate initialInstallDate;

	private int interactionFlags;

	/**
	 * Each flag is a separate bit, so marks combine in interactionFlags without touching each
	 * other; e.g. first launch and tutorial together give 0x5.
	 */
	private int firstLaunchFlag = 0x1;
	private int ratedFlag = 0x2;
	private int tutorialFlag = 0x4;
	private int welcomeFlag = 0x8;
	private int themeInfoFlag = 0x10;
	private int levelInfoFlag = 0x20;

	private int themeLockedShownCount;
	private int levelUnlockShownCount;
	/**
	 * These guards are not saved, so each new instance may raise each counter once more.
	 */
	private boolean themeLockedCounted;
	private boolean levelUnlockCounted;

	public UserProgress(Receiver store, SimpleDate installDate) {
		super();
		this.store = store;
		this.installDate = installDate;
		this.initialInstallDate = installDate;
		this.themeLockedCounted = false;
		this.levelUnlockCounted = false;
	}

	@Override
	public void replace(List<Pair<String, Object>> list) {
		for (Pair<String, Object> v : list) {
			try {
				if (v.key.equals("install_date")) {
					String dateText = (String) v.value;
					// A cast or parse exception is swallowed by the catch, which keeps the
					// previous date.
					this.installDate = SimpleDate.parse(dateText);
				} else if (v.key.equals("user_interactions")) {
					interactionFlags = (Integer) v.value;
				} else if (v.key.equals("theme_locked_info_shown")) {
					themeLockedShownCount = (Integer) v.value;
				} else if (v.key.equals("level_unlock_info_shown")) {
					levelUnlockShownCount = (Integer) v.value;
				}
			} catch (Exception e) {

			}
		}
	}

	public boolean isThemeInfoShown() {
		return (interactionFlags & themeInfoFlag) > 0;
	}

	/**
	 * A hit counts only once this instance has recorded a showing. With a saved count of 3,
	 * recordThemeLockedShown raises it to 4; shouldShowThemeInfo(true) is then true, while
	 * shouldShowThemeInfo(false) stays false until the count reaches 5.
	 */
	public boolean shouldShowThemeInfo(boolean hit) {
		return themeLockedShownCount >= unlockThreshold || (hit && themeLockedCounted);
	}

	public void markThemeInfoShown() {
		// OR sets the bit without clearing the others, so repeated marks change nothing.
		interactionFlags = interactionFlags | themeInfoFlag;
	}

	public boolean shouldShowLevelInfo(boolean hit) {
		return levelUnlockShownCount >= unlockThreshold || (hit && levelUnlockCounted);
	}

	public boolean isLevelInfoShown() {
		return (interactionFlags & levelInfoFlag) > 0;
	}

	public void markLevelInfoShown() {
		interactionFlags = interactionFlags | levelInfoFlag;
	}

	public boolean isFirstLaunch() {
		return (interactionFlags & firstLaunchFlag) > 0;
	}

	public void markFirstLaunch() {
		interactionFlags = interactionFlags | firstLaunchFlag;
	}

	public boolean isRated() {
		return (interactionFlags & ratedFlag) > 0;
	}

	public void markRated() {
		interactionFlags = interactionFlags | ratedFlag;
	}

	public boolean isTutorialDone() {
		return (interactionFlags & tutorialFlag) > 0;
	}

	public void markTutorialDone() {
		interactionFlags = interactionFlags | tutorialFlag;
	}

	public boolean isWelcomeShown() {
		return (interactionFlags & welcomeFlag) > 0;
	}

	public void markWelcomeShown() {
		interactionFlags = interactionFlags | welcomeFlag;
	}

	public void recordThemeLockedShown() {

		// A second call in the same instance does not raise the count.
		if (!themeLockedCounted) {
			themeLockedShownCount++;
			themeLockedCounted = true;
		}
	}

	public void recordLevelUnlockShown() {

		if (!levelUnlockCounted) {
			levelUnlockShownCount++;
			levelUnlockCounted = true;
		}
	}

	@Override
	public List<Pair<String, Object>> getPairs() {
		List<Pair<String, Object>> list = new ArrayList<Pair<String, Object>>();
		// The date is saved in its text form, which replace reads back through SimpleDate.parse.
		list.add(new Pair<String, Object>("install_date", this.installDate.toString()));
		list.add(new Pair<String, Object>("user_interactions", new Integer(interactionFlags)));
		list.add(new Pair<String, Object>("theme_locked_info_shown", new Integer(themeLockedShownCount)));
		list.add(new Pair<String, Object>("level_unlock_info_shown", new Integer(levelUnlockShownCount)));
		return list;
	}

}
