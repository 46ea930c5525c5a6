package com.galrorix.cards.solitaire.support;

/**
 * A runnable that carries a code; callers post it with the code as its delay in milliseconds.
 */
public interface ResultCodeTask extends Runnable {
    int getCode();
}
