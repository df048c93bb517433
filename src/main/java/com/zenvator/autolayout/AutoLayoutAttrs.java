package com.zenvator.autolayout;

import android.util.SparseIntArray;

/**
 * Layout params that keep the design sizes AutoLayoutParser read from a child's XML.
 */
public interface AutoLayoutAttrs {

    /**
     * Design px values keyed by the android attribute id, or null when nothing was parsed.
     */
    SparseIntArray getLayoutSizes();
}
