/*
 * Extends RelativeLayout so that children inflated from XML get AutoRelativeParams carrying the
 * values parsed by AutoLayoutParser. Any child, however it is added, passes through
 * AutoLayoutUtils.adjustChild first.
 */
package com.zenvator.autolayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zenvator.autolayout.AutoLayoutAttrs;
import com.zenvator.autolayout.AutoLayoutParser;
import com.zenvator.autolayout.AutoLayoutUtils;

public class AutoRelativeLayout extends RelativeLayout {

    public AutoRelativeLayout(Context context) {
        super(context);
    }

    public AutoRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Called before super.addView, so adjustChild works on the child before RelativeLayout
        // stores its params; inflation and the other addView overloads all arrive here.
        AutoLayoutUtils.adjustChild(child, params);
        super.addView(child, index, params);
    }

    @Override
    public AutoRelativeParams generateLayoutParams(AttributeSet attrs) {
        return new AutoRelativeParams(getContext(), attrs);
    }

    public static class AutoRelativeParams extends LayoutParams implements AutoLayoutAttrs {
        private SparseIntArray sizes;

        public AutoRelativeParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            sizes = AutoLayoutParser.parse(context, attrs);
        }

        /**
         * Builds params in code without parsing anything, so sizes stays null and getLayoutSizes
         * returns null for these params.
         */
        public AutoRelativeParams(int w, int h) {
            super(w, h);
        }

        @Override
        public SparseIntArray getLayoutSizes() {
            return sizes;
        }
    }

}
