/*
 * Turns each Move into a score change and adds it to the GameState; outside scoring mode the
 * adjustment added is 0. A stack remembers, per forward reshuffle, how far the score went below
 * zero, and undoing the reshuffle adds that stored zero-or-negative value to its own score.
 */
package com.galrorix.cards.solitaire.domain.solitaire;

import com.galrorix.cards.solitaire.domain.GameState;

import java.util.Stack;

/**
 * Score calculations
 */
public class ScoreTracker {

    /**
     * Entries are popped last-in, first-out, one per undone reshuffle.
     */
    private Stack<Integer> penalties;

    public ScoreTracker() {
        penalties = new Stack<>();
    }

    /**
     * -10 is kept only for FOUNDATION_TO_WASTE and an undone FOUNDATION_TO_TABLEAU; unlisted types
     * score 0.
     */
    private Integer scoreOf(Move move) {
        int score = -10;
        int factor = 1;
        if (move.undo) {
            factor = -1;
        }
        switch (move.type) {
            case Move.T_TABLEAU_TO_FOUNDATION:
                score = 10;
                break;
            case Move.T_WASTE_TO_TABLEAU:
                score = 5;
                break;
            case Move.T_WASTE_TO_FOUNDATION:
                score = 10;
                break;
            case Move.T_TABLEAU_PLACE:
                score = 0;
                break;
            case Move.T_TABLEAU_TO_WASTE:
                score = -5;
                break;
            case Move.T_FOUNDATION_TO_TABLEAU:
                // The -15 applies only to forward moves; an undone one keeps -10 before the undo
                // cost.
                if (!move.undo) {
                    score = -15;
                }
                break;
            case Move.T_FOUNDATION_TO_WASTE:
                break;
            case Move.T_RESHUFFLE:
                score = -100;
                break;
            case Move.T_UNDO_RESHUFFLE:
                score = 100;
                break;
            default:
                score = 0;
                break;
        }
        // Example: a bonus WASTE_TO_TABLEAU scores 5 + 5 = 10; its inverse, type 800 with undo and
        // bonus, scores -5 - 5 - 5 = -15.
        if (move.bonus) {
            score += 5 * factor;
        }
        // Undo costs 5 more; an undone TABLEAU_TO_FOUNDATION becomes FOUNDATION_TO_TABLEAU with undo,
        // giving -10 - 5 = -15.
        if (move.undo) {
            score -= 5;
        }
        return score;
    }

    public void apply(GameState gs, Move move) {
        int adjust = 0;
        if (move.type != 1) {
            if (gs.mode == GameState.MODE_SCORING) {
                // Both reshuffle codes push a stack entry so an undo can offset it. Example: score
                // 30, reshuffle -100 pushes -70; its undo (550, undo) scores 100 - 5 = 95 and pops
                // -70, adjusting by 25.
                boolean isPenalty = move.type == Move.T_RESHUFFLE | move.type == Move.T_UNDO_RESHUFFLE;
                int moveScore = scoreOf(move);
                if (isPenalty && !move.undo) {
                    // Stores the part of the new score below zero, or 0 when it stays
                    // non-negative.
                    penalties.add(gs.score + moveScore < 0 ? gs.score + moveScore : 0);
                }
                // An undo with an empty stack scores moveScore alone.
                if (isPenalty && move.undo && penalties.size() > 0) {
                    adjust = moveScore + penalties.pop();
                } else {
                    adjust = moveScore;
                }
            }
            gs.addScore(adjust);
        }
    }
}
