/*
 * Extends LinearLayout so that each child inflated from XML gets AutoLinearParams holding the
 * values AutoLayoutParser reads from its attributes. Every child, however it is added, passes
 * through AutoLayoutUtils.adjustChild first.
 */
package com.zenvator.autolayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zenvator.autolayout.AutoLayoutAttrs;
import com.zenvator.autolayout.AutoLayoutParser;
import com.zenvator.autolayout.AutoLayoutUtils;

public class AutoLinearLayout extends LinearLayout {

    public AutoLinearLayout(Context context) {
        super(context);
    }

    public AutoLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Runs before super.addView, so adjustChild sees the child and params before LinearLayout
        // stores them; the other addView overloads and inflation all end up here.
        AutoLayoutUtils.adjustChild(child, params);
        super.addView(child, index, params);
    }

    @Override
    public AutoLinearParams generateLayoutParams(AttributeSet attrs) {
        return new AutoLinearParams(getContext(), attrs);
    }

    public static class AutoLinearParams extends LayoutParams implements AutoLayoutAttrs {

        /**
         * Assigned once at construction and returned as-is by getLayoutSizes, so a caller that
         * changes the array changes it for every later caller too.
         */
        private SparseIntArray sizes;

        public AutoLinearParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            sizes = AutoLayoutParser.parse(context, attrs);
        }

        /**
         * No attributes are parsed here, so getLayoutSizes returns null.
         */
        public AutoLinearParams(int w, int h) {
            super(w, h);
        }

        @Override
        public SparseIntArray getLayoutSizes() {
            return sizes;
        }
    }

}
