/*
 * Derives the seven-column board layout (margins, column width, card height and two stacking
 * steps) from a screen size. getInstance builds one shared instance lazily from the size stored by
 * setScreenSize. setScreenSize must therefore run before the first getInstance call, and later
 * calls do not change an instance that already exists.
 */
package com.galrorix.cards.solitaire.ui;

import com.galrorix.cards.solitaire.support.ScreenSize;

public class BoardMetrics {

    public final float marginLeft;
    public final float columnWidth;
    public final float playWidth;
    public final float cardHeight;
    public final float hiddenStep;
    public final float shownStep;
    public final float boardWidth;
    public final float boardHeight;
    private static BoardMetrics instance;
    private static ScreenSize screenSize;
   
    public BoardMetrics(ScreenSize size) {
        boardWidth = size.width;
        boardHeight = size.height;
        // Example: a 1920x1080 board gives playWidth 607.5, marginLeft 673.25, columnWidth about
        // 81.93, cardHeight 109, hiddenStep 27.25 and shownStep about 9.08.
        playWidth = (float)(0.5625 * size.height);
        // The left margin is one fifth of a column of the play area, cut to whole pixels, plus
        // half of the width outside the play area.
        marginLeft = (int)(playWidth / 7f / 5f) + (boardWidth - playWidth) / 2f;
        // Both margins are taken off the board width and the rest is split into seven equal
        // columns.
        columnWidth = (boardWidth - 2 * marginLeft) / 7f;
        // Cards keep a 3:4 width-to-height ratio, cut to whole pixels.
        cardHeight = (int)(columnWidth / 3f * 4f);
        hiddenStep = cardHeight / 4f;
        // shownStep works out to a twelfth of cardHeight.
        shownStep = hiddenStep / 3f;
    }
    
    public static BoardMetrics getInstance() {
        if (instance == null) {
            instance = new BoardMetrics(screenSize);
        }
        return instance;
    }

    public static void setScreenSize(ScreenSize screenSize) {
        BoardMetrics.screenSize = screenSize;
    }
}
