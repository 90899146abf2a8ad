/*
 * Part of the OA server stand-in (see OaServer): sign-in, session and device endpoints of
 * oa-service-api, as UserApi and OaApi call them (jobs J1-J4).
 */
package oaserver;

import com.google.gson.JsonObject;

/**
 * Maps the oa-service-api paths onto Store: each handler takes a Call and either returns the
 * response data or throws ApiError. Both login paths end in signIn, which opens a session in
 * Store, ends the account's sessions on other devices and records the device binding. logout and
 * relationDestroy remove those entries again.
 */
final class UserRoutes {
    static final String SVC = "/mb-gateway/oa-service-api";

    private final Store store;

    private UserRoutes(Store store) {
        this.store = store;
    }

    static void register(Routes r, Store store) {
        UserRoutes u = new UserRoutes(store);
        r.postPublic(SVC + "/v2/internal/app/user/login", c -> u.login(c, "account"));
        // the developer tools' test login, body {empNo, password, deviceToken}
        r.postPublic(SVC + "/v2/app/user/login/model/test", c -> u.login(c, "empNo"));
        r.postPublic(SVC + "/v1/internal/user/login/sendCode", u::sendCode);
        r.postPublic(SVC + "/v2/internal/user/login/phone", u::phoneLogin);
        r.get(SVC + "/v1/app/user/info", u::userInfo);
        r.get(SVC + "/v1/app/user/logout", u::logout);
        r.post(SVC + "/v1/relation/init", u::relationInit);
        // The login screen sends this on open, while signed out (no valid token), so it is public.
        r.postPublic(SVC + "/v1/internal/relation/destroy", u::relationDestroy);
        // The splash asks before it knows whether the user is signed in; a stale token must not log out.
        r.getPublic(SVC + "/v1/app/start", u::appStart);
    }

    /**
     * Password login, body LoginParam{account, password, deviceToken, deviceIdentifier, ...}.
     * The password arrives RSA-encrypted (bcdToStr hex) and the stand-in has no private key to
     * decrypt it, so a known account with any non-empty password logs in. Anything else answers
     * 400 {msg:"账号或密码错误"}, which the app shows (ApiCallback passes body.msg to onError).
     */
    private Object login(Call c, String accountField) throws ApiError {
        JsonObject user = store.user(c.bodyString(accountField));
        String password = c.bodyString("password");
        if (user == null || password == null || password.isEmpty()) {
            throw ApiError.badRequest("账号或密码错误");
        }
        return signIn(user, c.body());
    }

    /**
     * Body {phone}: the phone RSA-encrypted (bcdToStr hex). The stand-in cannot decrypt it, so it
     * keys the code by that string. The code is printed on the console and readable through
     * OaServer.lastCode and GET /stub/sms.
     */
    private Object sendCode(Call c) throws ApiError {
        String phone = c.bodyString("phone");
        if (phone == null || phone.isEmpty()) throw ApiError.badRequest("手机号不能为空");
        String code = store.issueCode(phone);
        System.out.println("SMS code for " + phone + ": " + code);
        return null;
    }

    /**
     * SMS login, body LoginParam{phone, code, deviceToken}. The app encrypts the phone here with
     * another helper and encoding than for sendCode (CacheKeyUtils + encodeToString vs
     * EncryptUtils + bcdToStr), and RSA padding is random anyway, so the two ciphertexts never
     * match and the stand-in cannot decrypt either. The rule is therefore: the code logs in when
     * it equals the last code issued for any phone within the last 5 minutes, and the user signed
     * in is the first seeded user that has a phone. A code stays good until it expires or a new
     * code is sent for the same phone.
     */
    private Object phoneLogin(Call c) throws ApiError {
        if (!store.isLiveCode(c.bodyString("code"))) throw ApiError.badRequest("验证码错误或已过期");
        JsonObject user = store.firstUserWithPhone();
        if (user == null) throw ApiError.badRequest("该手机号未绑定账号");
        return signIn(user, c.body());
    }

    /**
     * AuthInfo{token, platform, userInfo}; the token is a fresh UUID. The account's sessions on
     * another device (deviceIdentifier) end: their next call answers 426, which the app shows as
     * "signed in on another device".
     */
    private Object signIn(JsonObject user, JsonObject param) {
        String account = Store.str(user, "account");
        String token = store.newSession(account, Store.str(param, "deviceIdentifier"));
        bindDevice(account, param);
        JsonObject auth = new JsonObject();
        auth.addProperty("token", token);
        auth.addProperty("platform", Store.str(user, "platform"));
        auth.add("userInfo", store.userInfo(user));
        System.out.println("[oa-server] signed in " + account + " token " + token);
        return auth;
    }

    private Object userInfo(Call c) {
        return store.userInfo(store.user(c.account));
    }

    /** GET ?deviceToken&deviceIdentifier&operaSystem=2. The token stops working: later calls with it answer 401. */
    private Object logout(Call c) {
        store.endSession(c.token);
        String device = c.param("deviceIdentifier");
        if (device != null) store.devices.remove(device);
        System.out.println("[oa-server] signed out " + c.account);
        return null;
    }

    /** Body {deviceToken, operaSystem, phoneModel, huaweiDeviceToken, deviceIdentifier}. */
    private Object relationInit(Call c) throws ApiError {
        bindDevice(c.account, c.body());
        return null;
    }

    /** Body {deviceToken, deviceIdentifier}: drops the binding of that device (or of that push token). */
    private Object relationDestroy(Call c) throws ApiError {
        String device = c.bodyString("deviceIdentifier");
        String pushToken = c.bodyString("deviceToken");
        if (device != null) store.devices.remove(device);
        if (pushToken != null) {
            store.devices.values().removeIf(d -> pushToken.equals(Store.str(d, "deviceToken")));
        }
        return null;
    }

    /** The splash advertisement, or data null (the app then goes straight on). */
    private Object appStart(Call c) {
        return store.advertisement;
    }

    private void bindDevice(String account, JsonObject param) {
        String device = Store.str(param, "deviceIdentifier");
        if (device == null || device.isEmpty()) return;
        JsonObject d = new JsonObject();
        d.addProperty("account", account);
        for (String k : new String[]{"deviceToken", "huaweiDeviceToken", "phoneModel", "operaSystem"}) {
            d.addProperty(k, Store.str(param, k));
        }
        store.devices.put(device, d);
    }
}
