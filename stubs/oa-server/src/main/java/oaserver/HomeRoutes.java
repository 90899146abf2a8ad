/*
 * Part of the OA server stand-in (see OaServer): the home area, as NormalViewModel, HomeViewModel,
 * HomeDialogApiManager, VersionChecker and ScreenShotManager call it through OaApi and WorkflowApi
 * (jobs J5, J6, J21, J25, J26): banners (the front-page news are NewsRoutes', the meetings
 * ScheduleRoutes', the dashboard counts MailRoutes', WorkflowRoutes' and PushRoutes'), the home theme, the portal
 * config, the update check with its package download, the screenshot reports with their upload,
 * and the compliance declaration with its signing page. State lives here, seeded from
 * /oaserver/seed-home.json; users come from Store.
 */
package oaserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpsExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class HomeRoutes {
    static final String SVC = "/mb-gateway/oa-service-api";
    static final String APPS = "/mb-gateway/applications-api";
    static final String IMAGE_PATH = SVC + "/v1/app/image/";
    static final String PACKAGE_PATH = SVC + "/v1/app/update/package/oa-";


    private final Store store;
    private final Routes routes;
    private final ZoneId zone = ZoneId.systemDefault();
    /** Seed days are offsets from this day. */
    private final LocalDate startDay = LocalDate.now(zone);

    private final Set<String> images = new HashSet<>();
    /** Image name -> "RRGGBB". */
    private JsonObject imageColors;
    private final List<JsonObject> banners = new ArrayList<>();
    private final List<JsonObject> themes = new ArrayList<>();
    private JsonObject portal;
    private final List<JsonObject> releases = new CopyOnWriteArrayList<>();
    private final Map<Integer, byte[]> packages = new ConcurrentHashMap<>();
    private JsonObject declaration;
    /** Accounts that signed the current declaration. */
    private final Set<String> signedBy = ConcurrentHashMap.newKeySet();
    /** Signing-page ticket -> account. */
    private final Map<String, String> tickets = new ConcurrentHashMap<>();
    /** Screen monitor records by id, in the order saved; the uploaded bytes apart. */
    private final Map<String, JsonObject> screenRecords = java.util.Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<String, byte[]> screenFiles = new ConcurrentHashMap<>();
    private final AtomicLong screenIds = new AtomicLong(880000);

    private HomeRoutes(Store store, Routes routes) {
        this.store = store;
        this.routes = routes;
    }

    static void register(Routes r, Store store) {
        HomeRoutes h = new HomeRoutes(store, r);
        h.loadSeed();
        r.get(SVC + "/v1/app/operation/list", h::banners);
        r.get(SVC + "/v2/app/theme/info", h::theme);
        r.get(SVC + "/v2/app/portal/getPortalManagementInfo", c -> h.portal);
        r.post(SVC + "/v1/screen/monitor/save", h::screenSave);
        r.post(SVC + "/v1/screen/monitor/upload", h::screenUpload);
        r.get(APPS + "/hegui/signCheck", h::signCheck);
        // The signing page and its form post come from the web view, which sends no token: the
        // page's ticket names the user.
        r.getPublic(APPS + "/hegui/declaration", h::declarationPage);
        r.postPublic(APPS + "/hegui/sign", h::sign);
        for (String name : h.images) {
            r.getPublic(IMAGE_PATH + name + ".png", c -> new Routes.Raw(png(h.imageColor(name), 96, 96), "image/png"));
        }
        for (JsonObject release : h.releases) h.servePackage(release);
        // Called by the settings screens too. Whichever area's Routes registers a path first
        // answers it; the home area's answer stands when no other one is there.
        shared(r, SVC + "/v1/app/update/info", h::updateInfo);
        // Test hooks, not part of the real server.
        r.getPublic("/stub/screen/monitor", c -> h.screenRecordList());
        r.postPublic("/stub/update/publish", h::publishRelease);
        r.postPublic("/stub/update/withdraw", h::withdrawRelease);
    }

    private static void shared(Routes r, String path, Routes.Handler h) {
        if (!r.knowsPath(path)) r.get(path, h);
    }

    private void loadSeed() {
        JsonObject seed = Store.seed("seed-home.json");
        images.addAll(seed.getAsJsonObject("images").keySet());
        imageColors = seed.getAsJsonObject("images");
        addAll(banners, seed, "banners");
        addAll(themes, seed, "themes");
        portal = seed.getAsJsonObject("portal");
        addAll(releases, seed, "releases");
        declaration = seed.getAsJsonObject("compliance");
        for (JsonElement a : declaration.getAsJsonArray("signedBy")) signedBy.add(a.getAsString());
    }

    private int imageColor(String name) {
        return Integer.parseInt(imageColors.get(name).getAsString(), 16);
    }

    private static void addAll(List<JsonObject> to, JsonObject seed, String key) {
        for (JsonElement e : seed.getAsJsonArray(key)) to.add(e.getAsJsonObject());
    }

    // ---- dashboard

    /** GET ?operaSystem: List<BannerInfo{imageUrl, name, jumpUrl}> for that system, running now, by rank. */
    private Object banners(Call c) throws ApiError {
        int system = intParam(c, "operaSystem", 2);
        long now = System.currentTimeMillis();
        List<JsonObject> shown = new ArrayList<>();
        for (JsonObject b : banners) {
            boolean forSystem = false;
            for (JsonElement s : b.getAsJsonArray("operaSystem")) forSystem |= s.getAsInt() == system;
            if (forSystem && dayStart(b.get("startDay").getAsInt()) <= now && now <= dayEnd(b.get("endDay").getAsInt())) {
                shown.add(b);
            }
        }
        shown.sort(Comparator.comparingInt(b -> b.get("rank").getAsInt()));
        JsonArray out = new JsonArray();
        for (JsonObject b : shown) {
            JsonObject o = new JsonObject();
            o.addProperty("imageUrl", imageUrl(c, Store.str(b, "image")));
            o.addProperty("name", Store.str(b, "name"));
            o.addProperty("jumpUrl", Store.str(b, "jumpUrl"));
            out.add(o);
        }
        return out;
    }

    // ---- theme and portal

    /**
     * HomeTheme: of the themes the user may see and published by now, the one published last,
     * ended or not (the app checks the window); null when there is none.
     */
    private Object theme(Call c) {
        long now = System.currentTimeMillis();
        JsonObject latest = null;
        for (JsonObject t : themes) {
            JsonElement accounts = t.get("accounts");
            if (accounts != null && !accounts.isJsonNull() && !contains(accounts.getAsJsonArray(), c.account)) continue;
            long publish = dayStart(t.get("publishDay").getAsInt());
            if (publish > now) continue;
            if (latest == null || publish > dayStart(latest.get("publishDay").getAsInt())) latest = t;
        }
        if (latest == null) return null;
        JsonObject o = new JsonObject();
        for (String part : new String[]{"content", "titlebar", "tabbar"}) {
            JsonElement e = latest.get(part);
            if (e == null || e.isJsonNull()) {
                o.add(part, JsonNull.INSTANCE);
                continue;
            }
            JsonObject values = new JsonObject();
            for (Map.Entry<String, JsonElement> v : e.getAsJsonObject().entrySet()) {
                String s = v.getValue().isJsonNull() ? null : v.getValue().getAsString();
                values.addProperty(v.getKey(), s != null && images.contains(s) ? imageUrl(c, s) : s);
            }
            o.add(part, values);
        }
        o.addProperty("publishTime", dayStart(latest.get("publishDay").getAsInt()));
        o.addProperty("overTime", dayEnd(latest.get("overDay").getAsInt()));
        return o;
    }

    // ---- update check

    /**
     * GET ?versionCode&operaSystem: CheckUpdateInfo of the latest release for that system;
     * isUpdate when it is later than the caller's, isForce when any later release is forced.
     */
    private Object updateInfo(Call c) throws ApiError {
        int current = intParam(c, "versionCode", -1);
        if (current < 0) throw ApiError.badRequest("versionCode 参数错误");
        int system = intParam(c, "operaSystem", 2);
        JsonObject latest = null;
        boolean force = false;
        for (JsonObject r : releases) {
            if (r.get("operaSystem").getAsInt() != system) continue;
            int code = r.get("versionCode").getAsInt();
            if (code > current && r.get("isForce").getAsBoolean()) force = true;
            if (latest == null || code > latest.get("versionCode").getAsInt()) latest = r;
        }
        JsonObject o = new JsonObject();
        if (latest == null) {
            o.addProperty("isUpdate", false);
            return o;
        }
        int code = latest.get("versionCode").getAsInt();
        o.addProperty("isUpdate", code > current);
        o.addProperty("versionCode", code);
        o.addProperty("versionName", Store.str(latest, "versionName"));
        o.addProperty("versionDesc", Store.str(latest, "versionDesc"));
        o.addProperty("isForce", force);
        o.addProperty("url", baseUrl(c) + PACKAGE_PATH + code + ".apk");
        o.addProperty("fileLength", packageBytes(latest).length);
        return o;
    }

    private void servePackage(JsonObject release) {
        routes.getPublic(PACKAGE_PATH + release.get("versionCode").getAsInt() + ".apk",
                c -> new Routes.Raw(packageBytes(release), "application/vnd.android.package-archive"));
    }

    /** The release's package: a zip naming the release (the stand-in has no real build to hand out). */
    private byte[] packageBytes(JsonObject release) {
        return packages.computeIfAbsent(release.get("versionCode").getAsInt(), code -> {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                zip.putNextEntry(new ZipEntry("META-INF/stand-in.txt"));
                String text = "OA client " + Store.str(release, "versionName") + " (versionCode " + code + "), stand-in package\n";
                zip.write(text.getBytes(StandardCharsets.UTF_8));
                // Some bulk, so the download reports progress in several steps.
                zip.putNextEntry(new ZipEntry("assets/filler.bin"));
                zip.setLevel(Deflater.NO_COMPRESSION);
                byte[] filler = new byte[64 * 1024];
                for (int i = 0; i < filler.length; i++) filler[i] = (byte) (i * 31 + code);
                zip.write(filler);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return bytes.toByteArray();
        });
    }

    /** Test hook: POST {versionCode, versionName, versionDesc, isForce[, operaSystem]} publishes a release. */
    private Object publishRelease(Call c) throws ApiError {
        JsonObject b = c.body();
        if (!b.has("versionCode") || !b.has("versionName")) throw ApiError.badRequest("versionCode and versionName are needed");
        JsonObject r = new JsonObject();
        r.addProperty("operaSystem", b.has("operaSystem") ? b.get("operaSystem").getAsInt() : 2);
        r.addProperty("versionCode", b.get("versionCode").getAsInt());
        r.addProperty("versionName", b.get("versionName").getAsString());
        r.addProperty("versionDesc", b.has("versionDesc") ? b.get("versionDesc").getAsString() : "");
        r.addProperty("isForce", b.has("isForce") && b.get("isForce").getAsBoolean());
        for (JsonObject old : releases) {
            if (old.get("versionCode").getAsInt() == r.get("versionCode").getAsInt()
                    && old.get("operaSystem").getAsInt() == r.get("operaSystem").getAsInt()) {
                throw ApiError.badRequest("release exists");
            }
        }
        releases.add(r);
        if (!routes.knowsPath(PACKAGE_PATH + r.get("versionCode").getAsInt() + ".apk")) servePackage(r);
        return r;
    }

    /** Test hook: POST {versionCode[, operaSystem]} withdraws that release. */
    private Object withdrawRelease(Call c) throws ApiError {
        JsonObject b = c.body();
        if (!b.has("versionCode")) throw ApiError.badRequest("versionCode is needed");
        int system = b.has("operaSystem") ? b.get("operaSystem").getAsInt() : 2;
        boolean removed = releases.removeIf(r -> r.get("versionCode").getAsInt() == b.get("versionCode").getAsInt()
                && r.get("operaSystem").getAsInt() == system);
        if (!removed) throw ApiError.badRequest("no such release");
        return null;
    }

    // ---- screen monitoring

    /**
     * Body {actionTime, actionType, empNo, name, page, phoneType, version}, every value a string
     * (the app writes a missing one as "null"). Keeps the record under a new id and answers it as
     * ScreenShot; the user is the signed-in one whatever empNo and name say.
     */
    private Object screenSave(Call c) throws ApiError {
        JsonObject b = c.body();
        String type = c.bodyString("actionType");
        if (!"0".equals(type) && !"1".equals(type)) throw ApiError.badRequest("actionType 只能是 0(录屏) 或 1(截屏)");
        long actionTime;
        try {
            actionTime = Long.parseLong(c.bodyString("actionTime"));
        } catch (RuntimeException e) {
            throw ApiError.badRequest("actionTime 参数错误");
        }
        JsonObject user = store.user(c.account);
        String id = String.valueOf(screenIds.incrementAndGet());
        JsonObject r = new JsonObject();
        r.addProperty("id", id);
        r.addProperty("account", c.account);
        r.addProperty("empNo", Store.str(user, "empNo"));
        r.addProperty("userName", Store.str(user, "name"));
        r.addProperty("sentEmpNo", c.bodyString("empNo"));
        r.addProperty("sentName", c.bodyString("name"));
        r.addProperty("actionType", Integer.parseInt(type));
        r.addProperty("createTime", actionTime);
        r.addProperty("page", nullText(c.bodyString("page")));
        r.addProperty("brand", nullText(c.bodyString("phoneType")));
        r.addProperty("version", nullText(c.bodyString("version")));
        r.addProperty("savedAt", System.currentTimeMillis());
        r.addProperty("uploaded", false);
        screenRecords.put(id, r);
        JsonObject answer = r.deepCopy();
        answer.remove("account");
        answer.remove("sentEmpNo");
        answer.remove("sentName");
        answer.remove("savedAt");
        answer.remove("uploaded");
        return answer;
    }

    /**
     * Multipart: form "id" (a record the user saved) and the part "file". Keeps the file with the
     * record and answers the URL it is served at.
     */
    private Object screenUpload(Call c) throws ApiError {
        List<Multipart.Part> parts;
        try {
            parts = Multipart.parse(c.exchange.getRequestHeaders().getFirst("Content-Type"), c.bodyBytes);
        } catch (IllegalArgumentException e) {
            throw ApiError.badRequest("上传格式错误：" + e.getMessage());
        }
        String id = null;
        Multipart.Part file = null;
        for (Multipart.Part p : parts) {
            if ("id".equals(p.name) && p.fileName == null) id = new String(p.data, StandardCharsets.UTF_8);
            if ("file".equals(p.name) && file == null) file = p;
        }
        JsonObject r = id == null ? null : screenRecords.get(id);
        if (r == null || !c.account.equals(Store.str(r, "account"))) throw ApiError.badRequest("监控记录不存在");
        if (file == null || file.data.length == 0) throw ApiError.badRequest("未发现上传文件");
        synchronized (r) {
            r.addProperty("fileName", file.fileName);
            r.addProperty("contentType", file.contentType);
            r.addProperty("fileSize", file.data.length);
            r.addProperty("uploaded", true);
        }
        screenFiles.put(id, file.data);
        final String recordId = id;
        String path = SVC + "/v1/screen/monitor/file/" + id;
        if (!routes.knowsPath(path)) {
            routes.get(path, f -> {
                String type = Store.str(screenRecords.get(recordId), "contentType");
                return new Routes.Raw(screenFiles.get(recordId), type == null ? "application/octet-stream" : type);
            });
        }
        r.addProperty("url", baseUrl(c) + path);
        return baseUrl(c) + path;
    }

    private Object screenRecordList() {
        synchronized (screenRecords) {
            return new ArrayList<>(screenRecords.values());
        }
    }

    // ---- compliance declaration

    /** The signing page's URL while the user has not signed this year's declaration, else "". */
    private Object signCheck(Call c) {
        if (signedBy.contains(c.account)) return "";
        String ticket = null;
        for (Map.Entry<String, String> t : tickets.entrySet()) {
            if (t.getValue().equals(c.account)) ticket = t.getKey();
        }
        if (ticket == null) {
            ticket = UUID.randomUUID().toString().replace("-", "");
            tickets.put(ticket, c.account);
        }
        return baseUrl(c) + APPS + "/hegui/declaration?ticket=" + ticket;
    }

    /** GET ?ticket: the declaration with a sign button posting the ticket to hegui/sign. */
    private Object declarationPage(Call c) throws ApiError {
        String account = tickets.get(String.valueOf(c.param("ticket")));
        if (account == null) return html(pageOf("链接已失效", "<p>签署链接已失效，请回到应用重新打开。</p>"));
        JsonObject user = store.user(account);
        String body = "<p>" + escape(Store.str(user, "name")) + "（" + escape(Store.str(user, "empNo")) + "）：</p>"
                + "<p>" + escape(Store.str(declaration, "content")) + "</p>"
                + (signedBy.contains(account) ? "<p id=\"state\">已签署</p>"
                : "<form method=\"post\" action=\"" + APPS + "/hegui/sign\">"
                + "<input type=\"hidden\" name=\"ticket\" value=\"" + escape(c.param("ticket")) + "\">"
                + "<button type=\"submit\">确认签署</button></form>");
        return html(pageOf(Store.str(declaration, "title"), body));
    }

    /** POST form ticket (or a signed-in token): the user signs this year's declaration. */
    private Object sign(Call c) throws ApiError {
        String ticket = formParam(c.rawBody, "ticket");
        if (ticket == null) ticket = c.param("ticket");
        String account = ticket == null ? c.account : tickets.get(ticket);
        if (account == null) throw ApiError.badRequest("签署链接已失效");
        signedBy.add(account);
        tickets.values().removeIf(account::equals);
        System.out.println("[oa-server] compliance declaration " + Store.str(declaration, "declarationId") + " signed by " + account);
        return html(pageOf(Store.str(declaration, "title"), "<p id=\"state\">签署成功，感谢您的配合。</p>"));
    }

    private static String pageOf(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + escape(title) + "</title></head><body><h3>" + escape(title) + "</h3>" + body + "</body></html>";
    }

    private static Routes.Raw html(String page) {
        return new Routes.Raw(page.getBytes(StandardCharsets.UTF_8), "text/html;charset=UTF-8");
    }

    private static String escape(String s) {
        if (s == null) return "";
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- helpers

    /** http(s)://<the host the app asked>, so links work in every environment. */
    private static String baseUrl(Call c) {
        return (c.exchange instanceof HttpsExchange ? "https://" : "http://") + c.host;
    }

    private static String imageUrl(Call c, String name) {
        return name == null ? null : baseUrl(c) + IMAGE_PATH + name + ".png";
    }

    private long dayStart(int offset) {
        return startDay.plusDays(offset).atStartOfDay(zone).toInstant().toEpochMilli();
    }

    private long dayEnd(int offset) {
        return dayStart(offset + 1) - 1;
    }

    private static int intParam(Call c, String name, int fallback) throws ApiError {
        String v = c.param(name);
        if (v == null || v.isEmpty()) return fallback;
        try {
            return Integer.parseInt(v);
        } catch (NumberFormatException e) {
            throw ApiError.badRequest(name + " 参数错误");
        }
    }

    private static boolean contains(JsonArray accounts, String account) {
        if (accounts == null || account == null) return false;
        for (JsonElement a : accounts) {
            if (account.equals(a.getAsString())) return true;
        }
        return false;
    }

    private static String nullText(String s) {
        return s == null || "null".equals(s) ? null : s;
    }

    private static String formParam(String body, String name) {
        if (body == null) return null;
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    /** A solid RGB PNG of w x h. */
    static byte[] png(int rgb, int w, int h) {
        byte[] rows = new byte[h * (1 + 3 * w)];
        for (int y = 0, i = 0; y < h; y++) {
            rows[i++] = 0; // filter: none
            for (int x = 0; x < w; x++) {
                rows[i++] = (byte) (rgb >> 16);
                rows[i++] = (byte) (rgb >> 8);
                rows[i++] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(rows);
        deflater.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) idat.write(buf, 0, deflater.deflate(buf));
        deflater.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        byte[] ihdr = {0, 0, (byte) (w >> 8), (byte) w, 0, 0, (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0};
        chunk(out, "IHDR", ihdr);
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        writeInt(out, data.length);
        out.writeBytes(t);
        out.writeBytes(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }
}
