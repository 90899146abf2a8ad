/*
 * Wraps the mail endpoints. Most methods join a path onto ServerUrls.getApiUrl(). They either
 * encode arguments into the query string for get, or put them in a param object or map that post
 * sends as the body. The parsed DefaultResponse then goes to the callback. Attachment upload and
 * office preview instead target ServerUrls.getMailExchangeUrl(), attach the AuthManager token as a
 * header, and expect the EmailResponse envelope. initDraft and editDraft deliver an Email of the
 * same type that saveDraft and sendEmail accept as a body. getNewsDetailUrl only builds a string
 * and sends nothing.
 */
package com.quaneno.oa.biz.oa.api;

import android.net.Uri;
import android.text.TextUtils;

import com.quaneno.oa.biz.oa.api.bean.Email;
import com.quaneno.oa.biz.oa.api.bean.EmailAttachment;
import com.quaneno.oa.biz.oa.api.bean.FolderInfo;
import com.quaneno.oa.biz.oa.api.config.ServerUrls;
import com.quaneno.oa.biz.oa.api.param.EmailDeleteParam;
import com.quaneno.oa.biz.oa.api.param.EmailEditParam;
import com.quaneno.oa.biz.oa.api.param.EmailInitParam;
import com.quaneno.oa.biz.oa.api.param.EmailReadParam;
import com.quaneno.oa.biz.oa.api.param.EmailStarSetParam;
import com.quaneno.oa.biz.oa.api.param.MeetingResponseParam;
import com.quaneno.oa.lib.common.api.ApiRequest;
import com.quaneno.oa.lib.common.api.DefaultResponse;
import com.quaneno.oa.lib.common.api.JsonResponseCallback;
import com.quaneno.oa.lib.common.api.bean.PageWrapper;
import com.quaneno.oa.lib.common.config.AuthManager;
import com.quaneno.oa.lib.core.net.DownloadManager;

import java.util.HashMap;
import java.util.List;

public class EmailApi extends ApiRequest {

    /**
     * This is the lazily created shared object, reachable only through getInstance because the
     * constructor is private.
     */
    private static EmailApi instance;

    private EmailApi() {
    }

    public static EmailApi getInstance() {
        if (instance == null) {
            instance = new EmailApi();
        }
        return instance;
    }

