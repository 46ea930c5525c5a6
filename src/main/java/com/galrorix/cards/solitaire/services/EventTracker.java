/*
 * Declares one call that records a named action with key-value arguments.
 */
package com.galrorix.cards.solitaire.services;

import com.galrorix.cards.solitaire.domain.c.Pair;

public interface EventTracker {

    void logEvent(String action, Pair<String, ?>... args);
}
