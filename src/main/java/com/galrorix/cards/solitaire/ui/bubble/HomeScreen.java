/*
 * Shows the current theme on the home screen and keeps its menu buttons in step with navigation,
 * theme, app and reward events. A theme change is shown by flipping the center card-back button
 * while the glow views fade, and when the flip ends updateCenterCard and loadBackground apply the
 * theme's card back and background. Choosing a standard theme only sets flipPending, and the flip
 * then runs on the next arrival at the home screen. Before each navigation the daily button and
 * hint glows are reset, and after it the daily button, the unlock-ads button and any pending flip
 * are settled.
 */
package com.galrorix.cards.solitaire.ui.bubble;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrorix.cards.solitaire.domain.GameBoard;
import com.galrorix.cards.solitaire.domain.progress.GameManager;
import com.galrorix.cards.solitaire.domain.progress.ThemeManager;
import com.galrorix.cards.solitaire.domain.progress.UserProgress;
import com.galrorix.cards.solitaire.navigation.NavigationListener;
import com.galrorix.cards.solitaire.nature.R;
import com.galrorix.cards.solitaire.ui.ThemeResources;
import com.galrorix.cards.solitaire.ui.animation.ParallelAnimation;
import com.galrorix.cards.solitaire.ui.animation.menu.BaseMenuScreen;
import com.galrorix.cards.solitaire.ui.views.CardView;
import com.galrorix.cards.solitaire.ui.views.MenuButton;
import com.galrorix.cards.solitaire.ui.views.RadialLayout;
import com.squareup.picasso.Picasso;

public class HomeScreen implements NavigationListener, GameManager.ManagerListener, ThemeManager.ThemeListener {
    private RadialLayout homeButtons;
    private RadialLayout lowerButtons;
    private ImageView background;

    private MenuButton lowerCenterButton;
    private MenuButton playLowerButton;
    private MenuButton feedbackButton;
    private MenuButton dailyButton;
    private MenuButton unlockAdsButton;
    private TextView versionText;
    /**
     * Set by onThemeChanged for standard themes and cleared by onAfterNavigation when the home
     * screen is reached and the flip starts, so a theme picked on another screen flips only once
     * home is showing.
     */
    private boolean flipPending;

    private MenuButton homeCenterButton;
    private MenuButton prevArrowButton;
    private MenuButton nextArrowButton;

    private GameManager game;
    private ViewGroup root;

    private View glowOuter;
    private View glowInner;

    /**
     * Every view is looked up once here, so root must already hold the home, lower-menu, arrow and
     * version views. Lookups through homeButtons and lowerButtons search only inside those radial
     * layouts.
     */
    public HomeScreen(ViewGroup root, GameManager game) {
        this.game = game;
        this.root = root;

        glowOuter = root.findViewById(R.id.home_glow_outer);
        glowInner = root.findViewById(R.id.home_glow_inner);

        homeButtons = (RadialLayout) root.findViewById(R.id.home_screen_buttons);
        lowerButtons = (RadialLayout) root.findViewById(R.id.lower_menu_buttons);
        homeCenterButton = (MenuButton) root.findViewById(R.id.home_center_button);
        background = (ImageView) root.findViewById(R.id.main_background);

        lowerCenterButton = (MenuButton) lowerButtons.findViewById(R.id.lower_center_button);
        playLowerButton = (MenuButton) lowerButtons.findViewById(R.id.play_button_lower);
        feedbackButton = (MenuButton) homeButtons.findViewById(R.id.home_button_feedback);
        dailyButton = (MenuButton) homeButtons.findViewById(R.id.home_button_daily);
        unlockAdsButton = (MenuButton) lowerButtons.findViewById(R.id.theme_unlock_ads);

        prevArrowButton = (MenuButton) root.findViewById(R.id.theme_arrow_prev);
        nextArrowButton = (MenuButton) root.findViewById(R.id.theme_arrow_next);

        versionText = (TextView) root.findViewById(R.id.app_version);

        flipPending = false;
    }

