/*
 * Shows a bitmap under a fixed square frame, moves it with a matrix driven by the drag and pinch
 * callbacks of the gesture detector, and dims the area outside the frame. The frame is computed
 * when the view gets its size. fitToFrame runs whenever the bitmap or the size changes, so a
 * bitmap set before layout is fitted once the size is known. getCutBitmap maps the frame back
 * through the inverted matrix to cut the matching bitmap region.
 */
package com.zenvator.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.zenvator.photoview.gesture.GestureDetector2;
import com.zenvator.photoview.gesture.GestureDetectorFactory;
import com.zenvator.photoview.gesture.OnGestureListener;

/**
 * Image that the user drags and pinches under a square crop frame; getCutBitmap returns the part
 * of the image inside the frame.
 */
public class CropZoomableImageView extends ImageView implements OnGestureListener {

    private final Matrix imageMatrix = new Matrix();
    private final RectF frame = new RectF();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private GestureDetector2 gestureDetector;
    private Bitmap bitmap;

    public CropZoomableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        // The factory receives this view as its listener, so onDrag, onScale and onFling below get
        // the detected gestures.
        gestureDetector = GestureDetectorFactory.create(context, this);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        bitmap = bm;
        fitToFrame();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The frame is a centred square of 80% of the shorter side.
        float side = Math.min(w, h) * 0.8f;
        // In a 1000×1200 view the side is 800, and the frame runs from (100, 200) to (900, 1000).
        frame.set((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2);
        // Refitting here also resets any pan or zoom the user applied.
        fitToFrame();
    }

    /**
     * Scales the image so that it covers the frame, centred on it.
     */
    private void fitToFrame() {
        if (bitmap == null || frame.isEmpty()) {
            return;
        }
        // The larger of the two ratios makes the image cover the whole frame. A 400×200 bitmap in
        // an 800 frame gets scale max(2, 4) = 4 and becomes 1600×800; it is then shifted so its
        // centre meets the frame centre.
        float scale = Math.max(frame.width() / bitmap.getWidth(), frame.height() / bitmap.getHeight());
        imageMatrix.setScale(scale, scale);
        imageMatrix.postTranslate(frame.centerX() - bitmap.getWidth() * scale / 2,
                frame.centerY() - bitmap.getHeight() * scale / 2);
        setImageMatrix(imageMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        // Returning true for every event keeps the view receiving the rest of the gesture after
        // ACTION_DOWN.
        return true;
    }

    @Override
    public void onDrag(float dx, float dy) {
        imageMatrix.postTranslate(dx, dy);
        setImageMatrix(imageMatrix);
    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        // Scaling about the pinch focus keeps the point under the fingers in place.
        imageMatrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
        setImageMatrix(imageMatrix);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Dims everything outside the frame and outlines the frame.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x99000000);
        // The top and bottom bands span the full width, and the side bands cover only the frame's
        // height, so no region is dimmed twice.
        canvas.drawRect(0, 0, getWidth(), frame.top, paint);
        canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2);
        canvas.drawRect(frame, paint);
    }

    /**
     * The part of the bitmap under the frame, or null when there is no image or the image has
     * been moved out of the frame.
     */
    public Bitmap getCutBitmap() {
        if (bitmap == null) {
            return null;
        }
        Matrix inverse = new Matrix();
        imageMatrix.invert(inverse);
        RectF source = new RectF(frame);
        // With scale 2 and translation (100, 200), a frame from (100, 200) to (500, 600) maps back
        // to bitmap pixels (0, 0)–(200, 200).
        inverse.mapRect(source);
        Rect cut = new Rect();
        source.round(cut);
        // intersect both tests for overlap and trims the rectangle to the bitmap, so a frame
        // hanging partly off the image yields a smaller, possibly non-square piece.
        if (!cut.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight())) {
            return null;
        }
        return Bitmap.createBitmap(bitmap, cut.left, cut.top, cut.width(), cut.height());
    }
}
