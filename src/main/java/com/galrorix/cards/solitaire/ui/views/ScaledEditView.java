/*
 * Edit field that sizes its text as a percentage of its own height, and can use one of the fonts
 * shared through ScaledTextView, loading them on first use.
 */
package com.galrorix.cards.solitaire.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.galrorix.cards.solitaire.res.AttrIds;

public class ScaledEditView extends AppCompatEditText
{
    protected int textSizePercent;
    protected int baseTextSizePercent;
    protected int typefaceIndex;

    public ScaledEditView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        TypedArray a = context.getTheme().obtainStyledAttributes(
            attrs,
            AttrIds.StyleableAttrs.ScaledEditView,
            0, 0);


        typefaceIndex = a.getInteger(1, -1);

        textSizePercent = a.getInteger(0, 50);
        baseTextSizePercent = textSizePercent;
        a.recycle();

        // A negative index, the default when the attribute is absent, keeps the inherited
        // typeface.
        if(typefaceIndex >= 0)
        {
            if(!fontsLoaded())
                ScaledTextView.loadFonts(context);
            if(ScaledTextView.fonts[typefaceIndex] != null)
                setTypeface(ScaledTextView.fonts[typefaceIndex]);
        }
    }

    private boolean fontsLoaded()
    {
        return ScaledTextView.fonts!= null;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        float height = bottom - top;
        // Example: 50 percent of an 80-pixel-high field gives 40-pixel text; this is set before
        // super.onLayout on every layout pass.
        float size = textSizePercent / 100.0f * height;
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        super.onLayout(changed, left, top, right, bottom);
    }
}
