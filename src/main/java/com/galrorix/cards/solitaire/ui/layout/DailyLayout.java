/*
 * Sizes the daily screen's panel, titles, champions list, loading indicator and error label as
 * fractions of board width and card height, looking the views up again on each applyLayout.
 */
package com.galrorix.cards.solitaire.ui.layout;

import android.view.View;
import android.view.ViewGroup;

import com.galrorix.cards.solitaire.nature.R;
import com.galrorix.cards.solitaire.ui.BoardMetrics;
import com.galrorix.cards.solitaire.ui.views.ScaledTextView;

public class DailyLayout extends BaseLayout {

	private ViewGroup dailyLayout;
	private View championsList;

	private View topTitle;
	private View bottomTitle;

	private ViewGroup loadingIndicator;
	private ScaledTextView errorLabel;

	public DailyLayout(BoardMetrics metrics, ViewGroup layout) {
		super(metrics, layout);
	}

	private void bindViews() {
		// Views are looked up again on every applyLayout, so it must run after the layout is
		// inflated.
		dailyLayout = (ViewGroup) root.findViewById(R.id.daily_layout);

		championsList = dailyLayout.findViewById(R.id.daily_champions_list);
		topTitle = dailyLayout.findViewById(R.id.daily_top_title);

		bottomTitle = dailyLayout.findViewById(R.id.daily_bottom_title);
		loadingIndicator = (ViewGroup) dailyLayout.findViewById(R.id.daily_loading_indicator);

		errorLabel = (ScaledTextView) dailyLayout.findViewById(R.id.daily_error_label);
	}

	private void layoutDaily(ViewGroup daily) {
		// a negative size leaves that dimension unchanged
		setSize(daily, sizes.boardWidth*0.52f, Integer.MIN_VALUE);
		// Example: a board 1000 wide gives a 520-wide panel and list, 500-wide titles and a 520 by
		// 500 list.
		setSize(topTitle, sizes.boardWidth*0.5f, sizes.cardHeight);

		setSize(championsList, sizes.boardWidth*0.52f, sizes.boardWidth*0.5f);
		setSize(bottomTitle, sizes.boardWidth*0.5f, sizes.cardHeight);

		// With cardHeight 150 the indicator is 150 by 30; the error label keeps its width and is
		// one card tall.
		setSize(loadingIndicator, cardHeight, cardHeight/5f);
		setSize(errorLabel, Integer.MIN_VALUE, cardHeight);
		float labelOffset = cardHeight*1.05f;
		float errorOffset = cardHeight*1.25f;
	}

	@Override
	public void applyLayout(boolean initial) {
		// Runs first because layoutDaily reads the fields it sets.
		bindViews();
		layoutDaily(dailyLayout);
	}
}
