/*
 * Sizes the settings screen. The country flag becomes a square of padding size, and each child of
 * every row directly under the settings layout is sized by its view type. Rows tagged TEST are
 * hidden instead.
 */
package com.galrorix.cards.solitaire.ui.layout;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galrorix.cards.solitaire.nature.R;
import com.galrorix.cards.solitaire.ui.BoardMetrics;
import com.galrorix.cards.solitaire.ui.views.ScaledEditView;
import com.galrorix.cards.solitaire.ui.views.ScaledTextView;

public class SettingsLayouter extends BaseLayout {
    private ViewGroup settingsLayout;
    private View playerCountryFlag;

    public SettingsLayouter(BoardMetrics metrics, ViewGroup root) {
        super(metrics, root);
    }

    private void findViews() {
        settingsLayout = (ViewGroup) root.findViewById(R.id.settings_layout);
        playerCountryFlag = settingsLayout.findViewById(R.id.setting_player_country_flag);
    }

    /**
     * Text and edit views get height h, image views four times h, and any other view half of h
     * with width Integer.MIN_VALUE. For a padding of 40 that is 40, 160 and 20.
     */
    private void scaleByType(View view, int w, int h) {
        if (view instanceof ScaledTextView) {
            setSize(view, w, h);
        } else if (view instanceof ScaledEditView) {
            setSize(view, w, h);
        } else if (view instanceof ImageView) {
            setSize(view, w, h * 4);
        } else {
            setSize(view, Integer.MIN_VALUE, h / 2);
        }
    }

    private void scaleChildren(ViewGroup parent) {
        // The flag is sized first. If it also sits directly inside a row, the loop sizes it again
        // by type and the later call wins.
        setSize(playerCountryFlag, padding, padding);

        int nn = parent.getChildCount();
        for (int n = 0; n < nn; n++) {
            View child = parent.getChildAt(n);

            // Views directly under the settings layout that are not ViewGroups are left unsized,
            // as are the children of hidden rows.
            if (child instanceof ViewGroup) {
                // rows tagged "TEST" are hidden
                if (child.getTag() != null && child.getTag().toString().equals("TEST")) {
                    child.setVisibility(View.GONE);
                } else {
                    for (int i = 0; i < ((ViewGroup) child).getChildCount(); i++) {
                        View vchild = ((ViewGroup) child).getChildAt(i);
                        scaleByType(vchild, Integer.MIN_VALUE, (int) (padding));
                    }
                }
            }
        }
    }

    @Override
    public void applyLayout(boolean animate) {
        findViews();
        scaleChildren(settingsLayout);
    }
}
