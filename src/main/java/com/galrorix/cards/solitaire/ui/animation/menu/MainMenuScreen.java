/*
 * Runs the main screen's transitions between its HOME, PLAY and DAILY states. executeThen picks
 * one of four private methods by the from/to pair. Each posts a Runnable on homeButtons with a 50
 * ms delay, builds a chain that starts with the lower menu's hide animation, and plays it with a
 * listener wrapping the caller's callback. Pairs other than the four do nothing, so their callback
 * is never called.
 */
package com.galrorix.cards.solitaire.ui.animation.menu;

import android.view.ViewGroup;

import com.galrorix.cards.solitaire.navigation.TransitionAction;
import com.galrorix.cards.solitaire.nature.R;
import com.galrorix.cards.solitaire.ui.animation.ParallelAnimation;
import com.galrorix.cards.solitaire.ui.animation.Playable;
import com.galrorix.cards.solitaire.ui.animation.ScoreAnimations;
import com.galrorix.cards.solitaire.ui.animation.SequenceAnimation;
import com.galrorix.cards.solitaire.ui.animation.ViewAnimations;
import com.galrorix.cards.solitaire.ui.animation.cards.CardHider;
import com.galrorix.cards.solitaire.ui.views.MenuButton;

public class MainMenuScreen extends BaseMenuScreen implements TransitionAction {
	
	public MainMenuScreen(ViewGroup parent) {
		super(parent);
	}

	private void homeToDaily(final ParallelAnimation.AnimationEndListener listener, final Object[] params) {
		// The chain is built inside run, so view state is read 50 ms after this call, not at call
		// time.
		homeButtons.postDelayed(new Runnable() {
			@Override
			public void run() {
				ParallelAnimation xHideLowerMenu = lowerMenuButtons.getHideAnimation();
				ParallelAnimation xHideCenterMenu = ViewAnimations.hidePart(homeCenterLayout);
				ParallelAnimation xHomeHide = homeButtons.getHideAnimation();
				ParallelAnimation xDaily = ViewAnimations.showPart(findView(R.id.daily_layout));
				// The outer glow scales to 1 and the inner to 0.85, both fading to dimAlpha over
				// 200 ms.
				ParallelAnimation xGlow = glowAnimation(1f, dimAlpha, 0.85f, dimAlpha, 0, 200);

				Playable xLowerDaily = lowerMenuButtons.createToggleAnimation("DAILY", false);
				Playable xHomeDaily = homeButtons.createToggleAnimation("DAILY", false);

				// Lower menu and centre layout hide, then the home menu hides, then the daily
				// layout shows while the glow dims, then the lower and home menus toggle to DAILY.
				xHideLowerMenu.append(xHideCenterMenu).playNext(xHomeHide).playNext(xDaily).playWith(xGlow)
						.playNext(xLowerDaily).playNext(xHomeDaily);
				xHideLowerMenu.play(listener);
			}
		}, 50);
	}

	private void dailyToHome(final ParallelAnimation.AnimationEndListener listener, final Object[] params) {
		homeButtons.postDelayed(new Runnable() {
			@Override
			public void run() {
				ParallelAnimation xHideLowerMenu = lowerMenuButtons.getHideAnimation();
				ParallelAnimation xHideDaily = ViewAnimations.hidePart(findView(R.id.daily_layout));
				Playable xHomeMenu = homeButtons.createToggleAnimation("HOME", true);
				ParallelAnimation xGlow = glowAnimation(1.09f, dimAlpha, 0.5f, dimAlpha, 0, 200);

				Playable xLowerHome = lowerMenuButtons.createToggleAnimation("HOME", false);

				ParallelAnimation xShowCenterMenu = ViewAnimations.showPart(homeCenterLayout);

				// The lower centre button switches to the hint background and action once the
				// lower menu has finished hiding, so the change is not seen.
				xHideLowerMenu.setFinishListener(menuButtonAction((MenuButton) findView(R.id.lower_center_button),
						R.drawable.go_hint_low, "HINT"));
				// Steps run strictly one after another: hide the daily layout, toggle home, glow,
				// toggle lower, then show the centre layout.
				xHideLowerMenu.append(xHideDaily).playNext(xHomeMenu).playNext(xGlow).playNext(xLowerHome).playNext(xShowCenterMenu);
				xHideLowerMenu.play(listener);
			}
		}, 50);
	}

