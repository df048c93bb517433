/*
 * A footer for the SmartRefreshLayout library that only swaps one centred text as the load-more
 * state changes. Once setNoMoreData(true) is called, the text stays on the no-more-data message:
 * state changes and finish results are ignored until setNoMoreData(false) restores the pull
 * prompt. The drag, colour and animation callbacks have nothing to update and are left empty.
 */
package com.zenvator.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshKernel;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;
import com.zenvator.autolayout.AutoLayoutUtils;
import com.zenvator.autolayout.widget.AutoLinearLayout;
import com.zenvator.library.R;

/**
 * Load-more footer that shows a status text.
 */
public class YbRefreshFooter extends AutoLinearLayout implements RefreshFooter {
    private TextView footerText;
    private boolean noMoreData;

    public YbRefreshFooter(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setMinimumHeight(AutoLayoutUtils.scaleSize(context, 100));
        footerText = new TextView(context);
        footerText.setText(R.string.srl_footer_pulling);
        addView(footerText, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public SpinnerStyle getSpinnerStyle() {
        // Translate makes the footer move with the content as it is dragged, rather than stay
        // fixed behind it.
        return SpinnerStyle.Translate;
    }

    @Override
    public void setPrimaryColors(int... colors) {
    }

    @Override
    public void onInitialized(RefreshKernel kernel, int height, int maxDragHeight) {
    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {
    }

    @Override
    public void onReleased(RefreshLayout refreshLayout, int height, int maxDragHeight) {
    }

    @Override
    public void onStartAnimator(RefreshLayout refreshLayout, int height, int maxDragHeight) {
    }

    @Override
    public int onFinish(RefreshLayout refreshLayout, boolean success) {
        // With no more data, the nothing-to-load message is kept rather than overwritten by the
        // result.
        if (!noMoreData) {
            footerText.setText(success ? R.string.srl_footer_finish : R.string.srl_footer_failed);
        }
        // The value is the duration the layout gives the finish display; 0 requests none.
        return 0;
    }

    @Override
    public void onHorizontalDrag(float percentX, int offsetX, int offsetMax) {
    }

    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }

    @Override
    public boolean autoOpen(int duration, float dragRate, boolean animationOnly) {
        return false;
    }

    @Override
    public boolean setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
        footerText.setText(noMoreData ? R.string.srl_footer_nothing : R.string.srl_footer_pulling);
        // true tells the layout that this footer handles the no-more-data state.
        return true;
    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
        // Skipped while noMoreData is set, so a state change cannot replace the nothing-to-load
        // text.
        if (noMoreData) {
            return;
        }
        switch (newState) {
            case None:
            case PullUpToLoad:
                footerText.setText(R.string.srl_footer_pulling);
                break;
            case ReleaseToLoad:
                footerText.setText(R.string.srl_footer_release);
                break;
            case LoadReleased:
            case Loading:
                footerText.setText(R.string.srl_footer_loading);
                break;
            // Any other state, such as the finish state reached after onFinish, leaves the text as
            // it is. The finished or failed message therefore stays until the state returns to
            // None.
            default:
                break;
        }
    }
}
