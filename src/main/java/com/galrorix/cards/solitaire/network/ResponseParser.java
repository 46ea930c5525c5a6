/*
 * Turns JSON object text into a RemoteConfig, storing each top-level key with its value read by
 * getAsString. Null text, unparsable text or a non-object root gives null. A value getAsString
 * rejects, such as a nested object, ends the loop and returns a config holding only the entries
 * stored before it.
 */
package com.galrorix.cards.solitaire.network;

import android.util.Log;

import com.galrorix.cards.solitaire.domain.progress.RemoteConfig;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;
import java.util.Set;

public class ResponseParser {

    public static RemoteConfig parseResponse(String text){

        RemoteConfig result = null;

        if (text != null) {
            try {

                JsonParser parser = new JsonParser();
                JsonObject json = (JsonObject) parser.parse(text);

                Set<Map.Entry<String, JsonElement>> entries = json.entrySet();
                result = new RemoteConfig();
                for(Map.Entry<String, JsonElement> entry : entries){
                    result.setValue(entry.getKey(), entry.getValue().getAsString());
                }
            } catch (Exception e){
                Log.e("SOL", "error parsing response, ex:", e);
            }
        }

        return result;
    }
}
