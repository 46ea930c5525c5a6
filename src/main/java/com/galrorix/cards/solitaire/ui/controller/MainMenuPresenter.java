/*
 * Runs the home screen's theme picker: the centre button, the previous arrow and the next arrow
 * each change the selected level, then go to HOME or HOME_LOCKED depending on whether the new
 * level is standard. Clicks count only on those two screens and when tryAcquireLock succeeds. The
 * navigation itself is posted to a view and runs under a lock from homeLayouter, with
 * createUnlockCallback passed as its callback. After each navigation routeScreen checks the screen
 * against the level, and arriving at HOME_LOCKED may show the theme-locked info.
 */
package com.galrorix.cards.solitaire.ui.controller;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.galrorix.cards.solitaire.services.EventTracker;
import com.galrorix.cards.solitaire.domain.progress.GameManager;
import com.galrorix.cards.solitaire.navigation.NavigationListener;
import com.galrorix.cards.solitaire.navigation.Navigator;
import com.galrorix.cards.solitaire.nature.R;
import com.galrorix.cards.solitaire.ui.layout.HomeLayouter;

public class MainMenuPresenter extends BaseScreen implements NavigationListener {

    private Navigator navigator;
    private GameManager gameManager;
    private HomeLayouter homeLayouter;
    private ActionController actionController;
    private EventTracker tracker;

    private View centerButton;
    private View nextArrow;
    private View prevArrow;

    /**
     * True when the navigator's current screen equals any of the given names; with no names it is
     * false.
     */
    private boolean isCurrentScreen(String... screenNames) {
        String currentScreen = navigator.getCurrentScreen();
        boolean matches = false;

        for ( String screenName : screenNames) {
            matches |= currentScreen.equals(screenName);
        }

        return matches;
    }

    private void handleLocked() {
        // Unless the theme info was already shown this session (or 5 times), asks showThemeLockedInfo.
        if (!gameManager.getRewardAd().shouldShowThemeInfo(true)) {
            actionController.showThemeLockedInfo();
        }
    }

    private void showHomeUnlocked() {
        // Posted to the view's queue, so tryAcquireLock is rechecked when it runs; the screen may have
        // been left by then. Navigation starts only if homeLayouter.lock grants a lock.
        this.homeLayouter.homeGlowInner.post(new Runnable() {
            @Override
            public void run() {
                if (tryAcquireLock()) {
                    pendingLockId = homeLayouter.lock("home-unlocked", false);
                    if (pendingLockId > 0) {
                        lockId = pendingLockId;
                        navigator.goToDelayed("MAIN_SCREEN/HOME", false, 200, createUnlockCallback());
                    }
                }
            }
        });
    }

    /**
     * Same posted, lock-guarded navigation as showHomeUnlocked, but to HOME_LOCKED.
     */
    private void showHomeLocked() {
        this.homeLayouter.homeGlowInner.post(new Runnable() {
            @Override
            public void run() {
                if (tryAcquireLock()) {
                    pendingLockId = homeLayouter.lock("home-locked", false);
                    if (pendingLockId > 0) {
                        lockId = pendingLockId;
                        navigator.goToDelayed("MAIN_SCREEN/HOME_LOCKED", false, 200, createUnlockCallback());
                    }
                }
            }
        });
    }

    /**
     * Moves to the screen that fits the selected level: a non-standard level seen on HOME or START
     * goes to HOME_LOCKED, a standard one seen on HOME_LOCKED or START goes to HOME, and any other
     * case stays put.
     */
    private void routeScreen(String screenName) {
        if (!gameManager.getSelectedLevel().isStandard() && isCurrentScreen("MAIN_SCREEN/HOME", "MAIN_SCREEN/START")) {
            showHomeLocked();
        }
        else if (gameManager.getSelectedLevel().isStandard() && isCurrentScreen("MAIN_SCREEN/HOME_LOCKED", "MAIN_SCREEN/START")) {
            showHomeUnlocked();
        }
    }

    /**
     * rootView must contain the centre button and both arrows, since their click listeners are set
     * here; lockManager is kept as homeLayouter and also handed to BaseScreen.
     */
    public MainMenuPresenter(ViewGroup rootView, HomeLayouter lockManager, GameManager gameManager, EventTracker eventTracker, Navigator navigator, ActionController actionController) {
        super(lockManager, navigator);
        this.gameManager = gameManager;
        this.navigator = navigator;
        this.actionController = actionController;
        this.homeLayouter = lockManager;
        this.tracker = eventTracker;
        this.centerButton = rootView.findViewById(R.id.home_center_button);
        this.prevArrow = rootView.findViewById(R.id.theme_arrow_prev);
        this.nextArrow = rootView.findViewById(R.id.theme_arrow_next);
        // The centre button and the next arrow share createSwitchListener, which advances with
        // selectNextLevel; the previous arrow uses selectLevelAtOffset instead.
        centerButton.setOnClickListener(createSwitchListener(true));
        prevArrow.setOnClickListener(createPrevListener());
        nextArrow.setOnClickListener(createSwitchListener(false));
    }

    public View.OnClickListener createPrevListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( isCurrentScreen( "MAIN_SCREEN/HOME", "MAIN_SCREEN/HOME_LOCKED") && tryAcquireLock()) {
                    gameManager.getRewardAd().markRated();
                    gameManager.selectLevelAtOffset();
                    if ( gameManager.getSelectedLevel().isStandard() ) {
                        showHomeUnlocked();
                    } else {
                        showHomeLocked();
                    }
                }
            }
        };
    }

    public View.OnClickListener createSwitchListener(final boolean isForward) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCurrentScreen("MAIN_SCREEN/HOME", "MAIN_SCREEN/HOME_LOCKED") && tryAcquireLock()) {
                    gameManager.getRewardAd().markTutorialDone();
                    gameManager.selectNextLevel();
                    if (!gameManager.getSelectedLevel().isStandard()) {
                        showHomeLocked();
                    }
                    else {
                        showHomeUnlocked();
                    }
                }
            }
        };
    }

    /**
     * Rechecks the current screen against the selected level, as after a navigation but without
     * handleLocked.
     */
    public void refreshHome(Context context) {
        routeScreen(navigator.getCurrentScreen());
    }

    @Override
    public void onBeforeNavigation(String currentScreen) { }

    @Override
    public void onAfterNavigation(String currentScreen) {
        // Runs after every navigation, including the ones routeScreen triggers; arriving at
        // HOME_LOCKED may show the theme-locked info.
        routeScreen(currentScreen);
        // routeScreen only posts its navigation, so this check still sees the screen just arrived
        // at.
        if (navigator.isAt("MAIN_SCREEN/HOME_LOCKED")) {
            handleLocked();
        }
    }

}
