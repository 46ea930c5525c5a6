/*
 * Runs its steps in order, passing itself as each step's completion callback, so onDone advances
 * currentIndex and starts the next step. After the last step it calls the callback given at
 * construction. isFinished turns true only once currentIndex passes the last step, which
 * SimpleNavigator uses to tell whether a transition is in progress.
 */
package com.galrorix.cards.solitaire.navigation;

import android.util.Log;

import com.galrorix.cards.solitaire.domain.c.Pair;

import java.util.ArrayList;

public class TransitionChain implements TransitionAction.Callback {

    private int currentIndex = 0;
    private ArrayList<Pair<String[], TransitionAction>> steps = new ArrayList<>();
    private Object[] args;
    private TransitionAction.Callback callback;

    public TransitionChain(Object[] _args, TransitionAction.Callback _callback) {

        args = _args;
        currentIndex = 0;
        callback = _callback;
    }

    private void runStep(int at) {

        String[] key = steps.get(at).key;
        if (at < steps.size()) {
            steps.get(at).value.executeThen(key[0], key[1], args, this);
        } else {
            steps.get(at).value.execute(key[0], key[1], args);
        }
    }

    @Override
    public void onDone() {

        currentIndex++;
        if (currentIndex < steps.size()) {
            runStep(currentIndex);
        } else if (callback != null) {
            callback.onDone();
        }
    }

    public void addStep(String from, String to, TransitionAction functor) {

        // A null functor adds no step, so a chain given only null functors stays empty and reports
        // itself finished.
        if (functor != null){
            steps.add(new Pair<>(new String[]{from, to}, functor));
        } else {
            Log.w("SOL", String.format("%s : missing transition %s->%s",getClass().toString(), "" + from, to));
        }
    }

    public boolean isEmpty() {

        return steps.size() == 0;
    }

    public void start(){

        currentIndex = 0;
        runStep(currentIndex);
    }

    public boolean isFinished() {
        return (currentIndex >= steps.size());
    }
}
