/*
 * Feeds a status code and a raw JSON body straight into a JsonResponseCallback subclass and
 * records what reaches onError, while an observer on the logout channel collects what is posted
 * there. The main looper is idled after the auth-error calls so that anything posted to the
 * channel is delivered before the assertions. Whether 401 and 426 log out or arrive as plain
 * errors depends on the flag the callback is built with.
 */
package com.quaneno.oa.lib.common.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.Observer;

import com.quaneno.oa.lib.protocol.bus.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The error paths the sign-in jobs rest on: 401 and 426 log the app out (the "logout" channel
 * HomeActivity observes), the login calls take them as plain errors, any other status passes the
 * server's message on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ApiCallbackTest {
    /**
     * Values posted on the logout channel, in arrival order; JUnit makes a new instance for each
     * test, so every test starts with an empty list.
     */
    private final List<String> logouts = new ArrayList<>();
    /**
     * Kept in a field so the same observer instance can be removed in stopObserving.
     */
    private final Observer<String> logoutObserver = logouts::add;

    /** A callback as the view models write them; records what reaches the error branch. */
    private static class Recorder extends JsonResponseCallback<DefaultResponse<String>, String> {
        String error;

        /**
         * The flag picks whether 401 and 426 lead to logout or are handled as plain errors.
         */
        Recorder(boolean logoutOnAuthError) {
            super(logoutOnAuthError);
        }

        @Override
        public void onSuccess(String data) {
            // Prefixed so that a success would show in the asserted string instead of passing
            // unnoticed.
            error = "success " + data;
        }

        @Override
        public void onError(int code, String message) {
            error = code + " " + message;
        }
    }

    @Before
    public void observeLogout() {
        // Registered before each test and removed after it, so an observer from an earlier test
        // never collects this test's posts.
        EventBus.channel("logout", String.class, false).observeForever(logoutObserver);
    }

    @After
    public void stopObserving() {
        EventBus.channel("logout", String.class, false).removeObserver(logoutObserver);
    }

    @Test
    public void a401TimesOutAndA426SignedInElsewhereLogTheAppOut() {
        Recorder timedOut = new Recorder(true);
        // onSuccess with a status and a raw body is the entry the response goes through; with
        // logout on, the body's msg is not passed on.
        timedOut.onSuccess(401, "{\"code\":401,\"msg\":\"登录已失效，请重新登录\",\"data\":null}");
        shadowOf(Looper.getMainLooper()).idle();
        Recorder elsewhere = new Recorder(true);
        elsewhere.onSuccess(426, "{\"code\":426,\"msg\":\"账号已在其他设备登录\",\"data\":null}");
        shadowOf(Looper.getMainLooper()).idle();

        // A logout reaches onError with the status and an empty message, not the server's msg.
        assertEquals("401 ", timedOut.error);
        assertEquals("426 ", elsewhere.error);
        // The logout channel got "1" for the 401 and "2" for the 426, one post each and in that
        // order.
        assertEquals(List.of("1", "2"), logouts);
    }

    @Test
    public void theLoginCallsTakeA401AsAPlainErrorWithTheServersMessage() {
        Recorder login = new Recorder(false);
        // With the flag false the same 401 body reaches onError with its msg and posts nothing on
        // the logout channel.
        login.onSuccess(401, "{\"code\":401,\"msg\":\"登录已失效，请重新登录\",\"data\":null}");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("401 登录已失效，请重新登录", login.error);
        assertTrue(logouts.isEmpty());
    }

    @Test
    public void anyOtherStatusPassesTheServersMessageOrADefault() {
        Recorder withMessage = new Recorder(true);
        withMessage.onSuccess(400, "{\"code\":400,\"msg\":\"账号或密码错误\",\"data\":null}");
        Recorder withoutMessage = new Recorder(true);
        // An empty body has no msg, so the default text takes its place.
        withoutMessage.onSuccess(502, "{}");

        assertEquals("400 账号或密码错误", withMessage.error);
        assertEquals("502 请求异常", withoutMessage.error);
    }
}
