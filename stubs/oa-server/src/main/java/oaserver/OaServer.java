/*
 * Stand-in for the OA server of the com.quaneno.oa Android client: the API gateway
 * (api / pre-api / test-api / dev-api.company-oa.example, paths /mb-gateway/<service>/...) and,
 * as the jobs need them, the other hosts the app calls (notes/jobs.md section C). The real server
 * cannot be had here.
 *
 * One process answers every host: the run maps all the app's host names to 127.0.0.1 with
 * -Djdk.net.hosts.file, listens on 80 (http) and 443 (https, self-signed certificate made at run
 * time by keytool, trusted by the client through -Djavax.net.ssl.trustStore), and routes by
 * path only; the Host header is logged. State lives in memory, seeded from /oaserver/seed.json.
 * Answers use the app's envelope {code, msg, data} (DefaultResponse): HTTP 200 is success, 401
 * means "no valid token", 426 "this token's account signed in on another device", any other status carries the message the app shows.
 *
 * System properties: oa.server.http.port (80), oa.server.https.port (443), oa.server.bind
 * (127.0.0.1). A port of 0 picks a free one.
 */
package oaserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class OaServer {
    /** Password of the key store and of the trust store. */
    public static final String TRUST_STORE_PASSWORD = Tls.PASSWORD;

    private static OaServer instance;

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final Routes routes = new Routes();
    private final File workDir;
    private final Store store;
    /** Test hook: the raw body of the last request per path. */
    private final Map<String, String> lastBodies = new ConcurrentHashMap<>();
    private HttpServer http;
    private HttpsServer https;
    private ExecutorService executor;

    private OaServer(File workDir, Store store) {
        this.workDir = workDir;
        this.store = store;
        UserRoutes.register(routes, store);
        SignRoutes.register(routes, store);
        MineRoutes.register(routes, store);
        WebRoutes.register(routes, store);
        PushRoutes.register(routes, store);
        ContactRoutes.register(routes, store);
        WorkflowRoutes.register(routes, store);
        MailRoutes.register(routes, store);
        ScheduleRoutes.register(routes, store);
        HomeRoutes.register(routes, store);
        NewsRoutes.register(routes, store);
        // Test hooks, not part of the real server.
        routes.getPublic("/stub/sms", c -> store.lastCode(c.param("phone")));
    }

    public static void main(String[] args) throws IOException {
        File workDir = new File(args.length > 0 ? args[0] : "target/oa-server");
        OaServer server = start(workDir);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("[oa-server] client JVM flags: -Djdk.net.hosts.file=" + hostsFile(workDir).getAbsolutePath()
                + " -Djavax.net.ssl.trustStore=" + trustStore(workDir).getAbsolutePath()
                + " -Djavax.net.ssl.trustStorePassword=" + TRUST_STORE_PASSWORD);
        System.out.println("[oa-server] curl: --cacert " + Tls.certPem(workDir).getAbsolutePath());
    }

    /**
     * Writes the hosts file and the TLS stores into workDir, starts both listeners and prints the
     * seeded accounts. Once per JVM: later calls return the running instance.
     */
    public static synchronized OaServer start(File workDir) throws IOException {
        if (instance != null) return instance;
        File dir = workDir.getAbsoluteFile();
        dir.mkdirs();
        Hosts.writeHostsFile(hostsFile(dir));
        Tls.makeStores(dir);
        OaServer server = new OaServer(dir, Store.loadSeed());
        server.listen();
        instance = server;
        server.printAccounts();
        return server;
    }

    /** The running instance, or null before start(). */
    public static synchronized OaServer get() {
        return instance;
    }

    /** The last SMS code issued for that phone string (as sent, encrypted); null/empty phone: the last code for any phone. */
    public static String lastCode(String phone) {
        OaServer s = get();
        return s == null ? null : s.store.lastCode(phone);
    }

    /** Test hook: the raw body of the last request to that path, as the app sent it; null if none. */
    public static String lastBody(String path) {
        OaServer s = get();
        return s == null ? null : s.lastBodies.get(path);
    }

    /** The hosts file for -Djdk.net.hosts.file. */
    public static File hostsFile(File workDir) {
        return new File(workDir, "hosts");
    }

    /** The PKCS12 trust store for -Djavax.net.ssl.trustStore (password TRUST_STORE_PASSWORD). */
    public static File trustStore(File workDir) {
        return Tls.trustStore(workDir);
    }

    /** The certificate as PEM, e.g. for curl --cacert. */
    public static File certPem(File workDir) {
        return Tls.certPem(workDir);
    }

    public File workDir() {
        return workDir;
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    public int httpsPort() {
        return https.getAddress().getPort();
    }

    /** Stops both listeners; start() will not start another in this JVM. */
    public synchronized void stop() {
        if (http != null) http.stop(0);
        if (https != null) https.stop(0);
        if (executor != null) executor.shutdownNow();
    }

    private void listen() throws IOException {
        InetAddress bind = InetAddress.getByName(System.getProperty("oa.server.bind", "127.0.0.1"));
        int httpPort = Integer.getInteger("oa.server.http.port", 80);
        int httpsPort = Integer.getInteger("oa.server.https.port", 443);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "oa-server");
            t.setDaemon(true);
            return t;
        });

        http = HttpServer.create(new InetSocketAddress(bind, httpPort), 50);
        http.createContext("/", this::handle);
        http.setExecutor(executor);

        https = HttpsServer.create(new InetSocketAddress(bind, httpsPort), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(Tls.serverContext(workDir)));
        https.createContext("/", this::handle);
        https.setExecutor(executor);

        http.start();
        https.start();
        System.out.println("[oa-server] listening on http://" + bind.getHostAddress() + ":" + httpPort()
                + " and https://" + bind.getHostAddress() + ":" + httpsPort() + ", work dir " + workDir);
    }

    private void printAccounts() {
        System.out.println("[oa-server] seeded accounts (any non-empty password logs in):");
        for (JsonObject u : store.users) {
            System.out.println("[oa-server]   " + Store.str(u, "account") + "  " + Store.str(u, "name")
                    + "  empNo " + Store.str(u, "empNo")
                    + (Store.str(u, "phone") == null || Store.str(u, "phone").isEmpty() ? "" : "  phone " + Store.str(u, "phone")));
        }
        JsonObject smsUser = store.firstUserWithPhone();
        if (smsUser != null) {
            System.out.println("[oa-server] SMS login signs in " + Store.str(smsUser, "account")
                    + "; the code is printed as \"SMS code for <phone>: <code>\"");
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String scheme = ex instanceof HttpsExchange ? "https" : "http";
        int status;
        Object body;
        String note = "";
        Routes.Raw raw = null;
        try {
            Call call = new Call(ex, store);
            lastBodies.put(call.path, call.rawBody);
            Routes.Route route = routes.find(call.method, call.path);
            try {
                // like the gateway, a token it no longer takes is refused before routing
                if ((route == null && call.token != null || route != null && route.needsToken) && call.account == null) {
                    throw store.isDisplaced(call.token) ? ApiError.signedInElsewhere() : ApiError.unauthorized();
                }
                if (route == null) {
                    boolean known = routes.knowsPath(call.path);
                    note = "  <-- NO ROUTE";
                    throw new ApiError(known ? 405 : 404, (known ? "method not allowed: " : "no such endpoint in the stand-in: ")
                            + call.method + " " + call.path);
                }
                Object data = route.handler.handle(call);
                status = 200;
                if (data instanceof Routes.Raw) raw = (Routes.Raw) data;
                body = data instanceof Routes.Bare ? ((Routes.Bare) data).body : envelope(200, "success", data);
            } catch (ApiError e) {
                status = e.status;
                body = envelope(e.status, e.getMessage(), null);
            }
            System.out.println("[oa-server] " + call.method + " " + scheme + "://" + call.host + ex.getRequestURI()
                    + " -> " + status + (call.account != null ? " (" + call.account + ")" : "") + note);
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            body = envelope(500, "stand-in error: " + e, null);
        }
        byte[] bytes = raw != null ? raw.bytes : gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", raw != null ? raw.contentType : "application/json;charset=UTF-8");
        if (raw != null) raw.headers.forEach(ex.getResponseHeaders()::set);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The app's DefaultResponse envelope {code, msg, data}. */
    private JsonObject envelope(int code, String msg, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        o.add("data", gson.toJsonTree(data));
        return o;
    }
}
