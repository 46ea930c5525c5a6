/*
 * Shows the player's star total in a panel that appears on the levels and daily screens, spinning
 * the star image when the count changes. currentStars holds the latest total and shownStars the
 * value on screen. The count-up callback that runs after an animation writes currentStars into the
 * text and copies it into shownStars. Score updates, navigation and taps on the star image all use
 * the same rotation and callback, and moving to the home or play screens hides the panel.
 */
package com.galrorix.cards.solitaire.ui.bubble;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galrorix.cards.solitaire.domain.progress.GameManager;
import com.galrorix.cards.solitaire.domain.progress.GameStats;
import com.galrorix.cards.solitaire.navigation.Navigator;
import com.galrorix.cards.solitaire.navigation.NavigationListener;
import com.galrorix.cards.solitaire.nature.R;
import com.galrorix.cards.solitaire.ui.animation.ParallelAnimation;
import com.galrorix.cards.solitaire.ui.animation.Playable;
import com.galrorix.cards.solitaire.ui.animation.ScoreAnimations;
import com.galrorix.cards.solitaire.ui.animation.ViewAnimations;
import com.galrorix.cards.solitaire.ui.views.ScaledTextView;

public class ScoreStarsPanel implements NavigationListener, GameStats.StarListener {
    private Navigator screenNavigator;
    private ImageView starsImage;
    private ViewGroup starsLayout;
    private ScaledTextView starsCountText;

    /**
     * Starts at -1 so that the first showing spins the image before writing the count.
     */
    private int shownStars = -1;
    private int currentStars = 0;
    private GameManager game;

    public ScoreStarsPanel(ViewGroup root, GameManager game, Navigator screenNavigator) {
        this.game = game;
        this.screenNavigator = screenNavigator;

        starsLayout = (ViewGroup) root.findViewById(R.id.levels_stars_layout);
        starsImage = (ImageView) starsLayout.findViewById(R.id.stars_count_image);
        starsCountText = (ScaledTextView) starsLayout.findViewById(R.id.stars_count_value);

        // A tap spins the image and rewrites the count whether or not the total has changed.
        starsImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("SOL", "on star clicked");
                ScoreStarsPanel.this.game.getCounter().getStarScore();
                    Playable rotation = createRotationAnimation();
                    rotation.play(createCountUpCallback());
            }
        });
    }

    private Playable createRotationAnimation() {
        // Switches the target between 360 and 0 so that each play turns a full circle from where
        // the last one stopped, over 550 ms.
        float rotateTo = starsImage.getRotation() == 360 ? 0 : 360;
        return ScoreAnimations.deferredRotate(starsImage, rotateTo, 550);
    }

    private ParallelAnimation.AnimationEndListener createCountUpCallback() {
        return new ParallelAnimation.AnimationEndListener() {
            @Override
            public void onAnimationFinished() {
                starsCountText.setText("" + currentStars);
                shownStars = currentStars;
            }
        };
    }

    private void showStarsIfNeeded(String screen) {
        if (isScoreScreen(screen)) {
            ParallelAnimation show = ParallelAnimation.create();
            // The panel slides in only when it is GONE. Otherwise an empty animation carries the
            // rotation and the callback.
            if (starsLayout.getVisibility() == View.GONE) {
                show = ViewAnimations.showPart(starsLayout);
            }

            // The rotation is chained only when the count differs. The callback still runs, so the
            // text is written either way.
            if (shownStars != currentStars) {
                Playable rotation = createRotationAnimation();
                show.playNext(rotation);
            }
            Log.d("SOL", "showing score stars ...");
            show.play(createCountUpCallback());
        }
    }

    private boolean isScoreScreen(String screen) {
        return "MAIN_SCREEN/LEVELS".equals(screen) || "MAIN_SCREEN/DAILY".equals(screen);
    }

    @Override
    public void onStarScoreUpdated(int oldScore, int newScore) {
        // The old score becomes shownStars, so a rise from 4 to 7 spins before showing 7. The
        // panel changes only if the current screen is levels or daily.
        shownStars = oldScore;
        currentStars = newScore;
        String screen = screenNavigator.getCurrentScreen();
        showStarsIfNeeded(screen);
    }

    @Override
    public void onBeforeNavigation(String screen) {
        if (("MAIN_SCREEN/HOME".equals(screen) || "MAIN_SCREEN/HOME_LOCKED".equals(screen) || "MAIN_SCREEN/PLAY".equals(screen))
                && starsLayout.getVisibility() == View.VISIBLE) {
            ViewAnimations.hidePart(starsLayout).play();
            Log.d("SOL", "hiding score stars ...");
        }
        // The total is refreshed before every navigation, so onAfterNavigation compares shownStars
        // against a fresh value.
        currentStars = game.getCounter().getStarScore();
    }

    @Override
    public void onAfterNavigation(String screen) {
        showStarsIfNeeded(screen);
    }
}
