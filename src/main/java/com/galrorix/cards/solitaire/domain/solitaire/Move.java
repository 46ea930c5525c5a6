package com.galrorix.cards.solitaire.domain.solitaire;

/**
 * A single move; its type code also picks the score category in ScoreTracker.
 */
public class Move {
    public static final int T_REVEAL = 100;
    public static final int T_DRAW = 200;
    public static final int T_RESHUFFLE = 450;
    public static final int T_BONUS = 550;
    public static final int T_FOUNDATION_PLACE = 300;
    public static final int T_UNDER_CARD_REVEAL = 900;
    public static final int T_BANK_PLACE = 700;
    public static final int T_BANK_POP = 800;
    public static final int T_TABLEAU_PLACE = 500;
    public static final int T_DEALING = 400;
    public static final int T_PLACE = 600;

    /**
     * Zone and pile-flag values are negative so they never clash with tableau pile indexes, which
     * start at 0. PF_DRAW and Z_STOCK share a value but live in different fields.
     */
    public static final int Z_TABLE = -23;
    public static final int Z_FOUNDATION = -22;
    public static final int Z_STOCK = -21;

    public static final int PF_DRAW = -21;
    public static final int PF_SOURCE = -22;
    public static final int PF_STOCK = -23;

    public final int type;
    public final int amount;
    public final int index;
    public final int fromPile;
    public final int toPile;
    public boolean complete;
    public boolean undo;
    public boolean bonus;

    /**
     * Only reshuffle moves use this form; piles and index are -1 and complete starts false.
     */
    public Move(int type_input, int amount_input) {
        if (type_input != T_RESHUFFLE) {
            throw new IllegalArgumentException("expecting type: DECK_RESHUFFLE, found: " + type_input);
        }
        this.type = type_input;
        this.fromPile = -1;
        this.toPile = -1;
        this.amount = amount_input;
        this.index = -1;
        complete = false;
    }

    public Move(int type_input, int fromPile_input, int toPile_input, int amount_input, int index_input) {
        this(type_input, fromPile_input, toPile_input, amount_input, index_input, false);
    }

    public Move(int type_input, int fromPile_input, int toPile_input, int amount_input, int index_input, boolean undoMove) {
        this.type = type_input;
        this.fromPile = fromPile_input;
        this.toPile = toPile_input;
        this.amount = amount_input;
        this.index = index_input;
        complete = true;
        this.undo = undoMove;
    }

    /**
     * Maps a (from, to) pile pair to a type code, or -1 if the pair is not supported; non-negative
     * values are tableau piles.
     */
    private static int scoreCode(int target_pile, int destination_pile) {
        int score = -1;
        if (target_pile >= 0) {
            if (destination_pile == PF_SOURCE) {
                score = T_REVEAL;
            }
            else if (destination_pile >= 0) {
                score = T_TABLEAU_PLACE;
            }
            // T_BANK_POP
            else if (destination_pile == PF_DRAW) {
                score = T_BANK_POP;
            }
        }
        else if (target_pile == PF_SOURCE) {
            if (destination_pile >= 0) {
                score = T_UNDER_CARD_REVEAL;
            }
            else if (destination_pile == PF_DRAW) {
                score = T_BANK_PLACE;
            }
        }
        else if (target_pile == PF_DRAW) {
            if (destination_pile >= 0) {
                score = T_DRAW;
            }
            else if (destination_pile == PF_SOURCE) {
                score = T_FOUNDATION_PLACE;
            }
            else if (destination_pile == PF_STOCK) {
                score = T_PLACE;
            }
        }
        else if (target_pile == PF_STOCK) {
            // From PF_STOCK, every destination counts as dealing.
            score = T_DEALING;
        }

        return score;
    }

    public static Move create(int target_pile, int destination_pile, int amount, int index) {
        int move_type = scoreCode(target_pile, destination_pile);
        if (move_type >= 0) {
            return new Move(move_type, target_pile, destination_pile, amount, index);
        }
        return null;
    }

    public static Move invert(Move value) {
        Move reverse = null;
        if (value != null) {
            // 1000 - type maps each type to its inverse: 100<->900, 200<->800, 300<->700,
            // 400<->600, 450<->550; 500 maps to itself. Piles are swapped and undo is set.
            reverse = new Move(1000 - value.type, value.toPile, value.fromPile, value.amount, value.index, true);
            reverse.bonus = value.bonus;
        }
        return reverse;
    }

    private String describe() {
        return String.format("%s -> %s , %d", fromPile >= 0 ? "" + String.format("<%d>", fromPile) : fromPile == PF_SOURCE ? "" + String.format("[%d]", index) : fromPile == PF_DRAW ? "" + "S" : "" + "D",
                toPile >= 0 ? "" + String.format("<%d>", toPile) : toPile == PF_SOURCE ? "" + String.format("[%d]", index) : toPile == PF_DRAW ? "" + "S" : "" + "D", amount);
    }

    @Override
    public String toString() {
        return "mt:" + type + " " + describe() + (bonus ? "+" : " ") + (undo ? " (undo) " : "");
    }
}
