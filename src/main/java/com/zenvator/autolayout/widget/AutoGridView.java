/*
 * Lets a GridView carry per-child sizing values parsed from XML, and lets it be measured to the
 * height of all its rows when its parent does not bound its height, as a ScrollView does.
 */
package com.zenvator.autolayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.widget.AbsListView;
import android.widget.GridView;

import com.zenvator.autolayout.AutoLayoutAttrs;
import com.zenvator.autolayout.AutoLayoutParser;

public class AutoGridView extends GridView {

    public AutoGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public AutoGridParams generateLayoutParams(AttributeSet attrs) {
        return new AutoGridParams(getContext(), attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        // GridView measures an UNSPECIFIED height as a single row. Swapping in AT_MOST with
        // Integer.MAX_VALUE >> 2 (536870911, which fits the 30 size bits of a MeasureSpec) makes
        // it measure every row, while EXACTLY and AT_MOST specs pass through unchanged.
        if (mode == MeasureSpec.UNSPECIFIED) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public static class AutoGridParams extends AbsListView.LayoutParams implements AutoLayoutAttrs {

        private SparseIntArray sizes;

        public AutoGridParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            sizes = AutoLayoutParser.parse(context, attrs);
        }

        @Override
        public SparseIntArray getLayoutSizes() {
            return sizes;
        }
    }
}
