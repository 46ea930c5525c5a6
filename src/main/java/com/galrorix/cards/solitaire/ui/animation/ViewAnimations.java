/*
 * Factory of view animations. Most results are wrapped in ParallelAnimation so they can be
 * chained, while the slide and fadeScale helpers return plain Animators for combining. Start
 * values, such as translation, alpha, scale and rotation, are read from the view when the
 * animation is built, not when it starts. Build just before playing, or a queued change will start
 * from stale values. Pivots are set to the view's centre from its current size, which is 0 before
 * layout.
 */
package com.galrorix.cards.solitaire.ui.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.galrorix.cards.solitaire.nature.R;

import java.util.ArrayList;
import java.util.List;

public class ViewAnimations {

	public static ParallelAnimation shake(View v, int time) {
		// Integer division on the width, so a 100 px wide view swings by 16 px.
		float delta = v.getWidth() / 6;
		float now = v.getTranslationX();
		// Swings left and right twice and returns to the starting position.
		ObjectAnimator nextTranslationAnimation = ObjectAnimator.ofFloat(v,
				"translationX", now, now - delta, now + delta, now - delta, now
						+ delta, now);

		nextTranslationAnimation.setDuration(time);
		return new ParallelAnimation(nextTranslationAnimation, v);
	}

	public static Animator slideToColumnShown(View v, int column,
			int[] translationXTable, int time) {
		// The view keeps its vertical position, cut to whole pixels, and ends fully visible.
		return slideTo(v, translationXTable[column],
				(int) v.getTranslationY(), 1, time);
	}

	public static Animator slideToColumn(View v, int column,
			int[] translationXTable, int time) {
		float endAlpha;
		// A column past the end of the table is clamped to the last entry and faded out. For
		// example, with 7 entries, column 9 moves to the x of column 6 with alpha 0.
		if (translationXTable.length - 1 < column) {
			endAlpha = 0f;
		} else {
			endAlpha = 1f;
		}
		column = Math.min(translationXTable.length - 1, column);

		return slideTo(v, translationXTable[column],
				(int) v.getTranslationY(), endAlpha, time);
	}

	public static Animator slideTo(View v, float x, float y, float alpha, int animationTime) {
		return MoveAnimator.moveAndFade(v, v.getTranslationX(),
				v.getTranslationY(), x, y, alpha, animationTime);
	}

	public static ParallelAnimation fadeOut(View v, int animationTime) {
		ObjectAnimator fade = ObjectAnimator.ofFloat(v, "alpha", v.getAlpha(),
				0);
		fade.setDuration(animationTime);
		return new ParallelAnimation(fade, v);
	}

	public static ParallelAnimation fadeIn(View v, int animationTime) {
		ObjectAnimator fade = ObjectAnimator.ofFloat(v, "alpha", v.getAlpha(),
				1);
		fade.setDuration(animationTime);
		return new ParallelAnimation(fade, v);
	}

	/**
	 * All three parts must exist under gamePanel, because inflating each animator needs its target
	 * view's Context.
	 */
	public static ParallelAnimation showBoard(ViewGroup gamePanel) {
		return new ParallelAnimation(new int[] { R.animator.part_show,
				R.animator.part_show, R.animator.part_show }, new View[] {
				findChild(gamePanel, R.id.base_layout),
				findChild(gamePanel, R.id.deck_placeholder_layout),
				findChild(gamePanel, R.id.columns_layout), }, new int[] { 0, 0,
				0 });
	}

	public static ParallelAnimation hideBoard(ViewGroup gamePanel) {
		return new ParallelAnimation(new int[] { R.animator.part_hide_quick,
				R.animator.part_hide_quick, R.animator.part_hide_quick },
				new View[] { findChild(gamePanel, R.id.base_layout),
						findChild(gamePanel, R.id.deck_placeholder_layout),
						findChild(gamePanel, R.id.columns_layout) }, new int[] {
						0, 0, 0 });
	}

	public static View findChild(ViewGroup target, int resId) {
		return target.findViewById(resId);
	};

	/**
	 * Same as fadeScaleSequence but returns the bare AnimatorSet instead of a ParallelAnimation.
	 */
	public static Animator fadeScale(View view, float endAlpha, float endX, float endY, int duration) {
		ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", view.getAlpha(), endAlpha);
		ObjectAnimator xScaleAnimator = ObjectAnimator.ofFloat(view, "scaleX", view.getScaleX(), endX);
		ObjectAnimator yScaleAnimator = ObjectAnimator.ofFloat(view, "scaleY", view.getScaleY(), endY);
		view.setPivotX(view.getWidth() / 2);
		view.setPivotY(view.getHeight() / 2);

		AnimatorSet set = new AnimatorSet();
		set.playTogether(alphaAnimator, xScaleAnimator, yScaleAnimator);
		set.setDuration(duration);

		return set;
	}

	public static ParallelAnimation showPart(View view) {
		return new ParallelAnimation(R.animator.part_show, view);
	}

