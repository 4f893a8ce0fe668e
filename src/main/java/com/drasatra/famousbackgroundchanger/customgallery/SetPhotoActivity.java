/*
 * Lets the user place a cut-out image as a movable sticker on a background inside a StickerView,
 * pick other cut-outs from a thumbnail strip, and save the result as a PNG. onCreate reads the
 * intent extras, decodes the starting cut-out, and loads the background either from a local file
 * through decodeUri or through the shared ImageLoader, scaling it to the display size that
 * getMetrics worked out. It then lists the files under Constants.CUT on a background thread, fills
 * the strip and puts the first file on the view. mCutImageObject is the one sticker the code
 * tracks, and the loader callbacks that place a sticker remove it before adding its replacement.
 * Saving renders the view off the main thread in BackgroundTask and writes the bitmap with
 * saveOutput.
 */
package com.drasatra.famousbackgroundchanger.customgallery;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dexati.adclient.AdMobManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.drasatra.famousbackgroundchanger.ApplicationController;
import com.drasatra.famousbackgroundchanger.Constants;
import com.drasatra.famousbackgroundchanger.HelpActivity;
import com.drasatra.famousbackgroundchanger.Paste;
import com.drasatra.famousbackgroundchanger.PhotoLicenseActivity;
import com.drasatra.famousbackgroundchanger.R;
import com.drasatra.famousbackgroundchanger.SortComparator;
import com.drasatra.famousbackgroundchanger.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

