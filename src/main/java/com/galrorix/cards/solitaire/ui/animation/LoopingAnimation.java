/*
 * Plays a list of Playables over and over. The constructor links each step to the next and the
 * last step back to the first, forming a ring. play starts the first step, and each step then
 * starts its successor. Appending or merging is refused with a warning. cancel breaks the ring
 * before stopping the steps.
 */
package com.galrorix.cards.solitaire.ui.animation;

import android.animation.Animator;
import android.util.Log;

import com.galrorix.cards.solitaire.ui.animation.ParallelAnimation.AnimationEndListener;

import java.util.ArrayList;
import java.util.List;

public class LoopingAnimation implements Animator.AnimatorListener, Playable {

    private List<Playable> steps;
    private AnimationEndListener finishListener;
    private AnimationEndListener endListener;

    public LoopingAnimation(List<Playable> chain) {
        // The steps are copied into a new list, but the linking below uses the caller's Playable
        // objects themselves.
        steps = new ArrayList<>(chain);
        if (chain.size() > 0) {
            Playable last = chain.get(0);
            for (int i = 1; i < chain.size(); ++i) {
                last.playNext(chain.get(i));
                last = chain.get(i);
            }
            // Closing the ring is what makes the sequence repeat; a single step is linked to
            // itself.
            last.playNext(chain.get(0));
        }
    }

    @Override
    public Playable playNext(Playable next) {
        Log.w("SOL", "loop animation cannot play next");
        return null; // loop, no next
    }

    @Override
    public void setFinishListener(AnimationEndListener finishListener) {
        this.finishListener = finishListener;
    }

    @Override
    public Playable playWith(ParallelAnimation next) {
        Log.w("SOL", "loop animation cannot play with");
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

        // At least one step is required here, since get(0) is called on the list.
        if (steps.get(0) != null) {
            // The finish listener is set on the last step, so it runs at the end of each round of
            // the loop.
            steps.get(steps.size() - 1).setFinishListener(finishListener);
            steps.get(0).play(this.endListener);
        } else {
            onAnimationEnd(null);
        }
    }

    @Override
    public void cancel() {
        // Cancelling an Android animator also reports it as ended, which would start the next
        // step. Clearing each step's next first stops the loop from restarting itself.
        for (Playable s : steps) {
            s.playNext(null);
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
