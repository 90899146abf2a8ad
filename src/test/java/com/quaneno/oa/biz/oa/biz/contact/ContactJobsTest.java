/*
 * Runs the contact jobs from login through the real screens against OaServer: walking the
 * organisation tree, a contact's card, search, the contact picker for mail, schedule and web
 * callers, and the address-book sync into the local database. Static helpers find shown views by
 * text or id, tap the nearest clickable ancestor, type into search fields and hand a picker's
 * result back to its caller. Each helper that acts ends with AppLauncher.settle, so the next step
 * sees the activity in front. OaServer and ContactDatabaseManager outlive a test, so closeApp
 * closes the database and the j29 cases undo their server changes.
 */
package com.quaneno.oa.biz.oa.biz.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.quaneno.oa.AppLauncher;
import com.quaneno.oa.biz.oa.R;
import com.quaneno.oa.biz.oa.biz.contact.database.ContactDatabaseManager;
import com.quaneno.oa.biz.oa.biz.contact.search.ContactSearchActivity;
import com.quaneno.oa.biz.oa.biz.contact.select.ContactSelectActivity;
import com.quaneno.oa.biz.oa.biz.email.EditEmailActivity;
import com.quaneno.oa.biz.oa.biz.schedule.ScheduleAddActivity;
import com.quaneno.oa.biz.oa.router.OaService;
import com.quaneno.oa.biz.oa.widget.emailtag.ContactsTagEditView;
import com.quaneno.oa.lib.common.api.bean.Contact;
import com.quaneno.oa.lib.common.api.bean.ContactPeople;
import com.quaneno.oa.lib.common.api.bean.ContactSelectResult;
import com.quaneno.oa.lib.common.ui.widgets.watermask.TiledTextDrawable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * J8 (contact tree, detail, search), J9 (the contact picker) and J29 (address-book sync), from the
 * app's start against the OA server stand-in, through the screens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN-w360dp-h760dp-xhdpi")
public class ContactJobsTest {

    @After
    public void closeApp() {
        // Closes the screens first, so none is left using the database that is closed next.
        AppLauncher.closeAll();
        // The manager is a process-wide singleton; the next test's app has a new files directory.
        ContactDatabaseManager.getInstance().closeDatabase();
    }

    /** The launcher, then the login screen as a user fills it: home comes up. */
    static Activity logIn() throws Exception {
        // Returns whatever is in front after settle; callers rely on it being home.
        Activity login = AppLauncher.launch(true);
        ((EditText) login.findViewById(R.id.et_account)).setText("zhangsan");
        ((EditText) login.findViewById(R.id.et_password)).setText("123456");
        login.findViewById(R.id.tv_login).performClick();
        return AppLauncher.settle();
    }

    /** Home tab 3, the contact tree. */
    static Activity contactsTab() throws Exception {
        Activity home = logIn();
        // The contact tab's button; settle returns the activity in front, showing that tab.
        home.findViewById(R.id.layout_tab_contact).performClick();
        return AppLauncher.settle();
    }

    static List<String> texts(Activity a) {
        // All texts AppLauncher finds visible under the whole window, used for the containsAll and
        // contains checks.
        return AppLauncher.visibleTexts(a.getWindow().getDecorView());
    }

    /** Taps the shown text (the nearest clickable view holding it); false when nothing shows it. */
    static boolean tap(View root, String text) {
        // Collects every shown TextView whose text equals the given one. For each match it climbs
        // the parents to the first view with a click listener and clicks it; the first match with
        // such an ancestor wins.
        List<TextView> all = new ArrayList<>();
        findAll(root, text, all);
        for (TextView tv : all) {
            View v = tv;
            // A parent that is not a View, such as the view root, ends the climb with null.
            while (v != null && !v.hasOnClickListeners()) {
                v = v.getParent() instanceof View ? (View) v.getParent() : null;
            }
            if (v != null) {
                v.performClick();
                return true;
            }
        }
        // Matches left over here means none had a clickable ancestor, which fails the test; false
        // is returned only when nothing shows the text.
        assertTrue("nothing to tap holds " + text, all.isEmpty());
        return false;
    }

