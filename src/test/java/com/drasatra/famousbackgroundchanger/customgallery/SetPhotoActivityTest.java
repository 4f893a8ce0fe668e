/*
 * Runs SetPhotoActivity under Robolectric against files made in setUp: a blue 200x300 background,
 * a red older cut and a yellow newer cut, each 60x60. Each test starts the activity with intent
 * extras through start, which also keeps the activity and its StickerView in fields for the
 * helpers. Stickers and remote backgrounds load asynchronously, so tests poll with waitFor until
 * stickerColor or the board's bitmap shows the expected state. They then drive touches, strip
 * clicks and Save through the TestSupport helpers and check sticker geometry, strip order, pixels
 * of rendered or saved images and the latest toast.
 */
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
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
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

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SetPhotoActivityTest {
    private File background, olderCut, newerCut;
    private SetPhotoActivity activity;
    private StickerView board;

    @Before
    public void setUp() throws Exception {
        // Empties both folders so strip listings and the saved-file lookup see only what this test
        // writes; listFiles gives null for a folder that does not exist, which the loop condition
        // guards.
        for (String dir : new String[]{Constants.CUT, Constants.OUTPUT}) {
            File[] old = new File(dir).listFiles();
            for (int i = 0; old != null && i < old.length; i++) {
                old[i].delete();
            }
        }
        background = png(new File(RuntimeEnvironment.getApplication().getCacheDir(), "background.png"), 200, 300, Color.BLUE);
        olderCut = png(new File(Constants.CUT, "older.png"), 60, 60, Color.RED);
        // Moves the red cut's modification time a minute back, so newest-first ordering never
        // depends on two files written within the same clock tick.
        olderCut.setLastModified(System.currentTimeMillis() - 60000);
        newerCut = png(new File(Constants.CUT, "newer.png"), 60, 60, Color.YELLOW);
    }

    private void start(Intent intent) {
        // setup() takes the activity through create, start and resume, so its views exist once
        // this returns.
        activity = Robolectric.buildActivity(SetPhotoActivity.class, intent).setup().get();
        board = activity.findViewById(R.id.photoView);
    }

    private void startWithLocalBackground() throws InterruptedException {
        start(new Intent(RuntimeEnvironment.getApplication(), SetPhotoActivity.class).putExtra("galleryPath", background.getPath()));
        // The sticker arrives asynchronously; yellow means the newest cut has been placed on the
        // board.
        waitFor(() -> stickerColor() == Color.YELLOW);
    }

    private ImageObject sticker() {
        return board.getImages().isEmpty() ? null : (ImageObject) board.getImages().get(0);
    }

    private int stickerColor() {
        // (30, 30) is the middle of a 60x60 cut; 0 when no sticker exists, which equals neither
        // red nor yellow, so waits keep polling.
        return sticker() == null ? 0 : sticker().getBitmap().getPixel(30, 30);
    }

    @Test
    public void stripListsTheCutsNewestFirstAndTheNewestIsOnTheBoard() throws Exception {
        startWithLocalBackground();
        LinearLayout strip = activity.findViewById(R.id.linearLayout_cut_image_container);
        assertEquals(2, strip.getChildCount());
        // Each strip child is tagged with its cut's absolute path, so the tags give the listed
        // order: newer first.
        assertEquals(newerCut.getAbsolutePath(), strip.getChildAt(0).getTag());
        assertEquals(olderCut.getAbsolutePath(), strip.getChildAt(1).getTag());
    }

    @Test
    public void oneFingerDragsTheStickerAndTwoFingersScaleAndRotateIt() throws Exception {
        startWithLocalBackground();
        float x = sticker().getCenterX(), y = sticker().getCenterY();
        // A one-finger drag from the centre by (+30, +20) should move the centre by the same
        // offset.
        stroke(board, new float[]{x, y}, new float[]{x + 30, y + 20});
        assertEquals(x + 30, sticker().getCenterX(), 0.5);
        assertEquals(y + 20, sticker().getCenterY(), 0.5);
        float scale = sticker().getScaleX();
        // Both finger pairs are centred on the moved centre (x+30, y+20); their spread goes from
        // 40 to 80 pixels, so the scale should double.
        twoFingers(board, new float[]{x + 10, y + 20}, new float[]{x + 50, y + 20}, new float[]{x - 10, y + 20}, new float[]{x + 70, y + 20});
        assertEquals(2 * scale, sticker().getScaleX(), 0.01);
        // Fingers go from a horizontal pair to a vertical pair 40 apart, so the scale stays put
        // and the angle becomes π/2.
        twoFingers(board, new float[]{x + 10, y + 20}, new float[]{x + 50, y + 20}, new float[]{x + 30, y}, new float[]{x + 30, y + 40});
        assertEquals(Math.PI / 2, sticker().getAngle(), 0.01);
    }

    @Test
    public void tapOnAnotherCutSwapsTheStickerInPlace() throws Exception {
        startWithLocalBackground();
        float x = sticker().getCenterX(), y = sticker().getCenterY();
        // Moving the sticker first lets the swap be checked against a position other than where it
        // was first placed.
        stroke(board, new float[]{x, y}, new float[]{x - 40, y + 10});
        LinearLayout strip = activity.findViewById(R.id.linearLayout_cut_image_container);
        strip.getChildAt(1).performClick();
        waitFor(() -> stickerColor() == Color.RED);
        assertEquals(x - 40, sticker().getCenterX(), 0.5);
        assertEquals(y + 10, sticker().getCenterY(), 0.5);
        // Draws the whole window after the swap, so an exception while drawing the new sticker
        // fails the test.
        render(activity.getWindow().getDecorView());
        strip.getChildAt(0).performClick();
        waitFor(() -> stickerColor() == Color.YELLOW);
        // The board, drawn on its own, shows the yellow cut back at the moved centre.
        assertEquals(Color.YELLOW, render(board).getPixel((int) x - 40, (int) y + 10));
        render(activity.getWindow().getDecorView());
    }

    /** Clicks Save and returns what it toasted once the save ended. */
    private String save() throws InterruptedException {
        // Resetting first keeps a toast from earlier steps from ending the wait.
        ShadowToast.reset();
        activity.findViewById(R.id.textView_save).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void saveWritesTheStickerOverTheBackgroundOrToastsTheFailure() throws Exception {
        startWithLocalBackground();
        // Taken before saving: the saved image is checked at these board coordinates, which
        // assumes it shares the board's pixel grid.
        int x = (int) sticker().getCenterX(), y = (int) sticker().getCenterY();
        assertTrue(save().startsWith("Photo Saved."));
        File output = new File(Constants.OUTPUT), file = output.listFiles()[0];
        Bitmap saved = BitmapFactory.decodeFile(file.getPath());
        assertEquals(Color.YELLOW, saved.getPixel(x, y));
        // (20, 20) lies away from the centred sticker, so it should show the blue background.
        assertEquals(Color.BLUE, saved.getPixel(20, 20));
        file.delete();
        output.delete();
        // A plain file where the output folder should be makes the next save fail; the finally
        // removes it because setUp only empties folders and would leave it in place.
        assertTrue(output.createNewFile());
        try {
            assertEquals("Saving Failed", save());
        } finally {
            output.delete();
        }
    }

    @Test
    public void localBackgroundIsDecodedWholeWhenSmallerThanTheScreen() throws Exception {
        // The left half is red and the right half blue, giving one sharp vertical edge at x = 100.
        Bitmap halves = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        halves.eraseColor(Color.RED);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        new Canvas(halves).drawRect(100, 0, 200, 300, blue);
        try (FileOutputStream out = new FileOutputStream(background)) {
            halves.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        startWithLocalBackground();
        // Scaled up to fit, the sharp edge between the halves blurs over a pixel or two, not over
        // the several that a quarter-size decode brings.
        Bitmap shown = board.getBitmap();
        int blurred = 0;
        for (int x = 0; x < shown.getWidth(); x++) {
            int color = shown.getPixel(x, shown.getHeight() / 2);
            // Counts pixels on the middle row that are neither pure red nor pure blue, i.e.
            // blended across the edge.
            blurred += color != Color.RED && color != Color.BLUE ? 1 : 0;
        }
        assertTrue(blurred <= 2);
    }

    /** Answers a request waiting at the server, if one comes within its time-out, with the background. */
    private void answer(ServerSocket server) {
        // accept waits at most the socket's time-out (50 ms) and then throws, which the catch
        // swallows, so a call with no request pending returns quickly and waitFor can poll again.
        try (Socket client = server.accept()) {
            BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream()));
            // Reads and discards lines up to the blank line that ends the request headers.
            while (!request.readLine().isEmpty()) {
                // the request's headers
            }
            byte[] png = Files.readAllBytes(background.toPath());
            // A bare HTTP/1.0 response whose Content-Length tells the client how many bytes of
            // body follow.
            client.getOutputStream().write(("HTTP/1.0 200 OK\r\nContent-Length: " + png.length + "\r\n\r\n").getBytes());
            client.getOutputStream().write(png);
        } catch (IOException none) {
        }
    }

    @Test
    public void remoteBackgroundArrivingAfterTheNewestCutLeavesOneSticker() throws Exception {
        // Port 0 picks a free loopback port; nothing answers until answer is called, which keeps
        // the background pending.
        try (ServerSocket slow = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            slow.setSoTimeout(50);
            start(new Intent(RuntimeEnvironment.getApplication(), SetPhotoActivity.class).putExtra("editimagepath", olderCut.getPath())
                    .putExtra("galleryPath", "http://127.0.0.1:" + slow.getLocalPort() + "/background.png").putExtra("isGallery", false));
            // While the background is still pending, the newest (yellow) cut is already on the
            // board.
            waitFor(() -> stickerColor() == Color.YELLOW);
            waitFor(() -> {
                // Each poll serves at most one waiting request and then checks whether the
                // background has arrived.
                answer(slow);
                return board.getBitmap() != null;
            });
            // Once the background is in, exactly one sticker remains, and it is the red cut named
            // by editimagepath.
            assertEquals(1, board.getImages().size());
            assertEquals(Color.RED, stickerColor());
        }
    }

    @Test
    public void boardTakesOffOnlyTheStickerAndTheLayerItIsGiven() {
        StickerView view = new StickerView(RuntimeEnvironment.getApplication());
        ImageObject[] stickers = new ImageObject[3];
        ArrayList<Layer> layers = new ArrayList<Layer>();
        for (int i = 0; i < 3; i++) {
            stickers[i] = new ImageObject(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888), null);
            view.init(stickers[i]);
            layers.add(new Layer());
        }
        view.setLayers(layers);
        Layer kept = layers.get(1);
        // Removal is checked after a rearrange call, so it has to find the right sticker by
        // reference, whatever order that call leaves.
        view.rearrange(0, 0, stickers[0]);
        view.removeImageObject(stickers[1]);
        assertEquals(Arrays.asList(stickers[0], stickers[2]), view.getImages());
        // Deleting the first and last stickers must leave only the middle layer.
        view.delete(stickers[0]);
        view.delete(stickers[2]);
        assertEquals(Arrays.asList(kept), view.getLayers());
    }

    @Test
    public void longPressOnTheStickerDoesNotCrash() throws Exception {
        startWithLocalBackground();
        float[] at = {sticker().getCenterX(), sticker().getCenterY()};
        touch(board, MotionEvent.ACTION_DOWN, at);
        // Advancing the main looper past the long-press time-out lets the long-press callback
        // posted on ACTION_DOWN run before the finger lifts.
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
        // A file that is not an image is answered with the not-supported toast and the activity
        // finishing.
        assertEquals(activity.getString(R.string.not_supported_file), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void saveBeforeTheRemoteBackgroundLoadsIsRefused() {
        start(new Intent(RuntimeEnvironment.getApplication(), SetPhotoActivity.class)
                .putExtra("galleryPath", "file:///missing/background.png").putExtra("isGallery", false));
        // The click is checked at once with no wait, so the refusal toast has to be shown
        // synchronously while the background is still missing.
        activity.findViewById(R.id.textView_save).performClick();
        assertEquals(activity.getString(R.string.unable_to_save), ShadowToast.getTextOfLatestToast());
    }
}
