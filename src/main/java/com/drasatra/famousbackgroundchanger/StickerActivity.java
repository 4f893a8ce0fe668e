/*
 * Loads the photo named in the launch intent, shrinks it to about screen size and turns it upright
 * by its EXIF orientation, then shows it in a StickerView where the user draws a loop or picks a
 * shape. StickerView reports each finished cut to onCutActionListener, which maps the touch points
 * from view space to bitmap pixels and builds a clip path. cutAndSave uses that path to make a
 * crop that is transparent outside the shape, and showConfirmationDialog previews it. A confirming
 * button saves it through saveOutput and opens the next screen with the saved path. Every
 * coordinate mapping relies on the shared screen size and on the view's gapRect, and the cut mode
 * is held both in the view and in the static current_cut_mode, which selectCutMode keeps in step.
 */
package com.drasatra.famousbackgroundchanger;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dexati.adclient.AdMobManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.drasatra.famousbackgroundchanger.customgallery.CustomTouch;
import com.drasatra.famousbackgroundchanger.customgallery.ImageObject;
import com.drasatra.famousbackgroundchanger.remotephotos.SettingScreen;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Receives tool button clicks through onClick, and is set in onCreate as the StickerView listener
 * for cut and double-tap events.
 */
public class StickerActivity extends Activity implements View.OnClickListener,StickerView.ActionListener {

    private StickerView mView;
    /**
     * Read from the intent extra; it picks the info text and the view mode, and it decides where
     * saveOutput writes.
     */
    private boolean iscut;
    /**
     * Set by saveOutput to the full path of the written PNG, or to null when writing failed; the
     * dialog buttons and BackgroundTask read it afterwards.
     */
    private String filePath;
    /**
     * Preview crop from the latest cutAndSave. It is recycled and cleared by every dialog button
     * and in onDestroy, so it never outlives its use.
     */
    private Bitmap mCroppedBitmap;
    /**
     * Used as a flag: cutAndSave sets 1 after a crop with positive area and 0 otherwise, and the
     * dialog is shown only when it is 1.
     */
    private int mImagesize;
    /**
     * Full display size in pixels, taken as the size of the drawing area when view coordinates are
     * mapped to bitmap pixels.
     */
    private Point screen;
    /**
     * Mirrors the visibility of layoutCutToolModeList; cutModeVisibility only reads this flag, so
     * the two must change together.
     */
    private boolean isCutToolListShown = false;
    private LinearLayout layoutCutToolModeList;
    private RelativeLayout relativeLayoutActivityStickerInfo;
    private TextView textViewActivityStickerInfoSticker;
    /**
     * Keeps a second confirmation dialog from opening while one is up; each dialog button clears
     * it on dismissal.
     */
    private boolean isAlreadyOpened;
    private ImageObject mCurrentObject;
    ImageView mChooseTexture;

    /**
     * Created in onPreExecute only when null and cleared in onPostExecute, so overlapping saves
     * share one progress dialog.
     */
    public ProgressDialog pd;
    enum CUTMODE{
        FREE_FORM,SQUARE,CIRCLE,HEART, STAR;
    }
    /**
     * Static, so it is shared by all instances and outlives the activity. drawShapes reads this
     * value rather than the view's mode.
     */
    public static CUTMODE current_cut_mode = CUTMODE.FREE_FORM;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // Stored once here; every later coordinate mapping divides by sizes derived from it.
        screen = getDisplaySize(display);
        mView = (StickerView) findViewById(R.id.sticker);
        // Each new screen starts the view in free-form mode.
        mView.setCutMode(CUTMODE.FREE_FORM);

