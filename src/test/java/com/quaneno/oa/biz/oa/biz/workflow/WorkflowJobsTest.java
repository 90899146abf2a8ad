package com.quaneno.oa.biz.oa.biz.workflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quaneno.oa.AppLauncher;
import com.quaneno.oa.biz.oa.R;
import com.quaneno.oa.biz.oa.api.config.ServerUrls;
import com.quaneno.oa.biz.oa.biz.workflow.entrance.WorkflowEntranceActivity;
import com.quaneno.oa.biz.oa.biz.workflow.entrance.search.EntranceSearchActivity;
import com.quaneno.oa.biz.oa.biz.workflow.search.WorkflowSearchActivity;
import com.quaneno.oa.lib.common.config.AuthManager;
import com.quaneno.oa.lib.common.ui.web.WebActivity;
import com.quaneno.oa.lib.common.ui.web.WebFragment;
import com.quaneno.oa.lib.common.ui.web.jsbridge.DsBridgeWebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * J12 from the app's start against the OA server stand-in: the workflow tab, starting a new
 * workflow, the workflow search and opening a workflow.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN-w360dp-h1400dp")
public class WorkflowJobsTest {

    @After
    public void leaveTheApp() {
        Screens.leave();
    }

    private static ShadowWebView shadowWeb(View webView) {
        return shadowOf((android.webkit.WebView) ((com.tencent.smtt.sdk.WebView) webView).getView());
    }

    @Test
    public void theWorkflowTabLoadsTheUsersCentrePageWithTheTokenCookieAndAnswersThePagesBridgeCalls() throws Exception {
        Activity home = Screens.login("zhangsan");
        home.findViewById(R.id.layout_tab_workflow).performClick();
        AppLauncher.settle();

        View webView = home.findViewById(R.id.web_view);
        String url = WebFragment.Factory.getDefaultUrl();
        assertTrue(url, url.startsWith("https://")); // the token cookie goes over TLS only
        assertEquals(url, shadowWeb(webView).getLastLoadedUrl());
        String cookie = com.tencent.smtt.sdk.CookieManager.getInstance().getCookie(url);
        assertTrue(cookie, cookie.contains("token=" + AuthManager.getInstance().getToken()));
        String page = Screens.fetch(url, null, cookie, null);
        assertTrue(page, page.contains("流程中心") && page.contains("张三") && page.contains("待办 13"));

        // the page's JS objects: "common" and "GTMINI" behind the bridge
        DsBridgeWebView.JsBridge bridge = (DsBridgeWebView.JsBridge) shadowWeb(webView).getJavascriptInterface(DsBridgeWebView.BRIDGE_NAME);
        assertTrue(bridge.call("common.getAccessToken", "{}").contains(AuthManager.getInstance().getToken()));
        assertTrue(bridge.call("GTMINI.getUserInfo", "{}").contains("张三"));
        // closeWebPage: the tab reloads its page
        ((com.tencent.smtt.sdk.WebView) webView).loadUrl("about:blank");
        bridge.call("common.closeWebPage", "{}");
        AppLauncher.settle();
        assertEquals(url, shadowWeb(webView).getLastLoadedUrl());
    }

    @Test
    public void aNewWorkflowIsStartedFromAnEntranceOfTheRoleChosenInTheDialog() throws Exception {
        Activity home = Screens.login("zhangsan");
        home.findViewById(R.id.iv_workflow).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertTrue(menu.isShown() && menu.getWidth() > 0 && menu.getHeight() > 0); // the quick-action menu shows
        menu.findViewById(R.id.ll_workflow).performClick();
        Activity entrance = AppLauncher.settle();
        assertEquals(WorkflowEntranceActivity.class, entrance.getClass());

        // two roles: the dialog offers both, the main one first and chosen
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        RecyclerView roles = dialog.findViewById(R.id.rv_role);
        assertTrue(Screens.rows(roles).get(0).contains("全能集团-信息技术部"));
        assertTrue(Screens.rows(roles).get(1).contains("全能科技有限公司-移动开发组"));
        dialog.findViewById(R.id.tv_confirm).performClick();
        AppLauncher.settle();
        assertEquals("全能集团-信息技术部", ((TextView) entrance.findViewById(R.id.tv_title)).getText().toString());
        RecyclerView groups = entrance.findViewById(R.id.rv_entrance);
        String shown = String.join("|", Screens.rows(groups));
        assertTrue(shown, shown.contains("行政类") && shown.contains("人事类") && shown.contains("请假申请"));

        // an entrance opens the BPM SSO page with the new-request page as gopage
        TextView seal = Screens.find(groups, "用印申请");
        ((View) seal.getParent()).performClick();
        Activity web = AppLauncher.settle();
        assertEquals(WebActivity.class, web.getClass());
        String sso = web.getIntent().getStringExtra("url");
        String params = web.getIntent().getStringExtra("params");
        assertTrue(sso, sso.startsWith(ServerUrls.getBpmUrl() + "/login/") && sso.endsWith("sso.jsp"));
        String form = Screens.fetch(sso, params, null, null);
        assertTrue(form, form.contains("新建用印申请"));

        // the page's form submitted: the new request is among the user's sponsored ones
        String created = Screens.fetch(ServerUrls.getBpmUrl() + "/workflow/request/create",
                "token=" + AuthManager.getInstance().getToken() + "&workflowId=14&requestName=" + java.net.URLEncoder.encode("张三-合同用印", "UTF-8"), null, null);
        assertTrue(created, created.contains("审批中"));
        assertTrue(Screens.api("/mb-gateway/oa-bpm-api/v1/request/sponsor/list?pageNo=1&pageSize=30").contains("张三-合同用印"));

        // the title switches to the other role: its company's entrances; a third-party one opens with the token added
        web.finish();
        AppLauncher.settle();
        entrance.findViewById(R.id.tv_title).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((View) Screens.find(popup, "全能科技有限公司-移动开发组").getParent()).performClick();
        AppLauncher.settle();
        shown = String.join("|", Screens.rows(groups));
        assertTrue(shown, shown.contains("研发类") && shown.contains("代码评审") && !shown.contains("人事类"));
        ((View) Screens.find(groups, "代码评审").getParent()).performClick();
        web = AppLauncher.settle();
        String third = web.getIntent().getStringExtra("url");
        assertTrue(third, third.endsWith("&token=" + AuthManager.getInstance().getToken()));
        assertTrue(Screens.fetch(third, null, null, null).contains("新建代码评审"));
    }

