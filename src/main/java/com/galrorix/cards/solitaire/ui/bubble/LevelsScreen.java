/*
 * Shows the nine level buttons of the current theme on a rotating radial layer, with the selected
 * level's moves, time and stars in the center and a star-unlock button below. Before the levels
 * screen appears, every button is redrawn unselected and the center info refreshed. After it
 * appears, a non-standard theme rotates the layer to its selected level, while a standard theme
 * schedules a delayed lock that navigates back home with that theme. Level changes and arrival
 * both go through animateToLevel, which keeps selectedButton and selectedLevel so the previous
 * highlight can be cleared. pendingRewardTicks carries the lock ticks from the unlock runnable to
 * the reward callback.
 */
package com.galrorix.cards.solitaire.ui.bubble;

import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galrorix.cards.solitaire.domain.GameBoard;
import com.galrorix.cards.solitaire.domain.progress.GameManager;
import com.galrorix.cards.solitaire.domain.progress.ThemeManager;
import com.galrorix.cards.solitaire.navigation.Navigator;
import com.galrorix.cards.solitaire.navigation.NavigationListener;
import com.galrorix.cards.solitaire.navigation.TransitionAction;
import com.galrorix.cards.solitaire.nature.R;
import com.galrorix.cards.solitaire.support.ResultCodeTask;
import com.galrorix.cards.solitaire.ui.animation.ParallelAnimation;
import com.galrorix.cards.solitaire.ui.animation.ViewAnimations;
import com.galrorix.cards.solitaire.ui.controller.ActionController;
import com.galrorix.cards.solitaire.ui.layout.HomeLayouter;
import com.galrorix.cards.solitaire.ui.views.MenuButton;
import com.galrorix.cards.solitaire.ui.views.ScaledTextView;

import java.util.Locale;

public class LevelsScreen implements NavigationListener, ThemeManager.ThemeListener {
    /**
     * Holds the latest value returned by themeUnlocker.lock. A positive value is copied into
     * pendingRewardTicks, which createRewardCallback releases and then resets to 0.
     */
    private long unlockResultTicks;
    private long pendingRewardTicks;

    /**
     * Degrees between neighbouring buttons. The constructor sets it by integer division, which
     * gives 360/9 = 40 for nine buttons.
     */
    private float angleStep = 0;
    private Navigator screenNavigator;
    private ActionController adsFallback;

    private ViewGroup levelsLayout;
    private ViewGroup lowerMenuLayer;

    private ViewGroup homeButtonsLayer;
    private MenuButton playLowerButton;
    private MenuButton unlockStarsButton;
    private MenuButton lowerCenterButton;

    private ScaledTextView scoreText;
    private ScaledTextView timeText;
    private ImageView starsImage;

    private MenuButton[] levelButtons;

    private HomeLayouter themeUnlocker;
    private ThemeManager levelProgress;
    private GameManager game;

    /**
     * The last highlighted button and its level. Both are cleared before each arrival at the
     * levels screen, so animateToLevel has no old highlight to restore.
     */
    private MenuButton selectedButton;
    private GameBoard.Column selectedLevel;

    private int highlightColor = Color.GREEN;
    private int warningColor = 0xffffcc00;
    private int dimColor = 0xff000000;
    /**
     * Index into levelIcons of the unlocked drawable, which is used for completed levels that have
     * no score.
     */
    private int defaultLevelIcon = 6;

    /**
     * levelIcons is indexed by bonus level 0 to 5, plus 6 for the unlocked icon. lockedIcons is
     * indexed by group of three levels, and starIcons by bonus level 0 to 5.
     */
    private int[] levelIcons;
    private int emptyIndex = 0;
    private int noneIndex = 0;
    private int oneIndex = 1;
    private int twoIndex = 2;
    private int threeIndex = 3;
    private int[] lockedIcons;
    private int[] starIcons;
    private Locale usLocale;

