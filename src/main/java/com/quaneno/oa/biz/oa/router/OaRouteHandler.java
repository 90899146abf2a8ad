/*
 * Turns an OA link into a screen. handle parses the URL, compares its path with a fixed set of OA
 * paths, and for a match reads the query parameters it needs. It then opens a web page, a native
 * activity or a Flutter page and returns true. Only the path is compared, so the scheme, host and
 * other parameters do not matter. A path that is not listed returns false and opens nothing.
 */
package com.quaneno.oa.biz.oa.router;

import android.content.Context;
import android.net.Uri;

import com.quaneno.oa.biz.oa.R;
import com.quaneno.oa.biz.oa.api.OaApi;
import com.quaneno.oa.biz.oa.biz.home.HomeActivity;
import com.quaneno.oa.biz.oa.flutter.FlutterRouter;
import com.quaneno.oa.lib.common.ui.web.WebActivity;
import com.quaneno.oa.lib.common.util.ActivityStackManager;
import com.quaneno.oa.lib.protocol.bus.EventBus;
import com.quaneno.oa.lib.protocol.router.uri.UriHandler;

public class OaRouteHandler implements UriHandler {

    @Override
    public boolean handle(Context context, String url) {
        Uri uri = Uri.parse(url);
        if ("/oa/workflowDetail".equals(uri.getPath())) {
            // goPage is null when the link has no goPage parameter. It is rewritten by
            // OaApi.buildGoPageUrl and handed to the web screen along with a login URL built from
            // a fixed path.
            String goPage = uri.getQueryParameter("goPage");
            String LoginUrl = OaApi.buildUrl("/login/geelyloginsso.jsp");
            goPage = OaApi.buildGoPageUrl(goPage);
            String title = context.getString(R.string.oa_workflow_detail);
            WebActivity.Companion.startWithParams(context, title, LoginUrl, goPage);
            return true;
        } else if ("/oa/home".equals(uri.getPath())) {
            // the home scheme the push router opens first when home is not running
            HomeActivity.Launcher.start(context);
            return true;
        } else if ("/oa/workflowCenter".equals(uri.getPath())) {
            //退出进程内所有界面（包括登录页面），并返回到首页的流程待办tab.
            ActivityStackManager.getInstance().finishAllExcept(HomeActivity.class);
            // The value 0 is posted on the "oa_home_workflow_switch" channel only after the stack
            // has been trimmed to HomeActivity; the tab change itself happens wherever that
            // channel is observed.
            EventBus.get("oa_home_workflow_switch", Integer.class).setValue(0);
            return true;
        } else if ("/oa/workDiaryTemplateList".equals(uri.getPath())) {
            //打开工作日志
            FlutterRouter.openWorkDiaryHome(context);
            return true;
        } else if ("/oa/workDiaryDetail".equals(uri.getPath())) {
            //工作日志详情：@param @diaryId 日志ID
            String diaryId = uri.getQueryParameter("id");
            FlutterRouter.openWorkDiaryDetail(context, diaryId, false);
            return true;
        } else if ("/oa/iKnow".equals(uri.getPath())) {
            //i知道
            FlutterRouter.openIknowHome(context);
            return true;
        } else if ("/oa/taskList".equals(uri.getPath())) {
            //任务
            FlutterRouter.openTaskHome(context);
            return true;
        } else if ("/oa/taskDetail".equals(uri.getPath())) {
            //任务详情：@param missionInstanceId: 任务ID
            String taskId = uri.getQueryParameter("missionInstanceId");
            FlutterRouter.openTaskDetail(context, taskId);
            return true;
        }
        // Every path not matched above ends here.
        return false;
    }
}
