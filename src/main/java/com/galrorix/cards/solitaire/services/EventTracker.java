package com.galrorix.cards.solitaire.services;

import com.galrorix.cards.solitaire.domain.c.Pair2;

public interface EventTracker {

    /**
     * Logs an action name with any number of key-value arguments.
     */
    void logEvent(String action, Pair2<String, ?>... args);
}
