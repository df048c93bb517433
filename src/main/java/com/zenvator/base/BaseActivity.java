/*
 * Base for activities that share a title bar and a fixed startup sequence. onCreate first checks
 * the login requirement: when a subclass requires login and the stored userId is empty, it
 * schedules finish and returns without building anything. Otherwise it calls initViews, initData
 * and setListeners in that order, so fields found in initViews are ready for the other two.
 * Helpers set the title text and the back button, then recompute the title's side margins from
 * which bar buttons are visible.
 */
package com.zenvator.base;

import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.userconfig.UserConfig;

import com.zenvator.autolayout.AutoAppCompatActivity;
import com.zenvator.autolayout.AutoLayoutUtils;
import com.zenvator.library.R;

/**
 * Activity基类 加入自动布局功能
 */
public abstract class BaseActivity extends AutoAppCompatActivity {

    private UserConfig sessionStore;
    /**
     * Created with the Looper of the thread that constructs the activity, the main thread, so
     * posted work runs there.
     */
    private Handler handler = new Handler();

    @Override
    protected int getContentLayoutId() {
        return getLayoutId();
    }

    public BaseApplication getBaseApplication() {
        // The cast fails with ClassCastException unless the app's Application class extends
        // BaseApplication.
        return (BaseApplication) getApplication();
    }

    public UserConfig getSessionStore() {
        return sessionStore;
    }

    /**
     * 根据左右按钮的显示与否来调整标题的边距
     */
    public void updateTitleMargin() {
        // Widths are in design units and are converted by scaleSize. Example: back shown
        // (138) plus tvLeft (84) gives 222 on the left, and tvRight alone gives 104 on the right.
        // Both margins take the larger value, 222, so the title stays centred.
        int leftWidth;
        // Both sides start at 20 units. ivRight adds 84 to whatever the right side holds, so
        // ivRight alone gives 104, the same as tvRight alone, and the two together give 188.
        int rightWidth = 20;
        View tvTitleBack = findViewById(R.id.tvTitleBack);
        if (tvTitleBack != null && tvTitleBack.getVisibility() == View.VISIBLE) {
            leftWidth = 138;
        } else {
            leftWidth = 20;
        }
        View tvLeft = findViewById(R.id.tvLeft);
        if (tvLeft != null && tvLeft.getVisibility() == View.VISIBLE) {
            leftWidth += 84;
        }
        View tvRight = findViewById(R.id.tvRight);
        if (tvRight != null && tvRight.getVisibility() == View.VISIBLE) {
            rightWidth = 104;
        }
        View ivRight = findViewById(R.id.ivRight);
        if (ivRight != null && ivRight.getVisibility() == View.VISIBLE) {
            rightWidth += 84;
        }
        TextView tvTitle = findViewById(R.id.tvTitle);
        if (tvTitle != null) {
            // The cast needs tvTitle's parent to be a RelativeLayout, or it throws
            // ClassCastException.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tvTitle.getLayoutParams();
            int size = AutoLayoutUtils.scaleSize(this, Math.max(leftWidth, rightWidth));
            layoutParams.setMarginStart(size);
            layoutParams.setMarginEnd(size);
            tvTitle.setLayoutParams(layoutParams);
        }
    }

    public void showLongToast(String text) {
        if (!TextUtils.isEmpty(text)) {
            Toast.makeText(this, text, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Unlike the String overloads there is no empty check; the resource id goes straight to Toast.
     */
    public void showShortToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    public void showShortToast(String text) {
        if (!TextUtils.isEmpty(text)) {
            Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
        }
    }

    public void setTitleResWithBack(int titleRes, boolean showBack) {
        setTitleWithBack(getString(titleRes), showBack);
    }

    public void setTitleWithBack(String title, boolean showBack) {
        TextView tvTitle = findViewById(R.id.tvTitle);
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
        View tvTitleBack = findViewById(R.id.tvTitleBack);
        if (tvTitleBack != null) {
            if (showBack) {
                tvTitleBack.setVisibility(View.VISIBLE);
            } else {
                tvTitleBack.setVisibility(View.GONE);
            }
            tvTitleBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }

        // Runs after the back button's visibility has been set, so the margin calculation sees the
        // new state.
        updateTitleMargin();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionStore = UserConfig.getInstance();
        // Both conditions must hold; subclasses that return false from isLoginRequired skip the
        // userId lookup.
        if (isLoginRequired() && TextUtils.isEmpty(sessionStore.getString("userId"))) {
            // finish is posted, so it runs after onCreate returns. The return then skips
            // initViews, initData and setListeners, which leaves subclass view fields unset.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
            return;
        }
        initViews();
        initData();
        setListeners();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Called on every key press, so the hardware volume keys control the music stream while
        // this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // 拦截音量键事件
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            // Volume keys skip the superclass handling and are reported as not consumed here.
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * The default requires a stored userId; override it to return false for screens that open
     * without login.
     */
    protected boolean isLoginRequired() {
        return true;
    }

    protected abstract int getLayoutId();

    /**
     * 初始化各View
     */
    protected abstract void initViews();

    /**
     * 初始化业务数据
     */
    protected abstract void initData();

    /**
     * 设置监听器
     */
    protected abstract void setListeners();

}
