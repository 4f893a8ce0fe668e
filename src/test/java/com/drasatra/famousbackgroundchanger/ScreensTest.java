/*
 * Robolectric tests that move between screens. One follows the help and settings buttons of the
 * cut screen, the help button and licence link of the paste screen, and the licence page's web
 * view. The other starts every screen in turn, checks the screen name it reports to the tracker,
 * and presses back.
 */
package com.drasatra.famousbackgroundchanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.drasatra.famousbackgroundchanger.customgallery.SetPhotoActivity;
import com.drasatra.famousbackgroundchanger.remotephotos.SettingScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Compared only as a string, through the extras and the web view's last loaded address.
     */
    private static final String LICENCE = "http://localhost/beach_license.html";

    /**
     * Clicks the button and returns the class name of the activity it starts.
     */
    private static String opened(Activity from, int button) {
        from.findViewById(button).performClick();
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void helpOpensFromTheCutAndPasteScreensAndTheLicenceFromThePasteScreen() {
        // Started without extras, which is enough to reach the buttons.
        Activity cut = Robolectric.buildActivity(StickerActivity.class).setup().get();
        assertEquals(HelpActivity.class.getName(), opened(cut, R.id.button_help));
        assertEquals(SettingScreen.class.getName(), opened(cut, R.id.button_setting));

        // A remote picture, marked as not from the gallery and carrying the licence address; the
        // picture file does not exist.
        Intent remote = new Intent(RuntimeEnvironment.getApplication(), SetPhotoActivity.class)
                .putExtra("galleryPath", "file:///missing.png").putExtra("isGallery", false).putExtra("license", LICENCE);
        Activity paste = Robolectric.buildActivity(SetPhotoActivity.class, remote).setup().get();
        assertEquals(HelpActivity.class.getName(), opened(paste, R.id.button_help));
        paste.findViewById(R.id.licenseView).performClick();
        Intent licence = shadowOf(paste).getNextStartedActivity();
        // The licence link hands on the licence address unchanged.
        assertEquals(LICENCE, licence.getStringExtra("license"));

        Activity page = Robolectric.buildActivity(PhotoLicenseActivity.class, licence).setup().get();
        // The licence page's content is a single web view set as the activity content.
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(LICENCE, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void everyScreenReportsItsNameAndBackClosesItWhenNoAdIsReady() {
        // The list keeps growing across screens, so each check reads only its last entry.
        List<Map<String, String>> hits = ((ApplicationController) RuntimeEnvironment.getApplication()).getTracker().getHits();
        Class<?>[] screens = {MainActivity.class, StickerActivity.class, EditActivity.class, SetPhotoActivity.class,
                SettingScreen.class, HelpActivity.class, PhotoLicenseActivity.class};
        for (Class<?> screen : screens) {
            @SuppressWarnings("unchecked")
            Activity activity = Robolectric.buildActivity((Class<Activity>) screen).setup().get();
            // The latest hit's screen-name field must equal the activity's simple class name.
            assertEquals(screen.getSimpleName(), hits.get(hits.size() - 1).get("&cd"));
            // Back is sent as a down and an up event, as a key press arrives.
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            // The screen name is the failure message, so a failure shows which screen did not
            // close.
            assertTrue(screen.getSimpleName(), activity.isFinishing());
        }
    }
}
