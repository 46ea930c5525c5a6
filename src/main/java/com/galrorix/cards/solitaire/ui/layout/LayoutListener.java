/*
 * Receives LayoutController's result: true once an animation ends, false when refused.
 */
package com.galrorix.cards.solitaire.ui.layout;

public interface LayoutListener {
   void onResult(boolean success);
}
