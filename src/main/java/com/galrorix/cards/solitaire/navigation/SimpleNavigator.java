/*
 * Keeps the current screen name and a map of registered actions keyed "from->to", and turns each
 * accepted navigation request into a one-step TransitionChain. The chain is posted to a
 * main-looper Handler. When the post fires, before-listeners run, currentScreen switches and the
 * action starts. The action's completion callback then notifies after-listeners and finally the
 * caller's callback. Only one chain may be unfinished at a time: requests made while one is,
 * requests for the current screen and requests without a registered action all call the caller's
 * callback at once without notifying listeners.
 */
package com.galrorix.cards.solitaire.navigation;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SimpleNavigator implements Navigator {

    private String currentScreen;

    /**
     * Bound to the main looper in the constructor, so scheduled transitions run on the main
     * thread.
     */
    private Handler handler;
    private HashMap<String, TransitionAction> transitions = new HashMap<>();
    private List<NavigationListener> listeners;
    /**
     * Last chain created; isInTransit reads it, so it decides whether new requests are accepted.
     */
    private TransitionChain transition;

    public SimpleNavigator(Context context, String screen) {

        currentScreen = screen;
        handler = new Handler(context.getMainLooper());
        listeners = new ArrayList<>();
    }

    /**
     * Decorates the caller's callback so after-listeners hear the destination before the caller is
     * told the move is done.
     */
    private TransitionAction.Callback wrapCallback(final String screen, final TransitionAction.Callback callback){

        return new TransitionAction.Callback() {

            @Override
            public void onDone() {

                notifyListeners(screen, false);
                if (callback != null) {
                    callback.onDone();
                }
            }
        };
    }

    /**
     * Only a direct from->to registration is looked up, so a chain built here holds at most one
     * step.
     */
    private TransitionChain createChain(String from, String to, Object[] args, TransitionAction.Callback callback){

        TransitionChain chain = new TransitionChain(args, callback);
        // find the corresponding transition functor
        TransitionAction action = transitions.get(transitionKey(from, to));
        // add it to the chain
        if (action != null) {
            chain.addStep(from, to, action);
        }
        // if the transition does not exist, the chain stays empty

        // return the chain
        return chain;
    }

    /**
     * For example, "menu" and "game" give the key "menu->game"; registerTransition and createChain
     * both build keys here so lookups match.
     */
    private String transitionKey(String from, String to) {

        return String.format("%s->%s", from, to);
    }

    private void scheduleTransition(final TransitionChain chain, final String to, boolean reverse, Object[] args, int delay) {

        Log.w("SOL", String.format("%s->%s", currentScreen, to));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // Listeners, the screen update and the action all run when the post fires, delay
                // ms later. currentScreen is set before start(), so a navigation requested by an
                // action that finishes synchronously starts from the new screen.
                notifyListeners(to, true);
                // cache current screen
                currentScreen = to;
                chain.start();
            }
        }, delay);
    }

    /**
     * Each listener call is wrapped separately, so a throwing listener is logged and the rest
     * still run.
     */
    private void notifyListeners(String screen, boolean beforeNavigation){

        if (beforeNavigation) {
            for (NavigationListener item : listeners) {
                try {
                    item.onBeforeNavigation(screen);
                } catch (Exception e) {
                    System.out.println("exception notifying BEFORE navigation listener : " + e.getMessage());
                }
            }
        } else {
            // call all listeners
            for (NavigationListener item : listeners) {
                try {
                    item.onAfterNavigation(screen);
                } catch (Exception e) {
                    System.out.println("exception notifying AFTER navigation listener : " + e.getMessage());
                }
            }
        }
    }

    @Override
    public void addListener(NavigationListener l){

        // A listener already present by equals is not added again, so it is notified once per
        // event.
        if (!listeners.contains(l)){
            listeners.add(l);
        }
    }

    @Override
    public void registerTransition(String from, String to, TransitionAction functor) {

        Log.w("SOL", String.format("registering .. %s->%s", from, to));
        // A second registration for the same pair replaces the first.
        transitions.put(transitionKey(from, to), functor);
    }


    @Override
    public void goToDelayed(String to, boolean reverse, int delay, TransitionAction.Callback callback) {

        // An empty args array rather than null is passed on to the action.
        this.goToWithArgs(to, reverse, delay, new Object[0], callback);
    }

    @Override
    public void goToWithArgs(String to, boolean reverse, int delay, Object[] args, TransitionAction.Callback callback){

        if (!isInTransit()) {
            if (!currentScreen.equals(to)) {
                Log.w("SOL", String.format("going  -> '%s' ", to));
                TransitionAction.Callback wrapped = wrapCallback(to, callback);
                // transition is replaced even when the chain turns out empty; an empty chain
                // counts as finished, so isInTransit stays false.
                transition = createChain(currentScreen, to, args, wrapped);
                if (!transition.isEmpty()) {
                    scheduleTransition(transition, to, reverse, args, delay);
                } else {
                    // Without a registered action the caller's own callback runs, so
                    // after-listeners are not notified.
                    Log.w("SOL", String.format("MISSING transition for '%s' -> '%s' ", "" + currentScreen, to));
                    if (callback != null){
                        callback.onDone();
                    }
                }
            }
            else {
                // currently at the exact screen we are trying to go to, ignore it
                Log.w("SOL", String.format("going  -> '%s' [IGNORED], already there ", to));
                if (callback != null){
                    callback.onDone();
                }
            }
        } else {
            // ignoring this transition request, we are currently in transit
            Log.w("SOL", String.format("skipped going  -> '%s' (in transit)", to));
            if (callback != null){
                callback.onDone();
            }
        }
    }

    @Override
    public void goTo(String to, boolean reverse, TransitionAction.Callback callback) {

        this.goToWithArgs(to, reverse, 0, new Object[0], callback);
    }

    @Override
    public boolean isInTransit() {

        // True from the moment a non-empty chain is created, including the delay before its post
        // fires, until its last step calls back; an action that never calls its callback keeps the
        // navigator in transit and every later request is skipped.
        return (transition != null) && !transition.isFinished();
    }

    @Override
    public boolean isAt(String screen) {

        return currentScreen.equals(screen);
    }

    @Override
    public String getCurrentScreen() {

        return currentScreen;
    }

    @Override
    public void setCurrentScreen(String screen) {

        // Sets the screen directly, without running any action or notifying listeners.
        currentScreen = screen;
    }
}
