package com.zenvator.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.LinearLayout;

import com.zenvator.autolayout.widget.AutoLinearLayout;
import com.zenvator.library.R;

/**
 * This class is used to create a multiple-exclusion scope for a set of radio
 * buttons. Checking one radio button that belongs to a radio group unchecks any
 * previously checked radio button within the same group.
 * <p/>
 * The selection is identified by the unique id of the radio button as defined
 * in the XML layout, for instance:
 * <pre>
 * &lt;CheckedRadioGroup android:id="@+id/radio_group"&gt;
 *     &lt;CheckedLinearLayout android:id="@+id/radio_button1"
 *          android:layout_width="wrap_content"
 *          android:layout_height="wrap_content"
 *          android:checked="true" /&gt;
 *      &lt;CheckedLinearLayout android:id="@+id/radio_button2"
 *          android:layout_width="wrap_content"
 *          android:layout_height="wrap_content" /&gt;
 * &lt;/CheckedRadioGroup&gt;
 * </pre>
 *
 * @see CheckedLinearLayout
 */
public class CheckedRadioGroup extends AutoLinearLayout {
    // holds the checked id; the selection is empty by default
    private int checkedId = View.NO_ID;
    // tracks children radio buttons checked state
    private CheckedLinearLayout.OnCheckedChangeWidgetListener checkedChangeListener;
    // when true, checkedChangeListener discards events
    private boolean ignoreCheckChanges = false;
    // user-provided listener for CheckedLinearLayout selection changes
    private OnCheckedChangeListener checkedChangeCallback;
    /**
     * Installed as the real hierarchy listener. A listener set from outside is stored inside it
     * and called after the group's own handling.
     */
    private HierarchyChangeDelegate hierarchyListener;

    /**
     * <p>
     * Interface definition for a callback to be invoked when a radio button is checked.
     * </p>
     */
    public interface OnCheckedChangeListener {

        /**
         * <p>
         * Called when a checked radio button has changed.
         * </p>
         *
         * @param group     the group in which the checked radio button has changed
         * @param checkedId the unique identifier of the newly checked radio button.
         */
        void onCheckedChanged(CheckedRadioGroup group, int checkedId);
    }

    public CheckedRadioGroup(Context context){
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        // initListeners must run in every constructor, because setOnHierarchyChangeListener writes
        // into hierarchyListener.
        initListeners();
    }

