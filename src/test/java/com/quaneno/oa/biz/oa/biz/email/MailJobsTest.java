/*
 * Drives the mail screens end to end under Robolectric, with the zh-rCN locale and a 360x760dp
 * screen. Each test logs a user in through AppLauncher, opens the mail list from home and acts by
 * clicking views. It then checks the screen now on top, a toast, a dialog or the Email items in an
 * adapter. AppLauncher.settle is called after every action that starts, finishes or loads
 * something; its return value is compared with the screen expected on top. The helpers at the end
 * find views by visible text, tap list rows, swipe row menus, pick folders from the title's popup
 * and send a synthetic pull-up. closeAll after each test leaves no screens for the next.
 */
package com.quaneno.oa.biz.oa.biz.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.PopupWindow;

import android.view.inputmethod.EditorInfo;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.quaneno.oa.AppLauncher;
import com.quaneno.oa.biz.oa.R;
import com.quaneno.oa.biz.oa.api.bean.Email;
import com.quaneno.oa.biz.oa.api.bean.EmailAttachment;
import com.quaneno.oa.biz.oa.biz.contact.ContactDetailActivity;
import com.quaneno.oa.biz.oa.biz.contact.select.ContactSelectActivity;
import com.quaneno.oa.biz.oa.biz.email.search.EmailSearchActivity;
import com.quaneno.oa.biz.oa.biz.home.HomeActivity;
import com.quaneno.oa.lib.common.ui.widgets.titlebar.CommonTitleBar;
import com.quaneno.oa.biz.oa.widget.emailtag.ContactsTagEditView;
import com.quaneno.oa.lib.common.api.bean.ContactPeople;
import com.quaneno.oa.lib.common.api.bean.ContactSelectResult;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * J10 mail, from the app's start against the OA server stand-in: list, read, write and send,
 * search, move, delete, star, through the screens as a user reaches them from home.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN-w360dp-h760dp-xhdpi")
public class MailJobsTest {

    @After
    public void leaveTheApp() {
        // Closing every activity keeps screens from one test out of the next one's settle and
        // dialog checks.
        AppLauncher.closeAll();
    }

    @Test
    public void aMailWrittenFromTheTitleBarReachesTheOtherUsersInboxUnread() throws Exception {
        // System.nanoTime makes the subject unique, so mails left by earlier runs can't satisfy
        // the inbox check.
        String subject = "联调结果 " + System.nanoTime();
        Activity home = loginAs("zhangsan");
        EditEmailActivity edit = newMail(home);

        ((EditText) edit.findViewById(R.id.et_receiver)).setText("lisi@company.example");
        ((EditText) edit.findViewById(R.id.et_subject)).setText(subject);
        // The receiver and subject were typed straight into the fields, with no picker involved.
        sendButton(edit).performClick();
        // After a successful send the editor closes and home is on top again.
        Activity back = AppLauncher.settle();

        assertEquals(HomeActivity.class, back.getClass());
        assertEquals(edit.getString(R.string.oa_send_success), ShadowToast.getTextOfLatestToast());
        // loginAs logs zhangsan out before lisi logs in, so this list is lisi's inbox.
        EmailListActivity inbox = openMail(loginAs("lisi"));
        assertTrue(texts(inbox).contains(subject));
        // rowOf finds the new mail by its exact subject; IsRead false means it arrived unread.
        assertFalse(inbox.adapter.getItem(rowOf(inbox.adapter.getItems(), subject)).IsRead);
    }

