/*
 * Converts between JSON text and leaderboard objects. parseGame reads a whole store: a date from
 * the last three path segments, a required decks object, and up to three optional boards, each
 * read by parseBoard, which reads ranked entries through parseEntry. serializeBoard writes one
 * board in the layout parseBoard reads. Parse errors are printed and turned into null or a
 * fallback store instead of being thrown.
 */
package com.galrorix.cards.solitaire.services.json;

import com.galrorix.cards.solitaire.domain.c.SimpleDate;
import com.galrorix.cards.solitaire.domain.progress.Leaderboard;
import com.galrorix.cards.solitaire.domain.progress.LeaderboardStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class BoardJsonParser {
    //region Statics

    public static final Locale locale = new Locale("en", "US");
    //endregion

    public static LeaderboardStore parseGame(final String path, final String contents) {
        LeaderboardStore result = null;
        try {
            String[] info = path.split("/");
            if (info.length >= 3) {
                // The last three segments are year, month and day; with four segments usePosition
                // is 1, so segments 1 to 3 are read. Fewer than three segments leaves the result
                // null.
                int usePosition = info.length - 3;
                int y = Integer.parseInt(info[usePosition + 0]);
                int m = Integer.parseInt(info[usePosition + 1]);
                int d = Integer.parseInt(info[usePosition + 2]);
                SimpleDate date = new SimpleDate(y, m, d);
                JSONObject jsonObjectRoot = new JSONObject(contents);
                // getJSONObject throws when decks is missing, which lands in the fallback below.
                JSONObject jsonDecks = jsonObjectRoot.getJSONObject("decks");
                List<String> decks = parseDecks(jsonDecks);
                List<Leaderboard> boards = new ArrayList<>();
                for (int k = 0; k < 3; k++) {
                    JSONObject jsonBoard = jsonObjectRoot.optJSONObject("top" + (k + 1));
                    // Keys top1 to top3 are tried; a board is kept only if present with a non-null
                    // nts.
                    if (jsonBoard != null && !jsonBoard.isNull("nts")) {
                        Leaderboard board = BoardJsonParser.parseBoard(jsonBoard);
                        boards.add(board);
                    }
                }
                boolean hasBoards = boards != null;
                boolean hasDecks = decks != null && decks.size() > 0;
                // The store needs at least one deck; otherwise the same fallback as a parse
                // failure is used.
                if (hasBoards && hasDecks)
                    result = new LeaderboardStore(date, decks, boards);
                else {
                    result = new LeaderboardStore(new SimpleDate(1900, 1, 1));
                    result.selectedBoard = 3;
                }
            }
        } catch (Exception ex) {
            result = new LeaderboardStore(new SimpleDate(1900, 1, 1));
            result.selectedBoard = 3;
            System.out.println("SOL: error parsing board json, " + ex.getMessage());
        }
        return result;
    }

    public static Leaderboard parseBoard(final String contents) {
        Leaderboard result = null;
        try {
            JSONObject jObjectBoard = new JSONObject(contents);
            result = parseBoard(jObjectBoard);
        } catch (Exception ex) {
            System.out.println("SOL: error parsing board json, " + ex.getMessage());
        }
        return result;
    }

    public static Leaderboard parseBoard(final JSONObject jsonBoard) {
        Leaderboard result;
        Long ts = 0L;
        Integer id = 0;
        List<Leaderboard.Entry> entries = new ArrayList<>();
        try {
            if (jsonBoard != null) {
                // Both nts and id default to 0 when absent.
                ts = jsonBoard.optLong("nts", 0L);
                id = jsonBoard.optInt("id");
                // Entries are read from p01 to p20 and stop at the first missing key, so p01, p02,
                // p04 yields two entries; an entry that fails to parse is skipped without stopping
                // the loop.
                for (int j = 1; j <= 20; j++) {
                    String leadPlayerKey = String.format(locale, "p%02d", j);
                    JSONObject jsonEntry = jsonBoard.optJSONObject(leadPlayerKey);
                    if (jsonEntry != null) {
                        Leaderboard.Entry entry = parseEntry(j, jsonEntry);
                        if (entry != null)
                            entries.add(entry);
                    } else break;
                }
            }
            result = new Leaderboard(id, ts, entries);
        } catch (Exception ex) {
            System.out.println("SOL: daily board parse error, " + ex.getMessage());
            result = null;
        }
        return result;
    }

    public static String serializeBoard(final Leaderboard board, final long timestamp) {
        String fmt = "{";
        String content = String.format(locale, fmt, board.boardNumber);
        // id, ots and nts are written as quoted digit strings, while each entry's sc and ts are
        // bare numbers.
        String idFmt = "\n\"id\":\"%d\",\n\"ots\":\"%d\",\n\"nts\":\"%d\"";
        content += String.format(locale, idFmt, board.boardNumber, board.openedAt, timestamp);
        // the player name is written as an escaped JSON string literal
        String entryFmt = ",\n\"p%02d\":{\"pn\":%s,\"sc\":%d,\"ts\":%d}";
        // parseBoard reads only ranks 1 to 20 and stops at a gap, so entries are reread in full
        // only when their ranks run contiguously from 1.
        for (Leaderboard.Entry entry : board.getEntries()) {
            content += String.format(locale, entryFmt,
                    entry.rank, JSONObject.quote(entry.getKey()), entry.score, entry.time);
        }
        content += "}";
        return content;
    }

    private static List<String> parseDecks(final JSONObject jsonDecks) {
        // Stays null for a null input, which parseGame treats as having no decks.
        List<String> result = null;
        try {
            if (jsonDecks != null) {
                result = new ArrayList<>();
                // Deck names come from d1 to d5; optString gives an empty string for a missing
                // key, so reading stops at the first absent or empty deck.
                for (int j = 1; j <= 5; j++) {
                    String value = jsonDecks.optString("d" + j);
                    if (value != null && value.length() > 0)
                        result.add(value);
                    else break;
                }
            }
        } catch (Exception ex) {
            System.out.println("SOL: decks parse error, " + ex.getMessage());
        }
        return result;
    }

    private static Leaderboard.Entry parseEntry(final int rank, final JSONObject jsonEntry) {
        Leaderboard.Entry result = null;
        try {
            if (jsonEntry != null) {
                // pn, sc and ts are all required; a missing or non-numeric value throws and makes
                // the entry null.
                String name = jsonEntry.getString("pn");
                int score = jsonEntry.getInt("sc");
                int time = jsonEntry.getInt("ts");
                result = new Leaderboard.Entry(rank, name, score, time);
            }
        } catch (Exception ex) {
            System.out.println("SOL: daily board entry parse error, " + ex.getMessage());
        }
        return result;
    }

}
