/*
 * Checks the first screen after launch: RunningApp's setup has already waited for HOME, and this
 * test confirms the navigator reports it and that all six home buttons are visible.
 */
package com.galrorix.cards.solitaire;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.galrorix.cards.solitaire.nature.R;

import org.junit.Test;

/** The launch: MainActivity starts on HOME with the home menu shown. */
public class MainActivityTest extends RunningApp {

    @Test
    public void startsOnHomeWithTheHomeMenu() {
        assertEquals("MAIN_SCREEN/HOME", screen());
        for (int id : new int[] {R.id.home_button_config, R.id.home_button_feedback, R.id.home_button_results,
                R.id.home_button_daily, R.id.home_button_shop, R.id.play_button_lower}) {
            assertEquals(View.VISIBLE, view(id).getVisibility());
            // Alpha is checked as well, because a view can be VISIBLE yet faded out; the 0.01
            // delta allows for float rounding.
            assertEquals(1f, view(id).getAlpha(), 0.01f);
        }
    }
}
