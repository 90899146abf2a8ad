/*
 * Part of the OA server stand-in (see OaServer): all state, in memory, seeded from
 * /oaserver/seed.json on the class path. Users, signed-in sessions (token -> account), the SMS
 * codes issued (sessions ended by a sign-in on another device answer 426), the device bindings (relation/init) and the splash advertisement.
 */
package oaserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class Store {
    /** How long an SMS code stays good. */
    static final long SMS_CODE_TTL_MS = 5 * 60 * 1000L;

    /** Seed users: the UserInfo bean fields plus account, password (not checked), phone, platform, department. */
    final List<JsonObject> users = new ArrayList<>();
    /** The splash advertisement (Advertisement{title,url,image}), or null for none. */
    volatile JsonObject advertisement;

    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** token -> deviceIdentifier it signed in from (only when the app sent one). */
    private final Map<String, String> sessionDevices = new ConcurrentHashMap<>();
    /** Tokens ended because the same account signed in on another device (they answer 426). */
    private final Map<String, String> displaced = new ConcurrentHashMap<>();
    private final Map<String, SmsCode> smsCodes = new ConcurrentHashMap<>();
    private volatile SmsCode lastSmsCode;
    /** deviceIdentifier -> {account, deviceToken, huaweiDeviceToken, phoneModel, operaSystem}. */
    final Map<String, JsonObject> devices = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    static final class SmsCode {
        final String phone;
        final String code;
        final long issuedAt;

        SmsCode(String phone, String code, long issuedAt) {
            this.phone = phone;
            this.code = code;
            this.issuedAt = issuedAt;
        }
    }

    static Store loadSeed() {
        JsonObject seed = seed("seed.json");
        Store s = new Store();
        for (JsonElement u : seed.getAsJsonArray("users")) s.users.add(u.getAsJsonObject());
        JsonElement ad = seed.get("advertisement");
        s.advertisement = ad == null || ad.isJsonNull() ? null : ad.getAsJsonObject();
        return s;
    }

    /** The seed file of that name in the class path's /oaserver folder; a missing or unreadable one stops the start. */
    static JsonObject seed(String name) {
        try (InputStream in = Store.class.getResourceAsStream("/oaserver/" + name)) {
            if (in == null) throw new IllegalStateException("class path resource /oaserver/" + name + " not found");
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // ---- users and sessions

    /** The user whose account (or empNo) is the given name, ignoring case; null if none. */
    JsonObject user(String account) {
        if (account == null) return null;
        String a = account.trim();
        for (JsonObject u : users) {
            if (a.equalsIgnoreCase(str(u, "account")) || a.equalsIgnoreCase(str(u, "empNo"))) return u;
        }
        return null;
    }

    /** The first seeded user with a phone number (the one SMS login signs in); null if none. */
    JsonObject firstUserWithPhone() {
        for (JsonObject u : users) {
            String p = str(u, "phone");
            if (p != null && !p.isEmpty()) return u;
        }
        return null;
    }

    /** The UserInfo JSON for a user: the seed entry without its password. */
    JsonObject userInfo(JsonObject user) {
        JsonObject info = user.deepCopy();
        info.remove("password");
        // dayToday: today, as epoch milliseconds (nothing in the present app source reads it).
        info.addProperty("dayToday", System.currentTimeMillis());
        return info;
    }

    /**
     * A fresh session for the account. Signing in from a device (deviceIdentifier) ends the
     * account's sessions on any other device: their tokens then answer 426 (signed in elsewhere).
     */
    String newSession(String account, String device) {
        if (device != null && !device.isEmpty()) {
            for (Map.Entry<String, String> s : sessions.entrySet()) {
                String other = sessionDevices.get(s.getKey());
                if (account.equals(s.getValue()) && other != null && !other.equals(device)) {
                    displaced.put(s.getKey(), account);
                    endSession(s.getKey());
                }
            }
        }
        String token = UUID.randomUUID().toString();
        sessions.put(token, account);
        if (device != null && !device.isEmpty()) sessionDevices.put(token, device);
        return token;
    }

    String accountForToken(String token) {
        return token == null ? null : sessions.get(token);
    }

    void endSession(String token) {
        if (token != null) {
            sessions.remove(token);
            sessionDevices.remove(token);
        }
    }

    /** True when the token was ended by a sign-in of its account on another device. */
    boolean isDisplaced(String token) {
        return token != null && displaced.containsKey(token);
    }

    // ---- SMS codes

    /** Issues a fresh random 6-digit code for the phone (replacing its previous one). */
    String issueCode(String phone) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        SmsCode c = new SmsCode(phone, code, System.currentTimeMillis());
        smsCodes.put(phone, c);
        lastSmsCode = c;
        return code;
    }

    /** The last code issued for that phone string; with a null or empty phone, the last code for any phone. */
    String lastCode(String phone) {
        SmsCode c = phone == null || phone.isEmpty() ? lastSmsCode : smsCodes.get(phone);
        return c == null ? null : c.code;
    }

    /** True when the code is the last one issued for some phone, within SMS_CODE_TTL_MS. */
    boolean isLiveCode(String code) {
        if (code == null || code.isEmpty()) return false;
        long now = System.currentTimeMillis();
        for (SmsCode c : smsCodes.values()) {
            if (c.code.equals(code) && now - c.issuedAt <= SMS_CODE_TTL_MS) return true;
        }
        return false;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