public class SetPhotoActivity extends Activity {
	private StickerView mPhotoSortrView;
	/**
	 * Cut-out decoded from the editimagepath extra; it stays null when that extra is empty or
	 * absent, and onDestroy recycles it.
	 */
	private Bitmap mBmpImage;
	private int mPasteListSize = 0;
	LinearLayout mLinearLayoutCutImages;
	private HorizontalScrollView mHSVCutImage;
	private ImageLoader mImageLoader;
	private DisplayImageOptions options;
	/**
	 * Background bitmap already scaled to the display; saveImage refuses to save while it is null,
	 * which covers both a failed and an unfinished load.
	 */
	Bitmap mBmpGallery;
	Resources res;
	File dir;
	/**
	 * Save dialog owned by BackgroundTask: created in its onPreExecute, then dismissed and nulled
	 * in its onPostExecute.
	 */
	public ProgressDialog pd;
	private TextView mTextViewSave;
	/**
	 * The sticker currently on mPhotoSortrView that later loader callbacks replace; null until the
	 * first one is placed.
	 */
	private ImageObject mCutImageObject;
	private ProgressDialog mProgressLoading;
	/**
	 * Target size for background scaling, set by getMetrics to match the current orientation.
	 */
	private int displayWidth;
	private int displayHeight;
	private Animation anim;
	/**
	 * License extra from the intent; null hides the license view and makes showPhotoLicense do
	 * nothing.
	 */
	private String licenseUrl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_photo);

		// Must run before either background path below, because both of them scale to displayWidth
		// and displayHeight.
		getMetrics(getResources());

		mProgressLoading = new ProgressDialog(this);
		mProgressLoading.setMessage("Loading Image...");
		mProgressLoading.setCancelable(false);

		mImageLoader = ImageLoader.getInstance();
		mPhotoSortrView = (StickerView) findViewById(R.id.photoView);
		mLinearLayoutCutImages = (LinearLayout) findViewById(R.id.linearLayout_cut_image_container);
		mHSVCutImage = (HorizontalScrollView) findViewById(R.id.horizontalScrollView_cut_images);
		res = getResources();
		mTextViewSave = (TextView) findViewById(R.id.textView_save);

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.loader)
				.showImageForEmptyUri(R.drawable.loader).cacheInMemory(true)
				.cacheOnDisk(true).build();

		Intent intent = getIntent();
		
		anim = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		
		if (intent != null) {
			licenseUrl = getIntent().getStringExtra("license");
			if(licenseUrl == null){
				findViewById(R.id.licenseView).setVisibility(View.GONE);
			}
			String path = intent.getStringExtra("editimagepath");
			String bgImageStr = intent.getStringExtra("galleryPath");
			// A missing isGallery extra counts as true, so the background is then decoded as a
			// local file path.
			boolean isGallery = intent.getBooleanExtra("isGallery", true);

			// An empty or absent path leaves mBmpImage null, and neither background path then adds
			// a starting sticker from it.
			if (!TextUtils.isEmpty(path))
				mBmpImage = getBitmapFromPath(path);

			if (isGallery) {
				try{
					// decodeUri throws when the file cannot be opened; that or any other exception
					// here lands in the catch below, which shows the toast and closes the
					// activity.
					mBmpGallery = decodeUri(bgImageStr);
					if (mBmpGallery != null) {
						mBmpGallery = ScalingUtilities.createScaledBitmap(
								mBmpGallery, displayWidth, displayHeight,
								ScalingUtilities.ScalingLogic.FIT);
						mPhotoSortrView.setIsBGGallery(true);
						mPhotoSortrView.setBitmap(mBmpGallery);
	
						if (mBmpImage != null) {
							mCutImageObject = new ImageObject(mBmpImage, res);
							// When the cut folder holds any file, addFirstSticker later removes
							// this object and puts that file's image on the view instead.
							mPhotoSortrView.init(mCutImageObject);
							mPhotoSortrView.loadImages(this, false);
	
							// update sticker view
							mPhotoSortrView.invalidate();
						}
					} else {
						Toast.makeText(SetPhotoActivity.this,
								getString(R.string.not_supported_file),
								Toast.LENGTH_LONG).show();
						finish();
					}
				}
				catch(Exception e){
		        	Toast.makeText(SetPhotoActivity.this,
							getString(R.string.not_supported_file),
							Toast.LENGTH_LONG).show();
					finish();
		        }
			} else {
				mPhotoSortrView.setIsBGGallery(false);
				// Here bgImageStr is handed to ImageLoader as a URI and the work finishes
				// asynchronously; the loading dialog covers the gap until a callback below
				// dismisses it.
				mImageLoader.loadImage(bgImageStr,
						new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
								mProgressLoading.show();
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								mProgressLoading.dismiss();
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								mBmpGallery = loadedImage;
								if (mBmpGallery != null) {
									mBmpGallery = ScalingUtilities
											.createScaledBitmap(mBmpGallery,
													displayWidth,
													displayHeight,
													ScalingUtilities.ScalingLogic.FIT);
									mPhotoSortrView.setBitmap(mBmpGallery);

									if (mBmpImage != null) {
										// A cut that addFirstSticker placed first gives way.
										if (mCutImageObject != null) {
											mPhotoSortrView.removeImageObject(mCutImageObject);
										}
										mCutImageObject = new ImageObject(
												mBmpImage, res);
										mPhotoSortrView
												.init(mCutImageObject);
										mPhotoSortrView.loadImages(
												SetPhotoActivity.this,
												false);

										// update sticker view
										mPhotoSortrView.invalidate();
									}
									mProgressLoading.dismiss();
								} else {
									Toast.makeText(SetPhotoActivity.this,
											"Photo format not supported. Please select another Photo.",
											Toast.LENGTH_LONG).show();
								}
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {
								mProgressLoading.dismiss();
							}
						});
			}

			// Runs on both paths, so the thumbnail strip fills whether or not the background has
			// finished loading.
			fetchAndSortPasteResources();
		}

		mTextViewSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveImage(null);
			}
		});

		 // Get tracker.
		Tracker t = ((ApplicationController) getApplication()).getTracker();

	    // Set screen name.
	    t.setScreenName("SetPhotoActivity");

	    // Send a screen view.
	    t.send(new HitBuilders.AppViewBuilder().build());

		if(AdMobManager.isReady(SetPhotoActivity.this.getApplication())){
			AdMobManager.show();
		} 
	}

	public Bitmap getBitmapFromPath(String imgPath) {
		return BitmapFactory.decodeFile(imgPath);
	}

	public void saveImage(View view) {
		// The saved image needs a background, so the save task only starts once the gallery decode
		// or the loader callback has set mBmpGallery.
		if (mBmpGallery != null) {
			(new BackgroundTask()).execute();
		} else {
			Toast.makeText(this, getString(R.string.unable_to_save),
					Toast.LENGTH_LONG).show();
		}
	}

	public void onClickHelp(View view) {
		Intent helpIntent = new Intent(this, HelpActivity.class);
		startActivity(helpIntent);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With an ad ready, Back shows it and closes the activity, returning true so the default
		// handling does not run; otherwise the key goes to the superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && AdMobManager.isReady(SetPhotoActivity.this.getApplication())) {
			AdMobManager.show();
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Both bitmaps are decoded by this activity, so it recycles them itself when it is
		// destroyed.
		if (mBmpGallery != null) {
			mBmpGallery.recycle();
			mBmpGallery = null;
		}

		if (mBmpImage != null) {
			mBmpImage.recycle();
			mBmpImage = null;
		}

		releaseResource();
		
		// ImageLoader.getInstance returns a shared singleton, so clearing its disk and memory
		// caches here empties them for every other user of the loader as well.
		if (mImageLoader != null) {
			mImageLoader.clearDiskCache();
			mImageLoader.clearMemoryCache();
		}

		System.gc();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	class BackgroundTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(SetPhotoActivity.this);
			pd.setCancelable(false);
			pd.setTitle("Please Wait");
			pd.setMessage("Save process in progress....");
			pd.show();
		}

		/**
		 * Written in doInBackground and read in onPostExecute; AsyncTask makes the background
		 * result visible to the main-thread callback.
		 */
		private boolean saved;

		@Override
		protected Void doInBackground(Void... params) {
			// Runs off the main thread; saveOutput recycles this bitmap once it has been written,
			// so it must not be used after this call.
			Bitmap saveBitmap = mPhotoSortrView.getSavedBitmap();
			saved = saveOutput(saveBitmap);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (pd != null) {
				pd.dismiss();
				pd = null;
			}
			Toast.makeText(SetPhotoActivity.this,
					saved ? "Photo Saved. Can be viewed from \"Your Creations\" anytime." : "Saving Failed",
					Toast.LENGTH_LONG).show();
			
			if(AdMobManager.isReady(SetPhotoActivity.this.getApplication())){
				AdMobManager.show();
			}
		}
	}

	private void getMetrics(Resources res) {
		DisplayMetrics dm = res.getDisplayMetrics();
		Configuration conf = res.getConfiguration();

		// Assigns width and height by orientation instead of taking the raw metrics: a 1080x1920
		// screen gives 1080 wide and 1920 high in portrait, and 1920 by 1080 in landscape.
		if (conf.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			displayWidth = Math.max(dm.widthPixels, dm.heightPixels);
			displayHeight = Math.min(dm.widthPixels, dm.heightPixels);
		} else {
			displayWidth = Math.min(dm.widthPixels, dm.heightPixels);
			displayHeight = Math.max(dm.widthPixels, dm.heightPixels);
		}
	}

	/**
	 * Decodes a local image halved while both halved sides still reach the display's shorter side,
	 * and rotates it to match its EXIF orientation. It throws FileNotFoundException when the file
	 * cannot be opened. For example, a 4000x3000 JPEG tagged ROTATE_90 on a 1080x1920 display
	 * comes back as 1500x2000.
	 */
	private Bitmap decodeUri(String selectedImage) throws FileNotFoundException {

		Display display = getWindowManager().getDefaultDisplay();

		@SuppressWarnings("deprecation")
		int width = display.getWidth();
		@SuppressWarnings("deprecation")
		int height = display.getHeight();
		int angle = 0;
		int REQUIRED_SIZE;
		File f = new File(selectedImage);
		
		// Decode image size only
		BitmapFactory.Options o = new BitmapFactory.Options();
		// Fills only outWidth and outHeight, without allocating pixels, so the sample size can be
		// chosen before the real decode.
		o.inJustDecodeBounds = true;
		FileInputStream in = new FileInputStream(f);
		BitmapFactory.decodeStream(in, null, o);
		Util.closeSilently(in);
		
        ExifInterface exif;
	    // An unreadable EXIF block is ignored and leaves angle at 0, so the image comes back
	    // unrotated.
	    try {
	        exif = new ExifInterface(selectedImage);

	        int exifOrientation = exif.getAttributeInt(
	                ExifInterface.TAG_ORIENTATION,
	                ExifInterface.ORIENTATION_NORMAL);

	        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
	            angle = 90;
	        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
	            angle = 180;
	        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
	            angle = 270;
	        }
	        
	        Log.v("KM", "Angle =" + angle);

	    } catch (IOException e) {
	    }

		// REQUIRED_SIZE is the display's shorter side, so halving stops before either image side
		// would drop below it.
		if (width < height) {
			REQUIRED_SIZE = width;
		} else {
			REQUIRED_SIZE = height;
		}

		int width_tmp = o.outWidth, height_tmp = o.outHeight;
		int scale = 1;

		// Each pass halves both sides and doubles scale: 4000x3000 against 1080 passes once,
		// giving 2000x1500 and scale 2, then stops because 1000 is under 1080.
		while (true) {
			if (width_tmp / 2 < REQUIRED_SIZE
					|| height_tmp / 2 < REQUIRED_SIZE) {
				break;
			}
			width_tmp /= 2;
			height_tmp /= 2;

			scale *= 2;
		}
		
		// Decode with inSampleSize
		BitmapFactory.Options o2 = new BitmapFactory.Options();
		// scale starts at 1 and only doubles, so it is always a power of two, which inSampleSize
		// applies to both dimensions.
		o2.inSampleSize = scale;
		in = new FileInputStream(f);
		Bitmap selectedBitmap = BitmapFactory.decodeStream(in, null, o2);
		Util.closeSilently(in);
		
		// A 90 or 270 degree rotation swaps width and height, which is how the documented example
		// ends up taller than it is wide.
		if (angle != 0) {
		    // Getting width & height of the given image.
		    int w = selectedBitmap.getWidth();
		    int h = selectedBitmap.getHeight();
		    // Setting rotation
		    Matrix mtx = new Matrix();
		    mtx.postRotate(angle);
		    // Rotating Bitmap
		    Bitmap bMapRotate = Bitmap.createBitmap(selectedBitmap, 0, 0, w, h, mtx, true);
		    // The unrotated copy is no longer needed once the rotated one exists.
		    selectedBitmap.recycle();
		    selectedBitmap = bMapRotate;
		}
		return selectedBitmap;
	}

	private void fetchAndSortPasteResources() {
		new AsyncTask<String, Integer, ArrayList<Paste>>() {
			ProgressDialog progressDialog;

			@Override
			protected void onPreExecute() {
				progressDialog = new ProgressDialog(SetPhotoActivity.this);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setCancelable(false);
				progressDialog.setMessage("Loading...");
				progressDialog.show();
			}

			@Override
			protected ArrayList<Paste> doInBackground(String... params) {
				ArrayList<Paste> mList = new ArrayList<Paste>();
				Paste p;
				// Only plain files directly inside Constants.CUT are listed; subfolders are
				// skipped, and a missing folder yields an empty list.
				File f = new File(Constants.CUT);
				if (f.exists()) {
					File files[] = f.listFiles();
					for (int i = 0; i < files.length; i++) {
						if (files[i].isFile()) {
							p = new Paste();
							p.setModifiedDate(files[i].lastModified());
							p.setUrl(files[i].getAbsolutePath());
							mList.add(p);
						}
					}
				}
				// The order comes from SortComparator, and addFirstSticker uses whichever entry
				// ends up at index 0.
				Collections.sort(mList, new SortComparator());
				return mList;
			}

			@Override
			protected void onPostExecute(ArrayList<Paste> result) {
				if (result != null) {
					populatePasteList(result);
				}

				// Called outside the null check above; for the list this task builds, an empty
				// result places no sticker.
				addFirstSticker(result);

				if (null != progressDialog && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				mPasteListSize = result.size();

				// INVISIBLE hides an empty strip but keeps its layout space.
				if (mPasteListSize == 0) {
					mHSVCutImage.setVisibility(View.INVISIBLE);
				}
				super.onPostExecute(result);
			}
		}.execute();
	}

	private void addFirstSticker(ArrayList<Paste> mList) {
		if (mList.size() > 0) {
			mImageLoader.loadImage("file://" + mList.get(0).getUrl(),
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							Resources res = getResources();

							if (mCutImageObject != null) {
								mPhotoSortrView.removeImageObject(mCutImageObject);
								mCutImageObject = null;
							}

							mCutImageObject = new ImageObject(loadedImage, res);
							mPhotoSortrView.init(mCutImageObject);
							mPhotoSortrView.loadImages(SetPhotoActivity.this, false);

							// update sticker view
							mPhotoSortrView.invalidate();

						}
					});
		}
	}

	/**
	 * Builds one strip item per cut file, with the item's view id set to its index and the file's
	 * absolute path stored as its tag for the click handler.
	 */
	private void populatePasteList(ArrayList<Paste> mList) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		for (int i = 0; i < mList.size(); i++) {
			final RelativeLayout icon = (RelativeLayout) inflater.inflate(R.layout.layout_paste_item, null);

			icon.setId(i);

			icon.setTag(mList.get(i).getUrl());

			icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String url = (String) v.getTag();

					mImageLoader.loadImage("file://" + url,
							new SimpleImageLoadingListener() {
								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
									super.onLoadingComplete(imageUri, view, loadedImage);
									Resources res = getResources();

									// remove main image object
									if (mCutImageObject != null) {
										// Keeps the old sticker's placement: its own stored
										// position or, failing that, the one the view reports is
										// set on the new sticker after init and loadImages have
										// run. A click changes nothing while no sticker is on the
										// view.
										ImageObject.PositionAndScale pos = mCutImageObject.getPos();

										if (pos == null) {
											pos = mPhotoSortrView.getPositionAndScaleObj(mCutImageObject);
										}

										mPhotoSortrView.removeImageObject(mCutImageObject);
										mCutImageObject = null;

										mCutImageObject = new ImageObject(loadedImage, res);
										mPhotoSortrView.init(mCutImageObject);
										mPhotoSortrView.loadImages(
												SetPhotoActivity.this, false);
										if (pos != null) {
											mCutImageObject.setPos(pos);
										}

										mPhotoSortrView.invalidate();
									}
								}
							});
				}
			});

			final ImageView imgIcon = (ImageView) icon
					.findViewById(R.id.imageViewCategoryIcon);

			// set thumb image
			mImageLoader.displayImage("file://" + mList.get(i).getUrl(),
					imgIcon, options, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							// anim is shared by every thumbnail and is nulled by releaseResource
							// in onDestroy, so a thumbnail that finishes loading after that skips
							// the fade.
							if(anim != null){
								imgIcon.setAnimation(anim);
								anim.start();
							}
						}
				});
			
			mLinearLayoutCutImages.addView(icon);
		}
	}

	private boolean saveOutput(Bitmap bitmap) {
		boolean saved = false;
		String stringPath = Constants.OUTPUT;
		File dir = new File(stringPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// Each save gets a new name from the current time in milliseconds, so earlier saves are
		// kept.
		File file = new File(dir + File.separator + System.currentTimeMillis()
				+ ".png");
		FileOutputStream out = null;
		try {
			if (!file.exists()) {
				file.createNewFile();
			}
			out = new FileOutputStream(file);
			// compress reports whether it succeeded; PNG is lossless, so the quality value 90 does
			// not change the output.
			saved = bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
			out.flush();
			out.close();
		} catch (Exception e) {
			saved = false;
			e.printStackTrace();
		} finally {
			// Closes the stream when an exception skipped the close above.
			Util.closeSilently(out);
		}

		// The bitmap is recycled whether or not the write succeeded.
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
			System.gc();
		}
		return saved;
	}

	private void releaseResource() {
		// Clears the display options and the fade animation; the thumbnail callback checks anim
		// for null before using it.
		options = null;
		anim = null;
	}
	
	public void showPhotoLicense(View v){
		if(licenseUrl != null){
			Intent licenseIntent = new Intent(this, PhotoLicenseActivity.class);
			licenseIntent.putExtra("license", licenseUrl);
			startActivity(licenseIntent);
		}
	}
}
