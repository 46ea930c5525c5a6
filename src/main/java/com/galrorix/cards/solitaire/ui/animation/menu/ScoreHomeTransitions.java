/*
 * Animates the single move from the regular score screen back to the home menu; any other route
 * pair is ignored. The posted runnable hides the lower button and the score, fades and scales
 * homeGlowOuter, and then brings back the home menu and its HOME toggle. When the menu finishes
 * showing, the lower center button switches back to the HINT image.
 */
package com.galrorix.cards.solitaire.ui.animation.menu;

import android.view.ViewGroup;

import com.galrorix.cards.solitaire.navigation.TransitionAction;
import com.galrorix.cards.solitaire.nature.R;
import com.galrorix.cards.solitaire.ui.animation.ParallelAnimation;
import com.galrorix.cards.solitaire.ui.animation.Playable;
import com.galrorix.cards.solitaire.ui.animation.ScoreAnimations;
import com.galrorix.cards.solitaire.ui.animation.ViewAnimations;

public class ScoreHomeTransitions extends BaseMenuScreen implements TransitionAction {


	public ScoreHomeTransitions(final ViewGroup view) {
		super(view);
	}

	@Override
	public void execute(String from, String to, final Object[] args) {
		executeThen(from, to, args, null);
	}

	@Override
	public void executeThen(String from, String to, final Object[] args, Callback callback) {
		if (from == "MAIN_SCREEN/SCORE_REGULAR" && to == "MAIN_SCREEN/HOME") {
			animateScoreToHome(wrapListener(callback), args);
		}
	}

	private void animateScoreToHome(final ParallelAnimation.AnimationEndListener callback, final Object[] args) {
		homeButtons.postDelayed(new Runnable() {
			@Override
			public void run() {
				Playable lowerScoreHide = lowerMenuButtons.getHideAnimation();
				ParallelAnimation scoreHide = ScoreAnimations.hideScore(parent);

				// Animates homeGlowOuter directly through ViewAnimations, instead of using the
				// inherited glowAnimation helper that the other transitions call.
				ParallelAnimation homeGlowAnim = ViewAnimations.fadeScaleSequence(homeGlowOuter, 0.2f, 1.09f, 1.09f,200);

				Playable menuShow = showMenu(homeButtons, "HOME", null);
				Playable lowerHomeShow = lowerMenuButtons.createToggleAnimation("HOME", false);

				menuShow.setFinishListener(setLowerCenterBackground(lowerMenuButtons, R.drawable.go_hint_low, "HINT"));
				// Every step is added with playNext, with nothing joined by playWith. The callback
				// goes to play on the head.
				lowerScoreHide.playNext(scoreHide).playNext(homeGlowAnim).playNext(menuShow).playNext(lowerHomeShow);
				lowerScoreHide.play(callback);
			}
		}, 50);
	}
}
