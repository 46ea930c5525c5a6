/*
 * Checks that a goTo issued from inside the callback of an instant transition starts from the
 * screen that transition reached, so two chained requests end on the second target. Both
 * registered transitions use INSTANT, whose executeThen calls back at once. The main looper is
 * idled so that any posted work runs before the current screen is read.
 */
package com.galrorix.cards.solitaire.navigation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Navigation as the controllers request it, one transition at a time. */
@RunWith(RobolectricTestRunner.class)
public class SimpleNavigatorTest {

    /** A transition with nothing to animate: it reports done at once. */
    private static final TransitionAction INSTANT = new TransitionAction() {
        // There is nothing to animate, so execute does nothing; executeThen reports done at once.
        public void execute(String from, String to, Object[] args) {
        }

        public void executeThen(String from, String to, Object[] args, Callback callback) {
            callback.onDone();
        }
    };

    @Test
    public void aNavigationRequestedWhenAnInstantTransitionEndsStartsFromItsScreen() {
        final SimpleNavigator navigator = new SimpleNavigator(RuntimeEnvironment.getApplication(), "MAIN_SCREEN/HOME");
        navigator.registerTransition("MAIN_SCREEN/HOME", "MAIN_SCREEN/PLAY", INSTANT);
        navigator.registerTransition("MAIN_SCREEN/PLAY", "MAIN_SCREEN/SCORE_REGULAR", INSTANT);

        navigator.goTo("MAIN_SCREEN/PLAY", false, new TransitionAction.Callback() {
            public void onDone() {
                // Requested while the first transition is still reporting done; it can only
                // succeed from PLAY, where the transition to SCORE_REGULAR is registered.
                navigator.goTo("MAIN_SCREEN/SCORE_REGULAR", false, null);
            }
        });
        // Runs any work the navigator posted to the main looper before the current screen is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("MAIN_SCREEN/SCORE_REGULAR", navigator.getCurrentScreen());
    }
}
