package com.galrorix.cards.solitaire.domain.b;

import java.util.List;

/**
 * Each call carries a list of every store added or removed.
 */
public interface Listener {

    void onAdded(List<PairStore> added);
    void onRemoved(List<PairStore> removed);
}
