/*
 * Persists PairStore entries to SharedPreferences and loads them back, choosing the typed getter
 * or setter from each value's runtime class (Integer, Boolean or String). save writes every item
 * through one editor applied once; restore builds a new list per item and hands it to replace.
 * Failures are caught and logged at each level, so one bad item or entry does not stop the others.
 */
package com.galrorix.cards.solitaire.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.galrorix.cards.solitaire.domain.b.Listener;
import com.galrorix.cards.solitaire.domain.b.PairStore;
import com.galrorix.cards.solitaire.domain.c.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * Mirrors PairStore pairs in the private "settings" preferences. save writes the items and
 * restore loads stored values back into them.
 */
public class PreferencesStore implements Listener {

    private Context context;

    public PreferencesStore(Context _context){

        context = _context;
    }

    /**
     * Returns null if the lookup throws; save and restore then do nothing.
     */
    private SharedPreferences openPreferences(Context context){

        SharedPreferences prefs = null;
        try {
            prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        } catch (Exception e){
        }
        return prefs;
    }

    /**
     * The current value acts as both type selector and default: ("sound", true) with false stored
     * gives ("sound", false), and with nothing stored stays ("sound", true). Null values and other
     * types come back unchanged, and so does the original value when a differently typed stored
     * value makes the getter throw.
     */
    private Pair<String, Object> restoreEntry(SharedPreferences prefs, Pair<String, Object> entry){

        Object value = entry.value;
        String key = entry.key;

        if (value != null) {
            try {
                if (entry.value instanceof Integer) {
                    value = prefs.getInt(entry.key, (Integer) entry.value);
                } else if (entry.value instanceof Boolean) {
                    value = prefs.getBoolean(entry.key, (Boolean) entry.value);
                } else if (entry.value instanceof String) {
                    value = prefs.getString(entry.key, (String) entry.value);
                }
            } catch (Exception e){
                Log.e("SOL", "SP: failed saving '" + value + "' with '" + e.getMessage() + "'");
            }
        }
        return new Pair<>(key, value);
    }

    /**
     * Null entries, null keys, null values and types other than Integer, Boolean and String are
     * skipped without a log.
     */
    private void writeEntry(SharedPreferences.Editor editor, Pair<String, Object> entry){

        try {
            if (entry != null && entry.key != null && entry.value != null) {
                if (entry.value instanceof Integer) {
                    editor.putInt(entry.key, (Integer) entry.value);
                } else if (entry.value instanceof Boolean) {
                    editor.putBoolean(entry.key, (Boolean) entry.value);
                } else if (entry.value instanceof String) {
                    editor.putString(entry.key, (String) entry.value);
                }
            }
        } catch (Exception ex){
            Log.e("SOL", "SP: failed saving '" + entry.key + "' with '" + ex.getMessage() + "'");
        }
    }

    /**
     * replace is called only after every entry is read, so an exception leaves the item's pairs
     * untouched.
     */
    private void restoreItem(SharedPreferences prefs, PairStore item){

        Log.d("SOL", "SP: restoring '" + item.getClass().getName() + "'");
        try {
            List<Pair<String, Object>> entries = item.getPairs();
            List<Pair<String, Object>> restored = new ArrayList<>();

            for (Pair<String, Object> entry : entries) {
                Pair<String, Object> e = restoreEntry(prefs, entry);
                restored.add(e);
            }

            item.replace(restored);
        } catch (Exception ex){
            Log.d("SOL", "SP: restoring failed for '" + item.getClass().getName() + "' with ex: " + ex.getMessage());
        }
    }

    @Override
    public void save(List<PairStore> items) {

        SharedPreferences prefs = openPreferences(context);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                for (PairStore item : items) {

                    Log.d("SOL", "SP: saving '" + item.getClass().getName() + "'");
                    List<Pair<String, Object>> entries = item.getPairs();
                    try {
                        for (Pair<String, Object> entry : entries) {
                            writeEntry(editor, entry);
                        }
                    } catch (Exception ex){
                        Log.d("SOL", "SP: saving '" + item.getClass().getName() + "' failed with: " + ex.getMessage());
                    }
                }
                // apply commits all items together and writes to disk asynchronously; entries
                // staged before an item's failure are still written.
                editor.apply();
            }
        }
    }

    @Override
    public void restore(List<PairStore> items) {

        SharedPreferences prefs = openPreferences(context);
        if (prefs != null) {
            // Items are restored independently; one item's failure is logged inside restoreItem
            // and the loop continues.
            for (PairStore item : items) {
                restoreItem(prefs, item);
            }
        }
    }
}
