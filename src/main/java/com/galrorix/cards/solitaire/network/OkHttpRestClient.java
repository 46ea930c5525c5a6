/*
 * Sends REST calls through one shared OkHttpClient and brings every outcome back to the main
 * thread. Each public method builds a request with its HTTP verb and passes it to send, which
 * enqueues it. On okhttp's own thread the response becomes either a body string or an IOException,
 * and deliver posts the Callback on the main looper. The Callback gets success true exactly when
 * no exception is passed.
 */
package com.galrorix.cards.solitaire.network;

import android.os.Handler;
import android.os.Looper;

import com.galrorix.cards.solitaire.domain.b.Callback;
import com.galrorix.cards.solitaire.services.RemoteApi;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * RemoteApi over okhttp: fetchData is a GET, putData a PUT of the body, deleteData a
 * DELETE. Calls run asynchronously and answer on the main looper: a 2xx body on success, else the
 * IOException (a non-2xx status becomes one).
 */
public class OkHttpRestClient implements RemoteApi {

    /**
     * One client for every instance, so all calls share its connection pool and dispatcher.
     */
    private static final OkHttpClient client = new OkHttpClient();
    /**
     * okhttp answers on its own threads; results are re-posted through this handler before any
     * caller sees them.
     */
    private static final Handler main = new Handler(Looper.getMainLooper());

    @Override
    public void fetchData(String path, Callback<String> callback) {
        send(new Request.Builder().url(path).get().build(), callback);
    }

    @Override
    public void putData(String path, RequestBody request, Callback<String> callback) {
        send(new Request.Builder().url(path).put(request).build(), callback);
    }

    @Override
    public void deleteData(String path, Callback<String> callback) {
        send(new Request.Builder().url(path).delete().build(), callback);
    }

    private void send(Request request, final Callback<String> callback) {
        // enqueue returns at once, so none of the public methods block the calling thread.
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(callback, null, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // isSuccessful means a 2xx status; a 404, for example, is delivered as an
                    // IOException "HTTP 404" with a null body.
                    if (response.isSuccessful()) {
                        // Reading the body can itself throw IOException, which the catch below
                        // delivers instead.
                        deliver(callback, response.body().string(), null);
                    } else {
                        deliver(callback, null, new IOException("HTTP " + response.code()));
                    }
                } catch (IOException e) {
                    deliver(callback, null, e);
                } finally {
                    // Closing in finally releases the connection on every branch, including a
                    // failed body read.
                    response.close();
                }
            }
        });
    }

    private void deliver(final Callback<String> callback, final String body, final Exception e) {
        main.post(new Runnable() {
            @Override
            public void run() {
                // success is derived only from e, so a non-null exception always means false.
                callback.onResult(body, e == null, e);
            }
        });
    }
}
