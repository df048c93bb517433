/*
 * Base activity that makes inflated layouts scale to the screen and paints its own status bar.
 * During inflation, onCreateView swaps nine standard containers for their Auto counterparts.
 * onCreate inflates the subclass layout and caches the window's content frame in contentGroup.
 * Unless the window floats, it then calls setStatusBarColor, which adds a bar-sized view to that
 * frame and pushes the layout down through updateStatusBarPadding. Before 5.0,
 * onWindowAttributesChanged keeps the translucent flag and that padding in step with fullscreen.
 * Every status bar method reads contentGroup, so setStatusBarColor must only run after onCreate
 * has set it.
 */
package com.zenvator.autolayout;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TabWidget;
import android.widget.TableRow;

import androidx.fragment.app.FragmentActivity;

import base.common.utils.StatusBarUtil;

import com.zenvator.autolayout.widget.AutoFrameLayout;
import com.zenvator.autolayout.widget.AutoGridView;
import com.zenvator.autolayout.widget.AutoLinearLayout;
import com.zenvator.autolayout.widget.AutoListView;
import com.zenvator.autolayout.widget.AutoRadioGroup;
import com.zenvator.autolayout.widget.AutoRelativeLayout;
import com.zenvator.autolayout.widget.AutoScrollView;
import com.zenvator.autolayout.widget.AutoTabWidget;
import com.zenvator.autolayout.widget.AutoTableRow;
import com.zenvator.library.R;

public abstract class AutoAppCompatActivity extends FragmentActivity {
    /**
     * Simple class names such as LinearLayout, computed once at class load; onCreateView compares
     * the inflater's tag name against each of them.
     */
    private static final String linearLayoutName = LinearLayout.class.getSimpleName();
    private static final String frameLayoutName = FrameLayout.class.getSimpleName();
    private static final String relativeLayoutName = RelativeLayout.class.getSimpleName();
    private static final String tabWidgetName = TabWidget.class.getSimpleName();
    private static final String listViewName = ListView.class.getSimpleName();
    private static final String gridViewName = GridView.class.getSimpleName();
    private static final String tableRowName = TableRow.class.getSimpleName();
    private static final String radioGroupName = RadioGroup.class.getSimpleName();
    private static final String scrollViewName = ScrollView.class.getSimpleName();
    /**
     * The window's content frame, android.R.id.content, which holds the inflated layout and the
     * status bar view. It is set once in onCreate and is null before that.
     */
    private ViewGroup contentGroup;

    /**
     * Adds the status bar height to the content's top padding when enable is true and removes it
     * when false, e.g. top 10 with a 24px bar becomes 34, then back to 10. Calls must alternate,
     * or the padding drifts by one bar height each time.
     */
    private void updateStatusBarPadding(boolean enable) {
        // Before onCreate sets contentGroup there is nothing to adjust, so window changes arriving
        // that early are ignored.
        if (contentGroup == null) return;

        // The bar view is hidden whenever the padding is taken away, so nothing stays drawn over
        // the top strip the padding had kept clear, and it is shown again when the padding
        // returns.
        View statusBarView = contentGroup.findViewById(R.id.status_bar_view);
        if (statusBarView != null) {
            statusBarView.setVisibility(enable ? View.VISIBLE : View.GONE);
        }
        // Child 0 is the inflated layout; the status bar view is appended after it by
        // setStatusBarColor.
        View contentView = contentGroup.getChildAt(0);
        if (contentView != null) {
            // The signed factor covers both directions in one expression: with a 24px bar, enable
            // gives top - (-24) and disable gives top - 24. setPaddingRelative keeps start and end
            // padding, so right-to-left layouts keep their side insets.
            int padding = StatusBarUtil.getStatusBarHeight(this);
            contentView.setPaddingRelative(contentView.getPaddingStart(),
                    contentView.getPaddingTop() - (enable ? -1 : 1) * padding,
                    contentView.getPaddingEnd(),
                    contentView.getPaddingBottom());
        }
    }

    /**
     * 设置状态栏的主题样式:true-亮色系;false-暗色系
     * 这只对6.0以上有效
     */
    public void setStatusBarLightMode(boolean lightTheme) {
        View decorView = getWindow().getDecorView();
        int visibility = decorView.getSystemUiVisibility();
        // Below 6.0 this does nothing. The OR and AND-NOT keep every other system UI flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The light flag asks the system for dark status bar icons to suit a light bar
            // background; clearing it brings back light icons.
            if (lightTheme) {
                decorView.setSystemUiVisibility(visibility | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                decorView.setSystemUiVisibility(visibility & (~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR));
            }
        }
    }

