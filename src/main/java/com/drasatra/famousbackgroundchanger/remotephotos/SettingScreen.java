/*
 * Settings activity for the cut image stroke color and the two magnifier toggles. onCreate loads
 * the default shared preferences, draws the current state with populateViews, reports a screen
 * view to the analytics tracker and shows an interstitial if one is ready. A tap on a toggle flips
 * its preference through PreferenceUtil and then redraws. The color swatch opens a picker that
 * saves the chosen color under the same key populateViews reads. Back shows a ready ad and closes,
 * and the Done button simply closes.
 */
package com.drasatra.famousbackgroundchanger.remotephotos;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.dexati.adclient.AdMobManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.drasatra.famousbackgroundchanger.ApplicationController;
import com.drasatra.famousbackgroundchanger.PreferenceUtil;
import com.drasatra.famousbackgroundchanger.R;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * Activity to select the color for the stroke of Cutimage e.t.c
 * 
 * 
 */
public class SettingScreen extends Activity {
	SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_setting_screen);
		// Must be set before populateViews, which reads the stroke color from it.
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		populateViews();
		Tracker t = ((ApplicationController) this.getApplication()).getTracker();
		t.setScreenName("SettingScreen");
		t.send(new HitBuilders.AppViewBuilder().build());

		//Show interstitial if it's available
		if(AdMobManager.isReady(this.getApplication())){
			AdMobManager.show();
		}
	}

	/**
	 * On back, shows the interstitial and finishes when an ad is ready
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//Show the interstitial when its ready
		if((keyCode == KeyEvent.KEYCODE_BACK) && AdMobManager.isReady(this.getApplication())){
			// Showing the ad and finishing together consumes the back key. Without a ready ad the
			// default back handling applies.
			AdMobManager.show();
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Method to populate views
	 */
	private void populateViews() {
		// Defaults to opaque white, as the picker does.
		int color = prefs.getInt("color_cutimage", Color.WHITE);
		((ImageView) findViewById(R.id.imageview_current_color))
				.setBackgroundColor(color);
		// Each toggle icon mirrors its stored flag, drawn on or off.
		if(PreferenceUtil.isMagnifyEnableOnCut(this)){
			((ImageView) findViewById(R.id.imageview_checkbox_mgnify_cut)).setImageResource(R.drawable.toggle_on);
		}else{
			((ImageView) findViewById(R.id.imageview_checkbox_mgnify_cut)).setImageResource(R.drawable.toggle_off);
		}
		if(PreferenceUtil.isMagnifyEnableOnAdvanceEdit(this)){
			((ImageView) findViewById(R.id.imageview_checkbox_mgnify_adv_edit)).setImageResource(R.drawable.toggle_on);
		}else{
			((ImageView) findViewById(R.id.imageview_checkbox_mgnify_adv_edit)).setImageResource(R.drawable.toggle_off);
		}
	}

	/**
	 * OnClick method for ImageView.
	 * 
	 * @param v
	 *            - View
	 */
	public void onClickImageView(View v) {
		switch (v.getId()) {
		case R.id.imageview_checkbox_mgnify_cut:
			// Inverts the stored flag. The icon catches up when populateViews runs after the
			// switch.
			if(PreferenceUtil.isMagnifyEnableOnCut(this))
				PreferenceUtil.setEnableMagnifyOnCut(this, false);
			else 
				PreferenceUtil.setEnableMagnifyOnCut(this, true);
			break;
		case R.id.imageview_checkbox_mgnify_adv_edit:
			if(PreferenceUtil.isMagnifyEnableOnAdvanceEdit(this))
				PreferenceUtil.setEnableMagnifyOnAdvanceEdit(this, false);
			else 
				PreferenceUtil.setEnableMagnifyOnAdvanceEdit(this, true);
			break;
		case R.id.imageview_current_color:
			// The picker is asynchronous, so populateViews below still shows the old color. onOk
			// updates the swatch itself once a color is chosen.
			showClickColorPickerDialog();
			break;
		default:
			break;
		}
		// Redraws every control after any click, even clicks that change nothing.
		populateViews();
	}

	/**
	 * Shows a color picker and stores the chosen cut image color.
	 */
	public void showClickColorPickerDialog() {
		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		// The picker opens on the saved color, or on white when none is stored, matching the
		// default in populateViews.
		int initialValue = prefs.getInt("color_cutimage", Color.WHITE);
		AmbilWarnaDialog dialog = new AmbilWarnaDialog(this, initialValue,
				false, new AmbilWarnaDialog.OnAmbilWarnaListener() {

					@Override
					public void onOk(AmbilWarnaDialog dialog, int color) {
						SharedPreferences.Editor editor = prefs.edit();
						editor.putInt("color_cutimage", color);
						// commit writes synchronously, so the next populateViews reads the new
						// value.
						editor.commit();
						((ImageView) findViewById(R.id.imageview_current_color))
								.setBackgroundColor(color);
					}

					@Override
					public void onCancel(AmbilWarnaDialog dialog) {
					}
				});
		dialog.show();
	}

	/**
	 * On click mathod for Button.
	 * 
	 * @param v
	 *            - View
	 */
	public void onClickDoneSetting(View v) {
		finish();
	}
}
