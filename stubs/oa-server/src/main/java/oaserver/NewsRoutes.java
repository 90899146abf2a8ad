/*
 * Part of the OA server stand-in (see OaServer): the news area (job J7) as NewsApi and OaApi call
 * it: columns, the paged list with the per-user filter, detail, the read confirmation (sign), the
 * attachment downloads, the office preview (attachmentToPreview upload, getPreviewUrl and the page
 * it names), news search, and the news H5 detail page {mobile}/news/<id>. Seeded from
 * /oaserver/seed-news.json; read and sign state is kept per account in memory.
 */
package oaserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpsExchange;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

final class NewsRoutes {
    static final String SVC = UserRoutes.SVC;
    static final String DEP = "/mb-gateway/oa-dependencies-api";
    /** ServerUrls.getMobileUrl(), the same in every environment. */
    static final String MOBILE = "https://m.company-oa.example";
    static final String ATTACHMENT_PATH = SVC + "/v1/app/news/attachment";
    static final String COVER_PATH = SVC + "/v1/app/news/cover";
    static final String PREVIEW_PAGE_PATH = SVC + "/v1/app/preview/view";
    /** The list's page size when a request names none (NewsApi always sends 30). */
    static final int DEFAULT_PAGE_SIZE = 30;
    static final int FRONT_SIZE = 3;

    private static final class Attachment {
        String id;
        String fileName;
        String type;
        byte[] bytes;
    }

    private static final class News {
        String id;
        String columnId;
        String title;
        String typename;
        String orgName;
        String createBy;
        String content;
        String cover;
        long publishTime;
        boolean needSign;
        int clickCount;
        final List<String> tags = new ArrayList<>();
        final List<Attachment> attachs = new ArrayList<>();
        final Set<String> readBy = new HashSet<>();
        final Set<String> signedBy = new HashSet<>();
    }

    /** A file uploaded for preview (attachmentToPreview), under its returned url. */
    private static final class Upload {
        final String account;
        final String fileName;
        final byte[] bytes;

        Upload(String account, String fileName, byte[] bytes) {
            this.account = account;
            this.fileName = fileName;
            this.bytes = bytes;
        }
    }

    /** A preview page handed out by getPreviewUrl: which upload, for whom, with or without watermark. */
    private static final class View {
        final Upload upload;
        final String account;
        final boolean watermark;

        View(Upload upload, String account, boolean watermark) {
            this.upload = upload;
            this.account = account;
            this.watermark = watermark;
        }
    }

    private final Store store;
    private final List<JsonObject> columns = new ArrayList<>();
    private final List<News> news = new ArrayList<>();
    private final Map<String, Attachment> attachments = new HashMap<>();
    private final Map<String, byte[]> covers = new HashMap<>();
    private final Map<String, Upload> uploads = new HashMap<>();
    private final Map<String, View> views = new HashMap<>();
    /** Test hook: path -> how many of its next calls answer 500. */
    private final Map<String, Integer> failures = new HashMap<>();

    private NewsRoutes(Store store) {
        this.store = store;
    }

    static void register(Routes r, Store store) {
        NewsRoutes n = new NewsRoutes(store);
        try {
            n.loadSeed();
        } catch (IOException e) {
            throw new IllegalStateException("seed-news.json: " + e.getMessage(), e);
        }
        n.get(r, SVC + "/v1/app/news/allColumns", n::allColumns);
        n.get(r, SVC + "/v1/app/news/front/columnlist", n::frontColumns);
        n.post(r, SVC + "/v1/app/news", n::list);
        n.get(r, SVC + "/v1/app/news/detail", n::detail);
        n.get(r, SVC + "/v1/app/news/sign", n::sign);
        // Downloads carry the Authorization header (AttachmentActivity, ZIPActivity).
        n.get(r, ATTACHMENT_PATH, n::attachment);
        // List images are loaded by the image loader, without the token.
        r.getPublic(COVER_PATH, n::cover);
        n.post(r, SVC + "/v1/app/attachmentToPreview", n::attachmentToPreview);
        n.get(r, SVC + "/v1/app/getPreviewUrl", n::previewUrl);
        // The preview page is opened in the WebView, without the token; its id is not guessable.
        r.getPublic(PREVIEW_PAGE_PATH, n::previewPage);
        n.get(r, DEP + "/v1/search/news/list", n::search);
        // The H5 detail page {mobile}/news/<id>: public (a WebView page), marks the news read when a token comes along.
        for (News item : n.news) r.getPublic("/news/" + item.id, c -> n.page(c, item));
        // Test hook, not part of the real server: the next `times` calls of `path` answer 500.
        r.getPublic("/stub/news/fail", n::failNext);
    }

