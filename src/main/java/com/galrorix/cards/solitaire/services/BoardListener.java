package com.galrorix.cards.solitaire.services;

public interface BoardListener {

    void onReset();

    void setStateListener(StateCallback callback);

    void dismiss(boolean animate);

    /**
     * Asks to show bubble id after delayMs for durationMs (0: until tapped); the answer comes back
     * through the callback.
     */
    void showBubble(int id, int durationMs, int delayMs, MoveCallback callback);

    interface MoveCallback {
        void onResult(int id, boolean leftTap, String text);
    }

    interface StateCallback {
        void onState(int id, boolean visible);
    }
}
