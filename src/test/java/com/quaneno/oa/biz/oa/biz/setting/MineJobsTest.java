package com.quaneno.oa.biz.oa.biz.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.content.pm.ApplicationInfo;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.quaneno.oa.AppLauncher;
import com.quaneno.oa.biz.oa.R;
import com.quaneno.oa.biz.oa.biz.contact.ContactDetailActivity;
import com.quaneno.oa.biz.oa.biz.home.HomeActivity;
import com.quaneno.oa.biz.oa.biz.home.PersonalCenterActivity;
import com.quaneno.oa.biz.oa.biz.login.LoginActivity;
import com.quaneno.oa.biz.oa.biz.push.PushCenterActivity;
import com.quaneno.oa.biz.oa.biz.search.SearchActivity;
import com.quaneno.oa.biz.oa.biz.search.SearchHistoryStore;
import com.quaneno.oa.biz.oa.biz.setting.identify.IdentitySwitchActivity;
import com.quaneno.oa.biz.oa.user.UserCache;
import com.quaneno.oa.lib.common.config.AppConfig;
import com.quaneno.oa.lib.common.ui.web.WebActivity;
import com.quaneno.oa.lib.common.config.AuthManager;
import com.quaneno.oa.biz.oa.api.config.ServerUrls;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quaneno.oa.lib.common.util.LanguageManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * J13 global search, J16 personal centre and settings, J28 developer tools, from the app's start
 * against the OA server stand-in, through the screens as a user reaches them from home.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN-w360dp-h760dp-xhdpi")
public class MineJobsTest {

    @After
    public void leaveTheApp() {
        AppLauncher.signOut();
        // the language manager outlives the test in this JVM: back to Chinese for the next one
        LanguageManager.getInstance().setLanguageSelect(RuntimeEnvironment.getApplication(), 2);
        AppConfig.getInstance().setEnvType(RuntimeEnvironment.getApplication(), 0);
    }

    @Test
    public void thePersonalCentreShowsTheUserTheUnreadMessagesTheNewVersionAndOpensEachEntry() throws Exception {
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        Activity mine = openMine(loginAs("zhangsan"));
        assertEquals("张三", text(mine, R.id.tv_name));
        assertEquals("E10001", text(mine, R.id.tv_id));
        assertTrue(mine.findViewById(R.id.tv_message_tips).isShown());
        assertEquals(mine.getString(R.string.oa_find_new_version), text(mine, R.id.tv_version));

        assertOpens(mine, R.id.ll_user_info, ContactDetailActivity.class);
        assertOpens(mine, R.id.ll_message, PushCenterActivity.class);
        assertOpens(mine, R.id.ll_feedback, FeedbackActivity.class);
        assertOpens(mine, R.id.ll_switch_role, IdentitySwitchActivity.class);
        assertOpens(mine, R.id.ll_setting, SettingActivity.class);
        assertOpens(mine, R.id.ll_env, ToolsActivity.class);
    }