    public LevelsScreen(GameManager game, ViewGroup root, HomeLayouter unlocker, ActionController actionController, Navigator navigator) {
        this.game = game;
        this.levelProgress = game.getSelector();

        this.homeButtonsLayer = (ViewGroup) root.findViewById(R.id.home_screen_buttons);
        this.levelsLayout = (ViewGroup) root.findViewById(R.id.levels_layout);
        this.lowerMenuLayer = (ViewGroup) root.findViewById(R.id.lower_menu_buttons);

        themeUnlocker = unlocker;
        adsFallback = actionController;
        screenNavigator = navigator;

        // The array order must match level.index, because animateToLevel picks
        // levelButtons[level.index] and refreshLevelButtons pairs buttons with columns by
        // position.
        levelButtons = new MenuButton[]{
                (MenuButton) homeButtonsLayer.findViewById(R.id.levels_button_1),
                (MenuButton) homeButtonsLayer.findViewById(R.id.levels_button_2),
                (MenuButton) homeButtonsLayer.findViewById(R.id.levels_button_3),
                (MenuButton) homeButtonsLayer.findViewById(R.id.levels_button_4),

                (MenuButton) homeButtonsLayer.findViewById(R.id.levels_button_5),
                (MenuButton) homeButtonsLayer.findViewById(R.id.levels_button_6),
                (MenuButton) homeButtonsLayer.findViewById(R.id.levels_button_7),
                (MenuButton) homeButtonsLayer.findViewById(R.id.levels_button_8),
                (MenuButton) homeButtonsLayer.findViewById(R.id.levels_button_9)
        };

        scoreText = (ScaledTextView) levelsLayout.findViewById(R.id.level_center_score);
        timeText = (ScaledTextView) levelsLayout.findViewById(R.id.level_center_time);
        starsImage = (ImageView) levelsLayout.findViewById(R.id.level_center_stars);

        playLowerButton = (MenuButton) lowerMenuLayer.findViewById(R.id.play_button_lower);
        lowerCenterButton = (MenuButton) lowerMenuLayer.findViewById(R.id.lower_center_button);
        unlockStarsButton = (MenuButton) lowerMenuLayer.findViewById(R.id.level_unlock_stars);

        this.levelIcons = new int[]{
                R.drawable.go_level_empty,
                R.drawable.go_level_1star,
                R.drawable.go_level_2star,
                R.drawable.go_level_3star,
                R.drawable.go_level_4star,
                R.drawable.go_level_5star,
                R.drawable.go_level_unlocked
        };
        this.lockedIcons = new int[]{
                R.drawable.go_level_locked_11,
                R.drawable.go_level_locked_12,
                R.drawable.go_level_locked_3
        };
        this.starIcons = new int[]{
                R.drawable.level_0star,
                R.drawable.level_1star,
                R.drawable.level_2star,
                R.drawable.level_3star,
                R.drawable.level_4star,
                R.drawable.level_5star
        };

        angleStep = 360/levelButtons.length;
        usLocale = new Locale("en", "US");
    }

    /**
     * A highlighted level gets highlightColor. Otherwise an unstarted level with index 3 to 5 gets
     * dimColor, and every other level gets warningColor. For example, an unstarted level at index
     * 4 is black, while an unstarted level at index 6 gets warningColor.
     */
    private int pickLevelColor(GameBoard.Column level, boolean highlighted){
        int color = warningColor;

        if (highlighted){
            color = highlightColor;
        } else {
        if (!level.isStarted() && level.index>=3 && level.index<=5){
                color = dimColor;
            }
        }

        return color;
    }

    /**
     * Only the first levelButtons.length columns get a button, and any extra columns are skipped.
     */
    private void refreshLevelButtons() {
        GameBoard.Column[] levels = game.getSelector().currentTheme().getColumns();
        for (int i = 0; i < levels.length; i++) {
            if (i<levelButtons.length) {
                GameBoard.Column level = levels[i];
                applyLevelHighlight(levelButtons[i], level, false);
            }
        }
    }

    private void applyLevelButton(GameBoard.Column level, MenuButton button) {
        button.setText("" + (level.index + 1));
        button.setTextColor(pickLevelColor(level, false));

        button.setBackgroundResource(pickLevelIcon(level));
    }

    /**
     * First restores the previously selected button to its plain look. It then rotates the layer
     * to -angleStep × index over 1000 ms, so index 3 turns to -120 degrees and brings that button
     * to a fixed spot. Selection, highlight, center info and star-unlock state change only when
     * the rotation ends, and each after-task is then posted with its getCode() as the delay in
     * milliseconds. A null level only restores the old button.
     */
    private void animateToLevel(final GameBoard.Column level, final ResultCodeTask ... afterTasks) {
        if (selectedButton != null && selectedLevel!=null) {
            applyLevelButton(selectedLevel, selectedButton);
        }
        if (level!=null) {
            final float toAngle = -angleStep * level.index;
            ViewAnimations.rotateTo(homeButtonsLayer, toAngle, 1000).play(new ParallelAnimation.AnimationEndListener() {
                @Override
                public void onAnimationFinished() {
                    selectedLevel = level;
                    selectedButton = levelButtons[level.index];
                    applyLevelHighlight(selectedButton, level, true);
                    updateLevelInfo(level);
                    updateStarUnlock(level);

                    for (ResultCodeTask task : afterTasks) {
                        levelsLayout.postDelayed(task, task.getCode());
                    }
                }
            });
        }
    }

    private void applyLevelHighlight(MenuButton button, GameBoard.Column level, boolean highlighted) {
        button.setText("" + (level.index + 1));
        button.setTextColor(pickLevelColor(level, highlighted));
        button.setBackgroundResource(pickLevelIcon(level));
    }

