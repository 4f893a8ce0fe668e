/*
 * Screen that erases parts of one image and writes the result back over its source file. onCreate
 * decodes the file named by the "editimagepath" extra, and the bitmap is handed to EraseView once
 * the view reports it is inflated. Buttons switch between erase and zoom modes, resize the brush
 * and forward undo and redo to the view. Done runs BackgroundTask, which takes the erased bitmap,
 * crops it to its non-transparent bounds, overwrites the source file and, on success, opens
 * TabActivity with the same path.
 */
package com.drasatra.famousbackgroundchanger;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dexati.adclient.AdMobManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class EditActivity extends Activity implements View.OnClickListener, OnViewLoadListener {
    Bitmap bitmap;
    private EraseView mView;
    private ImageView mImgBtnDone;
    /**
     * Starts true, so onCreate shows the Done button and the cut message.
     */
    private boolean iscut = true;
    private RelativeLayout mLayoutPaste;
    private RelativeLayout relativeLayoutActivityStickerInfo;
    private TextView textViewActivityStickerInfoSticker;
    /**
     * Decoded in onCreate, handed to EraseView in onViewInflated and recycled in onDestroy.
     */
    Bitmap mBmp;
    /**
     * Source path; saveOutput overwrites this file and openTabActivity passes it on.
     */
    protected String currentImageUrl;
    SeekBar seekBarBrushSize;
    LinearLayout linearLayout_verticle_seekbar;
    ImageView mImageViewUndo, mImageViewRedo, mImageViewBrushSize;
    LinearLayout mLayoutTools, layout_zoom, layout_trim;
    /**
     * Created on the first save only; later saves find it non-null and skip this setup.
     */
    public ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_advanced);

        mView = (EraseView) findViewById(R.id.sticker);
        mView.setLoadListener(this);
        // The screen starts in erase mode, with the zoom layout shown and the trim layout hidden.
        mView.setZoom(false);
        mImgBtnDone = (ImageView) findViewById(R.id.imageButtonIcDone);
        seekBarBrushSize = (SeekBar) findViewById(R.id.seekBarBrushSize);
        linearLayout_verticle_seekbar = (LinearLayout) findViewById(R.id.linearLayout_verticle_seekbar);
        relativeLayoutActivityStickerInfo = (RelativeLayout) findViewById(R.id.relativeLayoutActivityStickerInfo);
        textViewActivityStickerInfoSticker = (TextView) findViewById(R.id.textViewActivityStickerInfoSticker);
        mImageViewBrushSize = (ImageView) findViewById(R.id.imageView_size);
        mImageViewRedo = (ImageView) findViewById(R.id.imageView_redo);
        mImageViewUndo = (ImageView) findViewById(R.id.imageView_undo);
        mLayoutTools = (LinearLayout) findViewById(R.id.linearLayout_tools);
        mLayoutTools.setVisibility(View.VISIBLE);
        layout_zoom = (LinearLayout) findViewById(R.id.layout_zoom);
        layout_trim = (LinearLayout) findViewById(R.id.layout_trim);
        layout_zoom.setVisibility(View.VISIBLE);
        layout_trim.setVisibility(View.GONE);

        if (iscut) {
            mImgBtnDone.setVisibility(View.VISIBLE);
            textViewActivityStickerInfoSticker.setText(getString(R.string.label_screen_2_cut_message));
        } else {
            textViewActivityStickerInfoSticker.setText(getString(R.string.label_screen_1_paste_message));
            mImgBtnDone.setVisibility(View.GONE);
        }
        Intent intent = getIntent();
        // Without the extra the screen toasts and calls finish(), which returns, so the rest of
        // onCreate still runs.
        if (intent != null && intent.getStringExtra("editimagepath") != null) {
            String bmp_path = intent.getStringExtra("editimagepath");
            mBmp = getBitmapFromPath(bmp_path);
            currentImageUrl = bmp_path;
        } else {
            Toast.makeText(EditActivity.this, "No Cut Photo to Edit. Please select a Cut Photo.", Toast.LENGTH_LONG).show();
            finish();
        }

        // The listener is attached afterwards, so this first value of 50 does not reach
        // updateStrokeWidth.
        seekBarBrushSize.setProgress(50);
        seekBarBrushSize.setMax(100);
        seekBarBrushSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Brush width never goes below 5
                if (progress < 6) {
                    // Progress 0 to 5 all give width 5; from 6 the progress is used as is, up to
                    // 100.
                    mView.updateStrokeWidth(5);
                } else {
                    mView.updateStrokeWidth(progress);
                }
            }
        });
        // Obtain the shared Tracker instance.
        ApplicationController application = (ApplicationController) getApplication();
        // Reports a view of this screen to Google Analytics through the application's tracker.
        Tracker mTracker = application.getTracker();
        mTracker.setScreenName("EditActivity");
        mTracker.send(new HitBuilders.AppViewBuilder().build());

        if (AdMobManager.isReady(getApplication())) {
            AdMobManager.show();
        }
    }

    /**
     * Back with an ad ready shows the ad, closes the screen and returns true; any other key, or
     * Back with no ad ready, gets the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;

        if (keyCode == KeyEvent.KEYCODE_BACK && AdMobManager.isReady(getApplication())) {
            AdMobManager.show();
            finish();
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }


    /**
     * BitmapFactory.decodeFile returns null when the file cannot be decoded, and onViewInflated
     * then shows "Failed to load".
     */
    public Bitmap getBitmapFromPath(String path) {
        return BitmapFactory.decodeFile(path);
    }


    @Deprecated
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    private static Point getDisplaySize(final Display display) {
        final Point point = new Point();
        try {
            display.getSize(point);
        } catch (java.lang.NoSuchMethodError ignore) { // Older device
            point.x = display.getWidth();
            point.y = display.getHeight();
        }
        return point;
    }


    /**
     * Hides the brush slider and leaves zoom mode before EraseView steps back.
     */
    public void onUndoClick(View view) {
        linearLayout_verticle_seekbar.setVisibility(View.INVISIBLE);
        mView.setZoom(false);
        mView.onClickUndo();
    }

    public void onRedoClick(View view) {
        linearLayout_verticle_seekbar.setVisibility(View.INVISIBLE);
        mView.setZoom(false);
        mView.onClickRedo();
    }

    /**
     * Enters zoom mode: the trim layout replaces the zoom layout and the undo, redo, size and Done
     * controls are hidden; onDeleteClick reverses each of these changes.
     */
    public void onZoomClick(View view) {
        layout_zoom.setVisibility(View.GONE);
        layout_trim.setVisibility(View.VISIBLE);
        mLayoutTools.setVisibility(View.VISIBLE);
        linearLayout_verticle_seekbar.setVisibility(View.INVISIBLE);
        mImageViewRedo.setVisibility(View.INVISIBLE);
        mImageViewUndo.setVisibility(View.INVISIBLE);
        mImageViewBrushSize.setVisibility(View.INVISIBLE);
        mImgBtnDone.setVisibility(View.INVISIBLE);
        mView.setZoom(true);
    }

    public void onDeleteClick(View view) {
        layout_zoom.setVisibility(View.VISIBLE);
        layout_trim.setVisibility(View.GONE);
        mLayoutTools.setVisibility(View.VISIBLE);
        mImageViewRedo.setVisibility(View.VISIBLE);
        mImageViewUndo.setVisibility(View.VISIBLE);
        mImageViewBrushSize.setVisibility(View.VISIBLE);
        mImgBtnDone.setVisibility(View.VISIBLE);
        mView.setZoom(false);
    }

    public void onSizeClick(View view) {
        // isShown is also false when an ancestor is hidden, in which case this makes the slider
        // visible.
        if (linearLayout_verticle_seekbar.isShown()) {
            linearLayout_verticle_seekbar.setVisibility(View.INVISIBLE);
        } else {
            linearLayout_verticle_seekbar.setVisibility(View.VISIBLE);
        }
        mView.setZoom(false);
    }


    /**
     * The PNG is written over the old file through a content Uri opened to truncate it, so the old
     * file stays as it was when the stream cannot be opened. Returns whether the PNG was written.
     */
    private boolean saveOutput(Bitmap bitmap) {
        boolean saved = false;

        File f = new File(currentImageUrl);

        Uri tempSaveUri = Uri.fromFile(f);

        if (tempSaveUri != null) {

            OutputStream outputStream = null;
            try {
                outputStream = getContentResolver().openOutputStream(tempSaveUri, "wt");
                if (outputStream != null) {
                    // compress returns false when encoding fails, so saved stays false and the
                    // caller keeps this screen open.
                    saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                }
            } catch (IOException ex) {
                Log.e("TAG", "Cannot open file: " + tempSaveUri, ex);
            } finally {
                // Closes the stream on every path, including after an IOException.
                Util.closeSilently(outputStream);
            }

        } else {
            Log.e("TAG", "neni definovana adresa pro ulozeni");
        }
        return saved;
    }


    /**
     * Auto Bounds: crops the bitmap to the area of non-transparent pixels.
     */
    private static Bitmap cropTransparentArea(Bitmap bitmap) {
        int minX = bitmap.getWidth();
        int minY = bitmap.getHeight();
        int maxX = 0;
        int maxY = 0;

        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                int color = bitmap.getPixel(x, y);

                if (color != 0) {
                    if (minY > y)
                        minY = y;
                    if (maxY < y)
                        maxY = y;
                    if (minX > x)
                        minX = x;
                    if (maxX < x)
                        maxX = x;
                }
            }
        }
        // With no set pixel, e.g. in a 100x80 bitmap, width is 0 - 100 + 1 = -99 and the bitmap
        // comes back uncropped.
        int width = maxX - minX + 1;
        int height = maxY - minY + 1;
        if (width > 0 && height > 0) {
            // Bitmap.createBitmap returns a new bitmap holding only that rectangle.
            bitmap = Bitmap.createBitmap(bitmap, minX, minY, width, height);
        }
        return bitmap;

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.imageButtonIcDone:
                // Each tap starts a new save task.
                new BackgroundTask().execute();
                break;

            case R.id.imageButtonActivityStickerCloseNotification:
                relativeLayoutActivityStickerInfo.setVisibility(View.INVISIBLE);

                break;

            default:
                break;
        }
    }


    /**
     * Called by EraseView when it is ready; an OutOfMemoryError while handing over the bitmap
     * recycles and drops mBmp, so onDestroy has nothing left to recycle.
     */
    @Override
    public void onViewInflated() {
        try {
            if (mBmp != null) {
                mView.setPickedBitmap(mBmp);
            } else {
                Toast.makeText(EditActivity.this, "Failed to load", Toast.LENGTH_SHORT).show();
            }

        } catch (OutOfMemoryError e) {
            if (mBmp != null) {
                mBmp.recycle();
                mBmp = null;
                System.gc();

            }

            Toast.makeText(EditActivity.this, "Failed to load", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens TabActivity with the saved path and closes this screen; does nothing when no path is
     * set.
     */
    private void openTabActivity() {

        if (currentImageUrl != null) {
            Intent intent = new Intent(EditActivity.this, TabActivity.class);
            intent.putExtra("editimagepath", currentImageUrl);
            startActivity(intent);
            finish();
        }
    }


    @Override
    protected void onDestroy() {
        // Clears the disk and memory caches of the app-wide Universal Image Loader instance, not
        // only entries this screen used.
        ImageLoader.getInstance().clearDiskCache();
        ImageLoader.getInstance().clearMemoryCache();
        if (mBmp != null) {
            mBmp.recycle();
            mBmp = null;
        }
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        super.onDestroy();
    }


    /**
     * saved is written in doInBackground and read in onPostExecute, which AsyncTask runs on the UI
     * thread after the background work ends.
     */
    class BackgroundTask extends AsyncTask<Void, Void, Void> {
        private boolean saved;

        @Override
        protected void onPreExecute() {
            if (pd == null) {
                pd = new ProgressDialog(EditActivity.this);
                pd.setCancelable(false);
                pd.setTitle("Please Wait");
                pd.setMessage("Save process in progress....");
                pd.show();

            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The erase result is taken and encoded off the UI thread, while the progress dialog
            // blocks input.
            Bitmap erased = mView.getErasedBitmap();
            Bitmap bmp_cropped = cropTransparentArea(erased);
            saved = saveOutput(bmp_cropped);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (pd != null) {
                pd.dismiss();
            }
            // Runs after the dialog is dismissed, once the file has been written; a failed write
            // keeps this screen open.
            if (saved) {
                openTabActivity();
            } else {
                Toast.makeText(EditActivity.this, "Saving Failed", Toast.LENGTH_LONG).show();
            }
        }
    }
}
