/*
 * Declares a pending move: its card count, target pile and kind, which card it accepts next, and
 * each card's scoring type.
 */
package com.galrorix.cards.solitaire.domain.solitaire;

public abstract class CardMove {
    public abstract int getAmount();

    public abstract boolean accepts(Card card);

    public abstract boolean differsFrom(TableauColumn column);

    public abstract int getTargetPile();

    public abstract void advance(Card card);

    public abstract int getKind();

    public abstract int scoreFor(Card card);
}
