package com.drasatra.famousbackgroundchanger.customgallery;

import static com.drasatra.famousbackgroundchanger.TestSupport.png;
import static com.drasatra.famousbackgroundchanger.TestSupport.render;
import static com.drasatra.famousbackgroundchanger.TestSupport.stroke;
import static com.drasatra.famousbackgroundchanger.TestSupport.touch;
import static com.drasatra.famousbackgroundchanger.TestSupport.twoFingers;
import static com.drasatra.famousbackgroundchanger.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.drasatra.famousbackgroundchanger.Constants;
import com.drasatra.famousbackgroundchanger.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SetPhotoActivityTest {
    private File background, olderCut, newerCut;
    private SetPhotoActivity activity;
    private StickerView board;

    @Before
    public void setUp() throws Exception {
        for (String dir : new String[]{Constants.CUT, Constants.OUTPUT}) {
            File[] old = new File(dir).listFiles();
            for (int i = 0; old != null && i < old.length; i++) {
                old[i].delete();
            }
        }
        background = png(new File(RuntimeEnvironment.getApplication().getCacheDir(), "background.png"), 200, 300, Color.BLUE);
        olderCut = png(new File(Constants.CUT, "older.png"), 60, 60, Color.RED);
        olderCut.setLastModified(System.currentTimeMillis() - 60000);
        newerCut = png(new File(Constants.CUT, "newer.png"), 60, 60, Color.YELLOW);
    }

    private void start(Intent intent) {
        activity = Robolectric.buildActivity(SetPhotoActivity.class, intent).setup().get();
        board = activity.findViewById(R.id.photoView);
    }

    private void startWithLocalBackground() throws InterruptedException {
        start(new Intent(RuntimeEnvironment.getApplication(), SetPhotoActivity.class).putExtra("galleryPath", background.getPath()));
        waitFor(() -> stickerColor() == Color.YELLOW);
    }

    private ImageObject sticker() {
        return board.getImages().isEmpty() ? null : (ImageObject) board.getImages().get(0);
    }

    private int stickerColor() {
        return sticker() == null ? 0 : sticker().getBitmap().getPixel(30, 30);
    }

    @Test
    public void stripListsTheCutsNewestFirstAndTheNewestIsOnTheBoard() throws Exception {
        startWithLocalBackground();
        LinearLayout strip = activity.findViewById(R.id.linearLayout_cut_image_container);
        assertEquals(2, strip.getChildCount());
        assertEquals(newerCut.getAbsolutePath(), strip.getChildAt(0).getTag());
        assertEquals(olderCut.getAbsolutePath(), strip.getChildAt(1).getTag());
    }

    @Test
    public void oneFingerDragsTheStickerAndTwoFingersScaleAndRotateIt() throws Exception {
        startWithLocalBackground();
        float x = sticker().getCenterX(), y = sticker().getCenterY();
        stroke(board, new float[]{x, y}, new float[]{x + 30, y + 20});
        assertEquals(x + 30, sticker().getCenterX(), 0.5);
        assertEquals(y + 20, sticker().getCenterY(), 0.5);
        float scale = sticker().getScaleX();
        twoFingers(board, new float[]{x + 10, y + 20}, new float[]{x + 50, y + 20}, new float[]{x - 10, y + 20}, new float[]{x + 70, y + 20});
        assertEquals(2 * scale, sticker().getScaleX(), 0.01);
        twoFingers(board, new float[]{x + 10, y + 20}, new float[]{x + 50, y + 20}, new float[]{x + 30, y}, new float[]{x + 30, y + 40});
        assertEquals(Math.PI / 2, sticker().getAngle(), 0.01);
    }

    @Test
    public void tapOnAnotherCutSwapsTheStickerInPlace() throws Exception {
        startWithLocalBackground();
        float x = sticker().getCenterX(), y = sticker().getCenterY();
        stroke(board, new float[]{x, y}, new float[]{x - 40, y + 10});
        LinearLayout strip = activity.findViewById(R.id.linearLayout_cut_image_container);
        strip.getChildAt(1).performClick();
        waitFor(() -> stickerColor() == Color.RED);
        assertEquals(x - 40, sticker().getCenterX(), 0.5);
        assertEquals(y + 10, sticker().getCenterY(), 0.5);
        render(activity.getWindow().getDecorView());
        strip.getChildAt(0).performClick();
        waitFor(() -> stickerColor() == Color.YELLOW);
        assertEquals(Color.YELLOW, render(board).getPixel((int) x - 40, (int) y + 10));
        render(activity.getWindow().getDecorView());
    }

    @Test
    public void saveWritesTheStickerOverTheBackground() throws Exception {
        startWithLocalBackground();
        int x = (int) sticker().getCenterX(), y = (int) sticker().getCenterY();
        activity.findViewById(R.id.textView_save).performClick();
        waitFor(() -> new File(Constants.OUTPUT).list() != null && new File(Constants.OUTPUT).list().length == 1);
        Bitmap saved = BitmapFactory.decodeFile(new File(Constants.OUTPUT).listFiles()[0].getPath());
        assertEquals(Color.YELLOW, saved.getPixel(x, y));
        assertEquals(Color.BLUE, saved.getPixel(20, 20));
    }

    @Test
    public void longPressOnTheStickerDoesNotCrash() throws Exception {
        startWithLocalBackground();
        float[] at = {sticker().getCenterX(), sticker().getCenterY()};
        touch(board, MotionEvent.ACTION_DOWN, at);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        touch(board, MotionEvent.ACTION_UP, at);
        assertEquals(at[0], sticker().getCenterX(), 0.5);
    }

    @Test
    public void backgroundThatCannotBeDecodedToastsAndCloses() throws Exception {
        File text = new File(background.getParent(), "notes.txt");
        try (FileWriter writer = new FileWriter(text)) {
            writer.write("not a picture");
        }
        start(new Intent(RuntimeEnvironment.getApplication(), SetPhotoActivity.class).putExtra("galleryPath", text.getPath()));
        assertEquals(activity.getString(R.string.not_supported_file), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void saveBeforeTheRemoteBackgroundLoadsIsRefused() {
        start(new Intent(RuntimeEnvironment.getApplication(), SetPhotoActivity.class)
                .putExtra("galleryPath", "file:///missing/background.png").putExtra("isGallery", false));
        activity.findViewById(R.id.textView_save).performClick();
        assertEquals(activity.getString(R.string.unable_to_save), ShadowToast.getTextOfLatestToast());
    }
}
