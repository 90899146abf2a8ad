/*
 * Checks, without the screens, the rules the push and routing flows depend on: which URIs the OA
 * service's handler claims, when the push handler swallows the two reminder types, and how the
 * server's unread counts add up. The first two tests call app objects directly. The third talks to
 * the server over HTTP with a token from signIn, through data and http. The reminder test writes
 * its time window into the SignInCache singleton, and the @After method clears it so the window
 * never reaches other tests.
 */
package com.quaneno.oa.biz.oa.biz.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quaneno.oa.biz.oa.api.bean.SignInSettingInfo;
import com.quaneno.oa.biz.oa.api.config.ServerUrls;
import com.quaneno.oa.biz.oa.push.UmengPushHandler;
import com.quaneno.oa.biz.oa.user.SignInCache;
import com.quaneno.oa.lib.protocol.ServiceRouter;
import com.quaneno.oa.lib.protocol.router.IOaService;
import com.quaneno.oa.lib.protocol.router.uri.UriHandler;
import com.umeng.message.entity.UMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;

import oaserver.OaServer;

/** The rules the push and routing jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class PushRulesTest {

    @After
    public void clearTheWindow() {
        SignInCache.getInstance().clearSettings();
    }

    @Test
    public void oaServiceRoutesByThePathAloneAndLeavesUnknownPathsToTheOthers() {
        // The OA service is looked up by its route path and its URI handler is tested directly;
        // handle returns true for a URI it takes and false to leave it to other handlers.
        UriHandler routes = ((IOaService) ServiceRouter.getService("/oa/service")).getUriHandler();
        Context context = RuntimeEnvironment.getApplication();
        // Host and query are ignored: any host with the /oa/taskList path is taken.
        assertTrue(routes.handle(context, "https://any.host.example/oa/taskList?x=1"));
        assertTrue(routes.handle(context, "quaneno://zhizhen.com/oa/taskList"));
        // The path must match whole; one extra segment is enough to be refused.
        assertFalse(routes.handle(context, "quaneno://zhizhen.com/oa/taskList/more"));
        assertFalse(routes.handle(context, "quaneno://zhizhen.com/common/systemBrowser?url=https://oa.example"));
    }

    @Test
    public void reminderPushesOfTypes41And42ShowOnlyInTheirWindowAndOncePerMinute() {
        // onReceiveMessage returns true when it consumes the push so no notification shows, and
        // false when it lets it show.
        UmengPushHandler handler = new UmengPushHandler(RuntimeEnvironment.getApplication());
        LocalTime now = LocalTime.now();
        // A window starting two hours from now leaves now outside it.
        SignInCache.getInstance().setSettings(window(now.plusHours(2), now.plusHours(3)));
        assertTrue(handler.onReceiveMessage(push("41"))); // outside the window: consumed, no notification

        SignInCache.getInstance().setSettings(window(now, now.plusHours(3)));
        // Now inside the window, the first reminder is let through.
        assertFalse(handler.onReceiveMessage(push("41")));
        assertTrue(handler.onReceiveMessage(push("42"))); // within 60 s of the last one shown
        assertFalse(handler.onReceiveMessage(push("2"))); // other types always show
    }

    @Test
    public void unreadCountsFollowTheReadsAndAMutedTypeCountsApart() throws Exception {
        // The server is started from its files under target/oa-server before any request.
        OaServer.start(new File("target/oa-server"));
        String token = signIn("zhangsan");
        JsonObject before = data(token, "/readStatus/count").getAsJsonObject();
        data(token, "/readStatus/setRead/single?oaMsgId=p101");
        JsonObject after = data(token, "/readStatus/count").getAsJsonObject();
        // Marking one message read lowers the heard total by exactly one.
        assertEquals(before.get("unReadCount").getAsInt() - 1, after.get("unReadCount").getAsInt());

        int heard = 0;
        int muted = 0;
        // Summing every type's counts must give the totals, with heard and muted kept apart.
        for (JsonElement type : data(token, "/type").getAsJsonArray()) {
            heard += type.getAsJsonObject().get("unReadCount").getAsInt();
            muted += type.getAsJsonObject().get("unReadNoDisturbCount").getAsInt();
        }
        assertEquals(after.get("unReadCount").getAsInt(), heard);
        assertEquals(after.get("unReadNoDisturbCount").getAsInt(), muted);
        // At least one muted unread message must exist, or the muted sum would match trivially at
        // zero.
        assertTrue(muted > 0);
    }

    static SignInSettingInfo window(LocalTime start, LocalTime end) {
        DateTimeFormatter hhmm = DateTimeFormatter.ofPattern("HH:mm");
        SignInSettingInfo settings = new SignInSettingInfo();
        // status is set to 1 and the window's ends are written as HH:mm, for example 09:30.
        settings.status = 1;
        settings.pushSetting = new SignInSettingInfo.PushSetting();
        settings.pushSetting.startTime = start.format(hhmm);
        settings.pushSetting.endTime = end.format(hhmm);
        return settings;
    }

    static UMessage push(String type) {
        UMessage msg = new UMessage();
        // msg_id differs by type; extra holds only the type field the handler checks.
        msg.msg_id = "r-" + type;
        msg.extra = Map.of("type", type);
        return msg;
    }

    static String signIn(String account) throws Exception {
        // The login body is built by string joining, so an account containing quotes would break
        // the JSON.
        String body = "{\"account\":\"" + account + "\",\"password\":\"x\"}";
        // The token is read from data.token of the login answer.
        return JsonParser.parseString(http("/mb-gateway/oa-service-api/v2/internal/app/user/login", null, body))
                .getAsJsonObject().getAsJsonObject("data").get("token").getAsString();
    }

    static JsonElement data(String token, String path) throws Exception {
        return JsonParser.parseString(http("/mb-gateway/oa-service-api/v2/app/message" + path, token, null))
                .getAsJsonObject().get("data");
    }

    static String http(String path, String token, String jsonBody) throws Exception {
        // Sends a POST with the JSON body when one is given, otherwise a GET; the token goes in
        // the Authorization header as it is, with no scheme prefix.
        HttpURLConnection c = (HttpURLConnection) new URL(ServerUrls.getApiUrl() + path).openConnection(Proxy.NO_PROXY);
        if (token != null) c.setRequestProperty("Authorization", token);
        if (jsonBody != null) {
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(jsonBody.getBytes(StandardCharsets.UTF_8));
            }
        }
        // An error status makes getInputStream throw, which fails the test.
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
