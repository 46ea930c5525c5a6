package com.galrorix.cards.solitaire.ui.animation.cards;

import android.view.View;
import android.view.ViewGroup;

import com.galrorix.cards.solitaire.domain.GameState;
import com.galrorix.cards.solitaire.domain.progress.Settings;
import com.galrorix.cards.solitaire.ui.animation.ParallelAnimation;
import com.galrorix.cards.solitaire.ui.animation.Playable;
import com.galrorix.cards.solitaire.ui.views.CardView;

public class CardHider {
	/**
	 * Cards are hidden with clear set to true whatever the settings hold, including null settings
	 * or an exception while reading them.
	 */
	public static Playable hideCards(final ViewGroup parent, final GameState state, Settings settings) {
		Playable v;
		try {
			if (settings != null && settings.isAnimationsOn()) {
				v = hideCardViews(parent, true);
			} else {
				v = hideCardViews(parent, true);
			}
		} catch (Exception e) {
			v = hideCardViews(parent, true);
		}
		return v;
	}

	public static Playable hideCardViews(final ViewGroup parent, boolean clear) {
		// Hiding happens right away while the Playable is built. The returned animation is empty.
		// With clear set to true, any card that is not face down is passed to flipCard before it
		// is set to GONE.
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			if (child instanceof CardView) {
				CardView v = (CardView) child;
				if (clear != v.isFaceDown()) {
					v.flipCard();
				}
				v.setVisibility(View.GONE);
			}
		}
		return ParallelAnimation.create();
	}
}
