/*
 * Drives the SettingScreen activity. One test clicks the two magnifier toggles and checks the
 * flags PreferenceUtil reads and the drawable resource each toggle shows. The other opens the
 * colour picker, sets its sliders and checks that OK stores the colour under "color_cutimage" and
 * paints it on the swatch, while Cancel changes nothing.
 */
package com.drasatra.famousbackgroundchanger.remotephotos;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.drasatra.famousbackgroundchanger.PreferenceUtil;
import com.drasatra.famousbackgroundchanger.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingScreenTest {
    private SettingScreen screen;

    @Before
    public void setUp() {
        screen = Robolectric.buildActivity(SettingScreen.class).setup().get();
    }

    private int picture(int toggle) {
        // The shadow reports which drawable resource the toggle's current image was made from.
        return shadowOf(((ImageView) screen.findViewById(toggle)).getDrawable()).getCreatedFromResId();
    }

    private int storedColour() {
        // 0 when no colour has been stored yet.
        return PreferenceManager.getDefaultSharedPreferences(screen).getInt("color_cutimage", 0);
    }

    /** Opens the colour picker, sets its hue and saturation sliders and presses the button. */
    private void pick(int hue, int saturation, int button) {
        screen.findViewById(R.id.imageview_current_color).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // In the picker layout, child 0 is the swatch, 1 the hue slider and 2 the saturation
        // slider; value is left as it is.
        ViewGroup picker = (ViewGroup) shadowOf(dialog).getView();
        ((SeekBar) picker.getChildAt(1)).setProgress(hue);
        ((SeekBar) picker.getChildAt(2)).setProgress(saturation);
        dialog.getButton(button).performClick();
        // Runs work the button click posted to the main looper before the test reads preferences.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachToggleFlipsItsFlagAndItsPicture() {
        screen.findViewById(R.id.imageview_checkbox_mgnify_cut).performClick();
        assertEquals(false, PreferenceUtil.isMagnifyEnableOnCut(screen));
        assertEquals(R.drawable.toggle_off, picture(R.id.imageview_checkbox_mgnify_cut));
        // Flipping one toggle leaves the other one on.
        assertEquals(R.drawable.toggle_on, picture(R.id.imageview_checkbox_mgnify_adv_edit));
        screen.findViewById(R.id.imageview_checkbox_mgnify_adv_edit).performClick();
        assertEquals(false, PreferenceUtil.isMagnifyEnableOnAdvanceEdit(screen));
        assertEquals(R.drawable.toggle_off, picture(R.id.imageview_checkbox_mgnify_adv_edit));
        screen.findViewById(R.id.imageview_checkbox_mgnify_cut).performClick();
        assertEquals(true, PreferenceUtil.isMagnifyEnableOnCut(screen));
        assertEquals(R.drawable.toggle_on, picture(R.id.imageview_checkbox_mgnify_cut));
    }

    @Test
    public void pickedColourIsStoredAndShownAndCancelStoresNothing() {
        pick(120, 100, AlertDialog.BUTTON_POSITIVE);
        // Hue 120 at full saturation gives pure green only if the untouched value slider sits at
        // its top, which this assertion relies on.
        assertEquals(Color.GREEN, storedColour());
        assertEquals(Color.GREEN, ((ColorDrawable) screen.findViewById(R.id.imageview_current_color).getBackground()).getColor());
        pick(240, 100, AlertDialog.BUTTON_NEGATIVE);
        // Cancel stores nothing, so the green from the first pick stays.
        assertEquals(Color.GREEN, storedColour());
    }
}
