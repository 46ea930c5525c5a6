/*
 * Looks up the feedback text field and the shop greeting field and makes both a square 4.1 card
 * widths wide, with the feedback text size scaled to the card width.
 */
package com.galrorix.cards.solitaire.ui.layout;

import android.view.ViewGroup;
import android.widget.EditText;

import com.galrorix.cards.solitaire.nature.R;
import com.galrorix.cards.solitaire.ui.BoardMetrics;

public class FeedbackLayout extends BaseLayout {

    private ViewGroup feedbackLayout;

    private EditText feedbackText;
    private EditText shopGreeting;

    private ViewGroup shopLayout;

	public FeedbackLayout(BoardMetrics metrics, ViewGroup layout) {
		super(metrics, layout);
	}

    private void bindViews() {
        // Both feedback_layout and shop_layout must exist under root, as their children are looked
        // up without null checks.
        feedbackLayout = (ViewGroup) root.findViewById(R.id.feedback_layout);
        feedbackText = (EditText) feedbackLayout.findViewById(R.id.feedback_content_value);

        shopLayout = (ViewGroup) root.findViewById(R.id.shop_layout);
        shopGreeting = (EditText) shopLayout.findViewById(R.id.shop_greeting_label);
    }

	@Override
	public void applyLayout(boolean initial) {
        bindViews();

        // Example: cardWidth 100 gives two 410 by 410 fields and feedback text of 15, which
        // setTextSize reads as sp.
        setSize(feedbackText, cardWidth*4.1f, cardWidth*4.1f);
        setSize(shopGreeting, cardWidth*4.1f, cardWidth*4.1f);

        feedbackText.setTextSize(cardWidth * 0.15f);
    }
}
