/*
 * Part of the OA server stand-in (see OaServer): the push message centre of oa-service-api, as
 * OaApi calls it (jobs J15, J22): message types with their unread counts, a type's messages by
 * page, the read marks (all, a type, one message), the per-type notice switch and the source
 * system's read mark that a message's readSetUrl names. Seed: /oaserver/seed-push.json.
 */
package oaserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpsExchange;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

final class PushRoutes {
    static final String MSG = UserRoutes.SVC + "/v2/app/message";
    /** The source system's read mark; readSetUrl points here on the host the app asked. */
    static final String READ_SET = "/source/message/readSet";

    private final List<JsonObject> types = new ArrayList<>();
    /** Newest first. */
    private final List<JsonObject> messages = new CopyOnWriteArrayList<>();
    /** account -> the types whose notices the user switched off. */
    private final Map<String, Set<Integer>> noDisturb = new ConcurrentHashMap<>();
    /** "account msgId" of each readSetUrl call, in order. */
    private final List<String> readSetCalls = new CopyOnWriteArrayList<>();

    static void register(Routes r, Store store) {
        PushRoutes p = new PushRoutes();
        p.loadSeed();
        r.get(MSG + "/type", p::typeList);
        r.get(MSG + "/type/all", p::messagePage);
        r.get(MSG + "/readStatus/setRead", p::setRead);
        r.get(MSG + "/readStatus/setRead/single", p::setReadSingle);
        r.get(MSG + "/readStatus/count", p::count);
        r.get(MSG + "/setting/view", p::settingView);
        r.get(MSG + "/setting", p::setting);
        r.get(READ_SET, p::readSet);
        // Test hook, not part of the real server: the readSetUrl calls, "account msgId" each.
        r.getPublic("/stub/push/readSet", c -> new ArrayList<>(p.readSetCalls));
    }

