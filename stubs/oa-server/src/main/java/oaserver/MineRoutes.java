/*
 * Part of the OA server stand-in (see OaServer): the personal centre area ("Mine"), as
 * PersonalViewModel, SettingViewModel, ToolsActivity's check and SearchViewModel call it through
 * OaApi and SearchApi (jobs J13, J16, J28): the identity list of the signed-in person, the
 * feedback commit, the fir.im latest-version answer and the global search "all", which asks the
 * news, address-book and workflow searches of the other areas and puts their pages together.
 * The message count, the update info and the attachment upload are the home and schedule areas'.
 * State lives here, seeded from /oaserver/seed-mine.json; users come from Store.
 */
package oaserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

final class MineRoutes {
    static final String SVC = "/mb-gateway/oa-service-api";
    static final String DEP = "/mb-gateway/oa-dependencies-api";
    /** The fir.im check's path, with the app's placeholder id as the app sends it. */
    static final String FIR_LATEST = "/apps/latest/YOUR_FIR_APP_ID";

    private static final Gson GSON = new Gson();

    private final Store store;
    private final Routes routes;
    /** Groups of accounts one person signs in as. */
    private final List<List<String>> identities = new ArrayList<>();
    /**
     * The one body every fir.im check gets, loaded once from the seed and never changed, so the
     * same version comes back whatever the query; the real fir.im latest-version call answers with
     * the newest release uploaded for the app.
     */
    private JsonObject firVersion;
    /** Feedback committed, in order: {account, content, commitTime, problemType, phoneModel, phoneSystem, fileIdList, lang}. */
    private final List<JsonObject> feedback = new CopyOnWriteArrayList<>();
    /** account -> the lang header of its last request to this area. */
    private final Map<String, String> langs = new ConcurrentHashMap<>();

    private MineRoutes(Store store, Routes routes) {
        this.store = store;
        this.routes = routes;
    }

    static void register(Routes r, Store store) {
        MineRoutes m = new MineRoutes(store, r);
        m.loadSeed();
        r.get(SVC + "/v1/app/user/identity/list", m::identityList);
        r.post(SVC + "/v1/app/feedback/commit", m::commitFeedback);
        r.get(DEP + "/v1/search/all/list", m::searchAll);
        // fir.im answers its own JSON, without the envelope and without the OA token.
        r.getPublic(FIR_LATEST, c -> new Routes.Bare(m.firVersion));
        // Test hooks, not part of the real server.
        r.getPublic("/stub/mine/feedback", c -> m.feedback);
        r.getPublic("/stub/mine/lang", c -> m.langs.get(c.param("account")));
    }

    private void loadSeed() {
        JsonObject seed = Store.seed("seed-mine.json");
        for (JsonElement u : seed.getAsJsonArray("identityUsers")) {
            if (store.user(Store.str(u.getAsJsonObject(), "account")) == null) store.users.add(u.getAsJsonObject());
        }
        for (JsonElement g : seed.getAsJsonArray("identities")) {
            List<String> group = new ArrayList<>();
            for (JsonElement a : g.getAsJsonArray()) group.add(a.getAsString());
            identities.add(group);
        }
        firVersion = seed.getAsJsonObject("firVersion");
    }

    private void noteLang(Call c) {
        String lang = c.exchange.getRequestHeaders().getFirst("lang");
        if (c.account != null && lang != null) langs.put(c.account, lang);
    }

    /**
     * List<AuthInfo{token, platform, userInfo}>: every identity of the signed-in person, the one in
     * use with the token it came with, each other one with a session of its own (picking it signs
     * in as that account). A person with one identity gets just that one.
     */
    private Object identityList(Call c) {
        noteLang(c);
        List<String> group = List.of(c.account);
        for (List<String> g : identities) {
            for (String a : g) if (a.equalsIgnoreCase(c.account)) group = g;
        }
        JsonArray out = new JsonArray();
        for (String account : group) {
            JsonObject user = store.user(account);
            if (user == null) continue;
            String name = Store.str(user, "account");
            JsonObject auth = new JsonObject();
            auth.addProperty("token", name.equals(c.account) ? c.token : store.newSession(name, null));
            auth.addProperty("platform", Store.str(user, "platform"));
            auth.add("userInfo", store.userInfo(user));
            out.add(auth);
        }
        return out;
    }

    /** Body {content, commitTime, problemType, phoneModel, phoneSystem, fileIdList}: kept for the user. */
    private Object commitFeedback(Call c) throws ApiError {
        noteLang(c);
        JsonObject body = c.body();
        String content = c.bodyString("content");
        if (content == null || content.trim().isEmpty()) throw ApiError.badRequest("反馈内容不能为空");
        JsonElement files = body.get("fileIdList");
        if (files == null || !files.isJsonArray() || files.getAsJsonArray().size() == 0) {
            throw ApiError.badRequest("请上传图片");
        }
        JsonObject f = body.deepCopy();
        f.addProperty("account", c.account);
        f.addProperty("lang", langs.get(c.account));
        feedback.add(f);
        return null;
    }

    /**
     * ?pageNo&pageSize&searchName: SearchInfo{newsPage, addressBookPage, workFlowPage,
     * requestToDoPage, requestDonePage, requestMyPage}, each the page the search of its own area
     * answers for the same keyword (a group whose area is not served stays null).
     */
    private Object searchAll(Call c) throws ApiError {
        noteLang(c);
        JsonObject out = new JsonObject();
        out.add("newsPage", ask(c, DEP + "/v1/search/news/list", null));
        out.add("addressBookPage", ask(c, DEP + "/v1/search/addressBook/list", null));
        out.add("workFlowPage", ask(c, DEP + "/v1/search/workflow/list", null));
        // request search types: 2 todo, 3 done, 1 sponsored ("my requests")
        out.add("requestToDoPage", ask(c, DEP + "/v1/search/request/list", "2"));
        out.add("requestDonePage", ask(c, DEP + "/v1/search/request/list", "3"));
        out.add("requestMyPage", ask(c, DEP + "/v1/search/request/list", "1"));
        return out;
    }

    /** The data another route answers for this call's query (with type set when given), or null. */
    private JsonElement ask(Call c, String path, String type) throws ApiError {
        Routes.Route route = routes.find("GET", path);
        if (route == null) return null;
        Map<String, String> saved = new HashMap<>(c.query);
        if (type != null) c.query.put("type", type);
        try {
            return GSON.toJsonTree(route.handler.handle(c));
        } finally {
            c.query.clear();
            c.query.putAll(saved);
        }
    }
}
