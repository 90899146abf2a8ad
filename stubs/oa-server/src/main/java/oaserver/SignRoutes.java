/*
 * Part of the OA server stand-in (see OaServer): attendance, as SignInViewModel, SignInCache,
 * SplashViewModel and SignActivity call it through UserApi (job J14): the check-in info (a
 * cookie for the check-in, today's records, the user's check-in areas), the check-in itself
 * (the position must lie in the named area: inside a circle's radius, or inside a polygon or
 * within 200 m of it, with the fix's usual slack), the check-in settings, and the map page of the
 * user's areas. State lives here, seeded from /oaserver/seed-sign.json; users come from Store.
 */
package oaserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds per-account attendance state in concurrent maps, loading the seed before binding any
 * route. A check-in needs a cookie that an earlier info call mapped to the same account. It then
 * picks the area whose id equals cids and turns "lng,lat" into {lat, lng}. The point is tested in
 * a flat projection centred on it: a circle by its distance to the centre, a polygon by ray
 * casting plus the distance to each edge. Settings default to off with canAutoCheckin false, and a
 * save keeps the stored canAutoCheckin and any part left out. The map page finds the user from its
 * token and checks userId against empNo.
 */
final class SignRoutes {
    static final String SVC = "/mb-gateway/oa-service-api";
    static final String DEP = "/mb-gateway/oa-dependencies-api";
    static final String MAP_PAGE = "/QiyePro/getMapInfo.do";

    /** Slack for a circle (the fix's accuracy, as the app allows it) and the polygon margin, in metres. */
    private static final double SLACK_M = 200;
    private static final double EARTH_M = 6378137;
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm");
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    /** Record type of a check-in made in the app (SignInRecord: 0 machine, 1 make-up, 2 mobile). */
    private static final int TYPE_MOBILE = 2;

    private final Store store;
    /** account -> SignInAddress[] (address, areatype circle/polygon, availablein, coordinates "lng,lat|...", id, name, type, cid). */
    private final Map<String, JsonArray> areas = new ConcurrentHashMap<>();
    /** account -> records {date yyyy-MM-dd, time HH:mm, type}, oldest first. */
    private final Map<String, List<JsonObject>> records = new ConcurrentHashMap<>();
    /** account -> SignInSettingInfo. */
    private final Map<String, JsonObject> settings = new ConcurrentHashMap<>();
    /** cookie (handed out with the check-in info) -> account. */
    private final Map<String, String> cookies = new ConcurrentHashMap<>();

    private SignRoutes(Store store) {
        this.store = store;
    }

    static void register(Routes r, Store store) {
        SignRoutes s = new SignRoutes(store);
        s.loadSeed();
        r.get(DEP + "/v1/app/checkin", s::info);
        r.post(DEP + "/v1/app/checkin", s::checkIn);
        r.get(SVC + "/v1/app/checkin/setting", s::setting);
        r.post(SVC + "/v1/app/checkin/setting", s::saveSetting);
        // Opened in the web view, which sends no Authorization header: its token parameter names the user.
        r.getPublic(MAP_PAGE, s::mapPage);
        // Test hook, not part of the real server.
        r.postPublic("/stub/sign/records", s::setTodaysRecords);
    }

