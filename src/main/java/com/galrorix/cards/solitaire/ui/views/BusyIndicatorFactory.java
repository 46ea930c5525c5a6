/*
 * Builds busy-state animations for a view by inflating a rotation or a glow animator resource.
 * Each method picks the endless or the single-run variant, targets it at the view and wraps both
 * in a ParallelAnimation that callers play and cancel.
 */
package com.galrorix.cards.solitaire.ui.views;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.view.View;

import com.galrorix.cards.solitaire.nature.R;
import com.galrorix.cards.solitaire.ui.animation.ParallelAnimation;

public class BusyIndicatorFactory
{
    public static ParallelAnimation createRotateIndicator(View theView, boolean infLoop)
    {
        Animator animator;

        if(infLoop)
            animator = AnimatorInflater.loadAnimator(
                theView.getContext(),
                R.animator.ani_rotate_infinite_loop);
        else
            animator = AnimatorInflater.loadAnimator(
                theView.getContext(),
                R.animator.ani_rotate_once);

        // Inflated animators have no target, so the view must be bound before the wrapper plays
        // it; the glow method repeats these steps.
        animator.setTarget(theView);
        return new ParallelAnimation(animator, theView);
    }

    public static ParallelAnimation createGlowIndicator(View theView, boolean infLoop)
    {
        Animator animator;

        if(infLoop)
            animator = AnimatorInflater.loadAnimator(
                theView.getContext(),
                R.animator.ani_glow_infinite_loop);
        else
            animator = AnimatorInflater.loadAnimator(
                theView.getContext(),
                R.animator.ani_glow_once);

        animator.setTarget(theView);
        return new ParallelAnimation(animator, theView);
    }


}
