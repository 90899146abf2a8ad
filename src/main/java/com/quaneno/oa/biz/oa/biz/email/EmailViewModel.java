/*
 * Holds the email screens' state as LiveData fields and fills them from EmailApi and SearchApi
 * callbacks. Most public methods post status 15 before a request, then 16 on success or 17 with
 * the error code and message on failure, and post the payload to one result field. Saving and
 * sending share one chain: saveEmail or sendEmail may first call initDraft to get a server Id,
 * then new attachments are uploaded, then persistEmail or updateEmail sends the whole email.
 * Folder trees are flattened to three levels before posting, and refreshFolders goes on to load
 * the inbox's first page.
 */
package com.quaneno.oa.biz.oa.biz.email;

import android.net.Uri;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import com.quaneno.oa.biz.oa.api.EmailApi;
import com.quaneno.oa.biz.oa.api.EmailResponse;
import com.quaneno.oa.biz.oa.api.SearchApi;
import com.quaneno.oa.biz.oa.api.bean.Email;
import com.quaneno.oa.biz.oa.api.bean.EmailAttachment;
import com.quaneno.oa.biz.oa.api.bean.FolderInfo;
import com.quaneno.oa.lib.common.api.DefaultResponse;
import com.quaneno.oa.lib.common.api.JsonResponseCallback;
import com.quaneno.oa.lib.common.api.bean.ContactPeople;
import com.quaneno.oa.lib.common.api.bean.PageWrapper;
import com.quaneno.oa.lib.common.framework.BaseViewModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EmailViewModel extends BaseViewModel {
    //邮件列表（分页）
    public MutableLiveData<PageWrapper<Email>> emailPage = new MutableLiveData<>();
    /**
     * Ids of the emails in the last page loaded by loadEmailPage or searchEmails, in page order.
     * Each success assigns a new list, so a reference taken earlier keeps the old ids.
     */
    public ArrayList<String> emailIds = new ArrayList<>();
    //单个邮件
    MutableLiveData<Email> email = new MutableLiveData<>();
    //操作结果
    MutableLiveData<Object> operationResult = new MutableLiveData<>();
    //文件夹列表（一维展开）
    MutableLiveData<List<FolderInfo>> folders = new MutableLiveData<>();
    //收件箱
    MutableLiveData<FolderInfo> inboxFolder = new MutableLiveData<>();
    //删除邮件结果
    MutableLiveData<Boolean> emailsFlagResult = new MutableLiveData<>();
    //星标邮件
    MutableLiveData<Boolean> emailFlagResult = new MutableLiveData<>();
    /**
     * Posted by updateEmailsFlag with the server's Boolean.
     */
    MutableLiveData<Boolean> emailsStatusResult = new MutableLiveData<>();
    /**
     * setEmailStarred posts true and setEmailsStarred posts false, so the value tells which of the
     * two succeeded, not what the server answered.
     */
    MutableLiveData<Boolean> starredResult = new MutableLiveData<>();
    /**
     * Posted by persistEmail: the server's Boolean on success, false on failure.
     */
    MutableLiveData<Boolean> persistResult = new MutableLiveData<>();
    /**
     * Posted by updateEmail: the server's Boolean on success, false on failure.
     */
    MutableLiveData<Boolean> updateResult = new MutableLiveData<>();
    /**
     * Posted by moveEmails on success only.
     */
    MutableLiveData<Boolean> moveResult = new MutableLiveData<>();
    //联系人，分页
    public MutableLiveData<PageWrapper<ContactPeople>> contactPage = new MutableLiveData<>();

    /**
     * Saves a draft: attachments without a server Id are uploaded first, then the whole email is
     * saved through persistEmail.
     */
    private void uploadAttachments(Email email) {
        HashMap<String, Uri> attachments = new HashMap<>();
        final List<EmailAttachment> shown = email.Attachments;
        if (email.Attachments != null) {
            // A copy: the editor's list keeps the new attachments, and gets them back if the
            // upload fails, so the next save uploads them again.
            email.Attachments = new ArrayList<>(email.Attachments);
            // Walks backward so that a removal never shifts an index not yet visited. Example: [A
            // with an Id, B and C without] leaves [A] in the copy and a map of B's and C's local
            // files keyed by Attach_Name. Two new files with the same name give one map entry, and
            // the one nearer the front wins because it is put last.
            for (int i = email.Attachments.size() - 1; i >= 0; i--) {
                EmailAttachment attachment = email.Attachments.get(i);
                if (TextUtils.isEmpty(attachment.Id)) {
                    attachments.put(attachment.Attach_Name, attachment.localFile);
                    email.Attachments.remove(attachment);
                }
            }
        }
        // Nothing new to upload, a null attachment list included, so the draft is saved at once.
        if (attachments.size() == 0) {
            persistEmail(email);
            return;
        }
        //先上传附件
        EmailApi.getInstance().uploadAttachments(email.Id, attachments, new JsonResponseCallback<EmailResponse<List<EmailAttachment>>, List<EmailAttachment>>() {
            @Override
            public void onError(int code, String error) {
                // On upload failure persistResult is never posted.
                email.Attachments = shown;
                postStatusDetail(17, code, error);
            }
            @Override
            public void onSuccess(List<EmailAttachment> list) {
                if (email.Attachments == null) {
                    email.Attachments = new ArrayList<>();
                }
                // Uploaded entries go after the attachments that already had an Id, so the example
                // ends as A followed by the server's entries before saving.
                email.Attachments.addAll(list);
                persistEmail(email);
            }
        });
    }

    /**
     * Loads one email through getEmailInfo into email; fetchEmail fills the same field through
     * editDraft.
     */
    public void loadEmail(String id) {
        postStatus(15);
        EmailApi.getInstance().getEmailInfo(id, new JsonResponseCallback<DefaultResponse<Email>, Email>() {
            @Override
            public void onError(int code, String error) {
                postStatusDetail(17, code, error);
            }
            @Override
            public void onSuccess(Email item) {
                postStatus(16);
                email.postValue(item);
            }
        });
    }
    /**
     * Loads folders, posts the flat list, then loads the inbox. A null or empty reply, or one with
     * no inbox, posts status 17 with code 4 instead.
     */
    public void refreshFolders() {
        postStatus(15);
        EmailApi.getInstance().listFolders(new JsonResponseCallback<DefaultResponse<List<FolderInfo>>, List<FolderInfo>>() {
            @Override
            public void onSuccess(List<FolderInfo> list) {
                if (list != null && list.size() > 0) {
                    // flattenFolders clears ChildFolders on these same objects, but list still
                    // holds only the top level, so the inbox search below checks top-level folders
                    // only.
                    folders.postValue(flattenFolders(list));
                    for (FolderInfo folderInfo : list) {
                        if (folderInfo.isInbox()) {
                            inboxFolder.postValue(folderInfo);
                            // The first inbox found gets page 1 with no read or starred filter.
                            // The return keeps the not-found status below from being posted.
                            loadEmailPage(1, folderInfo.Id, null, null);
                            return;
                        }
                    }
                    postStatusDetail(17, 4, "没找到收件箱");
                } else
                    postStatusDetail(17, 4, "没找到文件夹");
            }
            @Override
            public void onError(int code, String error) {
                postStatusDetail(17, code, error);
            }
        });
    }
    /**
     * Requests 20 emails per page and passes read and starred through as given. It posts no status
     * 15 itself; when called from refreshFolders, the 15 posted there covers it.
     */
    public void loadEmailPage(int pageIndex, String folderId, Boolean read, Boolean starred) {
        EmailApi.getInstance().listEmails(pageIndex, 20, folderId, read, starred, new JsonResponseCallback<DefaultResponse<PageWrapper<Email>>, PageWrapper<Email>>() {
            @Override
            public void onError(int code, String error) {
                postStatusDetail(17, code, error);
            }
            @Override
            public void onSuccess(PageWrapper<Email> emailPageWrapper) {
                postStatus(16);
                // Rebuilt on every success. A null wrapper or null data leaves it empty while the
                // wrapper is still posted.
                emailIds = new ArrayList<>();
                if (emailPageWrapper != null && emailPageWrapper.data != null) {
                    for (int i = 0; i < emailPageWrapper.data.size(); i++) {
                        emailIds.add(emailPageWrapper.data.get(i).Id);
                    }
                }
                emailPage.postValue(emailPageWrapper);
            }
        });
    }
    /**
     * Same steps as uploadAttachments, but the email ends in updateEmail and updateResult instead
     * of persistEmail and persistResult.
     */
    private void uploadAttachmentsAndUpdate(Email email) {
        HashMap<String, Uri> attachments = new HashMap<>();
        final List<EmailAttachment> shown = email.Attachments;
        if (email.Attachments != null) {
            // A copy: the editor's attachment adapter shows the old list and hears of no change to
            // it; the email gets that list back if the upload fails.
            email.Attachments = new ArrayList<>(email.Attachments);
            for (int i = email.Attachments.size() - 1; i >= 0; i--) {
                EmailAttachment attachment = email.Attachments.get(i);
                if (TextUtils.isEmpty(attachment.Id)) {
                    attachments.put(attachment.Attach_Name, attachment.localFile);
                    email.Attachments.remove(attachment);
                }
            }
        }
        if (attachments.size() == 0) {
            updateEmail(email);
            return;
        }
        //先上传附件
        EmailApi.getInstance().uploadAttachments(email.Id, attachments, new JsonResponseCallback<EmailResponse<List<EmailAttachment>>, List<EmailAttachment>>() {
            @Override
            public void onError(int code, String error) {
                email.Attachments = shown;
                postStatusDetail(17, code, error);
            }
            @Override
            public void onSuccess(List<EmailAttachment> list) {
                if (email.Attachments == null) {
                    email.Attachments = new ArrayList<>();
                }
                email.Attachments.addAll(list);
                updateEmail(email);
            }
        });
    }

    /**
     * Writes to the same emailPage and emailIds as loadEmailPage, so a search page replaces the
     * folder page; 20 results per page.
     */
    public void searchEmails(String key, String folderId, int pageIndex) {
        postStatus(15);
        EmailApi.getInstance().searchEmails(key, folderId, pageIndex, 20, new JsonResponseCallback<DefaultResponse<PageWrapper<Email>>, PageWrapper<Email>>() {
            @Override
            public void onError(int code, String error) {
                postStatusDetail(17, code, error);
            }
            @Override
            public void onSuccess(PageWrapper<Email> emailPageWrapper) {
                postStatus(16);
                emailIds = new ArrayList<>();
                if (emailPageWrapper != null && emailPageWrapper.data != null) {
                    for (int i = 0; i < emailPageWrapper.data.size(); i++) {
                        emailIds.add(emailPageWrapper.data.get(i).Id);
                    }
                }

                emailPage.postValue(emailPageWrapper);
            }
        });
    }

    /**
     * Refreshes folders without posting any status. Errors and empty replies leave folders as it
     * was.
     */
    public void loadFoldersSilently() {
        EmailApi.getInstance().listFolders(new JsonResponseCallback<DefaultResponse<List<FolderInfo>>, List<FolderInfo>>() {
            @Override
            public void onSuccess(List<FolderInfo> list) {
                if (list != null && list.size() > 0) {
                    folders.postValue(flattenFolders(list));
                }
            }
            @Override
            public void onError(int code, String error) {

            }
        });
    }
    /**
     * Calls EmailApi.setEmailStarred for one id and posts the server's Boolean to emailFlagResult.
     */
    public void updateEmailFlag(String id, Integer flag) {
        postStatus(15);
        EmailApi.getInstance().setEmailStarred(id, flag, new JsonResponseCallback<DefaultResponse<Boolean>, Boolean>() {
            @Override
            public void onSuccess(Boolean bool) {
                emailFlagResult.postValue(bool);
                postStatus(16);
            }

            @Override
            public void onError(int code, String error) {
                postStatusDetail(17, code, error);
            }
        });
    }
    /**
     * Sends action to answerMeetingInvite. Each success posts a new Object, so observers get a
     * distinct value every time.
     */
    public void performEmailAction(String id, int action) {
        postStatus(15);
        EmailApi.getInstance().answerMeetingInvite(id, action, new JsonResponseCallback<DefaultResponse<Object>, Object>() {
            @Override
            public void onSuccess(Object item) {
                postStatus(16);
                operationResult.postValue(new Object());
            }

            @Override
            public void onError(int code, String error) {
                postStatusDetail(17, code, error);
            }
        });
    }
    /**
     * Batch form of updateEmailFlag through setEmailsStarred. The result goes to
     * emailsStatusResult, not emailFlagResult.
     */
    public void updateEmailsFlag(List<String> ids, Integer flag) {
        postStatus(15);
        EmailApi.getInstance().setEmailsStarred(ids, flag, new JsonResponseCallback<DefaultResponse<Boolean>, Boolean>() {
            @Override
            public void onError(int code, String error) {
                postStatusDetail(17, code, error);
            }
            @Override
            public void onSuccess(Boolean bool) {
                emailsStatusResult.postValue(bool);
                postStatus(16);
            }
        });
    }
    /**
     * Posts status 16 before the emptiness check, so an empty reply ends loading without changing
     * folders.
     */
    public void loadFolders() {
        postStatus(15);
        EmailApi.getInstance().listFolders(new JsonResponseCallback<DefaultResponse<List<FolderInfo>>, List<FolderInfo>>() {
            @Override
            public void onError(int code, String error) {
                postStatusDetail(17, code, error);
            }
            @Override
            public void onSuccess(List<FolderInfo> list) {
                postStatus(16);
                if (list != null && list.size() > 0) {
                    folders.postValue(flattenFolders(list));
                }
            }
        });
    }
    /**
     * Last step of sendEmail: the whole email, with its uploaded attachments, goes to
     * EmailApi.sendEmail. Only this step posts updateResult; an initDraft or upload failure posts
     * status 17 alone.
     */
    private void updateEmail(Email email) {
        EmailApi.getInstance().sendEmail(email, new JsonResponseCallback<DefaultResponse<Boolean>, Boolean>() {
            @Override
            public void onError(int code, String error) {
                postStatusDetail(17, code, error);
                updateResult.postValue(false);
            }
            @Override
            public void onSuccess(Boolean aBoolean) {
                postStatus(16);
                updateResult.postValue(aBoolean);
            }
        });
    }
    /**
     * Wraps one id in a list and reuses setEmailsFlag, so the result arrives on emailsFlagResult.
     */
    public void setEmailFlag(String id, Integer flag) {
        List<String> list = new ArrayList<>();
               list.add(id);
        setEmailsFlag(list, flag);
    }
    /**
     * With priority 4 the email's current Id is used as is. Any other priority first calls
     * initDraft, and the returned Id replaces email.Id before attachments are uploaded under it.
     */
    public void sendEmail(Email email, int priority) {
        postStatus(15);
        if (priority == 4) {
            uploadAttachmentsAndUpdate(email);
        } else {
            EmailApi.getInstance().initDraft(email.Id, priority, new JsonResponseCallback<DefaultResponse<Email>, Email>() {
                @Override
                public void onError(int code, String error) {
                    postStatusDetail(17, code, error);
                }
                @Override
                public void onSuccess(Email emailBack) {
                    email.Id = emailBack.Id;
                    uploadAttachmentsAndUpdate(email);
                }
            });
        }
    }

    /**
     * Passes ids and flag to deleteEmails and posts the server's Boolean to emailsFlagResult.
     */
    public void setEmailsFlag(List<String> ids, Integer flag) {
        postStatus(15);
        EmailApi.getInstance().deleteEmails(ids, flag, new JsonResponseCallback<DefaultResponse<Boolean>, Boolean>() {
            @Override
            public void onError(int code, String error) {
                postStatusDetail(17, code, error);
            }
            @Override
            public void onSuccess(Boolean bool) {
                emailsFlagResult.postValue(bool);
                postStatus(16);
            }
        });
    }
    /**
     * An empty or null key returns at once, with no request and no status.
     */
    public void loadContactPeople(String key, int pageIndex) {
        if (TextUtils.isEmpty(key))
            return;
        new SearchApi().searchAddressBook(pageIndex, 20, key, new JsonResponseCallback<DefaultResponse<PageWrapper<ContactPeople>>, PageWrapper<ContactPeople>>() {
            @Override
            public void onError(int code, String error) {
                postStatusDetail(17, code, error);
            }
            @Override
            public void onSuccess(PageWrapper<ContactPeople> contactPeoplePageWrapper) {
                postStatus(16);
                if (contactPeoplePageWrapper != null && contactPeoplePageWrapper.data != null) {
                    for (ContactPeople people : contactPeoplePageWrapper.data) {
                        // initMainPosition runs on each person before the page is posted, so
                        // observers get every item already set up.
                        people.initMainPosition();
                    }
                }
                contactPage.postValue(contactPeoplePageWrapper);
            }
        });
    }
    /**
     * Calls markEmailsRead with a one-element list and posts true to starredResult.
     */
    public void setEmailStarred(String id, boolean bool) {
        postStatus(15);
        List<String> ids = new ArrayList<>();
               ids.add(id);
        EmailApi.getInstance().markEmailsRead(ids, bool, new JsonResponseCallback<DefaultResponse<Object>, Object>() {
            @Override
            public void onSuccess(Object item) {
                starredResult.postValue(true);
                postStatus(16);
            }

            @Override
            public void onError(int code, String error) {
                postStatusDetail(17, code, error);
            }
        });
    }
    /**
     * Calls markEmailsRead for all ids and posts false to starredResult.
     */
    public void setEmailsStarred(List<String> ids, boolean bool) {
        postStatus(15);
        EmailApi.getInstance().markEmailsRead(ids, bool, new JsonResponseCallback<DefaultResponse<Object>, Object>() {
            @Override
            public void onSuccess(Object item) {
                starredResult.postValue(false);
                postStatus(16);
            }

            @Override
            public void onError(int code, String error) {
                postStatusDetail(17, code, error);
            }
        });
    }
    public void fetchEmail(String id) {
        postStatus(15);
        EmailApi.getInstance().editDraft(id, new JsonResponseCallback<DefaultResponse<Email>, Email>() {
            @Override
            public void onError(int code, String error) {
                postStatusDetail(17, code, error);
            }
            @Override
            public void onSuccess(Email emailBack) {
                postStatus(16);
                email.postValue(emailBack);
            }
        });
    }
    /**
     * Same flow as sendEmail, but ends in uploadAttachments and persistEmail.
     */
    public void saveEmail(Email email, int priority) {
        postStatus(15);
        if (priority == 4) {
            uploadAttachments(email);
        } else {
            EmailApi.getInstance().initDraft(email.Id, priority, new JsonResponseCallback<DefaultResponse<Email>, Email>() {
                @Override
                public void onError(int code, String error) {
                    postStatusDetail(17, code, error);
                }
                @Override
                public void onSuccess(Email emailBack) {
                    // The server Id is written onto the caller's email object, so both the upload
                    // and saveDraft use it, and the caller sees it afterward.
                    email.Id = emailBack.Id;
                    uploadAttachments(email);
                }
            });
        }
    }
    /**
     * Last step of saveEmail: saveDraft gets the whole email. A failure posts both status 17 and
     * false, so persistResult observers learn of it too.
     */
    private void persistEmail(Email email) {
        EmailApi.getInstance().saveDraft(email, new JsonResponseCallback<DefaultResponse<Boolean>, Boolean>() {
            @Override
            public void onError(int code, String error) {
                postStatusDetail(17, code, error);
                persistResult.postValue(false);
            }
            @Override
            public void onSuccess(Boolean aBoolean) {
                postStatus(16);
                persistResult.postValue(aBoolean);
            }
        });
    }

    /**
     * The emailIds parameter hides the field of the same name, which is neither read nor changed
     * here. Success posts to moveResult without status 16.
     */
    public void moveEmails(String folderId, List<String> emailIds) {
        postStatus(15);
        EmailApi.getInstance().moveEmails(folderId, emailIds, new JsonResponseCallback<DefaultResponse<Boolean>, Boolean>() {
            @Override
            public void onError(int code, String error) {
                postStatusDetail(17, code, error);
            }
            @Override
            public void onSuccess(Boolean aBoolean) {
                moveResult.postValue(aBoolean);
            }
        });
    }
    /**
     * Flattens the folder tree depth first into levels 0 to 2, changing the given objects in
     * place. Example: [A{A1{A1a}}, B] becomes [A(0), A1(1), A1a(2), B(0)], with every ChildFolders
     * set to null.
     */
    private List<FolderInfo> flattenFolders(List<FolderInfo> folders) {
        List<FolderInfo> list = new ArrayList<>();
        for (FolderInfo folderInfo : folders) {
            folderInfo.mFolderLevel = 0;
            list.add(folderInfo);
            if (folderInfo.ChildFolders != null && !folderInfo.ChildFolders.isEmpty()) {
                for (FolderInfo info : folderInfo.ChildFolders) {
                    info.mFolderLevel = 1;
                    list.add(info);
                    if (info.ChildFolders != null && !info.ChildFolders.isEmpty()) {
                        for (FolderInfo info2 : info.ChildFolders) {
                            info2.mFolderLevel = 2;
                            list.add(info2);
                            // Children of level-2 folders are dropped here, so folders deeper than
                            // three levels never reach the list.
                            info2.ChildFolders = null;
                        }
                    }
                    info.ChildFolders = null;
                }
            }
            // Cleared only after its children have been added, so each flat entry carries no
            // subtree. A second call on the same objects would therefore see top-level folders
            // only.
            folderInfo.ChildFolders = null;
        }
        return list;
    }

}
