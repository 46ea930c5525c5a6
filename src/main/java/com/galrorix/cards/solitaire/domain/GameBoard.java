/*
 * Keeps a board's per-column progress (best score, elapsed seconds, forced flag) and converts it
 * to and from a compact string. parse reads either a single mode token or "selected;col;..." and
 * toString writes the same forms back; move counts come back rounded down to a multiple of 5.
 * applyScore merges a finished GameState into its replay column and unlocks the next column when
 * the result improves, while unlockCurrent forces the selected column open. restoreFrom adopts
 * another board's columns, selection and mode.
 */
package com.galrorix.cards.solitaire.domain;

import com.galrorix.cards.solitaire.domain.progress.ThemeManager;

 public class GameBoard {

     /**
      * A column counts as started once its move count is 0 or more; -1 marks a column not yet
      * started.
      */
     private Column[] columns;
     public int selected;
     public final int boardIndex;
     /**
      * 0 for a board that tracks columns; parse sets 1, 2, 3, 5 or 7 for the single-token forms,
      * and any value above 0 makes isStandard true.
      */
     private Integer mode;

     public GameBoard( int index ) {
         this(index, false);
     }

     /**
      * moves, seconds and options are indexed together, so seconds and options must be at least as
      * long as moves, which sets the column count.
      */
     public GameBoard(int boardIndex, int selected, int[] moves, int[] seconds, int[] options) {

         this.boardIndex = boardIndex;
         this.selected = selected;

         columns = new Column[moves.length];
         for (int i = 0; i < moves.length; i++) {
             int drawCount = ThemeDeckLayouts.getDrawCount(boardIndex,i);
             columns[i] = new Column(i,drawCount, moves[i], seconds[i], options[i]);
         }

         this.mode = new Integer(0);
     }

     /**
      * When noColumns is true there are no columns. Otherwise column 0 starts with 0 moves (started)
      * and every other column starts at -1 (not started).
      */
     public GameBoard( int index, boolean noColumns ) {
         boardIndex = index;
         selected = 0;
         columns = new Column[noColumns ? 0 : ThemeManager.cardRows];
         for (int i = 0; i < columns.length; i++) {
             int drawCount = ThemeDeckLayouts.getDrawCount(index,i);
             columns[i]  = i==0 ? new Column(i,drawCount, 0, 0, 0) : new Column(i,drawCount, -1, 0, 0);
         }
         this.mode = new Integer(0);
     }

    /*
    packs move count / 5, minutes, seconds and option bits into a long:

    move count / 5 from bit 24 | minutes bits 16-23 | seconds bits 8-15 | option bits 0-7
     */
     private long packColumn( Column column) {
         // Integer division drops the remainder: 123 moves are stored as 24, and parse reads them
         // back as 120.
         long moves = column.getMoveCount() / 5;
         // Minutes get only 8 bits, so parse recovers them exactly only for 0 to 255 minutes.
         long minutes = column.getElapsedSeconds() / 60;
         long seconds = column.getElapsedSeconds() % 60;
         // Only the forced flag is encoded, as bit value 2, which Column reads back with
         // optionBits & 2.
         long options = 0 | ((column.isForced() ? 2 : 0));

         // Example: moveCount 123, 125 seconds and forced give (24<<24)|(2<<16)|(5<<8)|2 =
         // 402785538.
         return  options |
                             (moves << 24) |
                             (minutes << 16) |
                             (seconds << 8 )
                             ;
     }

     /**
      * Accepts the single-token modes "#", "**", "*L", "*F", "*A" and "*I". Anything else must be
      * "selected;col;col...", or parseInt/parseLong throw NumberFormatException.
      */
     public static GameBoard parse(String encoded, int boardIndex) {


         // "#" yields a fresh board where only column 0 is started, the same thing toString writes
         // when it has nothing worth saving.
         if (encoded.equals("#") ) return new GameBoard(boardIndex);
         if (encoded.equals("**") ) {
             // Mode boards have no columns, so isStandard is true and toString writes the token
             // back.
             GameBoard board = new GameBoard(boardIndex, true);
             board.setMode(7);
             return board;
         };
         if (encoded.equals("*L") ) {
             GameBoard board = new GameBoard(boardIndex, true);
             board.setMode(1);
             return board;
         };
         if (encoded.equals("*A") ) {
             GameBoard board = new GameBoard(boardIndex, true);
             board.setMode(5);
             return board;
         };
         if (encoded.equals("*F") || encoded.equals("*I")) {
             GameBoard board = new GameBoard(boardIndex, true);
             board.setMode(encoded.equals("*F") ? 2 : 3);
             return board;
         };

         // selected column followed by one packed value or "-" per column
         String[] tokens = encoded.split(";");

         // tokens[0] is the selected column index; a string with no ";" gives a board with zero
         // columns.
         int selected = Integer.parseInt(tokens[0]);
         int[] moves = new int[tokens.length - 1];
         int[] seconds = new int[tokens.length - 1];
         int[] options = new int[tokens.length - 1];

         for (int i = 1; i < tokens.length; i++ ) {

             if (tokens[i].equals("-")) {
                 moves[i - 1] = -1;
                 seconds[i - 1] = 0;
                 options[i - 1] = 0;
             }
             else
             {
                 // Each field is masked back out: 402785538 gives opts 2, minutes 2, sec 5 and mvs
                 // 24, so moves 120 and seconds 125.
                 long packed = Long.parseLong(tokens[i]);
                 long opts = (0xFF & packed);
                 long minutes = (0xFF0000L & packed) >> 16;
                 long sec = (0xFF00L & packed) >> 8;
                 long mvs = (~0xFFFFFFL & packed) >> 24;

                 moves[i-1] = (int)(mvs * 5);
                 seconds[i-1] = (int)( (minutes * 60) + sec);
                 options[i-1] = (int)opts;
             }
         }

         return new GameBoard(boardIndex, selected, moves, seconds, options);
     }

     public static class Column {
         private int moveCount;
         private int elapsedSeconds;
         private boolean forced;
         private int bonusThreshold = 300;
         private int completeThreshold = 5;
         private int hintCount = 0;
         public final int index;
         public final int drawCount;

         public Column(int index,int drawCount, int moves, int seconds, int optionBits) {
             this.index = index;
             this.drawCount = drawCount;
             moveCount = moves;
             elapsedSeconds = seconds;
             forced = (optionBits & 2) > 0;
         }

         /**
          * A higher move count wins, and on a tie the shorter time wins. applyScore passes the
          * game score as moves, so moveCount holds the best score.
          */
         private boolean updateIfBetter(int moves, int seconds) {
             if ( moves > moveCount || (moves == moveCount && elapsedSeconds > seconds) ) {
                 moveCount = moves;
                 elapsedSeconds = seconds;
                 return true;
             }
             return false;
         }

         /**
          * Level 1 starts at the 300 threshold and each further 100 adds one: 299 gives 0, 300
          * gives 1, 450 gives 2.
          */
         public int getBonusLevel() {
             return (moveCount >= bonusThreshold)
                     ? ((moveCount - bonusThreshold)/100 + 1)
                     : 0;
         }

         public int getMoveCount() {
             return moveCount;
         }

         public int getElapsedSeconds() {
             return elapsedSeconds;
         }

         public void addHint() {
             hintCount++;
         }

         public boolean isForced() {
             return forced;
         }

         public boolean isStarted() {
             return moveCount >= 0;
         }

         public boolean isComplete() {
             // Five or more moves, or a forced unlock, counts as complete; toString packs only
             // complete columns.
             return moveCount >= completeThreshold || forced;
         }

         public boolean hasScore() {
             return moveCount > 0;
         }

         /**
          * Sets 0 rather than -1, turning a not-started column into a started one without a score.
          */
         public void reset() {
             this.moveCount = 0;
         }

         public void force() {
             forced = true;
         }
     }

     private void unlockNext( int index ) {
         // Only a column still below 0 is reset, so a next column that already has a score keeps
         // it.
         if (index +1 < columns.length ) {
             if (!columns[index + 1].isStarted() ) {
                 columns[index + 1].reset();
                 System.out.println("SOL, theme-group: updateBoard score unlocked next level: " + (index + 1));
             }
         }
     }

     /**
      * Returns how many bonus levels this result gained, and 0 when the game was given up, there is
      * no replay column, or the result is not better.
      */
     public int applyScore( GameState state ) {
         System.out.println("SOL, theme-group: updateBoard score called");

         int newLevel = 0;
         int originalLevel = 0;

         // A null state, a given-up game or a state with no replay column merges nothing, and the
         // result is 0.
         if ( state != null && !state.gaveUp && state.replay != null) {

             int score = state.score.intValue();
             int seconds = ( state.minutes.intValue() * 60) + state.seconds.intValue();
             int index = state.replay.index;

             System.out.println("SOL, " + String.format("theme-group: updateBoard score (i%d s%d t%d)",index, score, seconds));

             originalLevel = state.replay.getBonusLevel();
             // The bonus level is read before and after the update so that the gain can be
             // returned.
             boolean isNew = state.replay.updateIfBetter(score,seconds);
             newLevel = state.replay.getBonusLevel();

             // The replay column's index is used against this board's columns to pick the column
             // to unlock.
             if (isNew) unlockNext(index);
         }

         // Example: a replay column at 350 (level 1) improved to 520 (level 3) returns 2; a score
         // that is not better leaves both levels equal and returns 0.
         return Math.max(0, newLevel - originalLevel);
     }

     public void restoreFrom( GameBoard board ) {
         // A board with no columns, or a board passed in for another board index, keeps its own
         // columns and selection but still takes the other board's mode.
         if (columns.length == 0 || board.boardIndex != boardIndex)
         {
             ;//do nothing
         }
         else {
             // The array itself is shared, so later changes to a column show in both boards.
             this.columns = board.columns;
             this.selected = board.selected;
         }
         this.mode = board.mode;
     }

     public boolean unlockCurrent() {
         Column column = getSelected();
         // Returns false without unlocking anything when the selected column is already complete.
         if ( column != null && !column.isComplete() ) {
             column.force();
         } else return false;

         unlockNext(column.index);
         return true;
     }

     public boolean selectColumn( int index) {
         // Reselecting the current column, or picking one that is not started, is refused and
         // leaves selected unchanged.
         if ( selected== index || !columns[index].isStarted() ) return false;
         else selected = index;
         return true;
     }

     public Column getSelected() {
         return columns[selected];
     }

     public void setMode( int value) {
         mode = new Integer(value);
     }

     public Column[] getColumns() {
         return columns;
     }

     public boolean isStandard() {
        // A board with columns but a mode above 0 also counts as standard, so toString writes only
        // its mode token.
        return columns.length == 0 || mode > 0;
     }

     public boolean isWon() {
         boolean result = true;
         for(int i=0; i< columns.length; i++) {
             result = result && columns[i].isComplete();
         }
         // A board with no columns is never won, though the loop alone would leave result true.
         return result && columns.length > 0;
     }

     public int getColumnCount() {
         return columns.length;
     }

    @Override
    public String toString() {

            StringBuilder sb = new StringBuilder(256);

            // Writes "selected;" and then, per column, a packed value, "0" for started but
            // incomplete, or "-" for not started; "0" parses back as 0 moves, which counts as
            // started.
            if (!isStandard() ) {
                boolean saved = false;
                sb.append("" + selected);
                for (int i = 0; i < columns.length; i++) {
                    Column column = columns[i];
                    sb.append(";");

                    if (column.isComplete()) {
                        sb.append(packColumn(column));
                        saved = true;
                    }
                    else if (column.isStarted())
                        sb.append("0");
                    else
                        sb.append("-");
                }
                // When no column is complete, "#" is returned instead, which parse turns into a
                // fresh board.
                if (saved) return sb.toString();
            }
            else {
                if ( mode == 7) return "**";
                if ( mode == 1) return "*L";
                if ( mode == 2) return "*F";
                if ( mode == 5) return "*A";
                if ( mode == 3) return "*I";
                //unknown mode falls through to "#"
            }

            return "#";

    }
 }
