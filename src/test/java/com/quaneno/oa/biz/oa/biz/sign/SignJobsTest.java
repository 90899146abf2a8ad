/*
 * Drives the attendance screens from the app's start against the OA server: login, the check-in
 * screen, its settings screens, and the automatic check-in run by SignInCache. Positions enter
 * through Robolectric's shadow LocationManager via deliver. locate and waitFor repeat that
 * delivery while idling the main looper, until the screen or a callback shows the expected state.
 * Server-side state is arranged with direct HTTP calls and UserApi saves, and every test signs out
 * afterwards. The automatic tests build their windows around the current time and skip themselves
 * near midnight.
 */
package com.quaneno.oa.biz.oa.biz.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.quaneno.oa.AppLauncher;
import com.quaneno.oa.biz.oa.R;
import com.quaneno.oa.biz.oa.api.UserApi;
import com.quaneno.oa.biz.oa.api.bean.SignInRecord;
import com.quaneno.oa.biz.oa.api.bean.SignInSettingInfo;
import com.quaneno.oa.biz.oa.user.SignInCache;
import com.quaneno.oa.biz.oa.version.VersionAlertDialog;
import com.quaneno.oa.biz.oa.widget.dialog.SignInSuccessDialog;
import com.quaneno.oa.lib.common.api.DefaultResponse;
import com.quaneno.oa.lib.common.api.JsonResponseCallback;
import com.quaneno.oa.lib.common.config.AuthManager;
import com.quaneno.oa.lib.common.ui.web.WebActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * J14 attendance from the app's start against the OA server stand-in: manual check-in by the
 * phone's position (seed-sign.json: 集团总部, a 300 m circle at 30.28,120.13, and 滨江产业园, a
 * square from 30.20,120.20 to 30.21,120.21), the check-in settings, and the automatic check-in
 * at home start. The position arrives the way the phone's does, through the LocationManager.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN-w360dp-h760dp-xhdpi")
public class SignJobsTest {
    /**
     * Formats the HH:mm strings used both in the settings sent to the server and in the records
     * pushed through the records hook.
     */
    private static final DateTimeFormatter HH_MM = DateTimeFormatter.ofPattern("HH:mm");

    /**
     * Runs before each test. It grants both location permissions and marks the GPS provider
     * enabled, so the app's location requests are allowed and the simulated fixes from deliver
     * have an enabled provider to come from.
     */
    @Before
    public void phoneLocationOn() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /**
     * Signing out after every test means the next test's login starts from a fresh session, even
     * when an assertion failed midway.
     */
    @After
    public void leaveTheApp() {
        AppLauncher.signOut();
    }

    // ---- manual check-in

    @Test
    public void aCheckInInsideTheCircleIsStoredAndListedAndTheMapLinkOpensTheMapPage() throws Exception {
        // Each test logs in and opens the check-in screen itself, because leaveTheApp signed the
        // previous user out.
        SignActivity sign = openSign("zhangsan");
        // The list size is taken before locating, so the new record can be found at that index
        // once it has been appended.
        int before = sign.adapter.getItems().size();
        // The point is about 110 m north and 50 m east of the circle's centre at 30.28,120.13,
        // which is roughly 120 m away and well inside 300 m, so the button shows the can-sign
        // picture.
        locate(sign, 30.2810, 120.1305);
        assertEquals(R.drawable.oa_btn_sign_in, buttonLook(sign));

        sign.findViewById(R.id.sign_button).performClick();
        // settle lets the check-in request finish and the success dialog appear before the dialog
        // and the list are checked.
        AppLauncher.settle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof SignInSuccessDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(before + 1, sign.adapter.getItems().size());
        SignInRecord record = sign.adapter.getItem(before);
        // The stored record carries today's date and the mobile check-in type label.
        assertEquals(LocalDate.now().toString(), record.date);
        assertEquals("移动打卡", record.getTypeStr());

        sign.findViewById(R.id.tv_map).performClick();
        // The map link starts WebActivity with the page address in the "url" extra; the expected
        // address carries the session cookie and the employee id as query parameters.
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        String url = page.getStringExtra("url");
        assertEquals("https://abs.company.example/QiyePro/getMapInfo.do?token=" + AuthManager.getInstance().getCookie() + "&userId=E10001", url);
        // Fetching the page with the same token proves that the server renders both areas and the
        // time of the record just made.
        String html = http("GET", url, null);
        assertTrue(html, html.contains("集团总部") && html.contains("滨江产业园") && html.contains(record.time));
    }

