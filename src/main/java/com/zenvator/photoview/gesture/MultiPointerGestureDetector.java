/*
 * Extends the base drag and fling detection so it follows one active pointer on multi-touch
 * screens. Before delegating each event to BaseGestureDetector, it updates activePointerId from
 * down, up, cancel and pointer-up actions. It then resolves that id to an index that the
 * overridden getEventX/getEventY read, so the base class sees the coordinates of the active finger
 * only.
 */
package com.zenvator.photoview.gesture;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.MotionEvent;

/**
 * 专门用于多点触摸屏的触摸事件检测，
 * getEventX()与getEventY()分别对应主触点的x与y坐标。
 */
@TargetApi(5)
public class MultiPointerGestureDetector extends BaseGestureDetector {

    /**
     * Pointer ids are never negative, so -1 marks that no pointer is active.
     */
    private static final int INVALID_POINTER_ID = -1;

    //  主触点
    private int activePointerId = INVALID_POINTER_ID;
    //  主触点的索引
    private int activePointerIndex = 0;

    public MultiPointerGestureDetector(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //获取用户的动作
        //用getAction() & MotionEvent.ACTION_MASK 的方式，可以方便的获取这些操作
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            //触屏幕的那一刻
            case MotionEvent.ACTION_DOWN:
                // The first finger down becomes the active pointer.
                activePointerId = event.getPointerId(0);
                break;
            //触点离开，手指抬起的那一刻
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                //使当前触点无效
                activePointerId = INVALID_POINTER_ID;
                break;
            //多点触摸中某个触点离开
            case MotionEvent.ACTION_POINTER_UP:
                //获取离开触点的索引
                int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                // Only a lift of the active finger needs a handover; other fingers lifting are
                // ignored.
                if (event.getPointerId(pointerIndex) == activePointerId) {
                    //当前离开的是主触点
                    // 找到一个新的主触点 pointerId
                    int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    // If the finger at index 0 lifts, index 1 takes over; a lift at any other
                    // index hands over to index 0.
                    activePointerId = event.getPointerId(newPointerIndex);
                    // Moving lastX/lastY to the new finger means the next move is measured from
                    // where that finger is, so the drag does not jump by the distance between the
                    // two fingers.
                    lastX = event.getX(newPointerIndex);
                    lastY = event.getY(newPointerIndex);
                }
                break;
        }

        // Recomputed on every event because pointer indices shift as fingers come and go;
        // findPointerIndex returns -1 when the id is absent from the event.
        activePointerIndex = event.findPointerIndex(activePointerId != INVALID_POINTER_ID ?
                activePointerId : 0);
        // An IllegalArgumentException from the base handling is swallowed and the event still
        // counts as handled.
        try {
            //交给BaseGestureDetector继续处理
            return super.onTouchEvent(event);
        } catch (IllegalArgumentException e) {
            return true;
        }
    }

    @Override
    float getEventX(MotionEvent event) {
        // If the stored index cannot be read, the first pointer's coordinates are used instead.
        try {
            return event.getX(activePointerIndex);
        } catch (Exception e) {
            return event.getX();
        }
    }

    @Override
    float getEventY(MotionEvent event) {
        try {
            return event.getY(activePointerIndex);
        } catch (Exception e) {
            return event.getY();
        }
    }
}
