package com.zalsatix.utils;

import android.view.GestureDetector;
import android.view.MotionEvent;

/** Turns a fling into onSwipe(Direction) by its angle: each direction takes a 90 degree sector. */
public class OnSwipeListener extends GestureDetector.SimpleOnGestureListener {

    public enum Direction { up, down, left, right }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (e1 == null || e2 == null) return false;
        // 0 degrees points right, 90 up (screen y grows downwards).
        double angle = (Math.toDegrees(Math.atan2(e1.getY() - e2.getY(), e2.getX() - e1.getX())) + 360) % 360;
        Direction direction;
        if (angle >= 45 && angle < 135) direction = Direction.up;
        else if (angle >= 135 && angle < 225) direction = Direction.left;
        else if (angle >= 225 && angle < 315) direction = Direction.down;
        else direction = Direction.right;
        return onSwipe(direction);
    }

    public boolean onSwipe(Direction direction) {
        return false;
    }
}