    @Test
    public void outsideEveryAreaTheButtonOffersARetryAndNearThePolygonItCanSign() throws Exception {
        SignActivity sign = openSign("zhangsan");
        // This point is about 3 km from the circle and over 5 km from the square, so no area is
        // selected and the button turns into the retry look.
        locate(sign, 30.2500, 120.1700);
        assertNull(sign.getSelectedAddress());
        assertEquals(R.drawable.oa_btn_sign_location_retry, buttonLook(sign));

        // Pressing the retry button makes the screen locate again; locate then keeps delivering
        // the new point until the screen has taken it.
        sign.findViewById(R.id.sign_button).performClick();
        locate(sign, 30.1995, 120.2050); // about 55 m south of the square
        // 30.1995 lies 0.0005 degrees south of the square's 30.20 edge, about 55 m, which is
        // inside the polygon's 200 m margin, so the square (A102 in the seed data) is selected.
        assertEquals("A102", sign.getSelectedAddress().id);
        assertEquals(R.drawable.oa_btn_sign_in, buttonLook(sign));
    }

    @Test
    public void aFixOlderThanThreeMinutesIsRefusedAndTheScreenLocatesAgain() throws Exception {
        SignActivity sign = openSign("zhangsan");
        locate(sign, 30.2800, 120.1300);
        // the app keeps the wall clock: the fix is made 3 minutes older than it is
        sign.setSignStartTime(sign.getSignStartTime() - Duration.ofMinutes(3).plusSeconds(1).toMillis());

        sign.findViewById(R.id.sign_button).performClick();
        // Idling the main looper lets the refusal post its toast before the toast text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(sign.getString(R.string.oa_sign_time_out), ShadowToast.getTextOfLatestToast());
        // The refused fix is dropped, so the screen has no position until a new fix arrives.
        assertNull(sign.getLatLng());
        AppLauncher.settle();
        // A fresh fix at the same point makes the button usable again, showing that the screen
        // started locating after the refusal.
        locate(sign, 30.2800, 120.1300);
        assertEquals(R.drawable.oa_btn_sign_in, buttonLook(sign));
    }

    // ---- settings

    @Test
    public void settingsShowTheSavedModeAndSaveANewReminderTime() throws Exception {
        SignActivity sign = openSign("zhangsan");
        SignInSettingActivity settings = openSettings(sign);
        // This account's saved mode is the reminder mode, with an 08:30 reminder and an 08:00 -
        // 09:00 automatic window. Tapping each mode then shows that mode's content pane.
        assertTrue(settings.findViewById(R.id.ll_push).isSelected());
        assertEquals("08:30", text(settings, R.id.tv_signin_push_time));
        assertEquals("08:00 - 09:00", text(settings, R.id.tv_signin_auto_time));
        settings.findViewById(R.id.ll_auto).performClick();
        assertTrue(settings.findViewById(R.id.ll_auto_content).isShown());
        settings.findViewById(R.id.ll_close).performClick();
        assertTrue(settings.findViewById(R.id.tv_close_content).isShown());
        settings.findViewById(R.id.ll_push).performClick();
        assertTrue(settings.findViewById(R.id.ll_push_content).isShown());

        settings.findViewById(R.id.ll_signin_push_time).performClick();
        // settle returns the activity now on top, which is the time picker opened for a result.
        Activity picker = AppLauncher.settle();
        picker.findViewById(R.id.tv_confirm).performClick();
        Intent picked = shadowOf(picker).getResultIntent();
        // Robolectric does not pass a finished activity's result back on its own, so the picker's
        // result intent is handed to settings together with the intent that started the picker.
        shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
        AppLauncher.settle();
        // The picked time is read from the "pushTime" extra, so the test does not depend on the
        // picker's default value.
        String time = picked.getStringExtra("pushTime");
        assertEquals(time, text(settings, R.id.tv_signin_push_time));

        settings.findViewById(R.id.tv_save).performClick();
        // Saving closes settings and returns to the check-in screen with a success toast;
        // reopening settings shows the new time, which proves it was kept.
        assertEquals(sign, AppLauncher.settle());
        assertEquals(sign.getString(R.string.oa_set_success), ShadowToast.getTextOfLatestToast());
        assertEquals(time, text(openSettings(sign), R.id.tv_signin_push_time));
    }

