/*
 * Holds the player's game settings, the remote ads configuration and test switches, and persists
 * them as key/value pairs through PairStore. getPairs writes every field under a fixed key, and
 * replace reads those keys back, routing them by prefix. applyState takes new values from the
 * settings screen, reports which ones changed as bit flags, hands itself to the sink and then
 * tells every observer. applyRemoteConfig feeds a newer remote config through replace.
 */
package com.galrorix.cards.solitaire.domain.progress;

import com.galrorix.cards.solitaire.domain.DeckOrders;
import com.galrorix.cards.solitaire.domain.b.PairStore;
import com.galrorix.cards.solitaire.domain.b.Receiver;
import com.galrorix.cards.solitaire.domain.c.DeviceInfo;
import com.galrorix.cards.solitaire.domain.c.Pair;
import com.galrorix.cards.solitaire.domain.c.SimpleDate;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

 public class Settings implements PairStore{

    public interface SettingsObserver {
        public void onSettingsChanged(Settings settings, int result );
    }


    private List<SettingsObserver> observers = new ArrayList<>();

    /**
     * Stored as ints where 0 is the default; tap, sound, disableAnimations and handMode read 0 as
     * allowed, on or default.
     */
    private int winning = 0;
    private int scoring = 0;
    private int deal = 0;
    private int tap = 0;
    private int sound = 0;

    //remote config
    private int configVersion = 0;
    private int adsThreshold1 = 100;
    private int adsThreshold2 = 101;
    /**
     * Bit value 1 enables ads and bit value 2 video ads; both stay set until a stored or remote
     * value replaces them.
     */
    private int adsFlags = 0b11;


    //app settings
    private int disableAnimations = 0;
    private int handMode = 0;


    private Boolean loaded =new Boolean(false);

    //test settings
    private int testOn;
    private int testPlayTo;
    private int testExecHint;
    private int testDeck;
    private Boolean testScreenshots = new Boolean(false);

    /**
     * Null until setSink is called; applyState calls it, so setSink must come first.
     */
    private Receiver sink;

    private PlayerProfile profile ;

    /**
     * vals needs at least 11 values: 0 to 6 are settings and 7 to 10 test values.
     */
    public int applyState( int[] vals, String nickname ) {
        int result = 0;

        profile.setNickname(nickname);
        // Each changed setting sets its own bit, 4 through 256, while test values set none.
        // Example: if only deal and sound change, the result is 8 | 256 = 264.
        result |= (scoring != vals[0] ? 4 : 0); scoring = vals[0];
        result |= (deal != vals[1] ? 8 : 0); deal = vals[1];
        result |= (winning != vals[2] ? 16 : 0); winning = vals[2];
        result |= (tap != vals[3] ? 32 : 0); tap = vals[3];
        result |= (disableAnimations != vals[4] ? 64 : 0); disableAnimations = vals[4];
        result |= (handMode != vals[5] ? 128 : 0); handMode = vals[5];
        result |= (sound != vals[6] ? 256 : 0); sound = vals[6];

        testOn = vals[7];
        testPlayTo = vals[8];
        testExecHint = vals[9];
        testDeck = vals[10];

        // The sink receives the updated settings before observers are told the change bits.
        sink.receive(this);
        notifyObservers(result);

        return result;
    }

    public Settings(SimpleDate today, String country) {
        // The profile is built from the device id, the country and today's date; replace may later
        // overwrite its name, uid and dates.
        profile = new PlayerProfile( DeviceInfo.getId(), country,today );

        System.out.println("SOL, app settings, " + profile.toString());
    }

    public PlayerProfile getProfile() {
        return profile;
    }

    public void applyRemoteConfig(RemoteConfig remoteConfig) {

        // A version not above the stored one is skipped; configVersion itself moves forward only
        // if the remote values include i_rem_config_version.
        if ( remoteConfig.getVersion() > getConfigVersion() ) {
            System.out.printf("SOL, new remote config found ver.%d, updating ...\n",remoteConfig.getVersion());
            List<Pair<String,Object>> pairs = new ArrayList<>();
            // Map entries become pairs so that remote values go through the same routing as stored
            // settings; neither the sink nor the observers are told.
            for(Map.Entry<String,Object> entry: remoteConfig.values.entrySet()) {
                pairs.add(new Pair<String, Object>(entry.getKey(), entry.getValue()));
            }
            //store settings
            replace(pairs);
        }
        else
        {
            System.out.printf("SOL, remote config ver.%d already processed \n",remoteConfig.getVersion());
        }
    }

    public void setSink(Receiver sink) {
        this.sink = sink;
    }
    
    @Override
    public void replace(List<Pair<String, Object>> data) {

        for(Pair<String,Object> pair : data) {


            // Keys starting with "test" are matched first, so such a key never reaches the other
            // branches; unknown keys in any branch are ignored.
            if (pair.key.indexOf("test") == 0) {

                // Each value is cast to the type its field needs, and a value of another type
                // throws ClassCastException.
                if (pair.key.equals("test_is_on")) testOn = (Integer) pair.value;
                else if (pair.key.equals("test_play_to")) testPlayTo = (Integer) pair.value;
                else if (pair.key.equals("test_deck")) testDeck = (Integer) pair.value;
                else if (pair.key.equals("test_exec_hint")) testExecHint = (Integer) pair.value;
                else if (pair.key.equals("test_screenshots_on")) testScreenshots = (Boolean) pair.value;

            }
            else if (pair.key.indexOf("_rem_") > 0) {

                // Keys that hold "_rem_" after the first character are remote config values.
                if (pair.key.equals("i_rem_config_version")) configVersion = (Integer) pair.value;
                else if (pair.key.equals("i_rem_ads_enabled")) adsFlags = (Integer) pair.value;
                else if (pair.key.equals("i_rem_ads_threshold_1")) adsThreshold1 = (Integer) pair.value;
                else if (pair.key.equals("i_rem_ads_threshold_2")) adsThreshold2 = (Integer) pair.value;
            }
            else {
                if (pair.key.equals("settings_deal")) deal = (Integer) pair.value;
                else if (pair.key.equals("settings_scoring")) scoring = (Integer) pair.value;
                else if (pair.key.equals("settings_winning")) winning = (Integer) pair.value;
                else if (pair.key.equals("settings_tap")) tap = (Integer) pair.value;
                else if (pair.key.equals("settings_player_name")) profile.setNickname((String)pair.value);
                else if (pair.key.equals("settings_random_name")) profile.setGeneratedName((String) pair.value);
                else if (pair.key.equals("settings_uid")) profile.setUid((String) pair.value);

                else if (pair.key.equals("settings_player_create_date")) {
                    // A date that fails to parse, or parses as empty, leaves the profile's date
                    // unchanged.
                    SimpleDate converted = SimpleDate.parse((String) pair.value);
                    if (converted != null && !converted.isEmpty()) profile.setCreatedAt( converted);
                }
                else if (pair.key.equals("settings_player_login_date")) {
                    SimpleDate converted = SimpleDate.parse((String) pair.value);
                    if (converted != null && !converted.isEmpty()) profile.setLoginDate(converted);
                }

                else if (pair.key.equals("hand_mode")) handMode = (Integer) pair.value;
                else if (pair.key.equals("disable_animations")) disableAnimations = (Integer) pair.value;
                else if (pair.key.equals("settings_sound")) sound = (Integer) pair.value;
            }
            
        }




    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public int getScoring() {
        return scoring;
    }
    public int getWinning() {
        return winning;
    }
    public boolean isTapAllowed() {
        return tap == 0;
    }
    public int getDeal() {
        return deal;
    }
    public boolean isSoundOn() {
        return sound == 0;
    }
    public boolean isAnimationsOn() {
        return disableAnimations == 0;
    }
    public boolean isDefaultHandMode() { return handMode == 0; }

    public int getConfigVersion() {
        return configVersion;
    }

    public boolean isAdsEnabled() {
        return (adsFlags & 0b1 ) >0;
    }

    public boolean isVideoAdsEnabled() {
        return (adsFlags & 0b10 ) >0;
    }

    public int getAdsThreshold1() {
        return adsThreshold1;
    }

    public int getAdsThreshold2() {
        return adsThreshold2;
    }

    public boolean isTestOn() {
        return testOn == 1;
    }
    public int getTestPlayTo() {
        return testPlayTo;
    }

    public boolean isTestHintDisabled() {
        return testExecHint == 0;
    }
    public int getTestDeck() {
        return testDeck;
    }
    public String getDeckName() {
        // testDeck indexes the default deck order table directly, so it must lie within that
        // array.
        return DeckOrders.defaultDeckOrders[testDeck];
    }
    public boolean isTestScreenshotsOn() {
        return testScreenshots.booleanValue();
    }

    public boolean isLoaded() {
        return loaded.booleanValue();
    }

    @Override
    public List<Pair<String, Object>> getPairs() {

        // Every key written here is one that replace recognises.
        List<Pair<String, Object>> result = new ArrayList<Pair<String, Object>>();
        result.add(new Pair<String, Object>("settings_deal", new Integer(deal) ));
        result.add(new Pair<String, Object>("settings_scoring", new Integer(scoring)));
        result.add(new Pair<String, Object>("settings_winning", new Integer(winning)));
        result.add(new Pair<String, Object>("settings_tap", new Integer(tap)));
        result.add(new Pair<String, Object>("settings_uid", profile.getUid() ));
        // An anonymous profile stores an empty name; settings_random_name takes the display name,
        // which replace reads back through setGeneratedName.
        result.add(new Pair<String, Object>("settings_player_name", profile.isAnonymous() ? "" : profile.getNickname()));
        result.add(new Pair<String, Object>("settings_random_name", profile.getDisplayName()));

        result.add(new Pair<String, Object>("settings_player_create_date", profile.getCreatedAt().toString()));
        result.add(new Pair<String, Object>("settings_player_login_date", profile.getLoginDate().toString()));

        result.add(new Pair<String, Object>("hand_mode", new Integer(handMode)));
        result.add(new Pair<String, Object>("disable_animations", new Integer(disableAnimations)));
        result.add(new Pair<String, Object>("settings_sound", new Integer(sound)));


        result.add(new Pair<String, Object>("i_rem_config_version", new Integer(configVersion)));
        result.add(new Pair<String, Object>("i_rem_ads_enabled", new Integer(adsFlags)));
        result.add(new Pair<String, Object>("i_rem_ads_threshold_1", new Integer(adsThreshold1)));
        result.add(new Pair<String, Object>("i_rem_ads_threshold_2", new Integer(adsThreshold2)));

        result.add(new Pair<String, Object>("test_is_on", new Integer(testOn)));
        result.add(new Pair<String, Object>("test_play_to", new Integer(testPlayTo)));
        result.add(new Pair<String, Object>("test_deck", new Integer(testDeck)));
        result.add(new Pair<String, Object>("test_exec_hint", new Integer(testExecHint)));
        result.add(new Pair<String, Object>("test_screenshots_on", new Boolean(testScreenshots.booleanValue())));

        return result;
    }

    public void addObserver(SettingsObserver observer) {
        if (observer != null) observers.add(observer);
    }

    public void notifyObservers(int change) {
        // Observers are called in the order they were added, and one added twice is called twice.
        for(SettingsObserver obs : observers) {

            obs.onSettingsChanged(this, change);
        }
    }


}
