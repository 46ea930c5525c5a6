/*
 * A text view whose text steps through a comma-separated list read from its styled attributes; the
 * current position is exposed as an integer option value. Each finger lift advances to the next
 * option, wrapping at the end, and then posts a call to the registered click listener.
 * setOptionValue sets the position directly.
 */
package com.galrorix.cards.solitaire.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.galrorix.cards.solitaire.res.AttrIds;

/**
 * Text view which cycles through comma-separated option values on tap.
 */
public class OptionScaledTextView extends ScaledTextView {

  private int optionIndex;
  private String[] options;
  private View.OnClickListener clickListener;

  public OptionScaledTextView(Context context, AttributeSet attrs) {
    super(context, attrs);

    TypedArray typedArray =
        context.getTheme().obtainStyledAttributes(attrs, AttrIds.StyleableAttrs.OptionScaledTextView, 0, 0);
    // "On,Off" gives two options; spaces around commas stay part of the option text.
    options = typedArray.getString(0).split(",");
    typedArray.recycle();
    if (options.length > 0) {
      setText(options[0]);
    }
    setOnTouchListener(getTouchListener());
  }

  private void advanceOption() {
    // With three options, index 2 wraps to 0.
    optionIndex = (optionIndex + 1) % options.length;
    setText(options[optionIndex]);
  }

  private View.OnTouchListener getTouchListener() {
    return new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
          advanceOption();
          post(createClickRunnable());
        }
        // Returning true consumes every touch, so the view's own click handling never runs; the
        // listener is reached only through the posted runnable.
        return true;
      }
    };
  }

  public Runnable createClickRunnable() {
    return new Runnable() {
      @Override
      public void run() {
        if (clickListener != null) {
          clickListener.onClick(OptionScaledTextView.this);
        }
      }
    };
  }

  public int getOptionValue() {
    return optionIndex;
  }

  @Override
  public void setOnClickListener(OnClickListener l) {
    super.setOnClickListener(l);
    this.clickListener = l;
  }

  public void setOptionValue(int option) {
    // Values wrap modulo the option count, so 5 with three options selects index 2.
    optionIndex = option % options.length;
    setText(options[optionIndex]);
  }
}
