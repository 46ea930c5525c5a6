/*
 * Holds one date's leaderboards, their names and a Progress tracker. recordResult passes a
 * finished game to Progress, updateDailyBoard submits it to the leaderboard at the game's slot,
 * and refreshBoard swaps in a board received from elsewhere. advanceProgress and getProgressValue
 * set and read the level that Progress holds.
 */
package com.galrorix.cards.solitaire.domain.progress;

import com.galrorix.cards.solitaire.domain.GameState;
import com.galrorix.cards.solitaire.domain.c.SimpleDate;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

 public class LeaderboardStore {

    final public SimpleDate date;
    private List<String> names;
    private List<Leaderboard> boards;
    public int selectedBoard;

    public final Progress progress;
    public final String dateKey;

    private String label;
    private String dateFormat = "%d/%d/%d";


    public LeaderboardStore(SimpleDate date) {
        this(date,new ArrayList<String>(), new ArrayList<Leaderboard>() );
    }

    public LeaderboardStore(SimpleDate date, List<String> names, List<Leaderboard> boards) {
        this.date = date;
        this.label = label;
        this.selectedBoard = 1;
        // Both lists are copied, so refreshBoard never changes the caller's lists.
        this.boards = new ArrayList<Leaderboard>(boards);
        this.names = new ArrayList<String>(names);
        this.progress = new Progress(date);
        // The fields are joined unpadded in year/month/day order, so month 3 and day 7 end in
        // "/3/7".
        this.dateKey = String.format( new Locale("en-US"),dateFormat, date.year, date.month, date.day );
    }

    public int recordResult(GameState state) {
        if (!state.hasSlot()) return -1;
        // Returns the slot only when Progress accepts the result; a game with no slot, or a result
        // Progress rejects, gives -1.
        if ( progress.recordResult(state.slot, !state.gaveUp.booleanValue(), state.score.intValue(), state.getElapsedSeconds()) ) {
            return state.slot;
        }
        return -1;
    }

    public Leaderboard getBoard(int boardIndex) {

        if ( boards.size() > boardIndex)
            return boards.get(boardIndex);
        else
            return null;
    }

    public void refreshBoard(Leaderboard updated) {
        if (updated != null) {
            // Board numbers count from 1 here: board n sits at index n-1 and is removed and
            // re-added in place, so the other boards keep their positions. An n outside the list
            // makes remove throw IndexOutOfBoundsException.
            boards.remove(updated.boardNumber - 1);
            boards.add(updated.boardNumber - 1, updated);
            System.out.printf("SOL, board %d refresh (size:%d)", updated.boardNumber,updated.getEntries().size() );
        }
        else
            System.out.println("SOL, board refresh received NULL");
    }

    public boolean isEmpty() {
        return names == null || names.size() == 0;
    }

    /**
     * Returns null when there is no slot, the game was given up, the score did not place, or any
     * exception occurred. Exceptions are logged, not thrown.
     */
    public Leaderboard updateDailyBoard(GameState state) {
        Leaderboard result = null;
        Boolean hasSaved = false;

        try {
            if (state.hasSlot() && !state.gaveUp ) {
                //valid, attempt to update daily leader boards
                Leaderboard board =  boards.get( state.slot );
                hasSaved = board.submit( state.score.intValue(), state.getElapsedSeconds(), state.getDescription() ) ;
                if (hasSaved) result = board;
                // Logged whether or not the result placed.
                System.out.printf("daily board %d updated \n", board.boardNumber );
            }
        } catch (Exception ex) {
            System.out.printf("daily top update failed with: %s \n",ex.getMessage());
        }

        return result;
    }


    public List<String> getNames() {
        return names;
    }

    public boolean advanceProgress(int level) {

        boolean acknowledged = false;

        // Setting the level that is already current does nothing and returns false.
        if (level != progress.getCurrent()) {
            progress.setCurrent(level);
            // True only when Progress still holds the requested level after setCurrent.
            acknowledged = level == progress.getCurrent();
        }

        return acknowledged;
    }

    public int getProgressValue() {
        return progress.current;
    }


}
