/*
 * Sends an analytics event whose name carries a fixed prefix, copying Integer and String pair
 * values into the event's Bundle and building a text summary of them for the debug log.
 */
package com.galrorix.cards.solitaire.network;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.galrorix.cards.solitaire.services.EventTracker;
import com.galrorix.cards.solitaire.domain.c.Pair;
import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseAnalyticsLogger implements EventTracker {

    private Context context;
    private FirebaseAnalytics firebaseAnalytics;
    private String eventPrefix;

    public FirebaseAnalyticsLogger(Context _context, FirebaseAnalytics fa, String prefix){
        context = _context;
        firebaseAnalytics = fa;
        eventPrefix = prefix;
    }

    @Override
    public void logEvent(String event, Pair<String, ?> ... pairs) {

        String desc = "";
        try {
            Bundle bundle = new Bundle();
            // Values of any other type are left out of both the bundle and the summary.
            for(Pair<String, ?> p : pairs){
                if (p.value instanceof Integer) {
                    desc += String.format(" %s=%d ", p.key, p.value);
                    bundle.putInt(p.key, (Integer)p.value);
                } else if (p.value instanceof String) {
                    desc += String.format(" %s=%s ", p.key, p.value);
                    bundle.putString(p.key, (String)p.value);
                }
            }
            // For prefix "sol" and event "win" the logged name is "sol_win".
            firebaseAnalytics.logEvent(String.format("%s_%s",eventPrefix, event), bundle);
        } catch (Exception e){
            Log.d("SOL",String.format("FBA-ERROR: %s ",e.getMessage()));
        } finally {

            // The finally block logs the unprefixed event name and the summary whether or not the
            // send threw.
            Log.d("SOL",String.format("FBA: %s, params: %s ",event, desc));
        }
    }
}
