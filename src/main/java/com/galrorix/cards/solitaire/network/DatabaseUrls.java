package com.galrorix.cards.solitaire.network;

import com.galrorix.cards.solitaire.domain.c.SimpleDate;
import com.galrorix.cards.solitaire.domain.progress.PlayerProfile;

/**
 * Addresses of the game server. The base comes from the system property "solitaire.server"
 * (loopback by default). A daily address ends in /{year}/{month}/{day}.json: the daily parser
 * reads the date from the last three parts before ".json".
 */
public class DatabaseUrls {

    private static String base() {
        return System.getProperty("solitaire.server", "http://127.0.0.1:8080");
    }

    private static String day(SimpleDate date) {
        return base() + "/dailies/" + date.year + "/" + date.month + "/" + date.day;
    }

    public static String dailiesUrl(String uid, SimpleDate date) {
        return day(date) + ".json?uid=" + uid;
    }

    public static String topDailiesUrl(String uid, SimpleDate date, int column) {
        return day(date) + "/top" + column + ".json?uid=" + uid;
    }

    public static String configUrl(String uid) {
        return base() + "/config.json?uid=" + uid;
    }

    public static String lastDataTimeUrl(String uid, String nickname) {
        return base() + "/users/" + nickname + "/" + uid + "/ldt.json";
    }

    public static String userUrl(PlayerProfile user) {
        return userDataUrl(user.getUid(), user.getNickname());
    }

    public static String userDataUrl(String uid, String nickname) {
        return base() + "/users/" + nickname + "/" + uid + ".json";
    }

    public static String feedbackUrl(String uid) {
        return base() + "/feedback/" + uid + ".json";
    }
}
