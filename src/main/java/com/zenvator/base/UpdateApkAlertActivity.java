/*
 * Floating, dialog-style activity that announces a new version. initViews reads the theme's window
 * enter and exit animations and sets up the shared dialog layout with a title and two buttons.
 * initData builds the message from the VersionInfo extra, with a prefix that depends on whether rc
 * is 2. The positive button opens UpdateApkActivity with the same VersionInfo, and the negative
 * button exits the app on a forced upgrade; both then close the dialog. onNewIntent refreshes the
 * text when the activity receives a new intent.
 */
package com.zenvator.base;

import android.content.Intent;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import app.model.VersionInfo;

import com.zenvator.library.R;

public class UpdateApkAlertActivity extends BaseActivity implements View.OnClickListener {

    private int enterAnim;
    private int exitAnim;

    private TextView contentView;
    private Button negativeButton;
    private Button positiveButton;

    private VersionInfo versionBean;


    @Override
    protected boolean isLoginRequired() {
        return false;
    }

    @Override
    protected void setListeners() {
        negativeButton.setOnClickListener(this);
        positiveButton.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_common;
    }

    @Override
    protected void initData() {
        versionBean = (VersionInfo) getIntent().getSerializableExtra("versionBean");
        // if force upgrade
        String content = getString(versionBean.getRc() == 2 ? R.string.yb_new_version_type_103_content : R.string.yb_new_version_type_other_content)
                + versionBean.getVersionDesc().replace("|", "\n");
        contentView.setText(content);
    }

    @Override
    protected void initViews() {
        // The lookup takes two steps: the theme's windowAnimationStyle resource, then its enter
        // and exit animations, each 0 when missing.
        TypedArray typedArray = getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowAnimationStyle});
        int windowAnimationStyleResId = typedArray.getResourceId(0, 0);
        typedArray.recycle();
        typedArray = getTheme().obtainStyledAttributes(windowAnimationStyleResId, new int[]{
                android.R.attr.windowEnterAnimation, android.R.attr.windowExitAnimation});
        enterAnim = typedArray.getResourceId(0, 0);
        exitAnim = typedArray.getResourceId(1, 0);
        typedArray.recycle();
        TextView tvTitle = findViewById(R.id.tv_title);
        contentView = findViewById(R.id.tv_content);

        View buttonLayout = findViewById(R.id.llayoutButtom);
        negativeButton = findViewById(R.id.b_negative);
        positiveButton = findViewById(R.id.b_positive);
        View vLine = findViewById(R.id.v_line);

        tvTitle.setText(R.string.yb_new_version);
        negativeButton.setText(R.string.yb_cancel);
        positiveButton.setText(R.string.yb_apk_update_content_to_update);
        buttonLayout.setVisibility(View.VISIBLE);
        positiveButton.setVisibility(View.VISIBLE);
        negativeButton.setVisibility(View.VISIBLE);
        vLine.setVisibility(View.VISIBLE);

        positiveButton.setBackgroundResource(R.drawable.yb_dialog_right_button_press);
        // 宽和高自适应内容
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // The attributes object is changed in place, so the window wraps its content like a
        // dialog.
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;

    }

    @Override
    public void finish() {
        super.finish();
        // The theme's enter and exit animations are applied to every close, whichever button
        // caused it.
        overridePendingTransition(enterAnim, exitAnim);
    }

    @Override
    public void onBackPressed() {
        // negative
        negativeButton.performClick();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.b_negative) {
            if (versionBean.getRc() == 2) {
                getBaseApplication().exitAfterToast(0, R.string.yb_version_low_toast);
            }
        } else if (v.getId() == R.id.b_positive) {
            Intent intent = new Intent(UpdateApkAlertActivity.this, UpdateApkActivity.class);
            intent.putExtra("versionBean", versionBean);
            startActivity(intent);
        }
        // Both buttons close the dialog; on the positive path UpdateApkActivity has already been
        // started.
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come first so initData reads the new VersionInfo; the views from
        // initViews are reused.
        setIntent(intent);
        initData();
    }

    @Override
    public boolean isFloating() {
        // Reports true to BaseActivity's isFloating.
        return true;
    }

}