    @Test
    public void settingsShowAboutClearTheCacheAndShareByQrCodeLinkAndWeChat() throws Exception {
        Activity settings = openSettings(loginAs("zhangsan"));
        settings.findViewById(R.id.ll_about).performClick();
        Activity about = AppLauncher.settle();
        assertEquals(about.getString(R.string.app_name), text(about, R.id.tv_app_name));
        assertEquals(about.getString(R.string.oa_version_code, "1.9.3"), text(about, R.id.tv_version));
        about.finish();
        AppLauncher.settle();

        File cached = new File(settings.getExternalCacheDir(), "old-image.jpg");
        assertTrue(cached.createNewFile());
        settings.findViewById(R.id.ll_clear_cache).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        assertEquals(settings.getString(R.string.oa_clear_over), ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < 50 && cached.exists(); i++) Thread.sleep(20);
        assertFalse(cached.exists());

        Dialog share = openShare(settings);
        assertEquals("指真OA\n让工作更专注", ((TextView) share.findViewById(R.id.tv_title)).getText().toString());
        assertNotNull(((ImageView) share.findViewById(R.id.iv_qrcode)).getDrawable());
        share.findViewById(R.id.tv_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) settings.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("跟我一起加入指真吧！共同开启移动办公室时代https://m.app.example/download",
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(settings.getString(R.string.oa_copy_success), ShadowToast.getTextOfLatestToast());

        openShare(settings).findViewById(R.id.tv_weixin).performClick();
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = "com.tencent.mm";
        shadowOf(settings.getPackageManager()).installPackage(weChat);
        openShare(settings).findViewById(R.id.tv_weixin).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        AppLauncher.settle();
        weChatAnswers(settings, BaseResp.ErrCode.ERR_OK);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        weChatAnswers(settings, BaseResp.ErrCode.ERR_USER_CANCEL);
        assertEquals("取消分享", ShadowToast.getTextOfLatestToast());
        assertEquals(settings, AppLauncher.settle());
    }

    @Test
    public void aChosenLanguageIsSavedRecreatesTheScreensAndGoesWithEveryRequest() throws Exception {
        Activity home = loginAs("zhangsan");
        Activity mine = openMine(home);
        Activity settings = openSettings(mine);
        settings.findViewById(R.id.ll_language).performClick();
        Activity language = AppLauncher.settle();
        for (int[] choice : new int[][]{{R.id.layout_cn, 2}, {R.id.layout_en, 1}}) {
            language.findViewById(choice[0]).performClick();
            AppLauncher.settle();
            assertEquals(choice[1], LanguageManager.getInstance().getLanguageSelect());
            assertEquals(choice[1] == 1 ? "en" : "zh", LanguageManager.getInstance().getLocale().getLanguage());
        }
        for (Activity a : new Activity[]{home, mine, settings}) assertTrue(a.getClass().getSimpleName(), a.isDestroyed());

        language.finish();
        settings = AppLauncher.settle();
        // the screens now speak English
        assertTrue(AppLauncher.visibleTexts(settings.getWindow().getDecorView()).containsAll(List.of("Language", "Clear cache", "About")));
        settings.finish();
        mine = AppLauncher.settle();
        mine.findViewById(R.id.ll_switch_role).performClick();
        AppLauncher.settle();
        assertEquals("en_US", stub("/stub/mine/lang?account=zhangsan"));
    }


    @Test
    public void feedbackWantsFiveCharactersAndAnUploadedImageThenCommitsItsTypeTextAndImage() throws Exception {
        Activity mine = openMine(loginAs("zhangsan"));
        assertFalse(mine.findViewById(R.id.ll_env).isShown()); // the tools row is for test mode only
        Activity feedback = open(mine, R.id.ll_feedback, FeedbackActivity.class);
        feedback.findViewById(R.id.rb_suggest).performClick();
        EditText desc = feedback.findViewById(R.id.et_desc);
        desc.setText(" 白屏  ");
        feedback.findViewById(R.id.tv_submit).performClick();
        assertEquals(feedback.getString(R.string.oa_feedback_desc_min_tips), ShadowToast.getTextOfLatestToast());
        desc.setText("  登录后首页偶尔白屏  ");
        feedback.findViewById(R.id.tv_submit).performClick();
        assertEquals(feedback.getString(R.string.oa_feedback_image_tips), ShadowToast.getTextOfLatestToast());

        RecyclerView images = feedback.findViewById(R.id.rv_image);
        File jpg = new File(feedback.getCacheDir(), "screen.jpg");
        Files.write(jpg.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 1, 2, 3});
        // an image deleted before its upload has returned is not committed
        layOut(images);
        images.getChildAt(images.getChildCount() - 1).findViewById(R.id.iv_image).performClick();
        shadowOf(feedback).receiveResult(shadowOf(feedback).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(jpg)));
        layOut(images);
        images.getChildAt(0).findViewById(R.id.iv_delete).performClick();
        AppLauncher.settle();
        feedback.findViewById(R.id.tv_submit).performClick();
        assertEquals(feedback.getString(R.string.oa_feedback_image_tips), ShadowToast.getTextOfLatestToast());

