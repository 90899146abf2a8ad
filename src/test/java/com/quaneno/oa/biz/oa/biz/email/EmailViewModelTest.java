package com.quaneno.oa.biz.oa.biz.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.quaneno.oa.biz.oa.api.bean.Email;
import com.quaneno.oa.biz.oa.api.bean.EmailAttachment;
import com.quaneno.oa.biz.oa.api.bean.FolderInfo;
import com.quaneno.oa.lib.common.config.AuthManager;
import com.quaneno.oa.lib.common.util.LanguageManager;
import com.quaneno.oa.lib.core.net.DownloadManager;
import com.quaneno.oa.lib.core.net.HttpClient;
import com.quaneno.oa.lib.core.net.ResultListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EmailViewModelTest {

    // Inbox > 项目 > 周报 > 归档 (four levels deep) and a top-level 已发送 folder.
    private static final String FOLDERS = "{\"code\":0,\"data\":["
            + "{\"Id\":\"inbox\",\"DisplayName\":\"收件箱\",\"FolderType\":1,\"ChildFolders\":["
            + "{\"Id\":\"p\",\"DisplayName\":\"项目\",\"FolderType\":6,\"ChildFolders\":["
            + "{\"Id\":\"w\",\"DisplayName\":\"周报\",\"FolderType\":6,\"ChildFolders\":["
            + "{\"Id\":\"a\",\"DisplayName\":\"归档\",\"FolderType\":6}]}]}]},"
            + "{\"Id\":\"sent\",\"DisplayName\":\"已发送\",\"FolderType\":3}]}";

    private final List<String> requests = new ArrayList<>();
    private Field instance;
    private Object appManager;

    /** Answers in place of the mail server and records each request as "METHOD url". */
    private final HttpClient server = new HttpClient() {
        @Override
        public void getRequest(String url, Map<String, String> params, ResultListener listener) {
            requests.add("GET " + url);
            listener.onSuccess(200, url.contains("/email/folder/list") ? FOLDERS
                    : "{\"code\":0,\"data\":{\"pageNo\":1,\"pageSize\":20,\"totalSize\":0,\"data\":[]}}");
        }

        @Override
        public void postJson(String url, Map<String, String> paramsMap, @NonNull Object paramsObj, ResultListener listener) {
            requests.add("POST " + url);
            listener.onSuccess(200, "{\"code\":0,\"data\":true}");
        }

        @Override
        public void uploadFiles(String url, HashMap<String, String> headers, HashMap<String, String> paramsMap, HashMap<String, Uri> fileUriMap, String type, ResultListener resultListener) {
            requests.add("UPLOAD " + url);
            resultListener.onError(500, "上传失败");
        }

        @Override
        public void postForm(String url, HashMap<String, String> headers, String keyname, String value, boolean autoJson, @NonNull Callback2 callback2) {
            throw new UnsupportedOperationException(url);
        }

        @Override
        public void download(String url, String dirPath, String fileName, boolean timeStampRename, @NonNull Callback2 callback2) {
            throw new UnsupportedOperationException(url);
        }

        @Override
        public void putForm(String url, HashMap<String, String> headers, HashMap<String, String> paramsMap, HashMap<String, String> rawByteArray, String type, ResultListener resultListener) {
            throw new UnsupportedOperationException(url);
        }
    };

    @Before
    public void talkToTheFakeServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AuthManager.init(app);
        LanguageManager.init(app);
        // DownloadManager is the app's one HTTP entry; here it hands the requests to the fake.
        Constructor<DownloadManager> constructor = DownloadManager.class.getDeclaredConstructor(HttpClient.class);
        constructor.setAccessible(true);
        instance = DownloadManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        appManager = instance.get(null);
        instance.set(null, constructor.newInstance(server));
    }

    @After
    public void restoreTheAppsHttpEntry() throws Exception {
        instance.set(null, appManager);
    }

    @Test
    public void foldersAreFlattenedToThreeLevelsAndTheInboxIsOpened() {
        EmailViewModel viewModel = new EmailViewModel();

        viewModel.refreshFolders();
        shadowOf(Looper.getMainLooper()).idle();

        List<String> flat = new ArrayList<>();
        for (FolderInfo folder : viewModel.folders.getValue()) {
            flat.add(folder.DisplayName + folder.mFolderLevel);
        }
        assertEquals("[收件箱0, 项目1, 周报2, 已发送0]", flat.toString());
        assertEquals("inbox", viewModel.inboxFolder.getValue().Id);
        assertTrue(requests.get(1), requests.get(1).matches("GET .*/email/list\\?.*parentFolderId=inbox.*"));
    }

    @Test
    public void sendPostsToSendAndSavePostsTheDraft() {
        EmailViewModel viewModel = new EmailViewModel();
        Email draft = new Email();
        draft.Id = "d1";

        viewModel.sendEmail(draft, 4);
        viewModel.saveEmail(draft, 4);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, requests.size());
        assertTrue(requests.get(0), requests.get(0).endsWith("/email/send"));
        assertTrue(requests.get(1), requests.get(1).endsWith("/email/draft/save"));
        assertEquals(Boolean.TRUE, viewModel.updateResult.getValue());
        assertEquals(Boolean.TRUE, viewModel.persistResult.getValue());
    }

    @Test
    public void aDraftWhoseUploadFailsKeepsItsNewAttachmentForTheNextSave() {
        EmailViewModel viewModel = new EmailViewModel();
        Email draft = new Email();
        draft.Id = "d1";
        EmailAttachment picked = new EmailAttachment();
        picked.Attach_Name = "纪要.txt";
        picked.localFile = Uri.parse("content://files/1");
        List<EmailAttachment> shown = new ArrayList<>(List.of(picked)); // the editor's list
        draft.Attachments = shown;

        viewModel.saveEmail(draft, 4);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(requests.get(0), requests.get(0).startsWith("UPLOAD "));
        assertEquals(List.of(picked), shown);
        assertEquals(List.of(picked), draft.Attachments);
    }
}
