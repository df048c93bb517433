/*
 * A ListView whose headers and footers go through AutoLayoutUtils.apply and whose rows get parsed
 * sizing params, with two switches that callers set. setIntercept makes the list take every touch
 * from its children. setMaxHeight caps the height it reports when its parent leaves the height
 * unbounded. Both fields start at 0 and false, so neither has any effect until it is set.
 */
package com.zenvator.autolayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.zenvator.autolayout.AutoLayoutAttrs;
import com.zenvator.autolayout.AutoLayoutParser;
import com.zenvator.autolayout.AutoLayoutUtils;

public class AutoListView extends ListView {
    /**
     * Cap in pixels, read only in the UNSPECIFIED branch of onMeasure; a value of 0 or below means
     * no cap.
     */
    private int maxHeight;
    private boolean intercept;

    public AutoListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public AutoListParams generateLayoutParams(AttributeSet attrs) {
        return new AutoListParams(getContext(), attrs);
    }

    @Override
    public void addFooterView(View v, Object data, boolean isSelectable) {
        // AdapterView rejects addView, so headers and footers are given AutoLayoutUtils.apply
        // here, before ListView stores them.
        AutoLayoutUtils.apply(v);
        super.addFooterView(v, data, isSelectable);
    }

    @Override
    public void addHeaderView(View v, Object data, boolean isSelectable) {
        AutoLayoutUtils.apply(v);
        super.addHeaderView(v, data, isSelectable);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true keeps touch events from reaching the child rows and sends them to the
        // list's own onTouchEvent.
        return intercept || super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        if (mode == MeasureSpec.UNSPECIFIED) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // Example: rows totalling 900 px with maxHeight 600 report 600, and rows totalling 400
            // px report 400; bounded specs never apply the cap.
            if (maxHeight > 0) {
                setMeasuredDimension(getMeasuredWidth(), Math.min(maxHeight, getMeasuredHeight()));
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public AutoListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    public void setIntercept(boolean intercept) {
        this.intercept = intercept;
    }

    public static class AutoListParams extends AbsListView.LayoutParams implements AutoLayoutAttrs {

        private SparseIntArray sizes;

        public AutoListParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            sizes = AutoLayoutParser.parse(context, attrs);
        }

        @Override
        public SparseIntArray getLayoutSizes() {
            return sizes;
        }
    }
}
