/*
 * Wraps a GestureDetector whose events come back to this listener: touch events handed to
 * getDetector() reach onDown and onFling here. Each accepted fling becomes exactly one
 * MatrixCallback move.
 */
package com.ZenveLix.Game2048;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns a swipe into the move of its direction
 */
public class GestureHandler extends GestureDetector.SimpleOnGestureListener {
    private GestureDetector detector;
    private MatrixCallback callback;

    public GestureHandler(Context context, MatrixCallback callback) {
        this.callback = callback;
        this.detector = new GestureDetector(context, this);
    }

    public GestureDetector getDetector() {
        return detector;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Claiming the down event lets the following move and up events be handled, which a fling
        // needs.
        return true;
    }

    // The longer axis of the swipe picks the direction.
    @Override
    public boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY) {
        // The platform may pass a null first event when it did not see the down.
        if (start == null) {
            return false;
        }
        float dx = end.getX() - start.getX();
        float dy = end.getY() - start.getY();
        // For example, dx -300 with dy 40 moves left. Equal lengths fall to the vertical branch,
        // where a dy of zero counts as up.
        if (Math.abs(dx) > Math.abs(dy)) {
            if (dx > 0) {
                callback.moveRight();
            } else {
                callback.moveLeft();
            }
        } else {
            if (dy > 0) {
                callback.moveDown();
            } else {
                callback.moveUp();
            }
        }
        return true;
    }
}
