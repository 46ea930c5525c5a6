package com.galrorix.cards.solitaire.domain.c;

import java.util.UUID;

/**
 * Identity of this install: a fresh random id, safe in a URL path and free of '_' (leaderboard
 * keys are split on it); a stored id replaces it once the settings are restored.
 */
public class DeviceInfo {

    public static String getId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
