/*
 * Opens a workflow's detail page in WebActivity under the workflow-detail title; a null bean does
 * nothing.
 */
package com.quaneno.oa.biz.oa.biz.workflow;

import android.content.Context;

import com.quaneno.oa.biz.oa.R;
import com.quaneno.oa.biz.oa.api.OaApi;
import com.quaneno.oa.biz.oa.api.bean.Workflow;
import com.quaneno.oa.lib.common.config.AuthManager;
import com.quaneno.oa.lib.common.ui.web.WebActivity;

public class WorkflowDetailLauncher {
    
    public static void open(Workflow bean, Context context) {
        if (bean == null) {
            return;
        }
        String url = bean.goPage;
        // With a sysId, goPage opens directly with the auth token appended unless it already has
        // one: "list?a=1" becomes "list?a=1&token=…" and "list" becomes "list?token=…".
        if (bean.sysId != null) {
            
            if (!url.contains("token=")) {
                if (url.contains("?")) {
                    url += '&' + "token=" + AuthManager.getInstance().getToken();
                } else {
                    url += '?' + "token=" + AuthManager.getInstance().getToken();
                }
            }
            WebActivity.Companion.startTitledUrl(context, url, context.getResources().getString(R.string.oa_workflow_detail));
        } else {
            // Without a sysId, goPage goes through OaApi.buildGoPageUrl and is opened with the
            // /login/ssologin.jsp URL passed as the parent.
            url = OaApi.buildGoPageUrl(bean.goPage);
            String parentUrl = OaApi.buildUrl("/login/ssologin.jsp");
            WebActivity.Companion.startWithParams(context, context.getResources().getString(R.string.oa_workflow_detail), parentUrl, url);
        }
        
        
    }
    
}
