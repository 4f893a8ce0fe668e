/*
 * Robolectric tests of the background grid, fed by a local image server serving two pictures. One
 * test waits for the grid to fill, taps the first picture, checks the extras passed to the paste
 * screen, and then starts that screen and saves. The others stop the server or remove the network
 * and check which message replaces the grid. The server is shared by the class, and a test that
 * stops it starts a new one on the same port.
 */
package com.drasatra.famousbackgroundchanger;

import static com.drasatra.famousbackgroundchanger.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.drasatra.famousbackgroundchanger.customgallery.SetPhotoActivity;
import com.drasatra.famousbackgroundchanger.customgallery.StickerView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class TabActivityTest {
    /**
     * The single colour of each picture the server serves, used to tell the thumbnails apart.
     */
    private static final int BEACH = 0xFF29B6F6;
    private static final int FOREST = 0xFF388E3C;
    /**
     * Shared by all tests in the class; port 0 lets the system pick a free port.
     */
    private static ImageServer server;
    private TabActivity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new ImageServer(0);
        // The app's picture requests then reach this server, as the addresses checked in the first
        // test show.
        server.pointSettingsHere();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private void start() {
        // Passed straight through to the paste screen without being read from disk.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TabActivity.class).putExtra("editimagepath", "/cut/1.png");
        activity = Robolectric.buildActivity(TabActivity.class, intent).setup().get();
    }

    private GridView grid() {
        return activity.findViewById(R.id.gridview_web_images);
    }

    /** The colour of the thumbnail shown at the position, or 0 before one is shown. */
    private int thumbnail(int position) {
        // Before layout or loading there is no child or no bitmap, which reads as 0.
        View item = grid().getChildAt(position);
        Drawable shown = item == null ? null : ((ImageView) item.findViewById(R.id.imageview_web_image)).getDrawable();
        // Each picture is one colour, so pixel (0, 0) identifies it.
        return shown instanceof BitmapDrawable ? ((BitmapDrawable) shown).getBitmap().getPixel(0, 0) : 0;
    }

    private String message() throws InterruptedException {
        TextView message = activity.findViewById(R.id.textview_msg);
        // The message shows only after background loading fails, so the looper is pumped until it
        // does.
        waitFor(() -> message.getVisibility() == View.VISIBLE);
        // The message and the grid are shown in place of each other.
        assertEquals(View.GONE, grid().getVisibility());
        return message.getText().toString();
    }

    @Test
    public void gridFillsFromTheServerAndATapOpensThePictureToPasteOn() throws Exception {
        start();
        // Thumbnails load in the background, in server order: beach first, forest second.
        waitFor(() -> thumbnail(0) == BEACH && thumbnail(1) == FOREST);
        assertEquals(2, grid().getAdapter().getCount());

        grid().performItemClick(grid().getChildAt(0), 0, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SetPhotoActivity.class.getName(), next.getComponent().getClassName());
        String base = server.getAddress() + "/famousbackgrounds/";
        assertEquals(base + "beach.png", next.getStringExtra("galleryPath"));
        assertEquals(base + "beach_license.html", next.getStringExtra("license"));
        // A picture from the server is marked as not from the gallery.
        assertFalse(next.getBooleanExtra("isGallery", true));
        assertEquals("/cut/1.png", next.getStringExtra("editimagepath"));
        // The grid screen closes once the paste screen is started.
        assertTrue(activity.isFinishing());

        SetPhotoActivity paste = Robolectric.buildActivity(SetPhotoActivity.class, next).setup().get();
        StickerView board = paste.findViewById(R.id.photoView);
        // The paste screen downloads the picture in the background before its board has a bitmap.
        waitFor(() -> board.getBitmap() != null);
        assertEquals(BEACH, board.getBitmap().getPixel(5, 5));
        File output = new File(Constants.OUTPUT);
        // Counts the output files beforehand, since earlier runs may have left some.
        int before = output.exists() ? output.list().length : 0;
        paste.findViewById(R.id.textView_save).performClick();
        // Saving is done once one more file appears in the output folder.
        waitFor(() -> output.list() != null && output.list().length > before);
    }

    @Test
    public void stoppedServerShowsTheFetchingMessage() throws Exception {
        int port = server.getPort();
        // With nothing listening on the port, loading the list fails.
        server.stop();
        try {
            start();
            assertEquals(activity.getString(R.string.lable_fetching_image), message());
        } finally {
            // A new server on the same port keeps the address already in use valid for later tests
            // and for stopServer.
            server = new ImageServer(port);
        }
    }

    @Test
    public void noNetworkShowsTheConnectionMessage() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network makes the screen show the connection message instead of loading.
        shadowOf(cm).setActiveNetworkInfo(null);
        start();
        assertEquals(activity.getString(R.string.lable_check_internet), message());
    }
}