    private void get(Routes r, String path, Routes.Handler h) {
        r.get(path, c -> {
            failIfAsked(path);
            return h.handle(c);
        });
    }

    private void post(Routes r, String path, Routes.Handler h) {
        r.post(path, c -> {
            failIfAsked(path);
            return h.handle(c);
        });
    }

    // ---- seed

    private void loadSeed() throws IOException {
        JsonObject seed = Store.seed("seed-news.json");
        for (JsonElement c : seed.getAsJsonArray("columns")) columns.add(c.getAsJsonObject());
        JsonObject files = seed.getAsJsonObject("files");
        Map<String, byte[]> made = new HashMap<>();
        for (Map.Entry<String, JsonElement> f : files.entrySet()) made.put(f.getKey(), NewsFiles.make(f.getValue().getAsJsonObject()));
        long now = System.currentTimeMillis();
        for (JsonElement e : seed.getAsJsonArray("news")) {
            JsonObject o = e.getAsJsonObject();
            News n = new News();
            n.id = Store.str(o, "id");
            n.columnId = Store.str(o, "columnId");
            n.title = Store.str(o, "title");
            n.typename = Store.str(o, "typename");
            n.orgName = Store.str(o, "orgName");
            n.createBy = Store.str(o, "createBy");
            n.content = Store.str(o, "content");
            n.needSign = o.has("needSign") && o.get("needSign").getAsBoolean();
            n.clickCount = o.has("clickCount") ? o.get("clickCount").getAsInt() : 0;
            // daysAgo at the given local time, but never later than now (no news from the future).
            long at = LocalDate.now().minusDays(o.get("daysAgo").getAsInt()).atTime(LocalTime.parse(Store.str(o, "time")))
                    .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
            n.publishTime = Math.min(at, now);
            if (o.has("newsTag")) for (JsonElement t : o.getAsJsonArray("newsTag")) n.tags.add(t.getAsString());
            if (o.has("readBy")) for (JsonElement a : o.getAsJsonArray("readBy")) n.readBy.add(a.getAsString());
            n.cover = Store.str(o, "cover");
            if (n.cover != null) covers.put(n.cover, need(made, n.cover));
            if (o.has("attachs")) {
                for (JsonElement ae : o.getAsJsonArray("attachs")) {
                    JsonObject ao = ae.getAsJsonObject();
                    Attachment a = new Attachment();
                    a.id = Store.str(ao, "id");
                    a.fileName = Store.str(ao, "fileName");
                    a.type = Store.str(ao, "type");
                    a.bytes = need(made, Store.str(ao, "file"));
                    n.attachs.add(a);
                    attachments.put(a.id, a);
                }
            }
            news.add(n);
        }
        // Newest first, as every list answers.
        news.sort(Comparator.comparingLong((News x) -> x.publishTime).reversed());
    }

    private static byte[] need(Map<String, byte[]> made, String key) throws IOException {
        byte[] b = made.get(key);
        if (b == null) throw new IOException("no file \"" + key + "\" in files");
        return b;
    }

    // ---- columns and lists

    /** ColumnWrapper{allColumns, myColumns}: every column, in tab order; the user follows them all. */
    private synchronized Object allColumns(Call c) {
        JsonObject w = new JsonObject();
        JsonArray all = new JsonArray();
        for (JsonObject col : columns) all.add(col.deepCopy());
        w.add("allColumns", all);
        w.add("myColumns", all.deepCopy());
        return w;
    }

    /** The home page's news: List<NewsGroup{name, columnId, news}>, each column with its newest FRONT_SIZE news. */
    private synchronized Object frontColumns(Call c) {
        JsonArray out = new JsonArray();
        for (JsonObject col : columns) {
            String id = Store.str(col, "id");
            JsonObject group = new JsonObject();
            group.addProperty("name", Store.str(col, "name"));
            group.addProperty("columnId", id);
            group.add("news", page(c, n -> n.columnId.equals(id), 1, FRONT_SIZE).get("data"));
            out.add(group);
        }
        return out;
    }

