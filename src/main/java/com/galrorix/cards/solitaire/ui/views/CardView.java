/*
 * Draws one playing card as a view. The background drawable shows the card back or a suit face,
 * and onDraw paints the card's label on face-up cards. The paints and the face drawable table are
 * built once when the class loads and are shared by every instance. setCard registers the view as
 * the Card's flip listener, and both onFlip and flipCard re-run refreshAppearance, which picks the
 * paint, the label position and the background.
 */
package com.galrorix.cards.solitaire.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.galrorix.cards.solitaire.nature.R;
import com.galrorix.cards.solitaire.domain.solitaire.Card;
import com.galrorix.cards.solitaire.ui.BoardMetrics;
import com.galrorix.cards.solitaire.ui.animation.ParallelAnimation;
import com.galrorix.cards.solitaire.ui.animation.ViewAnimations;
import com.galrorix.cards.solitaire.ui.animation.ViewSetter;
import com.galrorix.cards.solitaire.ui.layout.LayoutListener;

public class CardView extends View implements Card.FlipListener {

  /**
   * Public and static, so all instances share them; in this class cardBackResource is only read,
   * never assigned.
   */
  public static int[][] faceResources;
  public static int cardBackResource;
  public static Paint redPaint;
  public static Paint blackPaint;

  private Card card;

  /**
   * Chooses both the face drawable row and where onDraw places the label: 0 for top-left, 1 for
   * the right side.
   */
  private int layoutVariant = 0;

  private float textInset;
  private float rightLabelX;
  private Paint labelPaint;

  private ViewSetter animator;

  static {

    // These sizes are fixed when the class first loads, from the cardHeight BoardMetrics holds at
    // that moment; with cardHeight 120 the text size is 30, and later metric changes never reach
    // these paints.
    BoardMetrics cm = BoardMetrics.getInstance();
    redPaint = new TextPaint();
    redPaint.setColor(Color.RED);
    redPaint.setTextSize(cm.cardHeight / 4.0f);
    redPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

    blackPaint = new Paint();
    blackPaint.setColor(Color.BLACK);
    blackPaint.setTextSize(cm.cardHeight / 4.0f);
    blackPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

    // Indexed as [layoutVariant][suit], so layoutVariant must be 0 or 1 and suit 0 to 3.
    faceResources = new int[2][4];
    faceResources[0][0] = R.drawable.ch;
    faceResources[0][1] = R.drawable.cs;
    faceResources[0][2] = R.drawable.cd;
    faceResources[0][3] = R.drawable.cc;

    faceResources[1][0] = R.drawable.chl;
    faceResources[1][1] = R.drawable.csl;
    faceResources[1][2] = R.drawable.cdl;
    faceResources[1][3] = R.drawable.ccl;
  }

  public CardView(Context context) {
    super(context);
  }

  public CardView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * card must be non-null. The previous card's listener is cleared first, so flips of a card this
   * view no longer shows do not refresh it.
   */
  public void setCard(Card card, int layoutVariant) {
    this.layoutVariant = layoutVariant;
    if (this.card != null) {
      this.card.setFlipListener(null);
    }
    this.card = card;
    this.card.setFlipListener(this);
    refreshAppearance();
  }

  /**
   * Plays a 200 ms shake and then reports true to the listener, when one is given.
   */
  public void shake(final LayoutListener listener) {
    ViewAnimations.shake(this, 200).play(
        new ParallelAnimation.AnimationEndListener() {
          @Override
          public void onAnimationFinished() {
            if (listener != null) {
              listener.onResult(true);
            }
          }
        });
  }

  /**
   * With columnWidth 100 and shownStep 10, rightLabelX is 100 - 32 = 68, or 100 - 49 = 51 for
   * rank 8.
   */
  private void refreshAppearance() {
    BoardMetrics cm = BoardMetrics.getInstance();
    textInset = cm.shownStep;
    rightLabelX = cm.columnWidth - textInset * 3.2f;
    if (card != null) {
      // Without a card only the inset and label position are updated; the paint and background
      // keep their earlier values.
      labelPaint = card.isRed() ? redPaint : blackPaint;
      // rank 8 has a two-digit label and needs more room
      rightLabelX =
          card.rank == 8 ? cm.columnWidth - textInset * 4.9f : cm.columnWidth
              - textInset * 3.2f;
      if (card.faceDown) {
        setBackgroundResource(cardBackResource);
      } else {
        setBackgroundResource(faceResources[layoutVariant][card.suit]);
      }
    }
  }

  @Override
  public void onFlip(boolean faceDown) {
    refreshAppearance();
  }

  /**
   * Throws NullPointerException when no card has been set, and so do showFaceDown and showFaceUp,
   * which call it.
   */
  public boolean isFaceDown() {
    return card.faceDown;
  }

  public void flipCard() {
    if (card != null) {
      card.flip();
      refreshAppearance();
    }
  }

  public void showFaceDown(boolean toFront) {
    if (!isFaceDown()) {
      flipCard();
    }
    setVisibility(View.VISIBLE);
    setAlpha(1f);
    if (toFront) {
      bringToFront();
    }
  }

  @Override
  public void bringToFront() {
    super.bringToFront();
    // Before KitKat a reordered child takes effect only after a new layout pass, so one is
    // requested here.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
      requestLayout();
    }
  }

  public void fadeIn() {
    // Alpha is zeroed before the view becomes visible, so it never shows at full opacity before
    // the 150 ms fade begins.
    setAlpha(0f);
    setVisibility(View.VISIBLE);
    ViewAnimations.fadeIn(this, 150).play();
  }

  public void showFaceUp(boolean toFront) {
    if (isFaceDown()) {
      flipCard();
    }
    setVisibility(View.VISIBLE);
    setAlpha(1f);
    if (toFront) {
      bringToFront();
    }
  }

  public Card getCard() {
    return card;
  }

  /**
   * Needs a card to be set. Variant 0 draws the label at the top-left inset, variant 1 near the
   * right edge. The baseline sits half an inset plus one text height from the top.
   */
  @Override
  public void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if (!card.faceDown) {
      if (layoutVariant == 0) {
        // With textInset 10 and a text size of 30, the baseline sits at y 35.
        canvas.drawText(card.label, textInset, textInset / 2 + labelPaint.getTextSize(), labelPaint);
      } else {
        canvas.drawText(card.label, rightLabelX, textInset / 2 + labelPaint.getTextSize(), labelPaint);
      }
    }
  }

  public void setAnimator(ViewSetter animator) {
    this.animator = animator;
  }

  public void setAnimatorValue(float value) {
    if (animator != null) {
      animator.applyValue(this, value);
    }
  }
}
