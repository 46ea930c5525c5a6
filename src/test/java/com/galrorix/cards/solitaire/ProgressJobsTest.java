/*
 * Exercises theme switching, restore after recreate, level stars, the locked-theme ad button,
 * sounds and analytics by tapping the real screens. changeSettings passes through the settings
 * screen and can switch on the app's test mode, so the lower centre button plays a game to its
 * end. autoPlayTo then polls for up to 100 s of app time for the screen that follows.
 * goToLockedTheme steps four themes forward to the first locked one, and backgrounds are compared
 * by the resource id Robolectric records for each drawable, not by pixels.
 */
package com.galrorix.cards.solitaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.media.SoundPool;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrorix.cards.solitaire.nature.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

/** Launch, themes, levels and stars, the ad unlock, sounds and analytics, run from the real screens. */
public class ProgressJobsTest extends RunningApp {

    /** Settings screen: touches the options, optionally turns on the debug test mode, saves. */
    private void changeSettings(boolean autoPlay, int... options) {
        tap(R.id.home_button_config);
        awaitScreen("MAIN_SCREEN/HOME_SETTINGS");
        // Options are touched in the given order; one option passed twice is touched twice.
        for (int id : options) {
            touch(id);
        }
        if (autoPlay) {
            // Test mode replays saved deck 1, and the hint button then auto-plays it to the end.
            touch(R.id.setting_debug_test_on_value);
            ((TextView) view(R.id.setting_debug_play_to_value)).setText("999");
        }
        tap(R.id.settings_home_button);
        awaitScreen("MAIN_SCREEN/HOME");
    }

    private void autoPlayTo(String screen) {
        tap(R.id.lower_center_button);
        // Polls in 500 ms steps for up to 200 rounds; awaitScreen afterwards also requires that
        // the navigator is not in transit.
        for (int i = 0; i < 200 && !screen.equals(screen()); i++) {
            idle(500);
        }
        awaitScreen(screen);
    }

    /** Themes 0-3 are open from the start; theme 4 is the first locked one. */
    private void goToLockedTheme() {
        // Each centre tap moves one theme forward; the 2000 ms idle lets each switch settle before
        // the next tap.
        for (int i = 0; i < 4; i++) {
            tap(R.id.home_center_button);
            idle(2000);
        }
        awaitScreen("MAIN_SCREEN/HOME_LOCKED");
    }

    private int background(int id) {
        // getCreatedFromResId returns the resource a drawable was loaded from, so the checks
        // compare ids rather than images.
        return shadowOf(view(id).getBackground()).getCreatedFromResId();
    }

    private Drawable mainBackground() {
        return ((ImageView) view(R.id.main_background)).getDrawable();
    }

    @Test
    public void launchRestoresThemeSettingsAndLeftHandLayout() {
        changeSettings(false, R.id.setting_hand_value);
        // The left-hand layout is recorded through the deck placeholder's translationX, which must
        // come back within 1 px after recreate.
        float leftHandDeckX = view(R.id.deck_placeholder_layout).getTranslationX();
        goToLockedTheme();

        controller.recreate();
        activity = controller.get();
        awaitScreen("MAIN_SCREEN/HOME_LOCKED");
        // The cblk card back shows that the locked theme, not the first theme, was restored.
        assertEquals(R.drawable.cblk, background(R.id.home_center_button));
        assertEquals(leftHandDeckX, view(R.id.deck_placeholder_layout).getTranslationX(), 1f);
    }

    @Test
    public void themeButtonsSwitchCardBackAndBackgroundAndLockedThemeGoesToHomeLocked() {
        assertEquals(R.drawable.cb3, background(R.id.home_center_button));
        Drawable firstBackground = mainBackground();
        // One centre tap must change the card back from cb3 to cb4 and replace the background
        // drawable object.
        tap(R.id.home_center_button);
        idle(2000);
        assertEquals("MAIN_SCREEN/HOME", screen());
        assertEquals(R.drawable.cb4, background(R.id.home_center_button));
        assertNotSame(firstBackground, mainBackground());

        // The centre tap plus these three arrows make four steps, the same count goToLockedTheme
        // uses to reach the locked theme.
        for (int i = 0; i < 3; i++) {
            tap(R.id.theme_arrow_next);
            idle(2000);
        }
        awaitScreen("MAIN_SCREEN/HOME_LOCKED");
        assertEquals(R.drawable.cblk, background(R.id.home_center_button));
        // On the locked theme, the background becomes the locked thumbnail resource.
        assertEquals(R.raw.thumb2a_locked, shadowOf(mainBackground()).getCreatedFromResId());

        tap(R.id.theme_arrow_prev);
        awaitScreen("MAIN_SCREEN/HOME");
        assertEquals(R.drawable.cb4, background(R.id.home_center_button));
    }

