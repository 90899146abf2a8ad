/*
 * Checks that OkHttpRequester sends nothing when there is no active network or when a system HTTP
 * proxy is set, and reports each refusal to the listener's onError with a fixed code and message.
 * Each case tries both the GET path and the JSON POST path. The listener records every callback as
 * text, so a stray success or a second call would change the count or the entries.
 */
package com.quaneno.oa.lib.core.net.okhttp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import org.robolectric.RuntimeEnvironment;

import com.quaneno.oa.lib.core.net.ResultListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OkHttpRequesterTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * One entry per callback, in call order. A success is recorded as "success <code>", so it can
     * never equal an expected error entry.
     */
    private final List<String> errors = new ArrayList<>();
    private final ResultListener listener = new ResultListener() {
        @Override
        public void onSuccess(int code, String msg) {
            errors.add("success " + code);
        }

        @Override
        public void onError(int code, String msg) {
            errors.add(code + " " + msg);
        }
    };

    @After
    public void clearProxy() {
        // System properties last for the whole process, and clearing them here stops the proxy
        // case from leaking into the no-network case, whatever order JUnit runs the tests in.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Test
    public void withoutANetworkNothingIsSentAndTheCodeIs1001() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the Robolectric shadow reports the device as offline to
        // anything that asks the ConnectivityManager from here on.
        shadowOf(manager).setActiveNetworkInfo(null);
        OkHttpRequester requester = new OkHttpRequester(context);

        requester.getRequest("http://localhost:9/x", Collections.<String, String>emptyMap(), listener);
        requester.postJson("http://localhost:9/x", null, Collections.singletonMap("a", 1), listener);

        assertEquals(2, errors.size());
        assertEquals("1001 无网络", errors.get(0));
        assertEquals("1001 无网络", errors.get(1));
    }

    @Test
    public void behindASystemProxyNothingIsSentAndTheCodeIs56() {
        System.setProperty("http.proxyHost", "10.0.0.1");
        System.setProperty("http.proxyPort", "8888");
        OkHttpRequester requester = new OkHttpRequester(context);

        // Here the parameter map is null, where the first test passes an empty map, so the proxy
        // refusal has to come without reading the parameters.
        requester.getRequest("http://localhost:9/x", null, listener);
        requester.postJson("http://localhost:9/x", null, Collections.singletonMap("a", 1), listener);

        assertEquals(2, errors.size());
        assertEquals("56 检查到网络代理", errors.get(0));
        assertEquals("56 检查到网络代理", errors.get(1));
    }
}
