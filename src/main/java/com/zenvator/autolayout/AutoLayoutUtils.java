/*
 * Converts design px to device px and applies them to views. scale divides the shorter screen side
 * by DESIGN_WIDTH, so one factor serves both portrait and landscape. adjustChild walks the sizes
 * AutoLayoutParser stored in a child's layout params, scales each with scaleSize, and writes the
 * result to the params or the view. Display metrics are read on every call, so nothing is cached
 * and a configuration change takes effect at once.
 */
package com.zenvator.autolayout;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Scales design px, laid out for a screen DESIGN_WIDTH px wide, to the device's px.
 */
public class AutoLayoutUtils {
    private static final float DESIGN_WIDTH = 750f;

    private static float scale(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Example: a 1080 x 1920 screen gives 1080 / 750 = 1.44, so 100 design px become 144.
        return Math.min(metrics.widthPixels, metrics.heightPixels) / DESIGN_WIDTH;
    }

    /**
     * Design px to screen px; a non-zero size never shrinks to 0.
     */
    public static int scaleSize(Context context, int designPx) {
        int px = Math.round(designPx * scale(context));
        // At scale 0.48, design 1 rounds to 0 and is raised to 1, and design -1 rounds to 0 and
        // becomes -1, so negative margins keep their sign.
        return px == 0 && designPx != 0 ? (designPx > 0 ? 1 : -1) : px;
    }

    /**
     * Design px to screen px, for text sizes set with COMPLEX_UNIT_PX.
     */
    public static float scaledSize(Context context, float designPx) {
        // Unlike scaleSize, there is no rounding and no minimum, because text size accepts
        // fractions.
        return designPx * scale(context);
    }

    /**
     * A share of the screen's width, in percent, as px.
     */
    public static int scaleWidth(Context context, int percent) {
        // Multiplies before dividing, so 1080 * 33 / 100 gives 356, with the .4 truncated.
        return context.getResources().getDisplayMetrics().widthPixels * percent / 100;
    }

    public static int dp2px(Context context, int dp) {
        // Uses display density rather than design width: 16 dp at density 2.75 is 44 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * Adjusts a view that was inflated outside an Auto layout, from its own layout params.
     */
    public static void apply(View view) {
        // Reads the view's current params, so it changes nothing unless a parent has given the
        // view params that implement AutoLayoutAttrs.
        adjustChild(view, view.getLayoutParams());
    }

    /**
     * Sets the child's parsed sizes, scaled, on params (size, margins) and on the child (padding,
     * text size). Params without parsed sizes are left alone.
     */
    public static void adjustChild(View child, ViewGroup.LayoutParams params) {
        // Plain framework params carry no parsed sizes, so those children keep their XML values
        // unscaled.
        if (!(params instanceof AutoLayoutAttrs)) {
            return;
        }
        SparseIntArray sizes = ((AutoLayoutAttrs) params).getLayoutSizes();
        if (sizes == null) {
            return;
        }
        Context context = child.getContext();
        // keys ascend, so padding and layout_margin come before their single sides
        for (int i = 0; i < sizes.size(); i++) {
            int attr = sizes.keyAt(i);
            // Every entry, text size included, goes through scaleSize and is therefore rounded to
            // whole px.
            int px = scaleSize(context, sizes.valueAt(i));
            if (attr == android.R.attr.layout_width) {
                params.width = px;
            } else if (attr == android.R.attr.layout_height) {
                params.height = px;
            } else if (attr == android.R.attr.textSize) {
                // textSize is ignored for views that are not TextViews; Button and EditText are
                // TextViews and receive it.
                if (child instanceof TextView) {
                    ((TextView) child).setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
                }
            } else if (attr == android.R.attr.padding) {
                child.setPadding(px, px, px, px);
            } else if (attr == android.R.attr.paddingLeft) {
                // Only left and right are written here; start and end padding are not among the
                // parsed attributes.
                child.setPadding(px, child.getPaddingTop(), child.getPaddingRight(), child.getPaddingBottom());
            } else if (attr == android.R.attr.paddingTop) {
                child.setPadding(child.getPaddingLeft(), px, child.getPaddingRight(), child.getPaddingBottom());
            } else if (attr == android.R.attr.paddingRight) {
                child.setPadding(child.getPaddingLeft(), child.getPaddingTop(), px, child.getPaddingBottom());
            } else if (attr == android.R.attr.paddingBottom) {
                child.setPadding(child.getPaddingLeft(), child.getPaddingTop(), child.getPaddingRight(), px);
            } else if (params instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
                if (attr == android.R.attr.layout_margin) {
                    margins.setMargins(px, px, px, px);
                } else if (attr == android.R.attr.layout_marginLeft) {
                    margins.leftMargin = px;
                } else if (attr == android.R.attr.layout_marginTop) {
                    margins.topMargin = px;
                } else if (attr == android.R.attr.layout_marginRight) {
                    margins.rightMargin = px;
                } else if (attr == android.R.attr.layout_marginBottom) {
                    margins.bottomMargin = px;
                }
            }
        }
    }
}
