/*
 * Static helpers for the sticker editor. They look up screen size, load a picture from a content
 * Uri as a bitmap that is scaled down and turned upright by its EXIF orientation, render text to a
 * bitmap, and write a StickerView's drawing cache to a PNG file under Constants.OUTPUT. getBitmap
 * relies on getRealPathFromURI for the file path that ExifInterface reads. The save methods return
 * true only after the PNG has been fully written, and report any failure as false.
 */
package com.drasatra.famousbackgroundchanger.customgallery;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.drasatra.famousbackgroundchanger.Constants;
import com.drasatra.famousbackgroundchanger.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Util Class 
 *  
 */
public class Utils{

	/**
	 * Get the width of device 
	 */
	@SuppressLint("NewApi") public static int getDeviceWidth(Context con) {

		int width = 0;
		Display display = ((WindowManager) con.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		// On Honeycomb and later the size comes from Display.getSize; older releases use the older
		// Display.getWidth call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

			Point pointsize = new Point();	
			display.getSize(pointsize);
			width = pointsize.x;

		} else {

			width = display.getWidth();
		}
		return width;

	}

	/**
	 * Get the Height of device 
	 */
	@SuppressLint("NewApi") public static int getDeviceHeight(Context con) {

		int height = 0;
		Display display = ((WindowManager) con.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		// Same branch as getDeviceWidth, reading the vertical size.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

			Point pointsize = new Point();
			display.getSize(pointsize);
			height = pointsize.y;

		} else {

			height = display.getHeight();
		}
		return height;

	}

	public static boolean saveImage(StickerView mStickerView,int originalbmpwidth, int originalbmpheight,String mFolderName,String pageno,Context mContext){
		boolean mStatus = false;

		// The drawing cache is used as is; if it is null, compress throws inside the try and the
		// method returns false.
		final Bitmap mBitmapSave = mStickerView.getDrawingCache();

		String StringPath = Constants.OUTPUT;
		File dir = new File(StringPath);
		if(!dir.exists()){
			dir.mkdirs();
		}

		// The file is named by the current time in milliseconds, so saves made in different
		// milliseconds get distinct files.
		File mFile = new File(dir + File.separator + System.currentTimeMillis() + ".png");
		FileOutputStream out = null;
		try{

			if(!mFile.exists()){
				mFile.createNewFile();				
			}

			out = new FileOutputStream(mFile);
			mBitmapSave.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();
			mStatus = true;
		}catch(final Exception e){
			e.printStackTrace();
		}finally{
			Util.closeSilently(out);
		}

		return mStatus;
	}






	public static String getRealPathFromURI(Context context, Uri contentUri) {
		Cursor cursor = null;
		try { 
			String[] proj = { MediaStore.Images.Media.DATA };
			cursor = context.getContentResolver().query(contentUri,  proj, null, null, null);
			// Throws IllegalArgumentException when the Uri offers no DATA column.
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			// Only the first row is read.
			cursor.moveToFirst();
			return cursor.getString(column_index);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	public static Bitmap getBitmap(Uri pathUri, Context ctx) {

		InputStream in = null;
		Bitmap bitmap = null;

		try {
			in = ctx.getContentResolver().openInputStream(pathUri);

			// For Rotation of the Image
			int  angle = 0;
			// Any IOException while reading EXIF, or a Uri with no DATA column, leaves angle at 0,
			// so the image is used unrotated.
			try {

				ExifInterface exif = new ExifInterface(Utils.getRealPathFromURI(ctx, pathUri));
				int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
						ExifInterface.ORIENTATION_NORMAL);

				if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
					angle = 90;
				} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
					angle = 180;
				} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
					angle = 270;
				}
				Log.v("WallPaper","Angle of rotation ="+angle);

			} catch (IOException | IllegalArgumentException e) {
			}

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// decode only the bounds to choose the sample size
			bitmap = BitmapFactory.decodeStream(in, null, options);
			BitmapFactory.Options newImageOptions = new BitmapFactory.Options();

