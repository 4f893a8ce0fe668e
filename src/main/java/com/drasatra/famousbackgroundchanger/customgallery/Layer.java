package com.drasatra.famousbackgroundchanger.customgallery;

import android.graphics.Bitmap;

/**
 * A layer of the sticker view: its place in the drawing order and a thumbnail.
 */
public class Layer {
    private int position;
    private Bitmap thumb;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setThumb(Bitmap thumb) {
        this.thumb = thumb;
    }
}