    @Test
    public void theWorkflowSearchAsksEachTabsListAndOpensAWorkflowThroughTheSsoPage() throws Exception {
        Activity home = Screens.login("zhangsan");
        WorkflowSearchActivity.start(home, 0);
        WorkflowSearchActivity search = (WorkflowSearchActivity) AppLauncher.settle();
        EditText box = search.findViewById(R.id.et_search);
        box.setText("年假");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppLauncher.settle();

        String[] tabs = {"待办", "已办", "我发起的", "抄送"};
        int[] tabIds = {R.id.tv_todo, R.id.tv_done, R.id.tv_launch, R.id.tv_copy};
        String[] expected = {"暂无待办", "李四-年假申请（3天）", "张三-年假申请（5天）", "请知悉年假期间的工作交接安排"};
        for (int i = 0; i < tabs.length; i++) {
            search.findViewById(tabIds[i]).performClick();
            AppLauncher.settle();
            View shownTab = search.getCurrentFragment().getView();
            RecyclerView list = shownTab.findViewById(i == 3 ? R.id.rv_copy : R.id.rv_workflow);
            String rows = String.join("|", Screens.rows(list));
            assertTrue(tabs[i] + ": " + rows, rows.contains(expected[i]));
        }

        // a done request opens through the SSO page, which shows it to this user
        search.findViewById(R.id.tv_done).performClick();
        AppLauncher.settle();
        Screens.tapRow(search.getCurrentFragment().getView().findViewById(R.id.rv_workflow), "李四-年假申请（3天）");
        Activity web = AppLauncher.settle();
        assertEquals(WebActivity.class, web.getClass());
        assertEquals(ServerUrls.getBpmUrl() + "/login/ssologin.jsp", web.getIntent().getStringExtra("url"));
        String params = web.getIntent().getStringExtra("params");
        assertTrue(URLDecoder.decode(params, StandardCharsets.UTF_8.name()).contains("returnUrl=backToWorkflowCenter"));
        assertTrue(Screens.fetch(web.getIntent().getStringExtra("url"), params, null, null).contains("李四-年假申请（3天）"));

        // a third-party system's request opens its own page with the token added
        web.finish();
        AppLauncher.settle();
        search.findViewById(R.id.tv_todo).performClick();
        AppLauncher.settle();
        box.setText("代码评审");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppLauncher.settle();
        Screens.tapRow(search.getCurrentFragment().getView().findViewById(R.id.rv_workflow), "研发云-移动端代码评审");
        web = AppLauncher.settle();
        String third = web.getIntent().getStringExtra("url");
        assertTrue(third, third.endsWith("&token=" + AuthManager.getInstance().getToken()));
        assertTrue(Screens.fetch(third, null, null, null).contains("研发云-移动端代码评审"));
    }

    @Test
    public void theEntranceSearchListsTheMatchingEntrancesOfEachCompany() throws Exception {
        Activity home = Screens.login("zhangsan");
        EntranceSearchActivity.start(home);
        Activity search = AppLauncher.settle();
        EditText box = search.findViewById(R.id.et_search);
        box.setText("差旅");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppLauncher.settle();
        String shown = String.join("|", AppLauncher.visibleTexts(search.getWindow().getDecorView()));
        assertTrue(shown, shown.contains("全能集团（1）") && shown.contains("全能科技有限公司（1）") && shown.contains("差旅报销"));
    }
}
