package com.galrorix.cards.solitaire.domain.solitaire;

/**
 * Candidate move of a column's single face-up card onto its suit's foundation pile.
 */
public class SingleCardMove extends CardMove {

    public int suit;
    public Foundation foundation;
    public int pileIndex;
    public TableauColumn source;
    public int nextRank;
    public final int amount;

    private SingleCardMove(Foundation foundation,
                           int pileIndex,
                           TableauColumn source) {
        this.foundation = foundation;
        this.pileIndex = pileIndex;
        this.source = source;
        // amount is computed before refresh and needs a non-empty foundation pile, which tryCreate
        // checks.
        amount = computeAmount();

        refresh();
    }

    public static SingleCardMove tryCreate(Foundation foundation,
                                           TableauColumn source,
                                           boolean requireFlip) {
        Card top = source.getTopCard();
        // Rejected when the column has no hidden cards and is empty or requireFlip, when it
        // has other than one face-up card, or when the suit's pile is empty.
        if ((source.getHiddenCount() <= 0 && (source.getCardCount() <= 0 || requireFlip)) ||
                source.getFaceUpCount() != 1 ||
                foundation.topAt(top.suit) == null) {
            return null;
        }

        return new SingleCardMove(foundation, top.suit, source);
    }

    private void refresh() {
        suit = pileIndex;
        // After the ace, the next rank wraps to 0, the two.
        if (foundation.topAt(pileIndex).rank == 12) {
            nextRank = 0;
        } else {
            nextRank = foundation.topAt(pileIndex).rank + 1;
        }
    }

    private int computeAmount() {
        Card target = foundation.topAt(pileIndex);
        Card sourceTop = source.getTopCard();
        // Counts the ranks still missing between them: a top ace with a source of rank 4 gives 4;
        // a top of rank 2 with a source of rank 4 gives 1.
        return target.rank == 12 ? sourceTop.rank : sourceTop.rank - target.rank - 1;
    }

    @Override
    public int getAmount() {
        return amount;
    }

    @Override
    public boolean accepts(Card target) {
        return target.rank == nextRank && target.suit == suit;
    }

    @Override
    public boolean differsFrom(TableauColumn source) {
        return this.source != source;
    }

    @Override
    public int getTargetPile() {
        return Move.PF_FOUNDATION;
    }

    @Override
    public void advance(Card target) {
        if (accepts(target)) {
            // Advances only for an accepted card, e.g. nextRank 3 becomes 4.
            nextRank = target.rank + 1;
        }
    }

    @Override
    public int getKind() {
        return 1;
    }

    @Override
    public int scoreFor(Card source) {
        // Cards from the waste zone score as WASTE_TO_FOUNDATION, others as TABLEAU_TO_FOUNDATION.
        return source.zone == Move.Z_WASTE ? Move.T_WASTE_TO_FOUNDATION : Move.T_TABLEAU_TO_FOUNDATION;
    }

    @Override
    public String toString() {
        String foundationString = nextRank + ":" + suit;
        String sourceString = source.getTopCard() == null ? "[]" : source.getTopCard().toString();
        return String.format("[%d]=%d=<%d> (%s==%s)", pileIndex, amount, source.index, foundationString, sourceString);
    }
}
