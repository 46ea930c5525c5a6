/*
 * Holds the cards that move together during a drag, with each card's offset from the touch point
 * and the position to return it to. beginDrag records both and brings the cards to the front;
 * dragTo moves them while keeping their offsets; restoreTranslations jumps them back, and
 * buildAnimation slides them back. The offset arrays are sized when the selection is built, so the
 * card list must not change size afterwards.
 */
package com.galrorix.cards.solitaire.ui.layout;

import android.animation.Animator;
import android.view.View;

import com.galrorix.cards.solitaire.ui.animation.ParallelAnimation;
import com.galrorix.cards.solitaire.ui.animation.ViewAnimations;
import com.galrorix.cards.solitaire.ui.views.CardView;

import java.util.ArrayList;
import java.util.List;

public class CardSelection {

	public final List<CardView> cards;

	private float[][] dragOffsets;
	private float[][] savedPositions;

	public CardSelection(CardView card) {
		cards = new ArrayList<>();
		cards.add(card);

		dragOffsets = new float[1][2];
		savedPositions = new float[1][2];
	}

	public CardSelection(List<CardView> cards) {
		// The caller's list is kept, not copied, so it is shared with the caller.
		this.cards = cards;

		dragOffsets = new float[cards.size()][2];
		savedPositions = new float[cards.size()][2];
	}

	public ParallelAnimation buildAnimation(int delay) {
		int total = cards.size();

		Animator[] animators = new Animator[total];
		View[] views = new View[total];
		int[] delays = new int[total];

		// Needs at least one card; the first card's width scales the duration of every card.
		float width = cards.get(0).getWidth();
		int idx = 0;
		for (CardView view : cards) {
			// The distance back to the saved place: for example, width 100 and a distance of 50
			// give 100; the Math.min below caps the result at 200.
			int duration = (int) (200 * (Math.hypot(view.getTranslationX() - savedPositions[idx][0], view.getTranslationY() - savedPositions[idx][1]) / width));
			// Each card gets the same start delay but its own duration based on distance.
			animators[idx] = ViewAnimations.slideTo(view, savedPositions[idx][0], savedPositions[idx][1], 1.0f, Math.min(200, duration));
			views[idx] = view;
			delays[idx] = delay;
			idx += 1;
		}

		return new ParallelAnimation(animators, views, delays);
	}

	/**
	 * Records only the return positions, not drag offsets, so dragTo still needs beginDrag first.
	 */
	public void saveTranslations() {
		int idx = 0;
		for (CardView view : cards) {
			savedPositions[idx][0] = view.getTranslationX();
			savedPositions[idx][1] = view.getTranslationY();
			idx += 1;
		}
		// Cards come to the front in list order, so the last card ends on top.
		for (CardView view : cards) {
			view.bringToFront();
		}
	}

	public void beginDrag(float x, float y) {
		int idx = 0;
		for (CardView view : cards) {
			// Example: a card at (100, 300) touched at (120, 310) gets offset (-20, -10), and
			// dragTo(220, 410) then puts it at (200, 400).
			dragOffsets[idx][0] = view.getTranslationX() - x;
			dragOffsets[idx][1] = view.getTranslationY() - y;
			savedPositions[idx][0] = view.getTranslationX();
			savedPositions[idx][1] = view.getTranslationY();
			idx += 1;
		}
		for (CardView view : cards) {
			view.bringToFront();
		}
	}

	public void restoreTranslations() {
		int idx = 0;
		for (CardView view : cards) {
			view.setTranslationX(savedPositions[idx][0]);
			view.setTranslationY(savedPositions[idx][1]);
			idx += 1;
		}
	}

	public void dragTo(float x, float y) {
		int idx = 0;
		for (CardView view : cards) {
			view.setTranslationX(dragOffsets[idx][0] + x);
			view.setTranslationY(dragOffsets[idx][1] + y);
			idx += 1;
		}
	}

	public CardView first() {
		return cards.get(0);
	}

	public int size() {
		return cards.size();
	}
}
