/*
 * Holds a list of string-keyed pairs that callers read or replace wholesale.
 */
package com.galrorix.cards.solitaire.domain.b;

import com.galrorix.cards.solitaire.domain.c.Pair;

import java.util.List;

public interface PairStore {
    List<Pair<String, Object>> getPairs();
    void replace(List<Pair<String, Object>> pairs);
}
