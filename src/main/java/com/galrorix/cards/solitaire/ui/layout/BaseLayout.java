/*
 * Base for screen layouts: it copies board measurements from BoardMetrics, derives spacing from
 * them, and offers static helpers that size views through their layout params and place them
 * through translation. Subclasses override applyLayout to size their own views. Each new layout
 * overwrites the shared static sceneWidth and sceneHeight with its card size.
 */
package com.galrorix.cards.solitaire.ui.layout;

import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.galrorix.cards.solitaire.ui.BoardMetrics;

public abstract class BaseLayout {

	/**
	 * Static, so every layout shares them and the one built last decides their values.
	 */
	public static float sceneWidth;
	public static float sceneHeight;

	public ViewGroup root;
	public float width, height;
	public float cardWidth, cardHeight;
	public float padding;
	public float stepX;

	public PointF center;
	public float scale;

	protected float pileSpacing;
	protected BoardMetrics sizes;

	public BaseLayout(BoardMetrics metrics, ViewGroup layout) {
		sizes = metrics;
		root = layout;

		width = metrics.boardWidth;
		height = metrics.boardHeight;
		cardWidth = metrics.columnWidth;
		cardHeight = metrics.cardHeight;

		// Worked example: a 1000 by 500 board with columnWidth 100 gives padding 20, stepX 860 and
		// pileSpacing 609.
		padding = height/25f;
		stepX = width - cardWidth*1.4f;

		center = new PointF(width / 2f, height / 2f);

		sceneWidth = cardWidth;
		sceneHeight = cardHeight;

		// scale takes marginLeft unchanged.
		scale = metrics.marginLeft;
		pileSpacing = cardWidth * 7 * 0.87f;
	}

	/**
	 * Sizes and places this layout's views; a layout that places none keeps it empty.
	 */
	public void applyLayout(boolean animate) {
	}

	/**
	 * A negative width or height leaves that dimension as it was; 0 is applied, and fractions are
	 * truncated toward zero.
	 */
	public static void setSize(View view, float w, float h) {
		ViewGroup.LayoutParams param = view.getLayoutParams();
		if (h >= 0) param.height = (int) h;
		if (w >= 0) param.width = (int) w;
		view.setLayoutParams(param);
	}

	public static void setSizeAndOffset(View view, float w, float h, float x, float y) {
		ViewGroup.LayoutParams param = view.getLayoutParams();
		if (h >= 0) param.height = (int) h;
		if (w >= 0) param.width = (int) w;

		view.setTranslationX(x);
		view.setTranslationY(y);

		view.setLayoutParams(param);
	}

	public static void setBounds(View view, RectF bounds) {
		setBoundsWithOffset(view, bounds, 0);
	}

	/**
	 * Unlike setSize, the size always comes from bounds, and yOffset shifts only the vertical
	 * position.
	 */
	public static void setBoundsWithOffset(View view, RectF bounds, int yOffset) {
		ViewGroup.LayoutParams param = view.getLayoutParams();
		param.height = (int) bounds.height();
		param.width = (int) bounds.width();
		view.setLayoutParams(param);

		view.setTranslationX(bounds.left);
		view.setTranslationY(bounds.top + yOffset);
	}

	public void setViewSize(int id, float w, float h) {
		View view = root.findViewById(id);
		setSize(view, w, h);
	}

	public void setViewBounds(int id, float w, float h, float x, float y) {
		View view = root.findViewById(id);
		setSizeAndOffset(view, w, h, x, y);
	}

	/**
	 * A missing view is ignored, and margins are set only for LinearLayout params; other params
	 * are set back unchanged.
	 */
	public void setViewMargins(int id, float l, float t, float r, float b) {
		View view = root.findViewById(id);
		if (view != null) {
			ViewGroup.LayoutParams param = view.getLayoutParams();
			if (param instanceof LinearLayout.LayoutParams) {
				((LinearLayout.LayoutParams) param).setMargins(
					(int) l, (int) t, (int) r, (int) b);
			}
			view.setLayoutParams(param);
		}
	}
}
