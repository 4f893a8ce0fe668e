/*
 * Draws a centred background bitmap with a stack of image objects on top, and lets touches move,
 * scale and rotate those objects. Touch events go to a CustomTouch controller that was built with
 * this view as its listener. It calls back getDraggableObjectAtPoint to pick the object under the
 * finger, getPositionAndScale to read that object's state, and setPositionAndScale to apply a
 * change and repaint. mImages holds paint order with the lowest index first, and mLayers holds
 * thumbnail entries whose positions rearrange and delete keep in step with that list. mUIMode
 * decides which kinds of transform the controller is offered.
 */
package com.drasatra.famousbackgroundchanger.customgallery;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class StickerView extends View implements CustomTouch.CommonListener {
    /**
     * Thumbnail entries. rearrange renumbers entry i to position i together with image i, and
     * delete drops the entry whose position matches the removed image.
     */
    private ArrayList<Layer> mLayers = new ArrayList<Layer>();
    /**
     * Index order is paint order: onDraw draws from index 0 upwards, so the last entry appears on
     * top.
     */
    private ArrayList<Object> mImages = new ArrayList<Object>();		// list of ImageObject.
    private CustomTouch multiTouchController = new CustomTouch(this);
    /**
     * Copy of the latest touch state from selectObject or setPositionAndScale; only the debug
     * overlay reads it.
     */
    private CustomTouch.PointInfo currTouchPoint = new CustomTouch.PointInfo();

    /**
     * While true, onDraw overlays the current touch points whenever a finger is down.
     */
    private boolean mShowDebugInfo = true;

    /**
     * Bit flags tested with & in the position callbacks: bit 1 offers rotation, and bit 2 offers
     * separate x and y scaling; with bit 2 clear, a single averaged scale is offered instead.
     */
    private static final int UI_MODE_ROTATE = 1;
    private static final int UI_MODE_ANISOTROPIC_SCALE = 2;

    private int mUIMode = UI_MODE_ROTATE;
    private Bitmap mbitmap;
    final private static String TAG = "KM";

    private Paint mPaint = new Paint();
    private Rect dest = null;
    private ClickListener mListener;
    /**
     * When true, onDraw paints the objects even with no background bitmap; when false, they are
     * painted only once a bitmap is set.
     */
    boolean mIsGallery;

	/**
	 * Constructor. 
	 */
	public StickerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public StickerView(Context context) {
		this(context, null);
		// Only this constructor sets a black background; the attribute-based constructors leave
		// the background to the attributes.
		setBackgroundColor(Color.BLACK);
	}
	
	public StickerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

     public void setBitmap(final Bitmap bitmap) {
         // The previous bitmap is recycled before the new one is kept, so callers must not draw or
         // read the old bitmap after this call.
         if (mbitmap != null) {
             mbitmap.recycle();
             mbitmap = null;
             System.gc();
         }
         mbitmap = bitmap;
         invalidate();
     }



    public void init(Object imgobject) {

        // An ImageObject is appended, which puts it on top of the paint order.
        if (imgobject instanceof ImageObject) {
                mImages.add(imgobject);

        } else {

            Layer layer = new Layer();
            // Inserts before the first sticker, or before the last entry when there is no sticker:
            // [a, s] puts it at index 1, and [a, b] also at index 1, since i+1 equals the size
            // when i is 1.
            for (int i=0; i<mImages.size(); i++){
                if (((ImageObject) mImages.get(i)).isSticker()) {
                    mImages.add(i,imgobject);
                    break;
                }
                else
                {
                    if (mImages.size()==i+1)
                    {
                        mImages.add(i, imgobject);
                        break;
                    }
                }
            }
            // The loop never runs on an empty list, so in that case the object becomes the first
            // entry here.
            if (mImages.size()==0)
            {
                mImages.add(imgobject);
            }

            // The layer takes the index of the current last layer, or 0 when there are none; with
            // three layers it gets position 2.
            layer.setPosition(getLayers().size() != 0 ? getLayers().size() - 1 : 0);

            Bitmap thumb = Bitmap.createScaledBitmap(((ImageObject) imgobject).getBitmap(), 50, 50, true);
            layer.setThumb(thumb);
            getLayers().add(layer);

        }

    }

    /**
	 * Load the newest sticker, or the image placed just before the first sticker.
	 * @param context
	 * @param fornewsticker true to load the last added image object
	 */
	public void loadImages(Context context, boolean fornewsticker)
    {
		Resources res = context.getResources();
        int  index = mImages.size();

        // fornewsticker loads the last entry, which is where init appends an ImageObject.
        if (fornewsticker)
        {
            if (mImages.get(index-1) instanceof ImageObject) {
                ImageObject imgobj = (ImageObject) mImages.get(index-1);
                imgobj.load(res);
            }
        }
        else
        {
            // Otherwise it loads the entry just before the first sticker, or the second-to-last
            // entry when no sticker is found, clamped to index 0: for [a, b, s] the loop stops at
            // i = 2 and loads b, and for [a] it loads a itself.
            for (int i=0; i<mImages.size(); i++){
                if (mImages.get(i) instanceof ImageObject) {
                    if (((ImageObject) mImages.get(i)).isSticker())
                    {
                        ImageObject imgobj = (ImageObject) mImages.get(i != 0 ? i - 1 : 0);
                        imgobj.load(res);
                        break;
                    }
                    else if(mImages.size()==i+1)
                    {
                        ImageObject imgobj = (ImageObject) mImages.get(i != 0 ? i - 1 : 0);
                        imgobj.load(res);
                        break;

                    }
                }
                else {
                    if(mImages.size()==i+1)
                    {
                        ImageObject imgobj = (ImageObject) mImages.get(i != 0 ? i - 1 : 0);
                        imgobj.load(res);
                        break;

                    }
                }

            }
        }

	}


    public void loadImages(Context context, float x,float y, RectF rect)
    {
        context.getResources();
        mImages.size();
    }



	/**
	 * Get number of image objects
	 */
    @Deprecated
    public int getStickersCount() {
        return mImages.size();
    }

    public int getLayersCount() { return mLayers.size(); }




	public static interface ClickListener {
		void onClickListener(Object obj, final CustomTouch.PointInfo touchPoint);
	}
	
	public void setOnLongClickListener(ClickListener listener) {
		mListener = listener;
	}
	
	public ImageObject.PositionAndScale getPositionAndScaleObj(Object imgObject) {
		// Builds a fresh PositionAndScale from the object's centre, scales and angle, with the
		// same mode-dependent flags as getPositionAndScale.
		ImageObject.PositionAndScale objPosAndScaleOut = new ImageObject.PositionAndScale();
        if (imgObject instanceof ImageObject) {
            ImageObject image = (ImageObject) imgObject;
            objPosAndScaleOut.set(image.getCenterX(), image.getCenterY(),
                    (mUIMode & UI_MODE_ANISOTROPIC_SCALE) == 0, (image.getScaleX() + image.getScaleY()) / 2,
                    (mUIMode & UI_MODE_ANISOTROPIC_SCALE) != 0, image.getScaleX(), image.getScaleY(),
                    (mUIMode & UI_MODE_ROTATE) != 0, image.getAngle());
        } else {
            ImageObject image = (ImageObject) imgObject;
            objPosAndScaleOut.set(image.getCenterX(), image.getCenterY(),
                    (mUIMode & UI_MODE_ANISOTROPIC_SCALE) == 0, (image.getScaleX() + image.getScaleY()) / 2,
                    (mUIMode & UI_MODE_ANISOTROPIC_SCALE) != 0, image.getScaleX(), image.getScaleY(),
                    (mUIMode & UI_MODE_ROTATE) != 0, image.getAngle());
        }

		return objPosAndScaleOut;
	}

    int left;
    int top;

    @Override
    protected void onDraw(Canvas canvas) {


        super.onDraw(canvas);

        if (mIsGallery)
        {

            if (mbitmap != null)
            {
                // Centres the bitmap: a 1080-wide view and an 800-wide bitmap give left = 540 -
                // 400 = 140.
                left = (getWidth() / 2)-(mbitmap.getWidth()/2);
                top  = (getHeight() / 2)-(mbitmap.getHeight()/2);
                dest = new Rect(left, top, mbitmap.getWidth() + left, top + mbitmap.getHeight());
                // The clip stays in force for the object loop below, so objects are cut off at the
                // bitmap's edges.
                canvas.clipRect(dest);
                canvas.drawBitmap(mbitmap, (getWidth() / 2)-(mbitmap.getWidth()/2), (getHeight() / 2)-(mbitmap.getHeight()/2), null);

            }

            // In gallery mode objects are drawn whether or not a background is set, and without
            // clipping when there is none.
            int n = mImages.size();

            for (int i = 0; i < n; i++) {

                // Every entry must be an ImageObject here, or the cast throws.
                ImageObject im = (ImageObject) mImages.get(i);
                im.draw(canvas);
            }
        }
        else {

            if (mbitmap != null)
            {
                left = (getWidth() / 2)-(mbitmap.getWidth()/2);
                top  = (getHeight() / 2)-(mbitmap.getHeight()/2);
                dest = new Rect(left, top, mbitmap.getWidth() + left, top + mbitmap.getHeight());
                canvas.clipRect(dest);
                canvas.drawBitmap(mbitmap, (getWidth() / 2)-(mbitmap.getWidth()/2), (getHeight() / 2)-(mbitmap.getHeight()/2), null);

                // Outside gallery mode, objects are drawn only together with a background.
                int n = mImages.size();

                for (int i = 0; i < n; i++) {

                    ImageObject im = (ImageObject) mImages.get(i);
                    im.draw(canvas);
                }

            }

        }

        if (mShowDebugInfo) {
            printOnScreen(canvas);
        }
    }

    public void trackballClicked() {
        // Cycles 1 → 2 → 0 → 1. Mode 1 gives rotation with uniform scale, mode 2 gives separate x
        // and y scale without rotation, and mode 0 gives uniform scale only; value 3 is never
        // reached.
        mUIMode = (mUIMode + 1) % 3;
        invalidate();
    }

    private void printOnScreen(Canvas canvas) {
		/* Show pointer, etc. */
        int N, i;
        // Nothing is drawn unless the last recorded touch state has a finger down.
        if (!currTouchPoint.isDown()) {
            return;
        }

        mPaint.setColor(Color.GREEN);
        mPaint.setStrokeWidth(1);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setAntiAlias(true);

        float[] xar = currTouchPoint.getXs();
        float[] yar = currTouchPoint.getYs();
        float[] par = currTouchPoint.getPressures();
        N = currTouchPoint.getNumTouchPoints();
        // At most two pointers are shown, and each circle's radius is pressure × 40, so a pressure
        // of 0.5 gives 20 px.
        N = (N > 2) ? 2 : N;
        for (i = 0; i < N; i++) {
            float x = xar[i];
            float y = yar[i];
            float pressure = par[i];
            canvas.drawCircle(x, y, pressure * 20 * 2, mPaint);
        }
        // With two fingers down, a thicker line joins them to show the pinch span.
        if (N == 2) {
            mPaint.setStrokeWidth(2);
            canvas.drawLine(xar[0], yar[0], xar[1], yar[1], mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event is handed to the controller, whose return value reports whether the event
        // was consumed.
        return multiTouchController.onTouchEvent(event);
    }

	@Override // from CustomTouch.CommonListener
	public Object getDraggableObjectAtPoint(CustomTouch.PointInfo touchPoint) {

            float x = touchPoint.getX();
            float y = touchPoint.getY();
            // Entries that are not ImageObject are skipped; null means no object contains the
            // point, which includes an empty list.
            int n = mImages.size();
            for (int i = n - 1; i >= 0; i--) { // topmost (latest) image should be examined first.
                Object im = mImages.get(i);
                if (im instanceof ImageObject) {
                    if (((ImageObject) im).containsPoint(x, y)) {
                        return im; // image object that clicked.
                    }
                }
            }

            return null;

	}

	@Override // from CustomTouch.CommonListener
	public void selectObject(Object obj,
			CustomTouch.PointInfo touchPoint) {
		// Only the touch state is stored, not the object; the redraw refreshes the debug overlay.
		currTouchPoint.set(touchPoint);
		invalidate();
	}

	@Override // from CustomTouch.CommonListener
	public void getPositionAndScale(Object obj,
			ImageObject.PositionAndScale objPosAndScaleOut) {

        ImageObject im = (ImageObject) obj;
        // When bit 2 of mUIMode is clear, uniform scale is offered as the mean of the x and y
        // scales (scaleX 1.0 and scaleY 2.0 give 1.5). When bit 2 is set, separate scales are
        // offered, and rotation is offered only when bit 1 is set.
        objPosAndScaleOut.set(im.getCenterX(), im.getCenterY(),
                (mUIMode & UI_MODE_ANISOTROPIC_SCALE) == 0, (im.getScaleX() + im.getScaleY()) / 2, (mUIMode & UI_MODE_ANISOTROPIC_SCALE) != 0, im.getScaleX(), im.getScaleY(),
                (mUIMode & UI_MODE_ROTATE) != 0, im.getAngle());
    }

	@Override // from CustomTouch.CommonListener
	public boolean setPositionAndScale(Object imgObject,
			ImageObject.PositionAndScale newImgPosAndScale, CustomTouch.PointInfo touchPoint) {
		currTouchPoint.set(touchPoint);
		// Returns setPos's result, or false for an object that is not an ImageObject; the view is
		// redrawn either way.
		boolean ok = false;
        if (imgObject instanceof ImageObject) {
            ImageObject im = (ImageObject) imgObject;
            ok = im.setPos(newImgPosAndScale);
        }
        invalidate();
        return ok;
    }

	@Override // from CustomTouch.CommonListener
	public void onLongClick(Object obj, final CustomTouch.PointInfo touchPoint) {
		// Without a listener registered through setOnLongClickListener a long press does nothing.
		if (mListener != null) {
			mListener.onClickListener(obj, touchPoint);
		}
	}

    public void rearrange(int oldPosition, int newPosition, ImageObject imagObj) {


            mImages.remove(imagObj);
            // Moves the object to newPosition in paint order; for example, moving a in [a, b, c]
            // to 2 gives [b, c, a].
            mImages.add(newPosition, imagObj);


            // Renumbers the first getLayers().size() images and layers to their new index, so
            // mImages must hold at least as many entries as there are layers.
            for (int i=0; i<this.getLayers().size(); i++)
            {
                ImageObject obj = (ImageObject) mImages.get(i);
                obj.setPosition(i);

                Layer layobj = this.getLayers().get(i);
                layobj.setPosition(i);
            }
            invalidate();


    }

    public void delete(ImageObject obj) {
        Log.e("View", "******delete********");
        mImages.remove(obj);
        Log.e("View", "removed from stickers also!");


        for (int i=0; i<this.getLayers().size(); i++)
        {
            Layer layobj = this.getLayers().get(i);

            // Layers are matched by position number, so image and layer positions must already
            // agree, as rearrange keeps them.
            if (layobj.getPosition()==obj.getPosition())
            {
                this.getLayers().remove(i);
                Log.e("View", "removed from layers also!");
            }
        }

        invalidate();

    }



    public Bitmap getBitmap() {
        return mbitmap;
    }

    public ArrayList<Object> getImages() {
        // Returns the live list rather than a copy, so changes made by the caller show on the next
        // draw.
        return mImages;
    }
    public ArrayList<Layer> getLayers() {
        return this.mLayers;
    }

    public void setLayers(ArrayList<Layer> layers) {
        // Replaces the list reference; init, rearrange and delete then work on the supplied list.
        this.mLayers = layers;
    }


    public void removeImageObject(Object object) {
        ((ImageObject) object).recycleBitmap();
        // Recycles the given object's bitmap and takes it off the list; the others stay.
        mImages.remove(object);


    }

    public Bitmap getSavedBitmap() {
        // Renders the whole view at its current size, including the background colour and any
        // debug overlay. The view must be laid out first, since createBitmap rejects a zero width
        // or height.
        Bitmap myBitmap = Bitmap.createBitmap (getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas myCanvas = new Canvas (myBitmap);
        this.draw(myCanvas);
        return myBitmap;

    }


    @Override
    protected void onDetachedFromWindow() {
    	super.onDetachedFromWindow();

    	// When it held entries, mImages is left null afterwards, so methods that use the list must
    	// not be called on this view again.
    	if (mImages.size() > 0) {
    		((ImageObject)mImages.get(0)).recycleBitmap();
    		mImages.clear();
    		mImages = null;
    	}
    	
    	
    	// The background bitmap is recycled too, so a bitmap passed to setBitmap must not be used
    	// after the view leaves the window.
    	if (mbitmap != null) {
        	mbitmap.recycle();
        	mbitmap = null;
    	}
    	
		System.gc();
    }

    public void setIsBGGallery(boolean isbggallery)
    {
        // Takes effect on the next onDraw; no redraw is requested here.
        this.mIsGallery= isbggallery;
    }

}
