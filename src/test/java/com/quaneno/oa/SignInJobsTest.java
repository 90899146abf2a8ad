/*
 * Drives password and SMS sign-in, log-out and the forced log-out through the real screens. Each
 * case starts from AppLauncher and reads its results from the activity that AppLauncher.settle
 * leaves in front, from the toasts shown and from the request bodies OaServer recorded. Helpers
 * check that sensitive fields went out RSA-encrypted, log in through the form, and call OaServer
 * directly over HTTP to act as another device or to test a token. Session state lives in
 * AuthManager and UserCache, which outlive a test, so closeApp finishes every activity and clears
 * UserCache after each case.
 */
package com.quaneno.oa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quaneno.oa.biz.oa.R;
import com.quaneno.oa.biz.oa.api.bean.Advertisement;
import com.quaneno.oa.biz.oa.api.config.ServerUrls;
import com.quaneno.oa.biz.oa.biz.home.HomeActivity;
import com.quaneno.oa.biz.oa.biz.home.PersonalCenterActivity;
import com.quaneno.oa.biz.oa.biz.login.LoginActivity;
import com.quaneno.oa.biz.oa.biz.login.MobileInputActivity;
import com.quaneno.oa.biz.oa.user.AppCache;
import com.quaneno.oa.biz.oa.user.UserCache;
import com.quaneno.oa.lib.common.config.AuthManager;
import com.quaneno.oa.lib.common.util.ActivityStackManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import oaserver.OaServer;