    @Test
    public void levelsAwardStarsAndUnlockALevelForStarsOnlyWhenThereAreEnough() {
        changeSettings(true);
        goToLockedTheme();
        tap(R.id.play_button_levels);
        awaitScreen("MAIN_SCREEN/LEVELS");
        assertEquals("0", text(R.id.stars_count_value));
        // With 0 stars the unlock button is disabled, so the tap that follows changes neither the
        // count nor level 2's locked image.
        assertFalse(view(R.id.level_unlock_stars).isEnabled());
        tap(R.id.level_unlock_stars);
        assertEquals("0", text(R.id.stars_count_value));
        assertEquals(R.drawable.go_level_locked_11, background(R.id.levels_button_2));

        tap(R.id.play_button_lower);
        awaitScreen("MAIN_SCREEN/PLAY");
        // The auto-played win returns to LEVELS and awards one star.
        autoPlayTo("MAIN_SCREEN/LEVELS");
        assertEquals("1", text(R.id.stars_count_value));
        // After the first win, level 2 can be selected and played for the second star.
        tap(R.id.levels_button_2);
        idle(1500);
        tap(R.id.play_button_lower);
        awaitScreen("MAIN_SCREEN/PLAY");
        autoPlayTo("MAIN_SCREEN/LEVELS");
        assertEquals("2", text(R.id.stars_count_value));

        tap(R.id.levels_button_3);
        idle(1500);
        // Two stars are enough to enable the unlock on level 3, and unlocking spends both,
        // bringing the count from 2 to 0.
        assertTrue(view(R.id.level_unlock_stars).isEnabled());
        tap(R.id.level_unlock_stars);
        idle(1500);
        assertEquals("0", text(R.id.stars_count_value));
        assertEquals(R.drawable.go_level_unlocked, background(R.id.levels_button_3));
        // Only level 3 turns unlocked; level 4 shows the empty image.
        assertEquals(R.drawable.go_level_empty, background(R.id.levels_button_4));
    }

    @Test
    public void rewardedAdUnlockStaysDisabledAndUnlocksNothing() {
        goToLockedTheme();
        // The ad button stays disabled on the locked theme, so tapping it changes nothing.
        assertFalse(view(R.id.theme_unlock_ads).isEnabled());
        tap(R.id.theme_unlock_ads);
        idle(1000);
        tap(R.id.play_button_levels);
        // An unlocked theme would leave LEVELS for HOME at once.
        awaitScreen("MAIN_SCREEN/LEVELS");
        // The card back is still cblk, so the theme stayed locked.
        assertEquals(R.drawable.cblk, background(R.id.home_center_button));
    }

    @Test
    public void soundsPlayWhileOnAndNoneWhileOff() {
        // No app object hands out the player or its pool: MainActivity.soundPlayer and SoundPlayer.pool.
        ShadowSoundPool pool = shadowOf((SoundPool) ReflectionHelpers.getField(
                ReflectionHelpers.getField(activity, "soundPlayer"), "pool"));
        // Touching tap-to-move twice leaves the setting as it was but produces clicks, so it can
        // show whether the click sound plays.
        changeSettings(true, R.id.setting_tap_enabled_value, R.id.setting_tap_enabled_value);
        assertTrue(pool.wasResourcePlayed(R.raw.snd_click));
        tap(R.id.play_button_lower);
        awaitScreen("MAIN_SCREEN/PLAY");
        autoPlayTo("MAIN_SCREEN/SCORE_REGULAR");
        // A full auto-played win must play the shuffle, move, deal and win sounds.
        for (int sound : new int[] {R.raw.snd_shuffle, R.raw.snd_move, R.raw.snd_deal, R.raw.snd_win}) {
            assertTrue(pool.wasResourcePlayed(sound));
        }

        tap(R.id.lower_center_button);
        awaitScreen("MAIN_SCREEN/HOME");
        // Sounds are turned off first; the pool's record is cleared afterwards, so only plays made
        // while sounds are off are counted.
        changeSettings(false, R.id.setting_sounds_value);
        pool.clearPlayed();
        changeSettings(false, R.id.setting_tap_enabled_value, R.id.setting_tap_enabled_value);
        tap(R.id.play_button_lower);
        awaitScreen("MAIN_SCREEN/PLAY");
        autoPlayTo("MAIN_SCREEN/SCORE_REGULAR");
        for (int sound : new int[] {R.raw.snd_click, R.raw.snd_shuffle, R.raw.snd_move, R.raw.snd_deal,
                R.raw.snd_win}) {
            assertFalse(pool.wasResourcePlayed(sound));
        }
    }

    @Test
    public void gameStartAndEndReachTheAnalyticsStandIn() {
        tap(R.id.play_button_lower);
        awaitScreen("MAIN_SCREEN/PLAY");
        tap(R.id.play_stop_button);
        awaitScreen("MAIN_SCREEN/SCORE_REGULAR");
        int starts = 0;
        int ends = 0;
        // Events are counted from log lines under the FirebaseAnalytics tag; a single started and
        // stopped game must log exactly one start and one end.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            starts += item.msg.startsWith("asol_gamePlay ") ? 1 : 0;
            ends += item.msg.startsWith("asol_gamePlayEnd ") ? 1 : 0;
        }
        assertEquals(1, starts);
        assertEquals(1, ends);
    }
}
