package com.galrorix.cards.solitaire.domain.b;

import com.galrorix.cards.solitaire.domain.c.SimpleDate;

/**
 * Exposes a date and a title; toggle takes one flag and returns a boolean.
 */
public interface GameInfo {
    SimpleDate getDate();

    String getTitle();

    boolean toggle(boolean acceptConnecting);
}
