/*
 * Turns a view's XML attributes into a map from attribute id to design px, reading them through
 * one TypedArray over ATTRS. Only values that are dimensions in px units are kept, truncated to
 * int. AutoLayoutUtils.adjustChild later scales each entry.
 */
package com.zenvator.autolayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.util.TypedValue;

import java.util.Arrays;

/**
 * Reads the sizes a view's XML gives in px, which are design px (see AutoLayoutUtils); sizes in dp,
 * sp or other units are left to the framework.
 */
public class AutoLayoutParser {
    private static final int[] ATTRS = {
            android.R.attr.textSize,
            android.R.attr.padding, android.R.attr.paddingLeft, android.R.attr.paddingTop,
            android.R.attr.paddingRight, android.R.attr.paddingBottom,
            android.R.attr.layout_width, android.R.attr.layout_height,
            android.R.attr.layout_margin, android.R.attr.layout_marginLeft, android.R.attr.layout_marginTop,
            android.R.attr.layout_marginRight, android.R.attr.layout_marginBottom};

    static {
        // obtainStyledAttributes needs the id array in ascending order, so it is sorted once at
        // class load; TypedArray index i then matches ATTRS[i].
        Arrays.sort(ATTRS);
    }

    public static SparseIntArray parse(Context context, AttributeSet attrs) {
        SparseIntArray sizes = new SparseIntArray();
        if (attrs == null) {
            // Views created in code have no attributes, and the empty map means nothing gets
            // scaled.
            return sizes;
        }
        TypedArray array = context.obtainStyledAttributes(attrs, ATTRS);
        try {
            TypedValue value = new TypedValue();
            for (int i = 0; i < ATTRS.length; i++) {
                // The unit sits in the low bits of value.data: 40px passes, while 20dp, 14sp,
                // match_parent and wrap_content are skipped.
                if (array.getValue(i, value) && value.type == TypedValue.TYPE_DIMENSION
                        && ((value.data >> TypedValue.COMPLEX_UNIT_SHIFT) & TypedValue.COMPLEX_UNIT_MASK)
                        == TypedValue.COMPLEX_UNIT_PX) {
                    // complexToFloat decodes the size, and the cast truncates toward zero, so
                    // 12.5px becomes 12.
                    sizes.put(ATTRS[i], (int) TypedValue.complexToFloat(value.data));
                }
            }
        } finally {
            // Returns the shared TypedArray even when reading throws.
            array.recycle();
        }
        return sizes;
    }
}