	private void playToDaily(final ParallelAnimation.AnimationEndListener listener, final Object[] params) {
		homeButtons.postDelayed(new Runnable() {
			@Override
			public void run() {
				ParallelAnimation xHideLowerMenu = lowerMenuButtons.getHideAnimation();
				ParallelAnimation xBoardHide = ViewAnimations.hideBoard(parent);
				// hideCardViews hides the cards as soon as it is called, so they vanish when run
				// executes, before the chain begins. The Playable it returns is empty.
				Playable xCardHide = CardHider.hideCardViews(parent, true);
				ParallelAnimation xScoreHide = ViewAnimations.hidePart(findView(R.id.score_layout));
				ParallelAnimation xDaily = ViewAnimations.showPart(findView(R.id.daily_layout));

				ParallelAnimation xShowHome = ViewAnimations.showPart(homeButtons);
				ParallelAnimation xGlow = glowAnimation(1f, dimAlpha, 0.85f, dimAlpha, 0, 200);

				Playable xHomeDaily = homeButtons.createToggleAnimationWithRotation("DAILY", false, false);

				Playable xLowerDaily = lowerMenuButtons.createToggleAnimation("DAILY", false);
				xHideLowerMenu.setFinishListener(menuButtonAction((MenuButton) findView(R.id.lower_center_button),
						R.drawable.go_hint_low, "HINT"));
				// After the lower menu and board hide, the score hides while the daily layout,
				// home buttons and glow all show together, then the home and lower menus toggle to
				// DAILY.
				xHideLowerMenu.append(xBoardHide).playNext(xCardHide).playNext(xScoreHide).playWith(xDaily)
						.playWith(xShowHome).playWith(xGlow).playNext(xHomeDaily).playNext(xLowerDaily);
				xHideLowerMenu.play(listener);
			}
		}, 50);
	}

	private void dailyToPlay(final ParallelAnimation.AnimationEndListener listener, final Object[] params) {
		homeButtons.postDelayed(new Runnable() {
			@Override
			public void run() {
				ParallelAnimation xHideLowerMenu = lowerMenuButtons.getHideAnimation();
				ParallelAnimation xDailyHide = ViewAnimations.hidePart(findView(R.id.daily_layout));
				// Passes no listener, since completion is reported through the listener given to
				// the whole chain.
				SequenceAnimation xHideHome = hideMenu(homeButtons, null);
				ParallelAnimation xDarkGlow = glowAnimation(0.28f, dimScale, 0.28f, dimAlpha, 0, 200);
				ParallelAnimation xShowBoard = ViewAnimations.showBoard(parent);
				ParallelAnimation xShowScore = ScoreAnimations.showScore(parent, params);

				Playable xLowerPlay = lowerMenuButtons.createToggleAnimation("PLAY", false);
				// The daily layout and home menu hide, then the glow shrinks while the board
				// shows, then the score shows and the lower menu toggles to PLAY.
				xHideLowerMenu.append(xDailyHide).playNext(xHideHome).playNext(xDarkGlow).playWith(xShowBoard)
						.playNext(xShowScore).playNext(xLowerPlay);
				xHideLowerMenu.play(listener);
			}
		}, 50);
	}

	/**
	 * An empty action resets the button. action must not be null, because length() is called on
	 * it.
	 */
	public ParallelAnimation.AnimationEndListener menuButtonAction(final MenuButton button, final int backgroundRes,
			final String action) {
		return new ParallelAnimation.AnimationEndListener() {
			@Override
			public void onAnimationFinished() {
				if (action.length() == 0) {
					button.resetAction();
				} else {
					button.setActionBackground(backgroundRes, action, false);
				}
			}
		};
	}

	@Override
	public void execute(String fromScreen, String toScreen, Object[] params) {
		// Same as executeThen, with no completion callback.
		executeThen(fromScreen, toScreen, params, null);
	}

	@Override
	public void executeThen(String fromScreen, String toScreen, Object[] params, Callback callback) {
		// Entering DAILY is handled only from HOME or PLAY.
		if (toScreen == "MAIN_SCREEN/DAILY") {
			if (fromScreen == "MAIN_SCREEN/HOME") {
				homeToDaily(wrapListener(callback), params);
			} else if (fromScreen == "MAIN_SCREEN/PLAY") {
				playToDaily(wrapListener(callback), params);
			}
		}
		// Leaving DAILY is handled only toward HOME or PLAY. A DAILY-to-DAILY pair matches neither
		// inner branch.
		if (fromScreen == "MAIN_SCREEN/DAILY") {
			if (toScreen == "MAIN_SCREEN/HOME") {
				dailyToHome(wrapListener(callback), params);

			} else if (toScreen == "MAIN_SCREEN/PLAY") {
				dailyToPlay(wrapListener(callback), params);

			}
		}
	}
}
