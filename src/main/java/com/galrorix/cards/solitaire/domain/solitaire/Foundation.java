/*
 * Keeps four suit piles as fixed arrays with counts; each pile starts with the ace (rank 12) and
 * then rises from rank 0 through 11. canPlace tests one card, tryPlace also pushes it, and
 * isValidRun checks whether a column's whole face-up run could go up in sequence, using tempCounts
 * as scratch so the real piles stay unchanged.
 */
package com.galrorix.cards.solitaire.domain.solitaire;

public class Foundation {
    private Card[][] cards;
    private int[] counts;
    private int[] tempCounts;

    public Foundation() {
        cards = new Card[4][52];
        counts = new int[4];
        tempCounts = new int[4];
    }

    /**
     * base tests a card as if base more cards of its suit were already stacked; 0 means a normal
     * placement. Only cards with faceDown false pass.
     */
    private boolean canStackOn(Card card, int base) {
        boolean result = false;
        if (!card.faceDown) {
            Card topCard = topAt(card.suit);
            // Example: with a top of rank 2 and base 1, rank 4 passes since 4 - 2 = 1 + 1; with an
            // empty pile and base 1, rank 0 passes, as an ace is assumed.
            if (topCard == null && card.rank == 12 && base == 0 ||
                    topCard == null && card.rank == base - 1 ||
                    topCard != null && topCard.rank == 12 && card.rank == base ||
                    topCard != null && card.rank - topCard.rank == base + 1) {
                result = true;
            }

        }
        return result;
    }

    private void push(Card card) {
        card.zone = Move.Z_FOUNDATION;
        // No check of its own; only tryPlace calls it, after canPlace succeeds.
        cards[card.suit][counts[card.suit]] = card;
        counts[card.suit]++;
    }

    public Card pop(int index) {
        Card card = topAt(index);
        if (card != null) {
            // Only the count drops; the slot keeps its reference until a later push overwrites it.
            counts[index]--;
        }
        return card;
    }

    public boolean isComplete() {
        return counts[0] == 13 && counts[1] == 13 && counts[2] == 13 && counts[3] == 13;
    }

    public boolean canPlace(Card target) {
        return canStackOn(target, 0);
    }

    public boolean isValidRun(TableauColumn source) {
        boolean isValid = false;
        tempCounts[0] = 0;
        tempCounts[1] = 0;
        tempCounts[2] = 0;
        tempCounts[3] = 0;

        int acceptedCount = 0;
        // Stops at the first face-up card that cannot follow; a column with zero face-up cards
        // counts as valid.
        for (int i = source.getHiddenCount(); i < source.getHiddenCount() + source.getFaceUpCount(); ++i) {
            Card card = source.getCardAt(i);
            if (canStackOn(card, tempCounts[card.suit])) {
                acceptedCount++;
                tempCounts[card.suit]++;
            } else {
                break;
            }
        }
        if (acceptedCount == source.getFaceUpCount()) {
            isValid = true;
        }

        return isValid;
    }

    public int countAt(int index) {
        return counts[index];
    }

    public boolean tryPlace(Card card) {
        boolean placeable = canPlace(card);
        if (placeable) {
            push(card);
        }
        return placeable;
    }

    public Card topAt(int index) {
        return counts[index] > 0 ? cards[index][counts[index] - 1] : null;
    }
}
