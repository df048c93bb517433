/*
 * Tracks each touch to decide whether it is a horizontal swipe on a row. Once it is, the list
 * takes the events, stops its own press and scroll, and scrolls that row's SwipeMenuLayout with
 * the finger, settling it open or closed on release. At most one menu stays open, because touching
 * any other row closes it. The wrapping adapter puts every row view in a SwipeMenuLayout and
 * rebuilds its menu from the creator on each bind.
 */
package com.zenvator.widget.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView whose rows can be swiped left to show a menu built by a SwipeMenuCreator. The adapter
 * set here is wrapped so each row view sits in a SwipeMenuLayout; items and positions are the
 * adapter's own.
 */
public class SwipeMenuListView extends ListView {

    private SwipeMenuCreator menuCreator;
    private SwipeMenuLayout.OnMenuItemClickListener menuItemClickListener;

    /**
     * The horizontal distance in pixels the finger must exceed before a row swipe starts.
     */
    private final int touchSlop;
    private float downX, downY;
    /**
     * The touched row's scroll at ACTION_DOWN, so dragging an already open menu continues from
     * where it is.
     */
    private int startOffset;
    private boolean swiping;
    private SwipeMenuLayout touchedLayout;
    /**
     * The row whose menu was left open by the last swipe, or null.
     */
    private SwipeMenuLayout openLayout;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(SwipeMenuLayout.OnMenuItemClickListener listener) {
        this.menuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The list holds the wrapper, which returns the original adapter from getWrappedAdapter.
        super.setAdapter(adapter == null ? null : new MenuListAdapter(adapter));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // ACTION_DOWN is never intercepted, so buttons inside a row still get their press. The
        // first move that qualifies as a swipe takes the gesture from them.
        return handleSwipe(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean wasSwiping = swiping;
        if (handleSwipe(ev)) {
            // Only the first swiping event sends the cancel. When interception took the gesture,
            // swiping is already true and the children got their cancel from the framework.
            if (!wasSwiping) {
                // the list stops its own press and scroll once the row takes the gesture
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * @return true while a row is being swiped sideways
     */
    private boolean handleSwipe(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                int position = pointToPosition((int) downX, (int) downY);
                // pointToPosition gives an adapter position; subtracting the first visible
                // position turns it into a child index.
                View child = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
                touchedLayout = child instanceof SwipeMenuLayout ? (SwipeMenuLayout) child : null;
                // Touching any row other than the open one closes the open menu. Touching the open
                // row keeps it open for further dragging.
                if (openLayout != null && openLayout != touchedLayout) {
                    openLayout.close();
                    openLayout = null;
                }
                startOffset = touchedLayout == null ? 0 : touchedLayout.getScrollX();
                // DOWN is never consumed here. It may reach this method from both the intercept
                // and the touch handler, and repeating it changes nothing.
                return false;
            }
            case MotionEvent.ACTION_MOVE: {
                if (touchedLayout == null) {
                    return false;
                }
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                // Needs more than touchSlop of horizontal travel, and more horizontal than
                // vertical travel, so vertical list scrolls are left alone. Once set, swiping
                // holds until the finger lifts.
                if (!swiping && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                    swiping = true;
                }
                if (swiping) {
                    // Leftward moves give a negative dx and a larger offset; an open 300 px menu
                    // dragged 100 px right goes to 200.
                    touchedLayout.setOffset((int) (startOffset - dx));
                }
                return swiping;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    // Consuming the release keeps a swipe from also counting as a click on the
                    // row.
                    openLayout = touchedLayout.settle() ? touchedLayout : null;
                    return true;
                }
                return false;
            default:
                // Other actions, such as extra pointers, follow the current swipe state.
                return swiping;
        }
    }

    private class MenuListAdapter implements WrapperListAdapter {

        private final ListAdapter adapter;

        private MenuListAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SwipeMenuLayout layout;
            if (convertView instanceof SwipeMenuLayout) {
                layout = (SwipeMenuLayout) convertView;
                // The recycled layout's content view is handed to the wrapped adapter as its
                // convertView, so that adapter's own view recycling still works. View types pass
                // through unchanged, so the list recycles rows by the wrapped adapter's types.
                layout.setContentView(adapter.getView(position, layout.getContentView(), layout));
            } else {
                layout = new SwipeMenuLayout(getContext());
                layout.setContentView(adapter.getView(position, null, layout));
            }
            // With no creator, or an empty list from it, the menu has no width and settle never
            // opens it.
            List<SwipeMenuItem> items = menuCreator == null ? new ArrayList<SwipeMenuItem>()
                    : menuCreator.create(position, adapter.getItemViewType(position));
            layout.setMenu(position, items, menuItemClickListener);
            return layout;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Observers go to the wrapped adapter, so notifyDataSetChanged on the original adapter
            // refreshes this list.
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
