/*
 * Models a card by suit 0 to 3 and rank 0 to 12, where rank 0 is a two and 12 an ace, plus mutable
 * zone, face and stack-order state. Static helpers parse and encode cards in a rank:suit form or a
 * two-character suit-then-rank form, and flip notifies an optional listener.
 */
package com.galrorix.cards.solitaire.domain.solitaire;

public class Card {

    public String label;
    public boolean selected = false;
    public final int suit;
    public final int rank;
    public int zone;
    public boolean faceDown;
    public int stackOrder;
    private FlipListener flipListener;

    public Card(int suit, int rank) {
        this(suit, rank, 0);
    }

    public Card(int suit, int rank, int stackOrder) {
        this(suit, rank, stackOrder, false);
    }
    public Card(int suit, int rank, int stackOrder, boolean faceDown) {
        this.faceDown = faceDown;
        this.stackOrder = stackOrder;
        if (suit < 0 || suit > 3) {
            throw new IllegalArgumentException(String.format("invalid color number '%d'", suit));
        }
        if (rank < 0 || rank > 12) {
            throw new IllegalArgumentException(String.format("invalid card number '%d'", rank));
        }
        this.suit = suit;
        this.rank = rank;
        this.label = computeLabel();
    }

    public static Card parse(String data) {
        String[] values;
        // A colon after the first character selects rank:suit, so "X:2" gives rank 8, suit 2;
        // otherwise "2X" reads suit 2, then rank 8.
        boolean invertOrder = data.indexOf(":") > 0;
        if (invertOrder) {
            values = data.split(":");
            return Card.of(values[0], Integer.parseInt(values[1]));
        }
        return Card.of(data.substring(1), Integer.parseInt(data.substring(0, 1)));
    }

    public static Card of(String c, int suit) {
        return create(c, suit, false);
    }
    public static Card create(String c, int suit, boolean faceDown) {
        int rank = rankValue(c);
        // Suit is reduced modulo 4, so 5 becomes 1; a negative suit stays negative and the
        // constructor throws.
        Card card = new Card(suit % 4, rank);
        card.faceDown = faceDown;
        return card;
    }
    public static String encode(int cardIndex) {
        // The index packs rank * 4 + suit: index 45 gives rank 11, suit 1, encoded "K:1".
        int rank = cardIndex / 4;
        int suit = cardIndex % 4;
        return Card.rankLabel(rank, true) + ":" + suit;
    }
    /**
     * With compact, rank 8 is "X", so every label is one character, as the two-character deck
     * format needs. Values above 12 give "".
     */
    public static String rankLabel(int i, boolean compact) {
        String text = "";
        if (i <= 7) {
            text = "" + (i + 2);
        }
        else if (i == 8) {
            text = compact ? "X" : "10";
        }
        if (i == 9) text = "J";
        if (i == 10) text = "Q";
        if (i == 11) text = "K";
        if (i == 12) text = "A";
        return text;
    }

    public static int rankValue(String c) {
        int rank = -1;
        try {
            // Numbers map to their value minus 2, so "2" gives 0 and "10" gives 8; out-of-range
            // results pass here and the constructor rejects them.
            rank = Integer.parseInt(c) - 2;
        }
        catch (Exception inne) {
            // Only non-numeric text reaches these letter checks; anything unmatched throws.
            if (c.equals("X")) rank = 8;
            else if (c.equals("J")) rank = 9;
            else if (c.equals("Q")) rank = 10;
            else if (c.equals("K")) rank = 11;
            else if (c.equals("A")) rank = 12;
            else {
                throw new IllegalArgumentException(String.format("could not create card from '%s'", c));
            }
        }
        return rank;
    }

    public int distanceTo(Card below) {
        // Counts the ranks strictly between this card and below when there is at least one and the
        // rank and suit parities either both match or both differ; example: rank 7 suit 0 over
        // rank 3 suit 0 gives 7 - 3 - 1 = 3, otherwise the result is -1.
        boolean hasGap = rank > below.rank + 1;
        boolean paritiesAlign = ((rank % 2 == below.rank % 2) && (suit % 2 == below.suit % 2) || (rank % 2 != below.rank % 2) && (suit % 2 != below.suit % 2));
        return hasGap && paritiesAlign ? rank - below.rank - 1 : -1;
    }

    public void setFlipListener(FlipListener listener) {
        flipListener = listener;
    }

    /**
     * The listener runs after the change and receives the new faceDown value.
     */
    public boolean flip() {
        faceDown = !faceDown;
        if (flipListener != null) {
            flipListener.onFlip(faceDown);
        }
        return faceDown;
    }

    public boolean isRed() {
        // Even suits, 0 and 2, count as red.
        return suit % 2 == 0;
    }

    public String computeLabel() {
        String text = "";
        // Unlike rankLabel, rank 8 here always gives "10".
        if (rank <= 8) {
            text = "" + (rank + 2);
        }
        else {
            if (rank == 9) text = "J";
            if (rank == 10) text = "Q";
            if (rank == 11) text = "K";
            if (rank == 12) text = "A";
        }
        return text;
    }

    @Override
    public boolean equals(Object o) {
        // Only suit and rank count; zone, face and stack order are ignored.
        return suit == ((Card) o).suit && rank == ((Card) o).rank;
    }

    @Override
    public String toString() {
        return Card.rankLabel(rank, true) + ":" + suit;
    }

    public interface FlipListener {
        void onFlip(boolean faceDown);
    }
}
