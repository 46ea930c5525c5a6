/*
 * Maps each of the twelve board themes, chosen by board.boardIndex, to a background image file, a
 * card back drawable, a thumbnail and a locked thumbnail, plus a scale and a ratio. The arrays are
 * parallel, so entries must stay in the same order and count. A boardIndex outside 0 to 11 throws
 * ArrayIndexOutOfBoundsException.
 */
package com.galrorix.cards.solitaire.ui;

import com.galrorix.cards.solitaire.domain.GameBoard;
import com.galrorix.cards.solitaire.nature.R;

public class ThemeResources {

    static String[] themeFileNames = {
        "theme0a.jpg",
        "theme0b.jpg",
        "theme0c.jpg",
        "theme1a.jpg",
        "theme2a.jpg",
        "theme3a.jpg",
        "theme4a.jpg",
        "theme5a.jpg",
        "theme6a.jpg",
        "theme7a.jpg",
        "theme8a.jpg",
        "theme8b.jpg"
    };

    /**
     * Several themes share a card back; for example, indexes 0, 10 and 11 all use cb3.
     */
    static int[] cardBackIds = {
        R.drawable.cb3,
        R.drawable.cb4,
        R.drawable.cb1,
        R.drawable.cb4,
        R.drawable.cb1,
        R.drawable.cb4,
        R.drawable.cb1,
        R.drawable.cb5,
        R.drawable.cb5,
        R.drawable.cb5,
        R.drawable.cb3,
        R.drawable.cb3

    };

    static int[] themeThumbIds = {
        R.raw.thumb0a,
        R.raw.thumb0b,
        R.raw.thumb0c,
        R.raw.thumb1a,
        R.raw.thumb2a,
        R.raw.thumb3a,
        R.raw.thumb4a,
        R.raw.thumb5a,
        R.raw.thumb6a,
        R.raw.thumb7a,
        R.raw.thumb8a,
        R.raw.thumb8b
    };

    static int[] lockedThumbIds = {
        R.raw.thumb0a_locked,
        R.raw.thumb0b_locked,
        R.raw.thumb0c_locked,
        R.raw.thumb1a_locked,
        R.raw.thumb2a_locked,
        R.raw.thumb3a_locked,
        R.raw.thumb4a_locked,
        R.raw.thumb5a_locked,
        R.raw.thumb6a_locked,
        R.raw.thumb7a_locked,
        R.raw.thumb8a_locked,
        R.raw.thumb8b_locked
    };

    static float[] themeScales = {
        0.25f,
        0.25f,
        0.25f,
        0.25f,
        0.25f,
        0.25f,
        0.25f,
        0.25f,
        0.25f,
        0.25f,
        0.25f,
        0.25f
    };

    static float[] themeRatios = {
        0.53f,
        0.53f,
        0.53f,
        0.53f,
        0.53f,
        0.53f,
        0.53f,
        0.53f,
        0.53f,
        0.53f,
        0.53f,
        0.53f
    };

    public static int getCardBack(GameBoard board) {
        return cardBackIds[board.boardIndex];
    }

    /**
     * Standard boards get the normal thumbnail, and all other boards get the locked one at the
     * same index.
     */
    public static int getThumbImage(GameBoard board) {
        return board.isStandard() ? themeThumbIds[board.boardIndex] : lockedThumbIds[board.boardIndex];
    }

    public static String getThemeUrl(GameBoard board) {
        return "file:///android_asset/themes/" + themeFileNames[board.boardIndex];
    }
}
