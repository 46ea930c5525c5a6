/*
 * Controls the home settings screen and saves the player's name and settings when its home button
 * is clicked. An empty or unchanged name only reapplies the panel's settings after 200 ms. A
 * changed name takes a lock, then either creates the user on the backend (anonymous profile) or
 * updates it and deletes the data stored under the old name; an invalid name shows an error. The
 * create, update and error paths all end in createHomeCallback, which finishes the button and
 * releases lockId. As a settings observer it also returns to home when settings change on the
 * settings screen, binds the panel before that screen opens, and passes taps on six setting values
 * to a PileListener as tag strings.
 */
package com.galrorix.cards.solitaire.ui.controller;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.galrorix.cards.solitaire.domain.b.Callback;
import com.galrorix.cards.solitaire.domain.b.GameInfo;
import com.galrorix.cards.solitaire.domain.progress.GameManager;
import com.galrorix.cards.solitaire.domain.progress.PlayerProfile;
import com.galrorix.cards.solitaire.domain.progress.Settings;
import com.galrorix.cards.solitaire.nature.R;
import com.galrorix.cards.solitaire.services.EventTracker;
import com.galrorix.cards.solitaire.services.RemoteApi;
import com.galrorix.cards.solitaire.navigation.NavigationListener;
import com.galrorix.cards.solitaire.navigation.Navigator;
import com.galrorix.cards.solitaire.navigation.TransitionAction;
import com.galrorix.cards.solitaire.network.DatabaseUrls;
import com.galrorix.cards.solitaire.network.UserInfoBody;
import com.galrorix.cards.solitaire.ui.bubble.SettingsPanel;
import com.galrorix.cards.solitaire.ui.layout.HomeLayouter;
import com.galrorix.cards.solitaire.ui.views.MenuButton;

