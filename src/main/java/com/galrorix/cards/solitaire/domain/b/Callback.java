/*
 * Delivers one asynchronous outcome: a value, a completion flag and a failure cause.
 */
package com.galrorix.cards.solitaire.domain.b;

public interface Callback<T> {
    void onResult(T value, boolean completed, Exception failReason);
}
