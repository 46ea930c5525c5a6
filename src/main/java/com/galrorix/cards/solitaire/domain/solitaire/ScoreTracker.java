package com.galrorix.cards.solitaire.domain.solitaire;

import com.galrorix.cards.solitaire.domain.GameState;

import java.util.Stack;

/**
 * Score calculations
 */
public class ScoreTracker {

    private Stack<Integer> penalties;

    public ScoreTracker() {
        penalties = new Stack<>();
    }

    /**
     * -10 is kept only for BANK_PLACE and an undone UNDER_CARD_REVEAL; unlisted types score 0.
     */
    private Integer scoreOf(Move type) {
        int score = -10;
        int factor = 1;
        if (type.undo) {
            factor = -1;
        }
        switch (type.type) {
            case Move.T_REVEAL:
                score = 10;
                break;
            case Move.T_DRAW:
                score = 5;
                break;
            case Move.T_FOUNDATION_PLACE:
                score = 10;
                break;
            case Move.T_TABLEAU_PLACE:
                score = 0;
                break;
            case Move.T_BANK_POP:
                score = -5;
                break;
            case Move.T_UNDER_CARD_REVEAL:
                if (!type.undo) {
                    score = -15;
                }
                break;
            case Move.T_BANK_PLACE:
                break;
            case Move.T_RESHUFFLE:
                score = -100;
                break;
            case Move.T_BONUS:
                score = 100;
                break;
            default:
                score = 0;
                break;
        }
        if (type.bonus) {
            score += 5 * factor;
        }
        // Undo costs 5 more; undoing a reveal becomes UNDER_CARD_REVEAL with undo, giving -10 - 5
        // = -15.
        if (type.undo) {
            score -= 5;
        }
        return score;
    }

    public void apply(GameState gs, Move type) {
        int adjust = 0;
        // Moves of type 1 leave the score untouched.
        if (type.type != 1) {
            if (gs.mode == GameState.MODE_SCORING) {
                // Reshuffle and bonus push a stack entry so an undo can offset it. Example: score
                // 30, reshuffle -100 pushes -70; its undo (550, undo) scores 100 - 5 = 95 and pops
                // -70, adjusting by 25.
                boolean is_penalty = type.type == Move.T_RESHUFFLE | type.type == Move.T_BONUS;
                int updated_score = scoreOf(type);
                if (is_penalty && !type.undo) {
                    penalties.add(gs.score + updated_score < 0 ? gs.score + updated_score : 0);
                }
                if (is_penalty && type.undo && penalties.size() > 0) {
                    adjust = updated_score + penalties.pop();
                } else {
                    adjust = updated_score;
                }
            }
            // Outside scoring mode, addScore still runs, with 0.
            gs.addScore(adjust);
        }
    }
}
