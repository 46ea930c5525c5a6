/*
 * Text view whose text size follows its laid-out height as a percentage, divided among the lines
 * when a small maximum line count is set. Fonts load once into a static array that ScaledEditView
 * also reads through the same typeface index attribute.
 */
package com.galrorix.cards.solitaire.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.galrorix.cards.solitaire.res.AttrIds;

public class ScaledTextView extends AppCompatTextView
{
    protected int textSizePercent;
    protected int baseTextSizePercent;
    protected int typefaceIndex;

    /**
     * Shared by all instances; it stays null until loadFonts fills its two slots, which typeface
     * indices select.
     */
    public static Typeface[] fonts;

    public ScaledTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        TypedArray a = context.getTheme().obtainStyledAttributes(
            attrs,
            AttrIds.StyleableAttrs.ScaledTextView,
            0, 0);


        typefaceIndex = a.getInteger(1, -1);
        textSizePercent = a.getInteger(0, 50);
        baseTextSizePercent = textSizePercent;
        a.recycle();

        if(typefaceIndex >= 0)
        {
            if(!fontsLoaded())
                loadFonts(context);
            if(fonts[typefaceIndex] != null)
            {
                setTypeface(fonts[typefaceIndex]);
            }
        }
    }

    public static void loadFonts(final Context ctx)
    {
        // The null check means the fonts load only once for all views.
        if (fonts == null)
        {
            fonts = new Typeface[2];
            fonts[0] = Typeface.createFromAsset(ctx.getAssets(), "RubikOne-Regular.ttf");
            fonts[1] = Typeface.createFromAsset(ctx.getAssets(), "Montserrat-Black.ttf");
        }
    }

    private boolean fontsLoaded()
    {
        return fonts != null;
    }

    public int getTextSizePercent()
    {
        return textSizePercent;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);

        float lines = getMaxLines();
        float size;

        // A maximum of one line or less, or of 15 and more such as an unlimited one, is sized from
        // the full height.
        if(lines <= 1 || lines >= 15)
        {
            float height = bottom - top;
            size = textSizePercent / 100.0f * height;
        }
        else
        {
            // Multi-line text shares the height between its lines
            float height = bottom - top;
            // Example: a 90-pixel view with 3 lines at 50 percent gives 90 / 3 * 0.5 = 15-pixel
            // text.
            size = ((height / lines) * (textSizePercent / 100.0f));
        }

        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public void setTextSizePercent(int textSizePercent)
    {
        this.textSizePercent = textSizePercent;
    }
}