    @Test
    public void theInboxPagesFiltersUnreadAndSwitchesFolders() throws Exception {
        EmailListActivity list = openMail(loginAs("zhangsan"));
        CommonTitleBar titleBar = list.findViewById(R.id.title_bar);
        // The title is 收件箱 followed by a full-width bracket with the count, so only the prefix is
        // fixed.
        assertTrue(titleBar.getTitle(), titleBar.getTitle().startsWith("收件箱（"));
        // The first page holds 20 mails.
        assertEquals(20, list.adapter.getDataCount());

        RecyclerView rows = list.findViewById(R.id.rv_emails);
        // Row 19 is the last of the first page; scrolling there and idling brings the list to its
        // end so the pull-up loads the next page.
        rows.scrollToPosition(19);
        shadowOf(Looper.getMainLooper()).idle();
        pullUp(list.findViewById(R.id.refresh_layout));
        AppLauncher.settle();
        assertTrue(list.adapter.getDataCount() > 20);

        // ll_unread toggles the unread filter: the first click shows only unread mails, the second
        // turns it off before the folder switch.
        list.findViewById(R.id.ll_unread).performClick();
        AppLauncher.settle();
        assertTrue(list.adapter.getDataCount() > 0);
        for (Email mail : list.adapter.getItems()) assertFalse(mail.Subject, mail.IsRead);
        list.findViewById(R.id.ll_unread).performClick();
        AppLauncher.settle();

        pickFolder(list, "项目资料");
        assertEquals("项目资料", titleBar.getTitle());
        // The title shows the picked folder's name without a count, and its first page holds a
        // known mail.
        assertTrue(subjects(list).contains("移动办公需求文档 v2"));
    }

    @Test
    public void batchMoveWantsASelectionFirstThenTheMailLeavesTheInboxForThePickedFolder() throws Exception {
        EmailListActivity list = openMail(loginAs("zhangsan"));
        // Manage mode is entered first; with nothing selected, move only shows the toast.
        list.findViewById(R.id.ll_manage).performClick();
        list.findViewById(R.id.tv_move).performClick();
        assertEquals("请先选中邮件", ShadowToast.getTextOfLatestToast());

        clickRow(list.findViewById(R.id.rv_emails), "报价单确认");
        list.findViewById(R.id.tv_move).performClick();
        // The folder picker is started for a result from the list.
        EmailFolderSelectActivity picker = (EmailFolderSelectActivity) AppLauncher.settle();
        clickRow(picker.findViewById(R.id.rv_folders), "项目资料");
        findByText(picker.findViewById(R.id.title_bar), picker.getString(R.string.oa_complete)).performClick();
        // Robolectric does not route the picker's result back by itself, so the started intent and
        // the picker's result intent are handed to the list by hand.
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                shadowOf(picker).getResultIntent());
        AppLauncher.settle();