    public CheckedRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        // retrieve selected radio button as requested by the user in the
        // XML layout file
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.CheckedRadioGroup, 0, 0);
        // NO_ID when checkedButton is absent, which leaves the selection empty.
        int value = attributes.getResourceId(R.styleable.CheckedRadioGroup_checkedButton, View.NO_ID);
        if (value != View.NO_ID) {
            checkedId = value;
        }

        // Orientation defaults to vertical, as in the other constructor.
        setOrientation(attributes.getInt(R.styleable.CheckedRadioGroup_android_orientation, LinearLayout.VERTICAL));

        attributes.recycle();
        initListeners();
    }

    /**
     * The callback fires on every call, even when the id is unchanged.
     */
    private void setCheckedId(int id) {
        checkedId = id;

        if (checkedChangeCallback != null) {
            checkedChangeCallback.onCheckedChanged(CheckedRadioGroup.this, checkedId);
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // A child added already checked takes over the selection. The previous one is unchecked
        // with change handling suppressed, so the handler does not make it the selection again.
        if (child instanceof CheckedLinearLayout) {
            final CheckedLinearLayout button = (CheckedLinearLayout) child;
            if (button.isChecked()) {
                ignoreCheckChanges = true;
                if (checkedId != View.NO_ID) {
                    setChildChecked(checkedId, false);
                }
                ignoreCheckChanges = false;
                setCheckedId(button.getId());
            }
        }

        // Attaching comes after the selection update, so the hierarchy listener gives the child
        // its change listener and any generated id only after setCheckedId has run.
        super.addView(child, index, params);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Params of any other type are converted by generateLayoutParams before the child is
        // attached.
        return p instanceof LayoutParams;
    }

    /**
     * <p>
     * Returns the identifier of the selected radio button in this group. Upon
     * empty selection, the returned value is {@link View#NO_ID}.
     * </p>
     *
     * @return the unique id of the selected radio button in this group
     */
    public int getCheckedId() {
        return checkedId;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // checks the appropriate radio button as requested in the XML file
        if (checkedId != View.NO_ID) {
            // Runs after every XML child has been added, so the chosen id can now be found. The
            // callback fires with it even if addView already reported the same id.
            ignoreCheckChanges = true;
            setChildChecked(checkedId, true);
            ignoreCheckChanges = false;
            setCheckedId(checkedId);
        }

    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        event.setClassName(CheckedRadioGroup.class.getName());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(CheckedRadioGroup.class.getName());
    }

    /**
     * <p>
     * Register a callback to be invoked when the checked radio button changes in this group.
     * </p>
     *
     * @param listener the callback to call on checked state change
     */
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        checkedChangeCallback = listener;
    }

    /**
     * The group's own listener stays installed and only the delegate is replaced, so passing null
     * removes just the outside listener.
     */
    @Override
    public void setOnHierarchyChangeListener(ViewGroup.OnHierarchyChangeListener listener) {
        // the user listener is delegated to our pass-through listener
        hierarchyListener.delegate = listener;

    }

    private void initListeners() {
        checkedChangeListener = new CheckedChangeHandler();

        hierarchyListener = new HierarchyChangeDelegate();
        super.setOnHierarchyChangeListener(hierarchyListener);
    }

    @Override
    protected AutoLinearLayout.LayoutParams generateDefaultLayoutParams() {
        return new CheckedRadioGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public CheckedRadioGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new CheckedRadioGroup.LayoutParams(getContext(), attrs);
    }

    // sets the checked state of the child CheckedLinearLayout with the given id
    private void setChildChecked(int id, boolean checked) {
        // findViewById searches the whole subtree, so a nested view with this id also matches;
        // matches that are not CheckedLinearLayout are ignored.
        View checkedView = findViewById(id);
        if (checkedView != null && checkedView instanceof CheckedLinearLayout) {
            ((CheckedLinearLayout) checkedView).setChecked(checked);
        }
    }

    /**
     * <p>
     * This set of layout parameters defaults the width and the height of the
     * children to {@link LayoutParams#WRAP_CONTENT} when they are not specified
     * in the XML file. Otherwise, this class uses the value read from the XML
     * file.
     * </p>
     */
    public static class LayoutParams extends AutoLinearLayout.AutoLinearParams {

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int w, int h) {
            super(w, h);
        }

        @Override
        protected void setBaseAttributes(TypedArray a, int widthAttr, int heightAttr) {
            // A missing layout_width or layout_height falls back to WRAP_CONTENT instead of the
            // framework's exception for an absent size.
            if (a.hasValue(widthAttr)) {
                width = a.getLayoutDimension(widthAttr, "layout_width");
            } else {
                width = WRAP_CONTENT;
            }
            if (a.hasValue(heightAttr)) {
                height = a.getLayoutDimension(heightAttr, "layout_height");
            } else {
                height = WRAP_CONTENT;
            }

        }
    }

    /**
     * <p>
     * Pass-through listener.
     * </p>
     */
    private class HierarchyChangeDelegate implements ViewGroup.OnHierarchyChangeListener {
        private ViewGroup.OnHierarchyChangeListener delegate;

        @Override
        public void onChildViewAdded(View parent, View child) {
            // Only direct CheckedLinearLayout children join the group; nested ones get no id and
            // no change listener.
            if (parent == CheckedRadioGroup.this && child instanceof CheckedLinearLayout) {
                int id = child.getId();
                // generates an id if it's missing
                if (id == View.NO_ID) {
                    // The selection is tracked by id, so every member needs one.
                    id = View.generateViewId();
                    child.setId(id);
                }
                ((CheckedLinearLayout) child).setOnCheckedChangeWidgetListener(checkedChangeListener);
            }

            // The outside listener sees every child, whether or not it joined the group.
            if (delegate != null) {
                delegate.onChildViewAdded(parent, child);
            }
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {
            // Detaches the handler; checkedId stays unchanged even if the removed child was the
            // selected one.
            if (parent == CheckedRadioGroup.this && child instanceof CheckedLinearLayout) {
                ((CheckedLinearLayout) child).setOnCheckedChangeWidgetListener(null);
            }

            if (delegate != null) {
                delegate.onChildViewRemoved(parent, child);
            }
        }
    }

    /**
     * <p>
     * Called by the CheckedLinearLayout when its checked state has changed. Sets the
     * selection to the CheckedLinearLayout which old state was unchecked, and dispatches
     * to the group's listener.
     * </p>
     */
    private class CheckedChangeHandler implements CheckedLinearLayout.OnCheckedChangeWidgetListener {
        @Override
        public void onCheckedChanged(CheckedLinearLayout buttonView, boolean
                isChecked) {
            // prevents from infinite recursion
            if (ignoreCheckChanges) {
                return;
            }

            // isChecked is not consulted: any change reported outside a suppressed section makes
            // the reporting button the selection. The flag keeps the unchecking of the previous
            // button, which calls back into this handler, from reselecting it.
            ignoreCheckChanges = true;
            if (checkedId != View.NO_ID) {
                setChildChecked(checkedId, false);
            }
            ignoreCheckChanges = false;

            int id = buttonView.getId();
            setCheckedId(id);
        }
    }
}
