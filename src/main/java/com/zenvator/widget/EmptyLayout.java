/*
 * Placeholder that inflates view_empty into itself and shows either its normal empty view (image
 * plus text) or a network-broken view. Connectivity is read at construction and again on each
 * invalidate() call. Turning the check off with setCheckNetwork forces the normal view. Setters
 * change the text and the image visibility, and a click listener can be attached to the
 * network-broken view.
 */
package com.zenvator.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.ListUtils;

import com.zenvator.library.R;

/**
 * 用于无网络，无数据，无搜索结果的布局
 */
public class EmptyLayout extends LinearLayout {

	/** 缺省显示图标 */
	private ImageView imageView;
	/** 文本 */
	private TextView textView;
	/** 是否检测断网 */
	private boolean checkNetwork = true;
	/** 正常视图 */
	private View commonView;
	/** 断网视图 */
	private View netBrokenView;

	public EmptyLayout(Context context) {
        this(context, null);
    }
	
	public EmptyLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public EmptyLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		inflateView(context);
	}

	private void inflateView(Context context){
		LayoutInflater.from(context).inflate(R.layout.view_empty, this);
        commonView = findViewById(R.id.emptyCommon);
        imageView = findViewById(R.id.emptyImage);
		textView = findViewById(R.id.emptyText);
        netBrokenView = findViewById(R.id.emptyNetBroken);
		// Checked without regard to checkNetwork, whose field initializer has already set it to
		// true at this point.
		boolean isConnected = ListUtils.isNetworkAvailable(context);
        commonView.setVisibility(isConnected ? VISIBLE : GONE);
        netBrokenView.setVisibility(isConnected ? GONE : VISIBLE);
	}

    @Override
    public void invalidate() {
        super.invalidate();
        // The two views stay mutually exclusive: one is VISIBLE and the other GONE.
        if (checkNetwork) {
            boolean isConnected = ListUtils.isNetworkAvailable(getContext());
            commonView.setVisibility(isConnected ? VISIBLE : GONE);
            netBrokenView.setVisibility(isConnected ? GONE : VISIBLE);
        } else {
            commonView.setVisibility(VISIBLE);
            netBrokenView.setVisibility(GONE);
        }
    }
	
	public void setEmptyText(CharSequence text) {
        // Null falls back to the yb_no_data_msg string resource instead of clearing the text.
        if (text == null) {
            text = getContext().getString(R.string.yb_no_data_msg);
        }
		textView.setText(text);
	}
	
	public void setEmptyText(int resource) {
		textView.setText(resource);
	}
	
	/**
	 * 设置是否需要检测网络
	 */
	public void setCheckNetwork(boolean checkNetwork) {
		this.checkNetwork = checkNetwork;
        // Applies the new setting at once through the overridden invalidate().
        invalidate();
	}
	
	public void setEmptyImageVisibility(int visibility) {
		imageView.setVisibility(visibility);
	}

    public void setOnNetBrokenClickListener(View.OnClickListener listener) {
        // Only the network-broken view gets the listener; the normal view is not touched.
        netBrokenView.setOnClickListener(listener);
    }
}
