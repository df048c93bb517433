/*
 * A pull-to-refresh header for SmartRefreshLayout that inflates its own layout into itself. The
 * layout drives it through the RefreshHeader callbacks. onStateChanged sets the label for each
 * drag and refresh state, and onStartAnimator starts the icon's frame animation. onFinish stops
 * the animation and shows the result. On success, the last-update time is refreshed too. Callbacks
 * for moving, releasing, horizontal drag and colours do nothing.
 */
package com.zenvator.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.DateUtils;

import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshKernel;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;
import com.zenvator.autolayout.widget.AutoLinearLayout;
import com.zenvator.library.R;

public class YbRefreshHeader extends AutoLinearLayout implements RefreshHeader {
    private TextView headerText;
    private TextView headerTime;
    private AnimationDrawable loadingAnimation;

    public YbRefreshHeader(Context context) {
        this(context, null);
    }

    public YbRefreshHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors delegate here, so initViews runs exactly once, whether the view is
     * built in code or inflated from XML.
     */
    public YbRefreshHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.autolist_header, this);
        headerText = findViewById(R.id.header_text);
        headerTime = findViewById(R.id.header_time);
        // This first shows the time the header was created, until a successful refresh replaces
        // it.
        headerTime.setText(getResources().getString(R.string.srl_header_update,
            DateUtils.formatRelativeTime(System.currentTimeMillis(), true)));
        ImageView loadingImage = findViewById(R.id.header_icon);
        // The header_icon drawable in the layout must be an AnimationDrawable, or this cast
        // throws.
        loadingAnimation = (AnimationDrawable) loadingImage.getDrawable();
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setPrimaryColors(int... colors) {

    }

    @Override
    public void onInitialized(RefreshKernel kernel, int extendHeight, int maxDragHeight) {

    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {

    }

    @Override
    public void onReleased(RefreshLayout refreshLayout, int height, int maxDragHeight) {

    }

    // Starts the loading animation
    @Override
    public void onStartAnimator(RefreshLayout refreshLayout, int height, int maxDragHeight) {
        loadingAnimation.start();
    }

    @Override
    public int onFinish(RefreshLayout refreshLayout, boolean success) {
        loadingAnimation.stop();
        // On failure the update time keeps its previous value, so it always shows the last
        // successful refresh.
        if (success) {
            headerText.setText(R.string.srl_header_finish);
            headerTime.setText(getResources().getString(R.string.srl_header_update,
                DateUtils.formatRelativeTime(System.currentTimeMillis(), true)));
        } else {
            headerText.setText(R.string.srl_header_failed);
        }
        // The return value is how many milliseconds the layout waits before closing the header; 0
        // closes it at once.
        return 0;
    }

    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }

    @Override
    public void onHorizontalDrag(float percentX, int offsetX, int offsetMax) {

    }

    @Override
    public boolean autoOpen(int duration, float dragRate, boolean animationOnly) {
        return false;
    }

    @Override
    public SpinnerStyle getSpinnerStyle() {
        // Translate moves the header down together with the content instead of stretching it.
        return SpinnerStyle.Translate;
    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
        // None shares the pulling text, so the label is reset when the header returns to rest;
        // states not listed here keep their current text.
        switch (newState) {
            case None:
            case PullDownToRefresh:
                headerText.setText(R.string.srl_header_pulling);
                break;
            case ReleaseToRefresh:
                headerText.setText(R.string.srl_header_release);
                break;
            case Refreshing:
            case RefreshReleased:
                headerText.setText(R.string.srl_header_refreshing);
                break;
            case Loading:
                headerText.setText(R.string.srl_header_loading);
                break;
            case ReleaseToTwoLevel:
                headerText.setText(R.string.srl_header_secondary);
                break;
            default:
                break;
        }
    }
}
