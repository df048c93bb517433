/*
 * Shows the user's avatar and name from the session store. Tapping a row opens the profile, stored
 * articles, own articles or settings screen. initViews binds the views, initListeners routes the
 * four rows to this fragment, and onClick picks the screen by comparing the tapped view's
 * identity.
 */
package com.zenvator.humanities.mine;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.BitmapUtils;

import com.zenvator.base.BaseFragment;
import com.zenvator.humanities.R;
import com.zenvator.humanities.ui.article.ArticleMyStoreActivity;
import com.zenvator.humanities.ui.article.MyArticleActivity;
import com.zenvator.humanities.ui.center.MyProfileActivity;
import com.zenvator.humanities.ui.center.SettingActivity;

/**
 * 我的界面
 */

public class MineFragment extends BaseFragment implements View.OnClickListener {

    private LinearLayout profileLayout;
    private ImageView avatarView;
    private TextView nameView;
    private View storeView;
    private View articleView;
    private View settingView;

    @Override
    protected void initViews() {
        setTitle(2131689668);
        profileLayout = findView(R.id.view_profile);
        avatarView = findView(R.id.image_avatar);
        nameView = findView(R.id.text_name);
        storeView = findView(R.id.view_store);
        articleView = findView(R.id.view_my_article);
        settingView = findView(R.id.view_setting);
    }

    @Override
    public void onClick(View view) {
        // Views are matched by reference, so any other view passed in here is ignored.
        if (view == profileLayout) {
            startActivity(new Intent(getActivity(), MyProfileActivity.class));
        } else if (view == storeView) {
            startActivity(new Intent(getActivity(), ArticleMyStoreActivity.class));
        } else if (view == articleView) {
            startActivity(new Intent(getActivity(), MyArticleActivity.class));
        } else if (view == settingView) {
            startActivity(new Intent(getActivity(), SettingActivity.class));
        }
    }

    @Override
    protected void initListeners() {
        profileLayout.setOnClickListener(this);
        storeView.setOnClickListener(this);
        articleView.setOnClickListener(this);
        settingView.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The avatar is reloaded on every resume, while the name is read only in initData. So only
        // the picture follows later changes to the session value while the fragment stays alive.
        BitmapUtils.loadImage(avatarView, getSessionStore().getString("userAvatar"),
                2131231008);
    }

    @Override
    protected void initData() {
        nameView.setText(getSessionStore().getString("userName"));
    }

    @Override
    protected int getLayoutId() {
        return 2131492954;
    }
}