	public static ParallelAnimation fadeScaleRange(View view, float startAlpha, float endAlpha,
			float startScale, float endScale, int duration) {
		ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", startAlpha, endAlpha);
		ObjectAnimator xScaleAnimator = ObjectAnimator.ofFloat(view, "scaleX", startScale, endScale);
		ObjectAnimator yScaleAnimator = ObjectAnimator.ofFloat(view, "scaleY", startScale, endScale);
		view.setPivotX(view.getWidth() / 2);
		view.setPivotY(view.getHeight() / 2);

		AnimatorSet set = new AnimatorSet();
		set.playTogether(alphaAnimator, xScaleAnimator, yScaleAnimator);
		set.setDuration(duration);
		return new ParallelAnimation(set, view);
	}

	public static ParallelAnimation rotateTo(View view, float end, int duration) {
		float start = view.getRotation();
		// The angle is not wrapped: going from 350 to 10 covers 340 degrees. For example, with
		// duration 1000, turning 90 degrees takes 250 ms and turning 30 degrees is raised to 200
		// ms.
		float diff = Math.abs(start - end);
		// Duration scales with the angle to cover, but never drops below 200 ms
		float mainDur = Math.max(200f, diff / 360 * duration);
		view.setPivotX(view.getWidth() / 2);
		view.setPivotY(view.getHeight() / 2);
		ObjectAnimator rotationAnimator = ObjectAnimator.ofFloat(view, "rotation", start, end);
		rotationAnimator.setDuration((long) (mainDur));
		rotationAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
		return new ParallelAnimation(rotationAnimator, view);
	}
	
	/**
	 * The values are rotation keyframes, spread over the whole duration.
	 */
	public static ParallelAnimation rotateValues(View view, int duration, float ... values) {
		view.setPivotX(view.getWidth() / 2);
		view.setPivotY(view.getHeight() / 2);
		ObjectAnimator rotationAnimator = ObjectAnimator.ofFloat(view, "rotation", values);
		rotationAnimator.setDuration(duration);
		rotationAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
		return new ParallelAnimation(rotationAnimator, view);
	}

	public static ParallelAnimation hidePart(View view) {
		return new ParallelAnimation(R.animator.part_hide, view);
	}

	public static ParallelAnimation fadeScaleSequence(View view, float endAlpha, float endX, float endY, int duration) {
		ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", view.getAlpha(), endAlpha);
		ObjectAnimator xScaleAnimator = ObjectAnimator.ofFloat(view, "scaleX", view.getScaleX(), endX);
		ObjectAnimator yScaleAnimator = ObjectAnimator.ofFloat(view, "scaleY", view.getScaleY(), endY);
		view.setPivotX(view.getWidth() / 2);
		view.setPivotY(view.getHeight() / 2);

		AnimatorSet set = new AnimatorSet();
		set.playTogether(alphaAnimator, xScaleAnimator, yScaleAnimator);
		set.setDuration(duration);

		return new ParallelAnimation(set, view);
	}

	/**
	 * Builds a two-phase endless loop that moves only the first and the last child, each by step
	 * pixels. Step is the first child's width times slideTo.
	 */
	public static LoopingAnimation slideChildren(ViewGroup container, int duration, float slideTo) {

		List<Playable> animations = new ArrayList<Playable>();

		View[] views = new View[container.getChildCount()];
		for (int i = 0; i < views.length; i++) {
			views[i] = container.getChildAt(i);
		}
		
		if(views.length > 0) {
			float step = views[0].getWidth() * slideTo;
			// Both animators are created on the first child, but ParallelAnimation retargets b1 to
			// the last child.
			ObjectAnimator b0 = ObjectAnimator.ofFloat(views[0], View.TRANSLATION_X, -step, 0);
			ObjectAnimator b1 = ObjectAnimator.ofFloat(views[0], View.TRANSLATION_X, 0, step);
			b0.setDuration(duration);
			b1.setDuration(duration);
			// Phase one: the first child slides in from -step to 0, and the last child follows
			// half a duration later, moving out from 0 to step.
			animations.add(new ParallelAnimation(new ObjectAnimator[] { b0, b1 }, new View[] { views[0],
					views[views.length - 1] }, new int[] { 0, duration / 2 }));

			b0 = ObjectAnimator.ofFloat(views[0], View.TRANSLATION_X, 0, -step);
			b1 = ObjectAnimator.ofFloat(views[0], View.TRANSLATION_X, step, 0);
			b0.setDuration(duration);
			b1.setDuration(duration);
			// Phase two reverses phase one: the last child returns at once, and the first child
			// leaves half a duration later.
			animations.add(new ParallelAnimation(new ObjectAnimator[] { b0, b1 }, new View[] { views[0],
					views[views.length - 1] }, new int[] { duration / 2, 0 }));
		}

		// An empty container gives a loop with no steps.
		return new LoopingAnimation(animations);
	}
}
