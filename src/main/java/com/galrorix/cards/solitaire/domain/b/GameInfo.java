package com.galrorix.cards.solitaire.domain.b;

import com.galrorix.cards.solitaire.domain.c.SimpleDate;

/**
 * Exposes a date and a country code; isConnected takes one flag and returns a boolean.
 */
public interface GameInfo {
    SimpleDate getDate();

    String getCountryCode();

    boolean isConnected(boolean acceptConnecting);
}
