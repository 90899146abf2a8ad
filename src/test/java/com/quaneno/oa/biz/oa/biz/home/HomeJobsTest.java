/*
 * Drives the home screen end to end under Robolectric: each test logs in through the real login
 * screen, lets the app settle, then checks the dashboard, the tab shell, the theme, the update
 * dialog, screenshot reporting and the prompt chain. Expected values are fetched over
 * HttpURLConnection from the same server the app talks to, through request, get and post, so most
 * assertions compare the screen with live answers rather than fixed numbers. State is shared
 * through app singletons and Robolectric shadows, so logOut must run after every test, and
 * assertOpens drains older started intents before each click. The waiting helpers advance the main
 * looper in 100 ms steps and sleep briefly so work on other threads can finish.
 */
package com.quaneno.oa.biz.oa.biz.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quaneno.oa.AppLauncher;
import com.quaneno.oa.biz.oa.R;
import com.quaneno.oa.biz.oa.api.bean.HomeTheme;
import com.quaneno.oa.biz.oa.biz.email.EditEmailActivity;
import com.quaneno.oa.biz.oa.biz.email.EmailListActivity;
import com.quaneno.oa.biz.oa.biz.login.LoginActivity;
import com.quaneno.oa.biz.oa.biz.push.PushCenterActivity;
import com.quaneno.oa.biz.oa.biz.qrcode.QrCodeActivity;
import com.quaneno.oa.biz.oa.biz.schedule.ScheduleActivity;
import com.quaneno.oa.biz.oa.biz.schedule.ScheduleAddActivity;
import com.quaneno.oa.biz.oa.biz.schedule.ScheduleDetailActivity;
import com.quaneno.oa.biz.oa.biz.news.attachment.AttachmentListActivity;
import com.quaneno.oa.biz.oa.biz.search.SearchActivity;
import com.quaneno.oa.biz.oa.biz.sign.SignActivity;
import com.quaneno.oa.biz.oa.biz.todo.TodoActivity;
import com.quaneno.oa.biz.oa.biz.workflow.entrance.WorkflowEntranceActivity;
import com.quaneno.oa.biz.oa.screenshot.upload.ScreenShotManager;
import com.quaneno.oa.biz.oa.user.AppCache;
import com.quaneno.oa.biz.oa.user.UserCache;
import com.quaneno.oa.biz.oa.utils.HomeDialogApiManager;
import com.quaneno.oa.biz.oa.version.VersionAlertDialog;
import com.quaneno.oa.biz.oa.widget.dialog.NotificationPermissionDialog;
import com.quaneno.oa.lib.common.config.AuthManager;
import com.quaneno.oa.lib.common.ui.web.NormalWebActivity;
import com.quaneno.oa.lib.common.ui.web.WebActivity;
import com.quaneno.oa.lib.common.ui.widgets.dialog.CommonDialog;
import com.quaneno.oa.lib.common.util.ActivityStackManager;
import com.quaneno.oa.lib.protocol.bus.EventBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The home jobs from the app's start against the OA server stand-in (seed-home.json): J5 the
 * dashboard, J6 the home shell, J21 the update check, J25 screenshot reporting, J26 the
 * compliance prompt and J27 the notification prompt, and the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    /**
     * Base of every request made by request, get and post; the compliance test also expects the
     * declaration page's URL to start with it.
     */
    private static final String SERVER = "https://api.company-oa.example";

    @After
    public void logOut() throws Exception {
        // The app's singletons outlive a test in this JVM: leave no one logged in, no screen open.
        ActivityStackManager.getInstance().finishAllActivities();
        // Screens are finished and the looper settled before the caches are reset, so work queued
        // by closing screens runs before the user data is cleared.
        AppLauncher.settle();
        AuthManager.getInstance().clear();
        UserCache.getInstance().clear();
        // Setting -1 clears the stored home notification time, so a later test does not start with
        // a value left by this one.
        AppCache.getInstance().setHomeNotificationTime(-1L);
        // Clears the theme so a later test's checks of isThemeActive or of the default colours do
        // not see the previous login's theme.
        HomeThemeManager.getInstance().setTheme(null);
    }

    // ---- J5 home dashboard

    @Test
    public void dashboardShowsTheUsersDayFromTheServer() throws Exception {
        // loginAs returns only once home has loaded; fragment 0 is the first of the four tabs that
        // assertShown checks, the dashboard.
        HomeActivity home = loginAs("zhangsan");
        View page = home.getFragments()[0].getView();

        // Snapshot of the page's visible texts; the contains checks below all run against this one
        // list.
        List<String> texts = AppLauncher.visibleTexts(page);
        assertEquals("张三", text(page, R.id.tv_name));
        // todo: the group's own workflows (3) plus those of third-party systems (3)
        int own = get("/mb-gateway/oa-bpm-api/v1/request/count").getAsJsonObject().get("todoCount").getAsInt();
        int third = get("/mb-gateway/oa-workflow-center-api/request/todocenter/count").getAsJsonObject().get("todoCount").getAsInt();
        // Both sources must be non-zero, otherwise a badge that ignored one of them could still
        // match the sum.
        assertTrue(own > 0 && third > 0);
        assertEquals(String.valueOf(own + third), text(page, R.id.tv_workflow_count));
        // get unwraps the envelope's data; here that data is a bare value, so getAsString gives
        // the expected badge text directly.
        assertEquals(get("/mb-gateway/oa-dependencies-api/v1/email/unread/count").getAsString(), text(page, R.id.tv_unread));
        assertEquals(get("/mb-gateway/oa-service-api/v2/app/message/readStatus/count").getAsJsonObject().get("unReadCount").getAsString(),
                text(page, R.id.tv_message));
        assertEquals(get("/mb-gateway/oa-bpm-api/v1/jyms/request/copy/distribute/unreadCount").getAsString(), text(page, R.id.copy_unread_dot));
        // A zero on both sides would make the equality checks above pass trivially, so each badge
        // must also parse to a positive number.
        for (int id : new int[]{R.id.tv_unread, R.id.tv_message, R.id.copy_unread_dot}) {
            assertTrue(Integer.parseInt(text(page, id)) > 0);
        }
        assertEquals(View.VISIBLE, page.findViewById(R.id.banner).getVisibility());
        // today's meeting under way; yesterday's and tomorrow's are not listed
        assertTrue(texts.contains("部门例会"));
        assertFalse(texts.contains("晨会"));
        assertFalse(texts.contains("季度预算评审"));
        // the news groups with their newest news, the same the news tab lists; the column without news is dropped
        assertTrue(texts.contains("通知公告"));
        assertTrue(texts.contains("集团新闻"));
        assertFalse(texts.contains("行业动态"));
        assertTrue(texts.contains("关于开展2024年度安全生产大检查的通知"));
        // the active spring theme colours the title bar, and its content part the user card and the counts
        assertEquals(0xFFE8541E, ((ColorDrawable) page.findViewById(R.id.title_bar).getBackground()).getColor());
        assertEquals(View.VISIBLE, page.findViewById(R.id.iv_user_bg).getVisibility());
        // The name uses a different themed colour from the title bar, while the unread badge below
        // reuses the title bar's colour.
        assertEquals(0xFFB23A0E, ((TextView) page.findViewById(R.id.tv_name)).getCurrentTextColor());
        assertEquals(0xFFE8541E, ((TextView) page.findViewById(R.id.tv_unread)).getCurrentTextColor());
    }

    @Test
    public void eachBannerShowsInTurnAndOpensItsOwnLink() throws Exception {
        HomeActivity home = loginAs("zhangsan");
        // The update dialog shows after every login here; closing it first keeps it from covering
        // the views clicked below.
        dismissUpdateDialog();
        ViewPager banners = home.getFragments()[0].getView().findViewById(R.id.banner);
        // Exactly two banners, so one turn flips the index: 0 becomes 1 and 1 becomes 0, which 1 -
        // shown captures.
        assertEquals(2, banners.getAdapter().getCount());
        // one turn every 3 seconds
        int shown = banners.getCurrentItem();
        // Advancing the looper's clock by exactly one interval must produce exactly one turn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1 - shown, banners.getCurrentItem());
        // assertOpens drops earlier intents before each click, so each banner's link is checked on
        // its own.
        Intent first = assertOpens(WebActivity.class, banners.getChildAt(0));
        Intent second = assertOpens(WebActivity.class, banners.getChildAt(1));
        assertEquals("https://m.company-oa.example/news/n101", first.getStringExtra("url"));
        assertEquals("https://m.company-oa.example/news/n102", second.getStringExtra("url"));
    }

    @Test
    public void titleBarPopupsAndDashboardEntriesOpenTheirScreens() throws Exception {
        HomeActivity home = loginAs("zhangsan");
        dismissUpdateDialog();
        View page = home.getFragments()[0].getView();

        // Each click must start the named activity; assertOpens fails with the screen's simple
        // name when nothing started.
        assertOpens(SignActivity.class, page.findViewById(R.id.iv_sign));
        assertOpens(SearchActivity.class, page.findViewById(R.id.iv_search));
        assertOpens(PersonalCenterActivity.class, page.findViewById(R.id.layout_user));
        assertOpens(TodoActivity.class, page.findViewById(R.id.layout_todo_count));
        assertOpens(EmailListActivity.class, page.findViewById(R.id.layout_email_count));
        assertOpens(PushCenterActivity.class, page.findViewById(R.id.ll_message));
        assertOpens(ScheduleActivity.class, page.findViewById(R.id.tv_more));
        RecyclerView schedules = page.findViewById(R.id.rv_schedule);
        // Child 0 of the schedule list is the first visible schedule row.
        assertOpens(ScheduleDetailActivity.class, schedules.getChildAt(0));
        // the first news under its column's header: several attachments, so their list
        assertOpens(AttachmentListActivity.class, ((RecyclerView) page.findViewById(R.id.rv_news)).getChildAt(1));
        // read now: its title turns grey
        idle();
        assertEquals(home.getColor(R.color.oa_text_gray),
                ((TextView) ((RecyclerView) page.findViewById(R.id.rv_news)).getChildAt(1).findViewById(R.id.tv_title)).getCurrentTextColor());

        // entries and screens are parallel arrays: entry i in the popup must open screens[i].
        int[] entries = {R.id.ll_workflow, R.id.ll_email, R.id.ll_schedule, R.id.ll_qr_scan};
        Class<?>[] screens = {WorkflowEntranceActivity.class, EditEmailActivity.class, ScheduleAddActivity.class, QrCodeActivity.class};
        for (int i = 0; i < entries.length; i++) {
            // The popup is opened again every round because tapping an entry closes it, as the
            // last assert of the loop checks.
            page.findViewById(R.id.iv_workflow).performClick();
            // The shadow application keeps the most recently shown popup, which is the one just
            // opened.
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue(popup.isShowing());
            assertOpens(screens[i], popup.getContentView().findViewById(entries[i]));
            assertFalse(popup.isShowing());
        }

        // ARouter keeps the application of the first test in this JVM: point it at this one's
        Field context = Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext");
        context.setAccessible(true);
        // The field is static, so set takes null as its target object.
        context.set(null, RuntimeEnvironment.getApplication());
        page.findViewById(R.id.iv_portal).performClick();
        PopupWindow portal = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        Intent web = assertOpens(NormalWebActivity.class, portal.getContentView().findViewById(R.id.ll_protal));
        // Only the prefix is checked, because the ticket appended to it differs per login.
        assertTrue(web.getStringExtra("key_jsbridge_url").startsWith("https://oa.example/sitePages/h5_default.aspx?ticket="));
    }

    // ---- J6 home shell

    @Test
    public void shellSwitchesTabsByTapIntentAndBusAndLeavesOnTheSecondBack() throws Exception {
        HomeActivity home = loginAs("zhangsan");
        dismissUpdateDialog();
        // the spring theme colours the selected tab's label
        assertEquals(0xFFE8541E, ((TextView) home.findViewById(R.id.tv_tab_home)).getCurrentTextColor());

        // A tap on the news tab must show fragment 1 and hide the other three.
        home.findViewById(R.id.layout_tab_news).performClick();
        idle();
        assertShown(home, 1);
        assertEquals(0xFFE8541E, ((TextView) home.findViewById(R.id.tv_tab_news)).getCurrentTextColor());
        // The label of the tab left behind goes back to the plain grey, while the selected one
        // takes the theme's colour.
        assertEquals(0xFF8A8A8A, ((TextView) home.findViewById(R.id.tv_tab_home)).getCurrentTextColor());

        // A value of 1 on this channel must select tab 2 and hand 1 to that fragment as its
        // "index" argument.
        EventBus.channel("oa_home_workflow_switch", Integer.class).postValue(1);
        idle();
        assertShown(home, 2);
        assertEquals(1, home.getFragments()[2].getArguments().getInt("index"));

        home.findViewById(R.id.layout_tab_home).performClick();
        idle();
        assertShown(home, 0);
        // An empty string on the news channel is enough to select tab 1.
        EventBus.channel("event_news_switch", String.class).postValue("");
        idle();
        assertShown(home, 1);

        // Going back to the dashboard first makes the switch to tab 3 below observable.
        home.findViewById(R.id.layout_tab_home).performClick();
        idle();
        // startAtPage reaches the running home: settle must return the same instance, not a new
        // screen.
        HomeActivity.Launcher.startAtPage(home, 3);
        assertEquals(home, AppLauncher.settle());
        assertShown(home, 3);

        // The first back only shows the press-again toast and keeps the screen; the second
        // finishes it.
        home.onBackPressed();
        assertEquals(home.getString(R.string.oa_press_again_to_back), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void languageChangeRecreatesTheShellOnItsTab() throws Exception {
        HomeActivity home = loginAs("zhangsan");
        dismissUpdateDialog();
        home.findViewById(R.id.layout_tab_contact).performClick();
        idle();

        // A language change makes home recreate itself; the contact tab was picked first so the
        // restored tab can be told apart from the default one.
        EventBus.channel("oa_language_changed", Boolean.class, false).postValue(true);
        idle();

        // The recreated home is a new instance at the top of the stack, and it must open on tab 3,
        // the one selected before.
        HomeActivity recreated = (HomeActivity) ActivityStackManager.getInstance().getTopActivity();
        assertNotSame(home, recreated);
        assertShown(recreated, 3);
    }

    @Test
    public void aNewsGroupsMoreOpensTheNewsTabAndTheNextHomeStillOpensOnTheDashboard() throws Exception {
        HomeActivity home = loginAs("zhangsan");
        dismissUpdateDialog();
        View page = home.getFragments()[0].getView();
        ((RecyclerView) page.findViewById(R.id.rv_news)).getChildAt(0).findViewById(R.id.ll_more).performClick();
        // The group's more link switches this home to the news tab.
        idle();
        assertShown(home, 1);

        // A second login yields a fresh home, which must open on the dashboard again, so the news
        // tab choice is not carried over.
        HomeActivity next = (HomeActivity) AppLauncher.loginAs("lisi");
        dismissUpdateDialog();
        assertShown(next, 0);
    }

    @Test
    public void anEndedThemeIsNotApplied() throws Exception {
        // lisi's last theme ended yesterday: the default look stays
        HomeActivity home = loginAs("lisi");
        // The theme is stored but inactive, so every colour checked below must be the default one.
        assertNotNull(HomeThemeManager.getInstance().getTheme());
        assertFalse(HomeThemeManager.getInstance().isThemeActive());
        assertEquals(home.getResources().getColor(R.color.oa_tab_text), ((TextView) home.findViewById(R.id.tv_tab_home)).getCurrentTextColor());
        View titleBar = home.getFragments()[0].getView().findViewById(R.id.title_bar);
        // 0xFFACC4FF is the title bar's colour without a theme, the same value the next test
        // expects after a theme ends.
        assertEquals(0xFFACC4FF, ((ColorDrawable) titleBar.getBackground()).getColor());
    }

    @Test
    public void aThemeAnswerThatHasEndedGivesTheUserCardItsOwnLookBack() throws Exception {
        // zhangsan's home in the active spring theme; then a theme answer whose theme has ended
        HomeActivity home = loginAs("zhangsan");
        View page = home.getFragments()[0].getView();
        assertEquals(View.VISIBLE, page.findViewById(R.id.iv_user_bg).getVisibility());
        // The active theme is moved to have ended a minute ago, stored in the manager, and pushed
        // through the view model's LiveData so the page's observer repaints.
        HomeTheme ended = HomeThemeManager.getInstance().getTheme();
        ended.overTime = System.currentTimeMillis() - 60_000;
        HomeThemeManager.getInstance().setTheme(ended);
        // LiveData.setValue dispatches to active observers at once, so the colours can be read
        // straight after without idling.
        home.getViewModel().homeTheme.setValue(ended);

        assertEquals(0xFFACC4FF, ((ColorDrawable) page.findViewById(R.id.title_bar).getBackground()).getColor());
        assertEquals(View.GONE, page.findViewById(R.id.iv_user_bg).getVisibility());
        assertEquals(home.getColor(R.color.oa_text_title), ((TextView) page.findViewById(R.id.tv_name)).getCurrentTextColor());
        assertEquals(home.getColor(R.color.oa_primary), ((TextView) page.findViewById(R.id.tv_unread)).getCurrentTextColor());
    }

    @Test
    public void themeIsActiveOnlyInsideItsWindow() {
        // Three windows around now: open from a minute ago to a minute ahead (active), ended a
        // minute ago, and starting in a minute (both inactive).
        long now = System.currentTimeMillis();
        HomeThemeManager themes = HomeThemeManager.getInstance();
        themes.setTheme(theme(now - 60_000, now + 60_000));
        assertTrue(themes.isThemeActive());
        themes.setTheme(theme(now - 120_000, now - 60_000));
        assertFalse(themes.isThemeActive());
        themes.setTheme(theme(now + 60_000, now + 120_000));
        assertFalse(themes.isThemeActive());
    }

    // ---- J21 update check

    @Test
    public void updateDialogDownloadsThePackageAndOpensTheInstaller() throws Exception {
        // The update dialog is already showing when loginAs returns, before anything else is
        // clicked.
        HomeActivity home = loginAs("zhangsan");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof VersionAlertDialog && dialog.isShowing());
        assertEquals("1.9.4", text(dialog.getWindow().getDecorView(), R.id.tv_version));

        dialog.findViewById(R.id.tv_update).performClick();
        idle();
        // The mobile data question only appears under some network states, so the test confirms it
        // when shown and carries on otherwise.
        AlertDialog mobileData = ShadowAlertDialog.getLatestAlertDialog();
        if (mobileData != null && mobileData.isShowing()) {
            // on mobile data the app asks first
            mobileData.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        // The package is saved under the external cache dir with this name; its size is checked
        // only once the installer intent has started.
        File apk = new File(home.getExternalCacheDir(), "指真.apk");
        // waitForStarted consumes intents with other actions and polls for up to 150 rounds.
        Intent install = waitForStarted(Intent.ACTION_VIEW);
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The expected size comes from the same update info endpoint, queried with the version
        // code and system the test passes.
        JsonObject info = get("/mb-gateway/oa-service-api/v1/app/update/info?versionCode=103&operaSystem=2").getAsJsonObject();
        assertEquals(info.get("fileLength").getAsLong(), apk.length());
        // the progress and "tap to install" notifications go out on the "update" channel
        android.app.NotificationManager notifications = home.getSystemService(android.app.NotificationManager.class);
        assertNotNull(notifications.getNotificationChannel("update"));
        assertFalse(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void aForcedUpdateCannotBeDismissed() throws Exception {
        // Publishes a forced version before login; the finally block withdraws it so later tests
        // see the normal update again.
        post("/stub/update/publish", "{\"versionCode\":199,\"versionName\":\"1.9.9\",\"versionDesc\":\"安全修复\",\"isForce\":true}");
        try {
            loginAs("zhangsan");
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog instanceof VersionAlertDialog);
            assertEquals("1.9.9", text(dialog.getWindow().getDecorView(), R.id.tv_version));
            // A forced update hides the close icon, and neither back nor a cancel can close the
            // dialog.
            assertEquals(View.GONE, dialog.findViewById(R.id.iv_cancel).getVisibility());
            dialog.onBackPressed();
            assertTrue(dialog.isShowing());
            assertFalse(shadowOf(dialog).isCancelable());
            // the foreground's silent check shows a forced update too
            dialog.dismiss();
            EventBus.channel("event_foreground", Boolean.class, false).postValue(true);
            waitFor(() -> showingDialogs().stream().anyMatch(d -> d instanceof VersionAlertDialog && d != dialog));
        } finally {
            post("/stub/update/withdraw", "{\"versionCode\":199}");
        }
    }

    // ---- J25 screenshot reporting

    @Test
    public void aScreenshotOnHomeIsReportedWithItsFile() throws Exception {
        // The manager is a static singleton; resetting it to null lets it be created again for
        // this test's application.
        Field instance = ScreenShotManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null); // the singleton of an earlier test watches that test's app
        // Registers MediaProvider under the "media" authority so the media store queries made
        // during the screenshot reach it.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        loginAs("zhangsan");
        // Records are counted first so waitForRecord can tell the new record from those of earlier
        // tests.
        int before = get("/stub/screen/monitor").getAsJsonArray().size();

        File shot = MediaProvider.takeScreenshot(RuntimeEnvironment.getApplication());

        JsonObject record = waitForRecord(before);
        assertEquals("E10001", record.get("empNo").getAsString());
        assertEquals("首页", record.get("page").getAsString());
        assertEquals(1, record.get("actionType").getAsInt());
        assertEquals("image/jpeg", record.get("contentType").getAsString());
        // The reported size must equal the file's length, the 4321 bytes takeScreenshot writes.
        assertEquals(shot.length(), record.get("fileSize").getAsLong());
        assertEquals("1.9.3", record.get("version").getAsString());
    }

    // ---- J26, J27 and the prompt chain

    @Test
    public void promptsComeInOrderUpdateComplianceNotification() throws Exception {
        // Notifications are switched off so the notification prompt has a reason to appear at the
        // end of the chain.
        shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE))
                .setNotificationsEnabled(false);
        loginAs("wangwu");
        // Only one prompt shows at a time: right after login just the update dialog.
        assertEquals(1, showingDialogs().size());
        assertTrue(showingDialogs().get(0) instanceof VersionAlertDialog);

        dismissUpdateDialog();
        // Closing the update dialog lets the next prompt, the compliance dialog, appear on its
        // own.
        waitFor(() -> showingDialogs().size() == 1 && showingDialogs().get(0) instanceof CommonDialog);
        CommonDialog compliance = (CommonDialog) showingDialogs().get(0);
        assertEquals("根据集团合规要求，\n需要完成合规声明签署", text(compliance.getWindow().getDecorView(), R.id.tv_content));

        // Closing the compliance dialog brings up the notification prompt, again as the only
        // showing dialog.
        compliance.dismiss();
        idle();
        assertEquals(1, showingDialogs().size());
        Dialog notification = showingDialogs().get(0);
        assertTrue(notification instanceof NotificationPermissionDialog);
        notification.findViewById(R.id.btn_open_system_setting).performClick();
        // The prompt's button opens the system's notification settings page for the app.
        Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
    }

    @Test
    public void complianceIsAskedOnceADayAndEndsWhenSigned() throws Exception {
        loginAs("zhangsan");
        dismissUpdateDialog();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CommonDialog);
        Dialog compliance = ShadowDialog.getLatestDialog();
        // Confirming opens the declaration page in WebActivity; its url is kept to compare with
        // the server's answer below.
        compliance.findViewById(R.id.tv_confirm).performClick();
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        String url = page.getStringExtra("url");
        assertTrue(url, url.startsWith(SERVER + "/mb-gateway/applications-api/hegui/declaration?ticket="));
        compliance.dismiss();

        // asked today already: the prompts of the next start do not ask again
        int shown = ShadowDialog.getShownDialogs().size();
        // Loading the prompts again stands for the next start; it waits until at least one new
        // dialog appears, then checks that none of the new dialogs is a compliance one.
        HomeDialogApiManager.getInstance().load();
        waitFor(() -> ShadowDialog.getShownDialogs().size() > shown);
        dismissUpdateDialog();
        AppLauncher.settle();
        for (Dialog d : ShadowDialog.getShownDialogs().subList(shown, ShadowDialog.getShownDialogs().size())) {
            assertFalse(d instanceof CommonDialog);
        }

        // the page's form: the user signs, and the server asks no more
        assertEquals(url, get("/mb-gateway/applications-api/hegui/signCheck").getAsString());
        // "ticket=" is 7 characters long, so a URL ending in "?ticket=abc" yields "abc".
        String ticket = url.substring(url.indexOf("ticket=") + 7);
        // The sign call is a plain form post without a token, and its answer must contain the
        // success text.
        assertTrue(request("POST", "/mb-gateway/applications-api/hegui/sign", "ticket=" + ticket,
                "application/x-www-form-urlencoded", null).contains("签署成功"));
        // After signing, the check answers with an empty string instead of the declaration URL.
        assertEquals("", get("/mb-gateway/applications-api/hegui/signCheck").getAsString());
    }

    // ---- helpers

    /** Logs in through the login screen and returns home once it has loaded. */
    static HomeActivity loginAs(String account) throws Exception {
        // launch(true) must land on the login screen, otherwise the asserts below fail before any
        // typing.
        Activity login = AppLauncher.launch(true);
        assertEquals(LoginActivity.class, login.getClass());
        ((EditText) login.findViewById(R.id.et_account)).setText(account);
        ((EditText) login.findViewById(R.id.et_password)).setText("123456");
        login.findViewById(R.id.tv_login).performClick();
        // settle returns the top activity once the app is idle, which after a good login is home.
        Activity home = AppLauncher.settle();
        assertEquals(HomeActivity.class, home.getClass());
        return (HomeActivity) home;
    }

    /**
     * Taps the close icon of every showing update dialog, does nothing when none is showing, then
     * idles so the next prompt can appear.
     */
    private static void dismissUpdateDialog() throws InterruptedException {
        for (Dialog d : showingDialogs()) {
            if (d instanceof VersionAlertDialog) d.findViewById(R.id.iv_cancel).performClick();
        }
        idle();
    }

    /**
     * ShadowDialog keeps every dialog ever shown, including dismissed ones, so only those still
     * showing are kept.
     */
    private static List<Dialog> showingDialogs() {
        List<Dialog> showing = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) showing.add(d);
        }
        return showing;
    }

    private static Intent assertOpens(Class<?> screen, View view) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // The empty loop drains the queue of started intents, so the intent read after the click
        // belongs to it.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drop what earlier steps started
        }
        view.performClick();
        idle();
        // Only the first intent started after the click is checked; any later ones stay in the
        // queue for the next drain.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("nothing started for " + screen.getSimpleName(), intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void assertShown(HomeActivity home, int tab) {
        for (int i = 0; i < 4; i++) {
            // Exactly the given tab is visible and the other three are hidden; the loop assumes
            // four fragments.
            assertEquals("tab " + i, i != tab, home.getFragments()[i].isHidden());
        }
    }

    private static String text(View root, int id) {
        // Throws a ClassCastException if the id names a view that is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Only the publish and end times are set, the only fields isThemeActive is tested with here.
     */
    private static HomeTheme theme(long publish, long over) {
        HomeTheme theme = new HomeTheme();
        theme.publishTime = publish;
        theme.overTime = over;
        return theme;
    }

    private static void idle() throws InterruptedException {
        // Ten rounds give 1 s of looper time and about 200 ms of real time for other threads.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 150 rounds, 15 s of looper time and about 3 s of real time; the final assert
        // checks the condition once more and fails if it still does not hold.
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static Intent waitForStarted(String action) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < 150; i++) {
            Intent next = shadowOf(app).getNextStartedActivity();
            // Intents with other actions are taken from the queue and dropped, so they are gone
            // for later checks.
            if (next != null && action.equals(next.getAction())) return next;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        throw new AssertionError("no " + action + " started");
    }

    private static JsonObject waitForRecord(int before) throws Exception {
        for (int i = 0; i < 150; i++) {
            JsonArray records = get("/stub/screen/monitor").getAsJsonArray();
            // Only the newest record counts, and only once it is marked uploaded; a record that
            // exists but is not yet uploaded makes the loop wait.
            if (records.size() > before && records.get(records.size() - 1).getAsJsonObject().get("uploaded").getAsBoolean()) {
                return records.get(records.size() - 1).getAsJsonObject();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        throw new AssertionError("no screenshot reported");
    }

    /** The envelope's data of a GET on the stand-in, as the signed-in user. */
    private static JsonElement get(String path) throws IOException {
        // Requests carry the logged-in user's token, so get must be called while someone is logged
        // in.
        String body = request("GET", path, null, null, AuthManager.getInstance().getToken());
        JsonElement json = JsonParser.parseString(body);
        // Returns the envelope's data when the body is an object with a data field, otherwise the
        // whole body.
        return json.isJsonObject() && json.getAsJsonObject().has("data") ? json.getAsJsonObject().get("data") : json;
    }

    private static void post(String path, String json) throws IOException {
        request("POST", path, json, "application/json", null);
    }

    private static String request(String method, String path, String body, String type, String token) throws IOException {
        // Proxy.NO_PROXY makes the test's requests go straight to the server, bypassing any proxy
        // set for the JVM.
        HttpURLConnection c = (HttpURLConnection) new URL(SERVER + path).openConnection(java.net.Proxy.NO_PROXY);
        c.setRequestMethod(method);
        if (token != null) c.setRequestProperty("Authorization", token);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", type);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // For status 400 and above the error stream is read, so a failing call returns its body as
        // text instead of throwing.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * The phone's media store, as far as a screenshot goes: the system saves the picture, adds its
     * row, serves its bytes under its uri, and the observers hear of it.
     */
    public static class MediaProvider extends ContentProvider {
        /**
         * rows and files are static and shared by all instances; the index in files is the row's
         * _ID and the id in its uri, and changes to both happen under the rows lock.
         */
        private static final List<Object[]> rows = new ArrayList<>();
        private static final List<File> files = new ArrayList<>();

        /**
         * Saves a picture file, adds its row, serves its bytes under an images uri and notifies
         * observers of the images collection, which is the chain a screenshot watcher sees.
         */
        static File takeScreenshot(Context context) throws IOException {
            File dir = new File(context.getExternalFilesDir(null), "Pictures/Screenshots");
            dir.mkdirs();
            File shot = new File(dir, "Screenshot_" + System.currentTimeMillis() + ".jpg");
            try (OutputStream out = new FileOutputStream(shot)) {
                byte[] bytes = new byte[4321];
                // The cast wraps, so the bytes run 0 to 127, then -128 to -1, and start over; i =
                // 256 is written as 0.
                for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) i;
                out.write(bytes);
            }
            long now = System.currentTimeMillis();
            synchronized (rows) {
                files.add(shot);
                // The row's values follow the column order used in query: path, time taken, width
                // 300, height 400, name and id.
                rows.add(new Object[]{shot.getAbsolutePath(), now, 300, 400, shot.getName(), files.size() - 1});
            }
            Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(files.size() - 1));
            // Robolectric's resolver serves this uri from the supplier, so opening it reads the
            // file just written.
            shadowOf(context.getContentResolver()).registerInputStreamSupplier(uri, () -> {
                try {
                    return new java.io.FileInputStream(shot);
                } catch (java.io.FileNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            });
            context.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
            return shot;
        }

        @Override
        public boolean onCreate() {
            // Returning true tells the system the provider started; it keeps no other state.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.WIDTH,
                    MediaStore.Images.Media.HEIGHT, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media._ID};
            MatrixCursor cursor = new MatrixCursor(columns);
            synchronized (rows) {
                // Only uris whose text contains "images" get a row; every other query returns an
                // empty cursor.
                if (!rows.isEmpty() && uri.toString().contains("images")) cursor.addRow(rows.get(rows.size() - 1));
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every uri is typed as JPEG, the content type the screenshot test expects in the
            // report.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are not supported: insert gives no uri, and delete and update change no rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