    /**
     * Body {columnId, pageSize, pageNo, isFilter}. isFilter (the user's filter switch) keeps only
     * the news the user still has to read: not read yet, or asking a read confirmation not given.
     */
    private synchronized Object list(Call c) throws ApiError {
        JsonObject body = c.body();
        String columnId = Store.str(body, "columnId");
        if (columns.stream().noneMatch(col -> Store.str(col, "id").equals(columnId))) {
            throw ApiError.badRequest("栏目不存在");
        }
        boolean filter = body.has("isFilter") && !body.get("isFilter").isJsonNull() && body.get("isFilter").getAsBoolean();
        String account = c.account;
        Predicate<News> keep = n -> n.columnId.equals(columnId) && (!filter || toRead(n, account));
        return page(c, keep, intOf(body, "pageNo", 1), intOf(body, "pageSize", DEFAULT_PAGE_SIZE));
    }

    private static boolean toRead(News n, String account) {
        return !n.readBy.contains(account) || (n.needSign && !n.signedBy.contains(account));
    }

    /** GET ?pageNo&pageSize&searchName: news whose title or text holds the keyword (any case). An empty keyword finds nothing. */
    private synchronized Object search(Call c) {
        String keyword = c.param("searchName") == null ? "" : c.param("searchName").trim().toLowerCase(Locale.ROOT);
        Predicate<News> keep = n -> !keyword.isEmpty()
                && (n.title.toLowerCase(Locale.ROOT).contains(keyword) || plain(n.content).toLowerCase(Locale.ROOT).contains(keyword));
        return page(c, keep, parseInt(c.param("pageNo"), 1), parseInt(c.param("pageSize"), DEFAULT_PAGE_SIZE));
    }

    /** PageWrapper{totalSize, pageNo, pageSize, data}: page pageNo (from 1) of the matching news, newest first. */
    private JsonObject page(Call c, Predicate<News> keep, int pageNo, int pageSize) {
        if (pageNo < 1) pageNo = 1;
        if (pageSize < 1) pageSize = DEFAULT_PAGE_SIZE;
        List<News> all = new ArrayList<>();
        for (News n : news) if (keep.test(n)) all.add(n);
        JsonArray data = new JsonArray();
        int from = (pageNo - 1) * pageSize;
        for (int i = from; i < Math.min(all.size(), from + pageSize); i++) data.add(info(c, all.get(i)));
        JsonObject page = new JsonObject();
        page.addProperty("totalSize", all.size());
        page.addProperty("pageNo", pageNo);
        page.addProperty("pageSize", pageSize);
        page.add("data", data);
        return page;
    }

    /** NewsInfo as the list shows it; attachment urls are relative to the API base (NewsRouter prefixes it). */
    private JsonObject info(Call c, News n) {
        JsonObject o = new JsonObject();
        o.addProperty("id", n.id);
        o.addProperty("image", n.cover == null ? null : base(c) + COVER_PATH + "?id=" + n.cover);
        o.addProperty("title", n.title);
        o.addProperty("publishTime", n.publishTime);
        o.addProperty("typename", n.typename);
        o.addProperty("content", n.content);
        o.addProperty("orgName", n.orgName);
        o.addProperty("read", n.readBy.contains(c.account));
        o.addProperty("type", 0);
        o.addProperty("miniAppUrl", MOBILE + "/news/" + n.id);
        o.add("banner", null);
        o.add("attachs", attachs(n, ""));
        return o;
    }

    private static JsonArray attachs(News n, String base) {
        JsonArray a = new JsonArray();
        for (Attachment at : n.attachs) {
            JsonObject o = new JsonObject();
            o.addProperty("id", at.id);
            o.addProperty("type", at.type);
            o.addProperty("url", base + ATTACHMENT_PATH + "?id=" + at.id);
            o.addProperty("fileName", at.fileName);
            a.add(o);
        }
        return a;
    }

    // ---- detail and read confirmation

