/*
 * Drives menu flows from HOME through the real views, using RunningApp's server and looper. Small
 * helpers build the steps: go taps a button and waits for a screen, and playAndGiveUp starts a
 * game and abandons it back to HOME. stopApp and startAgain end the activity and build a fresh
 * one, so stored preferences can be seeded or read between runs. Flags are compared by the centre
 * pixel of the shown bitmap against the centre pixel of the matching asset, which needs native
 * graphics mode to give real pixels.
 */
package com.galrorix.cards.solitaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrorix.cards.solitaire.nature.R;
import com.galrorix.cards.solitaire.stubs.GameServerStub;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.Collections;

/** Menu jobs from HOME: results, settings (with the player name and flag), shop, remote config. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuJobsTest extends RunningApp {

    /**
     * The seven option views on the settings screen; each touch moves its value to the next
     * option, and the restore check reads them back in this order.
     */
    private static final int[] OPTIONS = {R.id.setting_deal_count_value, R.id.setting_winning_value,
            R.id.setting_scoring_value, R.id.setting_tap_enabled_value, R.id.setting_animations_value,
            R.id.setting_hand_value, R.id.setting_sounds_value};

    /**
     * Taps, then waits until the navigator rests on the screen, and fails if it never gets there.
     */
    private void go(int button, String screen) {
        tap(button);
        awaitScreen(screen);
    }

    /**
     * Stopping during play lands on the regular score screen, whose centre button returns HOME, so
     * each call adds one started game that never finished.
     */
    private void playAndGiveUp() {
        go(R.id.play_button_lower, "MAIN_SCREEN/PLAY");
        go(R.id.play_stop_button, "MAIN_SCREEN/SCORE_REGULAR");
        go(R.id.lower_center_button, "MAIN_SCREEN/HOME");
    }

    /**
     * The screen argument is where the save should leave the app: an invalid or unregistered name
     * keeps it on HOME_SETTINGS instead of returning HOME.
     */
    private void saveName(String name, String screen) {
        ((TextView) view(R.id.setting_player_name_value)).setText(name);
        go(R.id.settings_home_button, screen);
    }

    /**
     * Only the middle pixel is sampled, which is enough to tell flags apart without comparing
     * whole bitmaps.
     */
    private int centre(Bitmap b) {
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    private int flagShown() {
        return centre(((BitmapDrawable) ((ImageView) view(R.id.setting_player_country_flag)).getDrawable()).getBitmap());
    }

    private int flagAsset(String cc) throws Exception {
        return centre(BitmapFactory.decodeStream(activity.getAssets().open("flags/" + cc + ".png")));
    }

    /** Leaves the app (it saves its progress); the stored values are returned for reading or editing. */
    private SharedPreferences stopApp() {
        // Pause and stop give the app its chance to write progress before the preferences are
        // read; destroy ends this instance so startAgain can build a new one.
        controller.pause().stop().destroy();
        return activity.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /**
     * The new activity reads what stopApp left stored, as a cold start would.
     */
    private void startAgain() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        awaitScreen("MAIN_SCREEN/HOME");
    }

    @Test
    public void resultsShowBestsAndGameCountsForEasyAndHard() {
        // Bests come from won games, which taps cannot play here: an earlier session left them stored.
        stopApp().edit().putInt("game_started_easy", 3).putInt("game_finished_easy", 2)
                .putInt("game_best_standard_easy", 1234).putInt("game_best_time_easy", 75).commit();
        // Expected easy numbers trace as follows: 3 stored starts plus this first give-up make 4,
        // with 2 finished and 2 canceled (4 - 2).
        startAgain();
        playAndGiveUp();
        go(R.id.home_button_config, "MAIN_SCREEN/HOME_SETTINGS");
        // Touching the deal count moves the next game into the hard column, so the second give-up
        // shows there as 1 started, 1 canceled and 0 finished.
        touch(R.id.setting_deal_count_value);
        go(R.id.settings_home_button, "MAIN_SCREEN/HOME");
        playAndGiveUp();
        go(R.id.home_button_results, "MAIN_SCREEN/RESULTS");
        int[] ids = {R.id.result_best_score_easy_standard_value, R.id.result_best_score_easy_time_value,
                R.id.result_easy_games_started, R.id.result_easy_games_canceled, R.id.result_easy_games_finished,
                R.id.result_best_score_hard_standard_value, R.id.result_best_score_hard_time_value,
                R.id.result_hard_games_started, R.id.result_hard_games_canceled, R.id.result_hard_games_finished};
        String[] shown = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            assertTrue(view(ids[i]).isShown());
            shown[i] = text(ids[i]);
        }
        // The stored 75 seconds is shown as 01:15, and hard has no stored bests, so both show "-".
        assertEquals(Arrays.asList("1234", "01:15", "4", "2", "2", "-", "-", "1", "1", "0"), Arrays.asList(shown));
    }

    @Test
    public void settingsAreSavedRestoredAndTheNameIsRegistered() throws Exception {
        go(R.id.home_button_config, "MAIN_SCREEN/HOME_SETTINGS");
        assertEquals(flagAsset("ww"), flagShown()); // no SIM country here
        for (int id : OPTIONS) {
            String before = text(id);
            touch(id);
            assertNotEquals(before, text(id));
        }
        touch(R.id.setting_winning_value); // back to its first option
        int port = server.port();
        server.stop(); // the name cannot be registered: nothing is kept, the next save tries again
        saveName("Alice", "MAIN_SCREEN/HOME_SETTINGS");
        assertTrue(view(R.id.my_talk_bubble).isShown()); // over the settings tip
        assertEquals("The name could not be registered", text(R.id.my_talk_bubble_text));
        // The new server reuses the old port so the base URL that RunningApp set still reaches it.
        server = new GameServerStub(port);
        server.start();
        // Leaving settings saves again, and this time the registration reaches the server.
        go(R.id.settings_home_button, "MAIN_SCREEN/HOME");
        idle(1000);
        assertEquals(1, server.users().size());
        // Server keys have the form name/uid, so stripping "Alice/" yields the uid that must stay
        // the same after the rename below.
        String uid = server.users().keySet().iterator().next().replace("Alice/", "");
        assertEquals(Collections.singleton("Alice/" + uid), server.users().keySet());

        // The SIM country is set before recreate so the rebuilt activity picks up the fr flag.
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("fr");
        controller.recreate();
        activity = controller.get();
        awaitScreen("MAIN_SCREEN/HOME");
        go(R.id.home_button_config, "MAIN_SCREEN/HOME_SETTINGS");
        String[] shown = new String[OPTIONS.length];
        for (int i = 0; i < OPTIONS.length; i++) shown[i] = text(OPTIONS[i]);
        // Each option shows its value after one touch, except winning, which the second touch
        // returned to its first option.
        assertEquals(Arrays.asList("DRAW 3", "WINNING DEALS", "SCORING OFF", "TAP TO MOVE OFF", "ANIMATIONS OFF",
                "LEFT HAND", "SOUNDS OFF"), Arrays.asList(shown));
        assertEquals("Alice", text(R.id.setting_player_name_value));
        assertEquals(flagAsset("fr"), flagShown());

        saveName("a!", "MAIN_SCREEN/HOME_SETTINGS");
        assertTrue(view(R.id.my_talk_bubble).isShown());
        assertEquals("The name is not valid", text(R.id.my_talk_bubble_text));
        // Renaming keeps the uid, so the server ends with a single entry under the new name.
        saveName("Bobby", "MAIN_SCREEN/HOME");
        idle(1000);
        assertEquals(Collections.singleton("Bobby/" + uid), server.users().keySet());
    }

    @Test
    public void shopShowsTheGreeting() {
        go(R.id.home_button_shop, "MAIN_SCREEN/SHOP");
        View greeting = view(R.id.shop_greeting_label);
        assertTrue(greeting.isShown());
        assertEquals(1f, greeting.getAlpha(), 0.01f);
        // A non-zero size proves the greeting was laid out, not only marked visible.
        assertTrue(greeting.getWidth() > 0 && greeting.getHeight() > 0);
        assertEquals("Welcome to the shop!", text(R.id.shop_greeting_label));
    }

    @Test
    public void remoteConfigIsAppliedOnceForItsVersion() {
        // Gives the startup config fetch time to answer and be applied before the app is stopped.
        idle(2000);
        SharedPreferences stored = stopApp(); // the first start fetched and applied version 1
        assertEquals(1, stored.getInt("i_rem_config_version", -1));
        assertEquals(0, stored.getInt("i_rem_ads_enabled", -1));
        // The flag is overwritten with 3 so the test can tell whether a second fetch of the same
        // version rewrites it.
        stored.edit().putInt("i_rem_ads_enabled", 3).commit();
        startAgain();
        idle(2000);
        stopApp(); // the same version again: the stored flags stay
        assertEquals(3, stored.getInt("i_rem_ads_enabled", -1));
        assertEquals(1, stored.getInt("i_rem_config_version", -1));
    }
}
