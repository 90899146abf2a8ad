/*
 * Part of the OA server stand-in (see OaServer): one request as a handler sees it — query
 * parameters, the JSON body, and the signed-in user behind the raw Authorization token.
 */
package oaserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

final class Call {
    final HttpExchange exchange;
    final String method;
    final String path;
    final String host;
    final Map<String, String> query = new LinkedHashMap<>();
    final String rawBody;
    /** The body as it came (a multipart upload's file bytes stay intact here). */
    final byte[] bodyBytes;
    final String token;
    /** The signed-in account for the token, or null. */
    final String account;

    Call(HttpExchange exchange, Store store) throws IOException {
        this.exchange = exchange;
        this.method = exchange.getRequestMethod();
        this.path = exchange.getRequestURI().getPath();
        this.host = exchange.getRequestHeaders().getFirst("Host");
        String q = exchange.getRequestURI().getRawQuery();
        if (q != null) {
            for (String pair : q.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                // A pair without '=' maps to an empty value, and a repeated name keeps its last
                // value.
                query.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = exchange.getRequestBody()) {
            this.bodyBytes = in.readAllBytes();
        }
        this.rawBody = new String(bodyBytes, StandardCharsets.UTF_8);
        // The app sends the token as it is, without "Bearer"; accept the prefix anyway.
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth != null && auth.startsWith("Bearer ")) auth = auth.substring(7);
        this.token = auth == null || auth.isBlank() ? null : auth.trim();
        this.account = store.accountForToken(token);
    }

    String param(String name) {
        return query.get(name);
    }

    private JsonObject parsedBody;

    /** The body as a JSON object; an empty body gives an empty object. */
    JsonObject body() throws ApiError {
        if (parsedBody != null) return parsedBody;
        if (rawBody.isBlank()) return parsedBody = new JsonObject();
        try {
            JsonElement e = JsonParser.parseString(rawBody);
            // Valid JSON that is not an object, such as an array, gets the same 400 as broken
            // JSON.
            if (e.isJsonObject()) return parsedBody = e.getAsJsonObject();
        } catch (JsonSyntaxException ignored) {
            // answered below
        }
        throw ApiError.badRequest("请求参数格式错误");
    }

    /** A string field of the body; null when missing or JSON null. */
    String bodyString(String name) throws ApiError {
        JsonElement e = body().get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
