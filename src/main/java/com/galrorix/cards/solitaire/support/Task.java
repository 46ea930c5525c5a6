package com.galrorix.cards.solitaire.support;

/**
 * A unit of work that produces a value; it throws nothing checked.
 */
public interface Task<T> {
    T compute();
}
