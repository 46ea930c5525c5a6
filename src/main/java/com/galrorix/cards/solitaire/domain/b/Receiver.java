/*
 * Takes a PairStore handed to it by a caller.
 */
package com.galrorix.cards.solitaire.domain.b;

public interface Receiver {
    void receive(PairStore store);
}
