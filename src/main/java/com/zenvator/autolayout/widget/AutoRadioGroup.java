/*
 * Gives RadioGroup children AutoRadioParams, which keep per-child sizing values parsed from XML,
 * and sends each added child through AutoLayoutUtils.adjustChild before the RadioGroup stores it.
 */
package com.zenvator.autolayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.zenvator.autolayout.AutoLayoutAttrs;
import com.zenvator.autolayout.AutoLayoutParser;
import com.zenvator.autolayout.AutoLayoutUtils;

public class AutoRadioGroup extends RadioGroup {

    public AutoRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public AutoRadioParams generateLayoutParams(AttributeSet attrs) {
        return new AutoRadioParams(getContext(), attrs);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Every addView overload and XML inflation reach this method, so no child is added without
        // adjustChild having run first.
        AutoLayoutUtils.adjustChild(child, params);
        super.addView(child, index, params);
    }

    public static class AutoRadioParams extends LayoutParams implements AutoLayoutAttrs {
        /**
         * Filled once from the child's attributes and returned as-is by getLayoutSizes.
         */
        private SparseIntArray sizes;

        public AutoRadioParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            sizes = AutoLayoutParser.parse(context, attrs);
        }

        @Override
        public SparseIntArray getLayoutSizes() {
            return sizes;
        }
    }

}
