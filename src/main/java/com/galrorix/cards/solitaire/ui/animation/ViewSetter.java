/*
 * Base type for callbacks that apply one float value to a view.
 */
package com.galrorix.cards.solitaire.ui.animation;

import android.view.View;

public abstract class ViewSetter {

	public abstract void applyValue(View view, float value);
}
