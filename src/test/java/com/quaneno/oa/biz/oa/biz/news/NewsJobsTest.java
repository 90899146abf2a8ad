/*
 * Drives the news tab end to end through real screens: each test launches the app, signs in
 * through the login form, opens the news tab, then taps, drags and types on views. It checks
 * adapter contents, toasts and the URL each web view last loaded. The static helpers below are
 * shared with NewsRulesTest. Every helper that triggers work ends with AppLauncher.settle(), and
 * the Activity it returns is taken as the screen the step led to, so the next step acts on that
 * screen. The @After hook closes every activity and clears the user cache, so one test's sign-in
 * never carries into the next.
 */
package com.quaneno.oa.biz.oa.biz.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.quaneno.oa.AppLauncher;
import com.quaneno.oa.biz.oa.R;
import com.quaneno.oa.biz.oa.api.bean.NewsColumn;
import com.quaneno.oa.biz.oa.api.bean.NewsInfo;
import com.quaneno.oa.biz.oa.biz.news.attachment.AttachmentActivity;
import com.quaneno.oa.biz.oa.biz.news.attachment.AttachmentListActivity;
import com.quaneno.oa.biz.oa.biz.news.search.SearchNewsActivity;
import com.quaneno.oa.biz.oa.biz.news.zip.ZIPActivity;
import com.quaneno.oa.biz.oa.user.UserCache;
import com.quaneno.oa.lib.common.ui.recyclerview.adapter.BaseHeaderAdapter;
import com.quaneno.oa.lib.common.ui.web.WebActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * J7 from the app's start against the OA server stand-in: log in, home tab 1 (news), and from
 * there the columns, lists, detail with its read confirmation, attachments, ZIP viewer and search.
 * The stand-in lives once per JVM, so tests that change read or confirmation state use accounts
 * no other test reads with.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN-w360dp-h760dp-xhdpi")
public class NewsJobsTest {

    @After
    public void leaveTheApp() {
        AppLauncher.closeAll();
        UserCache.getInstance().clear(); // the next test starts with nobody signed in
    }

    /**
     * Column ids as NewsColumn.id holds them; columnPage matches against these ids, not against
     * the tab titles.
     */
    static final String NOTICE = "col-notice", GROUP = "col-group";

    @Test
    public void columnsAreTabsAndAColumnPagesWithPullToRefreshAndLoadMore() throws Exception {
        Activity home = newsTab("zhangsan");
        ViewPager pager = container(home).getView().findViewById(R.id.container);
        // Four columns come back for this account, so the pager holds four pages; the title at
        // index 1 also pins the order the columns arrive in.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("集团新闻", pager.getAdapter().getPageTitle(1));

        View page = columnPage(home, GROUP);
        // A column's first load holds 30 news; the list is scrolled to its last item, index 29,
        // before the drag, so the pull reaches the footer.
        assertEquals(30, items(page).size());
        ((RecyclerView) page.findViewById(R.id.rv_news)).scrollToPosition(29);
        AppLauncher.settle();
        drag(page.findViewById(R.id.refresh_layout), -600); // pull up at the end: page 2
        AppLauncher.settle();
        // Page 2 adds 5, 30 + 5 = 35, fewer than a full page; the next drag shows that no further
        // page is fetched.
        assertEquals(35, items(page).size());
        drag(page.findViewById(R.id.refresh_layout), -600); // the last page was reached: nothing more is asked
        AppLauncher.settle();
        assertEquals(35, items(page).size());
        ((RecyclerView) page.findViewById(R.id.rv_news)).scrollToPosition(0);
        AppLauncher.settle();
        drag(page.findViewById(R.id.refresh_layout), 600); // pull down at the top: page 1 again
        AppLauncher.settle();
        // Back to 30 after 35: a refresh replaces the list with page 1 instead of appending to it.
        assertEquals(30, items(page).size());
    }

    @Test
    public void theFilterKeepsTheNewsTheUserStillHasToRead() throws Exception {
        Activity home = newsTab("lisi");
        NewsContainerFragment news = container(home);
        // Before the filter, the notice column lists all 6 of its news for this account.
        assertEquals(6, items(columnPage(home, NOTICE)).size());

        ImageView filter = news.getView().findViewById(R.id.iv_filter);
        filter.performClick();
        AppLauncher.settle();

        // The Robolectric shadow reports which resource the drawable was made from, which proves
        // the icon switched to its selected state.
        assertEquals(R.drawable.oa_news_filter_selected, shadowOf(filter.getDrawable()).getCreatedFromResId());
        List<String> titles = titles(columnPage(home, NOTICE));
        assertTrue(titles.contains("员工考勤管理制度（2024年修订）")); // read, but its confirmation is still asked
        assertFalse(titles.contains("2024年春节放假安排")); // read
        // From 6 to 5: only the news that is read and needs no confirmation drops out.
        assertEquals(5, titles.size());
    }

