/*
 * Builds a RectF of a given width and height placed against a point, with the anchor constant
 * choosing which part of the rectangle sits on that point.
 */
package com.galrorix.cards.solitaire.ui.layout;

import android.graphics.RectF;

public class AnchoredRect extends RectF {
	public static int ANCHOR_TOP_LEFT = 0;
	public static int ANCHOR_BOTTOM_RIGHT = 2;
	public static int ANCHOR_CENTER = 4;
	public static int ALIGN_START = 0;
	public static int ALIGN_END = 1 << 1;
	public static int ALIGN_MIDDLE = 1 << 2;
	public static int ALIGN_STRETCH = 1 << 3;
	public static int ALIGN_BASELINE = 1 << 6;

	/**
	 * Example: w 10 and h 4 at (50, 20) give (45, 18, 55, 22) for the center anchor. An
	 * unrecognised anchor returns the rectangle at the origin.
	 */
	public static RectF anchoredRect(float w, float h, float x, float y, int anchor) {
		if (anchor == ANCHOR_CENTER) {
			return new RectF(x - w / 2, y - h / 2, x + w / 2, y + h / 2);
		} else if (anchor == ANCHOR_TOP_LEFT) {
			return new RectF(x, y, x + w, y + h);
		} else if (anchor == ANCHOR_BOTTOM_RIGHT) {
			return new RectF(x - w, y - h, x, y);
		} else {
			return new RectF(0, 0, w, h);
		}
	}
}
