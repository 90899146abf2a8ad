/*
 * Checks the rules beneath the news flows through the same real screens, reusing NewsJobsTest's
 * static helpers. When an attachment's name and type give nothing away, its preview must follow
 * from its content. A ZIP that cannot be unpacked must leave nothing in its cache folder. Search
 * must fetch pages of 20 until it holds the reported total. As in NewsJobsTest, each test signs in
 * from a fresh launch, and the @After hook closes the app and signs out.
 */
package com.quaneno.oa.biz.oa.biz.news;

import static com.quaneno.oa.biz.oa.biz.news.NewsJobsTest.click;
import static com.quaneno.oa.biz.oa.biz.news.NewsJobsTest.columnPage;
import static com.quaneno.oa.biz.oa.biz.news.NewsJobsTest.drag;
import static com.quaneno.oa.biz.oa.biz.news.NewsJobsTest.get;
import static com.quaneno.oa.biz.oa.biz.news.NewsJobsTest.items;
import static com.quaneno.oa.biz.oa.biz.news.NewsJobsTest.loadedUrl;
import static com.quaneno.oa.biz.oa.biz.news.NewsJobsTest.newsTab;
import static com.quaneno.oa.biz.oa.biz.news.NewsJobsTest.open;
import static com.quaneno.oa.biz.oa.biz.news.NewsJobsTest.search;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quaneno.oa.AppLauncher;
import com.quaneno.oa.biz.oa.R;
import com.quaneno.oa.biz.oa.biz.news.zip.ZIPActivity;
import com.quaneno.oa.biz.oa.user.UserCache;
import com.quaneno.oa.lib.core.cache.CacheKeyUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The rules J7 rests on: file-type sniffing, the ZIP failure clean-up, paging. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN-w360dp-h760dp-xhdpi")
public class NewsRulesTest {

    @After
    public void leaveTheApp() {
        AppLauncher.closeAll();
        UserCache.getInstance().clear(); // the next test starts with nobody signed in
    }

    @Test
    public void aFileWithoutTypeOrExtensionIsSniffedFromItsHeader() throws Exception {
        Activity home = newsTab("zhangsan");
        Activity detail = open(columnPage(home, NewsJobsTest.NOTICE), "关于开展2024年度安全生产大检查的通知");
        Activity viewer = click(detail.findViewById(R.id.rv_attachments), 3); // 检查方案扫描件: a PDF, named without extension

        // sniffed as pdf: previewed through the server, and a PDF preview has no watermark
        String page = get(loadedUrl(viewer, R.id.base_Webview));
        // This text comes from the PDF itself, so the preview served the document.
        assertTrue(page.contains("一、检查时间：3月1日至3月31日"));
        // The missing watermark markup sets the PDF preview apart from the DOCX one, which has it.
        assertFalse(page.contains("class=\"watermark\""));
    }

    @Test
    public void aZipThatCannotBeUnzippedIsDeletedAndReported() throws Exception {
        Activity home = newsTab("zhangsan");
        // This URL serves a PDF under a .zip name, so the download succeeds but unpacking fails.
        String url = "https://api.company-oa.example/mb-gateway/oa-service-api/v1/app/news/attachment?id=a1041"; // a PDF
        // Started directly with a URL and a file name, bypassing the news list.
        ZIPActivity.Companion.start(home, url, "损坏的资料.zip");
        Activity zip = AppLauncher.settle();

        assertEquals("文件预览失败", ShadowToast.getTextOfLatestToast());
        assertTrue(zip.findViewById(R.id.iv_error).isShown());
        // The cache folder is named by CacheKeyUtils.keyOf(url); after the failure, neither the
        // downloaded archive nor the folder it would unpack into remains there.
        File dir = new File(zip.getExternalCacheDir(), CacheKeyUtils.keyOf(url));
        assertFalse(new File(dir, "损坏的资料.zip").exists());
        assertFalse(new File(dir, "损坏的资料").exists());
    }

    @Test
    public void searchResultsPageByTwentyUntilTheTotal() throws Exception {
        Activity home = newsTab("zhangsan");
        NewsJobsTest.container(home).getView().findViewById(R.id.iv_search).performClick();
        Activity search = AppLauncher.settle();
        search(search, "集团");
        View root = search.getWindow().getDecorView();
        String count = ((TextView) search.findViewById(R.id.tv_result_count)).getText().toString();
        // Strips every non-digit from the count sentence, so a sentence that states 27 gives 27.
        int total = Integer.parseInt(count.replaceAll("\\D", ""));
        // A total from 21 to 40 means exactly one more page of 20 at most, so a single pull must
        // reach it.
        assertTrue(count, total > 20 && total <= 40);
        assertEquals(20, items(root).size());

        for (int i = 0; i < 2; i++) { // the second pull asks nothing more: the total is reached
            ((RecyclerView) search.findViewById(R.id.rv_news)).scrollToPosition(items(root).size() - 1);
            AppLauncher.settle();
            drag(search.findViewById(R.id.refresh_layout), -600);
            AppLauncher.settle();
            // After the first pull the list holds the total, and the second pull must leave it
            // there.
            assertEquals(total, items(root).size());
        }
    }
}
