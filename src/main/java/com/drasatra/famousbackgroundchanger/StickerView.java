package com.drasatra.famousbackgroundchanger;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.drasatra.famousbackgroundchanger.customgallery.CustomTouch;
import com.drasatra.famousbackgroundchanger.customgallery.ImageObject;

import java.util.ArrayList;
import java.util.function.Consumer;

/**
 * The cut view: shows the photo scaled to fit and centred, and in cut mode lets a finger draw a
 * loop (FREE_FORM) or drag a box (the shape modes), then hands it to the ActionListener.
 */
public class StickerView extends View {

    public interface ActionListener {
        /** bounds and path are in view coordinates; points holds the loop's touch points. */
        void onCutActionListener(RectF bounds, Path path, ArrayList<PointF> points);

        void onDoubleTapListener(ImageObject img, CustomTouch.PointInfo touchPoint);
    }

    /** The magnifier's side as a share of the view's shorter side, and its enlargement. */
    private static final float MAGNIFIER_SHARE = 1 / 3f;
    private static final float MAGNIFIER_ZOOM = 2;

    /**
     * Margins around the fitted photo: left and right the side margin, top and bottom the top
     * margin.
     */
    public RectF gapRect = new RectF();
    private Bitmap mBitmap;
    private final RectF mDest = new RectF();
    private boolean isCut;
    private StickerActivity.CUTMODE mCutMode = StickerActivity.CUTMODE.FREE_FORM;
    private ActionListener mListener;
    private final ArrayList<ImageObject> mImages = new ArrayList<ImageObject>();
    private final Path mPath = new Path();
    private ArrayList<PointF> mPoints = new ArrayList<PointF>();
    private float startX, startY, touchX, touchY;
    private boolean touching, magnify;
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        updateGap();
        invalidate();
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public void setMode(boolean iscut) {
        isCut = iscut;
    }

    public void setCutMode(StickerActivity.CUTMODE mode) {
        mCutMode = mode;
    }

    public StickerActivity.CUTMODE getCutMode() {
        return mCutMode;
    }

    public void setOnActionListener(ActionListener listener) {
        mListener = listener;
    }

    public ArrayList<ImageObject> getImages() {
        return mImages;
    }

    /** Forgets the loop or box and redraws. */
    public void clearPath() {
        mPath.reset();
        mPoints = new ArrayList<PointF>();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateGap();
    }

    private void updateGap() {
        if (mBitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float scale = Math.min((float) getWidth() / mBitmap.getWidth(), (float) getHeight() / mBitmap.getHeight());
        float side = (getWidth() - mBitmap.getWidth() * scale) / 2;
        float top = (getHeight() - mBitmap.getHeight() * scale) / 2;
        gapRect.set(side, top, side, top);
        mDest.set(side, top, getWidth() - side, getHeight() - top);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawPicture(canvas);
        if (touching && magnify) {
            drawMagnifier(canvas, this, touchX, touchY, mLinePaint, this::drawPicture);
        }
    }

    private void drawPicture(Canvas canvas) {
        if (mBitmap != null) {
            canvas.drawBitmap(mBitmap, null, mDest, null);
        }
        canvas.drawPath(mPath, mLinePaint);
    }

    /**
     * Draws the area around (x, y) enlarged in the corner of the view diagonally away from it,
     * framed with the given paint; content draws what the view shows.
     */
    static void drawMagnifier(Canvas canvas, View view, float x, float y, Paint frame, Consumer<Canvas> content) {
        float size = Math.min(view.getWidth(), view.getHeight()) * MAGNIFIER_SHARE;
        float left = x < view.getWidth() / 2f ? view.getWidth() - size : 0;
        float top = y < view.getHeight() / 2f ? view.getHeight() - size : 0;
        canvas.save();
        canvas.clipRect(left, top, left + size, top + size);
        canvas.drawColor(Color.BLACK);
        canvas.translate(left + size / 2, top + size / 2);
        canvas.scale(MAGNIFIER_ZOOM, MAGNIFIER_ZOOM);
        canvas.translate(-x, -y);
        content.accept(canvas);
        canvas.restore();
        canvas.drawRect(left, top, left + size, top + size, frame);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isCut || mBitmap == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        boolean freeForm = mCutMode == StickerActivity.CUTMODE.FREE_FORM;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Read at each cut, so a colour or switch changed in Settings shows on return.
                mLinePaint.setColor(PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("color_cutimage", Color.WHITE));
                magnify = PreferenceUtil.isMagnifyEnableOnCut(getContext());
                touching = true;
                clearPath();
                startX = x;
                startY = y;
                mPath.moveTo(x, y);
                mPoints.add(new PointF(x, y));
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (freeForm) {
                    mPath.lineTo(x, y);
                    mPoints.add(new PointF(x, y));
                } else {
                    mPath.reset();
                    mPath.addRect(Math.min(startX, x), Math.min(startY, y), Math.max(startX, x), Math.max(startY, y), Path.Direction.CW);
                }
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    touching = false;
                    RectF bounds = new RectF();
                    mPath.computeBounds(bounds, true);
                    mListener.onCutActionListener(bounds, mPath, freeForm ? mPoints : new ArrayList<PointF>());
                }
                break;
        }
        touchX = x;
        touchY = y;
        invalidate();
        return true;
    }
}
