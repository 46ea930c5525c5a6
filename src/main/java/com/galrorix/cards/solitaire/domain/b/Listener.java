package com.galrorix.cards.solitaire.domain.b;

import java.util.List;

/**
 * save writes the pairs of every store in the list; restore reads them back into the stores.
 */
public interface Listener {

    void save(List<PairStore> stores);
    void restore(List<PairStore> stores);
}
