/*
 * Signals that no free card slot remains when dealing a random card.
 */
package com.galrorix.cards.solitaire.domain.exceptions;

public class DeckEmptyException extends Exception {
}
