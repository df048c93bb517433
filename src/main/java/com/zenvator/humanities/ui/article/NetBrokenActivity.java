package com.zenvator.humanities.ui.article;

import com.zenvator.base.BaseActivity;
import com.zenvator.humanities.R;

/**
 * 网络异常提示界面
 */
public class NetBrokenActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_net_broken;
    }

    @Override
    protected void initViews() {
        setTitleResWithBack(R.string.net_broken_title, true);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setListeners() {

    }
}
