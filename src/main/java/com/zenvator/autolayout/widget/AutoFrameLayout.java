/*
 * Makes FrameLayout take per-child sizing values from XML. generateLayoutParams builds
 * AutoFrameParams, which parse the child's attributes into a SparseIntArray exposed through
 * AutoLayoutAttrs. Every addView call hands the child and its params to
 * AutoLayoutUtils.adjustChild before the FrameLayout stores them.
 */
package com.zenvator.autolayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zenvator.autolayout.AutoLayoutAttrs;
import com.zenvator.autolayout.AutoLayoutParser;
import com.zenvator.autolayout.AutoLayoutUtils;

public class AutoFrameLayout extends FrameLayout {

    public AutoFrameLayout(Context context) {
        super(context);
    }

    public AutoFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public AutoFrameParams generateLayoutParams(AttributeSet attrs) {
        return new AutoFrameParams(getContext(), attrs);
    }

    /**
     * ViewGroup routes its other addView overloads and XML inflation into this overload, so
     * adjustChild runs once for each added child, before the child is attached.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        AutoLayoutUtils.adjustChild(child, params);
        super.addView(child, index, params);
    }

    public static class AutoFrameParams extends LayoutParams implements AutoLayoutAttrs {

        private SparseIntArray sizes;

        public AutoFrameParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            sizes = AutoLayoutParser.parse(context, attrs);
        }

        @Override
        public SparseIntArray getLayoutSizes() {
            return sizes;
        }
    }

}