        layOut(images);
        images.getChildAt(images.getChildCount() - 1).findViewById(R.id.iv_image).performClick();
        shadowOf(feedback).receiveResult(shadowOf(feedback).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(jpg)));
        AppLauncher.settle();
        feedback.findViewById(R.id.tv_submit).performClick();
        AppLauncher.settle();

        assertEquals(feedback.getString(R.string.oa_submit_success), ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isFinishing());
        JsonArray committed = JsonParser.parseString(stub("/stub/mine/feedback")).getAsJsonArray();
        JsonObject sent = committed.get(committed.size() - 1).getAsJsonObject();
        assertEquals("登录后首页偶尔白屏", sent.get("content").getAsString());
        assertEquals("2", sent.get("problemType").getAsString());
        assertEquals("android", sent.get("phoneSystem").getAsString());
        assertEquals(1, sent.getAsJsonArray("fileIdList").size());
    }

    @Test
    public void pickingTheOtherIdentitySwapsTheSessionAndReloadsHome() throws Exception {
        Activity switcher = open(openMine(loginAs("zhangsan")), R.id.ll_switch_role, IdentitySwitchActivity.class);
        RecyclerView rows = switcher.findViewById(R.id.rv_identity);
        layOut(rows);
        assertEquals(2, rows.getChildCount());
        String before = AuthManager.getInstance().getToken();
        clickRow(rows, "全能科技有限公司");
        Activity home = AppLauncher.settle();

        assertEquals(HomeActivity.class, home.getClass());
        assertTrue(switcher.isFinishing());
        assertEquals("20001", UserCache.getInstance().getUserInfo().id);
        assertFalse(before.equals(AuthManager.getInstance().getToken()));
        assertEquals("移动开发组", text(home, R.id.tv_department));
        assertEquals(PersonalCenterActivity.class, openMine(home).getClass());
    }

    @Test
    public void theToolsCheckFirImThroughTheStandInAndTheEnvironmentSwitchLogsOutToLoginThere() throws Exception {
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        Activity tools = open(openMine(loginAs("zhangsan")), R.id.ll_env, ToolsActivity.class);
        tools.findViewById(R.id.btn_check_version).performClick();
        AppLauncher.settle();
        assertEquals("已经是最新版本，如需下载，请点击右侧按钮下载最新版本", ShadowToast.getTextOfLatestToast());

        String token = AuthManager.getInstance().getToken();
        tools.findViewById(R.id.btn_test).performClick();
        Activity login = AppLauncher.settle();
        assertEquals(LoginActivity.class, login.getClass());
        assertEquals(2, AppConfig.getInstance().getEnvType());
        assertTrue(ServerUrls.getApiUrl(), ServerUrls.getApiUrl().contains("test-api."));
        assertEquals("", AuthManager.getInstance().getToken() == null ? "" : AuthManager.getInstance().getToken());
        assertFalse(token.isEmpty());
        ((EditText) login.findViewById(R.id.et_account)).setText("lisi");
        ((EditText) login.findViewById(R.id.et_password)).setText("123456");
        login.findViewById(R.id.tv_login).performClick();
        assertEquals(HomeActivity.class, AppLauncher.settle().getClass());
    }


    @Test
    public void theToolsTestLoginSignsInAnAccountOfTheServerByItsEmployeeNumber() throws Exception {
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        Activity tools = open(openMine(loginAs("zhangsan")), R.id.ll_env, ToolsActivity.class);
        ((EditText) tools.findViewById(R.id.et_number)).setText("E10002");
        ((EditText) tools.findViewById(R.id.et_password)).setText("123456");
        tools.findViewById(R.id.btn_login).performClick();
        assertEquals(HomeActivity.class, AppLauncher.settle().getClass());
        assertEquals("李四", UserCache.getInstance().getUserInfo().name);
    }

    @Test
    public void searchHistoryPutsTheLatestFirstOnceKeepsTenAndBelongsToTheAccount() throws Exception {
        SearchActivity search = openSearch(loginAs("zhangsan"));
        for (int i = 1; i <= 11; i++) search(search, "关键词" + i);
        search(search, "关键词3");
        List<String> expected = new ArrayList<>(List.of("关键词3"));
        for (int i = 11; i >= 2; i--) if (i != 3) expected.add("关键词" + i);
        assertEquals(expected, search.getSearchHistory());
        AppLauncher.settle();
        assertEquals(expected, new SearchHistoryStore(search, "10001").loadHistory());

        assertTrue(openSearch(loginAs("lisi")).getSearchHistory().isEmpty());
        assertEquals(expected, openSearch(loginAs("zhangsan")).getSearchHistory());
    }

    @Test
    public void choosingTheLanguageInUseRecreatesNothing() throws Exception {
        Activity settings = openSettings(loginAs("zhangsan"));
        Activity language = open(settings, R.id.ll_language, LanguageActivity.class);
        int inUse = LanguageManager.getInstance().getLanguageSelect();
        language.findViewById(inUse == 1 ? R.id.layout_en : R.id.layout_cn).performClick();
        AppLauncher.settle();
        assertFalse(settings.isDestroyed());
        assertEquals(inUse == 1 ? "en_US" : "zh_CN", LanguageManager.getInstance().getLanguageTag());
    }


    @Test
    public void theGlobalSearchShowsEachGroupItsMoreSwitchesTabAndItsItemsOpenTheirScreens() throws Exception {
        SearchActivity search = openSearch(loginAs("zhangsan"));
        search(search, "培训");
        AppLauncher.settle();
        RecyclerView cards = search.findViewById(R.id.rv_search);
        layOut(cards);
        assertEquals(List.of(search.getString(R.string.oa_search_news_title), search.getString(R.string.oa_search_entrance),
                search.getString(R.string.oa_search_todo), search.getString(R.string.oa_search_launch)), cardTitles(cards));

        clickRow(card(cards, search.getString(R.string.oa_search_news_title)).findViewById(R.id.rv_result), "集团举办青年干部培训班");
        Activity news = AppLauncher.settle();
        assertEquals(WebActivity.class, news.getClass());
        news.finish();
        assertEquals(search, AppLauncher.settle());
        clickRow(card(cards, search.getString(R.string.oa_search_launch)).findViewById(R.id.rv_result), "张三-培训费用报销");
        Activity workflow = AppLauncher.settle();
        assertEquals(WebActivity.class, workflow.getClass());
        workflow.finish();
        AppLauncher.settle();

        card(cards, search.getString(R.string.oa_search_todo)).findViewById(R.id.tv_result_count).performClick();
        AppLauncher.settle();
        assertTrue(search.findViewById(R.id.tv_todo).isSelected());
        assertFalse(search.getTodoFragment().isHidden());

        search.findViewById(R.id.tv_all).performClick();
        search(search, "李四");
        AppLauncher.settle();
        layOut(cards);
        clickRow(card(cards, search.getString(R.string.oa_search_contact)).findViewById(R.id.rv_result), "李四");
        assertEquals(ContactDetailActivity.class, AppLauncher.settle().getClass());
        assertEquals(List.of("李四", "培训"), new SearchHistoryStore(search, "10001").loadHistory());
    }

    // ---- the screens

    /** Logs in through the login screen (after a local logout when someone is logged in); returns home. */
    static Activity loginAs(String account) throws Exception {
        Activity home = AppLauncher.loginAs(account);
        assertEquals(HomeActivity.class, home.getClass());
        return home;
    }

    /** Home's user card: the personal centre. */
    static Activity openMine(Activity home) throws Exception {
        home.findViewById(R.id.layout_user).performClick();
        Activity mine = AppLauncher.settle();
        assertEquals(PersonalCenterActivity.class, mine.getClass());
        return mine;
    }


    /** Personal centre, then its settings row. */
    static Activity openSettings(Activity from) throws Exception {
        Activity mine = from instanceof PersonalCenterActivity ? from : openMine(from);
        mine.findViewById(R.id.ll_setting).performClick();
        Activity settings = AppLauncher.settle();
        assertEquals(SettingActivity.class, settings.getClass());
        return settings;
    }

    /** The settings' share row: the share sheet, its QR image drawn. */
    static Dialog openShare(Activity settings) throws Exception {
        settings.findViewById(R.id.ll_share).performClick();
        AppLauncher.settle();
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        return share;
    }

    /** WeChat's answer to a share, sent to the app's entry activity the way the SDK's channel sends it. */
    static void weChatAnswers(Activity app, int errCode) throws Exception {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = errCode;
        resp.transaction = "webpage" + System.currentTimeMillis();
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = app.getPackageName() + ".wxapi.WXEntryActivity";
        args.token = "com.tencent.mm.openapi.token";
        args.content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        MMessageActV2.send(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        }, args);
        // WeChat adds its token key to what the channel built
        Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        answer.putExtra("wx_token_key", args.token);
        app.startActivity(answer);
        AppLauncher.settle();
    }

    /** A test hook of the server stand-in: its data. */
    static String stub(String path) throws Exception {
        try (InputStream in = new URL("http://api.company-oa.example" + path).openStream()) {
            JsonElement data = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject().get("data");
            return data.isJsonPrimitive() ? data.getAsString() : data.toString();
        }
    }



    @Test
    public void aNewSearchStartsEmptyOnAllWhateverTheLastSearchOfAnotherAccountShowed() throws Exception {
        SearchActivity first = openSearch(loginAs("zhangsan"));
        search(first, "培训");
        AppLauncher.settle();
        card(first.findViewById(R.id.rv_search), first.getString(R.string.oa_search_todo)).findViewById(R.id.tv_result_count).performClick();
        AppLauncher.settle();
        assertTrue(first.findViewById(R.id.tv_todo).isSelected());
        AppLauncher.signOut();

        SearchActivity next = openSearch(loginAs("lisi"));
        AppLauncher.settle();
        assertTrue(next.findViewById(R.id.tv_all).isSelected());
        assertTrue(next.getTodoFragment().isHidden());
        assertEquals(0, ((RecyclerView) next.findViewById(R.id.rv_search)).getAdapter().getItemCount());
    }

    /** Home's title bar search icon: the global search. */
    static SearchActivity openSearch(Activity home) throws Exception {
        home.findViewById(R.id.iv_search).performClick();
        return (SearchActivity) AppLauncher.settle();
    }

    /** Types the keyword into the search bar and presses the keyboard's search key. */
    static void search(SearchActivity search, String keyword) {
        EditText key = search.findViewById(R.id.et_search);
        key.setText(keyword);
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }


    /** The titles of the "all" tab's cards, top first. */
    static List<String> cardTitles(RecyclerView cards) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < cards.getChildCount(); i++) titles.add(((TextView) cards.getChildAt(i).findViewById(R.id.tv_type)).getText().toString());
        return titles;
    }

    static View card(RecyclerView cards, String title) {
        layOut(cards);
        for (int i = 0; i < cards.getChildCount(); i++) {
            if (title.contentEquals(((TextView) cards.getChildAt(i).findViewById(R.id.tv_type)).getText())) return cards.getChildAt(i);
        }
        throw new AssertionError("no card " + title);
    }

    /** Clicks the view and returns the screen it opens. */
    static Activity open(Activity from, int id, Class<? extends Activity> screen) throws Exception {
        from.findViewById(id).performClick();
        Activity shown = AppLauncher.settle();
        assertEquals(screen, shown.getClass());
        return shown;
    }

    static void layOut(RecyclerView rows) {
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 2000);
    }

    /** Taps the row that shows the text. */
    static void clickRow(RecyclerView rows, String text) {
        layOut(rows);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (findByText(rows.getChildAt(i), text) != null) {
                rows.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** Clicks the view, checks the screen it opens, and goes back. */
    static void assertOpens(Activity from, int id, Class<? extends Activity> screen) throws Exception {
        open(from, id, screen).finish();
        assertEquals(from, AppLauncher.settle());
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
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
}
