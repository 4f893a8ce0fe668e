package com.drasatra.famousbackgroundchanger.customgallery;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.DisplayMetrics;

/**
 * A picture on a sticker view: its centre, scale and angle (radians), drawn scaled and rotated
 * about its centre.
 */
public class ImageObject {
    /** Below this size in pixels a picture counts as vanished and a new scale is refused. */
    private static final float MIN_SIZE = 10;

    private Bitmap mBitmap;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private float centerX, centerY, scaleX = 1, scaleY = 1, angle;
    private PositionAndScale mPos;
    private int position;

    public ImageObject(Bitmap bitmap, Resources res) {
        mBitmap = bitmap;
    }

    /**
     * Places the picture at the centre of the screen, scaled down if needed to fit it.
     */
    public void load(Resources res) {
        DisplayMetrics dm = res.getDisplayMetrics();
        float scale = Math.min(1f, Math.min((float) dm.widthPixels / mBitmap.getWidth(),
                (float) dm.heightPixels / mBitmap.getHeight()));
        centerX = dm.widthPixels / 2f;
        centerY = dm.heightPixels / 2f;
        scaleX = scale;
        scaleY = scale;
        angle = 0;
    }

    public void draw(Canvas canvas) {
        canvas.save();
        canvas.translate(centerX, centerY);
        canvas.rotate((float) Math.toDegrees(angle));
        canvas.scale(scaleX, scaleY);
        canvas.drawBitmap(mBitmap, -mBitmap.getWidth() / 2f, -mBitmap.getHeight() / 2f, mPaint);
        canvas.restore();
    }

    /**
     * True when the point lies on the picture as drawn, rotation included.
     */
    public boolean containsPoint(float x, float y) {
        double cos = Math.cos(-angle), sin = Math.sin(-angle);
        double dx = x - centerX, dy = y - centerY;
        double localX = dx * cos - dy * sin;
        double localY = dx * sin + dy * cos;
        return Math.abs(localX) <= mBitmap.getWidth() * scaleX / 2
                && Math.abs(localY) <= mBitmap.getHeight() * scaleY / 2;
    }

    /**
     * Takes the new centre, scale and angle; false, and nothing changes, when the new scale would
     * shrink the picture below MIN_SIZE.
     */
    public boolean setPos(PositionAndScale pos) {
        float newScaleX = pos.isUpdateScaleXY() ? pos.getScaleX() : pos.isUpdateScale() ? pos.getScale() : scaleX;
        float newScaleY = pos.isUpdateScaleXY() ? pos.getScaleY() : pos.isUpdateScale() ? pos.getScale() : scaleY;
        if (mBitmap.getWidth() * newScaleX < MIN_SIZE || mBitmap.getHeight() * newScaleY < MIN_SIZE) {
            return false;
        }
        centerX = pos.getXOff();
        centerY = pos.getYOff();
        scaleX = newScaleX;
        scaleY = newScaleY;
        if (pos.isUpdateAngle()) {
            angle = pos.getAngle();
        }
        mPos = pos;
        return true;
    }

    public PositionAndScale getPos() {
        return mPos;
    }

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public float getAngle() {
        return angle;
    }

    public float getMinX() {
        return centerX - mBitmap.getWidth() * scaleX / 2;
    }

    public float getMaxX() {
        return centerX + mBitmap.getWidth() * scaleX / 2;
    }

    public float getMinY() {
        return centerY - mBitmap.getHeight() * scaleY / 2;
    }

    public float getMaxY() {
        return centerY + mBitmap.getHeight() * scaleY / 2;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public Paint getPaint() {
        return mPaint;
    }

    /** Every picture placed here is a pasted cut, so every one is a sticker. */
    public boolean isSticker() {
        return true;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void recycleBitmap() {
        mBitmap.recycle();
    }

    /**
     * A centre, scale and angle, and which of scale, x/y scale and angle a move may change.
     */
    public static class PositionAndScale {
        private float xOff, yOff, scale, scaleX, scaleY, angle;
        private boolean updateScale, updateScaleXY, updateAngle;

        public void set(float xOff, float yOff, boolean updateScale, float scale,
                        boolean updateScaleXY, float scaleX, float scaleY,
                        boolean updateAngle, float angle) {
            this.xOff = xOff;
            this.yOff = yOff;
            this.updateScale = updateScale;
            this.scale = scale;
            this.updateScaleXY = updateScaleXY;
            this.scaleX = scaleX;
            this.scaleY = scaleY;
            this.updateAngle = updateAngle;
            this.angle = angle;
        }

        public float getXOff() {
            return xOff;
        }

        public float getYOff() {
            return yOff;
        }

        public float getScale() {
            return scale;
        }

        public float getScaleX() {
            return scaleX;
        }

        public float getScaleY() {
            return scaleY;
        }

        public float getAngle() {
            return angle;
        }

        public boolean isUpdateScale() {
            return updateScale;
        }

        public boolean isUpdateScaleXY() {
            return updateScaleXY;
        }

        public boolean isUpdateAngle() {
            return updateAngle;
        }
    }
}
