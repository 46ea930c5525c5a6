/*
 * Records one game action as a type code with source and target piles, card count and foundation
 * index, plus undo and bonus flags. Tableau piles are 0 and up while stock, waste and foundation
 * use negative flags; create derives the type from the pile pair and invert builds the undo move
 * by swapping the piles.
 */
package com.galrorix.cards.solitaire.domain.solitaire;

public class Move {
    /**
     * Codes pair so that 1000 minus one gives its reverse: 100 and 900, 200 and 800, 300 and 700,
     * 400 and 600, 450 and 550, while 500 maps to itself.
     */
    public static final int T_TABLEAU_TO_FOUNDATION = 100;
    public static final int T_WASTE_TO_TABLEAU = 200;
    public static final int T_RESHUFFLE = 450;
    public static final int T_UNDO_RESHUFFLE = 550;
    public static final int T_WASTE_TO_FOUNDATION = 300;
    public static final int T_FOUNDATION_TO_TABLEAU = 900;
    public static final int T_FOUNDATION_TO_WASTE = 700;
    public static final int T_TABLEAU_TO_WASTE = 800;
    public static final int T_TABLEAU_PLACE = 500;
    public static final int T_DEALING = 400;
    public static final int T_WASTE_TO_STOCK = 600;

    /**
     * Zone and pile-flag values are negative so they never clash with tableau pile indexes, which
     * start at 0. PF_WASTE and Z_WASTE share a value but live in different fields.
     */
    public static final int Z_STOCK = -23;
    public static final int Z_FOUNDATION = -22;
    public static final int Z_WASTE = -21;

    public static final int PF_WASTE = -21;
    public static final int PF_FOUNDATION = -22;
    public static final int PF_STOCK = -23;

    public final int type;
    public final int amount;
    /**
     * Foundation pile index, printed for foundation ends by describe; -1 for reshuffles.
     */
    public final int index;
    public final int fromPile;
    public final int toPile;
    /**
     * Set true by the general constructor and false by the reshuffle one.
     */
    public boolean complete;
    public boolean undo;
    public boolean bonus;

    public Move(int type, int amount) {
        if (type != T_RESHUFFLE) {
            throw new IllegalArgumentException("expecting type: DECK_RESHUFFLE, found: " + type);
        }
        this.type = type;
        this.fromPile = -1;
        this.toPile = -1;
        this.amount = amount;
        this.index = -1;
        complete = false;
    }

    public Move(int type, int fromPile, int toPile, int amount, int index) {
        this(type, fromPile, toPile, amount, index, false);
    }

    public Move(int type, int fromPile, int toPile, int amount, int index, boolean undoMove) {
        this.type = type;
        this.fromPile = fromPile;
        this.toPile = toPile;
        this.amount = amount;
        this.index = index;
        complete = true;
        this.undo = undoMove;
    }

    private static int typeCode(int fromPile, int toPile) {
        int code = -1;
        // Examples: pile 3 to PF_FOUNDATION gives 100, PF_WASTE to pile 2 gives 200, and a
        // PF_STOCK source gives 400 whatever the target; unlisted pairs such as tableau to stock
        // give -1.
        if (fromPile >= 0) {
            if (toPile == PF_FOUNDATION) {
                code = T_TABLEAU_TO_FOUNDATION;
            }
            else if (toPile >= 0) {
                code = T_TABLEAU_PLACE;
            }
            // T_TABLEAU_TO_WASTE
            else if (toPile == PF_WASTE) {
                code = T_TABLEAU_TO_WASTE;
            }
        }
        else if (fromPile == PF_FOUNDATION) {
            if (toPile >= 0) {
                code = T_FOUNDATION_TO_TABLEAU;
            }
            else if (toPile == PF_WASTE) {
                code = T_FOUNDATION_TO_WASTE;
            }
        }
        else if (fromPile == PF_WASTE) {
            if (toPile >= 0) {
                code = T_WASTE_TO_TABLEAU;
            }
            else if (toPile == PF_FOUNDATION) {
                code = T_WASTE_TO_FOUNDATION;
            }
            else if (toPile == PF_STOCK) {
                code = T_WASTE_TO_STOCK;
            }
        }
        else if (fromPile == PF_STOCK) {
            code = T_DEALING;
        }

        return code;
    }

    public static Move create(int fromPile, int toPile, int amount, int index) {
        int moveType = typeCode(fromPile, toPile);
        // Returns null when the pile pair has no type.
        if (moveType >= 0) {
            return new Move(moveType, fromPile, toPile, amount, index);
        }
        return null;
    }

    public static Move invert(Move value) {
        Move reverse = null;
        if (value != null) {
            // Example: a 100 move from pile 3 to the foundation becomes type 900 from the
            // foundation to pile 3, marked undo, with the same amount, index and bonus.
            reverse = new Move(1000 - value.type, value.toPile, value.fromPile, value.amount, value.index, true);
            reverse.bonus = value.bonus;
        }
        return reverse;
    }

    private String describe() {
        // Tableau piles print as <n>, foundation as [index], waste as S, and anything else, stock
        // included, as D.
        return String.format("%s -> %s , %d", fromPile >= 0 ? "" + String.format("<%d>", fromPile) : fromPile == PF_FOUNDATION ? "" + String.format("[%d]", index) : fromPile == PF_WASTE ? "" + "S" : "" + "D",
                toPile >= 0 ? "" + String.format("<%d>", toPile) : toPile == PF_FOUNDATION ? "" + String.format("[%d]", index) : toPile == PF_WASTE ? "" + "S" : "" + "D", amount);
    }

    @Override
    public String toString() {
        return "mt:" + type + " " + describe() + (bonus ? "+" : " ") + (undo ? " (undo) " : "");
    }
}
