/*
 * Holds one pile's cards in a raw list, writing its pile id into each card's zone as cards are
 * added and treating the end of the list as the top.
 */
package com.galrorix.cards.solitaire.domain.solitaire;

import java.util.ArrayList;
import java.util.Collection;

public class SolitaireList extends ArrayList {

    private int pileId;

    public SolitaireList(int pileId) {
        super();
        this.pileId = pileId;
    }

    public Card peekTop() {
        return peekFromTop(0);
    }

    public Card peekFromTop(int offset) {
        // Offset 0 is the last element; offsets past the bottom give null.
        final int target = size() - 1 - offset;
        return target >= 0 ? (Card) get(target) : null;
    }

    public void insertCard(int location, Card value) {
        super.add(location, value);
        value.zone = this.pileId;
    }

    public void addAllCards(Collection<Card> values) {
        // The bulk add does not set zones, so the loop stamps each card afterwards.
        super.addAll(values);
        for (Card card : values) {
            card.zone = pileId;
        }
    }

    public boolean addCard(Card value) {
        if (super.add(value)) {
            value.zone = this.pileId;
            return true;
        }
        return false;
    }

    /**
     * Plain add calls go through the zone-setting methods; a non-Card value throws
     * ClassCastException.
     */
    @Override
    public void add(int index, Object value) {
        insertCard(index, (Card) value);
    }

    @Override
    public boolean add(Object value) {
        return addCard((Card) value);
    }

    public Card removeTop() {
        int target = size() - 1;
        if (target >= 0) {
            return (Card) remove(target);
        }
        return null;
    }
}
