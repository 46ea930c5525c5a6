/*
 * Wraps a player profile and serializes it as a JSON request body with keys uid, cdt (created
 * time), ldt (last seen time) and cc (country). Each value is written as its getter's string form
 * placed between quotes, so the dates appear in their toString() format.
 */
package com.galrorix.cards.solitaire.network;

import com.galrorix.cards.solitaire.domain.progress.PlayerProfile;

import okhttp3.RequestBody;

public class UserInfoBody {

    private PlayerProfile user;

    public UserInfoBody(PlayerProfile _user){

        user = _user;
    }

    public PlayerProfile getUser() {

        return user;
    }

    public RequestBody toRequestBody() {

        String json = String.format("{\"uid\":\"%s\",\"cdt\":\"%s\",\"ldt\":\"%s\",\"cc\":\"%s\"}",
                user.getUid(), user.getCreatedAt().toString(), user.getLastSeen().toString(), user.getCountry());
        return RequestBody.create(JsonRequests.JSON_MEDIA_TYPE, json);
    }


}
