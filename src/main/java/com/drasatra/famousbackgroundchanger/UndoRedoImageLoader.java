package com.drasatra.famousbackgroundchanger;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * Writes undo states as PNG files and keeps a copy of each in memory, so that a state can be had
 * back without decoding and never changes once saved.
 */
public class UndoRedoImageLoader {
    private final HashMap<String, Bitmap> memory = new HashMap<String, Bitmap>();

    public UndoRedoImageLoader(Context context) {
    }

    public void saveImage(String path, Bitmap bitmap) {
        memory.put(path, bitmap.copy(Bitmap.Config.ARGB_8888, false));
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.e("UndoRedoImageLoader", "Cannot write " + path, e);
        } finally {
            Util.closeSilently(out);
        }
    }

    /**
     * The state kept in memory, or else the one decoded from its file.
     */
    public Bitmap getSavedBitmap(String path) {
        Bitmap bitmap = memory.get(path);
        return bitmap != null ? bitmap : BitmapFactory.decodeFile(path);
    }

    public void clearMemoryFor(String path) {
        memory.remove(path);
    }

    public void destroyCache() {
        memory.clear();
    }
}
