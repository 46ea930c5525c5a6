package com.galrorix.cards.solitaire.support;

import android.os.Handler;
import android.os.Looper;

import com.galrorix.cards.solitaire.services.RequestExecutor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs tasks one at a time on a background thread and hands each result to its callback on the
 * main looper; the callback may be null.
 */
public class TaskQueue implements RequestExecutor {

    public interface ResultCallback<T> {
        void onResult(T result);
    }

    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Handler main = new Handler(Looper.getMainLooper());

    @Override
    public <T> void execute(final Task<T> task, final ResultCallback<T> callback) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                final T result = task.compute();
                if (callback != null) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(result);
                        }
                    });
                }
            }
        });
    }
}
