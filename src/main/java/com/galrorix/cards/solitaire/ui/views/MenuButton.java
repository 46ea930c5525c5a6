/*
 * A text button for a radial menu that keeps its geometry from XML attributes and runs at most one
 * busy or glow animation at a time. RadialLayout places it through resize, moveTo, setPositions
 * and setRotationIfEnabled, and reads back getPositions and the radius and angle getters.
 * startBusy and startGlow share the animating flag. Only makeIdle clears it: it cancels whichever
 * animation is running and makes the indicator transparent. Moving the button while animating
 * schedules makeIdle, and setAlpha caps opacity at 0.3 while disabled.
 */
package com.galrorix.cards.solitaire.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.galrorix.cards.solitaire.res.AttrIds;
import com.galrorix.cards.solitaire.ui.animation.ParallelAnimation;

/** Button to be used in a menu layout. */

public class MenuButton extends ScaledTextView implements RadialMenuItem {

  public final boolean rotatable;
  /**
   * Empty means no action is set; resetAction acts only on a non-empty value.
   */
  public String action = "";

  /**
   * Two center points owned by this button: index 0 is the hidden spot and index 1 the shown spot.
   */
  private final PointF[] positions;
  private final float radialAngle;
  private final float hideRadiusPerc;
  private final float showRadiusPerc;
  /**
   * RadialLayout.updateBusyIndicators assigns the same BUSY view to every button, so
   * positionBusyIndicator moves a view that all buttons share.
   */
  private View busyIndicator;
  private boolean animating;
  private ParallelAnimation rotateIndicator;
  private ParallelAnimation glowIndicator;
  private final float widthPerc;
  private final float heightPerc;
  /**
   * Captured in setActionBackground and restored in resetAction.
   */
  private Drawable originalBackground;

  public MenuButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    TypedArray custom = context.getTheme().obtainStyledAttributes(
        attrs,
        AttrIds.StyleableAttrs.MenuButton,
        0,
        0
    );

