/*
 * Holds a key and a value in final fields set once by the constructor.
 */
package com.galrorix.cards.solitaire.domain.c;

/**
 * Generic pair class
 */
public class Pair<K, V> {

    public final K key;
    public final V value;

    public Pair(K key, V value) {
        this.key = key;
        this.value = value;
    }
}
