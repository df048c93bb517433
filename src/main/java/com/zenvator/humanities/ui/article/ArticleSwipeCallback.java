package com.zenvator.humanities.ui.article;

import android.graphics.Canvas;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.f;

/**
 * Forwards moves and dismissals to an ItemTouchAdapter. Grids can drag in all four directions and
 * cannot swipe; lists drag vertically and swipe sideways.
 */
public class ArticleSwipeCallback extends f.f_2 {

    private final ItemTouchAdapter adapterCallbacks;

    private boolean longPressDragEnabled;

    public interface ItemTouchAdapter {
        void onItemDismiss(int position);
        boolean onItemMove(int fromPosition, int toPosition);
    }

    public interface ItemTouchViewHolder {
        void onItemSelected();
        void onItemClear();
    }

    public ArticleSwipeCallback(ItemTouchAdapter adapterCallbacks) {
        this.adapterCallbacks = adapterCallbacks;
    }

    public void setLongPressDragEnabled(boolean enabled) {
        this.longPressDragEnabled = enabled;
    }

    /**
     * Long-press drag stays off until setLongPressDragEnabled(true) is called.
     */
    @Override
    public boolean r() {
        return longPressDragEnabled;
    }

    @Override
    public boolean q() {
        return true;
    }

    @Override
    public int k(RecyclerView recyclerView, RecyclerView.c0 viewHolder) {
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            // up | down | left | right
            final int dragFlags = 15;
            final int swipeFlags = 0;
            return f.f_2.t(dragFlags, swipeFlags);
        } else {
            // up | down
            final int dragFlags = 3;
            // start | end
            final int swipeFlags = 48;
            return f.f_2.t(dragFlags, swipeFlags);
        }
    }

    @Override
    public boolean y(RecyclerView recyclerView,
                  RecyclerView.c0 source,
                  RecyclerView.c0 target) {
        // Items can only swap when l() matches on both holders. Returning false leaves the list
        // unchanged.
        if (source.l() != target.l()) {
            return false;
        }
        // The result of onItemMove is ignored, and the move is always reported as done.
        adapterCallbacks.onItemMove(source.j(), target.j());
        return true;
    }

    @Override
    public void B(RecyclerView.c0 viewHolder, int direction) {
        adapterCallbacks.onItemDismiss(viewHolder.j());
    }

    @Override
    public void u(Canvas c, RecyclerView recyclerView, RecyclerView.c0 viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            // swipe state
            if (actionState == 1) {
                // Alpha falls linearly with the swipe distance. A dX of 150 against an a width of
                // 300 gives 0.5, and a full-width swipe gives 0.
                final float alpha = 1.0f - Math.abs(dX) / (float) viewHolder.a.getWidth();
                viewHolder.a.setAlpha(alpha);
                viewHolder.a.setTranslationX(dX);
            } else {
                super.u(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
    }

    @Override
    public void A(RecyclerView.c0 viewHolder, int actionState) {
        // We only want the active item to change
        if (actionState != 0) {
            if (viewHolder instanceof ItemTouchViewHolder) {
                ItemTouchViewHolder itemViewHolder =
                        (ItemTouchViewHolder) viewHolder;
                itemViewHolder.onItemSelected();
            }
        }
        super.A(viewHolder, actionState);
    }

    @Override
    public void c(RecyclerView recyclerView, RecyclerView.c0 viewHolder) {
        super.c(recyclerView, viewHolder);
        // Resets the alpha set while swiping, so a reused holder does not come back faded.
        viewHolder.a.setAlpha(1.0f);
        if (viewHolder instanceof ItemTouchViewHolder) {
            ItemTouchViewHolder itemViewHolder =
                    (ItemTouchViewHolder) viewHolder;
            itemViewHolder.onItemClear();
        }
    }
}
