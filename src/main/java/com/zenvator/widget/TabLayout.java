/*
 * Builds one tab per adapter page inside a horizontal LinearLayout, each tab a FrameLayout holding
 * a title and a small red dot. Three lists are kept: titles and dots parallel to the tabs and
 * rebuilt every time, plus the unread indices, which outlive rebuilds. Page changes from the pager
 * recolour the tabs and scroll the chosen one to the middle, and a tap on a tab moves the pager.
 * setupWithViewPager must run first, since populateTabs reads the stored pager.
 */
package com.zenvator.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Scrollable tab strip for a ViewPager: one tab per page titled by getPageTitle, each with a red
 * unread dot. The tabs are rebuilt whenever the adapter's data changes; the dots keep their state
 * by tab index.
 */
public class TabLayout extends HorizontalScrollView {

    private LinearLayout tabStrip;
    private ViewPager viewPager;
    private List<TextView> tabViews = new ArrayList<>();
    private List<View> dotViews = new ArrayList<>();
    /**
     * These are indices, not views, so an unread mark set before the tabs exist, or kept across a
     * data change, is shown when populateTabs builds that tab.
     */
    private List<Integer> unreadTabs = new ArrayList<>();

    private DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Fires on the adapter's notifyDataSetChanged and rebuilds every tab from the new
            // count and titles.
            populateTabs();
        }
    };

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabStrip = new LinearLayout(context);
        tabStrip.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabStrip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setupWithViewPager(ViewPager pager) {
        viewPager = pager;
        PagerAdapter adapter = pager.getAdapter();
        // The adapter has to be attached to the pager before this call. With none, no observer is
        // registered and the strip stays empty.
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        populateTabs();
    }

    public void setTabUnreadVisible(boolean visible, int tabIndex) {
        // Integer.valueOf makes this remove by value, whereas remove(int) would drop the element
        // at that list position. Removing first keeps each index in the list at most once.
        unreadTabs.remove(Integer.valueOf(tabIndex));
        if (visible) {
            unreadTabs.add(tabIndex);
        }
        // An index that has no tab yet is only recorded.
        if (tabIndex >= 0 && tabIndex < dotViews.size()) {
            dotViews.get(tabIndex).setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public boolean isTabUnreadVisible(int tabIndex) {
        return unreadTabs.contains(tabIndex);
    }

    private void populateTabs() {
        tabStrip.removeAllViews();
        tabViews.clear();
        dotViews.clear();
        PagerAdapter adapter = viewPager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < count; i++) {
            FrameLayout tab = new FrameLayout(getContext());
            TextView titleView = new TextView(getContext());
            titleView.setText(adapter.getPageTitle(i));
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            titleView.setGravity(Gravity.CENTER);
            titleView.setPadding((int) (14 * density), 0, (int) (14 * density), 0);
            tab.addView(titleView, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

            View dot = new View(getContext());
            GradientDrawable dotShape = new GradientDrawable();
            dotShape.setShape(GradientDrawable.OVAL);
            dotShape.setColor(Color.RED);
            dot.setBackground(dotShape);
            // At density 2 the dot is 12 px square, placed 16 px from the top and 12 px from the
            // tab's end edge. The title padding is 28 px on each side.
            FrameLayout.LayoutParams dotParams = new FrameLayout.LayoutParams((int) (6 * density), (int) (6 * density), Gravity.TOP | Gravity.END);
            dotParams.topMargin = (int) (8 * density);
            dotParams.rightMargin = (int) (6 * density);
            dot.setVisibility(unreadTabs.contains(i) ? View.VISIBLE : View.GONE);
            tab.addView(dot, dotParams);

            // A per-tab copy, so each click listener moves the pager to its own page.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            tabStrip.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            tabViews.add(titleView);
            dotViews.add(dot);
        }
        // Rebuilt tabs start uncoloured, so the current page is selected again to colour its tab
        // and scroll to it.
        selectTab(viewPager.getCurrentItem());
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabViews.size(); i++) {
            tabViews.get(i).setTextColor(i == position ? Color.rgb(0xE0, 0x4A, 0x3F) : Color.DKGRAY);
        }
        if (position >= 0 && position < tabViews.size()) {
            View tab = tabStrip.getChildAt(position);
            // Centres the tab. With a 400 px wide view, a tab at left 500 that is 100 wide scrolls
            // to 500 − 150 = 350; the scroll view keeps the value within its scroll range.
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
    }
}
