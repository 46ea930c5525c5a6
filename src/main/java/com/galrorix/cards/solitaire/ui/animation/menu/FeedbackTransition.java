/*
 * Plays the animated switch between the main menu and the feedback panel. executeThen picks
 * showFeedback or hideFeedback from the two state strings. Each of those posts a Runnable on
 * homeButtons that builds a chain of animations from the shared BaseMenuScreen views and
 * glowAnimation, then plays it from its first element with the wrapped callback as the end
 * listener.
 */
package com.galrorix.cards.solitaire.ui.animation.menu;

import android.view.ViewGroup;

import com.galrorix.cards.solitaire.navigation.TransitionAction;
import com.galrorix.cards.solitaire.nature.R;
import com.galrorix.cards.solitaire.ui.animation.ParallelAnimation;
import com.galrorix.cards.solitaire.ui.animation.ParallelAnimation.AnimationEndListener;
import com.galrorix.cards.solitaire.ui.animation.Playable;
import com.galrorix.cards.solitaire.ui.animation.SequenceAnimation;
import com.galrorix.cards.solitaire.ui.animation.ViewAnimations;

/**
 * Animates specific transition from one menu screen to another
 */
public class FeedbackTransition extends BaseMenuScreen implements TransitionAction {
	public FeedbackTransition(ViewGroup rootView) {
		super(rootView);
	}

	/**
	 * Runs 50 ms later on the UI thread via View.postDelayed, so the animations are built from the
	 * views' state at that moment rather than at call time.
	 */
	private void showFeedback(final AnimationEndListener listener, final Object[] params) {
		homeButtons.postDelayed(new Runnable() {
			@Override public void run() {
				// hide initial visible menu
				SequenceAnimation a1 = hideMenu(homeButtons, null);

				// display feedback layout
				ParallelAnimation a2 = ViewAnimations.showPart(parent.findViewById(R.id.feedback_layout));

				// glow background
				ParallelAnimation a3 = glowAnimation(1.0f, dimAlpha, .85f, dimScale, 100, 200);

				// set and play lower menu buttons
				Playable a4 = lowerMenuButtons.createToggleAnimation("FEEDBACK", true);

				// a1 is the head of the chain, so only a1 is played, and the caller's wrapped
				// listener is attached there.
				a1.playNext(a2).playWith(a3).playNext(a4);
				a1.play(listener);
			}
		}, 50);
	}

	private void hideFeedback(final AnimationEndListener listener, final Object[] params) {
		homeButtons.postDelayed(new Runnable() {
			@Override public void run() {
				// hide feedback screen and show home
				Playable b1 = lowerMenuButtons.getHideAnimation();
				ParallelAnimation b2 = ViewAnimations.hidePart(parent.findViewById(R.id.feedback_layout));

				ParallelAnimation ba1 = glowAnimation(1.09f, dimAlpha, .5f, dimAlpha, 100, 200);
				SequenceAnimation ba2 = showMenu(homeButtons, "HOME", null);
				Playable bb2 = lowerMenuButtons.createToggleAnimation("HOME", false);

				// Reverses showFeedback: the lower buttons and the feedback layout go first, and
				// the home menu and the "HOME" lower buttons come back last. The glow uses the
				// same arguments HomeTransition uses to show home.
				b1.playNext(b2).playWith(ba1).playNext(ba2).playNext(bb2);
				b1.play(listener);
			}
		}, 50);
	}

	@Override
	public void execute(String fromState, String toState, Object[] params) {
		executeThen(fromState, toState, params, null);
	}

	@Override
	public void executeThen(String fromState, String toState, Object[] params, Callback callback) {
		// State strings are matched with ==, a reference comparison, so only callers passing these
		// same interned literals select a branch. The two checks are independent: entering the
		// feedback screen shows it, leaving it hides it, and any other pair plays nothing.
		if(toState == "MAIN_SCREEN/FEEDBACK_SCREEN") {
			showFeedback(wrapListener(callback), params);
		}
		if(fromState == "MAIN_SCREEN/FEEDBACK_SCREEN") {
			hideFeedback(wrapListener(callback), params);
		}
	}
}
