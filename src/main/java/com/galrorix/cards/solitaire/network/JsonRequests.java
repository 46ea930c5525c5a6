/*
 * Holds the JSON media type shared by request bodies and builds a body from a date's toString()
 * wrapped in double quotes, so it is sent as a JSON string value.
 */
package com.galrorix.cards.solitaire.network;

import com.galrorix.cards.solitaire.domain.c.SimpleDate;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class JsonRequests {

    public static final MediaType JSON_MEDIA_TYPE
            = MediaType.parse("application/json; charset=utf-8");

    public static RequestBody ofJson(SimpleDate date){

        return RequestBody.create(JsonRequests.JSON_MEDIA_TYPE, "\"" + date.toString() + "\"");
    }
}
