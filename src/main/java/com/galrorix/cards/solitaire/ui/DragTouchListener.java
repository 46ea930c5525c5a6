/*
 * Turns the raw touch events of one view into drag-start, drag-move, drag-end, tap and release
 * callbacks for every registered listener. The constructor makes itself the view's touch listener.
 * A DOWN resets the gesture, the first MOVE starts a drag and later MOVEs report movement. On UP
 * the gesture is classified from the stored DOWN position and time.
 */
package com.galrorix.cards.solitaire.ui;

import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class DragTouchListener implements View.OnTouchListener {

    
    public interface DragListener {
        void onDragMove(float x, float y);
        void onDragEnd(float x, float y);
        void onTap(float x, float y);
        void onDragStart(float x, float y);
        void onRelease(float x, float y);
    }
    
    private float downX;
    private float downY;

    private float upX;
    private float upY;
    private boolean dragging;
    private long downTime;
    private long upTime;
    private float tapSlop;
    /**
     * Callers add their listeners to this list directly, and each notify method calls them in list
     * order.
     */
    public final List<DragListener> listeners;

    public DragTouchListener(View v, BoardMetrics metrics) {
        // Maximum movement on either axis that still counts as a tap, for example 81.93 / 8, or
        // about 10.24 px, on a 1920x1080 board.
        tapSlop = metrics.columnWidth / 8f;
        listeners = new ArrayList<>();
        dragging = false;
        v.setOnTouchListener(this);
    }
    
    public void notifyDragStart(float x, float y) {
        for (DragListener l : listeners) {
            l.onDragStart(x, y);
        }
    }
    
    public void notifyDragEnd(float x, float y) {
        for (DragListener l : listeners) {
            l.onDragEnd(x, y);
        }
    }
    
    public void notifyDragMove(float x, float y) {
        for (DragListener l : listeners) {
            l.onDragMove(x, y);
        }
    }
    
    public void notifyTap(float x, float y) {
        for (DragListener l : listeners) {
            l.onTap(x, y);
        }
    }
    
    public void notifyRelease(float x, float y) {
        for (DragListener l : listeners) {
            l.onRelease(x, y);
        }
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            dragging = false;
            downTime = System.currentTimeMillis();
            upTime = downTime;
            downX = event.getX();
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Any MOVE after DOWN counts as a drag, even a tiny one, so the UP branch below has to
            // decide whether it was really a tap.
            if (dragging == false) {
                dragging = true;
                notifyDragStart(event.getX(), event.getY());
            } else {
                notifyDragMove(event.getX(), event.getY());
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            upTime = System.currentTimeMillis();
            upX = event.getX();
            upY = event.getY();
            // An UP with no MOVE in between produces only a release and no tap.
            if (dragging == false) {
                notifyRelease(event.getX(), event.getY());
            } else if (dragging && upTime - downTime < 200
                    && Math.abs(downX - upX) < tapSlop
                    && Math.abs(downY - upY) < tapSlop) {
                notifyTap(event.getX(), event.getY());
                notifyRelease(event.getX(), event.getY());
            } else if (dragging) {
                notifyDragEnd(event.getX(), event.getY());
            }
        }
        // Consuming every event keeps the rest of the gesture coming to this view.
        return true;
    }
}
