/*
 * Receives the destination screen name before a navigation starts and after it finishes.
 */
package com.galrorix.cards.solitaire.navigation;

public interface NavigationListener {

    void onBeforeNavigation(String screen);
    void onAfterNavigation(String screen);
}
