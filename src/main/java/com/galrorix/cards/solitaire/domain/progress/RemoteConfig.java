package com.galrorix.cards.solitaire.domain.progress;

import java.util.HashMap;

/**
 * Stores remote configuration values given as strings, typing each one by its key's first letter.
 * It also tracks a version number read from a dedicated key.
 */
public class RemoteConfig {

    public final HashMap<String, Object> values;
    private int version;

    public RemoteConfig() {
        values = new HashMap<>();
        this.version = 0;
    }

    private Object parseValue(String key, String value) {
        Object result = value;
        try {
            // Any key starting with these letters is typed; "banner", for example, becomes a
            // Boolean. parseBoolean never throws and gives false for anything other than "true" in
            // any case.
            if(key.startsWith(REMOTE_CONFIG_INT)) {
                result = Integer.parseInt(value);
            } else if(key.startsWith(REMOTE_CONFIG_FLOAT)) {
                result = Float.parseFloat(value);
            } else if(key.startsWith(REMOTE_CONFIG_BOOL)) {
                result = Boolean.parseBoolean(value);
            }
        } catch(Exception ex) {
            System.out.println("SOL, remote config parsing error, " + key + ", ex:" + ex.getMessage());
            // On a parse failure the key is dropped, so no value of the wrong type is stored.
            result = null;
        }
        return result;
    }

    public int getVersion() {
        return version;
    }

    public void setValue(String key, String value) {
        // setValue and updateValue each hand off to the other when the key's presence differs, so
        // either one ends up storing the parsed value.
        if(values.containsKey(key)) {
            //with update
            updateValue(key, value);
        } else {
            //register new value
            if(key.equals(REMOTE_KEY_VERSION)) {
                // The version is parsed without a guard, so a non-numeric value throws out of this
                // method before anything is stored.
                version = Integer.parseInt(value);
            }
            Object parsed = parseValue(key, value);
            if(parsed != null) {
                values.put(key, parsed);
            }
        }
    }

    public void updateValue(String key, String value) {
        if(values.containsKey(key) == false) {
            setValue(key, value);
        } else {
            //replace existing value
            if(key.equals(REMOTE_KEY_VERSION)) {
                version = Integer.parseInt(value);
            }
            Object parsed = parseValue(key, value);
            if(parsed != null) {
                values.put(key, parsed);
            }
        }
    }

    public static final String REMOTE_KEY_VERSION = "i_rem_config_version";
    public static final String REMOTE_CONFIG_INT = "i";
    public static final String REMOTE_CONFIG_FLOAT = "f";
    public static final String REMOTE_CONFIG_BOOL = "b";
}
