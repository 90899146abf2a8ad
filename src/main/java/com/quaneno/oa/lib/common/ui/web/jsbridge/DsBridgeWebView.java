/*
 * Connects page JavaScript and native objects in both directions. Page calls enter through
 * JsBridge.call, which splits "namespace.method", looks up the object in namespaces, decodes the
 * data and callback stub from the JSON, invokes the annotated method by reflection and wraps the
 * result with answer. Asynchronous methods get a PageCallback whose values are turned into script
 * by toJsValue and run on the main thread through runJavascript. Native-to-page calls go through
 * callHandler, which numbers the call and parks its handler in returnHandlers until
 * JsBridge.returnValue finds it by that id.
 */
package com.quaneno.oa.lib.common.ui.web.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;

import com.quaneno.oa.lib.core.log.Logger;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * A WebView with a JS bridge between the page and the app's JS API objects.
 * <p>
 * Each API object is added under a namespace ({@link #addJavascriptObject}); its methods marked
 * {@link JavascriptInterface} take the call's data, and, when they answer later, a
 * {@link JsCallback}. The page reaches them through the object "_dsbridge" this view puts into
 * it: {@code _dsbridge.call("namespace.method", JSON.stringify({data: ..., _dscbstub: "cbName"}))}.
 * The call returns {@code {"code":0,"data":<the method's return value>}} at once (code -1 with
 * a message when there is no such method); a method's callback values go to the page as
 * {@code window.cbName(value)}, and the function is deleted once the call is answered.
 * <p>
 * The other way, {@link #callHandler} calls the page's
 * {@code window._handleMessageFromNative({method, callbackId, data})}; the page's answer comes
 * back through {@code _dsbridge.returnValue(JSON.stringify({id, data, complete}))}.
 */
public class DsBridgeWebView extends WebView {
    public static final String BRIDGE_NAME = "_dsbridge";

    /**
     * Written by addJavascriptObject callers and read from the page's bridge calls, so every
     * access locks the map itself.
     */
    private final Map<String, Object> namespaces = new HashMap<>();
    /**
     * Keyed by callHandler's id; an entry stays until an answer arrives whose complete flag is
     * true or missing.
     */
    private final Map<Integer, OnReturnValue> returnHandlers = new HashMap<>();
    /**
     * Bridge calls arrive off the main thread while evaluateJavascript must run on it, so every
     * script is posted here.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Read and incremented only under the returnHandlers lock; the first id handed out is 1.
     */
    private int nextCallId;
    private boolean bridgeEnabled = true;

    public DsBridgeWebView(Context context) {
        super(context);
        init();
    }

    public DsBridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        // Only this one object is exposed to the page; API objects are reached through it by
        // namespace, not added as interfaces of their own.
        super.addJavascriptInterface(new JsBridge(), BRIDGE_NAME);
    }

    /**
     * Adds an API object under a namespace ("" for calls without one); null removes it.
     */
    public void addJavascriptObject(Object object, String namespace) {
        String key = namespace == null ? "" : namespace;
        synchronized (namespaces) {
            if (object == null) {
                namespaces.remove(key);
            } else {
                namespaces.put(key, object);
            }
        }
    }

    public void removeJavascriptObject(String namespace) {
        addJavascriptObject(null, namespace);
    }

    /**
     * While disabled, the page's calls are refused.
     */
    public void setJsBridgeEnabled(boolean enabled) {
        this.bridgeEnabled = enabled;
    }

    /**
     * Calls the page's handler; its answer goes to handler (which may be null).
     */
    public void callHandler(String method, Object[] args, OnReturnValue handler) {
        JSONObject message = new JSONObject();
        try {
            message.put("method", method);
            if (handler != null) {
                synchronized (returnHandlers) {
                    // The first call with a handler gets id 1; a call without a handler carries no
                    // callbackId, so any answer to it finds no handler.
                    int id = ++nextCallId;
                    returnHandlers.put(id, handler);
                    message.put("callbackId", id);
                }
            }
            JSONArray data = new JSONArray();
            if (args != null) {
                for (Object arg : args) {
                    // Each argument is converted with JSONObject.wrap and null becomes JSON null,
                    // so the array keeps one entry per argument.
                    data.put(arg == null ? JSONObject.NULL : JSONObject.wrap(arg));
                }
            }
            // The arguments travel as a JSON string, not an array, so the page has to parse them
            // again.
            message.put("data", data.toString());
        } catch (JSONException e) {
            Logger.error("callHandler " + method + ": " + e.getMessage());
            return;
        }
        // The guard skips the call when the page has not defined the handler; the message object
        // is written into the script as JSON text.
        runJavascript("window._handleMessageFromNative&&window._handleMessageFromNative(" + message + ")");
    }

    private void runJavascript(final String script) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                evaluateJavascript(script, null);
            }
        });
    }

    /**
     * Converts a value to a JavaScript literal: "hi" becomes "\"hi\"", 5 stays 5 and a Map becomes
     * its JSON object text; a value wrap cannot convert is sent as its quoted toString.
     */
    private static String toJsValue(Object value) {
        if (value == null || value == JSONObject.NULL) {
            return "null";
        }
        Object wrapped = JSONObject.wrap(value);
        if (wrapped == null) {
            return JSONObject.quote(String.valueOf(value));
        }
        if (wrapped instanceof String) {
            return JSONObject.quote((String) wrapped);
        }
        return wrapped.toString();
    }

    private static String answer(int code, Object data) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            // A null or void result gives {"code":0,"data":null}.
            json.put("data", data == null ? JSONObject.NULL : JSONObject.wrap(data));
        } catch (JSONException e) {
            // Returned when building the answer fails, so the page always receives a JSON object.
            return "{\"code\":-1}";
        }
        return json.toString();
    }

    /**
     * getMethods lists public methods, inherited ones included, and the first match wins; the
     * callback form needs exactly two parameters with JsCallback second, the plain form exactly
     * one of any type.
     */
    private static Method findMethod(Object target, String name, boolean withCallback) {
        for (Method method : target.getClass().getMethods()) {
            if (!method.getName().equals(name) || !method.isAnnotationPresent(JavascriptInterface.class)) {
                continue;
            }
            Class<?>[] params = method.getParameterTypes();
            if (withCallback && params.length == 2 && params[1] == JsCallback.class) {
                return method;
            }
            if (!withCallback && params.length == 1) {
                return method;
            }
        }
        return null;
    }

    /**
     * The page's answer to a native call.
     */
    public interface OnReturnValue {
        void onValue(Object value);
    }

    /**
     * The callback handed to an API method: its values go to the page's function stub.
     */
    private class PageCallback implements JsCallback<Object> {
        private final String stub;
        /**
         * Set by onResult or complete; from then on every send and complete returns at once, so
         * the stub is answered and deleted at most once.
         */
        private boolean done;

        PageCallback(String stub) {
            this.stub = stub;
        }

        @Override
        public void onResult(Object result) {
            send(result, true);
        }

        @Override
        public void sendProgress(Object data) {
            send(data, false);
        }

        @Override
        public void complete() {
            synchronized (this) {
                if (done) {
                    return;
                }
                done = true;
            }
            runJavascript("delete window." + stub);
        }

        private void send(Object value, boolean last) {
            synchronized (this) {
                if (done) {
                    return;
                }
                // Progress leaves done false and a result sets it true: sendProgress(1),
                // sendProgress(2), onResult(3) call the stub three times and delete it after the
                // third.
                done = last;
            }
            // The guard skips the call when the page has not defined the stub or has already
            // deleted it.
            String script = "window." + stub + "&&window." + stub + "(" + toJsValue(value) + ")";
            if (last) {
                script += ";delete window." + stub;
            }
            runJavascript(script);
        }
    }

    /**
     * The object the page calls, put into it as "_dsbridge".
     */
    public final class JsBridge {

        @JavascriptInterface
        public String call(String method, String argsJson) {
            // Checked on every call, so switching the bridge takes effect from the next call
            // without a reload.
            if (!bridgeEnabled) {
                return answer(-1, "JS bridge disabled");
            }
            if (TextUtils.isEmpty(method)) {
                return answer(-1, "no method");
            }
            // Splits at the last dot so a namespace may hold dots: "a.b.c" gives namespace "a.b"
            // and method "c", and a name without a dot uses the "" namespace.
            int dot = method.lastIndexOf('.');
            String namespace = dot < 0 ? "" : method.substring(0, dot);
            String name = method.substring(dot + 1);
            Object target;
            synchronized (namespaces) {
                target = namespaces.get(namespace);
            }
            if (target == null) {
                return answer(-1, "no JS API named " + (namespace.isEmpty() ? "(default)" : namespace));
            }
            Object data = null;
            String stub = null;
            if (!TextUtils.isEmpty(argsJson)) {
                try {
                    JSONObject args = new JSONObject(argsJson);
                    data = args.opt("data");
                    // An explicit JSON null reaches the method as a Java null.
                    if (data == JSONObject.NULL) {
                        data = null;
                    }
                    // A missing stub is read as null, not as an empty string.
                    stub = args.optString("_dscbstub", null);
                } catch (JSONException e) {
                    return answer(-1, "bad arguments: " + e.getMessage());
                }
            }
            // The callback form is preferred; the plain form is looked up only when no callback
            // form exists.
            Method async = findMethod(target, name, true);
            Method sync = async == null ? findMethod(target, name, false) : null;
            if (async == null && sync == null) {
                return answer(-1, "no method " + method);
            }
            try {
                if (async != null) {
                    // Without a stub the method still receives a callback, under a placeholder
                    // name, so it never gets null.
                    async.invoke(target, data, TextUtils.isEmpty(stub) ? new PageCallback("__unused") : new PageCallback(stub));
                    // The immediate answer of an async call carries null data; its values reach
                    // the page later through the stub.
                    return answer(0, null);
                }
                return answer(0, sync.invoke(target, data));
            } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
                // A reflective InvocationTargetException is unwrapped so the log and the page see
                // the method's own exception.
                Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
                Logger.error("JS call " + method + " failed: " + cause);
                return answer(-1, String.valueOf(cause));
            }
        }

        @JavascriptInterface
        public void returnValue(String json) {
            try {
                JSONObject answer = new JSONObject(json);
                int id = answer.getInt("id");
                OnReturnValue handler;
                synchronized (returnHandlers) {
                    // complete defaults to true, so a single answer removes the handler; complete
                    // false keeps it for further answers under the same id.
                    handler = answer.optBoolean("complete", true) ? returnHandlers.remove(id) : returnHandlers.get(id);
                }
                if (handler != null) {
                    Object value = answer.opt("data");
                    // The handler runs on the thread the page's call arrives on; nothing posts it
                    // to the main thread.
                    handler.onValue(value == JSONObject.NULL ? null : value);
                }
            } catch (JSONException e) {
                // An answer that is not JSON or has no numeric id is logged and dropped, and no
                // handler runs.
                Logger.error("returnValue: " + e.getMessage());
            }
        }
    }
}