    /** NewsDetail for ?id. Opening it counts a view and marks the news read for the user. */
    private synchronized Object detail(Call c) throws ApiError {
        News n = news(c.param("id"));
        n.clickCount++;
        n.readBy.add(c.account);
        JsonObject o = new JsonObject();
        o.addProperty("id", n.id);
        o.addProperty("subject", n.title);
        o.addProperty("content", n.content);
        o.addProperty("createBy", n.createBy);
        o.addProperty("orgName", n.orgName);
        o.addProperty("createTime", n.publishTime);
        o.addProperty("clickCount", n.clickCount);
        // Absolute here: the attachment list opens them as they are.
        o.add("attachment", attachs(n, base(c)));
        JsonArray tags = new JsonArray();
        n.tags.forEach(tags::add);
        o.add("newsTag", tags);
        o.addProperty("isNeedSign", n.needSign);
        o.addProperty("isSigned", n.signedBy.contains(c.account));
        return o;
    }

    /** ?id: the user confirms having read the news. Answers a String; signing twice is harmless. */
    private synchronized Object sign(Call c) throws ApiError {
        News n = news(c.param("id"));
        if (!n.needSign) throw ApiError.badRequest("该新闻无需确认阅读");
        n.signedBy.add(c.account);
        n.readBy.add(c.account);
        System.out.println("[oa-server] news " + n.id + " read confirmation by " + c.account);
        return "确认成功";
    }

    private News news(String id) throws ApiError {
        for (News n : news) if (n.id.equals(id)) return n;
        throw ApiError.badRequest("新闻不存在");
    }

    // ---- files

    /** ?id: the attachment file, named in Content-Disposition (URL-encoded, as the downloader decodes it). */
    private synchronized Object attachment(Call c) throws ApiError {
        Attachment a = attachments.get(c.param("id"));
        if (a == null) throw new ApiError(404, "附件不存在");
        return new Routes.Raw(a.bytes, NewsFiles.mimeType(a.fileName, a.bytes))
                .header("Content-Disposition", "attachment; filename=\"" + urlEncode(a.fileName) + "\"");
    }

    private synchronized Object cover(Call c) throws ApiError {
        byte[] b = covers.get(c.param("id"));
        if (b == null) throw new ApiError(404, "图片不存在");
        return new Routes.Raw(b, "image/png");
    }

    /**
     * Multipart, part "file": keeps the file for preview and answers ImageUploadResult whose url
     * (the filePath for getPreviewUrl) ends with the file's extension.
     */
    private synchronized Object attachmentToPreview(Call c) throws ApiError {
        Map<String, Object> file = filePart(c);
        if (file == null) throw ApiError.badRequest("未上传文件");
        String fileName = (String) file.get("filename");
        byte[] bytes = (byte[]) file.get("bytes");
        String ext = NewsFiles.extension(fileName);
        String key = UUID.randomUUID().toString().replace("-", "");
        String url = "preview/" + key + (ext.isEmpty() ? "" : "." + ext);
        uploads.put(url, new Upload(c.account, fileName, bytes));
        JsonObject r = new JsonObject();
        r.addProperty("url", url);
        r.addProperty("id", uploads.size());
        r.addProperty("fileKey", key);
        r.addProperty("bucketName", "oa-preview");
        r.addProperty("fileName", fileName);
        System.out.println("[oa-server] preview upload " + fileName + " (" + bytes.length + " bytes) -> " + url);
        return r;
    }

    /** ?filePath (an uploaded url)&waterMarkFlag (1: with the user's watermark): the URL of the preview page. */
    private synchronized Object previewUrl(Call c) throws ApiError {
        Upload u = uploads.get(c.param("filePath"));
        if (u == null) throw ApiError.badRequest("文件不存在，请重新上传");
        String id = UUID.randomUUID().toString().replace("-", "");
        views.put(id, new View(u, c.account, "1".equals(c.param("waterMarkFlag"))));
        return base(c) + PREVIEW_PAGE_PATH + "?id=" + id;
    }

    /** The preview page: the file's name and the text it holds, with the watermark when asked. */
    private synchronized Object previewPage(Call c) throws ApiError {
        View v = views.get(c.param("id"));
        if (v == null) throw new ApiError(404, "预览已失效");
        StringBuilder body = new StringBuilder("<h3>").append(NewsFiles.xml(v.upload.fileName)).append("</h3>");
        List<String> lines = NewsFiles.text(v.upload.fileName, v.upload.bytes);
        if (lines.isEmpty()) body.append("<p>（此文件没有可预览的文字）</p>");
        for (String line : lines) body.append("<p>").append(NewsFiles.xml(line)).append("</p>");
        if (v.watermark) {
            JsonObject user = store.user(v.account);
            String mark = user == null ? v.account : Store.str(user, "name") + " " + Store.str(user, "empNo");
            body.append("<div class=\"watermark\">").append(NewsFiles.xml(mark)).append("</div>");
        }
        return html(v.upload.fileName, body.toString());
    }