        // Without extras no bitmap is set on the view, and the later mappings that call getBitmap
        // need one.
        Bundle bundle = getIntent().getExtras();
        if(bundle != null)
        {
            try {
                String path = bundle.getString("url");
                iscut = bundle.getBoolean("iscut");
                // A missing or undecodable file throws out of decodeUri and ends in the catch
                // below, which closes the screen.
                Bitmap mbitmap = decodeUri(path);
                mView.setBitmap(mbitmap);
                mView.setMode(iscut);

            }catch(Exception e){
                Toast.makeText(this, "Photo format not supported. Please select another Photo.", Toast.LENGTH_LONG).show();
                finish();
                return;
            }
        }
        mView.setOnActionListener(this);
        relativeLayoutActivityStickerInfo = (RelativeLayout) findViewById(R.id.relativeLayoutActivityStickerInfo);
        textViewActivityStickerInfoSticker = (TextView) findViewById(R.id.textViewActivityStickerInfoSticker);
        layoutCutToolModeList = (LinearLayout) findViewById(R.id.layoutCutToolModeList);
        // The banner text depends on whether the screen was opened for cutting or for pasting.
        if(iscut){
            textViewActivityStickerInfoSticker.setText(getString(R.string.label_screen_1_cut_message));
        }else{
            textViewActivityStickerInfoSticker.setText(getString(R.string.label_screen_1_paste_message));
        }
        // Records one screen view for analytics each time the activity is created.
        Tracker t = ((ApplicationController)getApplication()).getTracker();
        t.setScreenName("StickerActivity");
        t.send(new HitBuilders.AppViewBuilder().build());

        if(AdMobManager.isReady(getApplication())) {
            AdMobManager.show();
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // When an ad is ready, Back shows it, finishes the activity and consumes the event;
        // otherwise the default Back handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(AdMobManager.isReady(getApplication())) {
                AdMobManager.show();
                finish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Decodes in two passes, first the image size only and then the pixels at a power-of-two
     * sample size, and finally rotates the result by the EXIF angle.
     */
    private Bitmap decodeUri(String filePath) throws FileNotFoundException {
        // Decode image size
        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();  // Deprecated
        int height = display.getHeight();  // Deprecated
        File f = new File(filePath);
        BitmapFactory.Options o = new BitmapFactory.Options();
        // With inJustDecodeBounds only outWidth and outHeight are filled in, and no pixel memory
        // is allocated.
        o.inJustDecodeBounds = true;
        FileInputStream in = new FileInputStream(f);
        BitmapFactory.decodeStream(in, null, o);
        Util.closeSilently(in);
        int angle = 0;
        try {
            ExifInterface exif = new ExifInterface(filePath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // The EXIF orientations ROTATE_90, ROTATE_180 and ROTATE_270 map to clockwise turns of
            // 90, 180 and 270 degrees; any other value, or EXIF that cannot be read, leaves angle
            // at 0 and the bitmap unrotated.
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                angle = 90;
            }
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                angle = 180;
            }
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                angle = 270;
            }
            Log.v("KM", "Angle =" +angle);
        }
        catch (java.io.IOException e) {}
        // The new size we want to scale to
        int REQUIRED_SIZE;
        // The target is the shorter side of the display, so in any orientation the image is not
        // sampled below it.
        if (width < height) {
            REQUIRED_SIZE = width;
        } else {
            REQUIRED_SIZE = height;
        }

        int width_tmp = o.outWidth, height_tmp = o.outHeight;
        int scale = 1;
        // Halves both sides while both halves stay at or above the target. Example: a 4000x3000
        // image with target 1080 goes to 2000x1500 with scale 2; the next halving would give 1000,
        // below 1080, so it stops.
        while (true) {
            if (width_tmp / 2 >= REQUIRED_SIZE && height_tmp / 2 >= REQUIRED_SIZE) {
                width_tmp /= 2;
                height_tmp /= 2;
                scale *= 2;
            } else {
                break;
            }
        }
        // Decode with inSampleSize
        BitmapFactory.Options o2 = new BitmapFactory.Options();
        // inSampleSize makes the decoder keep every scale-th pixel in each direction, so the
        // second pass allocates only the reduced bitmap.
        o2.inSampleSize = scale;
        in = new FileInputStream(f);
        Bitmap bitmap = BitmapFactory.decodeStream(in, null, o2);
        Util.closeSilently(in);
        // With a nonzero angle createBitmap returns a new rotated bitmap, so the unrotated one can
        // be recycled at once.
        if(angle!=0){
            Matrix matrix = new Matrix();
            matrix.postRotate(angle);
            Bitmap bmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            bitmap.recycle();
            bitmap = bmp;
        }

