package com.quaneno.oa.lib.common.ui.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.quaneno.oa.AppLauncher;
import com.quaneno.oa.biz.oa.user.AppCache;
import com.quaneno.oa.lib.core.cache.CacheKeyUtils;
import com.quaneno.oa.biz.oa.R;
import com.quaneno.oa.biz.oa.biz.contact.image.MyStandardGSYVideoPlayer;
import com.quaneno.oa.biz.oa.biz.contact.image.PhotoDetailActivity;
import com.quaneno.oa.biz.oa.biz.contact.image.VideoDetailActivity;
import com.quaneno.oa.biz.oa.biz.contact.select.ContactSelectActivity;
import com.quaneno.oa.biz.oa.biz.home.HomeActivity;
import com.quaneno.oa.biz.oa.biz.news.attachment.AttachmentActivity;
import com.quaneno.oa.biz.oa.biz.schedule.ScheduleDetailActivity;
import com.quaneno.oa.biz.oa.biz.setting.ShareDialog;
import com.quaneno.oa.biz.oa.biz.login.LoginActivity;
import com.quaneno.oa.biz.oa.biz.qrcode.QrCodeActivity;
import com.quaneno.oa.lib.common.api.bean.ContactPeople;
import com.quaneno.oa.lib.common.api.bean.ContactSelectResult;
import com.quaneno.oa.lib.common.config.AuthManager;
import com.quaneno.oa.lib.common.ui.web.gtmini.GtMiniWebActivity;
import com.quaneno.oa.lib.common.ui.web.jsbridge.DsBridgeWebView;
import com.quaneno.oa.lib.common.ui.web.jsbridge.JsCallback;
import com.quaneno.oa.lib.protocol.ServiceRouter;
import com.quaneno.oa.lib.protocol.router.IOaService;
import com.quaneno.oa.lib.protocol.router.core.Router;
import com.quaneno.oa.lib.common.ui.widgets.titlebar.CommonTitleBar;

import org.junit.After;
import org.junit.Test;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.bingoogolapple.qrcode.zbar.ZBarView;

