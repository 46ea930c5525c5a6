/*
 * Contract for chainable animations: link a following animation, attach listeners, merge parallel
 * parts, start and cancel.
 */
package com.galrorix.cards.solitaire.ui.animation;

import com.galrorix.cards.solitaire.ui.animation.ParallelAnimation.AnimationEndListener;

public interface Playable {

    Playable playNext(Playable next);

    void setFinishListener(AnimationEndListener finishListener);

    Playable playWith(ParallelAnimation next);

    void play();

    void play(final AnimationEndListener endListener);

    void cancel();
}
