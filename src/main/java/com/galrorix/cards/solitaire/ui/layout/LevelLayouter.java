/*
 * Sizes the level screen's center, stars and star-count views from the card height and the left
 * margin, then shifts the stars layout into place.
 */
package com.galrorix.cards.solitaire.ui.layout;

import android.view.View;
import android.view.ViewGroup;

import com.galrorix.cards.solitaire.nature.R;
import com.galrorix.cards.solitaire.ui.BoardMetrics;

public class LevelLayouter extends BaseLayout {
	private View starsCountView;
	private ViewGroup levelCenterLayout;
	private ViewGroup levelsLayout;
	private ViewGroup levelsStarsLayout;

	public LevelLayouter(BoardMetrics metrics, ViewGroup root) {
		super(metrics, root);
	}

	@Override
	public void applyLayout(boolean animate) {
		findViews();

		setSize(levelCenterLayout, (cardHeight * 0.5f), (cardHeight * 0.5f));
		setSize(levelsStarsLayout, (sizes.marginLeft * 1.5f), (sizes.marginLeft * 1.5f));
		setSize(starsCountView, Integer.MIN_VALUE, (sizes.marginLeft * 0.75f));

		// The vertical offset follows the top of LayoutController's static savedDeckRect as it
		// stands when applyLayout runs. The horizontal offset is 14 percent of a card width, so 14
		// px for a 100 px card.
		levelsStarsLayout.setTranslationY(LayoutController.savedDeckRect.top);
		levelsStarsLayout.setTranslationX(cardWidth * 0.14f);
	}

	private void findViews() {
		levelsLayout = (ViewGroup) root.findViewById(R.id.levels_layout);
		levelCenterLayout = (ViewGroup) levelsLayout.findViewById(R.id.level_center_layout);
		levelsStarsLayout = (ViewGroup) root.findViewById(R.id.levels_stars_layout);
		starsCountView = root.findViewById(R.id.stars_count_value);
	}
}
