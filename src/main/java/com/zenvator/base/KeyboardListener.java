/*
 * A single callback, given true when the keyboard appears and false when it goes away.
 */
package com.zenvator.base;

/**
 * Told when the soft keyboard shows or hides over a BaseFragment's activity.
 */
public interface KeyboardListener {
    void onKeyboardVisibilityChanged(boolean shown);
}