    private void loadSeed() {
        JsonObject seed = Store.seed("seed-sign.json");
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("areas").entrySet()) {
            areas.put(e.getKey(), e.getValue().getAsJsonArray());
        }
        // Seed records carry a day offset from today ("day": 0 today, -1 yesterday).
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("records").entrySet()) {
            List<JsonObject> list = recordsOf(e.getKey());
            for (JsonElement r : e.getValue().getAsJsonArray()) {
                JsonObject o = r.getAsJsonObject();
                list.add(record(LocalDate.now().plusDays(o.get("day").getAsInt()), o.get("time").getAsString(), o.get("type").getAsInt()));
            }
        }
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("settings").entrySet()) {
            settings.put(e.getKey(), e.getValue().getAsJsonObject());
        }
    }

    // ---- check-in

    /** GET: SignInInfo{cookie, isIn, origalData: today's records, userData: the user's areas}. */
    private Object info(Call c) {
        String cookie = UUID.randomUUID().toString().replace("-", "");
        cookies.put(cookie, c.account);
        JsonObject info = new JsonObject();
        info.addProperty("cookie", cookie);
        JsonArray mine = areas.getOrDefault(c.account, new JsonArray());
        info.addProperty("isIn", mine.size() > 0);
        JsonArray today = new JsonArray();
        String day = LocalDate.now().format(DAY);
        for (JsonObject r : recordsOf(c.account)) {
            if (day.equals(Store.str(r, "date"))) today.add(r.deepCopy());
        }
        info.add("origalData", today);
        info.add("userData", mine.deepCopy());
        return info;
    }

    /**
     * POST SignInParam{address, cids, cookie, coordinates "lng,lat", deviceIdentifier, deviceName,
     * deviceNet, isCrack, isVirtualPosition}: a record of now, type mobile; answers the check-in info.
     */
    private Object checkIn(Call c) throws ApiError {
        String cookie = c.bodyString("cookie");
        if (cookie == null || !c.account.equals(cookies.get(cookie))) throw ApiError.badRequest("打卡信息已失效，请刷新后重试");
        if (c.body().has("isVirtualPosition") && c.body().get("isVirtualPosition").getAsBoolean()) {
            throw ApiError.badRequest("检测到虚拟定位，打卡失败");
        }
        JsonObject area = null;
        for (JsonElement a : areas.getOrDefault(c.account, new JsonArray())) {
            if (a.getAsJsonObject().get("id").getAsString().equals(c.bodyString("cids"))) area = a.getAsJsonObject();
        }
        if (area == null) throw ApiError.badRequest("打卡地点不存在");
        double[] at = point(c.bodyString("coordinates"));
        if (at == null) throw ApiError.badRequest("定位信息错误");
        if (!isIn(area, at)) throw ApiError.badRequest("不在打卡范围内");
        recordsOf(c.account).add(record(LocalDate.now(), LocalTime.now().format(TIME), TYPE_MOBILE));
        System.out.println("[oa-server] " + c.account + " checked in at " + Store.str(area, "name"));
        return info(c);
    }

    private List<JsonObject> recordsOf(String account) {
        return records.computeIfAbsent(account, a -> new CopyOnWriteArrayList<>());
    }

    private static JsonObject record(LocalDate day, String time, int type) {
        JsonObject r = new JsonObject();
        r.addProperty("date", day.format(DAY));
        r.addProperty("time", time);
        r.addProperty("type", type);
        return r;
    }

    /** "lng,lat" as {lat, lng}; null when it is not two numbers. */
    private static double[] point(String lngLat) {
        if (lngLat == null) return null;
        String[] p = lngLat.split(",");
        if (p.length != 2) return null;
        try {
            return new double[]{Double.parseDouble(p[1].trim()), Double.parseDouble(p[0].trim())};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static List<double[]> points(String coordinates) {
        List<double[]> list = new ArrayList<>();
        for (String s : coordinates.split("\\|")) {
            double[] p = point(s);
            if (p != null) list.add(p);
        }
        return list;
    }

    /** Circle: within the radius plus the slack. Polygon: inside, or within the slack of an edge. */
    private static boolean isIn(JsonObject area, double[] at) {
        List<double[]> ring = points(Store.str(area, "coordinates"));
        if (ring.isEmpty()) return false;
        if ("circle".equals(Store.str(area, "areatype"))) {
            return metres(at, ring.get(0), ring.get(0)) <= area.get("availablein").getAsDouble() + SLACK_M;
        }
        boolean inside = false;
        double nearest = Double.MAX_VALUE;
        for (int i = 0, j = ring.size() - 1; i < ring.size(); j = i++) {
            double[] a = ring.get(i), b = ring.get(j);
            if ((a[0] > at[0]) != (b[0] > at[0]) && at[1] < (b[1] - a[1]) * (at[0] - a[0]) / (b[0] - a[0]) + a[1]) {
                inside = !inside;
            }
            nearest = Math.min(nearest, metres(at, a, b));
        }
        return inside || nearest <= SLACK_M;
    }

    /** Metres from p to the segment a-b (a local flat projection around p; good for a few km). */
    private static double metres(double[] p, double[] a, double[] b) {
        double k = Math.cos(Math.toRadians(p[0]));
        double ax = Math.toRadians(a[1] - p[1]) * k * EARTH_M, ay = Math.toRadians(a[0] - p[0]) * EARTH_M;
        double bx = Math.toRadians(b[1] - p[1]) * k * EARTH_M, by = Math.toRadians(b[0] - p[0]) * EARTH_M;
        double dx = bx - ax, dy = by - ay, len2 = dx * dx + dy * dy;
        double t = len2 == 0 ? 0 : Math.max(0, Math.min(1, -(ax * dx + ay * dy) / len2));
        return Math.hypot(ax + t * dx, ay + t * dy);
    }

    /** Test hook: body {account, records: [{time HH:mm, type}]} replaces the account's records of today. */
    private Object setTodaysRecords(Call c) throws ApiError {
        String account = c.bodyString("account");
        if (store.user(account) == null) throw ApiError.badRequest("no such account");
        String day = LocalDate.now().format(DAY);
        List<JsonObject> list = recordsOf(Store.str(store.user(account), "account"));
        list.removeIf(r -> day.equals(Store.str(r, "date")));
        for (JsonElement e : c.body().getAsJsonArray("records")) {
            JsonObject o = e.getAsJsonObject();
            list.add(record(LocalDate.now(), o.get("time").getAsString(), o.get("type").getAsInt()));
        }
        return null;
    }

    // ---- settings

    /** GET: SignInSettingInfo{canAutoCheckin, status, autoCheckinSetting, pushSetting}; none saved: off. */
    private Object setting(Call c) {
        return settingOf(c.account).deepCopy();
    }

    private JsonObject settingOf(String account) {
        return settings.computeIfAbsent(account, a -> {
            JsonObject s = new JsonObject();
            s.addProperty("canAutoCheckin", false);
            s.addProperty("status", 0);
            return s;
        });
    }

    /**
     * POST SignInSettingInfo: status 0 off / 1 push reminder / 2 automatic (only where the account
     * may check in automatically), the times as HH:mm; canAutoCheckin stays the server's.
     */
    private Object saveSetting(Call c) throws ApiError {
        JsonObject body = c.body();
        JsonObject old = settingOf(c.account);
        int status = body.has("status") ? body.get("status").getAsInt() : 0;
        if (status < 0 || status > 2) throw ApiError.badRequest("打卡设置错误");
        if (status == 2 && !old.get("canAutoCheckin").getAsBoolean()) throw ApiError.badRequest("暂无自动打卡权限");
        JsonObject s = new JsonObject();
        s.addProperty("canAutoCheckin", old.get("canAutoCheckin").getAsBoolean());
        s.addProperty("status", status);
        for (String part : new String[]{"autoCheckinSetting", "pushSetting"}) {
            JsonElement e = body.get(part);
            if (e == null || e.isJsonNull()) {
                if (old.has(part)) s.add(part, old.get(part));
                continue;
            }
            for (Map.Entry<String, JsonElement> t : e.getAsJsonObject().entrySet()) {
                if (!t.getValue().isJsonNull() && !t.getValue().getAsString().matches("([01]\\d|2[0-3]):[0-5]\\d")) {
                    throw ApiError.badRequest("时间格式错误");
                }
            }
            s.add(part, e.getAsJsonObject().deepCopy());
        }
        settings.put(c.account, s);
        return s.deepCopy();
    }

    // ---- the map page

    /** GET ?token&userId (empNo): a page with the user's check-in areas and today's records. */
    private Object mapPage(Call c) {
        String account = store.accountForToken(c.param("token"));
        JsonObject user = store.user(account);
        if (user == null || !String.valueOf(c.param("userId")).equals(Store.str(user, "empNo"))) {
            return html("考勤地图", "<p>登录已失效，请回到应用重新打开。</p>");
        }
        StringBuilder body = new StringBuilder("<p>" + escape(Store.str(user, "name")) + " 的打卡地点</p><ul>");
        for (JsonElement e : areas.getOrDefault(account, new JsonArray())) {
            JsonObject a = e.getAsJsonObject();
            body.append("<li class=\"area\">").append(escape(Store.str(a, "name"))).append("：").append(escape(Store.str(a, "address")))
                    .append("circle".equals(Store.str(a, "areatype")) ? "（半径 " + a.get("availablein").getAsInt() + " 米）" : "（区域）")
                    .append("</li>");
        }
        body.append("</ul><p>今日打卡</p><ul>");
        String day = LocalDate.now().format(DAY);
        for (JsonObject r : recordsOf(account)) {
            if (day.equals(Store.str(r, "date"))) body.append("<li class=\"record\">").append(escape(Store.str(r, "time"))).append("</li>");
        }
        return html("考勤地图", body.append("</ul>").toString());
    }

    private static Routes.Raw html(String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + escape(title) + "</title></head><body><h3>" + escape(title) + "</h3>" + body + "</body></html>";
        return new Routes.Raw(page.getBytes(StandardCharsets.UTF_8), "text/html;charset=UTF-8");
    }

    private static String escape(String s) {
        if (s == null) return "";
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
