/*
 * Robolectric test of the launcher screen. It checks that the package's launch intent opens this
 * screen with its two buttons, then that each button asks the gallery for an image and, once
 * answered with a file served by the fake media provider, opens the matching next screen with that
 * file's path.
 */
package com.drasatra.famousbackgroundchanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.Button;

import com.drasatra.famousbackgroundchanger.customgallery.SetPhotoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Clicks the button, answers the gallery with the file, and returns what the screen opens. */
    private static Intent pick(Activity launcher, int button, String path) {
        // The click must start a pick for result, not a plain start.
        launcher.findViewById(button).performClick();
        Intent request = shadowOf(launcher).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, request.getAction());
        // The pick asks for images from external storage.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, request.getData());
        // The result carries a content Uri, so the screen has to resolve the path through the fake
        // provider.
        shadowOf(launcher).receiveResult(request, Activity.RESULT_OK, new Intent().setData(FakeMediaProvider.serve(new File(path))));
        // The screen the activity starts after handling the result.
        return shadowOf(launcher).getNextStartedActivity();
    }

    @Test
    public void launcherOffersCutAndPasteAndOpensTheirScreensWithThePickedFile() {
        Application app = RuntimeEnvironment.getApplication();
        // Shows that MainActivity is the package's launcher entry.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        Activity launcher = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        assertEquals("Cut Photo", ((Button) launcher.findViewById(R.id.button_cut_photo)).getText().toString());
        assertEquals("Paste Photo", ((Button) launcher.findViewById(R.id.button_paste_photo)).getText().toString());

        Intent cut = pick(launcher, R.id.button_cut_photo, "/sdcard/DCIM/photo.jpg");
        assertEquals(StickerActivity.class.getName(), cut.getComponent().getClassName());
        // The path comes back through the provider's data column unchanged.
        assertEquals("/sdcard/DCIM/photo.jpg", cut.getStringExtra("url"));
        // The cut button marks the start as a cut.
        assertTrue(cut.getBooleanExtra("iscut", false));

        Intent paste = pick(launcher, R.id.button_paste_photo, "/sdcard/DCIM/beach.jpg");
        assertEquals(SetPhotoActivity.class.getName(), paste.getComponent().getClassName());
        // The paste screen receives the path under a different key than the cut screen.
        assertEquals("/sdcard/DCIM/beach.jpg", paste.getStringExtra("galleryPath"));
    }
}
