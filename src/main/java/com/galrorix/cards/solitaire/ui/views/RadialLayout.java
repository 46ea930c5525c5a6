/*
 * Arranges RadialMenuItem children on circles around its center and animates groups of them in and
 * out by tag. createToggleAnimationWithRotation builds a two-step sequence. The first step is the
 * hide animation when hide is true, otherwise an empty one. The second shows the tagged children,
 * computes each one's hidden and shown points, and returns the show animation. When its bounds
 * change, onLayout resizes every item and gives the child tagged BUSY to each MenuButton and
 * RelativeLayoutMenuButton as their shared busy indicator.
 */
package com.galrorix.cards.solitaire.ui.views;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.galrorix.cards.solitaire.res.AttrIds;
import com.galrorix.cards.solitaire.support.Task;
import com.galrorix.cards.solitaire.ui.animation.AnimationPlayer;
import com.galrorix.cards.solitaire.ui.animation.ParallelAnimation;
import com.galrorix.cards.solitaire.ui.animation.Playable;
import com.galrorix.cards.solitaire.ui.animation.SequenceAnimation;

import java.util.ArrayList;
import java.util.List;

public class RadialLayout extends FrameLayout {

  private String anchorTag;

  public RadialLayout(Context context) {
    super(context);
  }

  public RadialLayout(Context context, AttributeSet attrs) {
    super(context, attrs);

    TypedArray typedArray =
        context.getTheme().obtainStyledAttributes(attrs, AttrIds.StyleableAttrs.RadialLayout, 0, 0);
    anchorTag = typedArray.getString(0);
    typedArray.recycle();
  }

  /**
   * Turns a center point into the translation of the child's top-left corner, so center (200, 150)
   * for a 100 by 60 child gives (150, 120); with no center or no params, the current translation
   * is returned.
   */
  public PointF getAnchorPosition(View child, PointF center) {
    PointF result = new PointF(child.getTranslationX(), child.getTranslationY());
    ViewGroup.LayoutParams params = child.getLayoutParams();
    if (center != null && params != null) {
      result = new PointF(center.x - params.width / 2, center.y - params.height / 2);
    }
    return result;
  }

  private Animator createTransition(View child, PointF start, PointF end, float endAlpha,
      int duration) {
    PointF startXY = getAnchorPosition(child, start);
    PointF endXY = getAnchorPosition(child, end);

    ObjectAnimator translateX;
    ObjectAnimator translateY;
    translateX = ObjectAnimator.ofFloat(child, "translationX", startXY.x, endXY.x);
    translateY = ObjectAnimator.ofFloat(child, "translationY", startXY.y, endXY.y);

    // Alpha starts from the child's current value, so a partly faded button continues from where
    // it is.
    ObjectAnimator alpha = ObjectAnimator.ofFloat(child, "alpha", child.getAlpha(), endAlpha);
    AnimatorSet set = new AnimatorSet();
    set.playTogether(translateX, translateY, alpha);
    set.setDuration(duration);

    return set;
  }

  public Playable createToggleAnimation(final String tag, boolean hide) {
    return createToggleAnimationWithRotation(tag, hide, true);
  }

  public Playable createToggleAnimationWithRotation(final String tag, boolean hide, final boolean resetRotation) {

    final List<Playable> anims = new ArrayList<Playable>();
    // An empty ParallelAnimation keeps the sequence at two steps when nothing is hidden.
    anims.add(hide ?
        getHideAnimation() :
        ParallelAnimation.create());
    anims.add(new AnimationPlayer(
        new Task() {
          @Override
          public Object compute() {
            return applyAndShow();
          }

          // The tagged buttons are shown before layout, so getChildButtons, which keeps only
          // visible items, returns just the new set.
          public Playable applyAndShow() {
            if (resetRotation) {
              setRotation(0);
            }
            showButtonsWithTag(tag);
            layoutButtons(getChildButtons(), getWidth(), getHeight());
            return getShowAnimation();
          }
        }
    ));
    return new SequenceAnimation(anims);
  }

  private void showButtonsWithTag(String tag) {

    List<RadialMenuItem> buttons = new ArrayList<RadialMenuItem>();

    // CENTER buttons are never faded in, they are either shown or not
    for (int i = 0; i < getChildCount(); i++) {
      View child = getChildAt(i);
      String childTag = "" + child.getTag();
      // Tags match by substring, so "MAIN" also selects a child tagged "MAIN_CENTER"; a null tag
      // becomes the text "null".
      if (childTag.indexOf(tag) >= 0) {
        if (childTag.indexOf("CENTER") < 0) {
          // Non-CENTER buttons start transparent, so the show animation fades them in from 0.
          child.setAlpha(0);
          if (child instanceof RadialMenuItem) {
            buttons.add((RadialMenuItem) child);
          }
        }
        child.setVisibility(VISIBLE);
      } else if (child.getVisibility() != GONE) {
        child.setVisibility(GONE);
      }
    }
  }

