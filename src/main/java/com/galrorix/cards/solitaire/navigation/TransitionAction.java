/*
 * An action that moves between two screens, with completion signalled through Callback.onDone.
 */
package com.galrorix.cards.solitaire.navigation;

public interface TransitionAction {

    interface Callback {
        void onDone();
    }

    void execute(String from, String to, Object[] opts);

    // contract, calls callback when done
    void executeThen(String from, String to, Object[] opts, Callback callback);
}