    /**
     * Every call sends isSetRead as "true" alongside the email id.
     */
    public void getEmailInfo(String Id, JsonResponseCallback<DefaultResponse<Email>, Email> jsonResponseCallback) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("emailId", Id);
        param.put("isSetRead", String.valueOf(true));
        String url = joinUrl(ServerUrls.getApiUrl(), "/mb-gateway/oa-dependencies-api/v1/email/info");
        url = buildUrl(url, param);
        get(url, jsonResponseCallback);
    }

    /**
     * isRead	是否已读取
     * none : 已读未读
     * true: 已读
     * false ，未读
     * hasAttachments 是否有附件
     */
    public void listEmails(int pageNo, int pageSize, String folderId, Boolean isRead,
                           Boolean hasAttachments,
                           JsonResponseCallback<DefaultResponse<PageWrapper<Email>>, PageWrapper<Email>> jsonResponseCallback) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("pageNo", String.valueOf(pageNo));
        param.put("pageSize", String.valueOf(pageSize));
        // A null or empty folderId leaves out parentFolderId entirely, rather than sending an
        // empty value.
        if (!TextUtils.isEmpty(folderId)) {
            param.put("parentFolderId", folderId);
        }
        // A null isRead omits the parameter. Boolean.TRUE or FALSE is sent as the text "true" or
        // "false".
        if (isRead != null) {
            param.put("isRead", String.valueOf(isRead));
        }
        // Attachments follow the same three-state rule: null sends nothing, and a value is sent as
        // text.
        if (hasAttachments != null) {
            param.put("hasAttachments", String.valueOf(hasAttachments));
        }
        String url = joinUrl(ServerUrls.getApiUrl(), "/mb-gateway/oa-dependencies-api/v1/email/list");
        url = buildUrl(url, param);
        get(url, jsonResponseCallback);
    }

    public void answerMeetingInvite(String appointmentId, int responseType, JsonResponseCallback<DefaultResponse<Object>, Object> jsonResponseCallback) {
        MeetingResponseParam param = new MeetingResponseParam();
        param.appointmentId = appointmentId;
        // Unlike the query-string lookups, the appointment id and responseType travel in the
        // posted body.
        param.ResponseType = responseType;
        String url = joinUrl(ServerUrls.getApiUrl(), "/mb-gateway/oa-dependencies-api/v1/email/meeting/answer");
        post(url, param, jsonResponseCallback);

    }

    /**
     * 获取收件箱未读数量
     */
    public void getUnreadCount(JsonResponseCallback<DefaultResponse<Integer>, Integer> jsonResponseCallback) {
        HashMap<String, String> param = new HashMap<String, String>();
        // isRefresh is always sent as "true" for this count request.
        param.put("isRefresh", String.valueOf(true));
        String url = joinUrl(ServerUrls.getApiUrl(), "/mb-gateway/oa-dependencies-api/v1/email/unread/count");
        url = buildUrl(url, param);
        get(url, jsonResponseCallback);
    }

    /**
     * 邮件搜索
     *
     * @param fuzzyCondition 搜索关键字
     * @param parentFolderId 文件夹id
     */
    public void searchEmails(String fuzzyCondition, String parentFolderId, int pageNo, int pageSize,
                             JsonResponseCallback<DefaultResponse<PageWrapper<Email>>, PageWrapper<Email>> callback) {
        HashMap<String, String> param = new HashMap<String, String>();
        // Unlike listEmails, the keyword and folder id are put into the map even when they are
        // null or empty. buildUrl decides how such values appear.
        param.put("fuzzyCondition", fuzzyCondition);
        param.put("parentFolderId", parentFolderId);
        param.put("pageNo", String.valueOf(pageNo));
        param.put("pageSize", String.valueOf(pageSize));
        String url = joinUrl(ServerUrls.getApiUrl(), "/mb-gateway/oa-dependencies-api/v1/email/search");
        url = buildUrl(url, param);
        get(url, callback);
    }

    /**
     * 邮件批量设星
     */
    public void setEmailsStarred(List<String> emailIds, Integer status,
                                 JsonResponseCallback<DefaultResponse<Boolean>, Boolean> jsonResponseCallback) {
        EmailStarSetParam param = new EmailStarSetParam();
        // The batch form fills emailIds and type. setEmailStarred fills Id and Status on the same
        // param class instead.
        param.emailIds = emailIds;
        param.type = status;
        String url = joinUrl(ServerUrls.getApiUrl(), "/mb-gateway/oa-dependencies-api/v1/email/batch/starSet");
        post(url, param, jsonResponseCallback);
    }

    /**
     * 邮件发送
     */
    public void sendEmail(Email email, JsonResponseCallback<DefaultResponse<Boolean>, Boolean> jsonResponseCallback) {
        String url = joinUrl(ServerUrls.getApiUrl(), "/mb-gateway/oa-dependencies-api/v1/email/send");
        post(url, email, jsonResponseCallback);
    }

    public void listFolders(JsonResponseCallback<DefaultResponse<List<FolderInfo>>, List<FolderInfo>> jsonResponseCallback) {
        String url = joinUrl(ServerUrls.getApiUrl(), "/mb-gateway/oa-dependencies-api/v1/email/folder/list");
        get(url, jsonResponseCallback);
    }

    /**
     * 邮件删除
     *
     * @param status 删除方式
     */
    public void deleteEmails(List<String> emailIds, Integer status,
                             JsonResponseCallback<DefaultResponse<Boolean>, Boolean> jsonResponseCallback) {
        EmailDeleteParam param = new EmailDeleteParam();
        // status is copied into DeleteMode as is, with no range check in this method.
        param.EmailIds = emailIds;
        param.DeleteMode = status;
        String url = joinUrl(ServerUrls.getApiUrl(), "/mb-gateway/oa-dependencies-api/v1/email/batchDelete");
        post(url, param, jsonResponseCallback);
    }


    public void setEmailStarred(String id, Integer status,
                                JsonResponseCallback<DefaultResponse<Boolean>, Boolean> jsonResponseCallback) {
        EmailStarSetParam param = new EmailStarSetParam();
        // The single-email form sets Id and Status, not the emailIds and type fields used by
        // setEmailsStarred.
        param.Id = id;
        param.Status = status;
        String url = joinUrl(ServerUrls.getApiUrl(), "/mb-gateway/oa-dependencies-api/v1/email/starSet");
        post(url, param, jsonResponseCallback);
    }

    public void markEmailsRead(List<String> emailIds, boolean isRead,
                               JsonResponseCallback<DefaultResponse<Object>, Object> jsonResponseCallback) {
        EmailReadParam param = new EmailReadParam();
        param.emailIds = emailIds;
        // One call applies the same read state to every id in the list.
        param.isRead = isRead;
        String url = joinUrl(ServerUrls.getApiUrl(), "/mb-gateway/oa-dependencies-api/v1/email/read");
        post(url, param, jsonResponseCallback);
    }

    /**
     * 编辑草稿
     *
     * @param emailId              编辑草稿时的  草稿ID
     * @param jsonResponseCallback 返回草稿邮件详情
     */
    public void editDraft(String emailId,
                          JsonResponseCallback<DefaultResponse<Email>, Email> jsonResponseCallback) {
        EmailEditParam param = new EmailEditParam();
        // Only the draft id goes in the body. The callback receives the draft Email to edit.
        param.EmailId = emailId;
        String url = joinUrl(ServerUrls.getApiUrl(), "/mb-gateway/oa-dependencies-api/v1/email/draft/edit");
        post(url, param, jsonResponseCallback);
    }

    /**
     * 初始化草稿
     *
     * @param sourceEmailId 原邮件id
     * @param type          操作类型
     * @param callback      返回草稿邮件详情
     */
    public void initDraft(String sourceEmailId, int type,
                          JsonResponseCallback<DefaultResponse<Email>, Email> callback) {
        EmailInitParam param = new EmailInitParam();
        param.SourceEmailId = sourceEmailId;
        // The operation type is sent as Operate next to the source email id. The callback receives
        // the resulting draft Email.
        param.Operate = type;
        String url = joinUrl(ServerUrls.getApiUrl(), "/mb-gateway/oa-dependencies-api/v1/email/draft");
        post(url, param, callback);
    }

    /**
     * 保存草稿
     */
    public void saveDraft(Email email,
                          JsonResponseCallback<DefaultResponse<Boolean>, Boolean> callback) {
        String url = joinUrl(ServerUrls.getApiUrl(), "/mb-gateway/oa-dependencies-api/v1/email/draft/save");
        post(url, email, callback);
    }

    public void moveEmails(String toTopLevel, List<String> emailIds,
                           JsonResponseCallback<DefaultResponse<Boolean>, Boolean> jsonResponseCallback) {
        // A plain map serves as the body, with the keys targetFolderId and emailIds. The
        // toTopLevel argument is the target folder id.
        HashMap<String,Object> param = new HashMap<>();
        param.put("targetFolderId",toTopLevel);
        param.put("emailIds",emailIds);
        String url = joinUrl(ServerUrls.getApiUrl(), "/mb-gateway/oa-dependencies-api/v1/email/batch/move");
        post(url, param, jsonResponseCallback);
    }

    /**
     * 上传附件到邮件服务器
     */
    public void uploadAttachments(String emailId, HashMap<String, Uri> attachments,
                                  JsonResponseCallback<EmailResponse<List<EmailAttachment>>,List<EmailAttachment>> jsonResponseCallback){
        HashMap<String, String> param = new HashMap<String, String>();
        // The email id is sent as the form field Id next to the uploaded files.
        param.put("Id",emailId);
        String token=AuthManager.getInstance().getToken();
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("token",token);
        String url = joinUrl(ServerUrls.getMailExchangeUrl(), "/email/fileupload");
        DownloadManager.getInstance().upload(url, headers, param, attachments, "*/*", jsonResponseCallback);
    }
    /**
     * No request is made here. For example, a newsId of "42" gives getMobileUrl() + "/news/42",
     * with the id appended unchanged.
     */
    public String getNewsDetailUrl(String newsId){
        return ServerUrls.getMobileUrl()+"/news/"+newsId;
    }
    public void getOfficeViewUrl(String downUrl, String fileType, String empNo,
                                 JsonResponseCallback<EmailResponse<String>,String> jsonResponseCallback) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("downUrl", downUrl);
        param.put("fileType", fileType);
        param.put("empNo", empNo);
        // The token header is built the same way as in uploadAttachments. The three values go in
        // the query string, and getWithParams sends them together with the headers.
        String token = AuthManager.getInstance().getToken();
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("token", token);
        String url = joinUrl(ServerUrls.getMailExchangeUrl(), "/openoffice/geturl");
        url = buildUrl(url, param);
        getWithParams(url, headers, jsonResponseCallback);
    }
}