public class PileView implements
		View.OnClickListener,
		NavigationListener,
		Settings.SettingsObserver {

	private static String tag = "0settings";

	private Navigator navigator;
	private GameManager gameManager;
	private RemoteApi backend;
	private EventTracker analytics;
	private HomeLayouter lockManager;
	private ActionController actionController;
	private MenuButton homeButton;

	public final SettingsPanel settingsPanel;

	private ViewGroup settingsLayout;
	private PileListener listener;

	/**
	 * pendingLockId holds whatever the latest lock call returned; lockId is set only from a
	 * positive result, and createHomeCallback releases that one.
	 */
	private long pendingLockId;
	private long lockId;

	public PileView(
			GameManager gameManager,
			ViewGroup rootView,
			HomeLayouter lockManager,
			RemoteApi api,
			EventTracker tracker,
			Navigator navigator,
			GameInfo deviceInfo,
			ActionController actionController) {

		this.navigator = navigator;
		this.backend = api;
		this.lockManager = lockManager;
		this.gameManager = gameManager;
		this.actionController = actionController;
		this.analytics = tracker;

		homeButton = (MenuButton) rootView.findViewById(R.id.settings_home_button);
		settingsLayout = (ViewGroup) rootView.findViewById(R.id.settings_layout);
		// Built once around settings_layout and public so other code can reach the same panel.
		settingsPanel = new SettingsPanel(settingsLayout, deviceInfo);

		bindHomeButton(homeButton);
		// This registration is what makes onSettingsChanged fire when the game's Settings change.
		gameManager.getGame().addObserver(this);
	}

	private Runnable createRefreshTask() {
		return new Runnable() {
			@Override
			public void run() {
				// Posted 200 ms after a click with an empty or unchanged name: it stores the panel
				// values and then finishes the button.
				applySettings(gameManager.getGame(), settingsPanel);
				createHomeCallback().onDone();
			}
		};
	}

	private Runnable createUserCreateTask(final UserInfoBody body) {
		return new Runnable() {
			@Override
			public void run() {
				// The settings are applied only after the backend confirms the PUT. On failure the
				// nickname that was just set is cleared to an empty string and error 625 is shown.
				backend.putData(DatabaseUrls.userUrl(body.getUser()), body.toRequestBody(),
						new Callback<String>() {
					@Override
					public void onResult(String result, boolean success, Exception e) {
						if (success) {
							Log.d("SOL", "<USER_CREATE> completed successfully ");
							applySettings(gameManager.getGame(), settingsPanel);
						} else {
							Log.d("SOL", "<USER_CREATE> completion failed ");
							body.getUser().setNickname("");
							actionController.showError(625, 0);
						}
						// Runs for both outcomes, so the busy button always finishes and lockId is
						// released.
						createHomeCallback().onDone();
					}
				});
			}
		};
	}

	private Runnable createUserUpdateTask(final UserInfoBody body, final String oldName) {
		return new Runnable() {
			@Override
			public void run() {
				backend.putData(DatabaseUrls.userUrl(body.getUser()), body.toRequestBody(),
						new Callback<String>() {
					@Override
					public void onResult(String result, boolean success, Exception e) {
						if (success) {
							Log.d("SOL", "<USER_UPDATE> completed successfully ");
							applySettings(gameManager.getGame(), settingsPanel);
							// The old name's data is deleted only after the new record is stored;
							// its outcome is only logged.
							backend.deleteData(
									DatabaseUrls.userDataUrl(body.getUser().getUid(), oldName),
									createLogCallback("<USER_DELETE>"));
						} else {
							Log.d("SOL", "<USER_UPDATE> completion failed ");
							// Puts the previous nickname back, so the profile in memory matches
							// what it was before the click.
							body.getUser().setNickname(oldName);
							actionController.showError(625, 0);
						}
						createHomeCallback().onDone();
					}
				});
			}
		};
	}

	/**
	 * Settings.applyState takes these values by position, so their order is the contract. Reordering
	 * them stores each value under a different setting.
	 */
	private void applySettings(Settings settings, SettingsPanel panel) {
		settings.applyState(new int[] {
				panel.getScoringValue(),
				panel.getDealCount(),
				panel.getWinningValue(),
				panel.getTapEnabled(),
				panel.getAnimationsValue(),
				panel.getHandValue(),
				panel.getSoundsValue(),
				panel.getDebugTestOn(),
				panel.getPlayToValue(),
				panel.getDebugExecHint(),
				panel.getDebugSavedDeck()
		}, panel.getPlayerName());
	}

	/**
	 * Always releases lockId, not pendingLockId, so a later click that fails to lock
	 * cannot change which lock id is released.
	 */
	private TransitionAction.Callback createHomeCallback() {
		return new TransitionAction.Callback() {
			@Override
			public void onDone() {
				if (homeButton != null) {
					homeButton.finishLater();
				}
				lockManager.releaseLock(lockId);
			}
		};
	}

	/**
	 * For requests whose outcome does not matter: it only logs the name with success or failure.
	 */
	private Callback<String> createLogCallback(final String name) {
		return new Callback<String>() {
			@Override
			public void onResult(String result, boolean success, Exception e) {
				if (success) {
					Log.d("SOL", name + " completed successfully ");
				} else {
					Log.d("SOL", name + " completion failed ");
				}
			}
		};
	}

	/**
	 * The listener always uses homeButton for the busy state and for posting, whatever view is
	 * passed in as clickTarget.
	 */
	public void bindHomeButton(View clickTarget) {
		clickTarget.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				PlayerProfile profile = gameManager.getPlayer();
				String name = settingsPanel.getPlayerName();
				homeButton.startBusy(true);

				// No lock is taken and no request is sent here; e.g. nickname "Ann" with "Ann" in
				// the panel only refreshes the settings.
				if (name.length() == 0 || profile.getNickname().equals(name)) {
					Log.d("SOL", "<USER_EMPTY/UNCHANGED> empty or unchanged");
					homeButton.postDelayed(createRefreshTask(), 200);
				} else {
					pendingLockId = lockManager.lock("ret-home-ok");
					// A lock id of 0 or less means the lock was not granted, and the click only
					// ends the busy button.
					if (pendingLockId > 0) {
						lockId = pendingLockId;

						// Both valid-name branches change the profile's nickname before the
						// request is sent, and the posted task undoes that on failure.
						if (PlayerProfile.isValidName(name) && profile.isAnonymous()) {
							profile.setNickname(name);
							homeButton.postDelayed(createUserCreateTask(new UserInfoBody(profile)), 200);

						} else if (PlayerProfile.isValidName(name) && !profile.isAnonymous()) {
							String oldName = profile.getNickname();
							profile.setNickname(name);
							homeButton.postDelayed(createUserUpdateTask(new UserInfoBody(profile), oldName), 200);

						} else {
							// An invalid name shows error 125 and runs the home callback at once,
							// which gives back the lock just taken.
							actionController.showError(125, 0);
							createHomeCallback().onDone();
						}
					} else {
						homeButton.finishLater();
					}
				}
			}
		});
	}

	/*** settings observer callback ***/

	@Override
	public void onSettingsChanged(Settings settings, int mask) {
		// Acts only while the settings screen is showing, and passes createHomeCallback to the
		// navigation as its done callback.
		if (navigator.isAt("MAIN_SCREEN/HOME_SETTINGS")) {
			navigator.goToWithArgs(
					"MAIN_SCREEN/HOME", false, 200, new Object[]{}, createHomeCallback());
		}
	}

	/*** click listener ***/

	public void setListener(PileListener listener) {
		// A failed lookup or registration is caught and logged, and any later value views are left
		// without the listener.
		try {
			this.listener = listener;
			settingsLayout.findViewById(R.id.setting_deal_count_value).setOnClickListener(this);
			settingsLayout.findViewById(R.id.setting_winning_value).setOnClickListener(this);
			settingsLayout.findViewById(R.id.setting_tap_enabled_value).setOnClickListener(this);
			settingsLayout.findViewById(R.id.setting_animations_value).setOnClickListener(this);
			settingsLayout.findViewById(R.id.setting_hand_value).setOnClickListener(this);
			settingsLayout.findViewById(R.id.setting_sounds_value).setOnClickListener(this);
		} catch (Exception e) {
			Log.d("SOL", e.getMessage());
		}
	}

	@Override
	public void onBeforeNavigation(String screen) {
		// The panel is filled from the game's settings only before the settings screen opens, but
		// the country flag is reloaded before every navigation.
		if (screen.equals("MAIN_SCREEN/HOME_SETTINGS")) {
			settingsPanel.bindSettings(gameManager.getGame());
		}
		this.settingsPanel.loadCountryFlag(gameManager.getGame());
	}

	@Override
	public void onAfterNavigation(String screen) {
		// The welcome flag is set before the info is shown, so later visits to the settings screen
		// skip it.
		if (screen.equals("MAIN_SCREEN/HOME_SETTINGS") && !gameManager.getRewardAd().isWelcomeShown()) {
			gameManager.getRewardAd().markWelcomeShown();
			actionController.showSettingsChangeInfo();
		}
	}

	/**
	 * Receives the tag of a tapped setting value as a string.
	 */
	public interface PileListener {
		void onTagClicked(String tag);
	}

	@Override
	public void onClick(View view) {
		if (listener != null) {
			// "-" stands for a null view; otherwise string concatenation converts the tag, so a
			// view with no tag gives "null".
			String s = "-";
			if (view != null) {
				s = "" + view.getTag();
			}
			listener.onTagClicked(s);
		}
	}
}
