/*
 * Connects an ItemTouchHelper to a list. Drag moves and swipe dismissals are forwarded to an
 * ItemTouchAdapter, and view holders that implement ItemTouchViewHolder are told when a drag or
 * swipe starts and ends. The layout manager decides what is allowed: grids can be dragged in four
 * directions with no swipe, while other layouts drag vertically and swipe horizontally. During a
 * swipe the row slides with the finger and fades, and clearView restores full opacity.
 */
package com.zenvator.humanities.ui.article;

import android.graphics.Canvas;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;

public class ArticleSwipeCallback extends ItemTouchHelper.Callback {

    private final ItemTouchAdapter adapterCallbacks;

    /**
     * False by default, so long-press dragging stays off until setLongPressDragEnabled(true) is
     * called.
     */
    private boolean longPressDragEnabled;

    /**
     * Implemented by the adapter that owns the data. It receives adapter positions, taken at the
     * moment of the move or swipe.
     */
    public interface ItemTouchAdapter {
        void onItemDismiss(int position);
        boolean onItemMove(int fromPosition, int toPosition);
    }

    /**
     * Optional for view holders; holders that do not implement it are simply not notified.
     */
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

    @Override
    public boolean isLongPressDragEnabled() {
        return longPressDragEnabled;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        // Swipe is always reported as enabled, but grids still cannot swipe because
        // getMovementFlags gives them no swipe flags.
        return true;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            // up | down | left | right
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            final int swipeFlags = 0;
            return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, swipeFlags);
        } else {
            // up | down
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            // start | end
            final int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
            return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, swipeFlags);
        }
    }

    @Override
    public boolean onMove(RecyclerView recyclerView,
                  RecyclerView.ViewHolder source,
                  RecyclerView.ViewHolder target) {
        // Items can only swap when getItemViewType() matches on both holders. Returning false leaves the list
        // unchanged.
        if (source.getItemViewType() != target.getItemViewType()) {
            return false;
        }
        // The boolean returned by onItemMove is not used. The move is reported as done whenever
        // the view types match.
        adapterCallbacks.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // The swipe direction is ignored. A swipe toward either start or end dismisses the item at
        // its current adapter position.
        adapterCallbacks.onItemDismiss(viewHolder.getAdapterPosition());
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            // swipe state
            if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                // Alpha falls linearly with the swipe distance. A dX of 150 against a width of
                // 300 gives 0.5, and a full-width swipe gives 0.
                final float alpha = 1.0f - Math.abs(dX) / viewHolder.itemView.getWidth();
                viewHolder.itemView.setAlpha(alpha);
                // In the swipe state the default drawing is skipped, so the view is moved and
                // faded here directly. Drags and other states still use the superclass drawing.
                viewHolder.itemView.setTranslationX(dX);
            } else {
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // We only want the active item to change
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            // The holder is notified only on a non-idle state, that is, when a drag or swipe
            // begins. The end of the gesture is handled in clearView.
            if (viewHolder instanceof ItemTouchViewHolder) {
                ItemTouchViewHolder itemViewHolder =
                        (ItemTouchViewHolder) viewHolder;
                itemViewHolder.onItemSelected();
            }
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Opacity is reset because onChildDraw lowers it during a swipe, and a recycled view would
        // otherwise stay faded.
        viewHolder.itemView.setAlpha(1.0f);
        if (viewHolder instanceof ItemTouchViewHolder) {
            ItemTouchViewHolder itemViewHolder =
                    (ItemTouchViewHolder) viewHolder;
            itemViewHolder.onItemClear();
        }
    }
}
