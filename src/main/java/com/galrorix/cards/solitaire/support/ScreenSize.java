package com.galrorix.cards.solitaire.support;

import android.app.Activity;
import android.graphics.Point;

/**
 * The whole display in pixels, system bars included (the game runs immersive), held as portrait:
 * width is the shorter side.
 */
public class ScreenSize {

    public final int width;
    public final int height;

    private ScreenSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static ScreenSize measure(Activity activity) {
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getRealSize(size);
        return new ScreenSize(Math.min(size.x, size.y), Math.max(size.x, size.y));
    }
}
