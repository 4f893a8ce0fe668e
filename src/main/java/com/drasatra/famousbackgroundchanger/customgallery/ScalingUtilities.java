/*
 * Scales a bitmap to the largest size that fits the given box while keeping its aspect ratio.
 */
package com.drasatra.famousbackgroundchanger.customgallery;

import android.graphics.Bitmap;

public class ScalingUtilities {

    public enum ScalingLogic {
        /** The largest size that fits inside the box, keeping the aspect ratio. */
        FIT
    }

    public static Bitmap createScaledBitmap(Bitmap src, int dstWidth, int dstHeight, ScalingLogic logic) {
        // The smaller ratio wins: a 200x100 source in a 50x50 box gives min(0.25, 0.5) = 0.25, so
        // the result is 50x25.
        float ratio = Math.min((float) dstWidth / src.getWidth(), (float) dstHeight / src.getHeight());
        // Rounding can reach zero for very thin sources, so each side is kept at least 1 px.
        int width = Math.max(1, Math.round(src.getWidth() * ratio));
        int height = Math.max(1, Math.round(src.getHeight() * ratio));
        return Bitmap.createScaledBitmap(src, width, height, true);
    }
}
