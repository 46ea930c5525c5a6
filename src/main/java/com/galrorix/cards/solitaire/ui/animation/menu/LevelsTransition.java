/*
 * Animates transitions that involve the levels screen: entering it from the locked home or from a
 * running game, and leaving it for the home screen or a new game. executeThen routes state pairs
 * to private methods. Each schedules a Runnable on homeButtons 50 ms later that builds an
 * animation chain over the shared base-class views and the views cached by the constructor, then
 * plays it from its head with the wrapped callback. Several chains attach hintAction to their
 * first step, so the lower center button shows the hint action once the old lower menu has hidden.
 */
package com.galrorix.cards.solitaire.ui.animation.menu;

import android.view.ViewGroup;

import com.galrorix.cards.solitaire.navigation.TransitionAction;
import com.galrorix.cards.solitaire.domain.GameBoard;
import com.galrorix.cards.solitaire.nature.R;
import com.galrorix.cards.solitaire.ui.animation.ParallelAnimation;
import com.galrorix.cards.solitaire.ui.animation.ParallelAnimation.AnimationEndListener;
import com.galrorix.cards.solitaire.ui.animation.Playable;
import com.galrorix.cards.solitaire.ui.animation.SequenceAnimation;
import com.galrorix.cards.solitaire.ui.animation.ViewAnimations;
import com.galrorix.cards.solitaire.ui.animation.ScoreAnimations;
import com.galrorix.cards.solitaire.ui.animation.cards.CardHider;
import com.galrorix.cards.solitaire.ui.views.MenuButton;

/**
 * Animates specific transition from one menu screen to another
 */
public class LevelsTransition extends BaseMenuScreen implements TransitionAction {
	protected ViewGroup scoreLayout;
	protected ViewGroup levelsLayout;
	private MenuButton lowerCenterButton;

	/**
	 * Caches the score and levels layouts from parent and the lower center button from inside
	 * lowerMenuButtons, so every later transition reuses the same view instances. The cast
	 * requires the view with that id to be a MenuButton.
	 */
	public LevelsTransition(ViewGroup rootView) {
		super(rootView);
		scoreLayout = (ViewGroup) parent.findViewById(R.id.score_layout);
		levelsLayout = (ViewGroup) parent.findViewById(R.id.levels_layout);
		lowerCenterButton = (MenuButton) lowerMenuButtons.findViewById(R.id.lower_center_button);
	}

	/**
	 * Same listener as in HomeTransition: when an animation finishes, it sets the enabled flag of
	 * all five home buttons to enable.
	 */
	private AnimationEndListener buttonsEnabler(final boolean enable) {
		return new AnimationEndListener() {
			@Override
			public void onAnimationFinished() {
				findMenuButton(R.id.home_button_config).setEnabled(enable);
				findMenuButton(R.id.home_button_feedback).setEnabled(enable);
				findMenuButton(R.id.home_button_results).setEnabled(enable);
				findMenuButton(R.id.home_button_daily).setEnabled(enable);
				findMenuButton(R.id.home_button_shop).setEnabled(enable);
			}
		};
	}

	/**
	 * Returns the Runnable instead of posting it, so levelsToHome can choose between this and
	 * lockHome and schedule either one with the same delay.
	 */
	private Runnable spinHome(final AnimationEndListener listener) {
		return new Runnable() {
			@Override
			public void run() {
				// spin home buttons
                final float from = homeButtons.getRotation();
                // Starts from the current rotation, so the spin continues from wherever earlier
                // transitions left homeButtons instead of snapping back. The end value is 1800
                // more than the start.
                ParallelAnimation a1 = ViewAnimations.rotateValues(homeButtons, 3600, from, from + 1800);

                // hide initial visible menu button 
				ParallelAnimation b1 = lowerMenuButtons.getHideAnimation();

				// hide levels
				ParallelAnimation b2 = ViewAnimations.hidePart(levelsLayout);

				// display home center menu
				Playable b3 = homeButtons.createToggleAnimationWithRotation("HOME", true, true);
				ParallelAnimation b4 = ViewAnimations.showPart(homeCenterLayout);

				// glow background
				ParallelAnimation b5 = glowAnimation(1.09f, dimAlpha, .5f, dimAlpha, 0, 200);

				// show new menu buttons
				Playable b6 = lowerMenuButtons.createToggleAnimation("HOME", false);

				// Once the old lower menu has hidden, the lower center button switches to the hint
				// action. The home buttons are re-enabled only at the very end, after the "HOME"
				// lower menu appears.
				b1.setFinishListener(hintAction(lowerCenterButton, R.drawable.go_hint_low, "HINT"));
				b6.setFinishListener(buttonsEnabler(true));

				a1.playNext(b1).playWith(b2).playNext(b3).playNext(b4).playWith(b5).playNext(b6);
				a1.play(listener);
			}
		};
	}

