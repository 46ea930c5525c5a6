/*
 * Plays an array of Animators together and chains on to further Playables. Each play wraps the
 * animators in a new AnimatorSet that reports back to this object. When the set ends, the per-link
 * finish listener runs, then either the next Playable starts and receives the end listener, or the
 * end listener fires. Along a chain, the end listener is therefore passed down to the last link
 * and fires only there. The constructors either inflate animator resources or take ready
 * animators, and give each one its target and start delay.
 */
package com.galrorix.cards.solitaire.ui.animation;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.view.View;

import java.util.List;

public class ParallelAnimation implements Animator.AnimatorListener, Playable {

    private Playable nextAnimation;
    private AnimationEndListener finishListener;
    private AnimationEndListener endListener;
    
    Animator[] animators;
    AnimatorSet animatorSet;
    
    /**
     * Empty instance from create(); playing it skips straight to the end handling on the same
     * call.
     */
    ParallelAnimation() {
        animators = new Animator[0];
    }
    
    public ParallelAnimation(int animId, View target) {
        animators = new Animator[1];
        animators[0] = loadAnimator(animId, target, 0);
    }

    public ParallelAnimation(Animator anim, View target) {
        animators = new Animator[1];
        animators[0] = prepareAnimator(anim, target, 0);
    }

    /**
     * The three lists are read by the same index, so targets and delays need at least as many
     * entries as animators.
     */
    public ParallelAnimation(List<Animator> animators, List<View> targets, List<Integer> delays) {
        this.animators = new Animator[animators.size()];
        for (int i = 0; i < this.animators.length; ++i) {
            this.animators[i] = prepareAnimator(animators.get(i), targets.get(i), delays.get(i));
        }
    }

    public ParallelAnimation(int[] animIds, View[] targets, int[] delays) {
        animators = new Animator[animIds.length];
        for (int i = 0; i < animIds.length; ++i) {
            animators[i] = loadAnimator(animIds[i], targets[i], delays[i]);
        }
    }

    public ParallelAnimation(Animator[] animators, View[] targets, int[] delays) {
        this(animators, targets, delays, 0);
    }

    /**
     * The first offset entries are skipped. For example, 5 animators with offset 2 keep those at
     * indexes 2 to 4, each with its own target and delay.
     */
    public ParallelAnimation(Animator[] animators, View[] targets, int[] delays, int offset) {
        this.animators = new Animator[animators.length - offset];
        for (int i = offset; i < animators.length; ++i) {
            this.animators[i - offset] = prepareAnimator(animators[i], targets[i], delays[i]);
        }
    }

    private Animator loadAnimator(int animId, View target, int delay) {
        // Inflating uses the target's Context, so the target must not be null.
        Animator result = AnimatorInflater.loadAnimator(target.getContext(), animId);
        return prepareAnimator(result, target, delay);
    }

    /**
     * The target set here replaces any target the animator already had, and the delay is in
     * milliseconds.
     */
    private Animator prepareAnimator(Animator anim, View target, int delay) {
        anim.setStartDelay(delay);
        anim.setTarget(target);
        return anim;
    }

    public static ParallelAnimation create() {
        return new ParallelAnimation();
    }

    /**
     * Only the animators are merged; the finish listener, end listener and next link of the
     * appended animation are ignored. Both objects then share the same Animator instances.
     */
    public ParallelAnimation append(ParallelAnimation next) {
        Animator[] newAnims = new Animator[this.animators.length + next.animators.length];
        System.arraycopy(this.animators, 0, newAnims, 0, this.animators.length);
        System.arraycopy(next.animators, 0, newAnims, this.animators.length, next.animators.length);
        this.animators = newAnims;
        return this;
    }

    @Override
    public Playable playNext(Playable next) {
        this.nextAnimation = next;
        return nextAnimation;
    }

    @Override
    public void setFinishListener(AnimationEndListener finishListener) {
        this.finishListener = finishListener;
    }

    @Override
    public Playable playWith(ParallelAnimation next) {
        return append(next);
    }

    @Override
    public void play() {
        play(null);
    }

    @Override
    public void play(final AnimationEndListener endListener) {
        // A null argument keeps the end listener stored by an earlier play.
        if (endListener != null) {
            this.endListener = endListener;
        }

        if (animators != null && animators.length > 0) {
            // A fresh set on every play lets the same object be played again, for example as part
            // of a loop.
            animatorSet = new AnimatorSet();
            animatorSet.addListener(this);
            animatorSet.playTogether(animators);
            animatorSet.start();
        } else {
            // With no animators, the finish listener, the next link or the end listener runs at
            // once, without waiting for a frame.
            onAnimationEnd(null);
        }
    }

    @Override
    public void cancel() {
        // Only the set from the latest play is cancelled. Android then reports it as ended as
        // well, which runs onAnimationEnd.
        if (animatorSet != null)
                animatorSet.cancel();
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (finishListener != null) {
            finishListener.onAnimationFinished();
        }
        if (nextAnimation != null) { // finish listener of this animation need
                                     // to play before next starts
            nextAnimation.play(endListener);
        } else if (endListener != null) {
            endListener.onAnimationFinished();
        }
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    public interface AnimationEndListener {
        void onAnimationFinished();
    }
}
