/*
 * Defers building an animation until it is played. play asks the host Task for a Playable through
 * compute(), then hands it the stored finish listener, next animation and end listener and starts
 * it. playNext and setFinishListener therefore only affect plays made after they are called.
 * cancel acts on the animation built by the latest play.
 */
package com.galrorix.cards.solitaire.ui.animation;

import android.animation.Animator;

import com.galrorix.cards.solitaire.support.Task;
import com.galrorix.cards.solitaire.ui.animation.ParallelAnimation.AnimationEndListener;

public class AnimationPlayer implements Animator.AnimatorListener, Playable {

	private Playable nextAnimation;
	private AnimationEndListener finishListener;
	private AnimationEndListener endListener;
	private Task host;
	private Playable activeAnimation;

	public AnimationPlayer(Task host) {
		this.host = host;
	}

	@Override
	public Playable playNext(Playable next) {
		this.nextAnimation = next;
		return next;
	}

	@Override
	public void setFinishListener(AnimationEndListener finishListener) {
		this.finishListener = finishListener;
	}

	@Override
	public Playable playWith(ParallelAnimation next) {
		return null;
	}

	@Override
	public void play() {
		play(null);
	}

	@Override
	public void play(final AnimationEndListener endListener) {
		// A null listener keeps the one stored earlier, so play() reuses the last end listener.
		if (endListener != null) {
			this.endListener = endListener;
		}

		// The host's result is cast, so compute() must return a Playable or null.
		activeAnimation = (Playable) host.compute();

		if (activeAnimation != null) {
			activeAnimation.setFinishListener(finishListener);
			activeAnimation.playNext(nextAnimation);
			activeAnimation.play(this.endListener);
		} else {
			onAnimationEnd(null);
		}
	}

	@Override
	public void cancel() {
		if (activeAnimation != null)
			activeAnimation.cancel();
	}

	@Override
	public void onAnimationCancel(Animator animation) {
	}

	@Override
	public void onAnimationEnd(Animator animation) {
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
	}

	@Override
	public void onAnimationStart(Animator animation) {
	}

}