	/**
	 * Leaves the locked home for levels. The home center content hides, the home buttons toggle to
	 * the "LEVELS" arrangement, and the levels layout appears with the same glow arguments
	 * playToLevels uses.
	 */
	private void lockedToLevels(final AnimationEndListener listener, Object[] params) {
		homeButtons.postDelayed(new Runnable() {
			@Override
			public void run() {
				// hide initial visible menu button 
				ParallelAnimation b1 = lowerMenuButtons.getHideAnimation();

				// hide home center menu
				ParallelAnimation b2 = ViewAnimations.hidePart(homeCenterLayout);

				// center home menu
				Playable b3 = homeButtons.createToggleAnimationWithRotation("LEVELS", true, true);
				ParallelAnimation b4 = ViewAnimations.showPart(levelsLayout);

				// glow background
				ParallelAnimation b5 = glowAnimation(.82f, dimAlpha, .55f, dimAlpha, 0, 200);

				// show new menu buttons
				Playable b6 = lowerMenuButtons.createToggleAnimation("LEVELS", false);

				b1.append(b2).playNext(b3).playNext(b4).playWith(b5).playNext(b6);
				b1.play(listener);
			}
		}, 50);
	}

	/**
	 * Like spinHome, but without the spin and without re-enabling the home buttons. The lower menu
	 * takes the "HOMLCK" configuration, and the home center layout is shown last instead of
	 * alongside the glow.
	 */
	private Runnable lockHome(final AnimationEndListener listener) {
		return new Runnable() {
			@Override
			public void run() {
				// hide initial visible menu button 
				ParallelAnimation c1 = lowerMenuButtons.getHideAnimation();

				// hide levels
				ParallelAnimation c2 = ViewAnimations.hidePart(levelsLayout);

				// center home menu
				Playable c3 = homeButtons.createToggleAnimationWithRotation("HOME", true, true);
				
				// glow background
				ParallelAnimation c4 = glowAnimation(1.09f, dimAlpha, .5f, dimAlpha, 0, 200);

				// show new menu buttons
				Playable c5 = lowerMenuButtons.createToggleAnimation("HOMLCK", false);
				
				// display home center menu
				ParallelAnimation c6 = ViewAnimations.showPart(homeCenterLayout);

				c1.setFinishListener(hintAction(lowerCenterButton, R.drawable.go_hint_low, "HINT"));
				c1.append(c2).playNext(c3).playNext(c4).playNext(c5).playNext(c6);
				c1.play(listener);
			}
		};
	}

	/**
	 * Chooses which home return to play from the board in params[0], independent of the target
	 * state. For example, params {board} with board.isStandard() true gives spinHome, while a
	 * non-standard board, a null array or an empty array gives lockHome. A first element that is
	 * not a GameBoard fails the cast with ClassCastException, and a null first element throws
	 * NullPointerException on isStandard.
	 */
	private void levelsToHome(final AnimationEndListener listener, Object[] params) {
		if(params == null || params.length <= 0) {
			homeButtons.postDelayed(lockHome(listener), 50);
			return;
		}

		// check played game board properties
		GameBoard board = (GameBoard) params[0];
		if(board.isStandard()) {
			homeButtons.postDelayed(spinHome(listener), 50);
		} else {
			homeButtons.postDelayed(lockHome(listener), 50);
		}
	}
	
