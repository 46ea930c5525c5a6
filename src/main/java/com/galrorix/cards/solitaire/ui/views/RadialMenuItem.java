/*
 * Contract for a menu item placed around a centre: it holds two positions, an angle and show and
 * hide radius percentages, and can be resized, moved, rotated and marked busy.
 */
package com.galrorix.cards.solitaire.ui.views;

import android.graphics.PointF;

public interface RadialMenuItem
{
    PointF[] getPositions();
    float getRadialAngle();

    float getShowRadiusPerc();
    float getHideRadiusPerc();

    void resize(float width, float height);
    void moveTo(float centerX, float centerY);
    void startBusy(boolean loop);
    void stopBusy();
    boolean setRotationIfEnabled(float rot);
    void setPositions(PointF[] pos);
}
