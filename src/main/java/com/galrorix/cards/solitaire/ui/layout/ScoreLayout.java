/*
 * Sizes and spaces the score panel's views from the card width, with a base of two card widths;
 * LayoutController calls updateScoreViews at the end of each setLayoutMode.
 */
package com.galrorix.cards.solitaire.ui.layout;

import android.view.ViewGroup;

import com.galrorix.cards.solitaire.nature.R;
import com.galrorix.cards.solitaire.ui.BoardMetrics;

public class ScoreLayout extends BaseLayout {
   public ScoreLayout(BoardMetrics metrics, ViewGroup group) {
      super(metrics, group);
   }

   /**
    * With a card width of 100 the base is 200, giving a 120 by 60 star and 400 by 400 laurels.
    */
   public void updateScoreViews(int unit) {
      float size = 2.0F * cardWidth;
      setViewSize(R.id.score_best_score_star, size * 0.6F, size * 0.3F);
      setViewBounds(R.id.score_value_up, size * 0.6F, padding, 0.0F, 0.0F);
      setViewBounds(R.id.score_time_value, size * 0.6F, padding, 0.0F, 0.0F);
      setViewBounds(R.id.score_moves_down, size * 0.6F, padding, 0.0F, 0.0F);
      setViewMargins(R.id.score_time_value, 0.0F, padding * 0.3F, 0.0F, 0.0F);
      setViewSize(R.id.score_laurels, size * 2.0F, size * 2.0F);
      setViewSize(R.id.score_value_layout, size * 1.0F, size * 1.0F);
   }
}
