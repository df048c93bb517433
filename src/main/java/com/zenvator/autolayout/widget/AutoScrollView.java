/*
 * A ScrollView whose child gets AutoFrameParams, which fit because ScrollView is a FrameLayout,
 * and which passes through AutoLayoutUtils.adjustChild before being added.
 */
package com.zenvator.autolayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.zenvator.autolayout.AutoLayoutUtils;

public class AutoScrollView extends ScrollView {

    public AutoScrollView(Context context) {
        super(context);
    }

    public AutoScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public AutoFrameLayout.AutoFrameParams generateLayoutParams(AttributeSet attrs) {
        return new AutoFrameLayout.AutoFrameParams(getContext(), attrs);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // adjustChild runs before ScrollView's own check that it holds only one direct child, so
        // it also runs on a second child that super.addView then rejects.
        AutoLayoutUtils.adjustChild(child, params);
        super.addView(child, index, params);
    }

}
