/*
 * Drives the workflow lists screen as a signed-in user and checks what each tab's list shows after
 * paging, filtering, approving a request and opening copies. Each test signs in with
 * Screens.login, opens the screen through lists and reads one tab's views through page.
 * AppLauncher.settle follows every click so the next activity or list load is in place before the
 * assertions read it. Screens.leave runs after every test.
 */
package com.quaneno.oa.biz.oa.biz.workflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.quaneno.oa.AppLauncher;
import com.quaneno.oa.biz.oa.R;
import com.quaneno.oa.biz.oa.api.bean.WorkflowCopyBean;
import com.quaneno.oa.biz.oa.api.config.ServerUrls;
import com.quaneno.oa.biz.oa.biz.workflow.search.WorkflowSearchActivity;
import com.quaneno.oa.lib.common.config.AuthManager;
import com.quaneno.oa.lib.common.ui.web.WebActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


/**
 * J12's native lists (TodoFragment, WorkflowFragment, CopyFragment) in their screen,
 * WorkflowActivity, which home's 抄送 tile opens on the copy tab, against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN-w360dp-h1400dp")
public class WorkflowListsTest {
    /**
     * Indexed by the same tab number that page uses for getFragments(), so the tests assume this
     * order matches the fragment order in WorkflowActivity.
     */
    private static final int[] TABS = {R.id.tv_todo, R.id.tv_done, R.id.tv_launch, R.id.tv_copy};

    @After
    public void leaveTheApp() {
        Screens.leave();
    }

    /** Home's 抄送 tile: the lists on the copy tab; then the tab (0 todo, 1 done, 2 launched, 3 copy). */
    private static WorkflowActivity lists(Activity home, int tab) throws InterruptedException {
        // Home's copy tile is what opens the lists, and settle returns the activity then in front;
        // anything other than a WorkflowActivity fails the cast.
        home.findViewById(R.id.layout_copy).performClick();
        WorkflowActivity lists = (WorkflowActivity) AppLauncher.settle();
        // The screen always opens on the copy tab, whatever tab the caller wants, so this check
        // runs before switching and holds for every caller.
        assertTrue(lists.findViewById(R.id.tv_copy).isSelected());
        // Clicking the copy tab again when tab is 3 changes nothing; the settle after it lets the
        // chosen tab's list load before it is read.
        lists.findViewById(TABS[tab]).performClick();
        AppLauncher.settle();
        return lists;
    }

    /**
     * Searching from the fragment's own view keeps lookups on the given tab, since the done and
     * launched pages both use the id rv_workflow.
     */
    private static View page(WorkflowActivity lists, int tab) {
        return lists.getFragments()[tab].getView();
    }

    @Test
    public void theDoneListPagesAndTheSponsoredListFiltersByStatus() throws Exception {
        // Tab 1 is the done list.
        WorkflowActivity lists = lists(Screens.login("zhangsan"), 1);
        // done (type 2): 36 requests, 30 a page
        View done = page(lists, 1);
        RecyclerView rows = done.findViewById(R.id.rv_workflow);
        assertEquals(30, rows.getAdapter().getItemCount());
        // Pulling up on the refresh layout loads the next page, so 30 + 6 = 36 rows afterwards;
        // the second page is appended rather than replacing the first.
        Screens.pullUp(done.findViewById(R.id.refresh_layout), rows);
        AppLauncher.settle();
        assertEquals(36, rows.getAdapter().getItemCount());

        // sponsored (type 3): all at first, then approving, then finished
        lists.findViewById(R.id.tv_launch).performClick();
        AppLauncher.settle();
        // Tab 2 is the launched list; its status filters sit on the page view, not on the
        // activity.
        View mine = page(lists, 2);
        RecyclerView sponsored = mine.findViewById(R.id.rv_workflow);
        // Joined with | so that a failing assertion prints every row as its message.
        String all = String.join("|", Screens.rows(sponsored));
        assertTrue(all, all.contains("张三-加班申请（草稿）") && all.contains("张三-设备采购申请") && all.contains("张三-年假申请（5天）"));
        mine.findViewById(R.id.layout_approving).performClick();
        AppLauncher.settle();
        String approving = String.join("|", Screens.rows(sponsored));
        // The approving filter must keep the request in approval and drop the draft.
        assertTrue(approving, approving.contains("张三-差旅报销申请（上海出差）") && !approving.contains("张三-加班申请（草稿）"));
        mine.findViewById(R.id.layout_finished).performClick();
        AppLauncher.settle();
        // The finished filter leaves exactly one row, the leave request.
        assertEquals(1, sponsored.getAdapter().getItemCount());
        assertTrue(Screens.rows(sponsored).get(0).contains("张三-年假申请（5天）"));

        // the title bar's search icon searches the open tab
        lists.findViewById(R.id.iv_search).performClick();
        // The search screen must open with the launched tab selected, matching the tab that was
        // open before the click.
        Activity search = AppLauncher.settle();
        assertEquals(WorkflowSearchActivity.class, search.getClass());
        assertTrue(search.findViewById(R.id.tv_launch).isSelected());
    }

    @Test
    public void aTodoApprovedOnItsPageLeavesTheTodoListWhenTheListComesBack() throws Exception {
        WorkflowActivity lists = lists(Screens.login("lisi"), 0);
        RecyclerView rows = page(lists, 0).findViewById(R.id.rv_workflow);
        // Tapping the row opens a WebActivity, and the page it would show is fetched from its url
        // and params extras.
        Screens.tapRow(rows, "张三-差旅报销申请（上海出差）");
        Activity web = AppLauncher.settle();
        assertEquals(WebActivity.class, web.getClass());
        String page = Screens.fetch(web.getIntent().getStringExtra("url"), web.getIntent().getStringExtra("params"), null, null);
        // The page offers 同意, so the request is still open for approval.
        assertTrue(page, page.contains("同意"));
        // the page's approve button
        Screens.fetch(ServerUrls.getBpmUrl() + "/workflow/request/approve",
                "token=" + AuthManager.getInstance().getToken() + "&requestId=1001&action=agree", null, null);
        // Finishing the web page must bring back the same lists instance, so the check below runs
        // on the list that was already open.
        web.finish();
        assertEquals(lists, AppLauncher.settle());

        assertFalse(String.join("|", Screens.rows(rows)).contains("张三-差旅报销申请（上海出差）"));
    }

    @Test
    public void aReceivedCopyIsMarkedReadWhenOpenedButNotOneTheUserSent() throws Exception {
        Activity home = Screens.login("zhangsan");
        String unread = "/mb-gateway/oa-bpm-api/v1/jyms/request/copy/distribute/unreadCount";
        // The unread count starts at 1 for this account.
        assertTrue(Screens.api(unread).contains("\"data\":1"));
        WorkflowActivity lists = lists(home, 3);
        View copies = page(lists, 3);
        RecyclerView rows = copies.findViewById(R.id.rv_copy);
        Screens.tapRow(rows, "请知悉年假期间的工作交接安排");
        Activity opened = AppLauncher.settle();
        // Opening the received copy is enough to bring the unread count to 0.
        assertTrue(Screens.api(unread).contains("\"data\":0"));
        opened.finish();
        // Back on the same lists instance, so copies and rows still point at the live copy page.
        assertEquals(lists, AppLauncher.settle());

        // layout_send switches the copy page to the copies this user sent.
        copies.findViewById(R.id.layout_send).performClick();
        AppLauncher.settle();
        Screens.tapRow(rows, "出差费用请财务预审");
        AppLauncher.settle();
        // the copy zhangsan sent is not marked read, neither on the screen nor on the server
        for (WorkflowCopyBean copy : ((CopyAdapter) rows.getAdapter()).getItems()) {
            if (copy.id == 503) assertFalse(copy.isRead);
        }
        // Page 1 of 30 from the server's sent list must still carry isRead false for 503; the
        // substring also pins the field order of the JSON.
        String sent = Screens.api("/mb-gateway/oa-bpm-api/v1/jyms/request/copy/distribute/list/send?pageNo=1&pageSize=30");
        assertTrue(sent, sent.contains("\"id\":503,\"requestName\":\"张三-差旅报销申请（上海出差）\",\"workflowId\":\"11\",\"workflowName\":\"差旅报销\",\"goPage\":\"/workflow/request/ViewRequest.jsp?requestid=1001\",\"avatar\":null,\"isRead\":false"));
    }
}
