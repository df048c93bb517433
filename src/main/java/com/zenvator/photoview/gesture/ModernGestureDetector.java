/*
 * Feeds every touch event first to a platform ScaleGestureDetector and then to the inherited
 * multi-pointer handling, so one event stream yields both pinch scaling and whatever the parent
 * reports. isScaling tells whether a pinch is underway.
 */
package com.zenvator.photoview.gesture;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * 在多点触摸检测之上加入双指缩放，缩放比例与焦点交给OnGestureListener.onScale
 */
@TargetApi(8)
public class ModernGestureDetector extends MultiPointerGestureDetector {

    private final ScaleGestureDetector scaleDetector;

    public ModernGestureDetector(Context context) {
        super(context);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scaleFactor = detector.getScaleFactor();
                // A non-finite factor is dropped rather than passed on. Returning false leaves the
                // detector's reference span unchanged, so the next event is measured from the same
                // start.
                if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor)) {
                    return false;
                }
                listener.onScale(scaleFactor, detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    @Override
    public boolean isScaling() {
        return scaleDetector.isInProgress();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector sees each event first, but the return value comes from the parent
        // handling.
        scaleDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }
}
