/*
 * Checks that the bridge object a BaseWebView exposes to the page as "_dsbridge" routes a
 * "namespace.method" call to the Java object added under that namespace. It also checks the
 * synchronous JSON answer, with a "code" field and, on success, a "data" field, and that a
 * deferred callback result is later sent back as script. A token is saved through AuthManager
 * first so the built-in getAccessToken call has a value to return. The bridge is then reached
 * through Robolectric's shadow of the underlying WebView, as page script would reach it.
 */
package com.quaneno.oa.lib.common.ui.web.jsbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.quaneno.oa.lib.common.api.bean.AuthInfo;
import com.quaneno.oa.lib.common.config.AuthManager;
import com.quaneno.oa.lib.common.ui.web.BaseWebView;
import com.quaneno.oa.lib.common.ui.web.jsbridge.JsApi.DefaultJsApi;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DsBridgeWebViewTest {

    /** A page API that answers later, through its callback. */
    public static class EchoApi {
        @JavascriptInterface
        public void echo(Object data, JsCallback<String> callback) {
            // The call's "data" value arrives as a plain Object, and the test sends a JSON object,
            // so the cast holds here; the result goes out through the callback, not as a return
            // value.
            callback.sendResult("echo:" + ((JSONObject) data).optString("text"));
        }
    }

    @Test
    public void aPageCallReachesTheApiMethodByNameAndItsResultsGoBackToThePage() throws Exception {
        AuthManager.init(RuntimeEnvironment.getApplication());
        AuthInfo info = new AuthInfo();
        info.token = "tok-9";
        AuthManager.getInstance().saveAuth(info);
        // A set-up Activity is needed both to construct the view and for DefaultJsApi.setActivity.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BaseWebView webView = new BaseWebView(activity);
        DefaultJsApi common = new DefaultJsApi();
        common.setActivity(activity);
        // The names given here are the prefixes before the dot in the call strings below, so
        // "common.getAccessToken" resolves to this object.
        webView.addJavascriptObject(common, "common");
        webView.addJavascriptObject(new EchoApi(), "GTMINI");

        ShadowWebView page = Shadows.shadowOf((android.webkit.WebView) webView.getView());
        DsBridgeWebView.JsBridge bridge = (DsBridgeWebView.JsBridge) page.getJavascriptInterface("_dsbridge");

        JSONObject answer = new JSONObject(bridge.call("common.getAccessToken", "{\"data\":null}"));
        assertEquals(0, answer.getInt("code"));
        assertEquals("tok-9", answer.getString("data"));

        // An unknown method name comes back as code -1 in the answer, not as an exception.
        assertEquals(-1, new JSONObject(bridge.call("common.noSuchMethod", "{}")).getInt("code"));

        // "_dscbstub" names the page-side callback; the immediate answer only reports code 0, and
        // the echoed text arrives later as script.
        answer = new JSONObject(bridge.call("GTMINI.echo", "{\"data\":{\"text\":\"hi\"},\"_dscbstub\":\"dscb7\"}"));
        assertEquals(0, answer.getInt("code"));
        // The callback's script is posted to the main looper, so it has to be drained before the
        // last evaluated script can be read.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        String script = page.getLastEvaluatedJavascript();
        // The result is JSON-quoted inside the call to window.dscb7, and the same script then
        // deletes that function, so each stub answers once.
        assertTrue(script, script.contains("window.dscb7(\"echo:hi\")"));
        assertTrue(script, script.contains("delete window.dscb7"));
    }
}
