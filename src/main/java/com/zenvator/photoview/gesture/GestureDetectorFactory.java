/*
 * Picks a detector at runtime by platform level and wires the listener into it, so callers get a
 * ready GestureDetector2 without choosing an implementation.
 */
package com.zenvator.photoview.gesture;

import android.content.Context;
import android.os.Build;

/**
 * 根据手机的SDK版本决定调用那个手势检测的实现类，根据不同的实现类，返回该类的对象
 * SDK 5以下，使用BaseGestureDetector
 * SDK 5-7，使用MultiPointerGestureDetector
 * SDK 8及以上，使用ModernGestureDetector
 */
public final class GestureDetectorFactory {

    public static GestureDetector2 create(Context context, OnGestureListener listener) {
        GestureDetector2 detector;
        //获取SDK的版本 5以下的直接返回
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR) {
            detector = new BaseGestureDetector(context);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            // SDK 5 - 7
            detector = new MultiPointerGestureDetector(context);
        } else {
            // SDK 8及以上
            detector = new ModernGestureDetector(context);
        }
        // Set here so the returned detector always carries a listener, which BaseGestureDetector's
        // drag and fling paths use without a null check.
        detector.setOnGestureListener(listener);
        return detector;
    }
}
