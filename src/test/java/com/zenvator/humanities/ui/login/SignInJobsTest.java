/*
 * Drives sign-in, registration, password reset, profile confirmation and session handling against
 * the stub server, one screen flow per test. Each test starts from a fresh stub pointer and
 * UserConfig in the before hook, enters text straight into views and clicks through, and reads SMS
 * codes and tokens from the stub or the config. Toast-producing clicks go through click, which
 * waits for a new toast and returns its text. Results between screens are handed back by back,
 * because a finished activity's result is not delivered here on its own. Tests that change server
 * or config settings restore them at the end.
 */
package com.zenvator.humanities.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.crypto.Md5Utils;
import app.model.VersionInfo;
import app.user.request.LoginRequest;
import app.userconfig.UserConfig;

import appserver.StubServer;

import com.zenvator.base.DebugActivity;
import com.zenvator.base.UpdateApkAlertActivity;
import com.zenvator.humanities.AppDriver;
import com.zenvator.humanities.HomeActivity;
import com.zenvator.humanities.R;
import com.zenvator.humanities.model.Department;
import com.zenvator.humanities.model.Hospital;
import com.zenvator.ui.register.ServiceClauseActivity;
import com.zenvator.ui.register.ValidCodeActivity;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest {
    private StubServer server;
    private UserConfig config;

    /**
     * Runs before every test, so server and config refer to the stub and settings of the current
     * test.
     */
    @Before
    public void pointAtServer() throws Exception {
        server = AppDriver.pointAtServer();
        config = UserConfig.getInstance();
    }

    /**
     * Sets the text directly, with no key events, so any text watchers on the field still run.
     */
    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Clicks a view and waits until a toast shows; returns it. */
    private static String click(Activity activity, int id) throws Exception {
        // The toast count is captured before the click so that a toast shown earlier cannot
        // satisfy the wait; the latest toast is then the one caused by this click.
        final int toasts = ShadowToast.shownToastCount();
        activity.findViewById(id).performClick();
        AppDriver.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.shownToastCount() > toasts;
            }
        });
        return ShadowToast.getTextOfLatestToast();
    }

    /** Hands a finished screen's result back to the screen that started it, as the system does. */
    private static void back(Activity caller, Activity callee) {
        // The callee must already be finishing, so only a screen that has set its result and
        // closed is handed back.
        assertTrue(callee.isFinishing());
        shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    private LoginActivity loginScreen() throws Exception {
        AppDriver.launch();
        return AppDriver.waitFor(LoginActivity.class);
    }

    /** Fills the code screen: asks for the SMS code, reads it from the server's log, sets the password. */
    private String fillValidCode(ValidCodeActivity screen, String mobile, String password) throws Exception {
        type(screen, R.id.et_user_code, mobile);
        // Requesting a code first makes the stub record one, which lastSmsCode then reads.
        click(screen, R.id.tv_valid_code);
        type(screen, R.id.et_valid_code, server.lastSmsCode());
        type(screen, R.id.et_pwd, password);
        type(screen, R.id.et_repeat_pwd, password);
        return click(screen, R.id.tvRight);
    }

    private void register(LoginActivity login, String mobile) throws Exception {
        login.findViewById(R.id.btn_register).performClick();
        ValidCodeActivity reg = AppDriver.waitFor(ValidCodeActivity.class);
        // Registration always uses the password "abcdef"; forgotPasswordSetsANewOne relies on
        // this.
        assertEquals("注册成功", fillValidCode(reg, mobile, "abcdef"));
        back(login, reg);
    }

    private Activity logInAs(LoginActivity login, String userCode, String password, Class<? extends Activity> to)
            throws Exception {
        type(login, R.id.et_user_code, userCode);
        type(login, R.id.et_pwd, password);
        login.findViewById(R.id.btn_login).performClick();
        // Which screen appears after login depends on the account, so the caller names the
        // expected one.
        return AppDriver.waitFor(to);
    }

    @After
    public void drain() throws InterruptedException {
        AppDriver.drain();
    }

    @Test
    public void startOffersTheNewVersionThenLogsInWithTheSavedCredentials() throws Exception {
        // Stores the saved account and the MD5 hex of its password, which the launcher uses to log
        // in without the login screen.
        config.putString("userCode", "13800138000");
        config.putString("password", Md5Utils.md5HexOfString("123456"));
        // Makes the stub report a newer version so the launcher shows the update alert first.
        server.offerVersion("9.9.9", "0.1");
        try {
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            ActivityController<LauncherActivity> launcher = Robolectric.buildActivity(LauncherActivity.class, launch).setup();
            UpdateApkAlertActivity alert = AppDriver.waitFor(UpdateApkAlertActivity.class);
            assertEquals("9.9.9", ((VersionInfo) alert.getIntent().getSerializableExtra("versionBean")).getVersionOut());
            // Declining the update, then pausing and resuming the launcher, must let start-up go
            // on to the saved-credential login and home.
            alert.findViewById(R.id.b_negative).performClick();
            launcher.pause().resume();
            AppDriver.waitFor(HomeActivity.class);
            // The local database file exists after the home screen is reached.
            assertTrue(launcher.get().getDatabasePath("yb_02.db").exists());
        } finally {
            // Put back in a finally block so later tests do not see the update alert.
            server.offerVersion("1.0.0", "1.0.0");
        }
    }

    @Test
    public void startGoesStraightHomeWhenHomeIsOpenAndOutlivesTheFade() throws Exception {
        final HomeActivity home = AppDriver.logIn();
        Activity launcher = AppDriver.launch();
        // With home already open the launcher finishes at once, and a new HomeActivity instance
        // appears.
        assertTrue(launcher.isFinishing());
        AppDriver.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppDriver.current() instanceof HomeActivity && AppDriver.current() != home;
            }
        });
        // Idles two seconds of delayed main-thread work posted by the finished launcher; the test
        // fails if any of it throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void loginAsksForPrivacyConsentRefusesBadFieldsAndRoutesByStatus() throws Exception {
        // Clearing the flag makes the login screen show the privacy dialog.
        config.putBoolean("hasShowPrivacyPolicy", false);
        LoginActivity login = loginScreen();
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());
        // Declining still records the policy as shown, and hides the register button.
        privacy.findViewById(R.id.b_negative).performClick();
        assertFalse(privacy.isShowing());
        assertTrue(config.getBoolean("hasShowPrivacyPolicy"));
        assertEquals(View.GONE, login.findViewById(R.id.btn_register).getVisibility());

        // Each step fixes one field so the next check is reached: an empty account, a ten-digit
        // account, a missing password, then a wrong password, each with its own toast.
        type(login, R.id.et_user_code, "");
        assertEquals("请输入账号", click(login, R.id.btn_login));
        type(login, R.id.et_user_code, "1380013800");
        assertEquals("账号格式不正确", click(login, R.id.btn_login));
        type(login, R.id.et_user_code, "13800138000");
        assertEquals("请输入密码", click(login, R.id.btn_login));
        type(login, R.id.et_pwd, "654321");
        assertEquals("账号或密码错误", click(login, R.id.btn_login));
        logInAs(login, "13800138000", "123456", HomeActivity.class);
    }

    @Test
    public void registerWithTheSmsCodeThenLogIn() throws Exception {
        LoginActivity login = loginScreen();
        login.findViewById(R.id.btn_register).performClick();
        ValidCodeActivity reg = AppDriver.waitFor(ValidCodeActivity.class);
        reg.findViewById(R.id.tv_clause).performClick();
        AppDriver.waitFor(ServiceClauseActivity.class);

        type(reg, R.id.et_user_code, "13900139001");
        click(reg, R.id.tv_valid_code);
        // Requesting a code starts a countdown and disables the button; idling three seconds moves
        // it from 60 to 57, so it ticks once a second.
        assertEquals("60秒后重发", text(reg, R.id.tv_valid_code));
        assertFalse(reg.findViewById(R.id.tv_valid_code).isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("57秒后重发", text(reg, R.id.tv_valid_code));

        type(reg, R.id.et_valid_code, server.lastSmsCode());
        type(reg, R.id.et_pwd, "abcdef");
        type(reg, R.id.et_repeat_pwd, "abcdef");
        // The clause box starts checked: one click unchecks it and registration is refused with
        // the clause toast, a second click checks it again.
        reg.findViewById(R.id.civ_clause).performClick();
        assertEquals(reg.getString(R.string.yb_serviceclause_unagree_toast), click(reg, R.id.tvRight));
        reg.findViewById(R.id.civ_clause).performClick();
        assertEquals("注册成功", click(reg, R.id.tvRight));
        back(login, reg);

        // The result handed back fills the login screen's account field with the new mobile.
        assertEquals("13900139001", text(login, R.id.et_user_code));
        // a new account has no doctor details yet
        logInAs(login, "13900139001", "abcdef", ConfirmInfoActivity.class);
    }

    @Test
    public void forgotPasswordSetsANewOne() throws Exception {
        LoginActivity login = loginScreen();
        register(login, "13700137001");
        type(login, R.id.et_user_code, "13700137001");
        // The typed account is carried over to the reset screen, which must arrive prefilled with
        // it.
        login.findViewById(R.id.tv_forgot_pwd).performClick();
        // The activity current right after the click is captured, and the wait lasts until a
        // different one takes its place.
        final Activity reg = AppDriver.current();
        AppDriver.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppDriver.current() != reg;
            }
        });
        ValidCodeActivity forgot = (ValidCodeActivity) AppDriver.current();
        assertEquals("13700137001", text(forgot, R.id.et_user_code));
        assertEquals("密码已重置", fillValidCode(forgot, "13700137001", "newpass"));
        assertTrue(forgot.isFinishing());

        // After the reset the old password is refused and only the new one logs in.
        type(login, R.id.et_user_code, "13700137001");
        type(login, R.id.et_pwd, "abcdef");
        assertEquals("账号或密码错误", click(login, R.id.btn_login));
        logInAs(login, "13700137001", "newpass", ConfirmInfoActivity.class);
    }

    @Test
    public void confirmInfoPicksADepartmentBindsAMobileAndGoesHome() throws Exception {
        LoginActivity login = loginScreen();
        // This account has no department set, so login stops at ConfirmInfoActivity with its
        // hospital already filled in.
        ConfirmInfoActivity confirm = (ConfirmInfoActivity) logInAs(login, "200000002", "123456", ConfirmInfoActivity.class);
        assertEquals("京华中医医院", text(confirm, R.id.hospitalNameText));
        // Saving before a department is chosen gives the department hint toast.
        assertEquals(confirm.getString(R.string.toast_depart_hint), click(confirm, R.id.titleButton));

        confirm.findViewById(R.id.layout_depart).performClick();
        final SearchDepartActivity search = AppDriver.waitFor(SearchDepartActivity.class);
        final ListView all = departList(search);
        final ListView found = (ListView) search.findViewById(R.id.search_result_layout).findViewById(R.id.listView);
        // The full department list has two rows; the keyword search must narrow the result list to
        // one row.
        waitForRows(all, 2);
        EditText keyword = (EditText) search.findViewById(R.id.search_keyword);
        keyword.setText("针灸");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitForRows(found, 1);
        // A null view is enough because only the position is used to pick the department.
        found.performItemClick(null, 0, 0);
        back(confirm, search);
        assertEquals("针灸科", text(confirm, R.id.departNameText));

        confirm.findViewById(R.id.titleButton).performClick();
        MobilePasswordActivity bind = AppDriver.waitFor(MobilePasswordActivity.class);
        type(bind, R.id.mobile, "13600136001");
        click(bind, R.id.getCode);
        type(bind, R.id.code, server.lastSmsCode());
        type(bind, R.id.password, "bound66");
        type(bind, R.id.confirm_password, "bound66");
        assertEquals("绑定成功", click(bind, R.id.title_action));
        // Results are handed back in order: the bind screen to the confirm screen, then the
        // confirm screen to login, after which home opens.
        back(confirm, bind);
        back(login, confirm);
        AppDriver.waitFor(HomeActivity.class);
        assertEquals("13600136001", config.getString("bindMobile"));
    }

    private static void waitForRows(final ListView list, final int rows) throws Exception {
        AppDriver.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Assumes the adapter is already set; unlike the course test's helper this one has
                // no null check.
                return list.getAdapter().getCount() == rows;
            }
        });
    }

    @Test
    public void debugViewOpensTheServerSettings() throws Exception {
        LoginActivity login = loginScreen();
        login.findViewById(R.id.iv_debug).performClick();
        DebugActivity debug = AppDriver.waitFor(DebugActivity.class);
        assertEquals(server.baseUrl("ip_port"), text(debug, R.id.debug_et_ip_port));
        // The surrounding spaces must be trimmed before the address is saved.
        type(debug, R.id.debug_et_ip_port, " http://localhost:1/ ");
        debug.findViewById(R.id.bt_ok).performClick();
        assertTrue(debug.isFinishing());
        assertEquals("http://localhost:1/", config.getString("ip_port"));

        login.findViewById(R.id.iv_debug).performClick();
        debug = AppDriver.waitFor(DebugActivity.class);
        // The test-server button switches the passport address to one containing "test-passport".
        debug.findViewById(R.id.btn_out_test).performClick();
        assertTrue(config.getString("user_port").contains("test-passport"));
        // Points the app back at the stub so later tests are not left on the changed addresses.
        AppDriver.pointAtServer();
    }

    @Test
    public void anExpiredTokenIsRefreshedAndTheScreensRequestReplayed() throws Exception {
        AppDriver.logIn();
        String expired = config.getString("accessToken");
        // Marks the current tokens expired on the stub before the department request is sent.
        server.expireTokens();
        ListView list = departList(AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), SearchDepartActivity.class)
                .putExtra("hospitalId", "501")));
        // Three rows for hospital "501" arriving with a changed access token shows the token was
        // refreshed and the failed request sent again.
        waitForRows(list, 3);
        assertEquals("内科", ((Department) list.getItemAtPosition(0)).getDepartName());
        assertNotEquals(expired, config.getString("accessToken"));
    }

    private static ListView departList(Activity search) {
        return (ListView) search.findViewById(R.id.depart_layout).findViewById(R.id.listView);
    }

    @Test
    public void aSessionTakenOverOrBeyondRefreshSendsTheUserBackToLogin() throws Exception {
        AppDriver.logIn();
        // The four saved session values are copied so the first session can be put back after a
        // second login replaces it.
        String[] keys = {"userId", "accessToken", "refreshToken", "sessionSecret"};
        String[] first = new String[keys.length];
        for (int i = 0; i < keys.length; i++) {
            first[i] = config.getString(keys[i]);
        }
        final boolean[] done = {false};
        LoginRequest again = new LoginRequest(RuntimeEnvironment.getApplication());
        again.setResultListener(new app.request.HttpRequestTask.ResultListener<String>() {
            @Override
            public void onFailure(String sysTime, String msg, int failureCode) {
            }

            @Override
            public void onSuccess(String sysTime, String msg, String result) {
                done[0] = true;
            }
        });
        // The second login runs outside any screen, only to replace the first session on the stub;
        // the wait lasts until it succeeds.
        again.execute();
        AppDriver.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return done[0];
            }
        });
        // another device's login took the first session over: "100002", and once expired its refresh gets "100003"
        for (int round = 0; round < 2; round++) {
            for (int i = 0; i < keys.length; i++) {
                // Each round puts back the first session, since the previous round cleared it and
                // the second login overwrote it.
                config.putString(keys[i], first[i]);
            }
            if (round == 1) {
                // In the second round the stale tokens are also expired, so the refresh itself is
                // refused.
                server.expireTokens();
            }
            AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), SearchDepartActivity.class).putExtra("hospitalId", "501"));
            AppDriver.waitFor(LoginActivity.class);
            // Either way the app returns to login and clears the stored user id.
            assertEquals("", config.getString("userId"));
        }
        assertTrue(ShadowToast.showedToast("您的账号已在其他设备登录"));
    }

    @Test
    public void hospitalListAndNameEditorOpenFromAnExplicitIntent() throws Exception {
        AppDriver.logIn();
        Activity hospitals = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), HospitalListActivity.class)
                .putExtra("areaId", "110000"));
        ListView list = (ListView) hospitals.findViewById(R.id.listView);
        waitForRows(list, 2);
        // Position 1 is picked, and its Hospital is returned in the result under "HospitalBean".
        list.performItemClick(null, 1, 1);
        assertEquals("京华中医医院", ((Hospital) shadowOf(hospitals).getResultIntent().getSerializableExtra("HospitalBean")).getHospitalName());

        Activity name = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), ConfirmNameActivity.class)
                .putExtra("title", "姓名").putExtra("maxLength", 3).putExtra("content", "王小医生"));
        assertEquals("王小医", text(name, R.id.edit_text));
        name.findViewById(R.id.titleButton).performClick();
        assertEquals("王小医", shadowOf(name).getResultIntent().getStringExtra("content"));
    }
}
