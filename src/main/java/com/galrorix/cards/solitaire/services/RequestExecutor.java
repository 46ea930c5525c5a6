/*
 * Declares one generic call that runs a task and passes its typed result to a callback.
 */
package com.galrorix.cards.solitaire.services;

import com.galrorix.cards.solitaire.support.Task;
import com.galrorix.cards.solitaire.support.TaskQueue;

public interface RequestExecutor {
    <T> void execute(final Task<T> task, final TaskQueue.ResultCallback<T> callback);
}
