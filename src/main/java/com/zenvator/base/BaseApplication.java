/*
 * Process-wide application object that tracks live activities and services, keeps a lazily created
 * UserConfig, and installs itself as the default uncaught-exception handler. Activities enter the
 * activities list in onActivityCreated and leave it in onActivityDestroyed, and the finish and
 * restart helpers walk that list under the shared lock. Pending HttpRequestTasks tied to an
 * activity run when it resumes and are dropped when it is destroyed. Subclasses name the home and
 * login activity classes used by isMainActivityOpen and restartApp.
 */
package com.zenvator.base;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.widget.Toast;

import androidx.multidex.MultiDexApplication;

import app.request.HttpRequestTask;
import app.userconfig.UserConfig;
import app.util.Logger;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.listener.DefaultRefreshFooterCreator;
import com.scwang.smart.refresh.layout.listener.DefaultRefreshHeaderCreator;
import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.zenvator.library.R;
import com.zenvator.widget.YbRefreshFooter;
import com.zenvator.widget.YbRefreshHeader;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseApplication extends MultiDexApplication implements android.app.Application.ActivityLifecycleCallbacks, Thread.UncaughtExceptionHandler {
    private List<Activity> activities = new ArrayList<Activity>();
    private List<Service> services = new ArrayList<>();
    /**
     * Requests held per activity context: onActivityResumed runs and removes the matching ones,
     * and onActivityDestroyed removes them without running them.
     */
    private List<HttpRequestTask> pendingTasks = new ArrayList<>();
    private UserConfig dataStore;
    /**
     * The handler that was installed before this one, kept so that crashes can be passed on to it.
     */
    private Thread.UncaughtExceptionHandler defaultExceptionHandler;
    /**
     * Created in onCreate on the main thread; exitAfterToast needs onCreate to have run first.
     */
    private Handler handler;
    public static String packageName;
    private static BaseApplication instance;
    //支持多线程同步
    public final static Object lock = new Object();

    static {
        //设置全局的Header构建器
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(new DefaultRefreshHeaderCreator() {
            @Override
            public RefreshHeader createRefreshHeader(Context context, RefreshLayout layout) {
                // Runs each time a SmartRefreshLayout builds its default header. The creators are
                // registered when this class loads, which happens before any activity exists.
                layout.setPrimaryColorsId(R.color.colorPrimary, android.R.color.white);
                return new YbRefreshHeader(context);
            }
        });
        //设置全局的Footer构建器
        SmartRefreshLayout.setDefaultRefreshFooterCreator(new DefaultRefreshFooterCreator() {
            @Override
            public RefreshFooter createRefreshFooter(Context context, RefreshLayout layout) {
                return new YbRefreshFooter(context);
            }
        });
    }

    public static synchronized BaseApplication getInstance() {
        return instance;
    }

    public void exitAfterToast(final int exitCode, int toastId) {
        Toast.makeText(this, toastId, Toast.LENGTH_SHORT).show();
        // The exit runs 1000 ms after the toast is shown, on the main thread. exitCode 0 kills the
        // process; any other value only finishes activities and stops services.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                exitApp(exitCode);
            }
        }, 1000);
    }

    /**
     * 结束除与指定Activity同类之外的所有Activity
     */
    public void finishOtherActivities(Activity exceptActivity) {
        synchronized (lock) { // 只允许一个线程访问此代码段（同步）
            for (Activity activity : activities) {
                // Matches by class, so every open instance of exceptActivity's class survives, not
                // only exceptActivity itself; exceptActivity must be non-null.
                if (exceptActivity.getClass() == activity.getClass()) {
                    continue;
                }
                activity.finish();
            }
        }
    }

    public void exitApp(final int exitCode) {
        finishAllActivities();
        // A nonzero code stops here, leaving the process alive with its activities finishing and
        // its services stopped.
        if (exitCode == 0) {
            unregisterActivityLifecycleCallbacks(this);
            Process.killProcess(Process.myPid());
            System.exit(0);
        }
    }

    public UserConfig getDataStore() {
        // Created and initialised on the first call, with logging set by isLogEnabled; later calls
        // return the same instance without calling init again.
        if (dataStore == null) {
            dataStore = UserConfig.getInstance();
            dataStore.init(this, isLogEnabled());
        }
        return dataStore;
    }

    public boolean isMainActivityOpen() {
        // 只允许一个线程访问此代码段（同步）
        synchronized (lock) {
            for (Activity activity : activities) {
                // An exact class comparison, so an activity that subclasses the home class does
                // not count.
                if (getHomeActivityClass() == activity.getClass()) {
                    return true;
                }
            }
        }
        return false;
    }

    public void restartApp() {
        UserConfig config = getDataStore();
        config.clearUserData();
        synchronized (lock) {
            for (Activity act : activities) {
                act.finish();
            }
            activities.clear();
        }
        Intent intent = new Intent(this, getLoginActivityClass());
        // Starting an activity from the application context needs FLAG_ACTIVITY_NEW_TASK, since
        // there is no calling activity task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

        for (Service service : services) {
            service.stopSelf();
        }
        services.clear();
    }

    /**
     * 终止所有Activity和Service
     */
    public void finishAllActivities() {
        // 只允许一个线程访问此代码段（同步）
        synchronized (lock) {
            for (Activity act : activities) {
                act.finish();
            }
            // Clearing the list now means that later onActivityDestroyed calls for these
            // activities remove nothing.
            activities.clear();

            for (Service service : services) {
                service.stopSelf();
            }
            services.clear();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (!pendingTasks.isEmpty()) {
            // Matches are collected first and removed afterwards, because removing inside the
            // for-each would throw ConcurrentModificationException.
            List<HttpRequestTask> matchedTasks = new ArrayList<>();
            for (HttpRequestTask task : pendingTasks) {
                if (task.getContext().equals(activity)) {
                    matchedTasks.add(task);
                }
            }
            pendingTasks.removeAll(matchedTasks);
        }
        activities.remove(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (!pendingTasks.isEmpty()) {
            // Only the first matching task gets true. Example: with tasks A, B and C, where A and
            // C belong to this activity, A runs with true and C with false; both are removed and B
            // stays queued.
            boolean isFirst = true;
            List<HttpRequestTask> matchedTasks = new ArrayList<>();
            for (HttpRequestTask task : pendingTasks) {
                if (task.getContext().equals(activity)) {
                    task.executeWithDialog(isFirst);
                    isFirst = false;
                    matchedTasks.add(task);
                }
            }
            pendingTasks.removeAll(matchedTasks);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        getDataStore();
        packageName = getPackageName();
        getCacheVersion();
        // The previous default handler is saved before this one replaces it.
        defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        handler = new Handler();
        registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // handleCrash returns true on both of its paths, so this always takes the second branch:
        // it waits 1000 ms while the toast thread runs, then exitApp(0) finishes everything and
        // kills the process.
        if (!handleCrash(e) && defaultExceptionHandler != null) {
            defaultExceptionHandler.uncaughtException(t, e);
        } else {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e1) {
                Logger.logException(e1);
            }
            exitApp(0);
        }
    }

    protected boolean isLogEnabled() {
        return false;
    }

    protected int getCacheVersion() {
        return 0;
    }

    private boolean handleCrash(Throwable ex) {
        // A null throwable returns true without showing a toast.
        if (ex == null)
            return true;
        new Thread() {
            public void run() {
                // Toast needs a Looper on the thread that creates it, so this new thread prepares
                // one and then loops to process the toast's messages; loop does not return.
                Looper.prepare();
                Toast.makeText(BaseApplication.this, R.string.yb_app_exception_exit_toast, Toast.LENGTH_LONG).show();
                Looper.loop();
            }
        }.start();
        ex.printStackTrace();
        return true;
    }

    public abstract Class<? extends Activity> getHomeActivityClass();

    public abstract Class<? extends Activity> getLoginActivityClass();
}
