package com.galrorix.cards.solitaire.ui.animation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;

import com.galrorix.cards.solitaire.nature.R;

public class ViewAnimations {

	public static ParallelAnimation shake(View v, int time) {
		// Integer division comes before the float conversion. For example, a width of 100 gives
		// 16.
		float delta = v.getWidth() / 6;
		float now = v.getTranslationX();
		// Swings left and right twice, then returns to the starting offset.
		ObjectAnimator nextTranslationAnimation = ObjectAnimator.ofFloat(v,
				"translationX", now, now - delta, now + delta, now - delta, now
						+ delta, now);

		nextTranslationAnimation.setDuration(time);
		return new ParallelAnimation(nextTranslationAnimation, v);
	}

	public static Animator slideToColumnShown(View v, int column,
			int[] translationXTable, int time) {
		// Always ends fully opaque. The current Y is truncated to whole pixels.
		return slideTo(v, translationXTable[column],
				(int) v.getTranslationY(), 1, time);
	}

	public static Animator slideToColumn(View v, int column,
			int[] translationXTable, int time) {
		float endAlpha;
		// A column past the end of the table slides to the last column and fades out. For example,
		// column 9 with 7 entries goes to index 6 with alpha 0. A negative column throws.
		if (translationXTable.length - 1 < column) {
			endAlpha = 0f;
		} else {
			endAlpha = 1f;
		}
		column = Math.min(translationXTable.length - 1, column);

		return slideTo(v, translationXTable[column],
				(int) v.getTranslationY(), endAlpha, time);
	}

	/**
	 * Starts from the view's current translation.
	 */
	public static Animator slideTo(View v, float x, float y, float alpha, int animationTime) {
		return MoveAnimator.moveAndFade(v, v.getTranslationX(),
				v.getTranslationY(), x, y, alpha, animationTime);
	}

	/**
	 * Starts from the current alpha, so a half-faded view goes on from there.
	 */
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
	 * gamePanel must contain all three ids. A missing child gives a null target, and loading the
	 * animator then throws on getContext.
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
}
