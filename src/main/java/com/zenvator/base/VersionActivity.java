/*
 * Shows the installed version name and checks the server for a newer one when the button is
 * tapped. A VersionCheckRequest returns a VersionInfo. When rc is 1 or 2, UpdateApkAlertActivity
 * is opened with that VersionInfo; any other rc shows the server message. Failures show a toast
 * only for code 2001.
 */
package com.zenvator.base;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.model.VersionInfo;
import app.request.HttpRequestTask;
import app.net.version.VersionCheckRequest;

import com.zenvator.library.R;

public class VersionActivity extends BaseActivity {


    private TextView versionCodeView;

    private Button checkButton;

    @Override
    protected void setListeners() {
        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new request task is built on every tap, with the button's context.
                HttpRequestTask<VersionInfo> httpRequestTask = new VersionCheckRequest(v.getContext());
                httpRequestTask.setResultListener(
                        new HttpRequestTask.ResultListener<VersionInfo>() {
                            @Override
                            public void onFailure(String sysTime, String msg, int failureCode) {
                                // Other failure codes show nothing on this screen.
                                if (failureCode == 2001) {
                                    showShortToast(msg);
                                }
                            }

                            @Override
                            public void onSuccess(String sysTime, String msg, VersionInfo result) {
                                int rc = result.getRc();
                                // Both values lead to the alert, which treats 2 as a forced
                                // upgrade and 1 as optional.
                                if (rc == 1
                                        || rc == 2) {
                                    Intent intent = new Intent(VersionActivity.this, UpdateApkAlertActivity.class);
                                    intent.putExtra("versionBean", result);
                                    startActivity(intent);
                                } else {
                                    // 已经是最新版本
                                    showShortToast(msg);
                                }
                            }
                        });
                httpRequestTask.executeWithDialog(true);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_version;
    }

    @Override
    protected void initData() {
        // The version name comes from the session store.
        versionCodeView.setText(getString(R.string.yb_version_description_code, getSessionStore().getVersionName()));
    }

    @Override
    protected void initViews() {
        setTitleResWithBack(R.string.yb_version_description, true);
        versionCodeView = findViewById(R.id.tvVersionCode);
        checkButton = findViewById(R.id.btnCheckVersion);
    }

}
