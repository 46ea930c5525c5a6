/*
 * Asks for a GameState for a game manager and some data, answered through a Callback.
 */
package com.galrorix.cards.solitaire.domain.b;

import com.galrorix.cards.solitaire.domain.GameState;
import com.galrorix.cards.solitaire.domain.progress.GameManager;

public interface Requester {
    void request(GameManager gameManager, Object data, Callback<GameState> handler);
}