/**
 * J17 QR scan and J20 web pages with their JS bridges, from the app's start against the OA server
 * stand-in, through the screens and the bridge as a page calls it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN-w360dp-h760dp-xhdpi")
public class WebJobsTest {

    @After
    public void leaveTheApp() {
        AppLauncher.signOut();
    }

    @Test
    public void thePortalPopupOpensTheGroupPortalOfTheSignedInUser() throws Exception {
        Activity home = loginAs("zhangsan");
        home.findViewById(R.id.iv_portal).performClick();
        popup().getContentView().findViewById(R.id.ll_protal).performClick();
        NormalWebActivity portal = (NormalWebActivity) AppLauncher.settle();

        android.webkit.WebView view = (android.webkit.WebView) ((ViewGroup) portal.findViewById(R.id.web_parent)).getChildAt(0);
        String url = shadowOf(view).getLastLoadedUrl();
        assertEquals("https://oa.example/sitePages/h5_default.aspx?ticket=" + AuthManager.getInstance().getToken(), url);
        assertTrue(fetch(url, null, Map.of()).contains("张三，欢迎您"));
        TestSslHandler ssl = new TestSslHandler();
        shadowOf(view).getWebViewClient().onReceivedSslError(view, ssl, null);
        assertTrue(ssl.cancelled);
        // the page's own host gets the built-in HTTP account, another host none
        TestAuthHandler own = new TestAuthHandler(), other = new TestAuthHandler();
        shadowOf(view).getWebViewClient().onReceivedHttpAuthRequest(view, own, "oa.example", "portal");
        shadowOf(view).getWebViewClient().onReceivedHttpAuthRequest(view, other, "other.example", "portal");
        assertEquals("YOUR_HTTP_AUTH_USER", own.user);
        assertNull(other.user);
        assertTrue(other.cancelled);
    }

    @Test
    public void aScannedLinkOpensTheWebPageSignedInAndItsCommonBridgeAnswers() throws Exception {
        WebActivity web = scanToPage(loginAs("zhangsan"), "https://m.company-oa.example/h5/notice.html");
        ShadowWebView page = page(web);
        assertEquals("https://m.company-oa.example/h5/notice.html", page.getLastLoadedUrl());
        assertTrue(fetch(page.getLastLoadedUrl(), null, page.getLastAdditionalHttpHeaders()).contains("当前用户：张三"));
        String cookie = com.tencent.smtt.sdk.CookieManager.getInstance().getCookie(page.getLastLoadedUrl());
        assertTrue(fetch(page.getLastLoadedUrl(), cookie, Map.of()).contains("当前用户：张三"));

        assertEquals("{\"code\":0,\"data\":\"" + AuthManager.getInstance().getToken() + "\"}", call(web, "common.getAccessToken", null, null));
        assertTrue(call(web, "common.getUserInfo", null, null).contains("\\\"name\\\":\\\"张三\\\""));
        call(web, "common.actionButton", new JSONObject().put("title", "提交").put("image", ""), "cb1");
        shadowOf(Looper.getMainLooper()).idle();
        findByText(web.findViewById(R.id.title_view), "提交").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("window.cb1&&window.cb1(\"\")", page.getLastEvaluatedJavascript());
        call(web, "common.closeWebPage", null, null);
        assertTrue(web.isFinishing());
    }

    @Test
    public void theCommonBridgeOpensTheImageViewerTheAttachmentAndTheScanner() throws Exception {
        WebActivity web = scanToPage(loginAs("zhangsan"), "https://m.company-oa.example/h5/notice.html");
        String image = "https://api.company-oa.example/mb-gateway/oa-service-api/v1/app/image/banner_meeting.png";
        call(web, "common.openImageDetail", new JSONObject().put("images", new JSONArray().put(image).put(image).put(image)).put("position", 1), null);
        Activity photos = AppLauncher.settle();
        assertEquals(PhotoDetailActivity.class, photos.getClass());
        assertEquals("2/3", ((TextView) photos.findViewById(R.id.tv_indicator)).getText().toString());
        // the save button downloads the shown picture into the album
        photos.findViewById(R.id.iv_download).performClick();
        for (int i = 0; i < 50 && !"已保存到相册".equals(ShadowToast.getTextOfLatestToast()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertEquals("已保存到相册", ShadowToast.getTextOfLatestToast());
        RecyclerView pages = (RecyclerView) ((ViewPager2) photos.findViewById(R.id.container)).getChildAt(0);
        pages.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.photo_view).performClick();
        assertTrue(photos.isFinishing());
        AppLauncher.settle();

        String file = "https://m.company-oa.example/weaver/weaver.file.FileDownload?fileid=1";
        call(web, "common.openAttachment", new JSONObject().put("url", file).put("type", "体检须知.txt"), null);
        Activity attachment = AppLauncher.settle();
        assertEquals(AttachmentActivity.class, attachment.getClass());
        assertEquals(file, attachment.getIntent().getStringExtra("url"));
        attachment.finish();
        AppLauncher.settle();

        call(web, "common.openScan", null, null);
        assertEquals(QrCodeActivity.class, AppLauncher.settle().getClass());
    }

    @Test
    public void aPageScansThroughTheBridgeAndGetsTheReadText() throws Exception {
        WebActivity web = scanToPage(loginAs("zhangsan"), "https://m.company-oa.example/h5/notice.html");
        call(web, "common.openScanPage", null, "onScan");
        QrCodeActivity scan = (QrCodeActivity) AppLauncher.settle();
        ((ZBarView) scan.findViewById(R.id.zbarview)).read("ASSET-0042");
        AppLauncher.settle();
        shadowOf(web).receiveResult(shadowOf(web).getNextStartedActivityForResult().intent, Activity.RESULT_OK, shadowOf(scan).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("window.onScan&&window.onScan(\"ASSET-0042\");delete window.onScan", page(web).getLastEvaluatedJavascript());
    }

    @Test
    public void aPageAskingForTheLocationGetsThePhonesPositionOrWithoutOneAnEmptyAnswer() throws Exception {
        WebActivity web = scanToPage(loginAs("zhangsan"), "https://m.company-oa.example/h5/notice.html");
        call(web, "common.getLocationCoordinate", null, "onLocated");
        for (int i = 0; i < 40 && page(web).getLastEvaluatedJavascript() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(200); // AMap answers on its own thread
        }
        assertEquals("window.onLocated&&window.onLocated(\"\");delete window.onLocated", page(web).getLastEvaluatedJavascript());
        assertEquals(web.getString(R.string.common_location_error_tips), ShadowToast.getTextOfLatestToast());

        // with the permission the phone's position reaches the page
        shadowOf(web.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        call(web, "common.getLocationCoordinate", null, "onFix");
        for (int i = 0; i < 40 && !page(web).getLastEvaluatedJavascript().contains("onFix"); i++) {
            com.quaneno.oa.biz.oa.biz.sign.SignJobsTest.deliver(30.28, 120.13);
            Thread.sleep(200);
        }
        String answer = page(web).getLastEvaluatedJavascript();
        assertTrue(answer, answer.startsWith("window.onFix&&window.onFix(") && answer.contains("30.28") && answer.contains("120.13"));
    }

    @Test
    public void theWebPageDownloadsThroughTheOaServiceAndPicksFiles() throws Exception {
        WebActivity web = scanToPage(loginAs("zhangsan"), "https://m.company-oa.example/h5/notice.html");
        android.webkit.WebView view = (android.webkit.WebView) ((BaseWebView) web.findViewById(R.id.web_view)).getView();
        String file = "https://m.company-oa.example/weaver/weaver.file.FileDownload?fileid=1";
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, file));
        Activity attachment = AppLauncher.settle();
        assertEquals(AttachmentActivity.class, attachment.getClass());
        String cookie = attachment.getIntent().getStringExtra("cookie");
        assertEquals("token=" + AuthManager.getInstance().getToken(), cookie);
        assertEquals("体检前一天晚上十点后请勿进食。", fetch(file, cookie, Map.of()));
        // the servlet names the file: the download is kept under that name
        String saved = null;
        for (int i = 0; i < 50 && saved == null; i++) {
            AppLauncher.settle();
            saved = AppCache.getInstance().getPrefs().get(String.class, CacheKeyUtils.getCacheKey(file));
        }
        assertTrue(saved, saved.endsWith("/体检须知.txt"));
        attachment.finish();
        AppLauncher.settle();

        Uri[][] picked = new Uri[1][];
        shadowOf(view).getWebChromeClient().onShowFileChooser(view, v -> picked[0] = v, new Chooser(0, "*/*"));
        Intent chooser = shadowOf(web).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadowOf(web).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://docs/1")));
        assertEquals(Uri.parse("content://docs/1"), picked[0][0]);

        TestSslHandler ssl = new TestSslHandler();
        shadowOf(view).getWebViewClient().onReceivedSslError(view, ssl, null);
        assertTrue(ssl.cancelled);
    }

    @Test
    public void theMiniAppBridgeKeepsPageAndGlobalDataOpensPagesAndGoesBack() throws Exception {
        Activity home = loginAs("zhangsan");
        GtMiniWebActivity.Companion.start(home, "https://m.company-oa.example/gtmini/index.html", "{\"from\":\"home\"}");
        GtMiniWebActivity first = (GtMiniWebActivity) AppLauncher.settle();
        ShadowWebView page = shadowOf((android.webkit.WebView) first.webView.getView());
        assertTrue(fetch(page.getLastLoadedUrl(), null, page.getLastAdditionalHttpHeaders()).contains("当前用户：张三"));
        assertEquals("{\"code\":0,\"data\":\"{\\\"from\\\":\\\"home\\\"}\"}", call(first, "GTMINI.getPageData", null, null));
        call(first, "GTMINI.setGlobalData", new JSONObject().put("key", "draft").put("value", "d-1"), null);
        call(first, "GTMINI.showTitle", new JSONObject().put("title", "差旅申请"), null);
        assertEquals("差旅申请", ((CommonTitleBar) first.findViewById(R.id.title_view)).getTitle());
        call(first, "GTMINI.showToast", new JSONObject().put("text", "已保存"), null);
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());

        call(first, "GTMINI.openNewPage", new JSONObject().put("url", "https://m.company-oa.example/gtmini/detail.html").put("pageData", "p2"), null);
        GtMiniWebActivity second = (GtMiniWebActivity) AppLauncher.settle();
        assertEquals("{\"code\":0,\"data\":\"p2\"}", call(second, "GTMINI.getPageData", null, null));
        assertEquals("{\"code\":0,\"data\":\"d-1\"}", call(second, "GTMINI.getGlobalData", new JSONObject().put("key", "draft"), null));
        call(second, "GTMINI.backClick", null, "onBack");
        second.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("window.onBack&&window.onBack(1)", shadowOf((android.webkit.WebView) second.webView.getView()).getLastEvaluatedJavascript());
        assertFalse(second.isFinishing());

        call(second, "GTMINI.backToPage", new JSONObject().put("url", "/gtmini/index.html").put("pageShowData", "saved"), null);
        assertEquals(first, AppLauncher.settle());
        assertTrue(page.getLastEvaluatedJavascript(), page.getLastEvaluatedJavascript().contains("\"method\":\"GTMINI.pageShow\",\"data\":\"[\\\"saved\\\"]\""));
        call(first, "GTMINI.closeWebPage", null, null);
        assertEquals(HomeActivity.class, AppLauncher.settle().getClass());
    }

    @Test
    public void theMiniAppBridgeAsksWithADialogScansSharesAndPicksFromTheAddressBook() throws Exception {
        Activity home = loginAs("zhangsan");
        GtMiniWebActivity.Companion.start(home, "https://m.company-oa.example/gtmini/index.html", null);
        GtMiniWebActivity mini = (GtMiniWebActivity) AppLauncher.settle();
        ShadowWebView page = shadowOf((android.webkit.WebView) mini.webView.getView());

        call(mini, "GTMINI.showDialog", new JSONObject().put("title", "提交申请").put("content", "确定提交吗？").put("cancelText", "取消").put("confirmText", "提交"), "onAnswer");
        findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "提交").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("window.onAnswer&&window.onAnswer(\"confirm\");delete window.onAnswer", page.getLastEvaluatedJavascript());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        call(mini, "GTMINI.openScanPage", null, "onScan");
        QrCodeActivity scan = (QrCodeActivity) AppLauncher.settle();
        ((ZBarView) scan.findViewById(R.id.zbarview)).read("ASSET-0042");
        AppLauncher.settle();
        shadowOf(mini).receiveResult(shadowOf(mini).getNextStartedActivityForResult().intent, Activity.RESULT_OK, shadowOf(scan).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("window.onScan&&window.onScan(\"ASSET-0042\");delete window.onScan", page.getLastEvaluatedJavascript());

        call(mini, "GTMINI.openShare", new JSONObject().put("url", "https://m.company-oa.example/gtmini/index.html").put("title", "差旅申请").put("shareDesc", "出差"), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
        ShadowDialog.getLatestDialog().dismiss();

        call(mini, "GTMINI.selectAddressBook", new JSONObject().put("orgSelect", false), "onPicked");
        AppLauncher.settle();
        Intent pick = shadowOf(mini).getNextStartedActivityForResult().intent;
        assertEquals(ContactSelectActivity.class.getName(), pick.getComponent().getClassName());
        ContactSelectResult result = new ContactSelectResult();
        result.contacts = new ArrayList<>();
        ContactPeople lisi = new ContactPeople();
        lisi.name = "李四";
        result.contacts.add(lisi);
        AppLauncher.settle().finish();
        AppLauncher.settle();
        shadowOf(mini).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("result", result));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.getLastEvaluatedJavascript(), page.getLastEvaluatedJavascript().startsWith("window.onPicked&&window.onPicked({\"contacts\":[{") );
        assertTrue(page.getLastEvaluatedJavascript().contains("\"name\":\"李四\""));
    }

    @Test
    public void theMiniAppFileDialogOffersFileAlbumAndCamera() throws Exception {
        Activity home = loginAs("zhangsan");
        GtMiniWebActivity.Companion.start(home, "https://m.company-oa.example/gtmini/index.html", null);
        GtMiniWebActivity mini = (GtMiniWebActivity) AppLauncher.settle();
        android.webkit.WebView view = (android.webkit.WebView) mini.webView.getView();
        // FileProvider keeps the folders of the first test's application in this JVM: forget them
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();

        String[] choices = {"选择文件", "选择图片", "拍照"};
        String[] actions = {Intent.ACTION_GET_CONTENT, Intent.ACTION_GET_CONTENT, MediaStore.ACTION_IMAGE_CAPTURE};
        for (int i = 0; i < choices.length; i++) {
            Uri[][] picked = new Uri[1][];
            shadowOf(view).getWebChromeClient().onShowFileChooser(view, v -> picked[0] = v, new Chooser(0, "image/*"));
            shadowOf(Looper.getMainLooper()).idle();
            findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), choices[i]).performClick();
            Intent asked = shadowOf(mini).getNextStartedActivityForResult().intent;
            Activity album = i == 0 ? mini : AppLauncher.settle();
            Intent system = i == 0 ? asked : shadowOf(album).getNextStartedActivityForResult().intent;
            if (Intent.ACTION_CHOOSER.equals(system.getAction())) system = system.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(choices[i], actions[i], system.getAction());
            // the phone's picker or camera answers with a picture
            Uri picture = i == 2 ? system.getParcelableExtra(MediaStore.EXTRA_OUTPUT) : Uri.parse("content://media/external/images/media/" + i);
            Intent answer = i == 2 ? null : new Intent().setData(picture);
            if (album != mini) {
                shadowOf(album).receiveResult(system, Activity.RESULT_OK, answer);
                answer = shadowOf(album).getResultIntent();
                AppLauncher.settle();
            }
            shadowOf(mini).receiveResult(asked, Activity.RESULT_OK, answer);
            assertEquals(choices[i], picture, picked[0][0]);
        }
    }

    @Test
    public void aScanIsRoutedByWhatItReads() throws Exception {
        Activity home = loginAs("zhangsan");
        QrCodeActivity scan = openScanner(home);
        ZBarView camera = scan.findViewById(R.id.zbarview);
        camera.read("柜号 A-17");
        assertEquals("柜号 A-17", ShadowToast.getTextOfLatestToast());
        assertFalse(camera.isSpotting());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(camera.isSpotting());

        camera.read("https://m.oa-portal.example/download?page=scheduleDetail&action=checkin&meetingId=M9");
        Activity meeting = AppLauncher.settle();
        assertEquals(ScheduleDetailActivity.class, meeting.getClass());
        assertEquals("M9", meeting.getIntent().getStringExtra("scheduleId"));
        assertTrue(meeting.getIntent().getBooleanExtra("needSignIn", false));
        assertTrue(scan.isFinishing());
    }

    @Test
    public void withoutTheCameraTheScannerSaysSoAndCloses() throws Exception {
        Activity home = loginAs("zhangsan");
        home.findViewById(R.id.iv_workflow).performClick();
        popup().getContentView().findViewById(R.id.ll_qr_scan).performClick();
        QrCodeActivity scan = (QrCodeActivity) AppLauncher.settle();
        assertFalse(((ZBarView) scan.findViewById(R.id.zbarview)).isSpotting());
        shadowOf(scan.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        scan.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("相机权限已拒绝，无法使用此功能", ShadowToast.getTextOfLatestToast());
        assertTrue(scan.isFinishing());
    }

    @Test
    public void theVideoViewerPlaysTheFileItIsGiven() throws Exception {
        Activity home = loginAs("zhangsan");
        String video = "https://api.company-oa.example/mb-gateway/oa-service-api/v1/screen/monitor/file/1";
        ((IOaService) ServiceRouter.getService("/oa/service")).playVideo(home, video);
        Activity player = AppLauncher.settle();
        assertEquals(VideoDetailActivity.class, player.getClass());
        MyStandardGSYVideoPlayer view = player.findViewById(R.id.video_player);
        assertEquals(video, view.getUrl());
        assertTrue(view.isPlaying());
    }

    @Test
    public void theFlutterRoutesAreTakenAndOpenNothingYet() throws Exception {
        Activity home = loginAs("zhangsan");
        for (String route : new String[]{"oaapp://portal.example/oa/workDiaryTemplateList", "oaapp://portal.example/oa/iKnow", "oaapp://portal.example/oa/taskDetail?missionInstanceId=7"}) {
            assertTrue(route, Router.open(home, route));
        }
        assertEquals(HomeActivity.class, AppLauncher.settle().getClass());
    }

    // -- the rules the jobs rest on --

    @Test
    public void aBridgeCallbackTakesProgressUntilItsResultEndsIt() throws Exception {
        WebActivity web = scanToPage(loginAs("zhangsan"), "https://m.company-oa.example/h5/notice.html");
        Later later = new Later();
        ((BaseWebView) web.findViewById(R.id.web_view)).addJavascriptObject(later, "t");
        assertEquals("{\"code\":0,\"data\":null}", call(web, "t.later", new JSONObject().put("to", 2), "cb"));
        String[] expected = {"window.cb&&window.cb(1)", "window.cb&&window.cb(\"done\");delete window.cb", "window.cb&&window.cb(\"done\");delete window.cb"};
        Object[] sent = {1, "done", "again"};
        for (int i = 0; i < 3; i++) {
            if (i == 0) later.callback.sendProgress(sent[i]); else later.callback.onResult(sent[i]);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(expected[i], page(web).getLastEvaluatedJavascript());
        }
    }

    @Test
    public void anOnlyScanReturnsTheTextToWhoAsked() throws Exception {
        loginAs("zhangsan");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QrCodeActivity.class).putExtra("onlyScan", true);
        QrCodeActivity scan = Robolectric.buildActivity(QrCodeActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((ZBarView) scan.findViewById(R.id.zbarview)).read("https://m.company-oa.example/h5/notice.html");
        assertTrue(scan.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        assertEquals("https://m.company-oa.example/h5/notice.html", shadowOf(scan).getResultIntent().getStringExtra("result"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    // -- helpers --

    static Activity loginAs(String account) throws Exception {
        Activity shown = AppLauncher.launch(true);
        assertEquals(LoginActivity.class, shown.getClass());
        // ARouter keeps the application of the first test in this JVM: point it at this one's
        Field context = Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext");
        context.setAccessible(true);
        context.set(null, RuntimeEnvironment.getApplication());
        ((EditText) shown.findViewById(R.id.et_account)).setText(account);
        ((EditText) shown.findViewById(R.id.et_password)).setText("123456");
        shown.findViewById(R.id.tv_login).performClick();
        Activity home = AppLauncher.settle();
        assertEquals(HomeActivity.class, home.getClass());
        return home;
    }

    /** Home's QR scan reading a link: the web page it opens. */
    static WebActivity scanToPage(Activity home, String link) throws Exception {
        ((ZBarView) openScanner(home).findViewById(R.id.zbarview)).read(link);
        return (WebActivity) AppLauncher.settle();
    }

    static QrCodeActivity openScanner(Activity home) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        home.findViewById(R.id.iv_workflow).performClick();
        popup().getContentView().findViewById(R.id.ll_qr_scan).performClick();
        return (QrCodeActivity) AppLauncher.settle();
    }

    static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    static ShadowWebView page(Activity activity) {
        BaseWebView view = activity.findViewById(R.id.web_view);
        return shadowOf((android.webkit.WebView) view.getView());
    }

    /** The page's call through the bridge: _dsbridge.call(method, {data, _dscbstub}). */
    static String call(Activity activity, String method, Object data, String callbackName) throws Exception {
        BaseWebView view = activity instanceof WebActivity ? activity.findViewById(R.id.web_view) : ((GtMiniWebActivity) activity).webView;
        DsBridgeWebView.JsBridge bridge = (DsBridgeWebView.JsBridge) shadowOf((android.webkit.WebView) view.getView()).getJavascriptInterface(DsBridgeWebView.BRIDGE_NAME);
        JSONObject args = new JSONObject().put("data", data == null ? JSONObject.NULL : data);
        if (callbackName != null) args.put("_dscbstub", callbackName);
        return bridge.call(method, args.toString());
    }

    static View findByText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findByText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A JS API object answering later. */
    public static final class Later {
        JsCallback<Object> callback;

        @JavascriptInterface
        public void later(Object data, JsCallback<Object> callback) {
            this.callback = callback;
        }
    }

    /** A WebView's SSL error handler, as the WebView hands it to its client. */
    static final class TestSslHandler extends android.webkit.SslErrorHandler {
        boolean cancelled;

        @Override
        public void cancel() {
            cancelled = true;
        }
    }

    /** A WebView's HTTP authentication handler, as the WebView hands it to its client. */
    static final class TestAuthHandler extends android.webkit.HttpAuthHandler {
        String user;
        boolean cancelled;

        @Override
        public void proceed(String username, String password) {
            user = username;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }
    }

    /** What a page's file input asks for. */
    static final class Chooser extends WebChromeClient.FileChooserParams {
        final int mode;
        final String[] accept;

        Chooser(int mode, String... accept) {
            this.mode = mode;
            this.accept = accept;
        }

        @Override public int getMode() { return mode; }
        @Override public String[] getAcceptTypes() { return accept; }
        @Override public boolean isCaptureEnabled() { return false; }
        @Override public CharSequence getTitle() { return null; }
        @Override public String getFilenameHint() { return null; }
        @Override public Intent createIntent() { return null; }
    }

    /** What a browser gets for the page with these headers and cookie. */
    static String fetch(String url, String cookie, Map<String, String> headers) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (cookie != null) c.setRequestProperty("Cookie", cookie);
        for (Map.Entry<String, String> h : headers.entrySet()) c.setRequestProperty(h.getKey(), h.getValue());
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