    positions = new PointF[] { new PointF(0, 0), new PointF(0, 0) };
    // -1 marks a dimension as unset; resize then copies the other dimension into it.
    widthPerc = custom.getFloat(5, -1.0f);
    heightPerc = custom.getFloat(0, -1.0f);
    rotatable = custom.getBoolean(2, false);
    radialAngle = custom.getFloat(3, 0.0f);
    // Radii are percentages of half the layout's larger side, with defaults of 50 and 69.
    hideRadiusPerc = custom.getFloat(1, 50.0f);
    showRadiusPerc = custom.getFloat(4, 69.0f);
    custom.recycle();
  }

  @Override
  public void stopBusy() {
    makeIdle();
  }

  private ParallelAnimation.AnimationEndListener getMakeIdleListener() {
    return new ParallelAnimation.AnimationEndListener() {
      @Override
      public void onAnimationFinished() {
        makeIdle();
      }
    };
  }

  public void makeIdle() {
    // Does nothing unless an animation was started, so repeated calls have no effect.
    if (animating) {
      animating = false;
      if (rotateIndicator != null) {
        rotateIndicator.cancel();
        rotateIndicator = null;
      }
      if (glowIndicator != null) {
        glowIndicator.cancel();
        glowIndicator = null;
        // The glow animates this button itself, so its alpha is restored here; through setAlpha a
        // disabled button ends at 0.3.
        setAlpha(1f);
      }
      if (busyIndicator != null) {
        busyIndicator.setAlpha(0f);
      }
    }
  }

  @Override
  public void resize(float width, float height) {

    // With widthPerc 20, heightPerc -1 and a layout 500 wide, the width becomes 100 and the height
    // copies it as 100. When both are set, each uses its own dimension. When neither is set,
    // nothing changes.
    if (widthPerc > 0 || heightPerc > 0) {
      ViewGroup.LayoutParams params = getLayoutParams();
      if (params != null) {
        if (widthPerc >= 0) {
          params.width = (int) ((widthPerc / 100) * width);
        }
        if (heightPerc >= 0) {
          params.height = (int) ((heightPerc / 100) * height);
        }
        if (widthPerc < 0) {
          params.width = params.height;
        }
        if (heightPerc < 0) {
          params.height = params.width;
        }
        setLayoutParams(params);
      }
    }
  }

  /**
   * Cache original (passive) state and set to active state
   */
  public void setActionBackground(int activeResource, String actionName, boolean async) {

    this.action = actionName;
    setText(actionName);
    // Each call replaces the cached background with the one currently showing, so resetAction
    // restores the background from the most recent call.
    originalBackground = getBackground();
    setBackgroundResource(activeResource);

    // Async actions start a single non-looping rotation that returns the button to idle when it
    // ends.
    if (async && !animating && busyIndicator != null) {
      startBusy(false);
    }
  }

  @Override
  public void startBusy(boolean loop) {

    // Only a visible, non-transparent button starts the indicator, and only one animation runs at
    // a time. A looping play has no idle listener, so the button stays animating until
    // makeIdle runs, for example from RadialLayout.getHideAnimation.
    if (!animating && busyIndicator != null && getVisibility() == VISIBLE &&
        getAlpha() > 0) {

      animating = true;
      positionBusyIndicator();

      rotateIndicator =
          BusyIndicatorFactory.createRotateIndicator(busyIndicator, loop);
      if (loop) {
        rotateIndicator.play();
      } else {
        rotateIndicator.play(getMakeIdleListener());
      }
    }
  }


  @Override
  public boolean setRotationIfEnabled(float rotation) {
    if (rotatable) {
      setRotation(rotation);
    }
    return rotatable;
  }

  public void resetAction() {
    // Refused while animating, so the active background stays until the busy animation is over.
    if (!animating && busyIndicator != null && action.length() > 0) {
      action = "";
      setBackgroundDrawable(originalBackground);
    }
  }

  @Override
  public void moveTo(float x, float y) {
    // Negative coordinates are ignored; the point is the button's center, so with width 100 and x
    // 300, translationX becomes 250.
    if (x >= 0 && y >= 0) {
      ViewGroup.LayoutParams params = getLayoutParams();
      if (params != null) {
        this.setTranslationX(x - params.width / 2);
        this.setTranslationY(y - params.height / 2);
      }
    }
  }

  public void startGlow(boolean loop) {

    // Shares the animating flag with startBusy, so a glow and a busy rotation never run together.
    if (!animating) {
      animating = true;
      glowIndicator =
          BusyIndicatorFactory.createGlowIndicator(this, loop);
      if (loop) {
        glowIndicator.play();
      } else {
        glowIndicator.play(getMakeIdleListener());
      }
    }
  }

  public void finishLater() {
    // Posted, so makeIdle runs on a later message-loop pass rather than inside the current
    // translation update.
    post(new Runnable() {
      @Override
      public void run() {
        makeIdle();
      }
    });
  }

  public void positionBusyIndicator() {

    // The indicator stays transparent while it is resized and moved, and is made opaque at the
    // end.
    busyIndicator.setAlpha(0);

    ViewGroup.LayoutParams thisParams = getLayoutParams();
    ViewGroup.LayoutParams busyParams = busyIndicator.getLayoutParams();

    float left = getTranslationX();
    float top = getTranslationY();
    // Zero translation on both axes means the button sits at its layout position, so that position
    // is used instead.
    if (left == 0 && top == 0) {
      left = getLeft();
      top = getTop();
    }
    // The indicator is a square the size of the shorter side, centered on the button; a 120 by 80
    // button translated to (200, 100) gets an 80 by 80 indicator at (220, 100).
    busyParams.height = Math.min(thisParams.width, thisParams.height);
    busyParams.width = Math.min(thisParams.width, thisParams.height);
    busyIndicator.setLayoutParams(busyParams);
    left = left + thisParams.width / 2 - busyParams.width / 2;
    top = top + thisParams.height / 2 - busyParams.height / 2;
    busyIndicator.setTranslationX(left);
    busyIndicator.setTranslationY(top);
    // The pivot is the center so the rotation spins in place, and the scale is copied so the
    // indicator matches a scaled button.
    busyIndicator.setPivotX(busyParams.width / 2);
    busyIndicator.setPivotY(busyParams.height / 2);
    busyIndicator.setScaleX(this.getScaleX());
    busyIndicator.setScaleY(this.getScaleY());
    busyIndicator.setAlpha(1);

    if (busyIndicator.getVisibility() != VISIBLE) {
      busyIndicator.setVisibility(VISIBLE);
    }
  }

  public String getAction() {
    return action;
  }

  @Override
  public float getHideRadiusPerc() {
    return hideRadiusPerc;
  }

  @Override
  public PointF[] getPositions() {
    return positions;
  }

  @Override
  public float getRadialAngle() {
    return radialAngle;
  }

  @Override
  public float getShowRadiusPerc() {
    return showRadiusPerc;
  }

  @Override
  public void setAlpha(float alpha) {
    // A disabled button is capped at 0.3 and an enabled one at 1, so setAlpha(1) on a disabled
    // button yields 0.3.
    alpha = isEnabled() ? Math.min(1f, alpha) : Math.min(0.3f, alpha);
    super.setAlpha(alpha);
  }

  public void setBusyIndicator(View indicator) {
    busyIndicator = indicator;
  }

  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
  }

  public void setEnabledInt(int enabledInt) {
    // Only 1 enables the button; any other value disables it.
    setEnabled(enabledInt == 1);
  }

  public void setEnabledWithAlpha(boolean enabled) {
    super.setEnabled(enabled);
    // Alpha is set after the enabled state changes, so the cap in setAlpha already uses the new
    // state.
    setAlpha(enabled ? 1f : 0.3f);
  }

  @Override
  public void setPositions(PointF[] positions) {
    // Copies at most two coordinate pairs into this button's own points, so the caller may reuse
    // its array and PointF objects.
    for (int i = 0; i < positions.length && i < this.positions.length; i++) {
      this.positions[i].set(positions[i].x, positions[i].y);
    }
  }

  @Override
  public void setTranslationX(float translationX) {
    super.setTranslationX(translationX);
    // The busy indicator was placed once for the old position, so moving the button ends the
    // animation on the next message-loop pass.
    if (animating) {
      finishLater();
    }
  }

  @Override
  public void setTranslationY(float translationY) {
    super.setTranslationY(translationY);
    if (animating) {
      finishLater();
    }
  }

  @Override
  public void setVisibility(int visibility) {
    super.setVisibility(visibility);
  }
}
