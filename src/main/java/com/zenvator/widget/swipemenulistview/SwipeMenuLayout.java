/*
 * Lays the content view across the full width and the menu buttons just past its right edge, then
 * reveals the menu by scrolling this view's own content sideways. scrollX 0 is closed, and scrollX
 * equal to the menu width is fully open. The list calls setContentView and setMenu on every bind
 * and drives setOffset, settle and close from touch events. A content view must be set before the
 * first measure.
 */
package com.zenvator.widget.swipemenulistview;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * One row of a SwipeMenuListView: the adapter's row view at full width with the menu buttons laid
 * out to its right. Scrolling the row sideways shows the menu.
 */
public class SwipeMenuLayout extends ViewGroup {

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenuItem menuItem);
    }

    private View contentView;
    private LinearLayout menuView;
    private int position;

    public SwipeMenuLayout(Context context) {
        super(context);
        menuView = new LinearLayout(context);
        menuView.setOrientation(LinearLayout.HORIZONTAL);
        addView(menuView);
    }

    public View getContentView() {
        return contentView;
    }

    public void setContentView(View view) {
        if (contentView != view) {
            if (contentView != null) {
                removeView(contentView);
            }
            contentView = view;
            // Index 0 puts the content before the menu, which the constructor added.
            addView(view, 0);
        }
    }

    /**
     * Rebuilds the buttons for the row at this position and closes the menu.
     */
    public void setMenu(int position, List<SwipeMenuItem> items, final OnMenuItemClickListener listener) {
        // Stored in the field because the click listeners read it at click time, so a recycled row
        // reports the position of its latest bind.
        this.position = position;
        menuView.removeAllViews();
        for (final SwipeMenuItem item : items) {
            TextView button = new TextView(getContext());
            button.setGravity(Gravity.CENTER);
            button.setText(item.getTitle());
            if (item.getTitleSize() > 0) {
                button.setTextSize(TypedValue.COMPLEX_UNIT_PX, item.getTitleSize());
            }
            button.setTextColor(item.getTitleColor());
            button.setBackground(item.getBackground());
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The menu is closed before the listener runs, so a listener that changes the
                    // data sees a closed row.
                    close();
                    if (listener != null) {
                        listener.onMenuItemClick(SwipeMenuLayout.this.position, item);
                    }
                }
            });
            menuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
        }
        // Closing here keeps a recycled row from showing the previous row's open menu.
        close();
    }

    /**
     * Shows this many pixels of the menu, kept between closed and fully open.
     */
    public void setOffset(int offset) {
        // With a 300 px menu, 400 becomes 300 and −20 becomes 0.
        scrollTo(Math.max(0, Math.min(offset, menuView.getMeasuredWidth())), 0);
    }

    /**
     * Opens the menu fully when more than half of it shows, else closes it.
     *
     * @return whether the menu is open
     */
    public boolean settle() {
        // The test is strict: with a 300 px menu, scrollX 160 opens it to 300 and 150 closes it. A
        // menu with no width never opens.
        boolean open = menuView.getMeasuredWidth() > 0 && getScrollX() > menuView.getMeasuredWidth() / 2;
        scrollTo(open ? menuView.getMeasuredWidth() : 0, 0);
        return open;
    }

    public void close() {
        scrollTo(0, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        LayoutParams params = contentView.getLayoutParams();
        // The content's own layout height, resolved against the list's height spec, decides the
        // row height; the width is forced to the full row.
        int heightSpec = getChildMeasureSpec(heightMeasureSpec, 0, params == null ? LayoutParams.WRAP_CONTENT : params.height);
        contentView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
        int height = contentView.getMeasuredHeight();
        // An unspecified width lets the menu take the sum of its button widths, and the exact
        // height makes the MATCH_PARENT buttons as tall as the content.
        menuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        contentView.layout(0, 0, width, height);
        // The menu starts at x = width, outside the visible area until the row is scrolled.
        menuView.layout(width, 0, width + menuView.getMeasuredWidth(), height);
    }
}
