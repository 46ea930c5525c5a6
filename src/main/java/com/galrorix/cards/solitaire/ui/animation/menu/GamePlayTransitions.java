/*
 * Plays the menu-screen animations for three moves between the home, play and regular score
 * screens: home to play, play to score, and score back to play. executeThen picks an animation
 * from the route pair and wraps the caller's callback with the inherited wrapListener. Each
 * animate method then posts a runnable on homeButtons that builds a chain of Playables and starts
 * it from its first step. The views and values it animates (homeButtons, lowerMenuButtons, parent,
 * dimScale, dimAlpha) come from BaseMenuScreen, and the GameManager supplies the current game for
 * hiding cards.
 */
package com.galrorix.cards.solitaire.ui.animation.menu;

import android.view.ViewGroup;

import com.galrorix.cards.solitaire.domain.GameState;
import com.galrorix.cards.solitaire.domain.progress.GameManager;
import com.galrorix.cards.solitaire.navigation.TransitionAction;
import com.galrorix.cards.solitaire.nature.R;
import com.galrorix.cards.solitaire.ui.animation.ParallelAnimation;
import com.galrorix.cards.solitaire.ui.animation.Playable;
import com.galrorix.cards.solitaire.ui.animation.ScoreAnimations;
import com.galrorix.cards.solitaire.ui.animation.SequenceAnimation;
import com.galrorix.cards.solitaire.ui.animation.ViewAnimations;
import com.galrorix.cards.solitaire.ui.animation.cards.CardHider;

public class GamePlayTransitions extends BaseMenuScreen implements TransitionAction {

	/**
	 * Read only when the play-to-score runnable runs, so getGame returns the game current at that
	 * moment, not at construction.
	 */
	private GameManager gameManager;

	public GamePlayTransitions(final ViewGroup view, GameManager gameManager) {
		super(view);
		this.gameManager = gameManager;
	}

	/**
	 * Plays the same transition with no completion callback.
	 */
	@Override
	public void execute(String from, String to, final Object[] args) {
		executeThen(from, to, args, null);
	}

	/**
	 * Each check is separate, and any pair not listed, such as play to home, matches nothing. In
	 * that case nothing is posted and the callback is never passed to an animation.
	 */
	@Override
	public void executeThen(String from, String to, final Object[] args, Callback callback) {
		if (from == "MAIN_SCREEN/HOME" && to == "MAIN_SCREEN/PLAY") {
			animateHomeToPlay(wrapListener(callback), args);
		}
		if (from == "MAIN_SCREEN/PLAY" && to == "MAIN_SCREEN/SCORE_REGULAR") {
			animatePlayToScore(wrapListener(callback), args);
		}
		if (from == "MAIN_SCREEN/SCORE_REGULAR" && to == "MAIN_SCREEN/PLAY") {
			animateScoreToPlay(wrapListener(callback), args);
		}
	}

	private void animateHomeToPlay(final ParallelAnimation.AnimationEndListener callback, final Object[] args) {
		// The chain is built inside the runnable, so every Playable is created on the UI thread 50
		// ms after the call rather than at call time.
		homeButtons.postDelayed(new Runnable() {
			@Override
			public void run() {
				// BG
				Playable lowerBGHide = lowerMenuButtons.getHideAnimation();
				SequenceAnimation menuHide = hideMenu(homeButtons, null);
				ParallelAnimation homeGlowAnim = glowAnimation(0.28f, dimScale, 0.28f, dimAlpha, 0, 200);
				// Game elements
				ParallelAnimation showBoard = ViewAnimations.showBoard(parent);
				ParallelAnimation scoreShow = ScoreAnimations.showScore(parent, args);
				// Button
				Playable lowerPlayShow = lowerMenuButtons.createToggleAnimation("PLAY", false);

				// lowerBGHide is the head of the chain: menu hide, then glow with the board show
				// joined by playWith, then score, then the PLAY toggle. Only the head is played,
				// and it takes the end callback.
				lowerBGHide.playNext(menuHide).playNext(homeGlowAnim).playWith(showBoard).playNext(scoreShow).playNext(lowerPlayShow);
				lowerBGHide.play(callback);
			}
		}, 50);
	}

	private void animatePlayToScore(final ParallelAnimation.AnimationEndListener callback, final Object[] args) {
		// Posted after 100 ms, where the other transitions in this document use 50 ms.
		homeButtons.postDelayed(new Runnable() {
			@Override
			public void run() {
				// args must hold a GameState at index 0. An empty array throws
				// ArrayIndexOutOfBoundsException and any other type throws ClassCastException,
				// both inside the posted runnable. The whole array is still passed to the score
				// animations.
				GameState state = (GameState) args[0];
				// Button
				Playable lowerPlayHide = lowerMenuButtons.getHideAnimation();
				// Game elements
				ParallelAnimation hideBoard = ViewAnimations.hideBoard(parent);
				Playable hideCards = CardHider.hideCards(parent, state, gameManager.getGame());
				// Glow anim
				ParallelAnimation scoreGlowAnim = glowAnimation(0.64f, dimScale, 0.55f, dimAlpha, 0, 200);
				Playable scoreFinalShow = ScoreAnimations.showBestScore(parent, args);
				Playable scoreIdleShow = ScoreAnimations.idleScore(parent, args);
				Playable lowerScoreShow = lowerMenuButtons.createToggleAnimation("SCORE", false);

				// When the idle score step finishes, the lower center button switches to the
				// go_home_low image with the HOME tag.
				scoreIdleShow.setFinishListener(setLowerCenterBackground(lowerMenuButtons, R.drawable.go_home_low, "HOME"));
				// Six steps are added one after another with playNext, ending with the SCORE
				// toggle; play is called on the first step only.
				lowerPlayHide.playNext(hideBoard).playNext(hideCards).playNext(scoreGlowAnim).playNext(scoreFinalShow).playNext(scoreIdleShow).playNext(lowerScoreShow);
				lowerPlayHide.play(callback);
			}
		}, 100);
	}

	private void animateScoreToPlay(final ParallelAnimation.AnimationEndListener callback, final Object[] args) {
		homeButtons.postDelayed(new Runnable() {
			@Override
			public void run() {
				//Button
				Playable lowerPlayHide = lowerMenuButtons.getHideAnimation();
				// Game elements
				ParallelAnimation scoreResetShow = ScoreAnimations.resetScore(parent);
				ParallelAnimation showBoard = ViewAnimations.showBoard(parent);
				// BG
				Playable lowerBgPlayShow = ParallelAnimation.create();
				// Anim
				ParallelAnimation homeGlowAnim = glowAnimation(0.28f, dimScale, 0.28f, dimAlpha, 0, 200);
				Playable lowerPlayShow = lowerMenuButtons.createToggleAnimation("PLAY", false);

				lowerBgPlayShow.setFinishListener(setLowerCenterBackground(lowerMenuButtons,R.drawable.go_hint_low, "HINT"));
				lowerPlayHide.playNext(scoreResetShow).playNext(showBoard).playNext(lowerBgPlayShow).playNext(homeGlowAnim).playNext(lowerPlayShow);
				lowerPlayHide.play(callback);
			}
		}, 50);
	}
}