        return bitmap;
    }
    /**
     * Gets window size.
     *
     * @param display Display
     * @return Point
     */
    @Deprecated
    @SuppressLint("NewApi")
    private static Point getDisplaySize(final Display display) {
        final Point point = new Point();
        // getSize throws NoSuchMethodError on platforms that lack it, and the catch then falls
        // back to the older width and height getters.
        try {
            display.getSize(point);
        } catch (java.lang.NoSuchMethodError ignore) { // Older device
            point.x = display.getWidth();
            point.y = display.getHeight();

        }

        return point;
    }
    /**
     * StickerView callback for a finished cut. It turns the reported points into a path in bitmap
     * pixels and passes that path, with the view-space bounds, to the confirmation dialog.
     */
    @Override
    public void onCutActionListener(RectF bounds, Path mPath, ArrayList<PointF> mPoint) {
        Path path = new Path();
        // In shape modes the bounds corners are appended to the list, so they are converted
        // together with the points; the shape branch below reads indices 0 and 1 as its rectangle.
        if(mView.getCutMode() != CUTMODE.FREE_FORM){
            mPoint.add(new PointF(bounds.left,bounds.top));
            mPoint.add(new PointF(bounds.right,bounds.bottom));
        }
        // Rewrites every point in place, so mPoint holds bitmap pixels from here on.
        convertToImageCoordinate(mPoint);


        // Each middle point is the control point of a quadratic curve that ends at the midpoint
        // between it and the point before. Example: points (0,0),(10,0),(10,10) give moveTo(0,0),
        // quadTo control (0,0) end (5,0), then lineTo(10,0).
        if (mView.getCutMode() == CUTMODE.FREE_FORM) {
            for (int i = 0; i < mPoint.size(); i++) {
                if (i == 0) {
                    path.moveTo(mPoint.get(i).x, mPoint.get(i).y);
                } else if (i == mPoint.size() - 1) {
                    path.lineTo(mPoint.get(i - 1).x, mPoint.get(i - 1).y);
                } else {
                    path.quadTo(mPoint.get(i - 1).x, mPoint.get(i - 1).y, (mPoint.get(i - 1).x + mPoint.get(i).x) / 2, (mPoint.get(i - 1).y + mPoint.get(i).y) / 2);
                }
            }
        }else{
            // Rectangle from the two converted corners, in bitmap pixels, handed to drawShapes.
            RectF imageBound = new RectF(mPoint.get(0).x,mPoint.get(0).y,mPoint.get(1).x,mPoint.get(1).y);
            path = drawShapes(imageBound);
        }

        // The bounds are still in view coordinates here; cutAndSave maps them to pixels itself.
        showConfirmationDialog(bounds, path);
    }

    /**
     * Makes a preview crop, shows it in a modal dialog, and wires the three buttons: done saves
     * and opens TabActivity, close discards the cut, and advanced saves and opens EditActivity.
     */
    private void showConfirmationDialog(final RectF bounds, final Path mPath) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background, so only the layout's own background shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Not cancelable, so only the three buttons close it and reset isAlreadyOpened.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.layout_dialog_confirmation);
        final ImageView done = (ImageView) dialog.findViewById(R.id.button_done);
        final ImageView close = (ImageView) dialog.findViewById(R.id.button_close);
        final ImageView croppedimage = (ImageView) dialog.findViewById(R.id.imageView_cropped);
        final ImageView advanced = (ImageView) dialog.findViewById(R.id.button_adavanced);

        // A preview pass with isdone false; it fills mCroppedBitmap and mImagesize but writes
        // nothing.
        cutAndSave(bounds, mPath, false);
        if (mImagesize != 0 && isAlreadyOpened == false) {
            dialog.show();
            isAlreadyOpened = true;
        }
        // The preview is null when the area was too small, and the dialog is then never shown.
        croppedimage.setImageBitmap(mCroppedBitmap);
        done.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Frees the preview before cutAndSave runs again with saving on and makes a new
                // crop.
                if (mCroppedBitmap != null) {
                    mCroppedBitmap.recycle();
                    mCroppedBitmap = null;
                }
                cutAndSave(bounds, mPath, true);
                dialog.dismiss();
                isAlreadyOpened = false;
                // On a failed save the activity stays open; cutAndSave has already shown "Saving
                // Failed".
                if (filePath == null) {
                    return;
                }

                Intent i = new Intent(StickerActivity.this, TabActivity.class);
                i.putExtra("editimagepath", filePath);
                Log.e("EditImagePath", filePath);
                startActivity(i);
                finish();
            }
        });
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mCroppedBitmap != null) {
                    mCroppedBitmap.recycle();
                    mCroppedBitmap = null;
                }
                // Removes the drawn loop or shape from the view so the user can draw again.
                mView.clearPath();
                dialog.dismiss();
                isAlreadyOpened = false;
            }
        });
        advanced.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mCroppedBitmap != null) {
                    mCroppedBitmap.recycle();
                    mCroppedBitmap = null;
                }

                cutAndSave(bounds, mPath, true);
                dialog.dismiss();
                isAlreadyOpened = false;
                if (filePath == null) {
                    return;
                }

                // Same flow as done, but the saved crop goes to EditActivity.
                Intent i = new Intent(StickerActivity.this, EditActivity.class);
                i.putExtra("editimagepath", filePath);
                startActivity(i);
                finish();

            }
        });
    }

    /**
     * Maps view points to bitmap pixels in place. Example: screen 1080x1920, gapRect left 0 and
     * top 360, bitmap 2160x2400: the scaled size is 1080x1200, both ratios are 2, and (540,960)
     * becomes (1080,1200).
     */
    private void convertToImageCoordinate( ArrayList<PointF> mPoint) {
        for (PointF point : mPoint) {
            Bitmap bitmap = mView.getBitmap();
            final float w = screen.x;
            final float h = screen.y;
            int originalImageHeight = bitmap.getHeight();
            int originalImageWidth = bitmap.getWidth();
            // Assumes the image sits centered in the screen, with equal gaps on opposite sides.
            int scaledImageHeight = (int) (h - 2* mView.gapRect.top);
            int scaledImageWidth = (int) (w - 2* mView.gapRect.left);

            float heightRatio = 1.0f*originalImageHeight/scaledImageHeight;
            float widthRatio = 1.0f*originalImageWidth/scaledImageWidth;
            float scaledImageOffsetX = point.x - mView. gapRect.left;
            float scaledImageOffsetY = point.y - mView. gapRect.top;

            float originalImageOffsetX = scaledImageOffsetX*widthRatio;
            float originalImageOffsetY = scaledImageOffsetY*heightRatio;
            point.x = originalImageOffsetX;
            point.y = originalImageOffsetY;


        }
    }

    /**
     * Cuts the shape out of the displayed bitmap, keeps the result as mCroppedBitmap, and when
     * isdone is true also saves it and reports the outcome in a toast.
     */
    private void cutAndSave(RectF bounds, Path mPath, boolean isdone) {
        Bitmap bitmap = mView.getBitmap();

        // A mutable ARGB_8888 copy is needed so that pixels outside the path can be cleared to
        // transparent.
        Bitmap crop = bitmap.copy(Bitmap.Config.ARGB_8888, true);

        Canvas c = new Canvas(crop);

        c.drawBitmap(bitmap, 0, 0, null);
        // The path is in bitmap pixels; clipping to its DIFFERENCE limits the CLEAR to the area
        // outside the shape, so only the inside keeps its pixels.
        c.clipPath(mPath, Region.Op.DIFFERENCE);
        c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        final float w = screen.x;
        final float h = screen.y;
        // The bounds arrive in view coordinates and are truncated to ints before they are mapped.
        int xmin = (int) bounds.left;
        int ymin = (int) bounds.top;
        int xmax = (int) bounds.right;
        int ymax = (int) bounds.bottom;
        int originalImageHeight = bitmap.getHeight();
        int originalImageWidth = bitmap.getWidth();
        int scaledImageHeight = (int) (h - 2* mView.gapRect.top);
        int scaledImageWidth = (int) (w - 2* mView.gapRect.left);

        float heightRatio = 1.0f*originalImageHeight/scaledImageHeight;
        float widthRatio = 1.0f*originalImageWidth/scaledImageWidth;
        // Each edge subtracts the matching gapRect edge and is then scaled by the width or height
        // ratio, giving src in bitmap pixels.
        float scaledImageOffsetXmin = xmin - mView. gapRect.left;
        float scaledImageOffsetXmax = xmax - mView. gapRect.right;
        float scaledImageOffsetYmin = ymin - mView. gapRect.top;
        float scaledImageOffsetYmax = ymax - mView. gapRect.bottom;

        float originalImageOffsetXmin = scaledImageOffsetXmin*widthRatio;
        float originalImageOffsetXmax = scaledImageOffsetXmax*widthRatio;
        float originalImageOffsetYmin = scaledImageOffsetYmin*heightRatio;
        float originalImageOffsetYmax = scaledImageOffsetYmax*heightRatio;
        Rect src = new Rect((int)originalImageOffsetXmin,(int) originalImageOffsetYmin, (int)originalImageOffsetXmax,
        (int)originalImageOffsetYmax);
        int imgw = src.width();
        int imgh = src.height();

        // A rectangle that is empty or inverted after the mapping falls to the else branch and
        // yields no crop.
        if ((imgw > 0) && (imgh > 0)) {
            Bitmap croppedImage = Bitmap.createBitmap(imgw, imgh,
                    Bitmap.Config.ARGB_8888);
            mImagesize = 1;
            Paint mPaint = new Paint();
            mPaint.setAntiAlias(true);
            mPaint.setDither(true);
            Canvas canvas = new Canvas(croppedImage);
            Rect dstRect = new Rect(0, 0, imgw, imgh);

            // src and dst have the same size, so this copies the region pixel for pixel into the
            // new bitmap.
            canvas.drawBitmap(crop, src, dstRect, mPaint);
            mCroppedBitmap = croppedImage;

            // Only the confirm buttons pass true; the preview pass never writes a file.
            if(isdone){
                saveOutput(croppedImage);
                if (filePath == null) {
                    Toast.makeText(this, "Saving Failed", Toast.LENGTH_LONG).show();
                    return;
                }
                Toast.makeText(this, "Cut Photo Copied Successfully. You "
                        +"can edit it in Advanced Edit or Paste it on another photo using Paste Tool." +
                        " ", Toast.LENGTH_LONG).show();
            }

        } else {
            mCroppedBitmap = null;
            mImagesize = 0;
            Toast.makeText(this, "Too small area to Cut. Please Draw a loop over larger area to cut.", Toast.LENGTH_LONG).show();
        }


    }
    /**
     * Writes the bitmap as PNG under Constants.OUTPUT with a timestamp name and returns the file,
     * or null if the bitmap is already recycled.
     */
    private File saveFile(Bitmap display) throws FileNotFoundException {
        String imageFile_path = Constants.OUTPUT + File.separator + getCurrentImageName();
        final File newImageFile = new File(imageFile_path);
        // Creates the output directory on first use, so opening the stream does not fail for lack
        // of it.
        newImageFile.getParentFile().mkdirs();
        final FileOutputStream fileOutputStream = new FileOutputStream(newImageFile);
        if (display.isRecycled()) {
            Util.closeSilently(fileOutputStream);
            return null;
        }
        // PNG is lossless, and Bitmap.compress ignores the quality value for it.
        display.compress(Bitmap.CompressFormat.PNG, 90, fileOutputStream);
        Util.closeSilently(fileOutputStream);
        return newImageFile;
    }
    /**
     * Fourteen digits from year down to seconds plus ".png", so two saves within the same second
     * get the same name.
     */
    public static String getCurrentImageName() {
        final DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        return df.format(new Date()) + ".png";
    }
    private void saveOutput(Bitmap bitmap) {
        filePath = "";
        // In cut mode the output goes to the Constants.CUT directory named by the current time in
        // milliseconds; otherwise saveFile writes it to Constants.OUTPUT. filePath ends up holding
        // that full path, or null when the file could not be written.
        if(iscut){
            filePath = Constants.CUT;
        }else{
            try {
                filePath = saveFile(bitmap).getPath();
            } catch (FileNotFoundException e) {
                filePath = null;
            }
            return;
        }
        // mkdirs creates the CUT directory itself; the file inside it is named by the current time
        // in milliseconds.
        File f = new File(filePath);
        f.mkdirs();
        filePath = filePath+File.separator+System.currentTimeMillis()+".png";
        Uri selectedImageUri = Uri.fromFile(new File(filePath));
        if (selectedImageUri != null) {
            OutputStream outputStream = null;
            try {
                // The file URI is opened through the ContentResolver; an IOException here marks
                // the save as failed by setting filePath to null.
                outputStream = getContentResolver().openOutputStream(selectedImageUri);
                if (outputStream != null) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                }
            } catch (IOException ex) {
                Log.e("TAG", "Cannot open file: " + selectedImageUri, ex);
                filePath = null;
            } finally {
                Util.closeSilently(outputStream);
            }
        } else {
            Log.e("TAG", "neni definovana adresa pro ulozeni");
        }
    }

    /**
     * Routes clicks by view id: closing the info banner, finishing, toggling the shape list, or
     * choosing a cut shape.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.imageButtonActivityStickerCloseNotification:
                relativeLayoutActivityStickerInfo.setVisibility(View.INVISIBLE);
                break;
            case R.id.imageButtonIcDone:
                finish();
                break;
            case R.id.imageView_cut_mode:
                cutModeVisibility();
                break;
            case R.id.imageView_mode_free: selectCutMode(CUTMODE.FREE_FORM); break;
            case R.id.imageView_mode_square: selectCutMode(CUTMODE.SQUARE); break;
            case R.id.imageView_mode_circle: selectCutMode(CUTMODE.CIRCLE); break;
            case R.id.imageView_mode_heart: selectCutMode(CUTMODE.HEART); break;
            case R.id.imageView_mode_star: selectCutMode(CUTMODE.STAR); break;
        }

    }
    /**
     * Updates both the static mode and the view's mode, discards a path drawn in the previous
     * mode, then toggles the shape list, which closes it if it was open.
     */
    private void selectCutMode(CUTMODE mode){
        current_cut_mode = mode;
        mView.setCutMode(mode);
        mView.clearPath();
        cutModeVisibility();
    }
    private void cutModeVisibility(){
        if(isCutToolListShown){
            layoutCutToolModeList.setVisibility(View.GONE);
            isCutToolListShown = false;
        }else{
            layoutCutToolModeList.setVisibility(View.VISIBLE);
            isCutToolListShown = true;
        }
    }
    /**
     * Draws every sticker onto a copy of the base bitmap, mapped from view space to bitmap pixels
     * the same way as in cutAndSave, and returns the merged copy. BackgroundTask calls it on a
     * worker thread.
     */
    public Bitmap AddStickers(){
        Bitmap bitmap = mView.getBitmap().copy(Bitmap.Config.ARGB_8888, true);
        ArrayList<ImageObject> images =  mView.getImages();
        Canvas c = new Canvas(bitmap);
        final float w = screen.x;
        final float h = screen.y;
        int originalImageHeight = bitmap.getHeight();
        int originalImageWidth = bitmap.getWidth();
        int scaledImageHeight = (int) (h - 2* mView.gapRect.top);
        int scaledImageWidth = (int) (w - 2* mView.gapRect.left);
        float heightRatio = 1.0f*originalImageHeight/scaledImageHeight;
        float widthRatio = 1.0f*originalImageWidth/scaledImageWidth;
        RectF dst;
        for (ImageObject image : images) {
            float scaledImageOffsetXmin = image.getMinX() - mView.gapRect.left;
            // The max edges subtract gapRect right and bottom, the same scheme cutAndSave uses for
            // the cut bounds.
            float scaledImageOffsetXmax = image.getMaxX() - mView.gapRect.right;
            float scaledImageOffsetYmin = image.getMinY() - mView.gapRect.top;
            float scaledImageOffsetYmax = image.getMaxY() - mView.gapRect.bottom;

            float originalImageOffsetXmin = scaledImageOffsetXmin*widthRatio;
            float originalImageOffsetXmax = scaledImageOffsetXmax*widthRatio;
            float originalImageOffsetYmin = scaledImageOffsetYmin*heightRatio;
            float originalImageOffsetYmax = scaledImageOffsetYmax*heightRatio;
            dst = new RectF(originalImageOffsetXmin, originalImageOffsetYmin, originalImageOffsetXmax,
                    originalImageOffsetYmax);
            // save current state of canvas
            c.save();
            float pivotX = (originalImageOffsetXmax+originalImageOffsetXmin)/2;
            // The sticker turns about the center of its mapped rectangle, which is why the canvas
            // is translated there and back.
            float pivotY = (originalImageOffsetYmax+originalImageOffsetYmin)/2;
            c.translate(pivotX, pivotY);
            // The angle is converted from radians to degrees, so PI/2 becomes 90; save and restore
            // keep each sticker's rotation from carrying over to the next.
            c.rotate(image.getAngle()*180/(float)Math.PI);
            c.translate(-pivotX, -pivotY);
            // A null source rectangle draws the whole sticker bitmap, scaled into dst with the
            // sticker's own paint.
            c.drawBitmap( image.getBitmap(), null,
                    dst, image.getPaint() );
            c.restore();
        }
        return bitmap;

    }

    /**
     * Builds the clip path for the active shape mode inside the given rectangle; in free-form mode
     * no branch matches and the path stays empty.
     */
    private Path drawShapes(RectF bounds) {
        Path mPath = new Path();
        Rect mDrawRect = new Rect((int)bounds.left,(int)bounds.top,(int)bounds.right,(int)bounds.bottom);
        // The heart is laid out in a 130 by 120 design box and scaled to the rectangle on each
        // axis separately.
        if (current_cut_mode == CUTMODE.HEART) {
            final int height, width;
            width = mDrawRect.width();
            height = mDrawRect.height();
            final float realWidth = 130;
            final float realHeight = 120;
            // Example: a 260 by 240 rectangle gives ratios of 2 and 2, so the starting notch lands
            // at left+130, top+40.
            float xRatio = width / realWidth;
            float yRatio = height / realHeight;
            float x,y, x1,y1, x2,y2,x3,y3;
            // Starts at the notch at the top center and runs through the left lobe, down to the
            // tip at the bottom center, and back up through the right lobe to the notch.
            x = mDrawRect.left + 65 * xRatio;
            y = mDrawRect.top + 20 * yRatio;
            mPath.moveTo(x, y);

            x1 = mDrawRect.left + 65 * xRatio;
            y1 = mDrawRect.top + 17 * yRatio;
            x2 = mDrawRect.left + 60 * xRatio;
            y2 = mDrawRect.top + 5 * yRatio;
            x3 = mDrawRect.left + 45 * xRatio;
            y3 = mDrawRect.top + 5 * yRatio;
            mPath.cubicTo(x1, y1, x2, y2, x3, y3);

            x1 = mDrawRect.left + 0 * xRatio;
            y1 = mDrawRect.top + 5 * yRatio;
            x2 = mDrawRect.left + 0 * xRatio;
            y2 = mDrawRect.top + 42.5f * yRatio;
            x3 = mDrawRect.left + 0 * xRatio;
            y3 = mDrawRect.top + 42.5f * yRatio;
            mPath.cubicTo(x1, y1, x2, y2, x3, y3);

            x1 = mDrawRect.left + 0 * xRatio;
            y1 = mDrawRect.top + 80 * yRatio;
            x2 = mDrawRect.left + 20 * xRatio;
            y2 = mDrawRect.top + 102 * yRatio;
            x3 = mDrawRect.left + 65 * xRatio;
            y3 = mDrawRect.top + 120 * yRatio;
            mPath.cubicTo(x1, y1, x2, y2, x3, y3);

            x1 = mDrawRect.left + 110 * xRatio;
            y1 = mDrawRect.top + 102 * yRatio;
            x2 = mDrawRect.left + 130 * xRatio;
            y2 = mDrawRect.top + 80 * yRatio;
            x3 = mDrawRect.left + 130 * xRatio;
            y3 = mDrawRect.top + 42.5f * yRatio;
            mPath.cubicTo(x1, y1, x2, y2, x3, y3);

            x1 = mDrawRect.left + 130 * xRatio;
            y1 = mDrawRect.top + 42.5f * yRatio;
            x2 = mDrawRect.left + 130 * xRatio;
            y2 = mDrawRect.top + 5 * yRatio;
            x3 = mDrawRect.left + 90 * xRatio;
            y3 = mDrawRect.top + 5 * yRatio;
            mPath.cubicTo(x1, y1, x2, y2, x3, y3);

            x1 = mDrawRect.left + 75 * xRatio;
            y1 = mDrawRect.top + 5 * yRatio;
            x2 = mDrawRect.left + 65 * xRatio;
            y2 = mDrawRect.top + 17 * yRatio;
            x3 = mDrawRect.left + 65 * xRatio;
            y3 = mDrawRect.top + 20 * yRatio;
            mPath.cubicTo(x1, y1, x2, y2, x3, y3);

            mPath.close();
        }else if(current_cut_mode == CUTMODE.STAR){
            // The star is sized by the shorter side, centered horizontally and hung from the top
            // edge.
            final int width = mDrawRect.width();
            final int height = mDrawRect.height();

            int diameter = Math.min(width, height);
            double diagonal = diameter/Math.cos(Math.toRadians(STAR_ANGLE_HALF));
            double a = diameter * Math.tan(Math.toRadians(STAR_ANGLE_HALF));

            // Example: diameter 100 gives a ≈ 32.5, diagonal ≈ 105.1, l ≈ 40.2, l1 ≈ 12.4 and l2 ≈
            // 38.2, so the arms reach about x±50.6 at y+38.2 and the feet sit at x±32.5 at y+100.
            double l = (diagonal/(2.0 +Math.cos(Math.toRadians(STAR_OPP_ANGLE)) + Math.cos(Math.toRadians(STAR_OPP_ANGLE))));
            double l1 = l*Math.cos(Math.toRadians(STAR_OPP_ANGLE));
            double l2 = l*Math.sin(Math.toRadians(STAR_OPP_ANGLE));

            int x = mDrawRect.left + width / 2;
            int y = mDrawRect.top;
            // One stroke joins apex, right foot, left arm, right arm and left foot; under Path's
            // default winding fill the central pentagon also counts as inside.
            mPath.moveTo(x, y);
            mPath.lineTo((int)(x+a), (int)(y+diameter));//Bottom Right
            mPath.lineTo((int)(x-l1-l2), (int)(y+l2));//top Left
            mPath.lineTo((int)(x+l1+l2), (int)(y+l2));//top Right
            mPath.lineTo((int)(x-a), (int)(y+diameter));//Bottom Left
            mPath.lineTo(x, y);
            mPath.close();
        }else if(current_cut_mode == CUTMODE.CIRCLE){
            float width = mDrawRect.width();
            float height = mDrawRect.height();
            float xCenter = mDrawRect.left + width / 2;
            float yCenter = mDrawRect.top + height / 2;

            // The radius comes from the width alone, so the height only decides the vertical
            // center.
            mPath.addCircle(xCenter, yCenter, width / 2, Path.Direction.CW);
        }else if(current_cut_mode == CUTMODE.SQUARE)
        {
            // The rectangle is used exactly as drawn, not forced to equal sides.
            mPath.addRect(new RectF(mDrawRect), Path.Direction.CW);
        }

        return mPath;
    }
    public void onClickHelp(View v){
        startActivity(new Intent(StickerActivity.this, HelpActivity.class));
    }

    /**
     * Double taps on stickers have no effect on this screen.
     */
    @Override
    public void onDoubleTapListener(ImageObject img, CustomTouch.PointInfo touchPoint) {

    }


    @Override
    protected void onDestroy() {
        // Frees a preview crop that is still held when the activity goes away.
        if (mCroppedBitmap != null) {
            mCroppedBitmap.recycle();
            mCroppedBitmap = null;
        }
        super.onDestroy();
    }
    public void onClickSetting(View view){
        startActivity(new Intent(this,SettingScreen.class));
    }
    /**
     * Merges the stickers and saves the result off the main thread, with a progress dialog shown
     * while it runs.
     */
    class BackgroundTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            // Skips creating a dialog when one from an earlier run is still up.
            if (pd == null) {
                pd = new ProgressDialog(StickerActivity.this);
                pd.setCancelable(false);
                pd.setTitle("Please Wait");
                pd.setMessage("Save process in progress....");
                pd.show();
            }

        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the main thread; merging and the file write happen here, and onPostExecute
            // shows on the main thread whether the write worked.
            Bitmap original = AddStickers();
            // saveOutput leaves the result in filePath; AsyncTask makes it visible to
            // onPostExecute.
            saveOutput(original);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (pd != null) {
                pd.dismiss();
                pd = null;
            }
            // A null filePath means the write failed; otherwise the saved photo is reported.
            Toast.makeText(StickerActivity.this, filePath != null ? "Photo Saved. Can be viewed from \"Your Creations\" anytime." : "Saving Failed", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Star angles in degrees used by drawShapes: 18 is half of a 36-degree star point, and 72 is
     * 360 divided by five points.
     */
    private static final int STAR_OPP_ANGLE = 72;
    private static final int STAR_ANGLE_HALF = 18;

}
