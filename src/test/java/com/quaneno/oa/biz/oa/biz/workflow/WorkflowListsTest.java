package com.quaneno.oa.biz.oa.biz.workflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.quaneno.oa.AppLauncher;
import com.quaneno.oa.biz.oa.R;
import com.quaneno.oa.biz.oa.api.bean.WorkflowCopyBean;
import com.quaneno.oa.biz.oa.api.config.ServerUrls;
import com.quaneno.oa.lib.common.config.AuthManager;
import com.quaneno.oa.lib.common.ui.web.WebActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * J12's native lists (TodoFragment, WorkflowFragment, CopyFragment), which no screen of the app
 * hosts yet: each runs in a bare host activity after the real login, against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class WorkflowListsTest {

    /** A bare screen holding one list fragment, as the workflow centre would. */
    public static class Host extends FragmentActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
            FrameLayout container = new FrameLayout(this);
            container.setId(R.id.container);
            setContentView(container);
        }
    }

    private final List<ActivityController<Host>> hosts = new ArrayList<>();

    @After
    public void leaveTheApp() {
        for (ActivityController<Host> h : hosts) h.pause().stop().destroy();
        Screens.leave();
    }

    private ActivityController<Host> host(Fragment fragment, int workflowType) throws InterruptedException {
        Bundle args = new Bundle();
        args.putInt("key_workflow_type", workflowType);
        fragment.setArguments(args);
        ActivityController<Host> host = Robolectric.buildActivity(Host.class).setup();
        hosts.add(host);
        host.get().getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commitNow();
        AppLauncher.settle();
        return host;
    }

    private static RecyclerView list(Activity host, int id) {
        return host.findViewById(id);
    }

    @Test
    public void theDoneListPagesAndTheSponsoredListFiltersByStatus() throws Exception {
        Screens.login("zhangsan");
        // done (type 2): 36 requests, 30 a page
        Activity done = host(new WorkflowFragment(), 2).get();
        RecyclerView rows = list(done, R.id.rv_workflow);
        assertEquals(30, rows.getAdapter().getItemCount());
        Screens.pullUp(done.findViewById(R.id.refresh_layout), rows);
        AppLauncher.settle();
        assertEquals(36, rows.getAdapter().getItemCount());

        // sponsored (type 3): all at first, then approving, then finished
        Activity mine = host(new WorkflowFragment(), 3).get();
        RecyclerView sponsored = list(mine, R.id.rv_workflow);
        String all = String.join("|", Screens.rows(sponsored));
        assertTrue(all, all.contains("张三-加班申请（草稿）") && all.contains("张三-设备采购申请") && all.contains("张三-年假申请（5天）"));
        mine.findViewById(R.id.layout_approving).performClick();
        AppLauncher.settle();
        String approving = String.join("|", Screens.rows(sponsored));
        assertTrue(approving, approving.contains("张三-差旅报销申请（上海出差）") && !approving.contains("张三-加班申请（草稿）"));
        mine.findViewById(R.id.layout_finished).performClick();
        AppLauncher.settle();
        assertEquals(1, sponsored.getAdapter().getItemCount());
        assertTrue(Screens.rows(sponsored).get(0).contains("张三-年假申请（5天）"));
    }

    @Test
    public void aTodoApprovedOnItsPageLeavesTheTodoListWhenTheListComesBack() throws Exception {
        Screens.login("lisi");
        ActivityController<Host> host = host(new TodoFragment(), 1);
        RecyclerView rows = list(host.get(), R.id.rv_workflow);
        Screens.tapRow(rows, "张三-差旅报销申请（上海出差）");
        host.pause().stop();
        Activity web = AppLauncher.settle();
        assertEquals(WebActivity.class, web.getClass());
        String page = Screens.fetch(web.getIntent().getStringExtra("url"), web.getIntent().getStringExtra("params"), null, null);
        assertTrue(page, page.contains("同意"));
        // the page's approve button
        Screens.fetch(ServerUrls.getBpmUrl() + "/workflow/request/approve",
                "token=" + AuthManager.getInstance().getToken() + "&requestId=1001&action=agree", null, null);
        web.finish();
        AppLauncher.settle();
        host.restart().resume();
        AppLauncher.settle();

        assertFalse(String.join("|", Screens.rows(rows)).contains("张三-差旅报销申请（上海出差）"));
    }

    @Test
    public void aReceivedCopyIsMarkedReadWhenOpenedButNotOneTheUserSent() throws Exception {
        Screens.login("zhangsan");
        String unread = "/mb-gateway/oa-bpm-api/v1/jyms/request/copy/distribute/unreadCount";
        assertTrue(Screens.api(unread).contains("\"data\":1"));
        Activity copies = host(new CopyFragment(), 0).get();
        RecyclerView rows = list(copies, R.id.rv_copy);
        Screens.tapRow(rows, "请知悉年假期间的工作交接安排");
        AppLauncher.settle();
        assertTrue(Screens.api(unread).contains("\"data\":0"));

        copies.findViewById(R.id.layout_send).performClick();
        AppLauncher.settle();
        Screens.tapRow(rows, "出差费用请财务预审");
        AppLauncher.settle();
        // the copy zhangsan sent is not marked read, neither on the screen nor on the server
        for (WorkflowCopyBean copy : ((CopyAdapter) rows.getAdapter()).getItems()) {
            if (copy.id == 503) assertFalse(copy.isRead);
        }
        String sent = Screens.api("/mb-gateway/oa-bpm-api/v1/jyms/request/copy/distribute/list/send?pageNo=1&pageSize=30");
        assertTrue(sent, sent.contains("\"id\":503,\"requestName\":\"张三-差旅报销申请（上海出差）\",\"workflowId\":\"11\",\"workflowName\":\"差旅报销\",\"goPage\":\"/workflow/request/ViewRequest.jsp?requestid=1001\",\"avatar\":null,\"isRead\":false"));
    }
}
