/*
 * Declares one call sending a message picked by integer type, with key-value extras.
 */
package com.galrorix.cards.solitaire.services;

import com.galrorix.cards.solitaire.domain.c.Pair;

import java.util.List;

public interface MessageSender {

    void sendMessage(final int type, final List<Pair<String, Object>> extra);
}
