/*
 * Part of the OA server stand-in (see OaServer): the workflow centre, the todo cards and the app
 * centre (jobs J12, J18, J19), as WorkflowApi, SearchApi and OaApi call them, plus the plain pages
 * these open: the workflow H5 tab page, the BPM SSO login pages with the request pages behind them,
 * the third-party workflow pages, the todo task pages and the app pages.
 *
 * State lives here, seeded from /oaserver/seed-workflow.json; users come from Store. Lists filter
 * and page for the signed-in user, and the state changes stick: a received copy marked read stops
 * counting as unread, a request opened through the SSO page stops being unread, an approval moves a
 * request on to its next approver (out of this user's todo list and cards, into the done list), a
 * new request started from an entrance is listed as sponsored and reaches its approver, the card
 * order and the app list are kept per user.
 */
package oaserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Pattern;

final class WorkflowRoutes {
    static final String BPM = "/mb-gateway/oa-bpm-api";
    static final String CENTER = "/mb-gateway/oa-workflow-center-api";
    static final String SVC = "/mb-gateway/oa-service-api";
    static final String DEP = "/mb-gateway/oa-dependencies-api";
    static final String TODO = "/mb-gateway/oa-todo-task-api";
    /** WebActivity closes (and WebFragment reloads its page) on a URL ending with this. */
    static final String RETURN_MARKER = "backToWorkflowCenter";
    /** Where third-party (sysId) requests and entrances live; they open with ?token= added. */
    static final String THIRD_BASE = "https://bpm.company-oa.example/thirdflow";
    static final String PAGE_BASE = "https://m.company-oa.example";
    static final String APP_SCHEME = "quaneno://zhizhen.com/oa";
    private static final long HOUR = 3600_000L;
    private static final String[] STATUS_TEXT = {"已撤回", "未提交", "审批中", "执行中", "已完成"};

    /** One BPM request. The lists hold accounts. */
    static final class Request {
        String requestId, requestName, workflowId, workflowName, creator, sysId, createCompany;
        int status, requestLevel, userSourceFrom;
        boolean isTimeOut, rejected;
        long createTime, arriveTime;
        List<String> approvers, todo, done, unread, copyTo;
    }

    /** One copy sent from one user to another ("copy distribution"). */
    static final class Copy {
        long id, arrivedTime;
        String requestId, from, to, remark;
        boolean isRead;
    }

    private final Store store;
    private final Object lock = new Object();
    private final List<Request> requests = new ArrayList<>();
    private final List<Copy> copies = new ArrayList<>();
    private final JsonObject roles;
    private final JsonArray entranceGroups;
    private final JsonArray todoCards;
    private final List<JsonObject> tasks = new ArrayList<>();
    private final Map<String, List<Integer>> cardSort = new HashMap<>();
    private final JsonArray appClasses;
    private final Map<String, JsonObject> apps = new LinkedHashMap<>();
    private final Map<String, List<String>> myApps = new HashMap<>();
    private final int maxMyApps;

