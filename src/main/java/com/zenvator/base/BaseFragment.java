/*
 * Base fragment that inflates its layout once and reuses it, and tracks whether the soft keyboard
 * is showing. onCreateView registers the fragment as a layout listener on the window's content
 * panel. On the first call only, it inflates getLayoutId and then runs initViews, initData and
 * initListeners in that order. Later calls reuse the cached root view, detaching it from any old
 * parent first. onLayoutChange measures the content panel against the visible display frame and
 * tells keyboardListener only when the keyboard state flips. onDestroyView removes the layout
 * listener again.
 */
package com.zenvator.base;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.userconfig.UserConfig;

import com.zenvator.library.R;

/**
 * base for fragment
 */
public abstract class BaseFragment extends Fragment implements View.OnLayoutChangeListener {

    /**
     * root view
     */
    private View rootView;

    /**
     * content panel
     */
    private ViewGroup contentLayout;

    private UserConfig sessionStore;

    /**
     * Told from onLayoutChange only when keyboard visibility changes; while it is null, changes
     * are tracked but nobody is told.
     */
    private KeyboardListener keyboardListener;


    /**
     * Last reported keyboard state; it starts false, so a first layout with the keyboard hidden
     * reports nothing.
     */
    private boolean keyboardShown;

    /**
     * show toast
     *
     * @param message message.
     */
    public void showToast(String message) {
        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * set title,but here must define a root view,Annotation by="tvTitle"
     *
     * @param title title's resource id.
     */
    public void setTitle(int title) {
        // The layout must contain a TextView with id tvTitle, and this must run after
        // onCreateView, because findView returns null before the root view exists.
        TextView tvTitle = findView(R.id.tvTitle);
        tvTitle.setText(title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The listener is added on every onCreateView and removed in onDestroyView, so there is
        // one registration per view lifetime; a null container would throw here.
        contentLayout = container.getRootView().findViewById(android.R.id.content);
        contentLayout.addOnLayoutChangeListener(this);
        // Inflation and the three init hooks run once per fragment instance, so a view recreated
        // from the back stack keeps the widgets and state built the first time.
        if (rootView == null) {
            sessionStore = UserConfig.getInstance();
            rootView = inflater.inflate(getLayoutId(), container, false);
            initViews();
            initData();
            initListeners();
        }
        // 缓存的rootView需要判断是否已经被加过parent，
        // 如果有parent需要从parent删除，要不然会发生this rootView already has a parent的错误
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // stop listening for layout changes of the content panel
        contentLayout.removeOnLayoutChangeListener(this);
    }

    @Override
    public void onLayoutChange(View v, int l, int t, int r, int b, int oldl, int oldt,int oldr, int oldb) {
        // a place to do anything with the new size
        Rect visibleFrame = new Rect();
        // get the size
        contentLayout.getWindowVisibleDisplayFrame(visibleFrame);
        // The keyboard counts as shown when the visible frame ends above the panel's bottom, e.g.
        // frame bottom 1100 against panel bottom 1920 gives true.
        boolean isKeyboardShow = visibleFrame.bottom<contentLayout.getBottom();
        // Repeated layouts with the same state, such as scrolling or resizing, are dropped so
        // listeners see only transitions.
        if (keyboardShown == isKeyboardShow) {
            return;
        }
        keyboardShown = isKeyboardShow;
        if (keyboardListener!=null){
            keyboardListener.onKeyboardVisibilityChanged(isKeyboardShow);
        }
    }

    /**
     * find View by id
     *
     * @param id view id
     * @return view
     */
    public final <T extends View> T findView(int id) {
        if (rootView != null) {
            return rootView.findViewById(id);
        }
        // Null until the first onCreateView has inflated the layout.
        return null;
    }

    /**
     * @return the UserConfig to operate the data
     * Read only,once init skip
     */
    public UserConfig getSessionStore() {
        return sessionStore;
    }


    /**
     * init views
     */
    protected abstract void initViews();

    /**
     * init listenter
     */
    protected abstract void initListeners();

    /**
     * 绑定布局
     */
    protected abstract int getLayoutId();

    protected abstract void initData();
}
