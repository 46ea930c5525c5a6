/*
 * Animates the home menu in three cases: its first appearance from the start state, either
 * unlocked or locked, and the switch between unlocked and locked home. executeThen maps each
 * (fromState, toState) pair to one private method. Each of those posts a Runnable on homeButtons
 * that builds a chain from the base-class views and glowAnimation, then plays it from its head
 * with the wrapped callback. The locked variants differ in using the "HOMLCK" lower menu
 * configuration and in animating or switching off the five home buttons.
 */
package com.galrorix.cards.solitaire.ui.animation.menu;

import android.view.View;
import android.view.ViewGroup;

import com.galrorix.cards.solitaire.navigation.TransitionAction;
import com.galrorix.cards.solitaire.nature.R;
import com.galrorix.cards.solitaire.ui.animation.ParallelAnimation;
import com.galrorix.cards.solitaire.ui.animation.ParallelAnimation.AnimationEndListener;
import com.galrorix.cards.solitaire.ui.animation.Playable;
import com.galrorix.cards.solitaire.ui.animation.ViewAnimations;

/**
 * Animates specific transition from one menu screen to another
 */
public class HomeTransition extends BaseMenuScreen implements TransitionAction {
	public HomeTransition(ViewGroup rootView) {
		super(rootView);
	}

	/**
	 * Returns an end listener that sets the enabled flag of all five home buttons to the given
	 * value. It changes only the flag, not the buttons' look, which disableButtons and
	 * enableButtons animate separately.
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
	 * The three arrays are parallel, one entry per button: an animator resource, a target view and
	 * a third value. Every third value here is 0, so all five buttons get the same entry, unlike
	 * in enableButtons.
	 */
	private ParallelAnimation disableButtons() {
		return new ParallelAnimation(
				new int[] {
						R.animator.button_disable_ani,
						R.animator.button_disable_ani,
						R.animator.button_disable_ani,
						R.animator.button_disable_ani,
						R.animator.button_disable_ani
				},
				new View[] {
						findMenuButton(R.id.home_button_daily),
						findMenuButton(R.id.home_button_results),
						findMenuButton(R.id.home_button_feedback),
						findMenuButton(R.id.home_button_shop),
						findMenuButton(R.id.home_button_config)
				},
				new int[] { 0, 0, 0, 0, 0 }
		);
	}

	/**
	 * Posted with a 0 ms delay, which still defers the work to a later pass of the UI thread's
	 * message queue instead of running it inline.
	 */
	private void showHome(final AnimationEndListener listener, Object[] params) {
		homeButtons.postDelayed(new Runnable() {
			@Override
			public void run() {
				// display home center menu
				ParallelAnimation a1 = ViewAnimations.showPart(homeCenterLayout);

				// glow background
				ParallelAnimation a2 = glowAnimation(1.09f, dimAlpha, .5f, dimAlpha, 100, 200);

				// show home buttons
				Playable a3 = homeButtons.createToggleAnimation("HOME", false);

				// set and play lower menu buttons
				Playable a4 = lowerMenuButtons.createToggleAnimation("HOME", true);

				a1.append(a2).playNext(a3).playNext(a4);
				a1.play(listener);
			}
		}, 0);
	}

	/**
	 * Same shape as disableButtons, but the third values rise by 50 per button (0, 50, 100, 150,
	 * 200) in the order config, shop, feedback, results, daily. That is the reverse of the order
	 * in which disableButtons lists the same buttons.
	 */
	private ParallelAnimation enableButtons() {
			return new ParallelAnimation(
					new int[] {
							R.animator.button_enabled_ani,
							R.animator.button_enabled_ani,
							R.animator.button_enabled_ani,
							R.animator.button_enabled_ani,
							R.animator.button_enabled_ani
					},
					new View[] {
							findMenuButton(R.id.home_button_config),
							findMenuButton(R.id.home_button_shop),
							findMenuButton(R.id.home_button_feedback),
							findMenuButton(R.id.home_button_results),
							findMenuButton(R.id.home_button_daily)
					},
					new int[] { 0, 50, 100, 150, 200 }
			);
	}

	/**
	 * Same chain as showHome, except that the lower buttons take the "HOMLCK" configuration and a1
	 * gets a finish listener that disables the five home buttons, so a locked home starts with
	 * them unusable.
	 */
	private void showHomeLocked(final AnimationEndListener listener, Object[] params) {
		homeButtons.postDelayed(new Runnable() {
			@Override
			public void run() {
				// display home center menu
				ParallelAnimation a1 = ViewAnimations.showPart(homeCenterLayout);

				// glow background
				ParallelAnimation a2 = glowAnimation(1.09f, dimAlpha, .5f, dimAlpha, 100, 200);

				// show home buttons
				Playable a3 = homeButtons.createToggleAnimation("HOME", false);

				// set and play lower menu buttons
				Playable a4 = lowerMenuButtons.createToggleAnimation("HOMLCK", true);

				// disable buttons on end
				a1.setFinishListener(buttonsEnabler(false));

				a1.append(a2).playNext(a3).playNext(a4);
				a1.play(listener);
			}
		}, 0);
	}

	/**
	 * Switches an already visible home from locked to unlocked without showing it again. The
	 * buttons' enable animation plays first, then the lower menu toggles to "HOME", and an empty
	 * ParallelAnimation closes the chain.
	 */
	private void lockedToHome(final AnimationEndListener listener, Object[] params) {
		homeButtons.postDelayed(new Runnable() {
			@Override
			public void run() {
				// enable all
				ParallelAnimation b1 = enableButtons();

				// change lower menu buttons to home configuration
				Playable b2 = lowerMenuButtons.createToggleAnimation("HOME", true);

				// empty closing animation
				ParallelAnimation b3 = ParallelAnimation.create();

				b1.playNext(b2).playNext(b3);
				b1.play(listener);
			}
		}, 0);
	}

	/**
	 * Inverse of lockedToHome: it uses disableButtons and the "HOMLCK" lower menu configuration
	 * instead.
	 */
	private void homeToLocked(final AnimationEndListener listener, Object[] params) {
		homeButtons.postDelayed(new Runnable() {
			@Override
			public void run() {
				// disable all possible home screen actions
				ParallelAnimation b1 = disableButtons();

				// change lower menu buttons to locked home configuration
				Playable b2 = lowerMenuButtons.createToggleAnimation("HOMLCK", true);

				// empty closing animation
				ParallelAnimation b3 = ParallelAnimation.create();

				b1.playNext(b2).playNext(b3);
				b1.play(listener);
			}
		}, 0);
	}

	@Override
	public void execute(String fromState, String toState, Object[] params) {
		executeThen(fromState, toState, params, null);
	}
	
	@Override
	public void executeThen(String fromState, String toState, Object[] params, Callback callback) {
		// Pairs are tested with ==, so only the exact literal instances match. From START, the
		// target state picks plain or locked home. The other two checks cover the locked/unlocked
		// swap in either direction, and any other pair plays nothing.
		if(fromState == "MAIN_SCREEN/START") {
			if(toState == "MAIN_SCREEN/HOME") {
				showHome(wrapListener(callback), params);
			} else if(toState == "MAIN_SCREEN/HOME_LOCKED") {
				showHomeLocked(wrapListener(callback), params);
			}
		}
		if(fromState == "MAIN_SCREEN/HOME_LOCKED" && toState == "MAIN_SCREEN/HOME") {
			lockedToHome(wrapListener(callback), params);
		}
		if(toState == "MAIN_SCREEN/HOME_LOCKED" && fromState == "MAIN_SCREEN/HOME") {
			homeToLocked(wrapListener(callback), params);
		}
    }
}
