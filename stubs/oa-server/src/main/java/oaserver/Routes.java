/*
 * Part of the OA server stand-in (see OaServer): the route table, exact method + path. A route
 * either needs a valid token (401 without one, as the real gateway answers) or is public.
 */
package oaserver;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

final class Routes {

    /** Returns the envelope's data (anything Gson can write, or null), or throws ApiError. */
    interface Handler {
        Object handle(Call call) throws ApiError;
    }

    /** A handler's answer written as it is, without the {code,msg,data} envelope (e.g. fir.im). */
    static final class Bare {
        final Object body;

        Bare(Object body) {
            this.body = body;
        }
    }

    /**
     * A handler's answer written as these bytes with this content type (a file, an image, an HTML
     * page), and any extra headers (e.g. Content-Disposition).
     */
    static final class Raw {
        final byte[] bytes;
        final String contentType;
        final Map<String, String> headers = new LinkedHashMap<>();

        Raw(byte[] bytes, String contentType) {
            this.bytes = bytes;
            this.contentType = contentType;
        }

        Raw header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    static final class Route {
        final boolean needsToken;
        final Handler handler;

        Route(boolean needsToken, Handler handler) {
            this.needsToken = needsToken;
            this.handler = handler;
        }
    }

    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    /** Routes matched by a pattern over the whole path, tried after the exact ones, in order. */
    private final List<Object[]> patterns = new CopyOnWriteArrayList<>();

    /** GET that needs a signed-in token. */
    void get(String path, Handler h) {
        add("GET", path, true, h);
    }

    /** POST that needs a signed-in token. */
    void post(String path, Handler h) {
        add("POST", path, true, h);
    }

    /** GET that answers without a token. */
    void getPublic(String path, Handler h) {
        add("GET", path, false, h);
    }

    /** POST that answers without a token. */
    void postPublic(String path, Handler h) {
        add("POST", path, false, h);
    }

    /** A route for every path the pattern matches whole (e.g. a family of SSO pages). */
    void matching(String method, Pattern path, boolean needsToken, Handler h) {
        patterns.add(new Object[]{method, path, new Route(needsToken, h)});
    }

    private void add(String method, String path, boolean needsToken, Handler h) {
        if (routes.putIfAbsent(method + " " + path, new Route(needsToken, h)) != null) {
            throw new IllegalStateException("route registered twice: " + method + " " + path);
        }
    }

    Route find(String method, String path) {
        Route r = routes.get(method + " " + normalize(path));
        if (r != null) return r;
        for (Object[] p : patterns) {
            if (p[0].equals(method) && ((Pattern) p[1]).matcher(normalize(path)).matches()) return (Route) p[2];
        }
        return null;
    }

    boolean knowsPath(String path) {
        String p = normalize(path);
        return routes.containsKey("GET " + p) || routes.containsKey("POST " + p)
                || find("GET", p) != null || find("POST", p) != null;
    }

    private static String normalize(String path) {
        // The app joins base + "/mb-gateway/...", so a doubled or trailing slash is not expected,
        // but tolerate both.
        String p = path.replaceAll("/{2,}", "/");
        return p.length() > 1 && p.endsWith("/") ? p.substring(0, p.length() - 1) : p;
    }
}
