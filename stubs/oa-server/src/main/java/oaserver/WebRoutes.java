/*
 * Part of the OA server stand-in (see OaServer): the web area (jobs J17, J20), the plain pages the
 * app's web screens open, seeded from /oaserver/seed-web.json:
 * - the group portal (sitePages/h5_default.aspx?ticket=), which the home portal popup opens in
 *   NormalWebActivity; its ticket is the user's token, and the page greets that user;
 * - the pages of WebActivity and the mini-app container, which greet the user named by the
 *   token the browser sends (the token/Authorization header, the token cookie or a token query
 *   parameter) and, when posted to (WebActivity's params), list the form fields they got;
 * - the Weaver file servlet (weaver/weaver.file.FileDownload?fileid=), which hands a file only
 *   to a signed-in browser (token cookie or header), as the app's download of it sends.
 */
package oaserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Serves the web pages from seed-web.json through Routes and reads the signed-in user from the
 * same Store sessions that the API routes create, so a page shows a user only while that user's
 * API token is live. The portal takes its token from the ticket parameter, while page and download
 * find theirs through browserAccount. Pages carry only a greeting, the seeded body and, for a
 * POST, the decoded form fields.
 */
final class WebRoutes {
    static final String PORTAL = "/sitePages/h5_default.aspx";
    static final String FILE_DOWNLOAD = "/weaver/weaver.file.FileDownload";

    private final Store store;
    private final JsonObject seed;

    private WebRoutes(Store store, JsonObject seed) {
        this.store = store;
        this.seed = seed;
    }

    static void register(Routes r, Store store) {
        WebRoutes h = new WebRoutes(store, Store.seed("seed-web.json"));
        r.getPublic(PORTAL, h::portal);
        for (JsonElement e : h.seed.getAsJsonArray("pages")) {
            JsonObject page = e.getAsJsonObject();
            r.getPublic(Store.str(page, "path"), c -> h.page(c, page));
            r.postPublic(Store.str(page, "path"), c -> h.page(c, page));
        }
        r.getPublic(FILE_DOWNLOAD, h::download);
    }

    /** GET ?ticket: the portal of the user whose token the ticket is. */
    private Object portal(Call c) {
        JsonObject user = store.user(store.accountForToken(c.param("ticket")));
        JsonObject portal = seed.getAsJsonObject("portal");
        if (user == null) return html(Store.str(portal, "title"), "<p id=\"user\">登录已失效，请重新登录</p>", null);
        StringBuilder body = new StringBuilder("<p id=\"user\">" + escape(Store.str(user, "name")) + "，欢迎您</p><ul>");
        for (JsonElement e : portal.getAsJsonArray("links")) {
            JsonObject link = e.getAsJsonObject();
            body.append("<li><a href=\"").append(escape(Store.str(link, "url"))).append("\">")
                    .append(escape(Store.str(link, "title"))).append("</a></li>");
        }
        return html(Store.str(portal, "title"), body.append("</ul>").toString(), null);
    }

    /** A page greeting the browser's user; a POST lists the form fields it got. */
    private Object page(Call c, JsonObject page) {
        JsonObject user = store.user(browserAccount(c));
        StringBuilder body = new StringBuilder("<p id=\"user\">")
                .append(user == null ? "未登录" : "当前用户：" + escape(Store.str(user, "name"))).append("</p>")
                .append(Store.str(page, "body"));
        if ("POST".equals(c.method)) {
            body.append("<ul id=\"params\">");
            for (String pair : c.rawBody.split("&")) {
                if (!pair.isEmpty()) body.append("<li>").append(escape(URLDecoder.decode(pair, StandardCharsets.UTF_8))).append("</li>");
            }
            body.append("</ul>");
        }
        return html(Store.str(page, "title"), body.toString(), Store.str(page, "bridge"));
    }

    /** GET ?fileid: the file, to a signed-in browser only. */
    private Object download(Call c) throws ApiError {
        if (store.user(browserAccount(c)) == null) throw ApiError.unauthorized();
        for (JsonElement e : seed.getAsJsonArray("files")) {
            JsonObject file = e.getAsJsonObject();
            if (Store.str(file, "fileid").equals(c.param("fileid"))) {
                // named as the real servlet names it (URL-encoded, as the downloader decodes it)
                return new Routes.Raw(Store.str(file, "text").getBytes(StandardCharsets.UTF_8), Store.str(file, "contentType"))
                        .header("Content-Disposition", "attachment; filename=\"" + URLEncoder.encode(Store.str(file, "name"), StandardCharsets.UTF_8) + "\"");
            }
        }
        throw new ApiError(404, "文件不存在");
    }

    /** The account of the token a browser sends: header, Authorization, cookie or query. */
    private String browserAccount(Call c) {
        String token = c.exchange.getRequestHeaders().getFirst("token");
        if (token == null) token = c.token;
        String cookies = c.exchange.getRequestHeaders().getFirst("Cookie");
        if (token == null && cookies != null) {
            for (String cookie : cookies.split(";\\s*")) {
                if (cookie.startsWith("token=")) token = cookie.substring(6);
            }
        }
        if (token == null) token = c.param("token");
        return store.accountForToken(token);
    }

    /** A plain page; bridge names the JS API object its script asks for the signed-in user. */
    private static Routes.Raw html(String title, String body, String bridge) {
        String script = bridge == null ? "" : "<script>var r = window._dsbridge && _dsbridge.call('" + bridge
                + ".getUserInfo', JSON.stringify({data: null}));"
                + "if (r) document.getElementById('user').setAttribute('data-bridge', JSON.parse(r).data);</script>";
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + escape(title) + "</title></head><body><h3>" + escape(title) + "</h3>" + body + script + "</body></html>";
        return new Routes.Raw(page.getBytes(StandardCharsets.UTF_8), "text/html;charset=UTF-8");
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
