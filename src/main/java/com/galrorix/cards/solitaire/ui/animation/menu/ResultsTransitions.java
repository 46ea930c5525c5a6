/*
 * Animates entering and leaving the results panel from the menu. executeThen checks only one end
 * of the route, so any move into results runs the enter animation and any move out runs the exit
 * one, whatever the other screen is. Both are posted 50 ms later on homeButtons. Each sets the
 * lower center button through a finish listener: HOME once the results panel is shown, and HINT
 * once the home menu is back.
 */
package com.galrorix.cards.solitaire.ui.animation.menu;

import android.view.ViewGroup;

import com.galrorix.cards.solitaire.navigation.TransitionAction;
import com.galrorix.cards.solitaire.nature.R;
import com.galrorix.cards.solitaire.ui.animation.ParallelAnimation;
import com.galrorix.cards.solitaire.ui.animation.Playable;
import com.galrorix.cards.solitaire.ui.animation.SequenceAnimation;
import com.galrorix.cards.solitaire.ui.animation.ViewAnimations;

public class ResultsTransitions extends BaseMenuScreen implements TransitionAction {

	public ResultsTransitions(ViewGroup view) {
		super(view);
	}

	@Override
	public void execute(String from, String to, Object[] args) {
		executeThen(from, to, args, null);
	}

	@Override
	public void executeThen(String from, String to, Object[] args, Callback callback) {
		// If from and to were both the results route, both animations would be posted.
		if (to == "MAIN_SCREEN/RESULTS") {
			animateEnterResults(wrapListener(callback), args);
		}
		if (from == "MAIN_SCREEN/RESULTS") {
			animateExitResults(wrapListener(callback), args);
		}
	}

	private void animateEnterResults(final ParallelAnimation.AnimationEndListener callback, final Object[] args) {
		homeButtons.postDelayed(new Runnable() {
			@Override
			public void run() {
				SequenceAnimation menuHide = hideMenu(homeButtons, null);
				ParallelAnimation resultsShow = ViewAnimations.showPart(parent.findViewById(R.id.results_layout));
				// Here dimAlpha comes before dimScale, and 100 is passed where the play
				// transitions pass 0.
				ParallelAnimation homeGlowAnim = glowAnimation(1f, dimAlpha, 0.85f, dimScale, 100, 200);
				Playable show = lowerMenuButtons.createToggleAnimation("RESULTS", true);

				resultsShow.setFinishListener(setLowerCenterBackground(lowerMenuButtons,R.drawable.go_home_low, "HOME"));
				// The glow joins the results-show step through playWith rather than playNext, and
				// the RESULTS toggle follows. The chain starts from menuHide.
				menuHide.playNext(resultsShow).playWith(homeGlowAnim).playNext(show);
				menuHide.play(callback);
			}
		}, 50);
	}

	private void animateExitResults(final ParallelAnimation.AnimationEndListener callback, final Object[] args) {
		homeButtons.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Button
				Playable lowerResultsHide = lowerMenuButtons.getHideAnimation();
				// Results
				ParallelAnimation resultsHide = ViewAnimations.hidePart(parent.findViewById(R.id.results_layout));
				// Passes dimAlpha in both object positions, where the enter animation passes
				// dimAlpha and then dimScale.
				ParallelAnimation resultsGlowAnim = glowAnimation(1.09f, dimAlpha, 0.5f, dimAlpha, 100, 200);

				Playable menuShow = showMenu(homeButtons, "HOME", null);
				Playable lowerHomeShow = lowerMenuButtons.createToggleAnimation("HOME", false);

				menuShow.setFinishListener(setLowerCenterBackground(lowerMenuButtons, R.drawable.go_hint_low, "HINT"));
				// The menu's finish listener sets HINT before the HOME toggle step that follows it
				// in the chain.
				lowerResultsHide.playNext(resultsHide).playWith(resultsGlowAnim).playNext(menuShow).playNext(lowerHomeShow);
				lowerResultsHide.play(callback);
			}
		}, 50);
	}
}