    /**
     * 设置状态栏背景颜色
     */
    public void setStatusBarColor(int statusBarResID) {
        Window window = this.getWindow();
        // From 5.0 on, the window draws a transparent bar and lays content out beneath it, so the
        // view added below supplies the visible color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // While FLAG_TRANSLUCENT_STATUS is set it overrides the bar color, and
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for setStatusBarColor to have any
            // effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            // This replaces the whole visibility mask rather than adding to it, so a
            // light-status-bar flag set earlier is lost; call setStatusBarLightMode after
            // setStatusBarColor.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else {
            // Before 5.0 only a translucent status bar is available; onWindowAttributesChanged
            // then keeps the padding in step with this flag.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // 添加状态栏view
        View statusBarView = contentGroup.findViewById(R.id.status_bar_view);
        // Reused by id, so repeated calls only change the background and never stack extra views.
        if (statusBarView == null) {
            statusBarView = new View(this);
            // The height comes from StatusBarUtil and is 0 when the system gives none; the view is
            // then empty and the padding change adds nothing.
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, StatusBarUtil.getStatusBarHeight(this));
            statusBarView.setLayoutParams(layoutParams);
            statusBarView.setId(R.id.status_bar_view);
            // Appended after the inflated layout, so the layout stays at index 0, where
            // updateStatusBarPadding looks for it.
            contentGroup.addView(statusBarView);
            // the content starts below it, whatever color it is given
            updateStatusBarPadding(true);
        }
        // statusBarResID is a resource id, such as a drawable or color resource, not an ARGB
        // value; later calls only swap this background.
        statusBarView.setBackgroundResource(statusBarResID);
    }

    /**
     * 获取缺省状态栏的drawable
     */
    protected int getBarColor() {
        // onCreate uses this for the first bar; subclasses return another drawable id to change
        // it.
        return R.drawable.yb_statusbar_background;
    }

    /**
     * Read once at the start of onCreate; the result decides whether setContentView runs before
     * contentGroup is looked up.
     */
    protected abstract int getContentLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layoutId = getContentLayoutId();
        // A layout id of 0 or less sets no content view, so the subclass can set one itself.
        if (layoutId > 0) {
            this.setContentView(layoutId);
        }
        // Looked up after setContentView, so the inflated layout is already child 0.
        contentGroup = getWindow().findViewById(Window.ID_ANDROID_CONTENT);
        // Floating windows, such as dialog-themed activities, keep the system status bar.
        if (!isFloating()) {
            setStatusBarColor(getBarColor());
        }
    }

    /**
     * True for a window that floats, such as a dialog-themed activity, which keeps the system
     * status bar.
     */
    public boolean isFloating() {
        return getWindow().isFloating();
    }

    @Override
    public View onCreateView(
            String name, Context context, AttributeSet attrs) {
        // The inflater uses a non-null view returned from here as it is. The Auto classes get the
        // same context and attributes, so the XML attributes still apply.
        ViewGroup autoView = null;
        // Only the exact short tag names match. Fully qualified or custom tags fall through to
        // normal inflation.
        if (name.equals(linearLayoutName)) {
            autoView = new AutoLinearLayout(context, attrs);
        } else if (name.equals(frameLayoutName)) {
            autoView = new AutoFrameLayout(context, attrs);
        } else if (name.equals(relativeLayoutName)) {
            autoView = new AutoRelativeLayout(context, attrs);
        } else if (name.equals(tabWidgetName)) {
            autoView = new AutoTabWidget(context, attrs);
        } else if (name.equals(listViewName)) {
            autoView = new AutoListView(context, attrs);
        } else if (name.equals(gridViewName)) {
            autoView = new AutoGridView(context, attrs);
        } else if (name.equals(tableRowName)) {
            autoView = new AutoTableRow(context, attrs);
        } else if (name.equals(radioGroupName)) {
            autoView = new AutoRadioGroup(context, attrs);
        } else if (name.equals(scrollViewName)) {
            autoView = new AutoScrollView(context, attrs);
        }
        if (null != autoView) {
            return autoView;
        } else {
            // Other tags, including fragment, go to FragmentActivity's normal handling.
            return super.onCreateView(name, context, attrs);
        }
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
        // Pre-5.0 only. Here FLAG_FULLSCREEN and FLAG_TRANSLUCENT_STATUS are kept mutually
        // exclusive. The padding changes only when the translucent flag actually toggles, which
        // keeps updateStatusBarPadding balanced.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            boolean fullScreen = (params.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
            boolean translucentStatus = (params.flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0;
            // Example: a window that gains FLAG_FULLSCREEN while translucent loses the translucent
            // bit and one bar height of padding; when fullscreen is cleared later, both the bit
            // and the padding come back.
            if (fullScreen) {
                if (translucentStatus) {
                    params.flags &= ~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                    updateStatusBarPadding(false);
                }
            } else {
                if (!translucentStatus) {
                    params.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                    updateStatusBarPadding(true);
                }
            }
        }
        // Called after the edits, so Activity's own handling passes on the adjusted flags rather
        // than the ones the caller set.
        super.onWindowAttributesChanged(params);
    }
}