    static Activity tap(Activity a, String text) throws Exception {
        // On failure the message lists all shown texts, so the log shows what the screen held
        // instead.
        assertTrue(text + " not shown in " + texts(a), tap(a.getWindow().getDecorView(), text));
        return AppLauncher.settle();
    }

    /**
     * First shown TextView with exactly that text in depth-first order, or null when there is
     * none.
     */
    static TextView find(View view, String text) {
        List<TextView> all = new ArrayList<>();
        findAll(view, text, all);
        return all.isEmpty() ? null : all.get(0);
    }

    /**
     * Depth-first walk that skips a hidden view together with everything under it, since isShown
     * is false when the view or any ancestor is not visible. contentEquals compares characters
     * only, so styled text still matches.
     */
    static void findAll(View view, String text, List<TextView> found) {
        if (!view.isShown()) return;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) found.add((TextView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                findAll(((ViewGroup) view).getChildAt(i), text, found);
            }
        }
    }

    /** The shown view with that id (a hidden tab's views have the same ids). */
    static View shown(View view, int id) {
        // Returns the first match in depth-first order; where two shown views share an id, the
        // earlier child wins.
        if (!view.isShown()) return null;
        if (view.getId() == id) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shown(((ViewGroup) view).getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The first shown EditText under a view (a search field's input). */
    static EditText input(View view) {
        // Lets search reach the EditText inside a search bar whatever the bar's own layout,
        // skipping hidden branches as the other finders do.
        if (!view.isShown()) return null;
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = input(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Types into a field and presses the keyboard's search key. */
    static Activity search(View field, String text) throws Exception {
        EditText edit = input(field);
        edit.setText(text);
        // Calls onEditorAction directly with the search action; TextView passes it to the field's
        // editor-action listener, as a keyboard's search key would.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return AppLauncher.settle();
    }

    /**
     * Taps the picker's "完成" and hands its result to the caller, as the system does for an
     * activity started for a result; returns the caller, in front again.
     */
    static Activity complete(Activity picker, Activity caller) throws Exception {
        // Reads the caller's pending start-for-result without removing it, so its intent can go
        // back with the result below.
        ShadowActivity.IntentForResult request = shadowOf(caller).peekNextStartedActivityForResult();
        tap(picker.getWindow().getDecorView(), picker.getString(R.string.oa_complete));
        assertTrue(picker.isFinishing());
        Intent result = shadowOf(picker).getResultIntent();
        // The picker's finishing must bring the caller back to the front. Only then is the result
        // handed over with receiveResult, because Robolectric does not deliver it by itself.
        Activity front = AppLauncher.settle();
        assertEquals(caller, front);
        shadowOf(caller).receiveResult(request.intent, shadowOf(picker).getResultCode(), result);
        return AppLauncher.settle();
    }

    /** The names of the mail's receivers. */
    static List<String> names(Activity mail) {
        List<String> names = new ArrayList<>();
        // Receivers come from the tag edit view's objects, not from its visible text.
        for (ContactPeople p : ((ContactsTagEditView) mail.findViewById(R.id.et_receiver)).getObjects()) names.add(p.name);
        return names;
    }

    /** Taps crumb number index of a crumb bar. */
    static Activity tapCrumb(Activity a, TextView crumbs, int index) throws Exception {
        // Each crumb in the bar is a ClickableSpan; index counts spans from the start of the text,
        // so 0 is the root crumb.
        ClickableSpan[] spans = ((Spanned) crumbs.getText()).getSpans(0, crumbs.getText().length(), ClickableSpan.class);
        spans[index].onClick(crumbs);
        return AppLauncher.settle();
    }

    @Test
    public void j8TheTreeWalksDownAndBackUpAndAPersonOpensTheirCard() throws Exception {
        Activity home = contactsTab();
        // The tab's first level lists the top organisation, the company and its departments.
        assertTrue(texts(home).containsAll(List.of("北风企业", "人力资源部", "全能科技有限公司", "财务部", "信息技术部")));

        Activity tree = tap(home, "全能科技有限公司");
        assertEquals(ContactActivity.class, tree.getClass());
        TextView crumbs = (TextView) ((ViewGroup) tree.findViewById(R.id.et_crumb)).getChildAt(0);
        // Only the first four characters are compared, because deeper crumbs follow the root's
        // name.
        assertEquals("北风企业", crumbs.getText().toString().substring(0, 4));
        assertTrue(texts(tree).containsAll(List.of("信息技术部", "产品部")));
        // The server holds a removed department that the tree must leave out.
        assertFalse("a removed department is not listed", texts(tree).contains("市场部"));

        tree = tap(tree, "信息技术部");
        assertTrue(crumbs.getText().toString().contains("信息技术部"));
        assertTrue(texts(tree).containsAll(List.of("张三", "周九", "移动开发组")));

        // Crumb 1 is the company level: going there drops the IT department from the crumbs and
        // lists its sibling departments again.
        tree = tapCrumb(tree, crumbs, 1);
        assertFalse(crumbs.getText().toString().contains("信息技术部"));
        assertTrue(texts(tree).containsAll(List.of("信息技术部", "产品部")));
        tree = tap(tree, "信息技术部");

        Activity card = tap(tree, "周九");
        assertEquals(ContactDetailActivity.class, card.getClass());
        // The card shows the name, both numbers, the mail address, company, department and
        // position.
        assertTrue(texts(card).toString(), texts(card).containsAll(List.of("周九", "13800000007", "6007", "zhoujiu@company.example",
                "全能科技有限公司", "信息技术部", "部门经理")));
        // Three positions, one card each: the user scrolls to the last.
        ((RecyclerView) card.findViewById(R.id.rv_position)).scrollToPosition(2);
        // settle lays the list out after the scroll, so the third card's text becomes visible.
        card = AppLauncher.settle();
        assertTrue(texts(card).toString(), texts(card).contains("信息化委员会委员"));
        // The card's window sets FLAG_SECURE, which blocks screenshots, and its watermark view
        // carries a tiled text drawable.
        assertTrue((card.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        assertTrue(card.findViewById(R.id.watermask).getBackground() instanceof TiledTextDrawable);

        // Both numbers: the popup asks which one to dial.
        card.findViewById(R.id.rl_phone).performClick();
        // A PopupWindow lies outside the activity's view tree, so it is found through the shadow
        // application and searched from its content view.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        tap(popup.getContentView(), "6007");
        // Choosing a number opens the dialer with it through ACTION_DIAL rather than calling:
        // tel:6007.
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:6007", dial.getDataString());

        // Tapping the mail address opens a new mail with this person already set as receiver.
        Activity mail = tap(card, "zhoujiu@company.example");
        assertEquals(EditEmailActivity.class, mail.getClass());
        assertEquals(List.of("周九"), names(mail));
    }

    @Test
    public void j8SearchFindsByNameAndByPinyinInitialsWithACount() throws Exception {
        Activity home = contactsTab();
        // shown picks the visible search view, because the hidden tabs hold views with the same
        // id.
        shown(home.getWindow().getDecorView(), R.id.search).performClick();
        Activity search = AppLauncher.settle();
        assertEquals(ContactSearchActivity.class, search.getClass());
        View bar = search.findViewById(R.id.search_bar);

        // zs matches 张三 by the initials of its pinyin, and the count shows exactly one result.
        search = search(bar, "zs");
        assertTrue(texts(search).toString(), texts(search).contains("张三"));
        TextView count = search.findViewById(R.id.tv_result_count);
        assertEquals(search.getString(R.string.oa_search_result_count, 1), count.getText().toString());

        search = search(bar, "周");
        assertTrue(texts(search).contains("周九"));
        assertFalse(texts(search).contains("张三"));

        // With no results the count line is hidden.
        search = search(bar, "nobody");
        assertFalse(texts(search).contains("周九"));
        assertFalse(count.isShown());
    }

    @Test
    public void j9MailRecipientsArePickedFromRecentTreeSearchAndOutsideAndReturned() throws Exception {
        Activity home = logIn();
        EditEmailActivity.Companion.startNew(home);
        Activity mail = AppLauncher.settle();
        mail.findViewById(R.id.iv_add_receiver).performClick();
        Activity picker = AppLauncher.settle();
        assertEquals(ContactSelectActivity.class, picker.getClass());
        TextView count = picker.findViewById(R.id.tv_selected_tips);

        // Home: recent contacts (the company entry dropped), and the tree entry.
        assertTrue(texts(picker).toString(), texts(picker).containsAll(List.of("赵六", "李四", "孙八", "北风企业", "外部联系人")));
        // The company is reached through the tree, never listed among the recent contacts.
        assertFalse(texts(picker).contains("全能科技有限公司"));
        picker = tap(picker, "赵六");
        // A contact without a mail address can't be picked for mail: the toast names the person
        // and the count stays at one.
        picker = tap(picker, "孙八");
        assertEquals("孙八" + picker.getString(R.string.oa_no_email_cant_select), ShadowToast.getTextOfLatestToast());
        assertEquals(picker.getString(R.string.oa_contact_selected_count, 1), count.getText().toString());

        // Outside address: a wrong one is refused, a mail address is added.
        picker = tap(picker, "外部联系人");
        picker = tap(picker, picker.getString(R.string.oa_add_oa_contact_select_outer));
        // The outside-address input is a dialog fragment tagged outerInput; its view is searched
        // directly.
        View dialog = ((FragmentActivity) picker).getSupportFragmentManager().findFragmentByTag("outerInput").getView();
        ((EditText) dialog.findViewById(R.id.et_email)).setText("guest");
        dialog.findViewById(R.id.tv_confirm).performClick();
        // A text that is not a mail address shows the tip, and the dialog stays open for another
        // try.
        assertTrue(dialog.findViewById(R.id.tv_tips).isShown());
        ((EditText) dialog.findViewById(R.id.et_email)).setText("guest@example.org");
        dialog.findViewById(R.id.tv_confirm).performClick();
        picker = AppLauncher.settle();
        assertTrue(texts(picker).contains("guest@example.org"));
        // Back leaves the outside list for the picker's start, where the tree entry is tapped
        // next.
        picker.onBackPressed();

        // Tree: down to the IT department; oneself can't be picked.
        picker = tap(AppLauncher.settle(), "北风企业");
        // Taps chain: each returns the activity in front, which the next tap searches.
        picker = tap(tap(picker, "全能科技有限公司"), "信息技术部");
        // The signed-in user is listed in the tree but refused with a toast, and the count is
        // unchanged.
        picker = tap(picker, "张三");
        assertEquals("无法选择自己", ShadowToast.getTextOfLatestToast());
        picker = tap(picker, "周九");

        // Search, from the tree's search bar.
        shown(picker.findViewById(R.id.treeView), R.id.search).performClick();
        picker = search(picker.findViewById(R.id.searchView), "王");
        picker = tap(picker, "王五");
        assertEquals(picker.getString(R.string.oa_contact_selected_count, 4), count.getText().toString());

        // The selected list: 王五 is taken out again.
        picker = tap(picker, count.getText().toString());
        View list = ((FragmentActivity) picker).getSupportFragmentManager().findFragmentByTag("custom").getView();
        assertTrue(AppLauncher.visibleTexts(list).containsAll(List.of("赵六", "guest@example.org", "周九", "王五")));
        // The loop below climbs from the name to the row that is a direct child of the
        // RecyclerView, so the delete button found belongs to this entry.
        View row = find(list, "王五");
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        row.findViewById(R.id.iv_delete).performClick();
        picker = AppLauncher.settle();
        assertEquals(picker.getString(R.string.oa_contact_selected_count, 3), count.getText().toString());

        // Back in the mail screen, the three remaining picks are the receivers, in the order they
        // were picked.
        mail = complete(picker, mail);
        assertEquals(List.of("赵六", "guest@example.org", "周九"), names(mail));
    }

    @Test
    public void j9ScheduleAttendeesArePickedAndReturned() throws Exception {
        Activity home = logIn();
        ScheduleAddActivity.Companion.start(home);
        Activity schedule = AppLauncher.settle();
        schedule.findViewById(R.id.ll_people).performClick();
        Activity picker = AppLauncher.settle();
        // Oneself is an attendee already; two more from the recent contacts.
        picker = tap(tap(picker, "赵六"), "李四");

        schedule = complete(picker, schedule);
        // Three attendees: oneself plus the two picked.
        assertEquals(schedule.getString(R.string.oa_attendees_count, 3), ((TextView) schedule.findViewById(R.id.tv_people)).getText().toString());
    }

    @Test
    public void j9DepartmentsArePickedWhenTheCallerAsksForThem() throws Exception {
        Activity home = logIn();
        // As a web page's selectAddressBook asks for it: organisations may be picked.
        new OaService().selectContacts(home, "{}", true, false, 2001);
        // The call opens the picker, which starts from its own first screen, so the tree entry is
        // tapped first.
        Activity picker = tap(AppLauncher.settle(), "北风企业");
        // Tapping 财务部 twice picks it and then unpicks it, so only 人力资源部 stays, and the count
        // format gets 0 and 1.
        picker = tap(tap(tap(picker, "人力资源部"), "财务部"), "财务部");
        assertEquals(picker.getString(R.string.oa_contact_selected_count_1, 0, 1),
                ((TextView) picker.findViewById(R.id.tv_selected_tips)).getText().toString());

        tap(picker.getWindow().getDecorView(), picker.getString(R.string.oa_complete));
        // The result is read straight from the picker's result intent; no caller receives it in
        // this case.
        ContactSelectResult result = (ContactSelectResult) shadowOf(picker).getResultIntent()
                .getSerializableExtra(ContactSelectActivity.ACTIVITY_RESULT_VALUE);
        assertEquals(1, result.organizations.size());
        assertEquals("人力资源部", result.organizations.get(0).name);
        assertTrue(result.contacts.isEmpty());
    }

    @Test
    public void j9APickedDepartmentShowsTickedEachTimeItsLevelIsLoaded() throws Exception {
        Activity home = logIn();
        // the page preselects 财务部
        new OaService().selectContacts(home, "{organizations:[{id:10020,name:'财务部'}]}", true, false, 2001);
        // The page's JSON above uses unquoted keys and single quotes, and the picker still reads
        // the preselection from it.
        Activity picker = tap(AppLauncher.settle(), "北风企业");
        assertTrue(ticked(picker, "财务部"));
        // Picking 人力资源部 as well, then leaving and loading the level again, checks that ticks come
        // from the picked set rather than from rows kept from the first load.
        picker = tap(picker, "人力资源部");
        // back to the picker's start and in again: the level is loaded anew
        picker.onBackPressed();
        picker = tap(AppLauncher.settle(), "北风企业");
        assertTrue(ticked(picker, "人力资源部"));
        assertTrue(ticked(picker, "财务部"));
        assertEquals(picker.getString(R.string.oa_contact_selected_count_1, 0, 2),
                ((TextView) picker.findViewById(R.id.tv_selected_tips)).getText().toString());
    }

    /** Whether the picker's row of that department shows its tick. */
    static boolean ticked(Activity picker, String department) {
        // Starts at the department's name; the loop below climbs to the ancestor that holds the
        // checkbox, which is the department's row.
        View row = find(picker.getWindow().getDecorView(), department);
        while (row.findViewById(R.id.iv_checkbox) == null) row = (View) row.getParent();
        ImageView box = row.findViewById(R.id.iv_checkbox);
        // The resource the image was created from shows the checked state.
        return shadowOf(box.getDrawable()).getCreatedFromResId() == R.drawable.oa_checkbox_checked;
    }

    @Test
    public void j29TheStartThatSyncsARenameShowsItOnTheContactsTab() throws Exception {
        logIn();
        // A change to company node 10001 with %s as its name: first the new name, then the old one
        // restored in finally.
        String company = "{organizations:[{id:10001,parentId:'10000',path:'|1|10000|10001|',name:'%s',orgOrder:3}]}";
        post(String.format(company, "全能科技集团"));
        try {
            // a start's book, as home prepares it: the screens read from the server until the
            // changes are written
            ContactDatabaseManager manager = ContactDatabaseManager.getInstance();
            // Closing first makes prepareAddressBook start from an unopened database, as on a new
            // start.
            manager.closeDatabase();
            manager.prepareAddressBook(RuntimeEnvironment.getApplication());
            // Right after the call the book is not ready yet; it becomes ready only once settle
            // has let the sync run.
            assertFalse(manager.isDatabaseReady());
            AppLauncher.settle();
            assertTrue(manager.isDatabaseReady());

            // A new start after the sync: the contacts tab then reads the renamed company.
            AppLauncher.closeAll();
            AppLauncher.launch(true).findViewById(R.id.layout_tab_contact).performClick();
            List<String> shown = texts(AppLauncher.settle());
            assertTrue(shown.toString(), shown.contains("全能科技集团"));
            assertFalse(shown.contains("全能科技有限公司"));
        } finally {
            // the stand-in outlives the test
            post(String.format(company, "全能科技有限公司"));
        }
    }

    @Test
    public void j29TheAddressBookIsInstalledFromThePackageAndFollowsTheServersChanges() throws Exception {
        logIn();
        ContactDatabaseManager manager = ContactDatabaseManager.getInstance();
        // Logging in alone leaves the address book ready, installed from the package without a
        // separate sync step.
        assertTrue(manager.isDatabaseReady());
        // The DAO is queried through a single-thread executor rather than on the test's main
        // thread.
        ExecutorService io = Executors.newSingleThreadExecutor();
        // Two groups sit under department 10011 before the change; the change dissolves 10112,
        // leaving one.
        List<Contact> groups = io.submit(() -> manager.getDatabase().getOrganizationDao().findByParentId(10011)).get();
        assertEquals(2, groups.size());

        // On the server: a new department with a new person, 钱七 moves there, and his old group is dissolved.
        post("{organizations:[{id:10014,parentId:'10001',path:'|1|10000|10001|10014|',name:'质量部',orgOrder:4},"
                + "{id:10112,isDeleted:1}],"
                + "users:[{id:10009,name:'冯十一',email:'fengshiyi@company.example',depId:'|10014|',mainDep:10014,userOrder:50},"
                + "{id:10005,depId:'|10014|',mainDep:10014}]}");

        // The next start syncs the changes into the address book; the tree reads it.
        AppLauncher.closeAll();
        // closeAll followed by launch is a new start, which syncs the server's changes into the
        // database before the tab reads it.
        AppLauncher.launch(true).findViewById(R.id.layout_tab_contact).performClick();
        Activity tree = tap(AppLauncher.settle(), "全能科技有限公司");
        assertTrue(texts(tree).containsAll(List.of("信息技术部", "产品部", "质量部")));
        tree = tap(tree, "质量部");
        assertTrue(texts(tree).containsAll(List.of("冯十一", "钱七")));
        tree.onBackPressed();
        tree = tap(AppLauncher.settle(), "信息技术部");
        assertTrue(texts(tree).contains("移动开发组"));
        // The dissolved group is gone from the IT department, and the DAO agrees: one group is
        // left under 10011.
        assertFalse(texts(tree).contains("后台开发组"));
        assertEquals(1, io.submit(() -> manager.getDatabase().getOrganizationDao().findByParentId(10011)).get().size());
        io.shutdown();
    }

    /** The stand-in's test hook that changes the address book on the server. */
    static void post(String change) throws Exception {
        // The change hook is on the api host over plain http. A change stays on the server for
        // later requests and later tests, so callers that change the book restore it.
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.company-oa.example/stub/addressBook/change").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(change.getBytes(StandardCharsets.UTF_8));
        }
        // Any status other than 200 fails the test here, so a change that the server did not take
        // is never passed over.
        assertEquals(200, c.getResponseCode());
    }
}
