/*
 * Re-exposes the R.styleable arrays of six custom views under one nested holder; each field refers
 * to the same array that R holds.
 */
package com.galrorix.cards.solitaire.res;

import com.galrorix.cards.solitaire.nature.R;

/**
 * The custom views' attribute sets, as aapt declares them in R.styleable.
 */
public class AttrIds {

    /**
     * The fields are read from R when this nested class is first loaded.
     */
    public static final class StyleableAttrs {
        public static final int[] ScaledTextView = R.styleable.ScaledTextView;
        public static final int[] ScaledEditView = R.styleable.ScaledEditView;
        public static final int[] OptionScaledTextView = R.styleable.OptionScaledTextView;
        public static final int[] MenuButton = R.styleable.MenuButton;
        public static final int[] RelativeLayoutMenuButton = R.styleable.RelativeLayoutMenuButton;
        public static final int[] RadialLayout = R.styleable.RadialLayout;
    }
}
