/*
 * Gives TabWidget children AutoTabParams, which are LinearLayout params extended with sizing
 * values parsed from XML. Each added child is sent through AutoLayoutUtils.adjustChild before
 * TabWidget stores it.
 */
package com.zenvator.autolayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabWidget;

import com.zenvator.autolayout.AutoLayoutAttrs;
import com.zenvator.autolayout.AutoLayoutParser;
import com.zenvator.autolayout.AutoLayoutUtils;

public class AutoTabWidget extends TabWidget {

    public AutoTabWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public AutoTabParams generateLayoutParams(AttributeSet attrs) {
        return new AutoTabParams(getContext(), attrs);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // All the addView overloads and inflation end up here, so adjustChild runs first for every
        // child the widget holds.
        AutoLayoutUtils.adjustChild(child, params);
        super.addView(child, index, params);
    }

    public AutoTabWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public static class AutoTabParams extends LayoutParams implements AutoLayoutAttrs {

        /**
         * Assigned once from the child's attributes; getLayoutSizes hands out this same array
         * every time it is called.
         */
        private SparseIntArray sizes;

        public AutoTabParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            sizes = AutoLayoutParser.parse(context, attrs);
        }

        @Override
        public SparseIntArray getLayoutSizes() {
            return sizes;
        }
    }
}
