/*
 * Tests SaveTask and two Utils helpers outside any activity. setUp gives a StickerView a blue
 * 80x60 background and measures and lays it out at 100x80, so it has a size to draw. save runs a
 * SaveTask and waits for its toast, and count tallies only plain files, so the album subfolder
 * never counts toward its parent.
 */
package com.drasatra.famousbackgroundchanger.customgallery;

import static com.drasatra.famousbackgroundchanger.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.view.View;

import com.drasatra.famousbackgroundchanger.Constants;
import com.drasatra.famousbackgroundchanger.FakeMediaProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StickerView board;

    @Before
    public void setUp() {
        board = new StickerView(app);
        Bitmap background = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        background.eraseColor(Color.BLUE);
        board.setIsBGGallery(true);
        board.setBitmap(background);
        board.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY));
        board.layout(0, 0, 100, 80);
    }

    /** Runs a SaveTask and returns what it toasted. */
    private String save(int width, int height, String folder) throws InterruptedException {
        ShadowToast.reset();
        new SaveTask(app, board, width, height, folder, "1").execute();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private static int count(File dir) {
        // Filtering with File::isFile leaves subfolders out; a missing folder lists as null and
        // counts 0.
        File[] files = dir.listFiles(File::isFile);
        return files == null ? 0 : files.length;
    }

    @Test
    public void saveTaskWritesTheBoardIntoTheOutputFolderOrItsSubfolder() throws Exception {
        board.setDrawingCacheEnabled(true);
        File output = new File(Constants.OUTPUT), folder = new File(output, "album");
        int inOutput = count(output), inFolder = count(folder);
        // As asserted here, a save with a non-zero size lands directly in the output folder, while
        // the 0x0 save below lands in the named subfolder.
        assertEquals("Saving Success", save(100, 80, "album"));
        assertEquals(inOutput + 1, count(output));
        assertEquals("Saving Success", save(0, 0, "album"));
        assertEquals(inFolder + 1, count(folder));
    }

    @Test
    public void saveTaskWithoutTheDrawingCacheFails() throws Exception {
        // The drawing cache is left disabled in this test, and SaveTask then reports failure.
        assertEquals("Saving Failed", save(100, 80, "album"));
    }

    @Test
    public void getBitmapTurnsALargePhotoUprightAndSubSamplesIt() throws Exception {
        File jpeg = new File(app.getCacheDir(), "large.jpg");
        Bitmap photo = Bitmap.createBitmap(1200, 800, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(jpeg.getPath());
        // Marking the 1200x800 JPEG as rotated 90 degrees makes its upright shape 800x1200.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        Bitmap decoded = Utils.getBitmap(FakeMediaProvider.serve(jpeg), app);
        // 800x1200 sub-sampled by 4 gives the expected 200x300.
        assertEquals(200, decoded.getWidth());
        assertEquals(300, decoded.getHeight());
        // A document Uri has no file path to read the orientation from, so it comes as stored.
        decoded = Utils.getBitmap(Uri.parse("content://media/document/7"), app);
        // The same photo unrotated, sub-sampled by 4: 1200/4 by 800/4.
        assertEquals(300, decoded.getWidth());
        assertEquals(200, decoded.getHeight());
    }

    @Test
    public void getTextBitmapDrawsTheTextInItsColour() {
        Bitmap text = Utils.getTextBitmap(app, "HI", Color.RED, "none.ttf", app.getCacheDir() + "/");
        int red = 0;
        for (int x = 0; x < text.getWidth(); x++) {
            for (int y = 0; y < text.getHeight(); y++) {
                red += text.getPixel(x, y) == Color.RED ? 1 : 0;
            }
        }
        // More than 20 red pixels shows the text was drawn in the colour given, and a transparent
        // corner shows the background was left clear.
        assertTrue(red > 20);
        assertEquals(0, text.getPixel(0, 0));
    }
}
