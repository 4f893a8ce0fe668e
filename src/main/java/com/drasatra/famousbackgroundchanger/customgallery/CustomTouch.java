package com.drasatra.famousbackgroundchanger.customgallery;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Touch controller for a view of movable objects: one finger drags the object under it, two
 * fingers scale it by the change of their distance and rotate it by the change of their angle, as
 * far as the flags of the object's PositionAndScale allow. A finger held still on an object for
 * the long-press time reports a long click.
 */
public class CustomTouch {

    public interface CommonListener {
        /** The object under the point, or null. */
        Object getDraggableObjectAtPoint(PointInfo touchPoint);

        /** Called with the touched object on touch down, and with null on release. */
        void selectObject(Object obj, PointInfo touchPoint);

        /** Fills objPosAndScaleOut with the object's current centre, scale and angle. */
        void getPositionAndScale(Object obj, ImageObject.PositionAndScale objPosAndScaleOut);

        /** Applies a new centre, scale and angle; false when the object refuses it. */
        boolean setPositionAndScale(Object obj, ImageObject.PositionAndScale newObjPosAndScale, PointInfo touchPoint);

        void onLongClick(Object obj, PointInfo touchPoint);
    }

    /** How far, in pixels, a finger may wander before a press stops counting as long. */
    private static final float MOVE_TOLERANCE = 10;

    private final CommonListener listener;
    private final PointInfo current = new PointInfo();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ImageObject.PositionAndScale startPos = new ImageObject.PositionAndScale();
    private Object selected;
    private float startX, startY, startDistance, startAngle, downX, downY;

    private final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            if (selected != null && current.isDown()) {
                listener.onLongClick(selected, current);
            }
        }
    };

    public CustomTouch(CommonListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        current.set(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                selected = listener.getDraggableObjectAtPoint(current);
                listener.selectObject(selected, current);
                downX = current.getX();
                downY = current.getY();
                anchor();
                if (selected != null) {
                    handler.postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // A finger more or less starts a new move from where things are now.
                handler.removeCallbacks(longPress);
                anchor();
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.hypot(current.getX() - downX, current.getY() - downY) > MOVE_TOLERANCE) {
                    handler.removeCallbacks(longPress);
                }
                if (selected != null) {
                    move();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(longPress);
                selected = null;
                listener.selectObject(null, current);
                break;
        }
        return true;
    }

    /** Takes the object's state and the fingers' centre, distance and angle as the start of a move. */
    private void anchor() {
        startX = current.getX();
        startY = current.getY();
        startDistance = current.getDistance();
        startAngle = current.getAngle();
        if (selected != null) {
            listener.getPositionAndScale(selected, startPos);
        }
    }

    private void move() {
        float scale = startPos.getScale(), scaleX = startPos.getScaleX(), scaleY = startPos.getScaleY();
        float angle = startPos.getAngle();
        if (startDistance > 0) {
            float ratio = current.getDistance() / startDistance;
            scale *= ratio;
            scaleX *= ratio;
            scaleY *= ratio;
            angle += current.getAngle() - startAngle;
        }
        ImageObject.PositionAndScale pos = new ImageObject.PositionAndScale();
        pos.set(startPos.getXOff() + current.getX() - startX, startPos.getYOff() + current.getY() - startY,
                startPos.isUpdateScale(), scale, startPos.isUpdateScaleXY(), scaleX, scaleY,
                startPos.isUpdateAngle(), angle);
        listener.setPositionAndScale(selected, pos, current);
    }

    /**
     * The fingers of one touch event: their positions and pressures, and whether any is down.
     * getX and getY give the centre of the first two.
     */
    public static class PointInfo {
        private static final int MAX_POINTS = 10;
        private final float[] xs = new float[MAX_POINTS];
        private final float[] ys = new float[MAX_POINTS];
        private final float[] pressures = new float[MAX_POINTS];
        private int numPoints;
        private boolean isDown;

        void set(MotionEvent event) {
            int action = event.getActionMasked();
            numPoints = 0;
            for (int i = 0; i < event.getPointerCount() && numPoints < MAX_POINTS; i++) {
                // A finger being lifted no longer counts.
                if (action == MotionEvent.ACTION_POINTER_UP && i == event.getActionIndex()) {
                    continue;
                }
                xs[numPoints] = event.getX(i);
                ys[numPoints] = event.getY(i);
                pressures[numPoints] = event.getPressure(i);
                numPoints++;
            }
            isDown = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
        }

        public void set(PointInfo other) {
            System.arraycopy(other.xs, 0, xs, 0, MAX_POINTS);
            System.arraycopy(other.ys, 0, ys, 0, MAX_POINTS);
            System.arraycopy(other.pressures, 0, pressures, 0, MAX_POINTS);
            numPoints = other.numPoints;
            isDown = other.isDown;
        }

        public float getX() {
            return numPoints > 1 ? (xs[0] + xs[1]) / 2 : xs[0];
        }

        public float getY() {
            return numPoints > 1 ? (ys[0] + ys[1]) / 2 : ys[0];
        }

        float getDistance() {
            return numPoints > 1 ? (float) Math.hypot(xs[1] - xs[0], ys[1] - ys[0]) : 0;
        }

        /** Angle of the line from the first finger to the second, in radians. */
        float getAngle() {
            return numPoints > 1 ? (float) Math.atan2(ys[1] - ys[0], xs[1] - xs[0]) : 0;
        }

        public float[] getXs() {
            return xs;
        }

        public float[] getYs() {
            return ys;
        }

        public float[] getPressures() {
            return pressures;
        }

        public int getNumTouchPoints() {
            return numPoints;
        }

        public boolean isDown() {
            return isDown;
        }
    }
}
