package com.galrorix.cards.solitaire.services;

public interface BoardListener {

    void onReset();

    void setStateListener(StateCallback callback);

    void setEnabled(boolean value);

    /**
     * Asks to move a number of cards from one position to another; the outcome comes back through
     * the callback.
     */
    void requestMove(int from, int to, int cards, MoveCallback callback);

    interface MoveCallback {
        void onResult(int rule, boolean success, String message);
    }

    interface StateCallback {
        void onState(int rules, boolean isComplete);
    }
}