    @Test
    public void automaticIsShownOffWhereTheServerDoesNotAllowIt() throws Exception {
        // For this account the server disallows automatic check-in, so the closed mode is selected
        // and the automatic mode is both unselected and disabled.
        SignInSettingActivity settings = openSettings(openSign("lisi"));
        assertTrue(settings.findViewById(R.id.ll_close).isSelected());
        assertFalse(settings.findViewById(R.id.ll_auto).isSelected());
        assertFalse(settings.findViewById(R.id.ll_auto).isEnabled());
    }

    @Test
    public void anAutomaticWindowNeedsBothTimesAndItsStartBeforeItsEnd() {
        // An empty end time gets the missing-times toast, and equal start and end times get the
        // end-must-be-later toast; only a proper window is returned.
        assertEquals("请选择开始时间和结束时间", confirmAutoWindow("08:00", ""));
        assertEquals("结束时间必须晚于开始时间", confirmAutoWindow("09:00", "09:00"));
        assertNull(confirmAutoWindow("08:00", "09:00"));
    }

    // ---- automatic check-in

    @Test
    public void atHomeStartInsideTheOnDutyWindowTheAppChecksInByItselfAndSaysSo() throws Exception {
        LocalTime now = LocalTime.now();
        // LocalTime wraps at midnight: at 23:30, plusMinutes(62) gives 00:32, which sorts before
        // the window's start. The guard keeps every window this test builds within one day, and
        // the test is skipped otherwise.
        assumeTrue(now.isAfter(LocalTime.of(1, 5)) && now.isBefore(LocalTime.of(22, 55)));
        loginAs("wangwu");
        // Clearing today's records and saving status 2 with an on-duty window of now−60 to now+60
        // sets up the automatic case. The off-duty window of now+61 to now+62 has not started yet,
        // so the app should check in on duty by itself at start.
        records("wangwu", "");
        save(setting(2, now.minusMinutes(60), now.plusMinutes(60), now.plusMinutes(61), now.plusMinutes(62)));
        try {
            AppLauncher.closeAll();
            // Closing every activity first makes the launch go through the app's full start path,
            // where the automatic check-in runs.
            AppLauncher.launch(true);
            // Any showing version alert is dismissed through its cancel icon, so the check-in
            // dialog becomes the one that is found below.
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof VersionAlertDialog && d.isShowing()) d.findViewById(R.id.iv_cancel).performClick();
            }
            // The dialog's label follows the clock rather than the window: before noon it fills
            // the morning time view with the sign-in text, otherwise the night view with the
            // sign-out text. For example, at 14:10 the night view and the sign-out label are
            // expected.
            boolean morning = now.getHour() < 12;
            int timeView = morning ? R.id.tv_time_morning : R.id.tv_time_night;
            AtomicReference<Dialog> said = new AtomicReference<>();
            // Each round delivers a fix at the circle's centre, because the app may start
            // listening for positions only some time after launch.
            waitFor(() -> {
                deliver(30.2800, 120.1300);
                for (Dialog d : ShadowDialog.getShownDialogs()) {
                    if (d.isShowing() && d.findViewById(timeView) != null && d.findViewById(timeView).isShown()) said.set(d);
                }
                return said.get() != null;
            });
            String label = RuntimeEnvironment.getApplication().getString(morning ? R.string.oa_sign_in : R.string.oa_sign_out);
            assertTrue(((TextView) said.get().findViewById(timeView)).getText().toString().endsWith(label));
            // The server's record list must now hold a record of type 2, which is the type an
            // automatic check-in is stored with.
            assertTrue(http("GET", "https://api.company-oa.example/mb-gateway/oa-dependencies-api/v1/app/checkin", null).contains("\"type\":2"));
        } finally {
            // The finally block restores status 0 with 08:00–10:00 and 17:00–19:00 windows even
            // when the test fails, so later tests on this account see the settings unchanged.
            save(setting(0, LocalTime.of(8, 0), LocalTime.of(10, 0), LocalTime.of(17, 0), LocalTime.of(19, 0)));
        }
    }

    @Test
    public void automaticCheckInTakesOnDutyUnlessDoneWithinItsWindowAndTheClockWithoutRecords() throws Exception {
        LocalTime now = LocalTime.now();
        assumeTrue(now.isAfter(LocalTime.of(1, 5)) && now.isBefore(LocalTime.of(22, 55)));
        loginAs("lisi");
        String earlier = now.minusMinutes(30).format(HH_MM);
        // In narrow, both windows cover now±5 minutes. In wide, on duty runs from now−60 to now+5
        // and off duty from now−5 to now+60.
        SignInSettingInfo.AutoSignInSetting narrow = setting(2, now.minusMinutes(5), now.plusMinutes(5), now.minusMinutes(5), now.plusMinutes(5)).autoCheckinSetting;
        SignInSettingInfo.AutoSignInSetting wide = setting(2, now.minusMinutes(60), now.plusMinutes(5), now.minusMinutes(5), now.plusMinutes(60)).autoCheckinSetting;

        // Today's records are reset before every call, because a successful automatic check-in may
        // add a record that would change the next case.
        records("lisi", "");
        // With no records and both windows open, the choice falls to the clock: on duty before
        // noon, off duty after.
        assertEquals(now.getHour() < 12, autoCheckIn(narrow));
        records("lisi", earlier);
        // A record from 30 minutes ago lies outside narrow's on-duty window, so on duty is still
        // taken.
        assertEquals(true, autoCheckIn(narrow));
        records("lisi", earlier);
        // The same record falls inside wide's on-duty window, so on duty counts as done and the
        // check-in is off duty.
        assertEquals(false, autoCheckIn(wide));
    }

    // ---- the screens

    static Activity loginAs(String account) throws Exception {
        // Returns the activity shown after login; openSign finds the check-in icon in it.
        return AppLauncher.loginAs(account);
    }

    /** Home's title bar check-in icon. */
    static SignActivity openSign(String account) throws Exception {
        loginAs(account).findViewById(R.id.iv_sign).performClick();
        return (SignActivity) AppLauncher.settle();
    }

    /** The check-in screen's title bar setting button. */
    static SignInSettingActivity openSettings(SignActivity sign) throws Exception {
        // The setting button has no id the test can use, so it is found in the title bar by the
        // resource its picture was created from.
        ViewGroup bar = sign.findViewById(R.id.title_bar);
        findSettingButton(bar).performClick();
        return (SignInSettingActivity) AppLauncher.settle();
    }

    /**
     * A depth-first search that returns the first ImageView whose drawable came from the setting
     * icon, or null when the subtree holds none.
     */
    private static View findSettingButton(View view) {
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null
                && shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId() == R.drawable.oa_sign_setting) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findSettingButton(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The picture of the check-in button: can sign, or the retry look. */
    static int buttonLook(SignActivity sign) {
        // The button's state is read from the resource id its background was created from: the
        // can-sign picture or the retry picture.
        ImageView button = sign.findViewById(R.id.sign_button).findViewById(R.id.iv_sign);
        return shadowOf(button.getBackground()).getCreatedFromResId();
    }

    /** The phone's position arrives (again) until the screen has taken this one. */
    static void locate(SignActivity sign, double lat, double lng) throws InterruptedException {
        // The fix is repeated until the screen's position equals these exact coordinates, since
        // earlier fixes or a slow listener could otherwise satisfy a looser check.
        waitFor(() -> {
            deliver(lat, lng);
            return sign.getLatLng() != null && sign.getLatLng().latitude == lat && sign.getLatLng().longitude == lng;
        });
    }

    /** One GPS fix of the phone, a second after the last (the location manager takes no faster ones). */
    public static boolean deliver(double lat, double lng) {
        // Advancing the main looper's clock by a second also runs any work that is due on the main
        // thread, such as a pending location request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setAccuracy(10);
        // The fix is stamped with both the wall clock and the elapsed-realtime clock, so a
        // freshness check against either clock sees it as new.
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(fix);
        return true;
    }

    /**
     * Waits for at most 100 rounds of a 50 ms real sleep followed by a main-looper idle, about 5 s
     * in total. The real sleep lets background threads such as HTTP callbacks finish; the final
     * assertion fails the test if the condition never held.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The automatic window screen with these times; confirm: the toast it refuses with, or null when it returns them. */
    static String confirmAutoWindow(String start, String end) {
        // Opens the screen directly, with signType 1 and the two times as extras, without going
        // through settings.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AutoTimeSettingActivity.class)
                .putExtra("signType", 1).putExtra("startTime", start).putExtra("endTime", end);
        AutoTimeSettingActivity screen = Robolectric.buildActivity(AutoTimeSettingActivity.class, intent).setup().get();
        // Resetting the toasts first means a toast left over from earlier cannot be mistaken for
        // this screen's refusal.
        ShadowToast.reset();
        screen.findViewById(R.id.tv_confirm).performClick();
        // A RESULT_OK result means the window was accepted, and the end time must come back
        // unchanged in "autoTimeEnd".
        if (shadowOf(screen).getResultCode() == Activity.RESULT_OK) {
            assertEquals(end, shadowOf(screen).getResultIntent().getStringExtra("autoTimeEnd"));
            return null;
        }
        return ShadowToast.getTextOfLatestToast();
    }

    // ---- the signed-in user's data on the server

    static SignInSettingInfo setting(int status, LocalTime onStart, LocalTime onEnd, LocalTime offStart, LocalTime offEnd) {
        // Builds the settings body from a status and four LocalTimes, formatted as HH:mm.
        SignInSettingInfo info = new SignInSettingInfo();
        info.status = status;
        info.autoCheckinSetting = new SignInSettingInfo.AutoSignInSetting();
        info.autoCheckinSetting.onDutyStartTime = onStart.format(HH_MM);
        info.autoCheckinSetting.onDutyEndTime = onEnd.format(HH_MM);
        info.autoCheckinSetting.offDutyStartTime = offStart.format(HH_MM);
        info.autoCheckinSetting.offDutyEndTime = offEnd.format(HH_MM);
        return info;
    }

    /**
     * Saves through the app's own UserApi and blocks until its callback runs. An error message
     * becomes the mismatching value in the assertion, so a failed save shows the server's reason.
     */
    static void save(SignInSettingInfo info) throws InterruptedException {
        AtomicReference<String> answer = new AtomicReference<>();
        UserApi.getInstance().saveSignInSetting(info, new JsonResponseCallback<DefaultResponse<SignInSettingInfo>, SignInSettingInfo>() {
            @Override
            public void onSuccess(SignInSettingInfo data) {
                answer.set("ok");
            }

            @Override
            public void onError(int code, String message) {
                answer.set(message);
            }
        });
        waitFor(() -> answer.get() != null);
        assertEquals("ok", answer.get());
    }

    /** SignInCache's automatic check-in at the circle's centre: the on-duty flag it reports, null when it checked in not. */
    static Boolean autoCheckIn(SignInSettingInfo.AutoSignInSetting window) throws InterruptedException {
        // A fix exactly at the circle's centre, so the area check never decides which way the
        // automatic check-in goes.
        AMapLocation here = new AMapLocation(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.28);
        here.setLongitude(120.13);
        AtomicReference<Boolean> onDuty = new AtomicReference<>();
        // Only the result callback matters here; the setting callback is left empty.
        SignInCache.SignInCallback callback = new SignInCache.SignInCallback() {
            @Override
            public void onAutoSignInSetting(SignInSettingInfo.AutoSignInSetting setting) {
            }

            @Override
            public void onSignInResult(Boolean signIn) {
                onDuty.set(signIn);
            }
        };
        SignInCache.getInstance().signIn(window, "device", "wifi", here, callback);
        // The wait ends only on a non-null result, so the returned value is the on-duty flag
        // reported by the callback.
        waitFor(() -> onDuty.get() != null);
        return onDuty.get();
    }

    /** Test hook of the stand-in: the user's records of today are just this one (HH:mm), or none. */
    static void records(String account, String time) throws Exception {
        // Replaces the account's records for today. An empty time sends an empty list; a time such
        // as "09:15" sends one record with that time and type 0.
        http("POST", "https://api.company-oa.example/stub/sign/records", "{\"account\":\"" + account + "\",\"records\":["
                + (time.isEmpty() ? "" : "{\"time\":\"" + time + "\",\"type\":0}") + "]}");
    }

    static String http(String method, String url, String body) throws Exception {
        // The connection bypasses any proxy and sends the current session token in the
        // Authorization header; a body, when given, is sent as UTF-8 JSON.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection(Proxy.NO_PROXY);
        c.setRequestMethod(method);
        c.setRequestProperty("Authorization", AuthManager.getInstance().getToken());
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // Any status other than 200 fails the calling test here, before the body is read.
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
