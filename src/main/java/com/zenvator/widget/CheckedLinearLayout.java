/*
 * A layout that keeps a checked flag and starts it from android:checked in XML. It publishes the
 * flag as state_checked in its drawable state and tells one registered listener after each real
 * change. Setting the same value again neither refreshes nor notifies.
 */
package com.zenvator.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Checkable;

import com.zenvator.autolayout.widget.AutoLinearLayout;

/**
 * LinearLayout with a checked state (XML android:checked) that children show through
 * duplicateParentState, and that reports changes to the CheckedRadioGroup holding it.
 */
public class CheckedLinearLayout extends AutoLinearLayout implements Checkable {

    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};

    private boolean checked;
    private OnCheckedChangeWidgetListener onCheckedChangeWidgetListener;

    public CheckedLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reads only android:checked. No listener can be set yet, so the XML value is applied
        // without notifying anyone.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.checked});
        checked = a.getBoolean(0, false);
        a.recycle();
    }

    @Override
    public void setChecked(boolean checked) {
        if (this.checked != checked) {
            this.checked = checked;
            // The drawable state, and with it any child that duplicates the parent state, is
            // updated before the listener is told.
            refreshDrawableState();
            if (onCheckedChangeWidgetListener != null) {
                onCheckedChangeWidgetListener.onCheckedChanged(this, checked);
            }
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // The +1 leaves room for the appended state_checked entry.
        int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (checked) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    /**
     * Holds a single listener: a later call replaces it, and null stops notifications.
     */
    public void setOnCheckedChangeWidgetListener(OnCheckedChangeWidgetListener listener) {
        onCheckedChangeWidgetListener = listener;
    }

    public interface OnCheckedChangeWidgetListener {
        void onCheckedChanged(CheckedLinearLayout buttonView, boolean isChecked);
    }
}