    /** {mobile}/news/<id>: the news as a plain page. */
    private synchronized Object page(Call c, News n) {
        n.clickCount++;
        if (c.account != null) n.readBy.add(c.account);
        StringBuilder body = new StringBuilder("<h2>").append(NewsFiles.xml(n.title)).append("</h2><p class=\"meta\">")
                .append(NewsFiles.xml(n.orgName)).append(" · ")
                .append(new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date(n.publishTime)))
                .append(" · 阅读 ").append(n.clickCount).append("</p>").append(n.content == null ? "" : n.content);
        return html(n.title, body.toString());
    }

    private static Routes.Raw html(String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>" + NewsFiles.xml(title)
                + "</title><style>body{font-family:sans-serif;padding:12px}.meta{color:#888}"
                + ".watermark{position:fixed;top:40%;left:10%;color:rgba(0,0,0,.12);font-size:28px;transform:rotate(-30deg)}"
                + "</style></head><body>" + body + "</body></html>";
        return new Routes.Raw(page.getBytes(StandardCharsets.UTF_8), "text/html;charset=UTF-8");
    }

    // ---- test hook

    /** ?path=<full path>&times=<n> (default 1): the next n calls of that news endpoint answer 500. */
    private synchronized Object failNext(Call c) {
        String path = c.param("path");
        int times = parseInt(c.param("times"), 1);
        if (times <= 0) failures.remove(path);
        else failures.put(path, times);
        return null;
    }

    private synchronized void failIfAsked(String path) throws ApiError {
        Integer left = failures.get(path);
        if (left == null) return;
        if (left <= 1) failures.remove(path);
        else failures.put(path, left - 1);
        throw new ApiError(500, "服务器开小差了，请稍后重试");
    }

    // ---- helpers

    /** scheme://host of the request, for absolute URLs back to this server under the name the app used. */
    private static String base(Call c) {
        return (c.exchange instanceof HttpsExchange ? "https" : "http") + "://" + c.host;
    }

    private static String plain(String html) {
        return html == null ? "" : html.replaceAll("<[^>]*>", "");
    }

    private static int intOf(JsonObject o, String key, int def) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) return def;
        try {
            return e.getAsInt();
        } catch (RuntimeException ex) {
            return def;
        }
    }

    private static int parseInt(String s, int def) {
        try {
            return s == null ? def : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static String urlEncode(String s) {
        try {
            return URLEncoder.encode(s, "utf-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The "file" part of a multipart/form-data body: {filename, bytes}; null when there is none. */
    private static Map<String, Object> filePart(Call c) throws ApiError {
        String type = c.exchange.getRequestHeaders().getFirst("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) throw ApiError.badRequest("请使用 multipart/form-data 上传");
        String boundary = type.substring(b + 9).replace("\"", "").split(";")[0].trim();
        byte[] body = c.bodyBytes;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delim, 0);
        while (at >= 0) {
            int start = at + delim.length + 2; // past the boundary line's CRLF
            int next = indexOf(body, delim, start);
            if (next < 0 || start >= body.length) break;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > next) break;
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int contentEnd = next - 2; // the CRLF before the next boundary
            Map<String, String> disposition = new LinkedHashMap<>();
            for (String line : headers.split("\r\n")) {
                if (!line.toLowerCase(Locale.ROOT).startsWith("content-disposition:")) continue;
                for (String p : line.substring(line.indexOf(':') + 1).split(";")) {
                    int eq = p.indexOf('=');
                    if (eq > 0) disposition.put(p.substring(0, eq).trim(), p.substring(eq + 1).trim().replaceAll("^\"|\"$", ""));
                }
            }
            if ("file".equals(disposition.get("name")) && disposition.containsKey("filename")) {
                Map<String, Object> part = new HashMap<>();
                part.put("filename", disposition.get("filename"));
                byte[] bytes = new byte[Math.max(0, contentEnd - (headerEnd + 4))];
                System.arraycopy(body, headerEnd + 4, bytes, 0, bytes.length);
                part.put("bytes", bytes);
                return part;
            }
            at = next;
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }
}
