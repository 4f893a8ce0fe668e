/*
 * Robolectric tests of the eraser screen, started on a 100 px blue cut written to the cache folder
 * and passed by its path. Strokes go through the shared touch helpers, and most checks read the
 * alpha of the view's erased bitmap. The tests cover undo and redo, the brush slider, zoom versus
 * trim mode, the magnifier switch, and saving on done, including a failed write and a missing cut.
 */
package com.drasatra.famousbackgroundchanger;

import static com.drasatra.famousbackgroundchanger.TestSupport.png;
import static com.drasatra.famousbackgroundchanger.TestSupport.render;
import static com.drasatra.famousbackgroundchanger.TestSupport.stroke;
import static com.drasatra.famousbackgroundchanger.TestSupport.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {
    /**
     * The cut file, rewritten fresh before each test, and later checked after saving.
     */
    private File cut;
    private EditActivity activity;
    private EraseView view;

    @Before
    public void setUp() throws Exception {
        // A 100x100 opaque blue picture, so any pixel with alpha 0 was erased by a stroke.
        cut = png(new File(RuntimeEnvironment.getApplication().getCacheDir(), "cut.png"), 100, 100, Color.BLUE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class).putExtra("editimagepath", cut.getPath());
        activity = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        // Lets posted work such as layout and the bitmap load finish before the view is used.
        shadowOf(Looper.getMainLooper()).idle();
        view = activity.findViewById(R.id.sticker);
    }

    /** View coordinates of a point of the 100 px picture as first fitted. */
    private float[] at(float x, float y) {
        // The picture is fitted and centred in the view, so a view 320 wide and 470 high gives
        // scale 3.2, a 75 px top margin, and (50, 50) at (160, 235).
        float scale = Math.min(view.getWidth() / 100f, view.getHeight() / 100f);
        return new float[]{(view.getWidth() - 100 * scale) / 2 + x * scale, (view.getHeight() - 100 * scale) / 2 + y * scale};
    }

    /**
     * Reads the erased bitmap in picture pixels, not view pixels.
     */
    private int alpha(int x, int y) {
        return Color.alpha(view.getErasedBitmap().getPixel(x, y));
    }

    /** Undo states are named by the millisecond, so strokes are kept a little apart. */
    private void erase(float[]... points) throws InterruptedException {
        Thread.sleep(3);
        stroke(view, points);
    }

    @Test
    public void strokeErasesAndUndoRedoBringItBackAndTakeItAway() throws Exception {
        // A horizontal stroke through the middle row; the default brush reaches 20 rows above it
        // but not the top edge.
        erase(at(10, 50), at(90, 50));
        assertEquals(0, alpha(50, 50));
        assertEquals(0, alpha(50, 30));
        assertEquals(255, alpha(50, 5));
        // Undo restores the state before the stroke and redo applies it again.
        activity.findViewById(R.id.imageView_undo).performClick();
        assertEquals(255, alpha(50, 50));
        activity.findViewById(R.id.imageView_redo).performClick();
        assertEquals(0, alpha(50, 50));
    }

    /**
     * A smaller brush still clears the stroked row but leaves row 40, ten rows away, opaque.
     */
    @Test
    public void sliderSetsTheStrokeWidth() throws Exception {
        ((SeekBar) activity.findViewById(R.id.seekBarBrushSize)).setProgress(10);
        erase(at(10, 50), at(90, 50));
        assertEquals(0, alpha(50, 50));
        assertEquals(255, alpha(50, 40));
    }

    @Test
    public void zoomModeMovesThePictureWithoutErasingAndTrimEndsIt() throws Exception {
        // In zoom mode a one-finger drag pans the picture instead of erasing.
        activity.findViewById(R.id.layout_zoom).performClick();
        float[] from = at(50, 50);
        erase(from, new float[]{from[0] + 20, from[1]});
        assertEquals(255, alpha(50, 50));
        // Trim switches back to erasing while keeping the pan.
        activity.findViewById(R.id.layout_trim).performClick();
        // The picture moved 20 px right, so this stroke runs down its middle column.
        erase(new float[]{from[0] + 20, at(0, 10)[1]}, new float[]{from[0] + 20, at(0, 90)[1]});
        assertEquals(0, alpha(50, 50));
        // Column 10 lies outside the shifted vertical stroke, so it stays opaque.
        assertEquals(255, alpha(10, 50));
    }

    @Test
    public void magnifierShowsWhileErasingOnlyWhenSwitchedOn() {
        ((SeekBar) activity.findViewById(R.id.seekBarBrushSize)).setProgress(5);
        float[] middle = at(50, 50);
        // The magnifier is read from preferences at touch time, so switching it between touches
        // takes effect.
        PreferenceUtil.setEnableMagnifyOnAdvanceEdit(activity, true);
        touch(view, MotionEvent.ACTION_DOWN, middle);
        // The picture around the finger, enlarged in the corner away from it, over the backdrop.
        assertEquals(Color.BLUE, render(view).getPixel(2, 2));
        touch(view, MotionEvent.ACTION_UP, middle);
        PreferenceUtil.setEnableMagnifyOnAdvanceEdit(activity, false);
        touch(view, MotionEvent.ACTION_DOWN, middle);
        // With the magnifier off, the corner lies in the light gray backdrop beside the picture.
        assertEquals(Color.LTGRAY, render(view).getPixel(2, 2));
    }

    @Test
    public void doneSavesTheCroppedCutAndOpensTabActivity() throws Exception {
        // Erasing along the top edge, past both sides, clears the upper rows across the whole
        // width.
        erase(at(-10, 0), at(110, 0));
        activity.findViewById(R.id.imageButtonIcDone).performClick();
        // Saving runs off the main thread, so the test pumps the looper until the screen finishes.
        TestSupport.waitFor(() -> activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TabActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(cut.getPath(), next.getStringExtra("editimagepath"));
        Bitmap saved = BitmapFactory.decodeFile(cut.getPath());
        assertEquals(100, saved.getWidth());
        // The transparent top rows are cropped away, leaving about 75 of the 100 rows.
        assertEquals(75, saved.getHeight(), 2);
        // Both opposite corners are blue, so no transparent border remains after the crop.
        assertEquals(Color.BLUE, saved.getPixel(0, 0));
        assertEquals(Color.BLUE, saved.getPixel(99, saved.getHeight() - 1));
    }

    @Test
    public void doneThatCannotWriteToastsAndKeepsTheCut() throws Exception {
        // Writes to the cut's file Uri through the content resolver fail, making the save fail.
        shadowOf(activity.getContentResolver()).registerOutputStream(Uri.fromFile(cut), new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                throw new IOException("No space left on device");
            }
        });
        erase(at(-10, 0), at(110, 0));
        activity.findViewById(R.id.imageButtonIcDone).performClick();
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Saving Failed", ShadowToast.getTextOfLatestToast());
        // On failure the screen stays open for another try.
        assertFalse(activity.isFinishing());
        // The original file keeps all 100 rows, so the failed save changed nothing on disk.
        assertEquals(100, BitmapFactory.decodeFile(cut.getPath()).getHeight());
    }

    @Test
    public void withoutACutItToastsAndCloses() {
        // Finishing in onCreate, the screen is never shown.
        EditActivity empty = Robolectric.buildActivity(EditActivity.class).create().get();
        assertEquals("No Cut Photo to Edit. Please select a Cut Photo.", ShadowToast.getTextOfLatestToast());
        assertTrue(empty.isFinishing());
    }
}
