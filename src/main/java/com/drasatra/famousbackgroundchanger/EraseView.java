/*
 * Edits a mutable copy of the picked bitmap that a matrix places in the view; touches either erase
 * into that copy through the inverse matrix or, in zoom mode, change the matrix itself. Each
 * finished stroke is passed to a BitmapUndoRedoManager, and undo or redo replaces the working copy
 * with a fresh copy of the bitmap it returns. The host should call setPickedBitmap only after
 * onViewInflated, because the fit uses the view's size.
 */
package com.drasatra.famousbackgroundchanger;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The advanced edit view: shows the cut scaled to fit over a plain backdrop; a finger erases
 * along its path, or in zoom mode moves (one finger) and scales (two fingers) the picture. Each
 * finished stroke is an undo state.
 */
public class EraseView extends View {
    private static final int BACKDROP = Color.LTGRAY;

    private OnViewLoadListener mLoadListener;
    private boolean mInflated;
    private Bitmap mBitmap;
    private Canvas mEraseCanvas;
    private BitmapUndoRedoManager mUndoRedo;
    /** Maps picture coordinates to view coordinates. */
    private final Matrix mMatrix = new Matrix();
    private final Paint mErasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFramePaint = new Paint();
    private boolean mZoom, erasing, magnify;
    private float mStrokeWidth = 50;
    private float lastX, lastY, lastDistance, touchX, touchY;
    private int lastCount;

    public EraseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // CLEAR turns covered pixels fully transparent instead of painting a colour; the round cap
        // gives a dot on touch-down, and the round join smooths the corners between segments.
        mErasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mErasePaint.setStyle(Paint.Style.STROKE);
        mErasePaint.setStrokeCap(Paint.Cap.ROUND);
        mErasePaint.setStrokeJoin(Paint.Join.ROUND);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setColor(Color.WHITE);
    }

    public void setLoadListener(OnViewLoadListener listener) {
        mLoadListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Fires only on the first non-zero size, so a later resize does not ask for the bitmap
        // again; the listener is called directly, so it must be set before the first layout.
        if (!mInflated && w > 0 && h > 0) {
            mInflated = true;
            mLoadListener.onViewInflated();
        }
    }

    /** Shows the picture fitted and centred; it is the first undo state. */
    public void setPickedBitmap(Bitmap bitmap) {
        // Each picked picture starts a new undo history.
        mUndoRedo = new BitmapUndoRedoManager(getContext());
        showBitmap(bitmap);
        mUndoRedo.saveState(mBitmap);
        // Fit and centre: for a 1080x1920 view and a 2000x1000 picture, the scale is min(0.54,
        // 1.92) = 0.54, giving a 1080x540 image shifted down by (1920-540)/2 = 690.
        float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        mMatrix.setScale(scale, scale);
        mMatrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2, (getHeight() - bitmap.getHeight() * scale) / 2);
    }

    /** Erasing goes on in a mutable copy, so a saved state never changes. */
    private void showBitmap(Bitmap bitmap) {
        // ARGB_8888 keeps an alpha channel, so the CLEAR strokes leave transparent pixels.
        mBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        mEraseCanvas = new Canvas(mBitmap);
        invalidate();
    }

    public void setZoom(boolean zoom) {
        mZoom = zoom;
    }

    /** The width of the erasing stroke, in picture pixels. */
    public void updateStrokeWidth(int width) {
        // Copied into the paint only at the next touch-down, so a stroke already under way keeps
        // its width.
        mStrokeWidth = width;
    }

    public void onClickUndo() {
        if (mUndoRedo != null) {
            showBitmap(mUndoRedo.getUndo());
        }
    }

    public void onClickRedo() {
        if (mUndoRedo != null) {
            showBitmap(mUndoRedo.getRedo());
        }
    }

    /** The edited picture at its own size. */
    public Bitmap getErasedBitmap() {
        return mBitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawPicture(canvas);
        if (erasing && magnify) {
            // While a stroke is under way and the preference is on, the picture is drawn a second
            // time, enlarged around the finger.
            StickerView.drawMagnifier(canvas, this, touchX, touchY, mFramePaint, this::drawPicture);
        }
    }

    private void drawPicture(Canvas canvas) {
        // drawColor fills the whole clip, so erased areas show grey, and inside the magnifier the
        // grey also covers its black fill.
        canvas.drawColor(BACKDROP);
        if (mBitmap != null) {
            canvas.drawBitmap(mBitmap, mMatrix, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no picture, the event is not consumed.
        if (mBitmap == null) {
            return false;
        }
        if (mZoom) {
            zoom(event);
        } else {
            erase(event);
        }
        // Kept in view coordinates because the magnifier centres on the finger as it is seen.
        touchX = event.getX();
        touchY = event.getY();
        invalidate();
        return true;
    }

    private void erase(MotionEvent event) {
        // The inverse matrix turns the touch into bitmap pixels: with scale 0.54 and offset (0,
        // 690), a touch at (540, 960) lands at (1000, 500).
        float[] point = {event.getX(), event.getY()};
        Matrix toPicture = new Matrix();
        mMatrix.invert(toPicture);
        toPicture.mapPoints(point);
        // The magnifier switch is read at each touch-down; other actions, such as a second finger,
        // only move the last point.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                erasing = true;
                magnify = PreferenceUtil.isMagnifyEnableOnAdvanceEdit(getContext());
                mErasePaint.setStrokeWidth(mStrokeWidth);
                mEraseCanvas.drawPoint(point[0], point[1], mErasePaint);
                break;
            case MotionEvent.ACTION_MOVE:
                mEraseCanvas.drawLine(lastX, lastY, point[0], point[1], mErasePaint);
                break;
            case MotionEvent.ACTION_UP:
                mEraseCanvas.drawLine(lastX, lastY, point[0], point[1], mErasePaint);
                erasing = false;
                // Saving at finger-up makes one whole stroke a single undo step.
                mUndoRedo.saveState(mBitmap);
                break;
        }
        // Stored in picture coordinates, since the next segment starts there.
        lastX = point[0];
        lastY = point[1];
    }

    /** One finger moves the picture; two fingers also scale it about their centre. */
    private void zoom(MotionEvent event) {
        int count = event.getPointerCount();
        float x = event.getX(0);
        float y = event.getY(0);
        float distance = 0;
        if (count > 1) {
            x = (x + event.getX(1)) / 2;
            y = (y + event.getY(1)) / 2;
            distance = (float) Math.hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
        }
        // Moves only while the finger count matches the last event; otherwise a second finger at
        // 300 beside one at 100 would make the midpoint jump 100 pixels.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && count == lastCount) {
            mMatrix.postTranslate(x - lastX, y - lastY);
            // Scales about the fingers' midpoint by the ratio of their spread, e.g. 200 to 300
            // gives 1.5; with one finger the distance is 0, so scaling is skipped.
            if (distance > 0 && lastDistance > 0) {
                mMatrix.postScale(distance / lastDistance, distance / lastDistance, x, y);
            }
        }
        // Stored on every action, including touch-down, so the next move starts from here.
        lastX = x;
        lastY = y;
        lastDistance = distance;
        lastCount = count;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Null when no picture was ever set.
        if (mUndoRedo != null) {
            mUndoRedo.destroyTemporaryFolder(getContext());
        }
    }
}
