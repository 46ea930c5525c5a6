/*
 * Builds a service on demand and describes itself for the registry's log lines.
 */
package com.galrorix.cards.solitaire.services;

public interface ServiceFactory<T> {
    T create();

    String getDescription();
}