    /**
     * The daily button shows the notification variant until one of the session's daily challenges
     * is played.
     */
    private void updateDailyButton() {
        // The notification drawable stays until the session reports a played challenge.
        // onBeforeNavigation first sets the plain drawable, and this method picks the final one
        // after navigation.
        if (game.getSession().hasPlayedChallenges()){
            dailyButton.setBackgroundResource(R.drawable.go_challenges);
        } else {
            dailyButton.setBackgroundResource(R.drawable.go_challenges_notif);
        }
    }

    /**
     * Returns a 200 ms fade of both glow views to BaseMenuScreen.dimAlpha, or an empty animation
     * when the inner glow is already at that alpha, so appending it to a flip adds nothing once
     * the glow is dimmed.
     */
    private ParallelAnimation createGlowTransition() {
        System.out.printf("glow transition %f->%f\n", glowInner.getAlpha(), BaseMenuScreen.dimAlpha);
        if (glowInner.getAlpha() != BaseMenuScreen.dimAlpha){
            System.out.printf("glow transition %f->%f\n", glowInner.getAlpha(), BaseMenuScreen.dimAlpha);
            return BaseMenuScreen.fadeViews(glowOuter, glowInner, BaseMenuScreen.dimAlpha, BaseMenuScreen.dimAlpha, 200);
        } else {
            return ParallelAnimation.create();
        }
    }

    /**
     * The button flip and the glow fade play together as one ParallelAnimation, and the card back
     * and background are swapped only when it finishes, so the new theme appears after the button
     * has turned. The theme is read once before playing, and with no current theme nothing is
     * animated.
     */
    private void animateThemeFlip(int direction, GameManager manager) {
        // direction 2 flips left to right, anything else right to left
        int flipAnimId = direction == 2 ? R.animator.ani_button_flip_l2r : R.animator.ani_button_flip_r2l;

        final GameBoard currentTheme = manager.getSelector().currentTheme();

        if (currentTheme!=null) {
            ParallelAnimation animation = new ParallelAnimation(flipAnimId, homeCenterButton);
            animation.append(createGlowTransition());
            animation.play(new ParallelAnimation.AnimationEndListener() {
                    @Override
                    public void onAnimationFinished() {
                    updateCenterCard(currentTheme);
                    loadBackground(currentTheme);
                }
            });
        }
    }

    /**
     * Lights one hint at a time in a fixed order. The next arrow glows until the tutorial is done.
     * After that the previous arrow glows until the game is rated. Once both are done, the lower
     * center button glows while isFirstLaunch is false and is made idle otherwise. For example,
     * with the tutorial done and no rating, next is idle, previous glows and the lower center
     * button is left as it was.
     */
    private void updateNavButtons(GameManager manager){
        UserProgress progress = manager.getRewardAd();
        if (!progress.isTutorialDone()){
            nextArrowButton.startGlow(true);
        } else {
            nextArrowButton.makeIdle();

            if (!progress.isRated()){
                prevArrowButton.startGlow(true);
            } else {
                prevArrowButton.makeIdle();

                if (!progress.isFirstLaunch()){
                    lowerCenterButton.startGlow(true);
                } else {
                    lowerCenterButton.makeIdle();
                }
            }
        }
    }

    @Override
    public void onAppChanged(int mode, GameManager manager) {
        // Only modes 2 and 4 start a flip. Mode 2 turns left to right, and mode 4 turns right to
        // left.
        if (mode == 2 || mode == 4) {
            animateThemeFlip(mode, manager);
        }
    }

    /**
     * Applies the current theme at once, without animation. Nothing changes while the selector has
     * no theme.
     */
    public void refreshFromGame(GameManager manager) {
        GameBoard currentTheme = manager.getSelector().currentTheme();
        if (currentTheme!=null) {
            updateCenterCard(currentTheme);
            loadBackground(currentTheme);
        }
    }

