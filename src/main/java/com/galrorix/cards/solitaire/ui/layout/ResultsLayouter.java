/*
 * Sizes the results screen. The results layout gets a fixed share of the board, and every
 * ScaledTextView up to three levels below it gets the inherited padding as its height.
 */
package com.galrorix.cards.solitaire.ui.layout;

import android.view.View;
import android.view.ViewGroup;

import com.galrorix.cards.solitaire.nature.R;
import com.galrorix.cards.solitaire.ui.BoardMetrics;
import com.galrorix.cards.solitaire.ui.views.ScaledTextView;

public class ResultsLayouter extends BaseLayout {
    private ViewGroup resultsLayout;

    public ResultsLayouter(BoardMetrics metrics, ViewGroup root) {
        super(metrics, root);
    }

    private void findViews() {
        resultsLayout = (ViewGroup) root.findViewById(R.id.results_layout);
    }

    /**
     * Any other view type is left as it is.
     */
    private void scaleTextView(View view, int w, int h) {
        if (view instanceof ScaledTextView) {
            setSize(view, w, h);
        }
    }

    /**
     * Example: a 1080 x 1920 board with cardWidth 100 gives 940 x 1670.4. The walk covers
     * children, grandchildren and great-grandchildren only, so text views nested deeper are not
     * resized.
     */
    private void scaleChildren(ViewGroup parent) {
        setSizeAndOffset(parent, sizes.boardWidth - (cardWidth * 1.4f), sizes.boardHeight * 0.87f, 0, 0);

        int nn = parent.getChildCount();
        for (int n = 0; n < nn; n++) {
            View child = parent.getChildAt(n);

            if (child instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) child).getChildCount(); i++) {
                    View vchild = ((ViewGroup) child).getChildAt(i);
                    if (vchild instanceof ViewGroup) {
                        // A ViewGroup at the third level is passed to scaleTextView itself and is
                        // resized only if it is a ScaledTextView.
                        for (int j = 0; j < ((ViewGroup) vchild).getChildCount(); j++) {
                            // padding is truncated to whole pixels for the height.
                            scaleTextView(((ViewGroup) vchild).getChildAt(j), Integer.MIN_VALUE, (int) (padding));
                        }
                    } else {
                        scaleTextView(vchild, Integer.MIN_VALUE, (int) (padding));
                    }
                }
            } else {
                scaleTextView(child, Integer.MIN_VALUE, (int) (padding));
            }
        }
    }

    @Override
    public void applyLayout(boolean animate) {
        findViews();

        scaleChildren(resultsLayout);
    }
}
