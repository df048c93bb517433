/*
 * Callbacks a gesture detector sends out: incremental drag offsets, a fling's start point and
 * velocity, and scale changes around a focus point.
 */
package com.zenvator.photoview.gesture;

public interface OnGestureListener {

    //dx dy 为屏幕上每次移动的点之间间隔的距离
    void onDrag(float dx, float dy);

    //手指抬起时的快速滑动，velocityX/velocityY为滑动速度
    void onFling(float startX, float startY, float velocityX,
                 float velocityY);

    //对图片进行缩放
    void onScale(float scaleFactor, float focusX, float focusY);
}
