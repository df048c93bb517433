/*
 * Contract shared by the gesture detectors: feed in touch events, register one listener, and query
 * whether a drag or a scale is in progress.
 */
package com.zenvator.photoview.gesture;

import android.view.MotionEvent;

public interface GestureDetector2 {

    //是否正在拖拽
    boolean isDragging();

    //是否放大或者缩小图片
    boolean isScaling();

    boolean onTouchEvent(MotionEvent event);

    void setOnGestureListener(OnGestureListener listener);
}
