/*
 * Lets TableRow cells carry AutoTableParams, which are TableRow params plus sizing values read
 * from XML by AutoLayoutParser. Each added cell runs through AutoLayoutUtils.adjustChild before
 * TableRow stores it.
 */
package com.zenvator.autolayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;

import com.zenvator.autolayout.AutoLayoutAttrs;
import com.zenvator.autolayout.AutoLayoutParser;
import com.zenvator.autolayout.AutoLayoutUtils;

public class AutoTableRow extends TableRow {

    public AutoTableRow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public AutoTableParams generateLayoutParams(AttributeSet attrs) {
        return new AutoTableParams(getContext(), attrs);
     }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Inflation and every other addView overload funnel into this method, so adjustChild sees
        // every cell before TableRow takes it.
        AutoLayoutUtils.adjustChild(child, params);
        super.addView(child, index, params);
    }

    public static class AutoTableParams extends LayoutParams implements AutoLayoutAttrs {
        /**
         * Filled once at construction from the cell's attributes and returned unchanged.
         */
        private SparseIntArray sizes;

        public AutoTableParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            sizes = AutoLayoutParser.parse(context, attrs);
        }

        @Override
        public SparseIntArray getLayoutSizes() {
            return sizes;
        }
    }
}