    @Test
    public void whenTheColumnsFailTheErrorViewRetries() throws Exception {
        // launch(true) yields the login screen, since its result goes straight into logIn.
        Activity login = AppLauncher.launch(true);
        // A first start: no columns cached yet (the app's singletons outlive a Robolectric test).
        UserCache.getInstance().setNewsColumns(new ArrayList<>());
        get("http://localhost/stub/news/fail?path=/mb-gateway/oa-service-api/v1/app/news/allColumns&times=1");
        // The failure is armed before sign-in, so the next columns request fails; times=1 limits
        // it to that one request, which is why the reload below succeeds.
        Activity home = logIn(login, "wangwu");
        home.findViewById(R.id.layout_tab_news).performClick();
        AppLauncher.settle();
        View tab = container(home).getView();
        // With an empty column cache there is nothing to fall back on, so the failed request
        // leaves the error view showing.
        assertTrue(tab.findViewById(R.id.ll_error).isShown());

        tab.findViewById(R.id.tv_reload).performClick();
        AppLauncher.settle();

        assertFalse(tab.findViewById(R.id.ll_error).isShown());
        // The retry hides the error and builds all four column pages.
        assertEquals(4, ((ViewPager) tab.findViewById(R.id.container)).getAdapter().getCount());
    }

    @Test
    public void severalAttachmentsOpenTheDetailWhoseConfirmBarSigns() throws Exception {
        Activity home = newsTab("wangwu");
        Activity detail = open(columnPage(home, NOTICE), "关于开展2024年度安全生产大检查的通知");
        // A news with several attachments opens the attachment list instead of a single viewer.
        assertEquals(AttachmentListActivity.class, detail.getClass());
        assertEquals(4, ((RecyclerView) detail.findViewById(R.id.rv_attachments)).getAdapter().getItemCount());
        assertTrue(AppLauncher.visibleTexts(detail.getWindow().getDecorView()).contains("检查记录表.docx"));
        // The confirm bar shows because this account has not yet signed for this notice.
        assertTrue(detail.findViewById(R.id.layout_confirm_signed).isShown());

        detail.findViewById(R.id.tv_confirm).performClick();
        AppLauncher.settle();

        assertEquals("签收成功", ShadowToast.getTextOfLatestToast());
        assertFalse(detail.findViewById(R.id.layout_confirm_signed).isShown());
        detail.finish();
        // Reopened from the list after finish(), the detail loads its state again, so a hidden bar
        // proves the sign-off was kept, not just hidden on screen.
        detail = open(columnPage(home, NOTICE), "关于开展2024年度安全生产大检查的通知");
        assertFalse(detail.findViewById(R.id.layout_confirm_signed).isShown()); // the server keeps it
    }

    @Test
    public void aSingleOfficeAttachmentIsPreviewedThroughTheServer() throws Exception {
        Activity home = newsTab("zhangsan");
        Activity viewer = open(columnPage(home, NOTICE), "员工考勤管理制度（2024年修订）");
        // With a single attachment the news opens that attachment's viewer directly.
        assertEquals(AttachmentActivity.class, viewer.getClass());
        assertTrue(viewer.findViewById(R.id.layout_confirm_signed).isShown());

        // Office files are not rendered on the device; the viewer loads a server preview URL for
        // the attachment id.
        String url = loadedUrl(viewer, R.id.base_Webview);
        assertTrue(url, url.startsWith("https://api.company-oa.example/mb-gateway/oa-service-api/v1/app/preview/view?id="));
        // Fetching that URL returns what the web view would render.
        String page = get(url);
        assertTrue(page.contains("第二条 工作时间为周一至周五 9:00-18:00。"));
        assertTrue(page.contains("张三 E10001")); // a DOCX is previewed with the watermark
    }

