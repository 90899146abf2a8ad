package com.quaneno.oa.biz.oa.biz.workflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quaneno.oa.AppLauncher;
import com.quaneno.oa.biz.oa.R;
import com.quaneno.oa.biz.oa.biz.appcenter.AppCenterActivity;
import com.quaneno.oa.biz.oa.biz.todo.CardStackLayout;
import com.quaneno.oa.biz.oa.biz.todo.CardView;
import com.quaneno.oa.biz.oa.biz.todo.TodoActivity;
import com.quaneno.oa.biz.oa.biz.todo.TodoSettingActivity;
import com.quaneno.oa.lib.common.ui.web.WebActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * J19 (todo cards) and J18 (app centre) from the app's start against the OA server stand-in, and
 * the rules of the card order and of the app lists being edited.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN-w360dp-h1400dp")
public class TodoAndAppCentreTest {

    @After
    public void leaveTheApp() {
        Screens.leave();
    }

    /**
     * Runs on the paused main looper whatever falls due within the next 20 ms. This runs between
     * touch events so the list can react to each one.
     */
    private static void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** A finger drag on the list: down on from, the drag started (long press or handle), moved onto to, up. */
    private static void drag(RecyclerView list, View from, View handle, View to) {
        // Coordinates are in the list's space: the handle's window position minus the list's, plus
        // half the handle's size. Example: list at y 100 and a 40-high handle at y 340 give y =
        // 340 - 100 + 20 = 260.
        long t = SystemClock.uptimeMillis();
        int[] l = new int[2];
        int[] h = new int[2];
        list.getLocationInWindow(l);
        handle.getLocationInWindow(h);
        float x = h[0] - l[0] + handle.getWidth() / 2f;
        float y = h[1] - l[1] + handle.getHeight() / 2f;
        // a third of a row past the target's edge, so the dragged row passes it
        float dx = to.getLeft() - from.getLeft() + Math.signum(to.getLeft() - from.getLeft()) * from.getWidth() / 3f;
        // Example: from.top 400, to.top 200 and a row height of 120 give dy = -200 - 40 = -240.
        // When both rows share a top, signum is 0, so there is no offset on that axis.
        float dy = to.getTop() - from.getTop() + Math.signum(to.getTop() - from.getTop()) * from.getHeight() / 3f;
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        list.dispatchTouchEvent(down);
        // A long click is performed only when the row itself is the handle. It comes after the
        // down, so the list is already tracking the pointer when the drag starts.
        if (handle == from) from.performLongClick();
        // Ten equal steps, each followed by a frame, let the list swap rows as the dragged row
        // passes them instead of jumping to the end.
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x + dx * i / 10f, y + dy * i / 10f, 0));
            frame();
        }
        // The finger lifts at the full offset, 300 ms after the down.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        frame();
    }

    /**
     * Returns the attached child that contains the text, and fails with every visible row listed.
     */
    private static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Screens.find(list.getChildAt(i), text) != null) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + text + " in " + Screens.rows(list));
    }

    /**
     * The frame after the click applies the adapter's change before the next lookup reads the
     * list.
     */
    private static void tap(RecyclerView list, String text) {
        Screens.tapRow(list, text);
        frame();
    }

    @Test
    public void theTodoCardsPageOpenAnItemAndTakeTheOrderSavedInTheSettings() throws Exception {
        Activity home = Screens.login("zhangsan");
        home.findViewById(R.id.layout_todo_count).performClick();
        TodoActivity todo = (TodoActivity) AppLauncher.settle();
        CardStackLayout stack = todo.findViewById(R.id.csl_todo);
        assertEquals(3, stack.getChildCount());
        // the stack was laid out before it was filled: each card below the one before, none at a negative offset
        assertTrue(stack.getChildAt(1).getTranslationY() > 0);
        assertTrue(stack.getChildAt(2).getTranslationY() > stack.getChildAt(1).getTranslationY());
        CardView top = (CardView) stack.getChildAt(0);
        assertEquals("流程待办", top.getTodoCard().typeName);
        assertEquals("13", ((TextView) top.findViewById(R.id.tv_msg_dot)).getText().toString());

        // ten items a page inside the card; pulling up brings the rest
        RecyclerView items = top.findViewById(R.id.rv_todo);
        assertEquals(10, items.getAdapter().getItemCount());
        Screens.pullUp(top.findViewById(R.id.srl_refresh), items);
        AppLauncher.settle();
        // After one pull-up the adapter holds 13 items, matching the badge: the second page added
        // the remaining 3.
        assertEquals(13, items.getAdapter().getItemCount());

        // an item opens its workflow through the SSO page
        items.scrollToPosition(0);
        AppLauncher.settle();
        Screens.tapRow(items, "李四-招聘需求申请（Android工程师）");
        Activity web = AppLauncher.settle();
        assertEquals(WebActivity.class, web.getClass());
        // The page is fetched directly with the intent's url, and its params as the form body, so
        // this is a POST whenever params are set.
        assertTrue(Screens.fetch(web.getIntent().getStringExtra("url"), web.getIntent().getStringExtra("params"), null, null)
                .contains("李四-招聘需求申请（Android工程师）"));
        web.finish();
        AppLauncher.settle();

        // settings: drag the last card type above the second and go back; the order is saved and the stack follows it
        Screens.find(todo.getWindow().getDecorView(), "设置").performClick();
        TodoSettingActivity settings = (TodoSettingActivity) AppLauncher.settle();
        RecyclerView sort = settings.findViewById(R.id.rv_list);
        View last = row(sort, "督办任务");
        // Dragging by the iv_draft handle, which is not the row itself, means drag performs no
        // long click.
        drag(sort, last, last.findViewById(R.id.iv_draft), row(sort, "会议待办"));
        assertTrue(String.join("|", Screens.rows(sort)), Screens.rows(sort).get(1).contains("督办任务"));
        settings.onBackPressed();
        AppLauncher.settle();
        assertTrue(settings.isFinishing());
        shadowOf(todo).receiveResult(settings.getIntent(), shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        AppLauncher.settle();
        // After the result, the stack's second card must be of type 3.
        assertEquals(3, ((CardView) stack.getChildAt(1)).getTodoCard().type);
        String index = Screens.api("/mb-gateway/oa-todo-task-api/v1/todo/task/index");
        // The saved order is read back from the server and checked by the position of each name in
        // the response text.
        assertTrue(index, index.indexOf("流程待办") < index.indexOf("督办任务") && index.indexOf("督办任务") < index.indexOf("会议待办"));
    }

    @Test
    public void anUnchangedCardOrderIsNotSentAndTheSettingsCloseWithoutAResult() throws Exception {
        Activity home = Screens.login("lisi");
        home.findViewById(R.id.layout_todo_count).performClick();
        Activity todo = AppLauncher.settle();
        Screens.find(todo.getWindow().getDecorView(), "设置").performClick();
        TodoSettingActivity settings = (TodoSettingActivity) AppLauncher.settle();
        assertTrue(Screens.rows(settings.findViewById(R.id.rv_list)).get(0).contains("会议待办"));
        settings.onBackPressed();
        AppLauncher.settle();
        assertTrue(settings.isFinishing());
        // Any result code except RESULT_OK passes, so a cancelled or default result both count as
        // no result.
        assertNotEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
    }

    @Test
    public void theAppCentreSortsAddsAndRemovesMyAppsSavesThemAndOpensAnApp() throws Exception {
        Activity home = Screens.login("zhangsan");
        RecyclerView homeApps = home.findViewById(R.id.rv_app);
        String onHome = String.join("|", Screens.rows(homeApps));
        assertTrue(onHome, onHome.contains("企业邮箱") && !onHome.contains("指真OA"));
        // the home app grid's "more" opens the app centre
        home.findViewById(R.id.tv_all).performClick();
        Activity centre = AppLauncher.settle();
        assertEquals(AppCenterActivity.class, centre.getClass());
        RecyclerView apps = centre.findViewById(R.id.rv_app);
        String shown = String.join("|", Screens.rows(apps));
        assertTrue(shown, shown.contains("知识库") && shown.contains("公文管理") && !shown.contains("指真OA"));

        // Tapping this item enters edit mode, which shows edit_title_bar.
        tap(apps, "添加");
        assertEquals(View.VISIBLE, centre.findViewById(R.id.edit_title_bar).getVisibility());
        // Here the row is its own handle, so drag starts the move with a long click.
        drag(apps, row(apps, "考勤统计"), row(apps, "考勤统计"), row(apps, "流程中心"));
        // In edit mode a tap toggles membership: this app, already in the user's apps, is removed,
        // and the next one is added. The saved list below confirms both.
        tap(apps, "企业邮箱");
        tap(apps, "知识库");
        Screens.find(centre.findViewById(R.id.edit_title_bar), "完成").performClick();
        AppLauncher.settle();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        String mine = Screens.api("/mb-gateway/oa-service-api/v1/app/application/myList");
        // The expected saved order: the dragged app first, the removed app gone, and the added app
        // last.
        String[] order = {"考勤统计", "流程中心", "会议室预订", "薪资查询", "知识库"};
        for (int i = 1; i < order.length; i++) {
            // Each earlier name must be present (index 0 or more) and come before the next.
            // Without the first check a missing name would give -1 and pass.
            assertTrue(mine, mine.indexOf(order[i - 1]) >= 0 && mine.indexOf(order[i - 1]) < mine.indexOf(order[i]));
        }
        assertTrue(mine, !mine.contains("企业邮箱"));

        // eleven apps are more than the server keeps: the save fails and edit mode stays
        tap(apps, "添加");
        // These six added to the five saved apps make the eleven.
        for (String name : new String[]{"企业邮箱", "公文管理", "任务督办", "报销查询", "人事档案", "福利商城"}) {
            tap(apps, name);
        }
        Screens.find(centre.findViewById(R.id.edit_title_bar), "完成").performClick();
        AppLauncher.settle();
        assertEquals("保存失败", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, centre.findViewById(R.id.edit_title_bar).getVisibility());
        // An unchanged server list proves that the failed save stored nothing.
        assertEquals(mine, Screens.api("/mb-gateway/oa-service-api/v1/app/application/myList"));

        // back leaves edit mode unsaved; an app opens its page
        centre.onBackPressed();
        AppLauncher.settle();
        // Out of edit mode, the same tap opens the app instead of toggling it.
        tap(apps, "企业邮箱");
        Activity web = AppLauncher.settle();
        assertEquals(WebActivity.class, web.getClass());
        assertTrue(Screens.fetch(web.getIntent().getStringExtra("url"), null, null, null).contains("企业邮箱"));

        // back on home: the saved apps, in their order; one opens as in the centre
        web.finish();
        centre.finish();
        // With both activities finished, settle must come back to the same home activity instance.
        assertEquals(home, AppLauncher.settle());
        // Each home row shows only its name, so the rows must equal the saved order exactly.
        assertEquals(java.util.Arrays.asList(order), Screens.rows(homeApps));
        Screens.tapRow(homeApps, "知识库");
        web = AppLauncher.settle();
        assertEquals(WebActivity.class, web.getClass());
        assertTrue(Screens.fetch(web.getIntent().getStringExtra("url"), null, null, null).contains("知识库"));
    }

    @Test
    public void anAppTakenOutOfMyAppsGoesBackToItsClassAndTheRecommendedOnesInRankOrder() throws Exception {
        Activity home = Screens.login("lisi");
        // The app centre is started directly here, not through the home grid's "more".
        home.startActivity(new Intent(home, AppCenterActivity.class));
        Activity centre = AppLauncher.settle();
        RecyclerView apps = centre.findViewById(R.id.rv_app);
        tap(apps, "添加");
        tap(apps, "公文管理");
        tap(apps, "知识库");
        // The second tap removes the app just added, so it returns to its class and to the
        // recommended section.
        tap(apps, "知识库");
        String rows = String.join("|", Screens.rows(apps));
        // 办公协同 by rank: 会议室预订 (3), 公文管理 (4), 知识库 (5); recommended: 流程中心 (1), 知识库 (2)
        assertTrue(rows, rows.indexOf("会议室预订") < rows.indexOf("公文管理") && rows.indexOf("公文管理") < rows.lastIndexOf("知识库"));
        assertTrue(rows, rows.indexOf("流程中心") < rows.indexOf("知识库") && rows.indexOf("知识库") < rows.indexOf("薪资查询"));
    }
}
