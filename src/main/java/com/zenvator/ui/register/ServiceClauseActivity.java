/*
 * Static screen showing the service-terms layout under a titled bar with a back button; it has no
 * data or listeners and is reachable without logging in.
 */
package com.zenvator.ui.register;

import com.zenvator.base.BaseActivity;
import com.zenvator.library.R;

public class ServiceClauseActivity extends BaseActivity {
    @Override
    protected void initViews() {
        setTitleResWithBack(R.string.yb_register_service_clause, true);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setListeners() {

    }

    @Override
    protected boolean isLoginRequired() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_service_clause;
    }

}
