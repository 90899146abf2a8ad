/*
 * Drives the push-message screens and the link router end to end under Robolectric. Each test
 * signs an account in through AppLauncher and taps from home into the message centre, a type's
 * list or its setting. It then checks both what the screens show and what the server now answers.
 * Server checks go through get and api, plain HTTP calls that carry the app's current token, so
 * they see the state the app's own requests left. Taps are followed by AppLauncher.settle, whose
 * returned activity is the screen now on top.
 */
package com.quaneno.oa.biz.oa.biz.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quaneno.oa.AppLauncher;
import com.quaneno.oa.biz.oa.R;
import com.quaneno.oa.biz.oa.api.config.ServerUrls;
import com.quaneno.oa.biz.oa.biz.home.HomeActivity;
import com.quaneno.oa.biz.oa.biz.login.LoginActivity;
import com.quaneno.oa.biz.oa.push.HwMessageService;
import com.quaneno.oa.biz.oa.user.UserCache;
import com.quaneno.oa.lib.common.badge.BadgeManager;
import com.quaneno.oa.lib.common.config.AuthManager;
import com.quaneno.oa.lib.common.ui.web.WebActivity;
import com.quaneno.oa.lib.common.util.ActivityStackManager;
import com.quaneno.oa.lib.protocol.router.core.Router;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import oaserver.OaServer;

