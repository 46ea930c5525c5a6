/*
 * Implements a radial menu button as a RelativeLayout whose size, angle and radii come from styled
 * attributes. A parent calls resize with its own size, then moveTo to centre the button by
 * translation. Child 0 is the default shown child, and the other methods fade between children.
 * startBusy rotates a separate indicator view given through setBusyIndicator, while startGlow
 * animates the button itself. Both share the animating flag, so only one runs at a time, and
 * stopBusy clears whichever is active.
 */
package com.galrorix.cards.solitaire.ui.views;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.galrorix.cards.solitaire.res.AttrIds;
import com.galrorix.cards.solitaire.ui.animation.ParallelAnimation;

public class RelativeLayoutMenuButton extends RelativeLayout implements RadialMenuItem
{
    /**
     * Percentage of the parent's size; a negative value (default -1) makes this side copy the
     * other one in resize.
     */
    private final float widthPercent;
    private final float heightPercent;
    private final float hideRadiusPerc;
    private final float showRadiusPerc;
    public final boolean rotationEnabled;
    private final float radialAngle;
    private View busyIndicator;

    private ParallelAnimation rotateIndicator;
    private ParallelAnimation glowIndicator;

    /**
     * Set by startBusy or startGlow and cleared only in stopBusy, so a second start is refused
     * while it is true.
     */
    private boolean animating;

    /**
     * The two point objects are created once and updated in place, so references returned by
     * getPositions stay current.
     */
    private final PointF[] positions;

    public String action;

    public RelativeLayoutMenuButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        TypedArray a = context.getTheme().obtainStyledAttributes(
            attrs,
            AttrIds.StyleableAttrs.RelativeLayoutMenuButton,
            0, 0);

        action = "";
        disabledAlpha = 0.3f;
        positions = new PointF[]
        {
            new PointF(0,0),
            new PointF(0,0)
        };

