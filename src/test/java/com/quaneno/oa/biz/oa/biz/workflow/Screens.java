package com.quaneno.oa.biz.oa.biz.workflow;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quaneno.oa.AppLauncher;
import com.quaneno.oa.biz.oa.R;
import com.quaneno.oa.biz.oa.api.config.ServerUrls;
import com.quaneno.oa.lib.common.config.AuthManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * What the workflow, todo and app-centre tests do on the screens: log in through the login
 * screen, find and tap what a user sees, pull a list up for its next page, and do the web view's
 * part (Robolectric's WebView loads nothing): fetch the page the app opens from the stand-in.
 */
final class Screens {

    private Screens() {
    }

    /** From the launcher through the login screen (any non-empty password) to the home screen. */
    static Activity login(String account) throws Exception {
        return AppLauncher.loginAs(account);
    }

    /** Leaves the app signed out, as the next test expects (the caches live for the JVM). */
    static void leave() {
        AppLauncher.signOut();
    }

    /** The first shown TextView under root whose text is exactly text, or null. */
    static TextView find(View root, String text) {
        // isShown is false when this view or any ancestor is not visible or not attached. A whole
        // hidden subtree is therefore skipped, and a match inside it is never returned.
        if (!root.isShown()) return null;
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return (TextView) root;
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView found = find(g.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the row of the list that shows text (the row's own click). */
    static void tapRow(RecyclerView list, String text) {
        // Only children the RecyclerView currently has attached are searched. A row scrolled out
        // of view is reported as missing, and the error lists what is visible.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (find(row, text) != null) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no row shows " + text + " in " + AppLauncher.visibleTexts(list));
    }

    /** The texts of the list's rows as shown, one string per row. */
    static java.util.List<String> rows(RecyclerView list) {
        java.util.List<String> rows = new java.util.ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // A row's visible texts are joined with single spaces, so a row showing a title and a
            // status becomes "title status".
            rows.add(String.join(" ", AppLauncher.visibleTexts(list.getChildAt(i))));
        }
        return rows;
    }

    /** Scrolls the list to its end and pulls the refresh layout up there: the load-more gesture. */
    static void pullUp(View refreshLayout, RecyclerView list) throws InterruptedException {
        // Scrolling to the last item comes first, so the list has nothing left to scroll and the
        // upward drag reaches the refresh layout at the list's end. The touch events are only sent
        // after settle has returned.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        AppLauncher.settle();
        long t = SystemClock.uptimeMillis();
        float x = refreshLayout.getWidth() / 2f;
        // The touch starts at the horizontal centre, 10 px above the bottom edge, so it lands
        // inside the layout.
        float y = refreshLayout.getHeight() - 10f;
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // One pointer throughout, so every event shares downTime t. It moves up 40 px, then to 600
        // px above the start, then lifts there, 10 ms apart.
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y - 40, 0));
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y - 600, 0));
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y - 600, 0));
    }

    /** A GET on the API gateway with the signed-in user's token; the response body. */
    static String api(String path) throws IOException {
        // The token is sent as the whole Authorization value, with no scheme prefix. No cookie and
        // no form body are passed, so this is always a GET.
        return fetch(ServerUrls.getApiUrl() + path, null, null, AuthManager.getInstance().getToken());
    }

    /**
     * What a web view does with a URL the app opens: GET it, or POST the form body when there is
     * one, with the token cookie when given; the page's text (any status).
     */
    static String fetch(String url, String formBody, String cookie, String authorization) throws IOException {
        // Proxy.NO_PROXY sends the request directly, whatever proxy settings the JVM has.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection(Proxy.NO_PROXY);
        if (cookie != null) c.setRequestProperty("Cookie", cookie);
        if (authorization != null) c.setRequestProperty("Authorization", authorization);
        // A non-null body switches the request to POST. The body is written out before
        // getResponseCode, which is the call that waits for the response.
        if (formBody != null) {
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(formBody.getBytes(StandardCharsets.UTF_8));
            }
        }
        // For statuses of 400 and above the body is read from the error stream. An error page's
        // text is returned like any other, and the callers' contains checks run against it.
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        try (InputStream body = in) {
            return new String(body.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
