package com.galrorix.cards.solitaire.domain.progress;

import com.galrorix.cards.solitaire.domain.c.SimpleDate;

/**
 * Tracks one day's results for three daily challenges: attempts, best score and time, and whether
 * each challenge's reward is still there. It also holds the current challenge index and the tally
 * date the results belong to. Results come in through recordResult, and rewards are taken and put
 * back with consumeReward and restoreReward. The whole state round-trips as semicolon-separated
 * text through toString and restore.
 */
public class Progress {

    public Integer[] bestScores;
    public Integer[] bestTimes;
    public Integer[] attempts;
    public Integer[] remaining;
    public Integer current;

    private SimpleDate tally;
    private static int challengeCount = 3;

    public Progress(SimpleDate tally) {
        this.bestScores = new Integer[] { 0, 0, 0 };
        this.bestTimes = new Integer[] { 0, 0, 0 };
        this.attempts = new Integer[] { 0, 0, 0 };
        // Each challenge starts with one reward to claim.
        this.remaining = new Integer[] { 1, 1, 1 };
        this.tally = tally;
        this.current = 0;
    }

    public void setCurrent(int current) {
        // Indices at or past the challenge count are ignored.
        if(current < bestScores.length) {
            this.current = current;
        }
    }

    public int getCurrent() {
        return this.current;
    }

    public int size() {
        return bestScores.length;
    }

    public boolean hasBest(int index) {
        // Indices past the end report no best instead of throwing.
        return index < bestScores.length ? bestScores[index] > 0 : false;
    }

    public boolean isClaimable() {
        return bestScores[current] > 0 && remaining[current] > 0;
    }

    public boolean hasRewardReady() {
        return remaining[current] > 0;
    }

    public boolean consumeReward() {
        // The reward is zeroed whatever the check says; the result only reports whether it was
        // claimable.
        boolean result = bestScores[current] > 0 && remaining[current] > 0;
        remaining[current] = 0;
        return result;
    }

    public void restoreReward() {
        remaining[current] = 1;
    }

    public boolean recordResult(int index, boolean success, int score, int time) {
        boolean check = false;
        if (index < bestScores.length) {
            // An attempt is counted for failed games too; only successes can change the best
            // values.
            attempts[index] += 1;
            if(success) {
                // A higher score wins, and an equal score wins only with a shorter time. For
                // example, best 100 at 120 replaced by 100 at 90. From the initial 0/0, a success
                // scoring 0 never counts as better.
                check = isBetter(index, score, time);
                bestScores[index] = !check ? bestScores[index] : score;
                bestTimes[index] = !check ? bestTimes[index] : time;
            }
        }
        return check;
    }

    private boolean isBetter(int index, int score, int time) {
        return (bestScores[index] < score) ||
            ((bestScores[index] == score) && bestTimes[index] > time);
    }

    public int getBestTime(int index) {
        return bestTimes[index];
    }

    public boolean isUntouched() {
        int count = 0;
        for(int i = 0; i < attempts.length; i++) {
            count += attempts[i];
        }
        return count == 0;
    }

    public int getBestScore(int index) {
        return bestScores[index];
    }

    public boolean copyFrom(Progress progress) {
        try {
            // Only progress from the same tally is taken. The arrays are shared by reference, so
            // later changes through either object show in both.
            if (this.tally.matches(progress.tally)) {
                current = progress.getCurrent();
                attempts = progress.attempts;
                remaining = progress.remaining;
                bestScores = progress.bestScores;
                bestTimes = progress.bestTimes;
                return true;
            }
        } catch(Exception ex) {
            System.out.printf("progress import(2) failed with: %s\n", ex.getMessage());
        }
        return false;
    }

    public int[] parseEntry(String entry) {
        int[] values = new int[4];
        // Four colon-separated integers are expected; fewer fields or non-numbers throw.
        String[] parts = entry.split(":");
        values[0] = Integer.parseInt(parts[0]);
        values[1] = Integer.parseInt(parts[1]);
        values[2] = Integer.parseInt(parts[2]);
        values[3] = Integer.parseInt(parts[3]);
        return values;
    }

    public boolean restore(String content) {
        String[] entries = content.split(";");
        boolean result = true;
        int[][] values = new int[3][];
        try {
            // Five entries are a tally, the current index and three challenge entries. Any other
            // count leaves the state as it is.
            if(entries.length == 5) {
                SimpleDate tally = SimpleDate.parse(entries[0]);
                Integer current = Integer.parseInt(entries[1]);

                // All entries are parsed before any field is assigned, so a parse failure leaves
                // the state unchanged.
                for(int i = 2, j = 0; j < bestScores.length; i++, j++) {
                    values[j] = parseEntry(entries[i]);
                }

                this.current = current;
                this.tally = tally;
                for(int i = 0; i < bestScores.length; i++) {
                    attempts[i] = values[i][0];
                    bestScores[i] = values[i][1];
                    bestTimes[i] = values[i][2];
                    remaining[i] = values[i][3];
                }
            }
        } catch(Exception ex) {
            result = false;
            System.out.printf("progress import failed with: %s\n", ex.getMessage());
        }
        return result;
    }

    public String toString() {
        // The output has the form tally;current;attempts:best:time:remaining for each challenge,
        // giving five entries, as restore expects.
        String buffer = tally.toString() + ";" + current;
        for(int i = 0; i < bestScores.length; i++) {
            buffer += String.format(";%d:%d:%d:%d", attempts[i], bestScores[i], bestTimes[i], remaining[i]);
        }
        return buffer;
    }

}