/**
 * J15 push messages and J22 routing, from the app's start against the OA server stand-in: the
 * message centre, a type's list and its setting through the screens; a pushed message handed
 * over by the Umeng stand-in; the HMS token; the Router's links reaching their screens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN-w360dp-h760dp-xhdpi")
public class PushJobsTest {
    /**
     * Base path of the message API; the count, type and list queries below append to it.
     */
    private static final String MSG = "/mb-gateway/oa-service-api/v2/app/message";

    @After
    public void leaveTheApp() {
        // Runs after every test, pass or fail, so the next test starts signed out rather than
        // inheriting this one's signed-in state.
        AppLauncher.signOut();
    }

    @Test
    public void theCentreShowsEachTypesUnreadMarksAllReadAndItsTipOpensTheNotificationSettings() throws Exception {
        // Notifications start switched off so the centre shows its permission tip, which the test
        // taps below.
        notificationsEnabled(false);
        PushCenterActivity centre = openCentre(login("lisi"));
        RecyclerView types = centre.findViewById(R.id.rv_push_type);
        // The flow type's badge shows its unread count as digits.
        assertEquals("2", badge(types, "流程消息").getText().toString());
        assertEquals("", badge(types, "会议消息").getText().toString()); // muted: a plain dot
        assertEquals(View.VISIBLE, badge(types, "会议消息").getVisibility());

        centre.findViewById(R.id.tv_permission_tips).performClick();
        // peekNextStartedActivity reads the started intent without taking it off the queue.
        Intent settings = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        notificationsEnabled(true);
        AppLauncher.settle();

        // The all-read action is a text in the title bar, looked up by its string resource so the
        // lookup follows the locale qualifier.
        find(centre.findViewById(R.id.title_bar), centre.getString(R.string.oa_all_read)).performClick();
        AppLauncher.settle();
        // Every type's badge must be gone, the muted type's dot included; the type name is the
        // assertion message.
        for (String type : new String[]{"系统消息", "流程消息", "会议消息"}) {
            assertEquals(type, View.GONE, badge(types, type).getVisibility());
        }
        // The server must agree: its heard and muted unread counts, added together, are zero.
        JsonObject count = api(MSG + "/readStatus/count").getAsJsonObject();
        assertEquals(0, count.get("unReadCount").getAsInt() + count.get("unReadNoDisturbCount").getAsInt());
    }

    @Test
    public void aTypesListPagesIsMarkedReadOnOpenAndAMessageFiresItsReadSetUrlAndOpensItsLink() throws Exception {
        PushCenterActivity centre = openCentre(login("wangwu"));
        tapRow(centre.findViewById(R.id.rv_push_type), "系统消息");
        PushListActivity list = (PushListActivity) AppLauncher.settle();
        // The first page holds 20 messages; after the load-more gesture a second page adds 4,
        // giving 24.
        assertEquals(20, list.mAdapter.getDataCount());
        // Opening the list marks the type read: the first type the server lists now reports no
        // unread.
        assertEquals(0, type(api(MSG + "/type").getAsJsonArray().get(0).getAsJsonObject(), "unReadCount"));
        RecyclerView rows = list.findViewById(R.id.rv_push_list);
        // The load-more gesture; settle then lets the second page arrive and bind.
        pullUp(list.findViewById(R.id.refresh_layout), rows);
        AppLauncher.settle();
        assertEquals(24, list.mAdapter.getDataCount());

        // row only sees rows currently laid out, so the list goes back to the top before the first
        // message's text is tapped.
        rows.scrollToPosition(0);
        AppLauncher.settle();
        tapRow(rows, "查看通知");
        Activity page = AppLauncher.settle();
        assertEquals(WebActivity.class, page.getClass());
        // The message's link reaches the web screen as its url extra.
        assertEquals("https://m.company-oa.example/news/n1001", page.getIntent().getStringExtra("url"));
        // The server keeps a record of the readSet calls it receives; it must name this account
        // and the tapped message's id.
        assertTrue(get("/stub/push/readSet").contains("wangwu p302"));
    }

    @Test
    public void aTypesSwitchIsSavedAndShownAgain() throws Exception {
        PushCenterActivity centre = openCentre(login("wangwu"));
        tapRow(centre.findViewById(R.id.rv_push_type), "流程消息");
        PushListActivity list = (PushListActivity) AppLauncher.settle();
        find(list.findViewById(R.id.title_bar), list.getString(R.string.oa_setting)).performClick();
        PushSettingActivity setting = (PushSettingActivity) AppLauncher.settle();
        // The switch state is read back as the drawable resource the ImageView was created from;
        // this type starts switched on.
        assertEquals(R.drawable.oa_switch_open, switchImage(setting));
        setting.findViewById(R.id.iv_switch).performClick();
        AppLauncher.settle();
        assertEquals(R.drawable.oa_switch_close, switchImage(setting));

        // Closing the setting screen and opening it again from the list makes it load the switch
        // state afresh instead of keeping the tapped image.
        setting.finish();
        AppLauncher.settle();
        find(list.findViewById(R.id.title_bar), list.getString(R.string.oa_setting)).performClick();
        assertEquals(R.drawable.oa_switch_close, switchImage((PushSettingActivity) AppLauncher.settle()));
    }

    @Test
    public void aPushedMessageSetsTheBadgeAndItsClickMarksItReadAndOpensTheTargetAfterHomeOrLoginFirst() throws Exception {
        login("wangwu");
        AppLauncher.closeAll(); // the app is closed, the user still signed in
        UMessage msg = new UMessage();
        msg.msg_id = "u-1";
        // extra carries what the push handler reads: the badge number in subscript, the link to
        // open, and the message id and readSet address used to mark it read.
        msg.extra = Map.of("subscript", "7", "url", "https://m.company-oa.example/news/n1001", "oaMsgId", "p305",
                "readSetUrl", ServerUrls.getApiUrl() + "/source/message/readSet?msgId=p305");
        Context app = RuntimeEnvironment.getApplication();
        // receive hands the message to the app as if it had just arrived; the badge takes the
        // subscript value, 7.
        PushAgent.getInstance(app).receive(msg);
        assertEquals(7, BadgeManager.getInstance().getCount(app));

        // A click while the app is closed opens the link on the web screen, and the home screen
        // must be on the activity stack as well.
        PushAgent.getInstance(app).click(msg);
        Activity shown = AppLauncher.settle();
        assertEquals(WebActivity.class, shown.getClass());
        assertEquals("https://m.company-oa.example/news/n1001", shown.getIntent().getStringExtra("url"));
        assertTrue(ActivityStackManager.getInstance().findActivity(HomeActivity.class) != null);
        // The click also marks the message read on the server: type 3's first page now holds a
        // read entry.
        assertTrue(api(MSG + "/type/all?type=3&pageNo=1&pageSize=20").toString().contains("\"readStatus\":true"));
        assertTrue(get("/stub/push/readSet").contains("wangwu p305"));

        // Clearing the stored token leaves the user signed out, so the same click must stop at the
        // login screen instead of the link.
        AuthManager.getInstance().clear();
        PushAgent.getInstance(app).click(msg);
        assertEquals(LoginActivity.class, AppLauncher.settle().getClass());
    }

    @Test
    public void anHmsTokenIsRegisteredThroughRelationInit() throws Exception {
        login("zhangsan");
        // The service is created as the system would create it and handed a new token; settle lets
        // the registration request go out.
        Robolectric.buildService(HwMessageService.class).create().get().onNewToken("hms-token-14");
        AppLauncher.settle();
        // lastBody is the body the server last received on relation/init; the new token must be in
        // it under its device-token field.
        assertTrue(OaServer.lastBody("/mb-gateway/oa-service-api/v1/relation/init").contains("\"huaweiDeviceToken\":\"hms-token-14\""));
        // The token is also kept in the user cache.
        assertEquals("hms-token-14", UserCache.getInstance().getHwDeviceToken());
    }

    @Test
    public void theRouterOpensAppSchemesAndLinksOnTheirScreens() throws Exception {
        Activity home = login("zhangsan");
        PushCenterActivity centre = openCentre(home);
        tapRow(centre.findViewById(R.id.rv_push_type), "流程消息");
        PushListActivity list = (PushListActivity) AppLauncher.settle();
        tapRow(list.findViewById(R.id.rv_push_list), "去处理"); // quaneno://zhizhen.com/oa/workflowCenter
        // The workflow-centre link opens no new screen: the same home activity comes back on top,
        // with its fragment at index 2 shown.
        assertEquals(home, AppLauncher.settle());
        assertFalse(((HomeActivity) home).getFragments()[2].isHidden());

        // The systemBrowser route hands its url query value to an ACTION_VIEW intent; the query
        // inside that value must survive intact.
        Router.open(home, "quaneno://zhizhen.com/common/systemBrowser?url=https://oa.example/guide?from=app");
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://oa.example/guide?from=app", browser.getDataString());
        AppLauncher.settle();

        // A plain https link with a title opens in the app's own web screen.
        Router.open(home, "https://oa.example/guide", "指南");
        assertEquals(WebActivity.class, AppLauncher.settle().getClass());
    }

    // ---- the screens

    static Activity login(String account) throws Exception {
        Activity home = AppLauncher.loginAs(account);
        // A failure here points at sign-in, not at the push screens.
        assertEquals(HomeActivity.class, home.getClass());
        return home;
    }

    static PushCenterActivity openCentre(Activity home) throws Exception {
        // ll_message on home opens the message centre.
        home.findViewById(R.id.ll_message).performClick();
        return (PushCenterActivity) AppLauncher.settle();
    }

    static void notificationsEnabled(boolean enabled) {
        Context app = RuntimeEnvironment.getApplication();
        // Robolectric's NotificationManager shadow sets what the app is told about whether
        // notifications are enabled.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(enabled);
    }

    /** The unread badge of the type's row. */
    static TextView badge(RecyclerView types, String typeName) {
        return row(types, typeName).findViewById(R.id.tv_msg_count);
    }

    static void tapRow(RecyclerView rows, String text) {
        row(rows, text).performClick();
    }

    static View row(RecyclerView rows, String text) {
        // getChildCount counts only attached rows, so a row scrolled out of view is not found and
        // the caller must scroll first.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (find(rows.getChildAt(i), text) != null) return rows.getChildAt(i);
        }
        // The failure message lists the visible texts, showing what the list held instead.
        throw new AssertionError("no row shows " + text + " in " + AppLauncher.visibleTexts(rows));
    }

    static View find(View root, String text) {
        // contentEquals compares against the CharSequence itself, so styled text matches too;
        // hidden views are searched as well.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Scrolls the list to its end and pulls the refresh layout up there: the load-more gesture. */
    static void pullUp(View refreshLayout, RecyclerView list) throws InterruptedException {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        AppLauncher.settle();
        // All four events share this one time stamp.
        long t = SystemClock.uptimeMillis();
        float x = refreshLayout.getWidth() / 2f;
        // The finger starts at the layout's horizontal centre, 10 px above its bottom edge.
        float y = refreshLayout.getHeight() - 10f;
        // Each pair is an action and a y offset: down at the start, a 40 px move up, a move on to
        // 600 px up, and up there.
        for (float[] e : new float[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, -40},
                {MotionEvent.ACTION_MOVE, -600}, {MotionEvent.ACTION_UP, -600}}) {
            refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t, (int) e[0], x, y + e[1], 0));
        }
    }

    static int switchImage(PushSettingActivity setting) {
        // getCreatedFromResId gives the resource id the drawable was loaded from, so tests compare
        // R.drawable ids, not bitmaps.
        return shadowOf(((ImageView) setting.findViewById(R.id.iv_switch)).getDrawable()).getCreatedFromResId();
    }

    static int type(JsonObject type, String count) {
        // Reads one named count field of a type entry as an int.
        return type.get(count).getAsInt();
    }

    /** The data of a GET on the API gateway with the signed-in user's token. */
    static com.google.gson.JsonElement api(String path) throws IOException {
        // The gateway wraps its payload in an object; only its data member is returned, whatever
        // its JSON shape.
        return JsonParser.parseString(get(path)).getAsJsonObject().get("data");
    }

    static String get(String path) throws IOException {
        // Proxy.NO_PROXY sends the request directly instead of through any configured proxy.
        HttpURLConnection c = (HttpURLConnection) new URL(ServerUrls.getApiUrl() + path).openConnection(Proxy.NO_PROXY);
        // The header is sent only while a token is stored, so calls after sign-out go without it.
        if (AuthManager.getInstance().getToken() != null) c.setRequestProperty("Authorization", AuthManager.getInstance().getToken());
        // An error status makes getInputStream throw an IOException, which fails the test.
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
