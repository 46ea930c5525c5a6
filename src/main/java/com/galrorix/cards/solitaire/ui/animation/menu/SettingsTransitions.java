/*
 * Animates opening and closing the home settings panel. Matching uses one end of the route:
 * arriving at settings posts the enter animation, and leaving it posts the exit animation, each 50
 * ms later on homeButtons. Entering hides the home menu, shows settings_layout with the glow, and
 * then toggles the lower buttons to SETTINGS. Leaving hides the panel and glow, shows the menu,
 * and then shows its HOME toggle. Unlike the results and score transitions, neither sequence sets
 * a finish listener on the lower center button.
 */
package com.galrorix.cards.solitaire.ui.animation.menu;

import android.view.ViewGroup;

import com.galrorix.cards.solitaire.navigation.TransitionAction;
import com.galrorix.cards.solitaire.nature.R;
import com.galrorix.cards.solitaire.ui.animation.ParallelAnimation;
import com.galrorix.cards.solitaire.ui.animation.Playable;
import com.galrorix.cards.solitaire.ui.animation.SequenceAnimation;
import com.galrorix.cards.solitaire.ui.animation.ViewAnimations;

public class SettingsTransitions extends BaseMenuScreen implements TransitionAction {

    public SettingsTransitions(ViewGroup view) {
        super(view);
    }

    @Override
    public void execute(String from, String to, Object[] args) {
        executeThen(from, to, args, null);
    }

    @Override
    public void executeThen(String from, String to, Object[] args, Callback callback) {
        // If from and to were both the settings route, both animations would be posted.
        if (to == "MAIN_SCREEN/HOME_SETTINGS") {
            animateEnterSettings(wrapListener(callback), args);
        }
        if (from == "MAIN_SCREEN/HOME_SETTINGS") {
            animateExitSettings(wrapListener(callback), args);
        }
    }

    private void animateEnterSettings(final ParallelAnimation.AnimationEndListener callback, final Object[] args) {
        homeButtons.postDelayed(new Runnable() {
            @Override
            public void run() {
                SequenceAnimation menuHide = hideMenu(homeButtons, null);
                ParallelAnimation settingsShow = ViewAnimations.showPart(parent.findViewById(R.id.settings_layout));
                // Same glow arguments as the results and shop enter animations.
                ParallelAnimation homeGlowAnim = glowAnimation(1f, dimAlpha, 0.85f, dimScale, 100, 200);
                // true as the second argument matches the other panel-entering toggles, while the
                // exiting HOME toggle passes false.
                Playable show = lowerMenuButtons.createToggleAnimation("SETTINGS", true);

                menuHide.playNext(settingsShow).playWith(homeGlowAnim).playNext(show);
                menuHide.play(callback);
            }
        }, 50);
    }

    private void animateExitSettings(final ParallelAnimation.AnimationEndListener callback, final Object[] args) {
        homeButtons.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Button
                Playable lowerSettingsHide = lowerMenuButtons.getHideAnimation();
                // Settings
                ParallelAnimation settingsHide = ViewAnimations.hidePart(parent.findViewById(R.id.settings_layout));
                // Same glow arguments as the results and shop exit animations.
                ParallelAnimation settingsGlowAnim = glowAnimation(1.09f, dimAlpha, 0.5f, dimAlpha, 100, 200);

                SequenceAnimation menuShow = showMenu(homeButtons, "HOME", null);
                Playable lowerHomeShow = lowerMenuButtons.createToggleAnimation("HOME", false);
                // The glow joins the settings-hide step through playWith, and the menu and HOME
                // toggle follow in order.
                lowerSettingsHide.playNext(settingsHide).playWith(settingsGlowAnim).playNext(menuShow).playNext(lowerHomeShow);
                lowerSettingsHide.play(callback);
            }
        }, 50);
    }
}
