/*
 * Builds the score panel's animations and the listeners that run when they end. hideScore and
 * resetScore hide the main and extra score layouts and then clear them through clearScoreText.
 * showBestScore fades in laurels and a star and then marks record fields through
 * scoreHighlightCallback. The two static colours are shared: the highlight listener sets
 * highlightColor, and clearing restores defaultColor. deferredRotate builds its rotation only when
 * its Task is computed.
 */
package com.galrorix.cards.solitaire.ui.animation;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrorix.cards.solitaire.domain.GameState;
import com.galrorix.cards.solitaire.nature.R;
import com.galrorix.cards.solitaire.support.Task;

import java.util.ArrayList;
import java.util.List;

public class ScoreAnimations {
	/**
	 * Packed ARGB ints as taken by TextView.setTextColor. Both have alpha 0xFF, so they are fully
	 * opaque.
	 */
	public static int highlightColor = 0xFFFFCC00;
	public static int defaultColor = 0xFFFFFFFF;

	public static View findView(final ViewGroup parent, int id) {
		return parent.findViewById(id);
	}

	// Highlights the score and time fields flagged in the state's record flags
	public static ParallelAnimation.AnimationEndListener scoreHighlightCallback(final ViewGroup parent,
			final GameState state) {
		return new ParallelAnimation.AnimationEndListener() {
			@Override
			public void onAnimationFinished() {
				// Bit 1 marks the score field and bit 2 the time field, each tested on its own.
				// For example, flags 3 highlight both fields and flags 2 only the time.
				if ((state.recordFlags.intValue() & 1) > 0) {
					((TextView) findView(parent, R.id.score_value_up)).setTextColor(highlightColor);
				}
				if ((state.recordFlags.intValue() & 2) > 0) {
					((TextView) findView(parent, R.id.score_time_value)).setTextColor(highlightColor);
				}
			}
		};
	}

	public static ParallelAnimation hideScore(final ViewGroup parent) {
		// Animators, views and start delays pair up by index, so score_layout_extra starts hiding
		// 200 ms after score_layout. The clearing listener runs once both have finished.
		ParallelAnimation v = new ParallelAnimation(new int[] { R.animator.part_hide_reset_scale_quick,
				R.animator.part_hide_quick }, new View[] { findView(parent, R.id.score_layout),
				findView(parent, R.id.score_layout_extra) }, new int[] { 0, 200 });
		v.setFinishListener(clearScoreText(parent));
		return v;
	}

	public static ParallelAnimation showScore(final ViewGroup parent, Object[] params) {

		// Only score_layout is shown, with no delay. params is not read here.
		return new ParallelAnimation(new int[] { R.animator.part_show_quick }, new View[] { parent.findViewById(R.id.score_layout) }, new int[] { 0 });
	}

	public static Playable deferredRotate(final View view, final float end, final int duration) {
		// The rotation is built inside Task.compute, so the start angle, size and translation are
		// read when AnimationPlayer calls compute, not when this method is called.
		return new AnimationPlayer(new Task() {
			@Override
			public Object compute() {
				return createRotation();
			}

			public ParallelAnimation createRotation() {
				float start = view.getRotation();
				float diff = Math.abs(start - end);
				// The time scales with the fraction of a full turn, with a floor of 200 ms. For 0
				// to 90 degrees at duration 1000, this gives 90/360*1000 = 250 ms; 0 to 30 gives
				// about 83, which is raised to 200.
				float mainDur = Math.max(200f, diff / 360 * duration);
				// getWidth()/2 is integer division, and the pivot is offset by the current
				// translation.
				view.setPivotX(view.getTranslationX() + view.getWidth() / 2);
				view.setPivotY(view.getTranslationY() + view.getHeight() / 2);
				ObjectAnimator rotationAnimator = ObjectAnimator.ofFloat(view, "rotation", start, end);
				rotationAnimator.setDuration((long) (mainDur));
				rotationAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
				return new ParallelAnimation(rotationAnimator, view);
			}
		});
	}

	public static ParallelAnimation resetScore(final ViewGroup parent) {
		// Same two views and finish listener as hideScore, but both parts start together at delay
		// 0.
		ParallelAnimation v = new ParallelAnimation(new int[] { R.animator.part_reset_scale_quick,
				R.animator.part_hide_quick }, new View[] { findView(parent, R.id.score_layout),
				findView(parent, R.id.score_layout_extra) }, new int[] { 0, 0 });
		v.setFinishListener(clearScoreText(parent));
		return v;
	}

	public static Playable showBestScore(final ViewGroup parent, Object[] params) {
		// params[0] must be a GameState, otherwise the cast throws.
		final GameState state = (GameState) params[0];
		ViewGroup xScoreLayout = (ViewGroup) findView(parent, R.id.score_layout_extra);
		ParallelAnimation xShow = new ParallelAnimation(R.animator.part_show, xScoreLayout);

		ParallelAnimation main = ViewAnimations.fadeScaleSequence(findView(parent, R.id.score_layout), 1, 1.5f,
				1.5f, 200);

		ParallelAnimation laurels = ViewAnimations.fadeScaleRange(findView(xScoreLayout, R.id.score_laurels), 0, 1,
				0.5f, 1f, 200);
		ParallelAnimation star = ViewAnimations.fadeScaleRange(findView(xScoreLayout, R.id.score_best_score_star), 0,
				1, 2.5f, 1f, 200);
		// Chain order: the extra layout shows first, then the main score scale-up and the laurels
		// run together, then the star appears.
		xShow.playNext(main).playWith(laurels).playNext(star);
		// The record highlight is applied when the main score's scale ends, not when the whole
		// chain ends.
		main.setFinishListener(scoreHighlightCallback(parent, state));
		return new SequenceAnimation(xShow, star);
	}

	/**
	 * Undoes both showBestScore and the highlight: empties the three text fields, restores
	 * defaultColor, makes the star and laurels transparent, and puts the star's image back to
	 * crown_bs.
	 */
	public static ParallelAnimation.AnimationEndListener clearScoreText(final ViewGroup parent) {
		return new ParallelAnimation.AnimationEndListener() {

			@Override
			public void onAnimationFinished() {
				TextView scoreValueUp = ((TextView) findView(parent, R.id.score_value_up));
				scoreValueUp.setText("");
				scoreValueUp.setTextColor(defaultColor);
				TextView scoreTimeValue = ((TextView) findView(parent, R.id.score_time_value));
				scoreTimeValue.setText("");
				scoreTimeValue.setTextColor(defaultColor);
				TextView scoreMovesDown = ((TextView) findView(parent, R.id.score_moves_down));
				scoreMovesDown.setText("");
				scoreMovesDown.setTextColor(defaultColor);

				ImageView star = ((ImageView) findView(parent, R.id.score_best_score_star));
				star.setAlpha(0f);
				star.setImageResource(R.drawable.crown_bs);

				((ImageView) findView(parent, R.id.score_laurels)).setAlpha(0f);
			}
		};
	}

	public static Playable idleScore(ViewGroup parent, Object[] params) {
		List<Playable> list = new ArrayList<Playable>();
		// A single empty ParallelAnimation, so playing the sequence changes no view.
		list.add(ParallelAnimation.create());
		return new SequenceAnimation(list);
	}
}
