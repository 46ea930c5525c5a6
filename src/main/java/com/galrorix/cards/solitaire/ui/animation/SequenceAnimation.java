/*
 * Runs Playables one after another. The list constructor links each step to the following one
 * through playNext, and play starts the first step. The end listener is passed to the first step
 * and travels along the chain. The finish listener is set on the last step, so it runs once the
 * sequence is done.
 */
package com.galrorix.cards.solitaire.ui.animation;

import android.animation.Animator;

import com.galrorix.cards.solitaire.ui.animation.ParallelAnimation.AnimationEndListener;

import java.util.ArrayList;
import java.util.List;

public class SequenceAnimation implements Animator.AnimatorListener, Playable{

    private List<Playable> steps;
    private AnimationEndListener finishListener;
    private AnimationEndListener endListener;
    
    public SequenceAnimation(Playable a, Playable b) {
        steps = new ArrayList<>();
        steps.add(a);
        steps.add(b);
    }
    
    public SequenceAnimation(List<Playable> steps) {
        // The caller's list itself is kept, not a copy.
        this.steps = steps;
        for (int i = 1; i < steps.size(); ++i) {
            steps.get(i - 1).playNext(steps.get(i));
        }
    }
    
    @Override
    public Playable playNext(Playable next) {
        if (steps.get(0) != null) {
            steps.get(steps.size() - 1).playNext(next);
        }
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
        if (endListener != null) {
            this.endListener = endListener;
        }
        
        if (steps.get(0) != null) {
            steps.get(steps.size() - 1).setFinishListener(finishListener);
            steps.get(0).play(this.endListener);
        } else {
            // With a null first step nothing plays, and only the finish listener is told.
            if (finishListener != null) {
                finishListener.onAnimationFinished();
            }
        }
    }

    @Override
    public void cancel() {
        for (Playable s : steps) {
            s.cancel();
        }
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