  // Calculates new radial position for each button
  private void layoutButtons(List<RadialMenuItem> buttons, float width, float height) {

    // For a 400 by 600 layout, radii of 50 and 69 percent and angle 90, the hidden point is (200,
    // 150) and the shown point is (200, 93). The sine is subtracted because screen y grows
    // downward, so angles run counterclockwise from the right.
    float centerX = width / 2;
    float centerY = height / 2;
    PointF[] positions = new PointF[2];

    for (RadialMenuItem button : buttons) {
      float centerToButtonSmall =
          Math.max(width, height) / 2 * (button.getHideRadiusPerc() / 100);
      float centerToButtonLarge =
          Math.max(width, height) / 2 * (button.getShowRadiusPerc() / 100);
      float angle = button.getRadialAngle();
      float angleRad = (float) Math.toRadians(angle);
      positions[0] = new PointF(
          (float) (centerX + centerToButtonSmall * Math.cos(angleRad)),
          (float) (centerY - centerToButtonSmall * Math.sin(angleRad))
      );
      positions[1] = new PointF(
          (float) (centerX + centerToButtonLarge * Math.cos(angleRad)),
          (float) (centerY - centerToButtonLarge * Math.sin(angleRad))
      );

      // Each button starts at its hidden point, and the show animation moves it out to
      // positions[1].
      button.moveTo(positions[0].x, positions[0].y);
      button.setPositions(positions);
      // An item at 90 degrees, straight up, gets rotation 0, and only if it allows rotation.
      button.setRotationIfEnabled(90 - angle);
    }
  }

  private boolean isMenuButton(View child) {
    // GONE and INVISIBLE items are excluded, as are items that are untagged or tagged CENTER.
    return (child instanceof RadialMenuItem) &&
        child.getVisibility() == VISIBLE && child.getTag() != null &&
        child.getTag().toString().indexOf("CENTER") < 0;
  }

  public List<RadialMenuItem> collectChildButtons(boolean onlyTagged) {
    List<RadialMenuItem> buttons = new ArrayList<RadialMenuItem>();
    View child;
    for (int i = 0; i < getChildCount(); i++) {
      child = getChildAt(i);
      // With onlyTagged false, every RadialMenuItem child is returned regardless of visibility or
      // tag.
      if (isMenuButton(child) || ((child instanceof RadialMenuItem) && !onlyTagged)) {
        buttons.add((RadialMenuItem) child);
      }
    }
    return buttons;
  }

  public List<RadialMenuItem> getChildButtons() {
    return collectChildButtons(true);
  }

  public ParallelAnimation getHideAnimation() {

    View child;
    PointF[] position;
    List<Animator> animators = new ArrayList<Animator>();
    List<View> animatingChildren = new ArrayList<View>();
    int delayed = 0;
    List<Integer> delays = new ArrayList<Integer>();

    // Each animating button waits 50 ms longer than the one before, so three buttons start at 0,
    // 50 and 100 ms.
    for (int i = getChildCount() - 1; i >= 0; i--) { // hide in reverse order
      child = getChildAt(i);
      if (isMenuButton(child)) {

        RadialMenuItem button = (RadialMenuItem) child;
        button.stopBusy(); // make sure we stop any ongoing animations
        position = button.getPositions();
        // The button moves from its shown point back to its hidden point while fading to 0 over
        // 200 ms; its visibility is left unchanged.
        animators.add(createTransition(child, position[1], position[0], 0, 200));
        animatingChildren.add(child);
        delays.add(delayed * 50);

        delayed++; // delay next only for actually animating buttons
      }
    }
    return new ParallelAnimation(animators, animatingChildren, delays);
  }

  public ParallelAnimation getShowAnimation() {

    View child;
    PointF[] position;
    float enabledAlpha;
    List<Animator> animators = new ArrayList<Animator>();
    List<View> animatingChildren = new ArrayList<View>();
    int delayed = 0;
    List<Integer> delays = new ArrayList<Integer>();

    for (int i = 0; i < getChildCount(); i++) {
      child = getChildAt(i);
      if (isMenuButton(child)) {
        position = ((RadialMenuItem) child).getPositions();
        // Matches the 0.3 cap that MenuButton.setAlpha applies to disabled buttons.
        enabledAlpha = child.isEnabled() ? 1f : 0.3f;
        animators.add(createTransition(child, position[0], position[1], enabledAlpha, 200));
        animatingChildren.add(child);
        delays.add(delayed * 50);

        delayed++; // delay next only for actually animating buttons
      }
    }
    return new ParallelAnimation(animators, animatingChildren, delays);
  }

  @Override
  public void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    // Runs only when the bounds change, so repeated layouts at the same size do not resize buttons
    // again.
    if (changed) {
      float width = right - left;
      float height = bottom - top;
      resizeButtons(collectChildButtons(false), width, height);
      updateBusyIndicators();
    }
  }

  private void resizeButtons(List<RadialMenuItem> buttons, float width, float height) {
    for (RadialMenuItem item : buttons) {
      item.resize(width, height);
    }
  }

  private void updateBusyIndicators() {
    MenuButton btn;
    RelativeLayoutMenuButton rBtn;
    View child;
    // When no view is tagged BUSY, each button keeps whatever indicator it had.
    View busyIndicator = findViewWithTag("BUSY");
    if (busyIndicator != null) {
      for (int i = 0; i < getChildCount(); i++) {
        child = getChildAt(i);
        if (child instanceof MenuButton) {
          btn = (MenuButton) child;
          btn.setBusyIndicator(busyIndicator);
        } else if (child instanceof RelativeLayoutMenuButton) {
          rBtn = (RelativeLayoutMenuButton) child;
          rBtn.setBusyIndicator(busyIndicator);
        }
      }
    }
  }
}
