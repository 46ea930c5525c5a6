/*
 * Holds a player's identity, country and the dates used to spot a new login day. The display name
 * and key depend on whether the player is anonymous, which means the nickname or the uid is empty.
 * A random generated name stands in for anonymous players.
 */
package com.galrorix.cards.solitaire.domain.progress;

import com.galrorix.cards.solitaire.domain.c.SimpleDate;

public class PlayerProfile {

    private String uid;
    private String nickname;
    private String country;
    private String generatedName;
    private SimpleDate loginDate;
    private SimpleDate createdAt;
    private SimpleDate lastSeen;

    public PlayerProfile(String uid, String country, SimpleDate createdAt) {
        this.uid = uid;
        this.country = country;
        this.createdAt = new SimpleDate(createdAt);
        this.lastSeen = new SimpleDate(createdAt);
        this.loginDate = new SimpleDate(0,0,0);
        this.nickname = "";
        // The random number runs from 0 to 9999 and is zero-padded to five digits; for example 42
        // becomes "00042".
        this.generatedName = String.format("joeDoe%05d",(int) (Math.random() * 10_000));
    }

    public static boolean isValidName(String name) {
        boolean result = true;
        // A null or empty name is reported as valid.
        if(name != null && name.length() > 0) {
            /*NO SPECIAL CHARACTERS*/
            if(name.matches("(.*[!<>|,.;:{}?\"'#$%&^*=()_\\-+\\[\\]]+.*)+")) {
                result = false;
            }

            /*LENGTH FROM 3 TO 12*/
            if(name.length() < 3 || name.length() > 12) {
                result = false;
            }
        }
        return result;
    }

    public void setCreatedAt(SimpleDate createdAt) {
        if(createdAt != null) {
            this.createdAt = createdAt;
        }
    }

    public String toString() {
        return String.format("<PLAYER> uid:%s cdt:%s ldt%s cc:%s",
            uid, createdAt.toString(), lastSeen.toString(), country);
    }

    void setUid(String uid) {
        // Null or empty uids are ignored, so an existing uid is never cleared.
        if(uid != null && uid.length() > 0) {
            this.uid = uid;
        }
    }

    public boolean hasNewLoginDate() {
        // Anonymous players never report a new login date.
        return !isAnonymous() && !loginDate.matches(lastSeen);
    }

    public void resetLoginDate() {
        // Copying lastSeen makes hasNewLoginDate false until loginDate or lastSeen changes again.
        loginDate = new SimpleDate(lastSeen.year, lastSeen.month, lastSeen.day);
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setLoginDate(SimpleDate loginDate) {
        if(loginDate != null) {
            this.loginDate = loginDate;
        }
    }

    public String getUid() {
        return uid;
    }

    public void setGeneratedName(String generatedName) {
        this.generatedName = generatedName;
    }

    public String getNickname() {
        return nickname;
    }

    public String getKey() {
        // Anonymous players get their generated name in the key, so the key changes once a
        // nickname and uid are both set.
        return String.format("%s_%s_%s", country, getDisplayName(), uid);
    }

    public String getDisplayName() {
        return (isAnonymous()) ? generatedName : nickname;
    }

    public String getCountry() {
        return country;
    }

    public SimpleDate getCreatedAt() {
        return createdAt;
    }

    public SimpleDate getLoginDate() {
        return loginDate;
    }

    public SimpleDate getLastSeen() {
        return lastSeen;
    }

    public boolean isAnonymous() {
        return nickname == null || nickname.length() == 0 ||
               uid == null || uid.length() == 0;
    }

}
