/*
 * Turns a single-pointer touch stream into drag and fling callbacks on an OnGestureListener.
 * ACTION_DOWN records the start point and opens a VelocityTracker. Each ACTION_MOVE measures the
 * offset from lastX/lastY; once that offset first reaches touchSlop, every later move is reported
 * through onDrag and becomes the new reference point. ACTION_UP turns the tracked velocity into
 * onFling when it is fast enough, and ACTION_UP or ACTION_CANCEL recycles the tracker.
 * getEventX/getEventY are the hooks a subclass overrides to follow a chosen pointer, and
 * setOnGestureListener must be called before moves arrive because listener is used without a null
 * check.
 */
package com.zenvator.photoview.gesture;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

public class BaseGestureDetector implements GestureDetector2 {

    //最小的滑动速度
    final float minimumFlingVelocity;
    //最小的移动距离
    final float touchSlop;

    /**
     * Exists only between ACTION_DOWN and ACTION_UP or ACTION_CANCEL and is null otherwise, so
     * every use checks for null.
     */
    private VelocityTracker velocityTracker;


    /**
     * Latches true once movement reaches touchSlop and stays true until the next ACTION_DOWN
     * resets it.
     */
    private boolean dragging;

    /**
     * Package-visible so a subclass can move the reference point when the tracked pointer changes.
     */
    float lastX;
    float lastY;

    protected OnGestureListener listener;


    public BaseGestureDetector(Context context) {
        //ViewConfiguration是一系列手势相关的Distance、Duration、Velocity、Sensitivity等
        ViewConfiguration configuration = ViewConfiguration.get(context);
        //拿到最小的滑动速度
        minimumFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        //拿到最小的移动距离
        touchSlop = configuration.getScaledTouchSlop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getAction() is not masked here, so only the plain single-pointer action values below can
        // match.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A fresh tracker per gesture; the down event is its first sample.
                velocityTracker = VelocityTracker.obtain();
                if (velocityTracker != null) {
                    //将触摸事件添加至VelocityTracker实例中
                    velocityTracker.addMovement(event);
                }
                lastX = getEventX(event);
                lastY = getEventY(event);
                //重置拖拽状态
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float x = getEventX(event);
                float y = getEventY(event);
                //移动的距离
                float dx = x - lastX;
                float dy = y - lastY;
                // Example: with touchSlop 8, a total offset of dx=6, dy=6 gives about 8.49, so
                // dragging starts; dx=3, dy=4 gives 5, so it does not.
                if (!dragging) {
                    //勾股定理，得到两者之间的直线距离
                    dragging = Math.sqrt(dx * dx + dy * dy) >= touchSlop;
                }
                //超过最小移动距离
                if (dragging) {
                    //拖拽效果
                    listener.onDrag(dx, dy);
                    // The reference point advances only while dragging, so before the slop is
                    // crossed dx/dy measure from the down point and small movements add up until
                    // they cross it.
                    lastX = x;
                    lastY = y;
                    // Only moves after the slop is crossed are sampled, so the fling velocity
                    // reflects the drag itself.
                    if (velocityTracker != null) {
                        velocityTracker.addMovement(event);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (velocityTracker != null) {
                    //回收velocityTracker  整个手势结束
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    //结束拖拽时判断速度，如果有速度，进行Fling操作
                    if (null != velocityTracker) {
                        lastX = getEventX(event);
                        lastY = getEventY(event);
                        // The up event is the last sample, and computing over 1000 ms yields
                        // pixels per second, the same unit as getScaledMinimumFlingVelocity.
                        velocityTracker.addMovement(event);
                        //计算结束时的速度
                        velocityTracker.computeCurrentVelocity(1000); // px/s
                        final float vX = velocityTracker.getXVelocity(); //x轴方向速度
                        final float vY = velocityTracker.getYVelocity(); //y轴方向速度
                        //如果速度大于最小滑动速度
                        if (Math.max(Math.abs(vX), Math.abs(vY)) >= minimumFlingVelocity) {
                            // Only the faster axis decides, e.g. vX=-500, vY=20 against a minimum
                            // of 150 gives 500 and flings; both velocities are negated before
                            // being passed on.
                            listener.onFling(lastX, lastY, -vX, -vY);
                        }
                    }
                }
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
        }
        // Always claims the event, so the rest of the gesture keeps arriving here.
        return true;
    }

    //是否正在拖拽
    @Override
    public boolean isDragging() {
        return dragging;
    }

    //是否放大或者缩小图片
    @Override
    public boolean isScaling() {
        // This detector never reports scaling.
        return false;
    }

    float getEventX(MotionEvent event) {
        return event.getX();
    }

    float getEventY(MotionEvent event) {
        return event.getY();
    }

    @Override
    public void setOnGestureListener(OnGestureListener listener) {
        this.listener = listener;
    }
}