        // The moved mail is gone from the inbox and shows up in 项目资料.
        assertFalse(subjects(list).contains("报价单确认"));
        pickFolder(list, "项目资料");
        assertTrue(subjects(list).contains("报价单确认"));
    }

    @Test
    public void searchFindsTheMailsOfTheFolderByKeyword() throws Exception {
        EmailListActivity list = openMail(loginAs("zhangsan"));
        list.findViewById(R.id.search).performClick();
        Activity search = AppLauncher.settle();
        EditText key = search.findViewById(R.id.et_search);
        key.setText("报销");
        // IME_ACTION_SEARCH is the keyboard's search key, which runs the query.
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppLauncher.settle();

        // Exactly one mail matches 报销, and the count string formatted with 1 must be on screen.
        assertEquals(List.of("六月报销单已审核"), subjects(((EmailSearchActivity) search).adapter.getItems()));
        assertTrue(texts(search).contains(search.getString(R.string.oa_search_result_count, 1)));
    }

    @Test
    public void readingShowsTheMailItsStarSticksARecipientOpensTheContactAndDeleteGoesToDeletedItems() throws Exception {
        String subject = "关于第三季度人事安排的通知";
        EmailListActivity list = openMail(loginAs("wangwu"));
        clickRow(list.findViewById(R.id.rv_emails), subject);
        EmailDetailActivity detail = (EmailDetailActivity) AppLauncher.settle();
        // The detail shows title, sender name and the first attachment of the mail tapped.
        assertEquals(subject, text(detail, R.id.tv_email_title));
        assertEquals("李四", text(detail, R.id.tv_name));
        assertEquals("第三季度人事安排.docx", detail.mAttachAdapter.getItem(0).Attach_Name);

        // The star is set here, then the test leaves the mail and comes back to see whether it
        // sticks.
        detail.findViewById(R.id.ll_star).performClick();
        AppLauncher.settle();
        detail.findViewById(R.id.iv_next).performClick();
        AppLauncher.settle();
        assertFalse(subject.equals(text(detail, R.id.tv_email_title)));
        // the next mail does not show the attachment of the one before
        assertTrue(detail.mAttachAdapter.getItems().stream().noneMatch(a -> "第三季度人事安排.docx".equals(a.Attach_Name)));
        detail.findViewById(R.id.iv_pre).performClick();
        AppLauncher.settle();
        assertEquals(subject, text(detail, R.id.tv_email_title));
        // getCreatedFromResId tells which drawable the star icon came from; oa_email_star shows
        // the star survived next and previous.
        assertEquals(R.drawable.oa_email_star, shadowOf(((ImageView) detail.findViewById(R.id.iv_star)).getDrawable()).getCreatedFromResId());

        ((ViewGroup) detail.findViewById(R.id.flow_layout_receiver)).getChildAt(0).performClick();
        // Tapping the first receiver chip is expected to open ContactDetailActivity, with the
        // address under key_email.
        Activity contact = AppLauncher.settle();
        assertEquals(ContactDetailActivity.class, contact.getClass());
        assertEquals("zhangsan@company.example", contact.getIntent().getStringExtra("key_email"));
        // Finishing the contact screen brings the detail back on top before the delete.
        contact.finish();
        AppLauncher.settle();

        detail.findViewById(R.id.ll_delete).performClick();
        // Delete asks first; tv_confirm in the latest dialog accepts, and the detail closes back
        // to the list.
        latestDialog().findViewById(R.id.tv_confirm).performClick();
        assertEquals(list, AppLauncher.settle());
        assertFalse(subjects(list).contains(subject));
        pickFolder(list, "已删除");
        // A deleted mail leaves the list and is found in 已删除.
        assertTrue(subjects(list).contains(subject));
    }

    @Test
    public void deletingTheMailThatNextShowedRemovesThatMailsRow() throws Exception {
        EmailListActivity list = openMail(loginAs("zhangsan"));
        List<String> before = subjects(list);
        // first is the list index of the first 每日构建报告 mail; after next, the detail shows the mail
        // at first + 1.
        int first = before.indexOf(before.stream().filter(s -> s.startsWith("每日构建报告")).findFirst().get());
        clickRow(list.findViewById(R.id.rv_emails), before.get(first));
        EmailDetailActivity detail = (EmailDetailActivity) AppLauncher.settle();
        detail.findViewById(R.id.iv_next).performClick();
        AppLauncher.settle();
        assertEquals(before.get(first + 1), text(detail, R.id.tv_email_title));
        // Deleting now must remove the mail shown, first + 1, not the one first opened from the
        // list.
        detail.findViewById(R.id.ll_delete).performClick();
        latestDialog().findViewById(R.id.tv_confirm).performClick();
        assertEquals(list, AppLauncher.settle());

        List<String> after = new ArrayList<>(before);
        // The expected list is the old one with only index first + 1 removed, the rest in the same
        // order.
        after.remove(first + 1);
        assertEquals(after, subjects(list));
    }

    @Test
    public void afterADeleteFromTheDetailTheListsSearchOpensEmpty() throws Exception {
        EmailListActivity list = openMail(loginAs("zhangsan"));
        clickRow(list.findViewById(R.id.rv_emails), subjects(list).stream().filter(s -> s.startsWith("每日构建报告")).findFirst().get());
        // The delete is confirmed on the detail, which returns to the list.
        AppLauncher.settle().findViewById(R.id.ll_delete).performClick();
        latestDialog().findViewById(R.id.tv_confirm).performClick();
        assertEquals(list, AppLauncher.settle());

        list.findViewById(R.id.search).performClick();
        EmailSearchActivity search = (EmailSearchActivity) AppLauncher.settle();
        // After that delete, the search screen is expected to open with no rows.
        assertEquals(0, search.adapter.getDataCount());
    }

    @Test
    public void aDeleteFromADetailTheSearchOpenedLeavesTheListsOtherRows() throws Exception {
        EmailListActivity list = openMail(loginAs("zhangsan"));
        List<String> before = subjects(list);
        // a row of the list opened and left first
        clickRow(list.findViewById(R.id.rv_emails), before.get(0));
        // Back from the detail returns to the list without changing anything.
        AppLauncher.settle().onBackPressed();
        assertEquals(list, AppLauncher.settle());

        list.findViewById(R.id.search).performClick();
        EmailSearchActivity search = (EmailSearchActivity) AppLauncher.settle();
        EditText key = search.findViewById(R.id.et_search);
        key.setText("每日构建报告");
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppLauncher.settle();
        // The third hit is deleted; its list index must be past 2, so it is not the row opened and
        // left earlier.
        String deleted = subjects(search.adapter.getItems()).get(2);
        assertTrue(before.indexOf(deleted) > 2);
        clickRow(search.findViewById(R.id.rv_emails), deleted);
        AppLauncher.settle().findViewById(R.id.ll_delete).performClick();
        latestDialog().findViewById(R.id.tv_confirm).performClick();
        // A detail opened from search returns to search, whose results drop the deleted mail.
        assertEquals(search, AppLauncher.settle());
        assertFalse(subjects(search.adapter.getItems()).contains(deleted));
        search.onBackPressed();
        assertEquals(list, AppLauncher.settle());
        // the list's own rows stay as they were: no other mail is taken out
        assertEquals(before, subjects(list));
    }

    @Test
    public void acceptingAnInviteTakesItOutOfTheInboxAndTheOrganizerGetsTheAnswer() throws Exception {
        String subject = "会议邀请：移动办公项目评审会";
        EmailListActivity list = openMail(loginAs("zhangsan"));
        clickRow(list.findViewById(R.id.rv_emails), subject);
        EmailDetailActivity detail = (EmailDetailActivity) AppLauncher.settle();
        // The invite shows its meeting block with the room as the address.
        assertTrue(detail.findViewById(R.id.ll_meeting).isShown());
        assertEquals("总部3楼 第一会议室", text(detail, R.id.tv_meeting_address));

        // Accepting returns straight to the list and takes the invite out of it.
        detail.findViewById(R.id.tv_meeting_accept).performClick();
        assertEquals(list, AppLauncher.settle());
        assertFalse(subjects(list).contains(subject));
        // lisi, the organizer, receives a reply titled 已接受: followed by the invite's subject.
        assertTrue(subjects(openMail(loginAs("lisi"))).contains("已接受: " + subject));
    }

    @Test
    public void swipingARowStarsItAndDeletesItAfterTheConfirm() throws Exception {
        String subject = "周五部门聚餐";
        EmailListActivity list = openMail(loginAs("lisi"));
        SwipeRecyclerView rows = list.findViewById(R.id.rv_emails);
        swipeMenu(rows, subject, list.getString(R.string.oa_email_star_set));
        AppLauncher.settle();
        // Flag.FlagStatus 1 marks a starred mail.
        assertEquals(1, list.adapter.getItem(rowOf(list.adapter.getItems(), subject)).Flag.FlagStatus);

        swipeMenu(rows, subject, list.getString(R.string.oa_delete));
        // The swipe delete asks for confirmation like the detail's delete.
        latestDialog().findViewById(R.id.tv_confirm).performClick();
        AppLauncher.settle();
        assertFalse(subjects(list).contains(subject));
        pickFolder(list, "已删除");
        Email deleted = list.adapter.getItem(rowOf(list.adapter.getItems(), subject));
        // The star set before deleting is kept on the mail in 已删除.
        assertEquals(1, deleted.Flag.FlagStatus);
    }

    @Test
    public void replyAllGoesToTheSenderAndTheOtherRecipientsButNotToOneself() throws Exception {
        String subject = "接口联调安排";
        EmailListActivity list = openMail(loginAs("wangwu"));
        clickRow(list.findViewById(R.id.rv_emails), subject);
        EmailDetailActivity detail = (EmailDetailActivity) AppLauncher.settle();
        detail.findViewById(R.id.ll_reply).performClick();
        // Reply opens a popup whose tv_reply_all item starts the editor.
        popup().getContentView().findViewById(R.id.tv_reply_all).performClick();
        EditEmailActivity edit = (EditEmailActivity) AppLauncher.settle();
        // The receivers are 张三 and 李四 in that order; wangwu, who is logged in, is left out.
        assertEquals(List.of("张三", "李四"), names(edit.findViewById(R.id.et_receiver)));
        // The subject is prefixed with RE: and no space.
        assertEquals("RE:" + subject, text(edit, R.id.et_subject));

        sendButton(edit).performClick();
        // A reply sent from the detail returns to it; finishing the detail gets back to the list.
        assertEquals(detail, AppLauncher.settle());
        detail.finish();
        AppLauncher.settle();
        pickFolder(list, "已发送");
        assertTrue(subjects(list).contains("RE:" + subject));
    }

    @Test
    public void aForwardKeepsTheAttachmentsAndUploadsAPickedFile() throws Exception {
        // A real UTF-8 file in the cache dir gives the chooser's answer a file Uri the editor can
        // read.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "会议纪要.txt");
        Files.write(file.toPath(), "纪要：接口按时联调。".getBytes(StandardCharsets.UTF_8));
        EmailListActivity list = openMail(loginAs("wangwu"));
        clickRow(list.findViewById(R.id.rv_emails), "关于第三季度人事安排的通知");
        EmailDetailActivity detail = (EmailDetailActivity) AppLauncher.settle();
        detail.findViewById(R.id.ll_reply).performClick();
        popup().getContentView().findViewById(R.id.tv_forward).performClick();
        EditEmailActivity edit = (EditEmailActivity) AppLauncher.settle();

        edit.findViewById(R.id.iv_attachment).performClick();
        // The attachment chooser is started for a result; its answer carries the file's Uri as
        // data.
        Intent chooser = shadowOf(edit).getNextStartedActivityForResult().intent;
        shadowOf(edit).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        ((EditText) edit.findViewById(R.id.et_receiver)).setText("lisi@company.example");
        // The forward already has its subject and body; only a receiver is added before sending.
        sendButton(edit).performClick();
        assertEquals(detail, AppLauncher.settle());
        detail.finish();
        AppLauncher.settle();

        pickFolder(list, "已发送");
        Email sent = list.adapter.getItem(rowOf(list.adapter.getItems(), "FW:关于第三季度人事安排的通知"));
        List<String> names = new ArrayList<>();
        for (EmailAttachment a : sent.Attachments) names.add(a.Attach_Name);
        // The sent forward keeps the forwarded docx first and the uploaded file after it, under
        // FW: with no space.
        assertEquals(List.of("第三季度人事安排.docx", "会议纪要.txt"), names);
    }

    @Test
    public void aDraftOpensInTheEditorAndLeavingItSavesItAfterTheQuestion() throws Exception {
        EmailListActivity list = openMail(loginAs("zhangsan"));
        pickFolder(list, "草稿箱");
        clickRow(list.findViewById(R.id.rv_emails), "本周工作周报");
        EditEmailActivity edit = (EditEmailActivity) AppLauncher.settle();
        // A draft opens in the editor, not the detail, with its saved receiver.
        assertEquals(List.of("李四"), names(edit.findViewById(R.id.et_receiver)));

        ((EditText) edit.findViewById(R.id.et_subject)).setText("本周工作周报（修改）");
        // Back with an edited subject asks oa_draft_save_check; confirming saves, toasts
        // oa_save_success and returns to the list.
        edit.onBackPressed();
        assertEquals(edit.getString(R.string.oa_draft_save_check), text(latestDialog(), R.id.tv_content));
        latestDialog().findViewById(R.id.tv_confirm).performClick();
        assertEquals(list, AppLauncher.settle());
        assertEquals(edit.getString(R.string.oa_save_success), ShadowToast.getTextOfLatestToast());

        // Switching away and back reloads the drafts folder, so the new subject comes from a fresh
        // load.
        pickFolder(list, "收件箱");
        pickFolder(list, "草稿箱");
        assertTrue(subjects(list).contains("本周工作周报（修改）"));
    }

    @Test
    public void sendingChecksTheAddressAndTheReceiverTakesOneFromThePickerAndAsksAboutAnEmptySubject() throws Exception {
        Activity home = loginAs("zhangsan");
        EditEmailActivity edit = newMail(home);
        ContactsTagEditView receiver = edit.findViewById(R.id.et_receiver);

        // An address with no @ gives the address error toast and does not send.
        receiver.setText("lisi.company.example");
        sendButton(edit).performClick();
        assertEquals(edit.getString(R.string.oa_email_address_error), ShadowToast.getTextOfLatestToast());
        // An empty receiver gives its own toast.
        receiver.setText("");
        sendButton(edit).performClick();
        assertEquals(edit.getString(R.string.oa_receiver_cant_empty), ShadowToast.getTextOfLatestToast());

        // The receiver field is focused before the picker is opened from iv_add_receiver.
        receiver.requestFocus();
        edit.findViewById(R.id.iv_add_receiver).performClick();
        Intent picker = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(ContactSelectActivity.class.getName(), picker.getComponent().getClassName());
        // The picker start also sits in the application's queue of started activities; it is taken
        // off there so it stays unlaunched.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ContactSelectResult picked = new ContactSelectResult();
        picked.contacts = new ArrayList<>();
        picked.contacts.add(new ContactPeople());
        picked.contacts.get(0).name = "李四";
        picked.contacts.get(0).email = "lisi@company.example";
        // The picker's answer is built by hand: one ContactPeople 李四 with his address, under the
        // extra key result.
        shadowOf(edit).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("result", picked));
        assertEquals(List.of("李四"), names(receiver));
        sendButton(edit).performClick();
        // The subject is still empty, so sending stops at an AlertDialog on the editor.
        assertEquals(edit, AppLauncher.settle());
        AlertDialog confirm = (AlertDialog) latestDialog();
        // The positive button sends anyway, returning home with the success toast.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(home, AppLauncher.settle());
        assertEquals(edit.getString(R.string.oa_send_success), ShadowToast.getTextOfLatestToast());
    }

    // ---- the screens

    /** Logs in through the login screen (after the app's own logout when someone is logged in); returns home. */
    static Activity loginAs(String account) throws Exception {
        Activity home = AppLauncher.loginAs(account);
        // Every login is expected to land on HomeActivity.
        assertEquals(HomeActivity.class, home.getClass());
        return home;
    }

    /** The title bar's quick actions, "new mail". */
    static EditEmailActivity newMail(Activity home) throws Exception {
        // iv_workflow opens a popup of quick actions, and ll_email in it starts the editor.
        home.findViewById(R.id.iv_workflow).performClick();
        popup().getContentView().findViewById(R.id.ll_email).performClick();
        return (EditEmailActivity) AppLauncher.settle();
    }

    /** Home's mail entry: the mail list with the inbox loaded. */
    static EmailListActivity openMail(Activity home) throws Exception {
        // The mail-count block on home opens the mail list with the inbox loaded.
        home.findViewById(R.id.layout_email_count).performClick();
        return (EmailListActivity) AppLauncher.settle();
    }

    /** The user's pull-up at the end of the list: drags the footer out and lets go. */
    static void pullUp(View refreshLayout) {
        // All four events share the down time t and start 10 px above the bottom at mid-width.
        // They move up 40 px, then 400 px, and ACTION_UP comes at the 400 px point, so the layout
        // sees a full drag before release.
        long t = SystemClock.uptimeMillis();
        float x = refreshLayout.getWidth() / 2f;
        float y = refreshLayout.getHeight() - 10;
        for (float[] e : new float[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, -40},
                {MotionEvent.ACTION_MOVE, -400}, {MotionEvent.ACTION_UP, -400}}) {
            MotionEvent event = MotionEvent.obtain(t, t, (int) e[0], x, y + e[1], 0);
            refreshLayout.dispatchTouchEvent(event);
            // obtain takes events from a pool, so each one is recycled after dispatch.
            event.recycle();
        }
    }

    /** The folder list under the title, then the folder: its first page is loaded. */
    static void pickFolder(EmailListActivity list, String folder) throws Exception {
        CommonTitleBar titleBar = list.findViewById(R.id.title_bar);
        // The view showing the title text is what opens the folder popup.
        findByText(titleBar, titleBar.getTitle()).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        clickRow(popup.getContentView().findViewById(R.id.rv_folders), folder);
        AppLauncher.settle();
    }

    /** Taps the row that shows the text (laying the list out first where no one has yet). */
    static void clickRow(RecyclerView rows, String text) {
        // A list never laid out has no children; measuring and laying it out at 1080x2000 px binds
        // the rows that fit.
        if (rows.getWidth() == 0) {
            rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            rows.layout(0, 0, 1080, 2000);
        }
        // Only attached children are searched, so a row outside that area raises the
        // AssertionError.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (findByText(rows.getChildAt(i), text) != null) {
                rows.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    static List<String> subjects(EmailListActivity list) {
        return subjects(list.adapter.getItems());
    }

    static List<String> subjects(List<Email> mails) {
        List<String> subjects = new ArrayList<>();
        // A null list gives an empty result instead of failing.
        if (mails != null) {
            for (Email mail : mails) subjects.add(mail.Subject);
        }
        return subjects;
    }

    /** Swipes the row of that subject open and taps the menu item. */
    static void swipeMenu(SwipeRecyclerView rows, String subject, String item) {
        // position stays -1 if no visible row shows the subject; with several matches, the last
        // one wins.
        int position = -1;
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (findByText(rows.getChildAt(i), subject) != null) position = rows.getChildAdapterPosition(rows.getChildAt(i));
        }
        // Idling lets the menu finish opening before the tap goes to the parent of the menu text.
        rows.smoothOpenRightMenu(position);
        shadowOf(Looper.getMainLooper()).idle();
        ((View) findByText(rows.findViewHolderForAdapterPosition(position).itemView, item).getParent()).performClick();
    }

    static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    static List<String> names(ContactsTagEditView field) {
        List<String> names = new ArrayList<>();
        for (ContactPeople people : field.getObjects()) names.add(people.name);
        return names;
    }

    static View sendButton(EditEmailActivity edit) {
        return findByText(edit.findViewById(R.id.title_bar), edit.getString(R.string.oa_email_send));
    }

    static int rowOf(List<Email> mails, String subject) {
        for (int i = 0; i < mails.size(); i++) {
            // Matches the exact subject, so RE: and FW: copies are told apart from their
            // originals.
            if (subject.equals(mails.get(i).Subject)) return i;
        }
        throw new AssertionError("no mail " + subject);
    }

    static List<String> texts(Activity activity) {
        return AppLauncher.visibleTexts(activity.getWindow().getDecorView());
    }

    static View findByText(View root, String text) {
        // contentEquals compares against any CharSequence, a Spanned included; the search is
        // depth-first and returns the first match in child order.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findByText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static Dialog latestDialog() {
        // The newest dialog shown, which after a delete or a back press is the question just
        // asked.
        return ShadowDialog.getLatestDialog();
    }
}
