/*
 * Declares fetch, put and delete calls by path; each reports its string result through a callback,
 * not a return value.
 */
package com.galrorix.cards.solitaire.services;

import okhttp3.RequestBody;

import com.galrorix.cards.solitaire.domain.b.Callback;

public interface RemoteApi {

    void fetchData(String path, Callback<String> callback);

    void putData(String path, RequestBody request, Callback<String> callback);

    void deleteData(String path, Callback<String> callback);
}
