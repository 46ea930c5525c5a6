/*
 * Drives the level picker on the home screen: nine level buttons and two unlock buttons all report
 * to one click handler, which picks an action by which view was clicked. Each action that changes
 * state first passes tryAcquireLock, then asks lockManager for a lock. Only a positive lock id
 * lets it go on: the id is stored in lockId, the button is set busy, the work runs, and
 * createUnlockCallback().onDone() follows. Tapping the level that is already selected skips the
 * lock and restarts that level through playMenuButtons.
 */
package com.galrorix.cards.solitaire.ui.controller;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.galrorix.cards.solitaire.domain.progress.GameManager;
import com.galrorix.cards.solitaire.domain.progress.ThemeManager;
import com.galrorix.cards.solitaire.nature.R;
import com.galrorix.cards.solitaire.services.EventTracker;
import com.galrorix.cards.solitaire.navigation.Navigator;
import com.galrorix.cards.solitaire.ui.layout.HomeLayouter;
import com.galrorix.cards.solitaire.ui.views.MenuButton;

import java.util.ArrayList;
import java.util.List;

public class LevelsScreen extends BaseScreen implements View.OnClickListener {

	/**
	 * Prefix for analytics event names; the unlock paths append "_stars" or "_reward_ads" to it.
	 */
	private static String unlockTag = "unlock";

	private GameManager gameManager;
	private EventTracker analytics;
	private ThemeManager themeManager;
	private PlayMenuButtons playMenuButtons;
	private AdController adController;

	private ViewGroup homeButtons;
	private ViewGroup lowerMenu;

	private MenuButton themeUnlockButton;
	private MenuButton levelUnlockButton;
	private List<MenuButton> levelButtons;

	public LevelsScreen(
			GameManager gameManager, ViewGroup rootView,
			HomeLayouter lockManager, Navigator navigator,
			AdController adController, PlayMenuButtons playMenuButtons, EventTracker tracker) {
		super(lockManager, navigator);

		this.gameManager = gameManager;
		themeManager = gameManager.getSelector();
		this.playMenuButtons = playMenuButtons;
		this.adController = adController;
		analytics = tracker;

		homeButtons = (ViewGroup) rootView.findViewById(R.id.home_screen_buttons);
		lowerMenu = (ViewGroup) rootView.findViewById(R.id.lower_menu_buttons);

		themeUnlockButton = (MenuButton) lowerMenu.findViewById(R.id.theme_unlock_ads);
		levelUnlockButton = (MenuButton) lowerMenu.findViewById(R.id.level_unlock_stars);

		// The list order sets the level numbers, because selectLevel maps a button to its index:
		// levels_button_1 is level 0 and levels_button_3 is level 2.
		levelButtons = new ArrayList<MenuButton>();
		levelButtons.add((MenuButton) homeButtons.findViewById(R.id.levels_button_1));
		levelButtons.add((MenuButton) homeButtons.findViewById(R.id.levels_button_2));
		levelButtons.add((MenuButton) homeButtons.findViewById(R.id.levels_button_3));
		levelButtons.add((MenuButton) homeButtons.findViewById(R.id.levels_button_4));
		levelButtons.add((MenuButton) homeButtons.findViewById(R.id.levels_button_5));
		levelButtons.add((MenuButton) homeButtons.findViewById(R.id.levels_button_6));
		levelButtons.add((MenuButton) homeButtons.findViewById(R.id.levels_button_7));
		levelButtons.add((MenuButton) homeButtons.findViewById(R.id.levels_button_8));
		levelButtons.add((MenuButton) homeButtons.findViewById(R.id.levels_button_9));

		// One listener serves the level buttons and both unlock buttons, and onClick tells them
		// apart by object identity.
		for (MenuButton b : levelButtons) {
			b.setOnClickListener(this);
		}
		themeUnlockButton.setOnClickListener(this);
		levelUnlockButton.setOnClickListener(this);
	}

	/*** menu tasks ***/

	private void unlockLevelWithStars(MenuButton button) {
		if (tryAcquireLock()) {
			pendingLockId = lockManager.lock("levels/unlockStars()");
			// A lock id of 0 or less means the lock was refused, so the click does nothing more.
			if (pendingLockId > 0) {
				lockId = pendingLockId;
				button.startBusy(false);
				// The result of trySkip only chooses the log line; the analytics event and the
				// callback run whichever way it went.
				boolean success = gameManager.getSelector().trySkip();
				analytics.logEvent(unlockTag + "_stars");
				if (success)
					Log.d("SOL", "level unlocked with stars");
				else
					Log.d("SOL", "something went wrong during level unlock with stars");
				// Runs straight after the synchronous call, on success and on failure alike.
				createUnlockCallback().onDone();
			}
		}
	}

	private void unlockLevelWithAds(MenuButton button) {
		if (tryAcquireLock()) {
			pendingLockId = lockManager.lock("levels/unlockAds()");
			if (pendingLockId > 0) {
				lockId = pendingLockId;
				button.startBusy(false);
				// As with the star unlock, the boolean from showRewardedAd only picks the log
				// message.
				boolean success = adController.showRewardedAd();
				analytics.logEvent(unlockTag + "_reward_ads");
				if (success)
					Log.d("SOL", "level unlocked with ads");
				else
					Log.d("SOL", "something went wrong during level unlock with ads");
				createUnlockCallback().onDone();
			}
		}
	}

	private void selectLevel(MenuButton button) {
		// indexOf gives -1 for a view that is not a level button, and that case does nothing.
		int levelNumber = levelButtons.indexOf(button);
		if (levelNumber >= 0) {
			// The zero-based index is compared with the theme's selected field, so re-tapping the
			// current level restarts it rather than reselecting it.
			if (levelNumber == themeManager.currentTheme().selected) {
				playMenuButtons.restartLevel(button);
			} else if (tryAcquireLock()) {
				pendingLockId = lockManager.lock("levels/select()");
				if (pendingLockId > 0) {
					lockId = pendingLockId;
					button.startBusy(false);
					// Receives the same zero-based index, e.g. 4 for levels_button_5.
					themeManager.updateLevel(levelNumber, true);
					createUnlockCallback().onDone();
				}
			}
		}
	}

	/*** click listener ***/

	@Override
	public void onClick(View view) {
		// Any view other than the two unlock buttons is treated as a level button, which holds
		// because the constructor registers only these MenuButtons.
		if (view == themeUnlockButton) {
			unlockLevelWithAds((MenuButton) view);
		} else if (view == levelUnlockButton) {
			unlockLevelWithStars((MenuButton) view);
		} else {
			selectLevel((MenuButton) view);
		}
	}
}