    @Test
    public void anAttachmentWithoutATypeIsSniffedAndItsImageShownInTheWebView() throws Exception {
        Activity home = newsTab("zhangsan");
        Activity detail = open(columnPage(home, NOTICE), "关于开展2024年度安全生产大检查的通知");
        Activity viewer = click(detail.findViewById(R.id.rv_attachments), 2); // 现场检查照片: no extension, no type

        String url = loadedUrl(viewer, R.id.base_Webview);
        // With neither extension nor type, the file was downloaded and identified as PNG by its
        // content, then shown from local storage under a .png name.
        assertTrue(url, url.startsWith("file://") && url.endsWith("/现场检查照片.png"));
        // Dropping the scheme leaves a filesystem path, and the file must really exist there.
        assertTrue(new File(url.substring("file://".length())).isFile());
    }

    @Test
    public void aZipIsDownloadedUnzippedAndListedAndANestedZipIsRefused() throws Exception {
        Activity home = newsTab("zhangsan");
        Activity zip = open(columnPage(home, NOTICE), "2023年度优秀员工评选材料汇编");
        // A ZIP attachment opens the ZIP viewer, which lists the unpacked top level: a folder, a
        // text file, a PDF and a nested zip.
        assertEquals(ZIPActivity.class, zip.getClass());
        RecyclerView files = zip.findViewById(R.id.rv_files);
        List<String> names = fileNames(files);
        assertEquals(4, names.size());
        assertTrue(names.containsAll(List.of("颁奖照片", "评选说明.txt", "获奖名单.pdf", "往年材料.zip")));

        click(files, names.indexOf("往年材料.zip"));
        // A zip inside the zip is refused with a toast instead of being unpacked.
        assertEquals("不支持二次解压", ShadowToast.getTextOfLatestToast());

        click(files, names.indexOf("颁奖照片"));
        // Tapping a folder shows its contents in the same list.
        assertEquals(List.of("合影.png"), fileNames(files));
        zip.onBackPressed();
        AppLauncher.settle();
        // Back climbs to the top level instead of closing the viewer, as the four entries show.
        assertEquals(4, fileNames(files).size());
    }

    @Test
    public void aNewsWithTextOpensItsH5Page() throws Exception {
        Activity home = newsTab("zhangsan");
        View page = columnPage(home, GROUP);
        // Read before the click, so the expected URL and title come from the very item the click
        // opens.
        NewsInfo first = (NewsInfo) items(page).get(0);
        Activity web = click(page.findViewById(R.id.rv_news), 0);

        assertEquals(WebActivity.class, web.getClass());
        // A news with body text opens its H5 page, addressed by the news id.
        assertEquals("https://m.company-oa.example/news/" + first.id, loadedUrl(web, R.id.web_view));
        // The page served at that address carries the item's title.
        assertTrue(get("https://m.company-oa.example/news/" + first.id).contains(first.title));
    }

    @Test
    public void searchListsTheNewsOfAKeywordWithTheirCount() throws Exception {
        Activity home = newsTab("zhangsan");
        container(home).getView().findViewById(R.id.iv_search).performClick();
        // settle() hands back the activity the tap opened.
        Activity search = AppLauncher.settle();
        assertEquals(SearchNewsActivity.class, search.getClass());

        search(search, "安全");
        // The count sentence reflects the server's total for the keyword, here 5.
        assertEquals("共找到5条相关新闻", ((TextView) search.findViewById(R.id.tv_result_count)).getText().toString());
        assertTrue(titles(search.getWindow().getDecorView()).contains("关于开展2024年度安全生产大检查的通知"));

        search(search, ""); // an empty keyword is ignored: the results stay
        assertEquals(5, items(search.getWindow().getDecorView()).size());
    }

    // ---- steps a user takes

    /** The app from its start, logged in as that account through the login screen, on home tab 1. */
    static Activity newsTab(String account) throws Exception {
        // Each call launches afresh, so a test never depends on the screens another test left.
        Activity home = logIn(AppLauncher.launch(true), account);
        home.findViewById(R.id.layout_tab_news).performClick();
        return AppLauncher.settle();
    }

    /**
     * Fills the account and the shared password, taps login and returns whatever settle() yields,
     * the home screen when the login succeeds.
     */
    static Activity logIn(Activity login, String account) throws Exception {
        ((EditText) login.findViewById(R.id.et_account)).setText(account);
        ((EditText) login.findViewById(R.id.et_password)).setText("123456");
        login.findViewById(R.id.tv_login).performClick();
        return AppLauncher.settle();
    }

