/*
 * Keeps a ranked list of at most 20 results, each keyed by a "country_name_uid" string, with
 * higher scores first and, on equal scores, the shorter time first. canQualify decides whether a
 * result may enter: it must beat the cutoff and improve on that key's own entry. submit rebuilds
 * the list with the new entry at the first position it beats, drops the same key's older entry and
 * renumbers the ranks behind it. toString writes the entries and the board's time span as
 * JSON-style text.
 */
package com.galrorix.cards.solitaire.domain.progress;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

 public class Leaderboard {


    public final int boardNumber;
    private List<Entry> entries;

    public long closedAt = 0;
    public long openedAt = 0;
    public long createdAt;


    /**
     * Fixed so that toString formats numbers the same way whatever the device locale is.
     */
    public final Locale locale = new Locale("en","US");

    public Leaderboard() {
        entries = new ArrayList<Entry>();
        closedAt = 0;
        openedAt = 0;
        boardNumber = 0;
    }

    /**
     * The list is copied, so later changes to the caller's list do not reach this board; createdAt
     * is set only here and stays 0 with the no-argument constructor.
     */
    public Leaderboard(int boardNumber, long openedAt, List<Entry> entries) {
        this.boardNumber = boardNumber;
        this.entries = new ArrayList<Entry>(entries);
        this.closedAt = 0;
        this.openedAt = openedAt;
        createdAt =  System.currentTimeMillis();
    }

    private boolean isWorse( int score, int time, Entry current ) {
        // True when the new result beats current: a higher score, or the same score in less time.
        return ( current.score < score ) || ( current.score == score && current.time > time );
    }

    private int[] getCutoff() {
        // Until the board holds 20 entries the bar is score 0 at 6000, so a negative score, or
        // score 0 with a time of 6000 or more, is still rejected. A full board rejects a result
        // that only ties its 20th entry.
        int[] result = {0, 6000};
        if (entries.size() == 20 ) {
            result[0] = (int)entries.get(19).score;
            result[1] = (int)entries.get(19).time;
        }
        return result;
    }

    public List<Entry> getEntries() {
        return entries;
    }

    public boolean submit( int score, int time, String key ) {


        List<Entry> updated = new ArrayList<Entry>();
        boolean result = false;

        // A rejected result leaves entries untouched and returns false.
        if (canQualify( key, score, time )) {

            int i = 0;
            boolean isScoreAdded = false;
            // The loop runs until every old entry has been visited and the new one is placed, so a
            // result below all entries is appended at the end.
            while(i < entries.size() || !isScoreAdded) {

                if ( i < entries.size() ) {
                    Entry entry = entries.get(i);
                    if ( key.equals(entry.getKey() )) { //existing player's score
                        if (!isScoreAdded) {
                            // canQualify has already refused a result that does not beat this
                            // key's own entry, so this branch normally replaces that entry at the
                            // same rank.
                            if (isWorse(score, time, entry)) {
                                updated.add(new Entry(i+1, key, score, time));
                                i += 1;
                                result = isScoreAdded = true;
                            } else {
                                updated.add( entry);
                                i++;
                            }
                            isScoreAdded = true;
                        }
                        else i+=1;

                    }
                    else {
                        if (!isScoreAdded) {
                            if ( i >= entries.size() ) {
                                updated.add(new Entry(i+1, key, score, time));
                                result = isScoreAdded = true;
                            }
                            else {
                                    // i is not advanced after inserting, so the next pass copies
                                    // this same entry in the branch below. Example: with A 100 and
                                    // B 80, submitting C 90 gives A rank 1, C rank 2, B rank 3.
                                    if (isWorse(score, time, entry)) {
                                        updated.add(new Entry(i + 1, key, score, time));
                                        result = isScoreAdded = true;
                                    } else {
                                        updated.add(entry);
                                        i += 1;
                                    }
                            }
                        }
                        else {//simply copy remainder
                            // Entries after the insertion are renumbered in place by their new
                            // position, and any beyond the 20th are dropped.
                            if ( updated.size() < 20 ) {
                                updated.add(entry);
                                updated.get(updated.size()-1).rank = updated.size();
                            }
                            i += 1;
                        }
                    }
                }
                else {
                    if (!isScoreAdded) {
                        updated.add(new Entry(i+1, key, score, time));
                        result = isScoreAdded = true;
                    }
                }
            }

            entries = updated;
        }

        return result;
    }

    public boolean canQualify( String key, int score, int time ) {


        int[] cutoff;

        // An empty board accepts any result.
        if ( entries.size()== 0 ) return true;
        else {
            cutoff = getCutoff();
        }

        //falls outside?
        if ( cutoff[0] > score || ( cutoff[0] == score && cutoff[1] <= time ) ) {
            return false;
        }

        //similar, but worse score for own?
        boolean isAlreadyOnBoard = false;
        // A key that already holds an entry at least as good is refused, so a player cannot add a
        // second, weaker entry.
        Iterator<Entry> iterator = entries.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().isAtLeastAs(key, score, time)) {
                isAlreadyOnBoard = true;
                break;
            }
        }
        return !isAlreadyOnBoard;
    }


     public static class Entry {
         public final String playerName;
         public final String key;
         public final String country;
         public final String uid;

         public long rank;
         public final long score;
         public final long time;

         public Entry(long rank, String key, long score, long time) {
             // The key must split into at least three "_" parts (country, name, uid), or indexing
             // throws ArrayIndexOutOfBoundsException; any further parts are ignored.
             String[] parts = key.split("_");

             this.key = key;
             this.playerName = parts[1];
             this.country = parts[0];
             this.uid = parts[2];

             this.rank = rank;
             this.score = score;
             this.time = time;
         }

         public String getKey() {
             return this.key;
         }

         public boolean isAtLeastAs(String anotherKey, int anotherScore, int anotherTime) {
             // True for the same key with a higher score, or the same score in equal or less time.
             return key.equals( anotherKey ) && ( score > anotherScore || (score== anotherScore && time <= anotherTime));

         }
    }

    @Override
    public String toString() {
         // An open board spans openedAt to now; once closed, both ends are closedAt.
         long start = closedAt == 0 ? openedAt : closedAt;
         long end = closedAt == 0 ? System.currentTimeMillis() : closedAt;
        String result = "{\n";

        for(Entry entry : entries) {
            result += String.format( locale, "  \"P%d\":{\"pl\":\"%s\",\"sc\":%d,\"tm\":%d},\n", entry.rank,  entry.playerName, entry.score, entry.time );
        }


        result += String.format( locale, "\"id\":%d,\n"+
                                         "  \"ots\":%d,\n"+
                                         "  \"nts\":%d\n}", boardNumber,start,end );
        return result;
    }

}
