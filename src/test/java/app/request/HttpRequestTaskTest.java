/*
 * Runs request tasks end to end against a StubServer that is started once for the class and
 * stopped after it. Before each test the shared UserConfig singleton is cleared and its three
 * server addresses are pointed at the StubServer. Each test then builds a request, attaches a
 * listener that records its outcome, executes it and pumps the main looper until the outcome
 * arrives. The tests end by reading the session back from UserConfig, so they depend on the
 * request code writing its results there.
 */
package app.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import app.crypto.Md5Utils;
import app.user.request.LoginRequest;
import app.userconfig.UserConfig;

import appserver.StubServer;

import com.zenvator.humanities.R;
import com.zenvator.humanities.notice.FeedbackRequest;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestTaskTest {
    private static StubServer server;
    private Context context;
    private UserConfig config;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void pointAtServer() {
        context = RuntimeEnvironment.getApplication();
        config = UserConfig.getInstance();
        // the store outlives a test; the push registration the app's start sends finds no session
        config.clearUserData();
        // Runs any work that clearing the store posted to the main looper now, before the
        // addresses are written.
        shadowOf(Looper.getMainLooper()).idle();
        // The StubServer gives each settings key its own base URL, so every server setting reaches
        // the same process.
        for (String key : new String[]{"ip_port", "user_port", "user_security_port"}) {
            config.putString(key, server.baseUrl(key));
        }
    }

    /** Records the listener's outcome as "ok:<message>" or "fail:<message>", and the result. */
    private static <T> HttpRequestTask.ResultListener<T> record(final AtomicReference<String> outcome,
                                                              final AtomicReference<T> result) {
        // onSuccess sets the result before the outcome, so once await sees an outcome the result
        // is already in place.
        return new HttpRequestTask.ResultListener<T>() {
            @Override
            public void onFailure(String sysTime, String msg, int failureCode) {
                outcome.set("fail:" + msg);
            }

            @Override
            public void onSuccess(String sysTime, String msg, T value) {
                result.set(value);
                outcome.set("ok:" + msg);
            }
        };
    }

    /** Runs the main looper until the request's listener has been told, as the answer arrives on a worker. */
    private static String await(AtomicReference<String> outcome) throws InterruptedException {
        // Twenty seconds of wall time. Each round idles the main looper and then sleeps 10 ms,
        // which gives the worker thread time to post the answer.
        long end = System.currentTimeMillis() + 20000;
        while (outcome.get() == null) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                fail("no answer from the server stand-in");
            }
            Thread.sleep(10);
        }
        return outcome.get();
    }

    private String login(String password) throws InterruptedException {
        AtomicReference<String> outcome = new AtomicReference<>();
        AtomicReference<String> result = new AtomicReference<>();
        LoginRequest request = new LoginRequest(context);
        request.login("13800138000", Md5Utils.md5HexOfString(password));
        request.setResultListener(record(outcome, result));
        request.execute();
        // On success this returns the outcome and the result joined by "|", for example
        // "ok:登录成功|1". On failure the result stays null, so only the outcome is returned.
        return await(outcome) + (result.get() == null ? "" : "|" + result.get());
    }

    @Test
    public void encryptedLoginStoresTheSessionAndAFailureCodeBringsTheServersMessage() throws InterruptedException {
        // The wrong password fails with the server's message, and the token cleared in setup stays
        // empty.
        assertEquals("fail:账号或密码错误", login("wrong"));
        assertEquals("", config.getString("accessToken"));

        assertEquals("ok:登录成功|1", login("123456"));
        assertEquals("1001", config.getString("userId"));
        assertFalse(config.getString("accessToken").isEmpty());
        assertFalse(config.getString("sessionSecret").isEmpty());
    }

    @Test
    public void expiredTokenIsRefreshedAndTheRequestReplayedWithItsParameters() throws InterruptedException {
        // Logs in first so that there is a token to expire.
        login("123456");
        String expired = config.getString("accessToken");
        // From here the StubServer rejects the tokens it issued earlier.
        server.expireTokens();

        AtomicReference<String> outcome = new AtomicReference<>();
        FeedbackRequest request = new FeedbackRequest(context);
        request.setContent("the PDF page is blank");
        request.setResultListener(record(outcome, new AtomicReference<Void>()));
        request.execute();

        // Success means the request got through after the refresh and was sent again with its
        // content. The changed token below shows that a refresh took place.
        assertEquals("ok:" + context.getString(R.string.success_submit), await(outcome));
        assertNotEquals(expired, config.getString("accessToken"));
    }
}