    private void loadSeed() {
        JsonObject seed = Store.seed("seed-push.json");
        for (JsonElement t : seed.getAsJsonArray("types")) types.add(t.getAsJsonObject());
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("noDisturbTypes").entrySet()) {
            Set<Integer> muted = ConcurrentHashMap.newKeySet();
            for (JsonElement t : e.getValue().getAsJsonArray()) muted.add(t.getAsInt());
            noDisturb.put(e.getKey(), muted);
        }
        long now = System.currentTimeMillis();
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("messages")) {
            JsonObject m = e.getAsJsonObject();
            int count = m.has("count") ? m.get("count").getAsInt() : 1;
            for (int i = 1; i <= count; i++) {
                JsonObject one = m.deepCopy();
                one.remove("count");
                one.remove("minutesAgo");
                if (count > 1) {
                    one.addProperty("id", Store.str(m, "id") + "-" + i);
                    one.addProperty("title", Store.str(m, "title") + " #" + i);
                }
                // Each copy's pushTime is counted back from the clock at the moment the seed
                // loads, by minutesAgo plus the copies still to come, so the seeded messages
                // always look recent whenever the server starts, unlike a real message centre,
                // which keeps the time each message was pushed; for example, count 3 with
                // minutesAgo 10 gives copies at 12, 11 and 10 minutes ago.
                one.addProperty("pushTime", now - (m.get("minutesAgo").getAsLong() + count - i) * 60_000L);
                all.add(one);
            }
        }
        all.sort((a, b) -> Long.compare(b.get("pushTime").getAsLong(), a.get("pushTime").getAsLong()));
        messages.addAll(all);
    }

    private boolean muted(String account, int type) {
        return noDisturb.getOrDefault(account, Set.of()).contains(type);
    }

    private static int type(JsonObject m) {
        return m.get("type").getAsInt();
    }

    private static boolean isRead(JsonObject m) {
        return m.get("read").getAsBoolean();
    }

    private List<JsonObject> mine(Call c, Integer type) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject m : messages) {
            if (c.account.equals(Store.str(m, "account")) && (type == null || type(m) == type)) found.add(m);
        }
        return found;
    }

    private static Integer intParam(Call c, String name, Integer fallback) throws ApiError {
        String v = c.param(name);
        if (v == null || v.isEmpty()) return fallback;
        try {
            return Integer.valueOf(v);
        } catch (NumberFormatException e) {
            throw ApiError.badRequest("参数错误: " + name);
        }
    }

    private JsonObject type(Integer type) throws ApiError {
        for (JsonObject t : types) {
            if (t.get("type").getAsInt() == type) return t;
        }
        throw ApiError.badRequest("消息类型不存在");
    }

    /** List<PushType>: each type with its newest message (title, text, pushTime) and unread counts. */
    private Object typeList(Call c) {
        JsonArray list = new JsonArray();
        for (JsonObject t : types) {
            int type = t.get("type").getAsInt();
            List<JsonObject> ms = mine(c, type);
            int unread = 0;
            for (JsonObject m : ms) if (!isRead(m)) unread++;
            JsonObject o = t.deepCopy();
            JsonObject newest = ms.isEmpty() ? null : ms.get(0);
            o.addProperty("title", newest == null ? null : Store.str(newest, "title"));
            o.addProperty("text", newest == null ? null : Store.str(newest, "text"));
            o.addProperty("pushTime", newest == null ? 0 : newest.get("pushTime").getAsLong());
            o.addProperty("unReadCount", muted(c.account, type) ? 0 : unread);
            o.addProperty("unReadNoDisturbCount", muted(c.account, type) ? unread : 0);
            list.add(o);
        }
        return list;
    }

    /** ?pageNo&pageSize&type: PageWrapper<PushMessage>, newest first. */
    private Object messagePage(Call c) throws ApiError {
        Integer type = intParam(c, "type", null);
        if (type == null) throw ApiError.badRequest("参数错误: type");
        String typeName = Store.str(type(type), "typeName");
        int pageNo = Math.max(1, intParam(c, "pageNo", 1));
        int pageSize = Math.max(1, intParam(c, "pageSize", 20));
        List<JsonObject> ms = mine(c, type);
        JsonArray data = new JsonArray();
        for (int i = (pageNo - 1) * pageSize; i < Math.min(ms.size(), pageNo * pageSize); i++) {
            JsonObject m = ms.get(i);
            JsonObject o = new JsonObject();
            o.addProperty("id", Store.str(m, "id"));
            o.addProperty("type", type(m));
            o.addProperty("typeName", typeName);
            o.addProperty("title", Store.str(m, "title"));
            o.addProperty("text", Store.str(m, "text"));
            o.addProperty("pushTime", m.get("pushTime").getAsLong());
            o.addProperty("readStatus", isRead(m));
            o.addProperty("jumpUrl", Store.str(m, "jumpUrl"));
            o.addProperty("jumpText", Store.str(m, "jumpText"));
            o.addProperty("readSetUrl", baseUrl(c) + READ_SET + "?msgId=" + Store.str(m, "id"));
            data.add(o);
        }
        JsonObject page = new JsonObject();
        page.addProperty("totalSize", ms.size());
        page.addProperty("pageNo", pageNo);
        page.addProperty("pageSize", pageSize);
        page.add("data", data);
        return page;
    }

    /** ?type: marks the user's messages of that type read; without a type, all of them. */
    private Object setRead(Call c) throws ApiError {
        Integer type = intParam(c, "type", null);
        if (type != null) type(type);
        for (JsonObject m : mine(c, type)) m.addProperty("read", true);
        return null;
    }

    /** ?oaMsgId: marks that message of the user read. */
    private Object setReadSingle(Call c) throws ApiError {
        JsonObject m = message(c, c.param("oaMsgId"));
        m.addProperty("read", true);
        return null;
    }

    private JsonObject message(Call c, String id) throws ApiError {
        for (JsonObject m : mine(c, null)) {
            if (Store.str(m, "id").equals(id)) return m;
        }
        throw ApiError.badRequest("消息不存在");
    }

    /** MessageCount: the user's unread messages of the types heard, and of the types muted. */
    private Object count(Call c) {
        int unread = 0;
        int unreadMuted = 0;
        for (JsonObject m : mine(c, null)) {
            if (isRead(m)) continue;
            if (muted(c.account, type(m))) unreadMuted++;
            else unread++;
        }
        JsonObject o = new JsonObject();
        o.addProperty("unReadCount", unread);
        o.addProperty("unReadNoDisturbCount", unreadMuted);
        return o;
    }

    /** ?type: PushNoticeState{status}, true while the type's notices are on. */
    private Object settingView(Call c) throws ApiError {
        Integer type = intParam(c, "type", null);
        type(type == null ? -1 : type);
        JsonObject o = new JsonObject();
        o.addProperty("status", !muted(c.account, type));
        return o;
    }

    /** ?type&flag=true|false: switches the type's notices on or off for the user. */
    private Object setting(Call c) throws ApiError {
        Integer type = intParam(c, "type", null);
        type(type == null ? -1 : type);
        String flag = c.param("flag");
        if (!"true".equals(flag) && !"false".equals(flag)) throw ApiError.badRequest("参数错误: flag");
        Set<Integer> muted = noDisturb.computeIfAbsent(c.account, a -> ConcurrentHashMap.newKeySet());
        if ("true".equals(flag)) muted.remove(type);
        else muted.add(type);
        return null;
    }

    /** ?msgId: the source system's read mark for the message (kept as "account msgId"). */
    private Object readSet(Call c) throws ApiError {
        JsonObject m = message(c, c.param("msgId"));
        readSetCalls.add(c.account + " " + Store.str(m, "id"));
        return null;
    }

    private static String baseUrl(Call c) {
        return (c.exchange instanceof HttpsExchange ? "https://" : "http://") + c.host;
    }
}