    @Override
    public void onLevelChanged(GameBoard.Column level) { }

    @Override
    public void onThemeChanged(GameBoard theme) {
        // Non-standard themes leave flipPending unchanged.
        if (theme.isStandard()){
            flipPending = true;
        }
    }

    @Override
    public void onBeforeNavigation(String screen) {
        // Both home variants start with the plain daily drawable, and updateDailyButton re-checks
        // it after navigation.
        if ("MAIN_SCREEN/HOME".equals(screen) || "MAIN_SCREEN/HOME_LOCKED".equals(screen)) {
            dailyButton.setBackgroundResource(R.drawable.go_challenges);
        }
        if ("MAIN_SCREEN/HOME_LOCKED".equals(screen)) {
            unlockAdsButton.setEnabledWithAlpha(game.isRewardAvailable());
        }
        // Going to any screen other than the unlocked home, HOME_LOCKED included, stops the hint
        // glows started by updateNavButtons.
        if (!"MAIN_SCREEN/HOME".equals(screen)){
            prevArrowButton.makeIdle();
            nextArrowButton.makeIdle();
            lowerCenterButton.makeIdle();
        }
    }

    @Override
    public void onRewardAvailableChanged(final boolean isAvailable) {
            // The change is posted to the view's message queue, so the button is updated on the UI
            // thread whichever thread reports availability.
            lowerButtons.post(new Runnable() {
                @Override
                public void run() {
                    unlockAdsButton.setEnabledWithAlpha(isAvailable);
                }
            });
    }

    public void loadBackground(final GameBoard currentTheme) {
        if (currentTheme!=null) {
            // A standard theme loads its full background image through Picasso, with the theme
            // thumbnail shown until the image arrives, and both callbacks only log. Other themes
            // show the thumbnail resource directly.
            if (currentTheme.isStandard()){

                Picasso.with(root.getContext())
                    .load(ThemeResources.getThemeUrl(currentTheme))
                    .placeholder(ThemeResources.getThumbImage(currentTheme))
                    .into(background, new com.squareup.picasso.Callback() {
                            @Override
                            public void onSuccess() {
                            Log.d("SOL", " loaded (local) " + ThemeResources.getThemeUrl(currentTheme));
                        }

                        @Override
                        public void onError() {
                            Log.d("SOL", " load failed (local) " + ThemeResources.getThemeUrl(currentTheme));
                        }
                    });
            } else {
                background.post(new Runnable() {
                    @Override
                    public void run() {
                        background.setImageResource(ThemeResources.getThumbImage(currentTheme));
                    }
                });
            }

            // The hint glows are refreshed on every background load, using the game passed to the
            // constructor.
            updateNavButtons(game);
        }
    }

    @Override
    public void onAfterNavigation(String screen) {
        // Clearing the flag before animating makes one pending theme change give one left-to-right
        // flip.
        if (flipPending && "MAIN_SCREEN/HOME".equals(screen)){
            flipPending = false;
            animateThemeFlip(2, game);
        }

        if ("MAIN_SCREEN/HOME".equals(screen) || "MAIN_SCREEN/HOME_LOCKED".equals(screen)) {
            updateDailyButton();
        }
        if ("MAIN_SCREEN/HOME_LOCKED".equals(screen)) {
            unlockAdsButton.setEnabledWithAlpha(game.isRewardAvailable());
        }

    }

    /**
     * Standard themes use their own card back, and all others use R.drawable.cblk. The chosen
     * resource is also stored in the static CardView.cardBackResource, so card views draw the same
     * back.
     */
    public void updateCenterCard(GameBoard fromTheme) {
        if (fromTheme!=null){
            int cardBackImage;
            if (fromTheme.isStandard()) {
                cardBackImage = ThemeResources.getCardBack(fromTheme);
            } else {
                cardBackImage = R.drawable.cblk;
            }
            homeCenterButton.setBackgroundResource(cardBackImage);
            CardView.cardBackResource = cardBackImage;
        }
    }


}
