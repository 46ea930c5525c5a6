/*
 * Builds one AnimatorSet that moves a view's translation between two points over the given
 * milliseconds. An alpha tween is added only when the target alpha differs from the view's alpha
 * at build time.
 */
package com.galrorix.cards.solitaire.ui.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

public class MoveAnimator {

	public static Animator moveAndFade(View v, float fromX, float fromY, float toX,
			float toY, float toAlpha, int time) {

		ObjectAnimator xAnim = ObjectAnimator.ofFloat(v, "translationX", fromX, toX);
		ObjectAnimator yAnim = ObjectAnimator.ofFloat(v, "translationY", fromY, toY);
		ObjectAnimator alphaAnim = null;

		// This is an exact float comparison against the alpha when the animator is built, not when
		// it starts.
		if (v.getAlpha() != toAlpha) {
			alphaAnim = ObjectAnimator.ofFloat(v, "alpha", v.getAlpha(), toAlpha);
		}

		AnimatorSet result = new AnimatorSet();
		if (alphaAnim != null) {
			result.playTogether(xAnim, yAnim, alphaAnim);
		} else {
			result.playTogether(xAnim, yAnim);
		}
		result.setDuration(time);
		return result;
	}
}
