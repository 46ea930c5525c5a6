/*
 * Animates opening and closing the shop panel with the same structure as the settings transitions,
 * using shop_layout and the SHOP toggle. Any route arriving at the shop posts the enter animation,
 * and any route leaving it posts the exit animation, each 50 ms later on homeButtons. No finish
 * listener changes the lower center button in either direction.
 */
package com.galrorix.cards.solitaire.ui.animation.menu;

import android.view.ViewGroup;

import com.galrorix.cards.solitaire.navigation.TransitionAction;
import com.galrorix.cards.solitaire.nature.R;
import com.galrorix.cards.solitaire.ui.animation.ParallelAnimation;
import com.galrorix.cards.solitaire.ui.animation.Playable;
import com.galrorix.cards.solitaire.ui.animation.SequenceAnimation;
import com.galrorix.cards.solitaire.ui.animation.ViewAnimations;

public class ShopTransitions extends BaseMenuScreen implements TransitionAction {
    public ShopTransitions(ViewGroup view) {
        super(view);
    }

    @Override
    public void execute(String from, String to, Object[] args) {
        executeThen(from, to, args, null);
    }

    @Override
    public void executeThen(String from, String to, Object[] args, Callback callback) {
        // The two checks are independent, so a pair with the shop route at both ends would post
        // both animations.
        if (to == "MAIN_SCREEN/SHOP") {
            animateEnterShop(wrapListener(callback), args);
        }
        if (from == "MAIN_SCREEN/SHOP") {
            animateExitShop(wrapListener(callback), args);
        }
    }

    private void animateEnterShop(final ParallelAnimation.AnimationEndListener callback, final Object[] args) {
        homeButtons.postDelayed(new Runnable() {
            @Override
            public void run() {
                SequenceAnimation menuHide = hideMenu(homeButtons, null);
                ParallelAnimation shopShow = ViewAnimations.showPart(parent.findViewById(R.id.shop_layout));
                // Same glow arguments as entering settings or results.
                ParallelAnimation homeGlowAnim = glowAnimation(1f, dimAlpha, 0.85f, dimScale, 100, 200);
                Playable show = lowerMenuButtons.createToggleAnimation("SHOP", true);

                // The chain starts from menuHide, and the glow runs through playWith on the
                // shop-show step before the SHOP toggle.
                menuHide.playNext(shopShow).playWith(homeGlowAnim).playNext(show);
                menuHide.play(callback);
            }
        }, 50);
    }

    private void animateExitShop(final ParallelAnimation.AnimationEndListener callback, final Object[] args) {
        homeButtons.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Button
                Playable lowerShopHide = lowerMenuButtons.getHideAnimation();
                // Shop
                ParallelAnimation shopHide = ViewAnimations.hidePart(parent.findViewById(R.id.shop_layout));
                // Same glow arguments as leaving settings or results.
                ParallelAnimation shopGlowAnim = glowAnimation(1.09f, dimAlpha, 0.5f, dimAlpha, 100, 200);

                SequenceAnimation menuShow = showMenu(homeButtons, "HOME", null);
                Playable lowerHomeShow = lowerMenuButtons.createToggleAnimation("HOME", false);
                // The callback is handed only to play on lowerShopHide, the first step of the
                // chain.
                lowerShopHide.playNext(shopHide).playWith(shopGlowAnim).playNext(menuShow).playNext(lowerHomeShow);
                lowerShopHide.play(callback);
            }
        }, 50);
    }
}