    static NewsContainerFragment container(Activity home) {
        // Found by tag in the home activity's fragment manager; the cast requires home to be a
        // FragmentActivity.
        return (NewsContainerFragment) ((FragmentActivity) home).getSupportFragmentManager().findFragmentByTag("home_fragment_news");
    }

    /** Taps the column's tab and returns its page. */
    static View columnPage(Activity home, String columnId) throws Exception {
        NewsContainerFragment news = container(home);
        for (int i = 0; i < news.getColumns().size(); i++) {
            // Selects the matching page without smooth scrolling, so a single settle completes the
            // switch; an id that matches no column leaves the pager as it was and ends in the
            // AssertionError below.
            if (news.getColumns().get(i).id.equals(columnId)) ((ViewPager) news.getView().findViewById(R.id.container)).setCurrentItem(i, false);
        }
        AppLauncher.settle();
        // The pager can keep neighbouring pages alive, so the page returned must be the resumed
        // one; each page fragment carries its NewsColumn in the "column" argument.
        for (Fragment f : news.getChildFragmentManager().getFragments()) {
            NewsColumn column = (NewsColumn) f.getArguments().getSerializable("column");
            if (f.isResumed() && column.id.equals(columnId)) return f.getView();
        }
        throw new AssertionError("no page for " + columnId);
    }

    /** Opens the news of that title in the page's list. */
    static Activity open(View page, String title) throws Exception {
        // A title missing from the list gives indexOf -1, and click then finds no view holder for
        // that position.
        return click(page.findViewById(R.id.rv_news), titles(page).indexOf(title));
    }

    static Activity click(RecyclerView list, int position) throws Exception {
        // Scrolling first gives the item a bound view holder; an item far off screen would have
        // none, and the tap would throw.
        list.scrollToPosition(position);
        AppLauncher.settle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // The returned activity is the one the tap opened, or the current one if the tap opened
        // nothing.
        return AppLauncher.settle();
    }

    /** A finger drag over the view: up (negative) pulls the footer, down pulls the header. */
    static void drag(View view, int dy) {
        // Down at the centre, five moves each a fifth further, then up at the full distance, 10 ms
        // apart on one down time; dy = -600 moves through -120, -240, -360, -480 and -600.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int k = 1; k <= 5; k++) view.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 10, MotionEvent.ACTION_MOVE, x, y + dy * k / 5f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    static void search(Activity search, String keyword) throws Exception {
        EditText field = search.findViewById(R.id.et_search);
        field.setText(keyword);
        // Fires the keyboard's search action as the IME would, so the field's editor-action
        // listener runs the search.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppLauncher.settle();
    }

    // ---- what the user sees

    static List<?> items(View page) {
        // Reads the adapter's data, not the drawn rows, so items off screen count too; both column
        // pages and the search screen use rv_news with a BaseHeaderAdapter.
        return ((BaseHeaderAdapter<?>) ((RecyclerView) page.findViewById(R.id.rv_news)).getAdapter()).getItems();
    }

    static List<String> titles(View page) {
        List<String> titles = new ArrayList<>();
        // Every item is cast to NewsInfo, so any other type in the adapter throws.
        for (Object o : items(page)) titles.add(((NewsInfo) o).title);
        return titles;
    }

    static List<String> fileNames(RecyclerView files) {
        List<String> names = new ArrayList<>();
        // The ZIP list holds File objects, and they are compared by name alone, folders and files
        // alike.
        for (Object o : ((BaseHeaderAdapter<?>) files.getAdapter()).getItems()) names.add(((File) o).getName());
        return names;
    }

    static String loadedUrl(Activity activity, int webViewId) {
        // The web view wraps a platform WebView, reached through getView(); its Robolectric shadow
        // remembers the last URL it was given.
        com.tencent.smtt.sdk.WebView web = activity.findViewById(webViewId);
        // Fails the test if the web view is hidden, even when a URL was loaded.
        assertTrue(web.isShown());
        return shadowOf((android.webkit.WebView) web.getView()).getLastLoadedUrl();
    }

    /** GET from the stand-in, as a browser would (the host names resolve to it). */
    static String get(String url) throws Exception {
        // NO_PROXY keeps any system proxy out of the request.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection(java.net.Proxy.NO_PROXY);
        try (InputStream in = c.getInputStream()) {
            // The body is read whole as UTF-8; an error status makes getInputStream throw, which
            // fails the test.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
