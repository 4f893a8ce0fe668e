/*
 * Keeps an undo history of bitmap snapshots as PNG files in the external storage root, with a redo
 * list beside it. saveState writes each new snapshot through UndoRedoImageLoader, drops the redo
 * files and trims the oldest entry. getUndo and getRedo move the newest file between the two lists
 * and read back the bitmap now on top through the same loader. The two file lists are the state
 * every method shares.
 */
package com.drasatra.famousbackgroundchanger;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class BitmapUndoRedoManager {

    /**
     * Oldest snapshot first; the last entry is the current state.
     */
    private List<File> bitmapsUndo = new ArrayList<File>();
    /**
     * Files stepped back over by getUndo, with the most recent at the end; emptied by saveState.
     */
    private List<File> bitmapsRedo = new ArrayList<File>();
    UndoRedoImageLoader imageLoader;

    public BitmapUndoRedoManager(Context context) {
        imageLoader = new UndoRedoImageLoader(context);
    }

    public void saveState(Bitmap currentBitmap) {

        // Each snapshot file is named by the current time in milliseconds, in the external storage
        // root.
        String path = Environment.getExternalStorageDirectory().toString() + File.separatorChar + System.currentTimeMillis() + ".png";

        // Any new state drops the redo history and its files.
        for (int i = 0; i < bitmapsRedo.size(); i++) {
            imageLoader.clearMemoryFor(bitmapsRedo.get(i).getPath());
            bitmapsRedo.get(i).delete();
        }
        bitmapsRedo.clear();

        // With more than 3 entries, the oldest is released from the loader's memory, its file is
        // deleted and it leaves the list before the new one is added, so at most 4 stay listed.
        if (bitmapsUndo.size() > 3) {
            imageLoader.clearMemoryFor(bitmapsUndo.get(0).getPath());
            bitmapsUndo.get(0).delete();
            bitmapsUndo.remove(0);
        }
        imageLoader.saveImage(path, currentBitmap);
        bitmapsUndo.add(new File(path));
    }

    /**
     * Needs at least one saved state, since get(0) on an empty list throws
     * IndexOutOfBoundsException. With undo [A, B, C] it moves C to redo and returns B; with only
     * [A] it returns A and moves nothing.
     */
    public Bitmap getUndo() {
        Bitmap bitmap = null;
        if (bitmapsUndo.size() > 1) {
            bitmapsRedo.add(bitmapsUndo.get(bitmapsUndo.size() - 1));
            bitmapsUndo.remove(bitmapsUndo.size() - 1);
            bitmap = imageLoader.getSavedBitmap(bitmapsUndo.get(bitmapsUndo.size() - 1).getPath());
        } else {
            bitmap = imageLoader.getSavedBitmap(bitmapsUndo.get(0).getPath());
        }

        return bitmap;
    }

    /**
     * Reverses one getUndo: with undo [A, B] and redo [C], C goes back onto undo and is returned.
     * With no redo entries it returns the current state again, which also needs a non-empty undo
     * list.
     */
    public Bitmap getRedo() {
        Bitmap bitmap = null;
        if (bitmapsRedo.size() > 0) {
            bitmapsUndo.add(bitmapsRedo.get(bitmapsRedo.size() - 1));
            bitmapsRedo.remove(bitmapsRedo.size() - 1);
            bitmap = imageLoader.getSavedBitmap(bitmapsUndo.get(bitmapsUndo.size() - 1).getPath());
        } else {
            bitmap = imageLoader.getSavedBitmap(bitmapsUndo.get(bitmapsUndo.size() - 1).getPath());
        }
        return bitmap;
    }

    public boolean isRedo() {
        return bitmapsRedo.size() > 0;
    }

    /**
     * True even with a single entry, where getUndo returns that entry without stepping back.
     */
    public boolean isUndo() {
        return bitmapsUndo.size() > 0;
    }

    /**
     * Deletes the snapshot files of both lists, then has the loader destroy its cache; the lists
     * themselves keep their entries.
     */
    public void destroyTemporaryFolder(Context ctx) {

        for (int i = 0; i < bitmapsRedo.size(); i++) {
            bitmapsRedo.get(i).delete();
        }

        for (int i = 0; i < bitmapsUndo.size(); i++) {
            bitmapsUndo.get(i).delete();
        }

        imageLoader.destroyCache();
    }

    /**
     * Writes the bitmap as a quality-100 PNG to the named file in the external storage root and
     * returns the file, or null when opening or writing throws IOException.
     */
    private File saveBitmap(Bitmap croppedImage, String filename) {
        File file = new File(Environment.getExternalStorageDirectory(), filename);
        OutputStream outstream = null;
        try {
            outstream = new FileOutputStream(file);
            if (outstream != null) {
                croppedImage.compress(Bitmap.CompressFormat.PNG, 100, outstream);
                outstream.flush();
            }
        } catch (IOException e) {

            try {
                outstream.close();
            } catch (Exception e1) {
            }
            return null;
        } finally {
            try {
                outstream.close();
            } catch (Exception e) {
            }
        }
        return file;
    }

    /**
     * Saves a bitmap off the UI thread as temp<millis>.png, then appends the file to the undo list
     * on the UI thread; when more than two entries are listed it first deletes the first entry's
     * file, whose entry stays in the list.
     */
    private class SaveAsync extends AsyncTask<Bitmap, Integer, File> {

        @Override
        protected File doInBackground(Bitmap... bitmaps) {

            if (bitmaps[0] != null)
                return saveBitmap(bitmaps[0], "temp" + System.currentTimeMillis() + ".png");

            return null;
        }

        @Override
        protected void onPostExecute(File file) {

            if (file != null) {
                if (bitmapsUndo.size() > 2) {
                    bitmapsUndo.get(0).delete();
                }

                bitmapsUndo.add(file);
            }

            super.onPostExecute(file);
        }

    }

}