    /**
     * Runs when the navigation home completes. It releases the lock taken with the same ticks and
     * sets pendingRewardTicks back to 0.
     */
    private TransitionAction.Callback createRewardCallback() {
        return new TransitionAction.Callback() {
            @Override
            public void onDone() {
                themeUnlocker.releaseLock(pendingRewardTicks);
                pendingRewardTicks = 0;
            }
        };
    }

    /**
     * Callers pass getCode() to postDelayed, so the lock is attempted 300 ms after scheduling. If
     * lock returns zero or less, there is no navigation and pendingRewardTicks keeps its old
     * value.
     */
    private ResultCodeTask createUnlockRunnable(final GameBoard theme) {
        return new ResultCodeTask() {
            @Override
            public int getCode() {
                return 300;
            }

            @Override
            public void run() {
                unlockResultTicks = themeUnlocker.lock("theme/unlock");
                if (unlockResultTicks>0) {
                    pendingRewardTicks = unlockResultTicks;
                    screenNavigator.goToWithArgs("MAIN_SCREEN/HOME", false, 0, new Object[]{theme}, createRewardCallback());
                }
            }
        };
    }

    private void updateLevelInfo(GameBoard.Column level) {
        if (level!=null){
            // An unstarted level shows blank moves and time. Time is shown as zero-padded minutes
            // and seconds with a fixed US locale, so 125 seconds becomes "02:05".
            scoreText.setText(level.isStarted() ? ""+level.getMoveCount() : "");

            timeText.setText(
                    level.isStarted() ? String.format(usLocale, "%02d:%02d", level.getElapsedSeconds() / 60, level.getElapsedSeconds() % 60) : "");

            // getBonusLevel must be between 0 and 5 to index starIcons.
            starsImage.setImageResource(starIcons[level.getBonusLevel()]);
        }
    }

    private void updateStarUnlock(GameBoard.Column level) {
        // The required star count is always shown. The button is enabled only for a level that is
        // started and not complete, and only when hasEnoughStars holds.
        unlockStarsButton.setText("" + levelProgress.requiredStars());
        if (!level.isStarted() || level.isComplete()) {
            unlockStarsButton.setEnabledWithAlpha(false);
        } else {
            unlockStarsButton.setEnabledWithAlpha(levelProgress.hasEnoughStars());
        }
    }

    /**
     * A completed level with a score shows the star icon for bonus mod 6, and one without a score
     * shows the unlocked icon at index 6. An unstarted level shows the lock drawable for its group
     * of three, so indices 0 to 2 use the first, 3 to 5 the second and 6 to 8 the third. A level
     * that is started but not complete keeps the empty icon.
     */
    private int pickLevelIcon(GameBoard.Column level) {
        int levelIcon = levelIcons[emptyIndex];
        if (level.isComplete()) {
            int bonus = level.hasScore() ? level.getBonusLevel() % 6 : defaultLevelIcon;
            levelIcon = levelIcons[bonus];
        } else if (!level.isStarted()) {
            int lockIndex = (int) Math.floor(level.index / 3);
            levelIcon = lockedIcons[lockIndex];
        }
        return levelIcon;
    }

    @Override
    public void onLevelChanged(GameBoard.Column level) {
        // The comparison is by reference, so the layer rotates only when the changed column is the
        // current theme's selected one.
        GameBoard.Column currentLevel = levelProgress.currentTheme().getSelected();
        if (level == currentLevel){
            animateToLevel(level);
        }
    }

    @Override
    public void onThemeChanged(GameBoard theme) {
        // Choosing a standard theme while on the levels screen schedules the same delayed lock and
        // return home as arriving with one.
        if (theme.isStandard() && screenNavigator.isAt("MAIN_SCREEN/LEVELS")){
            ResultCodeTask runnable = createUnlockRunnable(theme);
            levelsLayout.postDelayed(runnable, runnable.getCode());
        }
    }

    @Override
    public void onBeforeNavigation(String screen) {
        if ("MAIN_SCREEN/LEVELS".equals(screen)) {
            selectedButton = null;
            selectedLevel = null;
            refreshLevelButtons();

            GameBoard theme = levelProgress.currentTheme();

            updateLevelInfo(theme.getSelected());
            updateStarUnlock(theme.getSelected());
        }
    }

    @Override
    public void onAfterNavigation(String screen) {
        if ("MAIN_SCREEN/LEVELS".equals(screen)) {
            GameBoard theme = levelProgress.currentTheme();
            if (!theme.isStandard()) {
                animateToLevel(theme.getSelected());

                // The level-skip info is shown through the action controller only when
                // shouldShowLevelInfo(true) returns false.
                if (!game.getRewardAd().shouldShowLevelInfo(true)){
                    adsFallback.showLevelSkipInfo();
                }
            } else {
                ResultCodeTask runnable = createUnlockRunnable(theme);
                levelsLayout.postDelayed(runnable, runnable.getCode());
            }
        }
    }
}
