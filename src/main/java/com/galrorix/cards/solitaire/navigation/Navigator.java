/*
 * Navigation between named screens: actions are registered per from/to pair, and the goTo variants
 * request a move with an optional delay and arguments, reporting completion through a callback
 * while registered listeners observe the move.
 */
package com.galrorix.cards.solitaire.navigation;

public interface Navigator {

    void addListener(NavigationListener l);

    void registerTransition(String from, String to, TransitionAction functor);
    void goToDelayed(String to, boolean reverse, int delay, TransitionAction.Callback callback);
    void goToWithArgs(String to, boolean reverse, int delay, Object[] args, TransitionAction.Callback callback);
    void goTo(String to, boolean reverse, TransitionAction.Callback callback);
    boolean isInTransit();
    boolean isAt(String screen);

    String getCurrentScreen();
    void setCurrentScreen(String screen);
}
