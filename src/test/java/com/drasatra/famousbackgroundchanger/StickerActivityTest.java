/*
 * Robolectric tests of the cutting screen on a 100 px green photo. Each test starts the screen on
 * a path, draws with the shared touch helpers, and then checks the dialog that appears, the cut
 * saved under the cut folder, what the view renders, or the toast shown. The cut folder is emptied
 * and the magnifier switched off before each test, so files and renders come from that test alone.
 */
package com.drasatra.famousbackgroundchanger;

import static com.drasatra.famousbackgroundchanger.TestSupport.png;
import static com.drasatra.famousbackgroundchanger.TestSupport.render;
import static com.drasatra.famousbackgroundchanger.TestSupport.stroke;
import static com.drasatra.famousbackgroundchanger.TestSupport.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StickerActivityTest {
    private File photo;
    private StickerActivity activity;
    /**
     * The drawing view, 320 by 470 px, in which the photo is fitted at scale 3.2 between y 75 and
     * 395.
     */
    private View cutView;

    @Before
    public void setUp() throws Exception {
        // A 100x100 opaque green photo, so any transparent pixel in a cut lies outside the drawn
        // shape.
        photo = png(new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png"), 100, 100, Color.GREEN);
        // Clears cuts left by earlier tests, so checks on the folder see only this test's files.
        File[] old = new File(Constants.CUT).listFiles();
        for (int i = 0; old != null && i < old.length; i++) {
            old[i].delete();
        }
        // The magnifier would draw over the view, so it is off unless a test turns it on.
        PreferenceUtil.setEnableMagnifyOnCut(RuntimeEnvironment.getApplication(), false);
    }

    private void start(String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StickerActivity.class)
                .putExtra("url", path).putExtra("iscut", true);
        activity = Robolectric.buildActivity(StickerActivity.class, intent).setup().get();
        // Lets the photo load and layout finish before touches are sent.
        shadowOf(Looper.getMainLooper()).idle();
        cutView = activity.findViewById(R.id.sticker);
    }

    /** A loop of touch points around (cx, cy). */
    static float[][] circle(float cx, float cy, float r) {
        float[][] points = new float[37][];
        for (int i = 0; i <= 36; i++) {
            double a = Math.toRadians(i * 10);
            points[i] = new float[]{cx + (float) (r * Math.cos(a)), cy + (float) (r * Math.sin(a))};
        }
        return points;
    }

    private Dialog cutLoop() {
        // Centre (160, 235) and radius 80 span view x 80..240 and y 155..315, which at scale 3.2
        // with a 75 px top margin is photo 25..75 each way.
        stroke(cutView, circle(160, 235, 80));
        // Closing a large enough loop shows the choice dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static Bitmap cutFile(Intent next) {
        String path = next.getStringExtra("editimagepath");
        // Cuts are written inside the cut folder.
        assertTrue(path.startsWith(Constants.CUT));
        return BitmapFactory.decodeFile(path);
    }

    /** Whether a pixel of the colour lies within 4 px of (x, y) on its row. */
    static boolean lineAt(Bitmap bitmap, int x, int y, int color) {
        // x + dx must stay inside the bitmap, so callers pass x at least 4 px from either side.
        for (int dx = -4; dx <= 4; dx++) {
            if (bitmap.getPixel(x + dx, y) == color) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void freeHandLoopDoneSavesTheCutAndOpensTabActivity() {
        start(photo.getPath());
        // These sizes fix the view-to-photo mapping used by the loop coordinates.
        assertEquals(320, cutView.getWidth());
        assertEquals(470, cutView.getHeight());
        cutLoop().findViewById(R.id.button_done).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TabActivity.class.getName(), next.getComponent().getClassName());
        Bitmap cut = cutFile(next);
        // The loop spans a quarter to three quarters of the photo each way.
        assertEquals(50, cut.getWidth(), 2);
        assertEquals(50, cut.getHeight(), 2);
        // The loop is round, so the cut's corner lies outside it and is transparent.
        assertEquals(0, Color.alpha(cut.getPixel(1, 1)));
        assertEquals(Color.GREEN, cut.getPixel(cut.getWidth() / 2, cut.getHeight() / 2));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void advancedSavesTheCutAndOpensEditActivity() {
        start(photo.getPath());
        Dialog dialog = cutLoop();
        // The advanced button both closes the dialog and saves the cut.
        dialog.findViewById(R.id.button_adavanced).performClick();
        assertFalse(dialog.isShowing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), next.getComponent().getClassName());
        // (25, 25) is the middle of a cut about 50 px wide, inside the loop.
        assertEquals(Color.GREEN, cutFile(next).getPixel(25, 25));
    }

    @Test
    public void doneThatCannotWriteTheCutToastsAndStays() throws Exception {
        // A plain file in place of the cut folder makes writing the cut fail.
        File folder = new File(Constants.CUT);
        folder.delete();
        assertTrue(folder.createNewFile());
        try {
            start(photo.getPath());
            cutLoop().findViewById(R.id.button_done).performClick();
            assertEquals("Saving Failed", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(activity).getNextStartedActivity());
            assertFalse(activity.isFinishing());
        } finally {
            // Removes the plain file so later tests can create the folder again.
            folder.delete();
        }
    }

    @Test
    public void closeSavesNothingAndClearsTheLoop() {
        start(photo.getPath());
        Dialog dialog = cutLoop();
        // (240, 235) is the loop's rightmost point, where the white line is drawn.
        assertTrue(lineAt(render(cutView), 240, 235, Color.WHITE));
        dialog.findViewById(R.id.button_close).performClick();
        assertFalse(dialog.isShowing());
        // Closing clears the drawn loop from the view.
        assertFalse(lineAt(render(cutView), 240, 235, Color.WHITE));
        String[] saved = new File(Constants.CUT).list();
        assertTrue(saved == null || saved.length == 0);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void tinyLoopOnlyToasts() {
        start(photo.getPath());
        // A stroke that never moves encloses no area, so only a toast appears and no dialog.
        stroke(cutView, new float[]{100, 200}, new float[]{100, 200});
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Too small area to Cut"));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void circleChosenFromTheModeListCutsACircle() {
        start(photo.getPath());
        View list = activity.findViewById(R.id.layoutCutToolModeList);
        activity.findViewById(R.id.imageView_cut_mode).performClick();
        assertEquals(View.VISIBLE, list.getVisibility());
        activity.findViewById(R.id.imageView_mode_circle).performClick();
        assertEquals(View.GONE, list.getVisibility());
        // In circle mode the drag from (80, 155) to (240, 315) sets the same square as the loop
        // test.
        stroke(cutView, new float[]{80, 155}, new float[]{160, 235}, new float[]{240, 315});
        ShadowDialog.getLatestDialog().findViewById(R.id.button_done).performClick();
        Bitmap cut = cutFile(shadowOf(activity).getNextStartedActivity());
        assertEquals(0, Color.alpha(cut.getPixel(1, 1)));
        // Both opposite corners of the bounding square fall outside the circle.
        assertEquals(0, Color.alpha(cut.getPixel(cut.getWidth() - 2, cut.getHeight() - 2)));
        assertEquals(Color.GREEN, cut.getPixel(cut.getWidth() / 2, cut.getHeight() / 2));
        // The top middle of the square lies on the circle, so it keeps the photo.
        assertEquals(Color.GREEN, cut.getPixel(cut.getWidth() / 2, 2));
    }

    @Test
    public void cutLineTakesTheStoredColourAndTheMagnifierFollowsItsSwitch() {
        // The line colour is read from this stored preference when the screen starts.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("color_cutimage", Color.RED).commit();
        PreferenceUtil.setEnableMagnifyOnCut(RuntimeEnvironment.getApplication(), true);
        start(photo.getPath());
        touch(cutView, MotionEvent.ACTION_DOWN, new float[]{200, 300});
        // Draws a short line along y 300 from x 200 to 240; its midpoint is checked below.
        touch(cutView, MotionEvent.ACTION_MOVE, new float[]{240, 300});
        Bitmap shown = render(cutView);
        assertTrue(lineAt(shown, 220, 300, Color.RED));
        // The photo around the finger, enlarged in the corner away from it, over the black margin.
        assertEquals(Color.GREEN, shown.getPixel(5, 5));
        touch(cutView, MotionEvent.ACTION_UP, new float[]{240, 300});
        PreferenceUtil.setEnableMagnifyOnCut(RuntimeEnvironment.getApplication(), false);
        touch(cutView, MotionEvent.ACTION_DOWN, new float[]{200, 300});
        // With the magnifier off, (5, 5) lies in the black margin above the photo, which starts at
        // y 75.
        assertEquals(Color.BLACK, render(cutView).getPixel(5, 5));
    }

    @Test
    public void missingPhotoToastsAndFinishes() {
        // A path that does not exist cannot be decoded, so the screen toasts and closes.
        start(new File(photo.getParent(), "missing.png").getPath());
        assertEquals("Photo format not supported. Please select another Photo.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
