/*
 * Application class that gives the base application HomeActivity as its home screen and
 * LoginActivity as its login screen. It also turns logging off and supplies a fixed cache version
 * value; restartApp and onCreate only defer to the base class.
 */
package com.zenvator.humanities;

import android.app.Activity;

import com.zenvator.base.BaseApplication;
import com.zenvator.humanities.ui.login.LoginActivity;

public class YibaoApplication extends BaseApplication {

    @Override
    public Class<? extends Activity> getHomeActivityClass() {
        return HomeActivity.class;
    }

    @Override
    public Class<? extends Activity> getLoginActivityClass() {
        return LoginActivity.class;
    }

    @Override
    public void restartApp() {
        super.restartApp();
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    protected int getCacheVersion() {
        return 2131230931;
    }

    @Override
    protected boolean isLogEnabled() {
        return false;
    }
}