			// If either side is above 1000 px, the image is decoded at a quarter of each side, so
			// 4000x3000 becomes 1000x750, one sixteenth of the pixels; smaller images decode at
			// full size.
			if (options.outHeight > 1000 || options.outWidth > 1000) {
				newImageOptions.inSampleSize = 4;
			}

			// The bounds pass has consumed the stream, so it is closed and opened again for the
			// real decode.
			Util.closeSilently(in);
			in = ctx.getContentResolver().openInputStream(pathUri);
			bitmap = BitmapFactory.decodeStream(in, null, newImageOptions);


			// Rotation builds a new bitmap and recycles the unrotated one; an angle of 90 turns a
			// 1000x750 decode into 750x1000.
			if (angle != 0 && bitmap != null) {
				Matrix matrix = new Matrix();
				matrix.postRotate(angle);
				Bitmap bmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				bitmap.recycle();
				bitmap = bmp;
			}
			return bitmap;
		} catch (FileNotFoundException e) {
			Log.e("WallPaper", "file " + pathUri.toString() + " not found");
			return null;

		} catch (OutOfMemoryError e) {
			// On running out of memory, any bitmap already made is recycled and null is returned,
			// the same result as a missing file.
			if (bitmap != null) {
				bitmap.recycle();
			}
			System.gc();
			return null;
		} finally {
			try {
				in.close();
			} catch (Exception e) {

			}
		}
	}

	public static boolean saveBoardImage(StickerView mStickerView,String mFolderName,String mPageNo,Context context){
		boolean mStatus = false;

		final Bitmap mBitmapSave = mStickerView.getDrawingCache();

		File dir = new File(Constants.OUTPUT);
		if (!dir.exists()) {
			dir.mkdirs();
		}

		// Files go into a subfolder named mFolderName under Constants.OUTPUT, and each file name
		// is the folder name followed by the time in milliseconds.
		File saveLocation = new File(dir+"/"+ mFolderName + "/");


		Log.e("Location", ""+saveLocation);

		if(!saveLocation.exists()){
			saveLocation.mkdirs();

		}

		File mFile = new File(saveLocation, mFolderName+System.currentTimeMillis()+".png");

		FileOutputStream out = null;
		try{

			if(!mFile.exists()){
				mFile.createNewFile();
			}


			out = new FileOutputStream(mFile);
			mBitmapSave.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();
			mStatus = true;
		}catch(final Exception e){
			e.printStackTrace();
		}finally{
			Util.closeSilently(out);
		}

		return mStatus;
	}

	/**
	 * Draws the text in textcolor on a transparent bitmap just big enough for it, in the typeface
	 * of the file rootPath + textstyle when that file exists, else in the default typeface.
	 */
	public static  Bitmap getTextBitmap(Context con,String text,int textcolor,String textstyle,String rootPath){
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(textcolor);
		// Text size is 40 dp converted to pixels, so a density of 2.0 gives 80 px.
		paint.setTextSize(TEXT_SIZE_DP * con.getResources().getDisplayMetrics().density);
		File font = new File(rootPath + textstyle);
		if (font.exists()) {
			paint.setTypeface(Typeface.createFromFile(font));
		}
		Paint.FontMetrics metrics = paint.getFontMetrics();
		// Width and height are floored at 1 because createBitmap rejects a zero size, which an
		// empty string would otherwise give.
		int width = Math.max(1, (int) Math.ceil(paint.measureText(text)));
		int height = Math.max(1, (int) Math.ceil(metrics.descent - metrics.ascent));
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// Placing the baseline at -ascent puts the font's ascent line at y = 0 and its descent at
		// the bottom edge.
		new Canvas(bitmap).drawText(text, 0, -metrics.ascent, paint);
		return bitmap;
	}

	private static final float TEXT_SIZE_DP = 40;

}