	/**
	 * Returns from a game to levels. The lower menu and board hide, and the card views are undone.
	 * Then the score hide runs with the levels, home buttons and glow chained by playWith. Finally
	 * the home buttons take the "LEVELS" arrangement and the lower menu follows.
	 */
	private void playToLevels(final AnimationEndListener listener, Object[] params) {
		homeButtons.postDelayed(new Runnable() {
			@Override
			public void run() {
				// hide initial visible menu button 
				ParallelAnimation a1 = lowerMenuButtons.getHideAnimation();

				// hide board
				ParallelAnimation a2 = ViewAnimations.hideBoard(parent);

				// undo all game board cards layout
				Playable a3 = CardHider.hideCardViews(parent, true);

				// undo game score layout
				ParallelAnimation a4 = ViewAnimations.hidePart(scoreLayout);

				// show levels
				ParallelAnimation a5 = ViewAnimations.showPart(levelsLayout);

				// show home
				ParallelAnimation a6 = ViewAnimations.showPart(homeButtons);

				// glow background
				ParallelAnimation a7 = glowAnimation(.82f, dimAlpha, .55f, dimAlpha, 0, 200);

				// center home menu
				Playable b1 = homeButtons.createToggleAnimationWithRotation("LEVELS", false, false);

				// show new menu buttons
				Playable b2 = lowerMenuButtons.createToggleAnimation("LEVELS", false);

				a1.append(a2).playNext(a3).playNext(a4).playWith(a5).playWith(a6).playWith(a7).playNext(b1).playNext(b2);
				a1.play(listener);
			}
		}, 50);
	}
	
	/**
	 * params is handed to ScoreAnimations.showScore unchanged.
	 */
	private void levelsToPlay(final AnimationEndListener listener, Object[] params) {
		// enable initial hint action for start
		homeButtons.postDelayed(new Runnable() {
			@Override
			public void run() {
				// hide initial visible menu button 
				ParallelAnimation a1 = lowerMenuButtons.getHideAnimation();

				// hide levels
				ParallelAnimation a2 = ViewAnimations.hidePart(levelsLayout);

				// hide home menu
				SequenceAnimation a3 = hideMenu(homeButtons, null);

				// glow background
				ParallelAnimation a4 = glowAnimation(.28f, dimScale, .28f, dimAlpha, 0, 200);

				// show board
				ParallelAnimation a5 = ViewAnimations.showBoard(parent);

				// show score layout animation
				ParallelAnimation a6 = ScoreAnimations.showScore(parent, params);
				
				// show hint button instead of pause
				Playable a7 = lowerMenuButtons.createToggleAnimation("PLAY", false);

				// Order: levels out, home menu hidden, glow with board shown, then score, then the
				// "PLAY" lower menu. The hint action is set as soon as the old lower menu finishes
				// hiding.
				a1.setFinishListener(hintAction(lowerCenterButton, R.drawable.go_hint_low, "HINT"));
				a1.append(a2).playNext(a3).playNext(a4).playWith(a5).playNext(a6).playNext(a7);
				a1.play(listener);
			}
		}, 50);
	}

	/**
	 * Builds an end listener for button. An empty action string resets its action; any other
	 * string sets resId as its action background with that action and false as the last argument.
	 * action must be non-null, or length() throws when the listener fires.
	 */
	public AnimationEndListener hintAction(final MenuButton button, final int resId, final String action) {
		return new AnimationEndListener() {
			@Override
			public void onAnimationFinished() {
				if(action.length() == 0) {
					button.resetAction();
				} else {
					button.setActionBackground(resId, action, false);
				}
			}
		};
	}
	
	@Override
	public void execute(String fromState, String toState, Object[] params) {
		executeThen(fromState, toState, params, null);
	}
	
	@Override
	public void executeThen(String fromState, String toState, Object[] params, Callback callback) {
		// States are compared with ==, so only these same literal instances match. From LEVELS,
		// both home targets go to levelsToHome, which picks the locked or spinning return from
		// params rather than from toState. Pairs not listed here play nothing.
		if(fromState == "MAIN_SCREEN/LEVELS") {
			if(toState == "MAIN_SCREEN/HOME_LOCKED") {
				levelsToHome(wrapListener(callback), params);
			} else if(toState == "MAIN_SCREEN/HOME") {
				levelsToHome(wrapListener(callback), params);
			} else if(toState == "MAIN_SCREEN/PLAY") {
				levelsToPlay(wrapListener(callback), params);
			}
		} else if(fromState == "MAIN_SCREEN/HOME_LOCKED") {
			if(toState == "MAIN_SCREEN/LEVELS") {
				lockedToLevels(wrapListener(callback), params);
			}
		} else if (fromState == "MAIN_SCREEN/PLAY" && toState == "MAIN_SCREEN/LEVELS") {
			playToLevels(wrapListener(callback), params);
		}
    }
}