/**
 * J1 to J4: the start, password and SMS login, log out and the forced log-out, run from
 * the launcher through the screens against the OA server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest {
    /**
     * Path prefix of the OA service API on OaServer; every request path checked here starts with
     * it.
     */
    private static final String SVC = "/mb-gateway/oa-service-api";

    @After
    public void closeApp() throws Exception {
        // Finishes every activity first, so their pending work can run out in the settle below
        // before the cache is cleared.
        ActivityStackManager.getInstance().finishAll();
        AppLauncher.settle();
        // UserCache outlives the test's application (its init keeps the first instance, as in one
        // process): the next test starts with nobody signed in
        UserCache.getInstance().clear();
    }

    @Test
    public void j1_theSplashAsksForThePermissionsCountsDownACachedAdThenOpensLogin() throws Exception {
        // A cached advertisement makes the splash show its skip countdown before it moves on to
        // login.
        Advertisement ad = new Advertisement();
        ad.title = "年会";
        ad.image = "https://api.company-oa.example/ad.png";
        AppCache.getInstance().setAdvertisement(ad);

        // Without granted permissions the splash stays up and requests them under request code 9.
        Activity splash = AppLauncher.launch(false);
        assertEquals(SplashActivity.class, splash.getClass());
        assertEquals(9, shadowOf(splash).getLastRequestedPermission().requestCode);

        // Grants the permissions on the shadow application first, then feeds the same grant to the
        // splash's callback, as the system would after the user agrees.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AppLauncher.USER_GRANTS);
        splash.onRequestPermissionsResult(9, AppLauncher.USER_GRANTS,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Runs the main looper's queued tasks so the countdown's first label is shown: the skip
        // text then reads 3.
        shadowOf(Looper.getMainLooper()).idle();
        TextView skip = splash.findViewById(R.id.tv_skip);
        assertTrue(skip.isShown());
        assertEquals("跳过 3", skip.getText().toString());

        // settle lets the countdown run out; login follows because nobody is signed in.
        assertEquals(LoginActivity.class, AppLauncher.settle().getClass());
    }

    @Test
    public void j2_passwordLoginChecksTheFieldsShowsTheServersMessageThenOpensHomeAndStays() throws Exception {
        // The login button stays disabled until both the account field and the password field hold
        // text.
        Activity login = AppLauncher.launch(true);
        EditText account = login.findViewById(R.id.et_account);
        EditText password = login.findViewById(R.id.et_password);
        TextView button = login.findViewById(R.id.tv_login);
        assertFalse(button.isEnabled());
        account.setText("nobody");
        assertFalse(button.isEnabled());
        // Each 密 is three bytes in UTF-8, so 43 of them make 43 × 3 = 129 bytes, and the click
        // below brings the length-limit toast.
        password.setText("密".repeat(43)); // 129 UTF-8 bytes
        assertTrue(button.isEnabled());

        button.performClick();
        assertTrue(ShadowToast.showedToast("密码长度超出限制"));

        // A short password with the unknown account reaches the server, which refuses it; the app
        // stays on login and shows the server's message.
        password.setText("secret");
        button.performClick();
        assertEquals(LoginActivity.class, AppLauncher.settle().getClass());
        assertTrue(ShadowToast.showedToast("账号或密码错误"));
        // the refused login leaves no loading dialog over the form
        Dialog loading = ShadowDialog.getLatestDialog();
        assertFalse(loading != null && loading.isShowing());
        // The last login body recorded by OaServer carries the password encrypted, never the plain
        // "secret".
        assertRsaHex(body(SVC + "/v2/internal/app/user/login").get("password").getAsString(), "secret");

        // Only the account changes: zhangsan with the same password is accepted and home opens.
        account.setText("zhangsan");
        button.performClick();
        assertEquals(HomeActivity.class, AppLauncher.settle().getClass());

        // a new process reads the session back from the prefs: the start goes straight to home
        AuthManager.init(RuntimeEnvironment.getApplication());
        // Re-initialising AuthManager reads the saved session back as a new process would, so a
        // fresh launch skips login and goes straight to home.
        assertEquals(HomeActivity.class, AppLauncher.launch(true).getClass());
    }

    @Test
    public void j3_smsLoginSendsTheCodeAndOnlyThatCodeLogsIn() throws Exception {
        // From login, the mobile-login link opens the phone-number screen.
        AppLauncher.launch(true).findViewById(R.id.tv_mobile_login).performClick();
        Activity mobile = AppLauncher.settle();
        assertEquals(MobileInputActivity.class, mobile.getClass());
        EditText phone = mobile.findViewById(R.id.et_phone);
        TextView getCode = mobile.findViewById(R.id.tv_get_auth_code);
        EditText code = mobile.findViewById(R.id.et_auth_code);
        // Ten digits keep the get-code button disabled; eleven enable it.
        phone.setText("1380000000");
        assertFalse(getCode.isEnabled());
        phone.setText("13800000001");
        assertTrue(getCode.isEnabled());

        getCode.performClick();
        AppLauncher.settle();
        assertTrue(ShadowToast.showedToast("验证码已发送至13800000001"));
        assertRsaHex(body(SVC + "/v1/internal/user/login/sendCode").get("phone").getAsString(), "13800000001");
        // The code OaServer issued for this send, used to type both a wrong code and the right
        // one.
        String sent = OaServer.lastCode(null);

        // Picks a six-digit value other than the sent one: 111111 when the sent code is 000000,
        // otherwise 000000. Typing alone triggers the check, with no button pressed; the app stays
        // and shows the wrong-code toast.
        code.setText(sent.equals("000000") ? "111111" : "000000");
        assertEquals(MobileInputActivity.class, AppLauncher.settle().getClass());
        assertTrue(ShadowToast.showedToast("验证码错误或已过期"));

        // The right code logs in as soon as it is typed, and the phone number went out encrypted
        // in the phone-login body.
        code.setText(sent);
        assertEquals(HomeActivity.class, AppLauncher.settle().getClass());
        assertRsaHex(body(SVC + "/v2/internal/user/login/phone").get("phone").getAsString(), "13800000001");
    }

    @Test
    public void j4_logoutFromThePersonalCentreEndsTheSessionAndOpensLogin() throws Exception {
        // Home's user area opens the personal centre; the token is kept so it can be tried on the
        // server after logout.
        logIn("zhangsan").findViewById(R.id.layout_user).performClick();
        Activity centre = AppLauncher.settle();
        assertEquals(PersonalCenterActivity.class, centre.getClass());
        String token = AuthManager.getInstance().getToken();

        // Logout first asks in a dialog; only the dialog's confirm button ends the session.
        centre.findViewById(R.id.ll_logout).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确定退出登录吗？", ((TextView) confirm.findViewById(R.id.tv_content)).getText().toString());
        confirm.findViewById(R.id.tv_confirm).performClick();

        assertEquals(LoginActivity.class, AppLauncher.settle().getClass());
        assertFalse(AuthManager.getInstance().isLoggedIn());
        // The server answers the old token with 401, so logout ended the session on the server as
        // well as in the app.
        assertEquals(401, status("GET", SVC + "/v1/app/user/info", token, null));
    }

    @Test
    public void j4_aSignInOnAnotherDeviceLogsTheAppOutWithTheToast() throws Exception {
        // this phone's IMEI, which the login sends (hashed) as deviceIdentifier
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setDeviceId("866123045678901");
        // The fixed device id set above makes this device's identifier differ from the
        // "another-phone" login that follows.
        Activity home = logIn("zhangsan");
        // Logs the same account in from outside the app with a different deviceIdentifier; the
        // server accepts it with 200.
        assertEquals(200, status("POST", SVC + "/v2/internal/app/user/login", null,
                "{\"account\":\"zhangsan\",\"password\":\"x\",\"deviceIdentifier\":\"another-phone\"}"));

        // The app learns of it only through its next action that reaches the server, here opening
        // the user area: that logs the app out, and login opens with the other-device toast.
        home.findViewById(R.id.layout_user).performClick();

        assertEquals(LoginActivity.class, AppLauncher.settle().getClass());
        assertTrue(ShadowToast.showedToast("您的账号已在其他设备登录，请重新登录"));
        assertFalse(AuthManager.getInstance().isLoggedIn());
    }

    /** Logs in through the login screen, as J2 does, and returns the home screen. */
    private static Activity logIn(String name) throws Exception {
        // Uses the same password as j2, which the server accepts for zhangsan, and fails unless
        // home comes up.
        Activity login = AppLauncher.launch(true);
        ((EditText) login.findViewById(R.id.et_account)).setText(name);
        ((EditText) login.findViewById(R.id.et_password)).setText("secret");
        login.findViewById(R.id.tv_login).performClick();
        Activity home = AppLauncher.settle();
        assertEquals(HomeActivity.class, home.getClass());
        return home;
    }

    /** The value went out RSA-encrypted with ServerUrls' public key: one key-sized block, in hex. */
    private static void assertRsaHex(String sent, String plain) throws Exception {
        // Rebuilds the public key from the Base64 X.509 text in ServerUrls, only to learn the
        // modulus.
        RSAPublicKey key = (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(
                new X509EncodedKeySpec(Base64.decode(ServerUrls.getRsaPublicKey(), Base64.DEFAULT)));
        assertNotEquals(plain, sent);
        // Ciphertext must be uppercase hex with exactly two digits per modulus byte, leading zeros
        // kept. For example, a 2048-bit modulus gives (2048 + 7) / 8 = 256 bytes, so 512 digits.
        assertTrue(sent, sent.matches("[0-9A-F]{" + (key.getModulus().bitLength() + 7) / 8 * 2 + "}"));
        // An RSA ciphertext is a number below the modulus, so a larger value could not have come
        // from this key.
        assertTrue(new BigInteger(sent, 16).compareTo(key.getModulus()) < 0);
    }

    private static JsonObject body(String path) {
        // The last body OaServer recorded for that path; when none was recorded, the test fails
        // with the path as its message.
        String body = OaServer.lastBody(path);
        assertNotNull(path, body);
        return JsonParser.parseString(body).getAsJsonObject();
    }

    /** A call to the stand-in from outside the app (another device, or a check of a token). */
    private static int status(String method, String path, String token, String json) throws Exception {
        // A plain HttpURLConnection sends only what is set here: the token as Authorization and an
        // optional JSON body, with none of the app's own request handling.
        HttpURLConnection c = (HttpURLConnection) new URL(ServerUrls.getApiUrl() + path).openConnection();
        c.setRequestMethod(method);
        if (token != null) c.setRequestProperty("Authorization", token);
        if (json != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        }
        // Reading the response code sends the request and waits for the reply; disconnect then
        // releases the connection.
        int code = c.getResponseCode();
        c.disconnect();
        return code;
    }
}