        // Values are read by their index in the styleable attribute array
        widthPercent = a.getFloat(5, -1);
        heightPercent = a.getFloat(0, -1);
        rotationEnabled = a.getBoolean(2, false);
        radialAngle = a.getFloat(3, 0);
        hideRadiusPerc = a.getFloat(1, 55);
        showRadiusPerc = a.getFloat(4, 75);
        a.recycle();
    }

    /**
     * Starts from the child's current alpha, so a fade that interrupts another continues from
     * where it stands.
     */
    private ObjectAnimator createAlphaAnimator(View child, float alpha, int duration, int startDelay)
    {
        ObjectAnimator alphaAni = ObjectAnimator.ofFloat(child, "alpha", child.getAlpha(), alpha);
        alphaAni.setDuration(duration);
        alphaAni.setStartDelay(startDelay);
        return alphaAni;
    }

    /**
     * Given to single-run animations so that, when one reports it has finished, the button goes
     * idle through stopBusy and can start again.
     */
    private ParallelAnimation.AnimationEndListener getMakeIdleListener()
    {
        return new ParallelAnimation.AnimationEndListener()
        {
            @Override
            public void onAnimationFinished()
            {
                RelativeLayoutMenuButton.this.stopBusy();
            }
        };
    }

    @Override
    public void stopBusy()
    {
        // The early return makes repeated calls harmless, including a listener call after a manual
        // stop.
        if(!animating)
            return;

        animating = false;

        if(rotateIndicator != null)
        {
            rotateIndicator.cancel();
            rotateIndicator = null;
        }

        if(glowIndicator != null)
        {
            glowIndicator.cancel();
            glowIndicator = null;
            // The glow targets this button itself, so its alpha is put back to 1 after cancelling.
            setAlpha(1);
        }

        if(this.busyIndicator != null)
            this.busyIndicator.setAlpha(0);
    }

    @Override
    public void resize(float parentWidth, float parentHeight)
    {
        if(widthPercent <= 0.0f && heightPercent <= 0.0f)
            return;

        ViewGroup.LayoutParams params = getLayoutParams();

        if(params == null)
            return;

        if(widthPercent >= 0)
            params.width = (int)(widthPercent / 100.0f * parentWidth);
        if(heightPercent >= 0)
            params.height = (int)(heightPercent / 100.0f * parentHeight);

        // Example: widthPercent 20, heightPercent -1 and a 1000 by 600 parent give width 200,
        // which the height then copies, making a 200 by 200 square.
        if(widthPercent < 0)
            params.width = params.height;
        if(heightPercent < 0)
            params.height = params.width;

        setLayoutParams(params);
        Log.d("SOL", String.format("%s %d,%d -> %d,%d",getClass().getSimpleName(), (int)parentWidth,(int)parentHeight,params.width,params.height));
    }

    public void crossfadeChildren(int oldIndex, int newIndex, boolean animate, int duration, int startDelay)
    {
        View oldChild = null;
        View newChild = null;

        // Because of the else-if, equal indices only fill oldChild, so newChild stays null and
        // nothing changes.
        for (int i=0; i<getChildCount(); i++)
        {
            final View child = getChildAt(i);
            if(i == oldIndex)
                oldChild = child;
            else if(i == newIndex)
                newChild = child;
        }

        if(newChild == null || oldChild == null)
            return;

        if(animate)
        {
            // After the fade the old child stays VISIBLE at alpha 0, whereas the instant branch
            // also sets it GONE.
            newChild.setAlpha(0);
            newChild.setVisibility(View.VISIBLE);

            ObjectAnimator fadeOut = createAlphaAnimator(oldChild, 0, duration, startDelay);
            ObjectAnimator fadeIn = createAlphaAnimator(newChild, 1, duration, startDelay);

            AnimatorSet set = new AnimatorSet();
            set.playTogether(fadeOut, fadeIn);
            set.start();
        }
        else
        {
            oldChild.setVisibility(View.GONE);
            oldChild.setAlpha(0);

            newChild.setAlpha(1);
            newChild.setVisibility(View.VISIBLE);

        }
    }

    public void showChild(int index, boolean animate, int duration, int startDelay)
    {
        View theChild = null;

        for (int i=0; i<getChildCount(); i++)
        {
            final View child = getChildAt(i);

            if(i == index)
            {
                theChild = child;
            }
        }

        if(theChild == null)
            return;

        if(animate)
        {
            theChild.setAlpha(0);
            theChild.setVisibility(View.VISIBLE);

            ObjectAnimator fadeIn = createAlphaAnimator(theChild, 1, duration, startDelay);
            fadeIn.start();
        }
        else
        {
            theChild.setAlpha(1);
            theChild.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void startBusy(boolean loop)
    {
        if(animating)
            return;

        if(this.busyIndicator == null)
            return;

        // A hidden or fully transparent button is skipped and animating stays false, so a later
        // call can still start.
        if(this.getVisibility() != View.VISIBLE || this.getAlpha() <=0)
            return;

        animating = true;

        // Alignment comes first so the indicator spins about the centre pivot it sets, right over
        // the button.
        alignBusyIndicator();

        rotateIndicator = BusyIndicatorFactory.createRotateIndicator(this.busyIndicator, loop);
        // An endless rotation runs until stopBusy; a single run returns the button to idle on its
        // own.
        if(loop)
            rotateIndicator.play();
        else
            rotateIndicator.play(getMakeIdleListener());
    }


    @Override
    public boolean setRotationIfEnabled(float rotation)
    {
        if(rotationEnabled)
        {
            setRotation(rotation);
        }

        return rotationEnabled;
    }

    /**
     * Makes the indicator a square of the button's smaller layout side, centred on the button,
     * with the button's scale copied.
     */
    public void alignBusyIndicator()
    {
        busyIndicator.setAlpha(0.0f);

        ViewGroup.LayoutParams params = this.getLayoutParams();
        ViewGroup.LayoutParams indicatorParams = busyIndicator.getLayoutParams();

        float left = getTranslationX();
        float top = getTranslationY();

        // Zero translation on both axes is taken as unplaced, so the laid-out left and top are
        // used instead.
        if(left==0.0f && top==0.0f)
        {
            left = getLeft();
            top = getTop();
        }

        indicatorParams.height = Math.min(params.width, params.height);
        indicatorParams.width = Math.min(params.width, params.height);
        busyIndicator.setLayoutParams(indicatorParams);

        // Example: a 200 by 100 button gives a 100 by 100 indicator, shifted right by 100 - 50 =
        // 50 and down by 50 - 50 = 0.
        left += (params.width / 2) - indicatorParams.width / 2;
        top += (params.height / 2) - indicatorParams.height / 2;

        busyIndicator.setTranslationX(left);
        busyIndicator.setTranslationY(top);
        busyIndicator.setPivotX(indicatorParams.width / 2);
        busyIndicator.setPivotY(indicatorParams.height / 2);
       busyIndicator.setScaleX(getScaleX());
        busyIndicator.setScaleY(getScaleY());

        busyIndicator.setAlpha(1f);

        if(busyIndicator.getVisibility() != View.VISIBLE)
            busyIndicator.setVisibility(View.VISIBLE);
    }

    @Override
    public void moveTo(float centerX, float centerY)
    {
        if(centerX<0 || centerY<0)
            return;

        ViewGroup.LayoutParams params = getLayoutParams();

        if(params != null)
        {
            // Translation sets the top-left corner: centre 300,400 with a 200 by 100 size gives
            // 200,350.
            float x=centerX - (params.width / 2);
            float y=centerY - (params.height / 2);
            setTranslationX(x);
            setTranslationY(y);
        }
    }

    /**
     * Unlike startBusy, it checks neither visibility nor an indicator, yet shares the animating
     * flag, so a running glow blocks a rotation and the reverse.
     */
    public void startGlow(boolean loop)
    {
        if(animating)
            return;

        animating = true;

        glowIndicator = BusyIndicatorFactory.createGlowIndicator(this, loop);
        if(loop)
            glowIndicator.play();
        else
            glowIndicator.play(getMakeIdleListener());
    }

    public void resetChildren()
    {
        // Child 0 becomes visible and opaque and every other child GONE at alpha 0, so later fades
        // start from zero.
        for (int i=0; i<getChildCount(); i++)
        {
            View child = getChildAt(i);
            child.setVisibility(i == 0 ? VISIBLE : GONE);
            child.setAlpha(i == 0 ? 1.0f : 0.0f);
        }
    }

    public String getAction()
    {
        return action;
    }

    public void setBusyIndicator(View busyIndicator)
    {
        this.busyIndicator = busyIndicator;
    }

    @Override
    public float getHideRadiusPerc()
    {
        return hideRadiusPerc;
    }

    @Override
    public PointF[] getPositions()
    {
        return positions;
    }

    @Override
    public float getRadialAngle()
    {
        return radialAngle;
    }

    @Override
    public float getShowRadiusPerc()
    {
        return showRadiusPerc;
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
    }

    public void setEnabledInt(int enabled)
    {
        setEnabled(enabled==1);
    }

    /**
     * Unlike setEnabled, this also dims a disabled button to disabledAlpha (0.3 from the
     * constructor).
     */
    public void setEnabledWithAlpha(boolean enabled)
    {
        super.setEnabled(enabled);
        setAlpha(enabled ? 1.0f : disabledAlpha);
    }

    float disabledAlpha;


    @Override
    public void setPositions(PointF[] newPositions)
    {
        // Copies up to the shorter length; extra input is ignored and entries beyond the input
        // keep their old values.
        for (int i=0; i<newPositions.length && i<positions.length; i++)
        {
            positions[i].set(newPositions[i].x, newPositions[i].y);
        }
    }

    @Override
    public void setVisibility(int visibility)
    {
        super.setVisibility(visibility);
    }

}