    private WorkflowRoutes(Store store, JsonObject seed) {
        this.store = store;
        long now = System.currentTimeMillis();
        for (JsonElement e : seed.getAsJsonArray("requests")) {
            JsonObject o = e.getAsJsonObject();
            Request r = new Request();
            r.requestId = Store.str(o, "requestId");
            r.requestName = Store.str(o, "requestName");
            r.workflowId = Store.str(o, "workflowId");
            r.workflowName = Store.str(o, "workflowName");
            r.creator = Store.str(o, "creator");
            r.sysId = Store.str(o, "sysId");
            r.createCompany = Store.str(o, "createCompany");
            r.status = o.get("status").getAsInt();
            r.requestLevel = o.get("requestLevel").getAsInt();
            r.userSourceFrom = o.get("userSourceFrom").getAsInt();
            r.isTimeOut = o.get("isTimeOut").getAsBoolean();
            r.rejected = o.get("rejected").getAsBoolean();
            r.createTime = now - o.get("hoursAgo").getAsLong() * HOUR;
            r.arriveTime = r.createTime;
            r.approvers = strings(o.get("approvers"));
            r.todo = strings(o.get("todo"));
            r.done = strings(o.get("done"));
            r.unread = strings(o.get("unread"));
            r.copyTo = strings(o.get("copyTo"));
            requests.add(r);
        }
        for (JsonElement e : seed.getAsJsonArray("copyDistributions")) {
            JsonObject o = e.getAsJsonObject();
            Copy c = new Copy();
            c.id = o.get("id").getAsLong();
            c.requestId = Store.str(o, "requestId");
            c.from = Store.str(o, "from");
            c.to = Store.str(o, "to");
            c.isRead = o.get("isRead").getAsBoolean();
            c.remark = Store.str(o, "remark");
            c.arrivedTime = now - o.get("hoursAgo").getAsLong() * HOUR;
            copies.add(c);
        }
        roles = seed.getAsJsonObject("roles");
        entranceGroups = seed.getAsJsonArray("entranceGroups");
        todoCards = seed.getAsJsonArray("todoCards");
        for (JsonElement e : seed.getAsJsonArray("tasks")) {
            JsonObject t = e.getAsJsonObject().deepCopy();
            t.addProperty("startTime", now + t.get("startInHours").getAsLong() * HOUR);
            t.addProperty("endTime", now + (t.get("startInHours").getAsLong() + t.get("durationHours").getAsLong()) * HOUR);
            tasks.add(t);
        }
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("cardSort").entrySet()) {
            List<Integer> order = new ArrayList<>();
            for (JsonElement t : e.getValue().getAsJsonArray()) order.add(t.getAsInt());
            cardSort.put(e.getKey(), order);
        }
        appClasses = seed.getAsJsonArray("appClasses");
        for (JsonElement e : seed.getAsJsonArray("apps")) {
            JsonObject a = e.getAsJsonObject();
            apps.put(Store.str(a, "id"), a);
        }
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("myApps").entrySet()) {
            myApps.put(e.getKey(), strings(e.getValue()));
        }
        maxMyApps = seed.get("maxMyApps").getAsInt();
    }

    static void register(Routes r, Store store) {
        WorkflowRoutes w = new WorkflowRoutes(store, Store.seed("seed-workflow.json"));
        // request lists and counts (oa-bpm-api)
        r.get(BPM + "/v1/request/todo/list", c -> w.requestList(c, "2"));
        r.get(BPM + "/v1/request/done/list", c -> w.requestList(c, "3"));
        r.get(BPM + "/v1/request/sponsor/list", c -> w.requestList(c, "1"));
        r.get(BPM + "/v1/request/copy/list", c -> w.requestList(c, "4"));
        r.get(BPM + "/v1/request/count", w::count);
        r.get(BPM + "/v1/request/list/refresh", w::refresh);
        r.get(CENTER + "/request/todocenter/count", w::thirdCount);
        // copy distributions
        r.get(BPM + "/v1/jyms/request/copy/distribute/list/received", c -> w.copyList(c, true));
        r.get(BPM + "/v1/jyms/request/copy/distribute/list/send", c -> w.copyList(c, false));
        r.get(BPM + "/v1/jyms/request/copy/distribute/read", w::copyRead);
        r.get(BPM + "/v1/jyms/request/copy/distribute/search", w::copySearch);
        r.get(BPM + "/v1/jyms/request/copy/distribute/unreadCount", w::copyUnreadCount);
        // roles, entrances and the searches
        r.get(SVC + "/v1/workflow/userInfo/list", w::roleList);
        r.get(SVC + "/v1/workflow/userInfo/all", w::entranceGroups);
        r.get(DEP + "/v1/search/request/list", w::searchRequests);
        r.get(DEP + "/v1/search/workflow/list", w::searchEntrances);
        // todo cards (oa-todo-task-api)
        r.get(TODO + "/v1/todo/task/index", w::cardIndex);
        r.get(TODO + "/v1/todo/task/page/list", w::cardPage);
        r.get(TODO + "/v1/todo/task/card/sort", w::cardSortList);
        r.post(TODO + "/v1/todo/task/card/sort/set", w::cardSortSet);
        // app centre
        r.get(SVC + "/v1/app/application/myList", w::myAppList);
        r.get(SVC + "/v1/app/application/list", w::otherAppList);
        r.post(SVC + "/v1/app/application/edit/myApp", w::editMyApps);
        // plain pages: they read the token from the cookie, the form or the query themselves
        r.getPublic("/workflow", w::workflowCentrePage);
        // the BPM SSO login pages (/login/ssologin.jsp and the *loginsso.jsp variants the app posts to)
        Pattern sso = Pattern.compile("/login/[a-z]*(ssologin|loginsso)\\.jsp");
        r.matching("GET", sso, false, w::ssoPage);
        r.matching("POST", sso, false, w::ssoPage);
        r.postPublic("/workflow/request/approve", w::approvePage);
        r.postPublic("/workflow/request/create", w::createPage);
        r.getPublic("/thirdflow/view", w::thirdViewPage);
        r.getPublic("/thirdflow/new", w::thirdNewPage);
        r.getPublic("/todo/task/view", w::taskPage);
        r.getPublic("/todo/task/list", w::taskListPage);
        r.getPublic("/app/open", w::appPage);
    }

    // ---- request lists

    /** requestType / search type: 2 todo, 3 done, 1 sponsored ("launched"), 4 copied to me. */
    private List<Request> listOf(String account, String type, Integer status) throws ApiError {
        Predicate<Request> in;
        switch (type == null ? "" : type) {
            case "2": in = r -> r.todo.contains(account); break;
            case "3": in = r -> r.done.contains(account); break;
            case "1": in = r -> account.equals(r.creator); break;
            case "4": in = r -> r.copyTo.contains(account); break;
            default: throw ApiError.badRequest("流程类型错误: " + type);
        }
        List<Request> out = new ArrayList<>();
        for (Request r : requests) {
            if (in.test(r) && (status == null || r.status == status)) out.add(r);
        }
        out.sort(Comparator.comparingLong((Request r) -> r.arriveTime).reversed());
        return out;
    }

    private Object requestList(Call c, String type) throws ApiError {
        synchronized (lock) {
            return page(views(listOf(c.account, type, intParam(c, "status", null)), c.account), c);
        }
    }

    /** WorkflowCount: unread todo (own BPM only), done and sponsored requests. */
    private Object count(Call c) throws ApiError {
        synchronized (lock) {
            JsonObject o = new JsonObject();
            o.addProperty("todoCount", unread(listOf(c.account, "2", null), c.account, false));
            o.addProperty("cpcTodoCount", 0);
            o.addProperty("doneCount", unread(listOf(c.account, "3", null), c.account, false));
            o.addProperty("myCount", unread(listOf(c.account, "1", null), c.account, false));
            o.addProperty("kgTodoCount", 0);
            o.add("kgAppJumpUrl", JsonNull.INSTANCE);
            return o;
        }
    }

    private static int unread(List<Request> list, String account, boolean thirdParty) {
        int n = 0;
        for (Request r : list) {
            if (r.unread.contains(account) && (r.sysId != null) == thirdParty) n++;
        }
        return n;
    }

    /** ThirdWorkflowCount: the todos of third-party systems ([sysId] narrows to one). */
    private Object thirdCount(Call c) throws ApiError {
        synchronized (lock) {
            String sysId = c.param("sysId");
            int n = 0;
            for (Request r : listOf(c.account, "2", null)) {
                if (r.sysId != null && (sysId == null || sysId.equals(r.sysId))) n++;
            }
            JsonObject o = new JsonObject();
            o.addProperty("todoCount", n);
            return o;
        }
    }

    /**
     * ?requestType&requestId[&sysId]: the request again, as the list of that type shows it now, or
     * an empty page when it has left that list (approved, withdrawn).
     */
    private Object refresh(Call c) throws ApiError {
        synchronized (lock) {
            String id = c.param("requestId");
            String sysId = c.param("sysId");
            List<JsonObject> found = new ArrayList<>();
            for (Request r : listOf(c.account, c.param("requestType"), null)) {
                if (r.requestId.equals(id) && (sysId == null || sysId.equals(r.sysId))) found.add(view(r, c.account));
            }
            return pageOf(found, 1, 30);
        }
    }

    /** The Workflow bean as the given user sees it. */
    private JsonObject view(Request r, String account) {
        JsonObject o = new JsonObject();
        JsonObject creator = store.user(r.creator);
        o.addProperty("requestId", r.requestId);
        o.addProperty("requestName", r.requestName);
        o.addProperty("workflowId", r.workflowId);
        o.addProperty("workflowName", r.workflowName);
        o.addProperty("sysId", r.sysId);
        o.addProperty("createTime", r.createTime);
        o.addProperty("arriveTime", r.arriveTime);
        o.addProperty("isTimeOut", r.isTimeOut);
        o.addProperty("requestLevel", r.requestLevel);
        o.addProperty("rejected", r.rejected);
        o.addProperty("createName", name(r.creator));
        o.addProperty("createCompany", r.createCompany);
        o.addProperty("currentUserName", names(r.todo));
        o.add("headline", creator == null ? JsonNull.INSTANCE : creator.get("headline"));
        o.addProperty("goPage", goPage(r));
        o.addProperty("status", r.status);
        o.addProperty("statusStr", STATUS_TEXT[r.status + 1]);
        o.addProperty("userSourceFrom", r.userSourceFrom);
        // Workflow.isRead(): null or -2 is read; anything else is unread
        o.addProperty("viewType", r.unread.contains(account) ? 0 : -2);
        if (r.copyTo.contains(account)) {
            o.addProperty("copyTime", r.arriveTime);
            o.addProperty("copyName", name(r.creator));
        }
        return o;
    }

    private List<JsonObject> views(List<Request> list, String account) {
        List<JsonObject> out = new ArrayList<>();
        for (Request r : list) out.add(view(r, account));
        return out;
    }

    static String goPage(Request r) {
        return r.sysId != null ? THIRD_BASE + "/view?requestId=" + r.requestId
                : "/workflow/request/ViewRequest.jsp?requestid=" + r.requestId;
    }

    private Request request(String id) {
        for (Request r : requests) {
            if (r.requestId.equals(id)) return r;
        }
        return null;
    }

    // ---- copy distributions

    private JsonObject copyView(Copy cp) {
        Request r = request(cp.requestId);
        JsonObject sender = store.user(cp.from);
        JsonObject o = new JsonObject();
        o.addProperty("id", cp.id);
        o.addProperty("requestName", r == null ? null : r.requestName);
        o.addProperty("workflowId", r == null ? null : r.workflowId);
        o.addProperty("workflowName", r == null ? null : r.workflowName);
        o.addProperty("goPage", r == null ? null : goPage(r));
        o.add("avatar", sender == null ? JsonNull.INSTANCE : sender.get("headline"));
        o.addProperty("isRead", cp.isRead);
        o.addProperty("remark", cp.remark);
        o.addProperty("sendUserId", sender == null ? 0 : Long.parseLong(Store.str(sender, "id")));
        o.addProperty("sendUserName", name(cp.from));
        o.addProperty("arrivedTime", cp.arrivedTime);
        return o;
    }

    private List<JsonObject> copiesWhere(Predicate<Copy> p) {
        List<Copy> list = new ArrayList<>();
        for (Copy cp : copies) {
            if (p.test(cp)) list.add(cp);
        }
        list.sort(Comparator.comparingLong((Copy cp) -> cp.arrivedTime).reversed());
        List<JsonObject> out = new ArrayList<>();
        for (Copy cp : list) out.add(copyView(cp));
        return out;
    }

    private Object copyList(Call c, boolean received) throws ApiError {
        synchronized (lock) {
            return page(copiesWhere(cp -> (received ? cp.to : cp.from).equals(c.account)), c);
        }
    }

    /**
     * ?receivedId: only the receiver marks a copy read (true); a copy the user sent, or one already
     * read, is left as it is (false).
     */
    private Object copyRead(Call c) throws ApiError {
        synchronized (lock) {
            long id;
            try {
                id = Long.parseLong(c.param("receivedId"));
            } catch (NumberFormatException | NullPointerException e) {
                throw ApiError.badRequest("receivedId 参数错误");
            }
            for (Copy cp : copies) {
                if (cp.id != id) continue;
                if (!cp.to.equals(c.account) || cp.isRead) return false;
                cp.isRead = true;
                return true;
            }
            throw ApiError.badRequest("抄送记录不存在");
        }
    }

    /** ?key: the copies the user sent or received whose request, workflow, remark or sender matches. */
    private Object copySearch(Call c) throws ApiError {
        synchronized (lock) {
            String key = c.param("key") == null ? "" : c.param("key");
            return page(copiesWhere(cp -> {
                if (!cp.to.equals(c.account) && !cp.from.equals(c.account)) return false;
                Request r = request(cp.requestId);
                return contains(r == null ? null : r.requestName, key) || contains(r == null ? null : r.workflowName, key)
                        || contains(cp.remark, key) || contains(name(cp.from), key);
            }), c);
        }
    }

    private Object copyUnreadCount(Call c) {
        synchronized (lock) {
            int n = 0;
            for (Copy cp : copies) {
                if (cp.to.equals(c.account) && !cp.isRead) n++;
            }
            return n;
        }
    }

    // ---- roles, entrances, searches

    private JsonArray rolesOf(String account) {
        JsonElement e = roles.get(account);
        return e == null ? new JsonArray() : e.getAsJsonArray();
    }

    private Object roleList(Call c) {
        return rolesOf(c.account).deepCopy();
    }

    /** ?bpmUserId: the entrance groups of that role's company; the role must be the user's own. */
    private Object entranceGroups(Call c) throws ApiError {
        String bpmUserId = c.param("bpmUserId");
        for (JsonElement e : rolesOf(c.account)) {
            JsonObject role = e.getAsJsonObject();
            if (!Store.str(role, "bpmUserId").equals(bpmUserId)) continue;
            JsonArray out = new JsonArray();
            for (JsonElement g : entranceGroups) {
                JsonObject group = g.getAsJsonObject();
                if (!Store.str(group, "comId").equals(Store.str(role, "comId"))) continue;
                JsonObject o = new JsonObject();
                o.add("workflowTypeId", group.get("workflowTypeId"));
                o.add("workflowTypeName", group.get("workflowTypeName"));
                JsonArray data = new JsonArray();
                for (JsonElement en : group.getAsJsonArray("data")) data.add(entranceView(en.getAsJsonObject()));
                o.add("data", data);
                out.add(o);
            }
            return out;
        }
        throw ApiError.badRequest("没有该流程角色");
    }

    /** WorkflowEntrance: goPage is the BPM new-request page, or the third-party system's page. */
    private static JsonObject entranceView(JsonObject en) {
        JsonObject o = en.deepCopy();
        o.remove("approvers");
        boolean third = !o.get("sysId").isJsonNull();
        o.addProperty("goPage", third ? THIRD_BASE + "/new?workflowId=" + Store.str(en, "workflowId")
                : "/workflow/request/AddRequest.jsp?workflowid=" + Store.str(en, "workflowId"));
        return o;
    }

    /** The entrance a user may start: one of the groups of the companies of his roles. */
    private JsonObject entranceFor(String account, String workflowId) {
        for (JsonElement e : rolesOf(account)) {
            String comId = Store.str(e.getAsJsonObject(), "comId");
            for (JsonElement g : entranceGroups) {
                if (!Store.str(g.getAsJsonObject(), "comId").equals(comId)) continue;
                for (JsonElement en : g.getAsJsonObject().getAsJsonArray("data")) {
                    if (Store.str(en.getAsJsonObject(), "workflowId").equals(workflowId)) return en.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** ?type&searchName: the list of that type (2 todo, 3 done, 1 sponsored, 4 copied) by request, workflow or creator name. */
    private Object searchRequests(Call c) throws ApiError {
        synchronized (lock) {
            String key = c.param("searchName") == null ? "" : c.param("searchName");
            List<Request> found = new ArrayList<>();
            for (Request r : listOf(c.account, c.param("type"), null)) {
                if (contains(r.requestName, key) || contains(r.workflowName, key) || contains(name(r.creator), key)) found.add(r);
            }
            return page(views(found, c.account), c);
        }
    }

    /** ?searchName: the entrances of the user's companies whose name matches, one group per company. */
    private Object searchEntrances(Call c) throws ApiError {
        String key = c.param("searchName") == null ? "" : c.param("searchName");
        List<JsonObject> groups = new ArrayList<>();
        for (JsonElement e : rolesOf(c.account)) {
            JsonObject role = e.getAsJsonObject();
            JsonArray list = new JsonArray();
            for (JsonElement g : entranceGroups) {
                if (!Store.str(g.getAsJsonObject(), "comId").equals(Store.str(role, "comId"))) continue;
                for (JsonElement en : g.getAsJsonObject().getAsJsonArray("data")) {
                    if (contains(Store.str(en.getAsJsonObject(), "workflowName"), key)) list.add(entranceView(en.getAsJsonObject()));
                }
            }
            if (list.size() == 0) continue;
            JsonObject o = new JsonObject();
            o.add("orgName", role.get("comName"));
            o.add("processDetailRespList", list);
            groups.add(o);
        }
        return page(groups, c);
    }

    // ---- todo cards

    private JsonObject cardType(int type) {
        for (JsonElement e : todoCards) {
            if (e.getAsJsonObject().get("type").getAsInt() == type) return e.getAsJsonObject();
        }
        return null;
    }

    /** The card types in the user's saved order (the seed's order until he saves one). */
    private List<JsonObject> cardsInOrder(String account) {
        List<JsonObject> out = new ArrayList<>();
        List<Integer> order = cardSort.get(account);
        if (order != null) {
            for (int t : order) out.add(cardType(t));
        } else {
            for (JsonElement e : todoCards) out.add(e.getAsJsonObject());
        }
        return out;
    }

    /** TodoItems of a card: type 1 lists the user's todo requests, the others his tasks of that type. */
    private List<JsonObject> cardItems(String account, int type) throws ApiError {
        List<JsonObject> out = new ArrayList<>();
        if (type == 1) {
            for (Request r : listOf(account, "2", null)) {
                JsonObject creator = store.user(r.creator);
                JsonObject o = new JsonObject();
                o.addProperty("taskId", r.requestId);
                o.addProperty("title", r.requestName);
                o.addProperty("content", r.workflowName + " · " + STATUS_TEXT[r.status + 1]);
                o.add("inviterAvatar", creator == null ? JsonNull.INSTANCE : creator.get("headline"));
                o.addProperty("inviterName", name(r.creator));
                o.addProperty("urlApp", r.sysId != null ? goPage(r)
                        : APP_SCHEME + "/workflowDetail?goPage=" + URLEncoder.encode(goPage(r), StandardCharsets.UTF_8));
                o.addProperty("startTime", r.arriveTime);
                o.addProperty("endTime", 0);
                out.add(o);
            }
            return out;
        }
        for (JsonObject t : tasks) {
            if (t.get("type").getAsInt() != type || !account.equals(Store.str(t, "assignee"))) continue;
            JsonObject inviter = store.user(Store.str(t, "inviter"));
            JsonObject o = new JsonObject();
            o.add("taskId", t.get("taskId"));
            o.add("title", t.get("title"));
            o.add("content", t.get("content"));
            o.add("inviterAvatar", inviter == null ? JsonNull.INSTANCE : inviter.get("headline"));
            o.addProperty("inviterName", name(Store.str(t, "inviter")));
            o.addProperty("urlApp", PAGE_BASE + "/todo/task/view?taskId=" + Store.str(t, "taskId"));
            o.add("startTime", t.get("startTime"));
            o.add("endTime", t.get("endTime"));
            out.add(o);
        }
        out.sort(Comparator.comparingLong(o -> o.get("startTime").getAsLong()));
        return out;
    }

    /** TodoCard list in the user's order, each with the first page (10) of its items. */
    private Object cardIndex(Call c) throws ApiError {
        synchronized (lock) {
            JsonArray out = new JsonArray();
            for (JsonObject card : cardsInOrder(c.account)) {
                JsonObject o = card.deepCopy();
                o.add("data", pageOf(cardItems(c.account, card.get("type").getAsInt()), 1, 10));
                out.add(o);
            }
            return out;
        }
    }

    /** ?type&pageNo&pageSize: one page of a card's items. */
    private Object cardPage(Call c) throws ApiError {
        synchronized (lock) {
            Integer type = intParam(c, "type", null);
            if (type == null || cardType(type) == null) throw ApiError.badRequest("待办类型不存在");
            return pageOf(cardItems(c.account, type), intParam(c, "pageNo", 1), intParam(c, "pageSize", 10));
        }
    }

    private Object cardSortList(Call c) {
        synchronized (lock) {
            JsonArray out = new JsonArray();
            for (JsonObject card : cardsInOrder(c.account)) out.add(card.deepCopy());
            return out;
        }
    }

    /** Body {typeList}: the new card order; it must hold each card type once. */
    private Object cardSortSet(Call c) throws ApiError {
        JsonElement e = c.body().get("typeList");
        if (e == null || !e.isJsonArray()) throw ApiError.badRequest("typeList 不能为空");
        List<Integer> order = new ArrayList<>();
        for (JsonElement t : e.getAsJsonArray()) order.add(t.getAsInt());
        List<Integer> known = new ArrayList<>();
        for (JsonElement t : todoCards) known.add(t.getAsJsonObject().get("type").getAsInt());
        if (order.size() != known.size() || !order.containsAll(known)) throw ApiError.badRequest("待办卡片类型不匹配");
        synchronized (lock) {
            cardSort.put(c.account, order);
        }
        return null;
    }

    // ---- app centre

    private JsonObject appView(JsonObject app) {
        JsonObject o = app.deepCopy();
        for (JsonElement e : appClasses) {
            if (Store.str(e.getAsJsonObject(), "id").equals(Store.str(app, "classifyId"))) {
                o.add("classifyName", e.getAsJsonObject().get("classifyName"));
            }
        }
        return o;
    }

    private List<String> myAppIds(String account) {
        return myApps.computeIfAbsent(account, a -> new ArrayList<>());
    }

    /** The user's apps, in his order. */
    private Object myAppList(Call c) {
        synchronized (lock) {
            JsonArray out = new JsonArray();
            for (String id : myAppIds(c.account)) {
                if (apps.containsKey(id)) out.add(appView(apps.get(id)));
            }
            return out;
        }
    }

    /** OtherAppWrapper: the apps not among the user's, recommended ones by recommendRank and all by class and rank. */
    private Object otherAppList(Call c) {
        synchronized (lock) {
            List<String> mine = myAppIds(c.account);
            List<JsonObject> others = new ArrayList<>();
            for (JsonObject app : apps.values()) {
                if (!mine.contains(Store.str(app, "id"))) others.add(app);
            }
            JsonArray recommend = new JsonArray();
            others.stream().filter(a -> a.get("isRecommend").getAsBoolean())
                    .sorted(Comparator.comparingInt(a -> a.get("recommendRank").getAsInt()))
                    .forEach(a -> recommend.add(appView(a)));
            List<JsonObject> classes = new ArrayList<>();
            for (JsonElement e : appClasses) classes.add(e.getAsJsonObject());
            classes.sort(Comparator.comparingInt(k -> k.get("rank").getAsInt()));
            JsonArray classified = new JsonArray();
            for (JsonObject k : classes) {
                JsonArray list = new JsonArray();
                others.stream().filter(a -> Store.str(k, "id").equals(Store.str(a, "classifyId")))
                        .sorted(Comparator.comparingInt(a -> a.get("rank").getAsInt()))
                        .forEach(a -> list.add(appView(a)));
                JsonObject w = new JsonObject();
                w.add("appClassify", k.deepCopy());
                w.add("appList", list);
                classified.add(w);
            }
            JsonObject o = new JsonObject();
            o.add("recommendApp", recommend);
            o.add("classifiedApp", classified);
            return o;
        }
    }

    /** Body {appIdList}: the user's apps in the new order; each a known app, once, at most maxMyApps. */
    private Object editMyApps(Call c) throws ApiError {
        JsonElement e = c.body().get("appIdList");
        if (e == null || !e.isJsonArray()) throw ApiError.badRequest("appIdList 不能为空");
        List<String> ids = new ArrayList<>();
        for (JsonElement id : e.getAsJsonArray()) {
            String s = id.isJsonNull() ? null : id.getAsString();
            if (s == null || !apps.containsKey(s)) throw ApiError.badRequest("应用不存在：" + s);
            if (ids.contains(s)) throw ApiError.badRequest("应用重复：" + s);
            ids.add(s);
        }
        if (ids.size() > maxMyApps) throw ApiError.badRequest("最多添加" + maxMyApps + "个常用应用");
        synchronized (lock) {
            myApps.put(c.account, ids);
        }
        return null;
    }

    // ---- plain pages

    /** The workflow H5 tab (https://app.company.example/workflow/): counts and the todo list, for the token cookie's user. */
    private Object workflowCentrePage(Call c) throws ApiError {
        Map<String, String> p = params(c);
        String account = pageAccount(c, p);
        if (account == null) throw ApiError.unauthorized();
        synchronized (lock) {
            StringBuilder b = new StringBuilder();
            b.append("<h1>流程中心</h1><p>").append(esc(name(account))).append("</p><ul>")
                    .append("<li id=\"todo\">待办 ").append(listOf(account, "2", null).size()).append("</li>")
                    .append("<li id=\"done\">已办 ").append(listOf(account, "3", null).size()).append("</li>")
                    .append("<li id=\"mine\">我的请求 ").append(listOf(account, "1", null).size()).append("</li>")
                    .append("<li id=\"copy\">抄送 ").append(listOf(account, "4", null).size()).append("</li></ul><h2>待办</h2><ol>");
            String token = p.get("token");
            for (Request r : listOf(account, "2", null)) {
                String href = r.sysId != null ? goPage(r) + "&token=" + enc(token)
                        : "/login/ssologin.jsp?gopage=" + enc(goPage(r) + "&returnUrl=" + RETURN_MARKER) + "&token=" + enc(token);
                b.append("<li><a href=\"").append(esc(href)).append("\">").append(esc(r.requestName)).append("</a> ")
                        .append(STATUS_TEXT[r.status + 1]).append("</li>");
            }
            b.append("</ol><script>function resetFlowList(){location.reload();}</script>");
            return html("流程中心", b.toString());
        }
    }

    /**
     * The BPM SSO login page: form or query {gopage, token}. gopage is the BPM page to show, with
     * "&returnUrl=backToWorkflowCenter" (and "&gtlang=en") after it. Viewing a request marks it
     * read for the user and offers the approval form when it waits for him; the new-request page
     * offers the form that starts one.
     */
    private Object ssoPage(Call c) throws ApiError {
        Map<String, String> p = params(c);
        String account = pageAccount(c, p);
        if (account == null) throw ApiError.unauthorized();
        String gopage = p.get("gopage");
        if (gopage == null || gopage.isEmpty()) throw ApiError.badRequest("缺少 gopage");
        int q = gopage.indexOf('?');
        String path = q < 0 ? gopage : gopage.substring(0, q);
        Map<String, String> target = q < 0 ? new HashMap<>() : parseForm(gopage.substring(q + 1));
        String token = p.get("token");
        if (path.endsWith("/ViewRequest.jsp")) return requestPage(account, token, target.get("requestid"));
        if (path.endsWith("/AddRequest.jsp")) return newRequestPage(account, token, target.get("workflowid"));
        throw new ApiError(404, "页面不存在：" + gopage);
    }

    private Object requestPage(String account, String token, String requestId) throws ApiError {
        synchronized (lock) {
            Request r = request(requestId);
            if (r == null) throw new ApiError(404, "流程不存在");
            r.unread.remove(account);
            StringBuilder b = new StringBuilder();
            b.append("<h1>").append(esc(r.requestName)).append("</h1><p>").append(esc(r.workflowName)).append(" · ")
                    .append(STATUS_TEXT[r.status + 1]).append("</p><p>发起人：").append(esc(name(r.creator)))
                    .append("</p><p>当前处理人：").append(esc(names(r.todo))).append("</p>");
            if (r.todo.contains(account)) {
                b.append("<form method=\"post\" action=\"/workflow/request/approve\">")
                        .append("<input type=\"hidden\" name=\"token\" value=\"").append(esc(token)).append("\">")
                        .append("<input type=\"hidden\" name=\"requestId\" value=\"").append(esc(r.requestId)).append("\">")
                        .append("<button name=\"action\" value=\"agree\">").append(r.rejected && account.equals(r.creator) ? "重新提交" : "同意")
                        .append("</button><button name=\"action\" value=\"reject\">退回</button></form>");
            }
            b.append("<a href=\"").append(RETURN_MARKER).append("\">返回</a>");
            return html(r.requestName, b.toString());
        }
    }

    private Object newRequestPage(String account, String token, String workflowId) throws ApiError {
        JsonObject en = entranceFor(account, workflowId);
        if (en == null) throw new ApiError(404, "没有该流程的发起权限");
        String name = Store.str(en, "workflowName");
        return html("新建" + name, "<h1>新建" + esc(name) + "</h1><form method=\"post\" action=\"/workflow/request/create\">"
                + "<input type=\"hidden\" name=\"token\" value=\"" + esc(token) + "\">"
                + "<input type=\"hidden\" name=\"workflowId\" value=\"" + esc(workflowId) + "\">"
                + "<input name=\"requestName\" value=\"" + esc(name(account) + "-" + name) + "\">"
                + "<button>提交</button></form><a href=\"" + RETURN_MARKER + "\">返回</a>");
    }

    /** Form {token, requestId, action=agree|reject}: the approval step of the request page. */
    private Object approvePage(Call c) throws ApiError {
        Map<String, String> p = params(c);
        String account = pageAccount(c, p);
        if (account == null) throw ApiError.unauthorized();
        synchronized (lock) {
            Request r = request(p.get("requestId"));
            if (r == null || !r.todo.contains(account)) {
                throw ApiError.badRequest("当前节点无需您处理");
            }
            act(r, account, !"reject".equals(p.get("action")));
            return html("已提交", "<p>已提交</p><p>" + esc(r.requestName) + "：" + STATUS_TEXT[r.status + 1]
                    + "</p><a href=\"" + RETURN_MARKER + "\">返回流程中心</a>");
        }
    }

    /**
     * One step: agree hands the request to the next approver (or finishes it after the last one;
     * the creator agreeing to a returned request submits it again); reject returns it to the creator.
     */
    private void act(Request r, String account, boolean agree) {
        long now = System.currentTimeMillis();
        r.todo.remove(account);
        if (!account.equals(r.creator) && !r.done.contains(account)) r.done.add(account);
        r.arriveTime = now;
        String next;
        if (!agree) {
            r.status = 0;
            r.rejected = true;
            next = r.creator;
        } else if (account.equals(r.creator)) {
            r.status = 1;
            r.rejected = false;
            next = r.approvers.isEmpty() ? null : r.approvers.get(0);
        } else {
            int i = r.approvers.indexOf(account);
            next = i >= 0 && i + 1 < r.approvers.size() ? r.approvers.get(i + 1) : null;
        }
        if (next == null) {
            r.status = 3;
        } else {
            r.todo.add(next);
            if (!r.unread.contains(next)) r.unread.add(next);
        }
        if (!account.equals(r.creator) && !r.unread.contains(r.creator)) r.unread.add(r.creator);
    }

    /** Form {token, workflowId, requestName}: starts a request of an entrance the user may start. */
    private Object createPage(Call c) throws ApiError {
        Map<String, String> p = params(c);
        String account = pageAccount(c, p);
        if (account == null) throw ApiError.unauthorized();
        JsonObject en = entranceFor(account, p.get("workflowId"));
        if (en == null) throw new ApiError(404, "没有该流程的发起权限");
        synchronized (lock) {
            Request r = new Request();
            long max = 0;
            for (Request o : requests) max = Math.max(max, Long.parseLong(o.requestId));
            r.requestId = String.valueOf(max + 1);
            r.workflowId = Store.str(en, "workflowId");
            r.workflowName = Store.str(en, "workflowName");
            String name = p.get("requestName");
            r.requestName = name == null || name.isBlank() ? name(account) + "-" + r.workflowName : name.trim();
            r.creator = account;
            r.sysId = en.get("sysId").isJsonNull() ? null : en.get("sysId").getAsString();
            r.createCompany = companyOf(account, r.workflowId);
            r.userSourceFrom = r.sysId == null ? 1 : 2;
            r.createTime = r.arriveTime = System.currentTimeMillis();
            r.approvers = strings(en.get("approvers"));
            r.approvers.remove(account);
            r.todo = new ArrayList<>();
            r.done = new ArrayList<>();
            r.unread = new ArrayList<>();
            r.copyTo = new ArrayList<>();
            if (r.approvers.isEmpty()) {
                r.status = 3;
            } else {
                r.status = 1;
                r.todo.add(r.approvers.get(0));
                r.unread.add(r.approvers.get(0));
            }
            requests.add(r);
            return html("已提交", "<p>已提交</p><p id=\"requestId\">" + r.requestId + "</p><p>" + esc(r.requestName) + "："
                    + STATUS_TEXT[r.status + 1] + "</p><a href=\"" + RETURN_MARKER + "\">返回流程中心</a>");
        }
    }

    private String companyOf(String account, String workflowId) {
        for (JsonElement e : rolesOf(account)) {
            String comId = Store.str(e.getAsJsonObject(), "comId");
            for (JsonElement g : entranceGroups) {
                if (!Store.str(g.getAsJsonObject(), "comId").equals(comId)) continue;
                for (JsonElement en : g.getAsJsonObject().getAsJsonArray("data")) {
                    if (Store.str(en.getAsJsonObject(), "workflowId").equals(workflowId)) {
                        return Store.str(e.getAsJsonObject(), "comName");
                    }
                }
            }
        }
        return null;
    }

    /** A third-party system's request page, opened with ?token= added. */
    private Object thirdViewPage(Call c) throws ApiError {
        Map<String, String> p = params(c);
        String account = pageAccount(c, p);
        if (account == null) throw ApiError.unauthorized();
        return requestPage(account, p.get("token"), p.get("requestId"));
    }

    /** A third-party system's new-request page, opened with ?token= added. */
    private Object thirdNewPage(Call c) throws ApiError {
        Map<String, String> p = params(c);
        String account = pageAccount(c, p);
        if (account == null) throw ApiError.unauthorized();
        return newRequestPage(account, p.get("token"), p.get("workflowId"));
    }

    /** ?taskId: a todo card item other than a workflow. */
    private Object taskPage(Call c) throws ApiError {
        Map<String, String> p = params(c);
        String account = pageAccount(c, p);
        if (account == null) throw ApiError.unauthorized();
        for (JsonObject t : tasks) {
            if (Store.str(t, "taskId").equals(p.get("taskId")) && account.equals(Store.str(t, "assignee"))) {
                return html(Store.str(t, "title"), "<h1>" + esc(Store.str(t, "title")) + "</h1><p>" + esc(Store.str(t, "content"))
                        + "</p><p>发起人：" + esc(name(Store.str(t, "inviter"))) + "</p>");
            }
        }
        throw new ApiError(404, "待办不存在");
    }

    /** ?type: all items of one card (its "more" link). */
    private Object taskListPage(Call c) throws ApiError {
        Map<String, String> p = params(c);
        String account = pageAccount(c, p);
        if (account == null) throw ApiError.unauthorized();
        JsonObject card;
        try {
            card = cardType(Integer.parseInt(p.get("type")));
        } catch (NumberFormatException e) {
            card = null;
        }
        if (card == null) throw new ApiError(404, "待办类型不存在");
        StringBuilder b = new StringBuilder("<h1>" + esc(Store.str(card, "typeName")) + "</h1><ol>");
        synchronized (lock) {
            for (JsonObject item : cardItems(account, card.get("type").getAsInt())) {
                b.append("<li>").append(esc(Store.str(item, "title"))).append("</li>");
            }
        }
        return html(Store.str(card, "typeName"), b.append("</ol>").toString());
    }

    /** ?id: an app of the app centre. */
    private Object appPage(Call c) throws ApiError {
        JsonObject app = apps.get(c.param("id"));
        if (app == null) throw new ApiError(404, "应用不存在");
        return html(Store.str(app, "name"), "<h1>" + esc(Store.str(app, "name")) + "</h1>");
    }

    /** A plain HTML page (errors answer as the envelope, with their status). */
    private static Routes.Raw html(String title, String body) {
        return new Routes.Raw(("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title)
                + "</title></head><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8), "text/html;charset=UTF-8");
    }

    /** The page's user: the token of the form or query, the token cookie, or the Authorization header. */
    private String pageAccount(Call c, Map<String, String> p) {
        String token = p.get("token");
        if (token == null) {
            String cookie = c.exchange.getRequestHeaders().getFirst("Cookie");
            if (cookie != null) {
                for (String part : cookie.split(";")) {
                    String kv = part.trim();
                    if (kv.startsWith("token=")) token = kv.substring(6);
                }
            }
            if (token != null) p.put("token", token);
        }
        String account = store.accountForToken(token);
        if (account == null && c.account != null) {
            account = c.account;
            p.put("token", c.token);
        }
        return account;
    }

    /** Query and urlencoded form body together. */
    private static Map<String, String> params(Call c) {
        Map<String, String> p = new HashMap<>(c.query);
        if ("POST".equals(c.method) && !c.rawBody.isBlank() && !c.rawBody.trim().startsWith("{")) p.putAll(parseForm(c.rawBody));
        return p;
    }

    private static Map<String, String> parseForm(String s) {
        Map<String, String> m = new HashMap<>();
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    // ---- helpers

    /** PageWrapper {totalSize, pageNo, pageSize, data} of the pageNo/pageSize the call asks for (1 and 30 when missing). */
    private static JsonObject page(List<JsonObject> all, Call c) throws ApiError {
        return pageOf(all, intParam(c, "pageNo", 1), intParam(c, "pageSize", 30));
    }

    private static JsonObject pageOf(List<JsonObject> all, int pageNo, int pageSize) throws ApiError {
        if (pageNo < 1 || pageSize < 1) throw ApiError.badRequest("分页参数错误");
        JsonObject o = new JsonObject();
        o.addProperty("totalSize", all.size());
        o.addProperty("pageNo", pageNo);
        o.addProperty("pageSize", pageSize);
        JsonArray data = new JsonArray();
        long from = (long) (pageNo - 1) * pageSize;
        for (long i = from; i < Math.min(all.size(), from + pageSize); i++) data.add(all.get((int) i));
        o.add("data", data);
        return o;
    }

    private static Integer intParam(Call c, String name, Integer def) throws ApiError {
        String v = c.param(name);
        if (v == null || v.isEmpty()) return def;
        try {
            return Integer.parseInt(v);
        } catch (NumberFormatException e) {
            throw ApiError.badRequest(name + " 参数错误");
        }
    }

    private String name(String account) {
        JsonObject u = store.user(account);
        return u == null ? account : Store.str(u, "name");
    }

    private String names(List<String> accounts) {
        List<String> out = new ArrayList<>();
        for (String a : accounts) out.add(name(a));
        return String.join("、", out);
    }

    private static boolean contains(String s, String key) {
        return s != null && s.contains(key);
    }

    private static List<String> strings(JsonElement e) {
        List<String> out = new ArrayList<>();
        if (e != null && e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) out.add(x.getAsString());
        }
        return out;
    }

    private static String enc(String s) {
        return URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8);
    }

    private static String esc(String s) {
        if (s == null) return "";
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
