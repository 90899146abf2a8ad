/*
 * Wraps the app's server endpoints in one shared object: most methods join a fixed path onto
 * ServerUrls.getApiUrl(), then either turn a parameter map into a query string with the
 * two-argument buildUrl and call get, or pass a map or bean to post as the body. In each case the
 * caller's typed callback receives the parsed response. File uploads go through
 * DownloadManager.upload instead and set an Authorization header from AuthManager's current token.
 * Static helpers build BPM web URLs and SSO page-jump query strings without needing the instance.
 * Apart from the lazily created instance and the ssoUrlPath field, no state is kept, so the
 * request methods do not depend on one another and callers decide their order.
 */
package com.quaneno.oa.biz.oa.api;

import android.net.Uri;
import android.text.TextUtils;

import com.quaneno.oa.biz.oa.api.bean.AppInfo;
import com.quaneno.oa.biz.oa.api.bean.BannerInfo;
import com.quaneno.oa.biz.oa.api.bean.ContactInitInfo;
import com.quaneno.oa.biz.oa.api.bean.ContactUpdateInfo;
import com.quaneno.oa.biz.oa.api.bean.HomeTheme;
import com.quaneno.oa.biz.oa.api.bean.ImageUploadResult;
import com.quaneno.oa.biz.oa.api.bean.MeetingRoomListWrapper;
import com.quaneno.oa.biz.oa.api.bean.MeetingSignInDetail;
import com.quaneno.oa.biz.oa.api.bean.MeetingSignUrlResp;
import com.quaneno.oa.biz.oa.api.bean.MessageCount;
import com.quaneno.oa.biz.oa.api.bean.NewsGroup;
import com.quaneno.oa.biz.oa.api.bean.NewsInfo;
import com.quaneno.oa.biz.oa.api.bean.OtherAppWrapper;
import com.quaneno.oa.biz.oa.api.bean.PushMessage;
import com.quaneno.oa.biz.oa.api.bean.PushNoticeState;
import com.quaneno.oa.biz.oa.api.bean.PushType;
import com.quaneno.oa.biz.oa.api.bean.ScheduleDay;
import com.quaneno.oa.biz.oa.api.bean.ScheduleInfo;
import com.quaneno.oa.biz.oa.api.bean.ScreenShot;
import com.quaneno.oa.biz.oa.api.bean.TodoCard;
import com.quaneno.oa.biz.oa.api.bean.TodoItem;
import com.quaneno.oa.biz.oa.api.bean.ValueLists;
import com.quaneno.oa.biz.oa.api.config.ServerUrls;
import com.quaneno.oa.biz.oa.version.CheckUpdateInfo;
import com.quaneno.oa.biz.oa.widget.meeting.Record;
import com.quaneno.oa.lib.common.api.ApiCallback;
import com.quaneno.oa.lib.common.api.ApiRequest;
import com.quaneno.oa.lib.common.api.DefaultResponse;
import com.quaneno.oa.lib.common.api.JsonResponseCallback;
import com.quaneno.oa.lib.common.api.bean.AuthInfo;
import com.quaneno.oa.lib.common.api.bean.ContactPeople;
import com.quaneno.oa.lib.common.api.bean.PageWrapper;
import com.quaneno.oa.lib.common.config.AppConfig;
import com.quaneno.oa.lib.common.config.AuthManager;
import com.quaneno.oa.lib.common.ui.web.WebActivity;
import com.quaneno.oa.lib.common.util.LanguageManager;
import com.quaneno.oa.lib.core.net.DownloadManager;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Inherits get, post, joinUrl and the two-argument buildUrl from ApiRequest; every network call in
 * this class goes through those or through DownloadManager.upload.
 */
public class OaApi extends ApiRequest {
    private static OaApi instance;

    /**
     * Private so that getInstance is the only way to obtain an object.
     */
    private OaApi() {
    }

    /**
     * Creates the object on the first call and returns that same object on every later call.
     */
    public static OaApi getInstance() {
        if (instance == null) {
            instance = new OaApi();
        }
        return instance;
    }

    /**
     * Takes a raw JsonResponseCallback, so the parsed type is whatever the caller's callback
     * declares; getWorkbenchIcons works the same way.
     */
    public void fetchAppStart(JsonResponseCallback callback) {
        String url = joinUrl(ServerUrls.getApiUrl(), "/mb-gateway/oa-service-api/v1/app/start");
        get(url, callback);
    }

    /**
     * t1 and t2 go out unchanged as the startTime and endTime query parameters; no format or order
     * check is made here.
     */
    public void listMeetings(String t1, String t2, JsonResponseCallback<DefaultResponse<List<ScheduleDay>>, List<ScheduleDay>> callback) {
        String url = joinUrl(ServerUrls.getApiUrl(), "/mb-gateway/oa-service-api/v1/app/meeting/list");
        HashMap<String, String> maps = new HashMap<>();
        maps.put("startTime", t1);
        maps.put("endTime", t2);
        get(buildUrl(url, maps), callback);
    }

    public void getSubscriptCount(JsonResponseCallback<DefaultResponse<Integer>, Integer> callback) {
        String url = joinUrl(ServerUrls.getApiUrl(), "/mb-gateway/oa-dependencies-api/v1/subscript/count");
        get(url, callback);
    }

    public void listBanners(JsonResponseCallback<DefaultResponse<List<BannerInfo>>, List<BannerInfo>> callback) {
        String url = joinUrl(ServerUrls.getApiUrl(), "/mb-gateway/oa-service-api/v1/app/operation/list");
        HashMap<String, String> maps = new HashMap<>();
        // Sends a fixed operaSystem value; checkUpdate sends the same one.
        maps.put("operaSystem", "2");
        get(buildUrl(url, maps), callback);
    }

    /**
     * Marks one message read by its id; setMessageRead below is the bulk form that works by
     * message type.
     */
    public void markMessageRead(String oaMessageId, JsonResponseCallback<DefaultResponse<Object>, Object> callback) {
        String url = joinUrl(ServerUrls.getApiUrl(), "/mb-gateway/oa-service-api/v2/app/message/readStatus/setRead/single");
        HashMap<String, String> maps = new HashMap<>();
        maps.put("oaMsgId", oaMessageId);
        get(buildUrl(url, maps), callback);
    }

    public void getCopyUnreadCount(JsonResponseCallback<DefaultResponse<Integer>, Integer> callback) {
        String url = joinUrl(ServerUrls.getApiUrl(), "/mb-gateway/oa-bpm-api/v1/jyms/request/copy/distribute/unreadCount");
        get(url, callback);
    }

    public void getWorkbenchIcons(JsonResponseCallback callback) {
        String url = joinUrl(ServerUrls.getApiUrl(), "/mb-gateway/oa-service-api/v2/app/workbench/icon");
        get(url, callback);
    }

    public void getHomeTheme(JsonResponseCallback<DefaultResponse<HomeTheme>, HomeTheme> callback) {
        String url = joinUrl(ServerUrls.getApiUrl(), "/mb-gateway/oa-service-api/v2/app/theme/info");
        get(url, callback);
    }

    public void listAuthInfo(JsonResponseCallback<DefaultResponse<List<AuthInfo>>, List<AuthInfo>> callback) {
        String url = joinUrl(ServerUrls.getApiUrl(), "/mb-gateway/oa-service-api/v1/app/user/identity/list");
        get(url, callback);
    }

    /**
     * Relative path that is not joined to any base here; its query already holds type=1, so
     * anything appended to it must start with & rather than ?.
     */
    public final String ssoUrlPath = "/pc-gateway/oa-service-api/v1/app/application/jumpSsoUrl?type=1";

    /**
     * Resolves a path against ServerUrls.getBpmUrl() rather than the API base that the request
     * methods use; buildUrl(String) and getBpmWeb delegate here and return exactly the same
     * string.
     */
    public static String buildBpmUrl(String path) {
        return ApiRequest.joinUrl(ServerUrls.getBpmUrl(), path);
    }

    /**
     * One-argument static overload; a call with a URL and a map resolves to ApiRequest's
     * two-argument buildUrl instead, which is the one the request methods use.
     */
    public static String buildUrl(String path) {
        return buildBpmUrl(path);
    }

    public static String getBpmWeb(String path) {
        return buildBpmUrl(path);
    }

    /**
     * Sends a GET whose result is ignored. The cast to ApiCallback selects the get overload that
     * takes that type, since a bare null could match more than one overload.
     */
    public void fetchUrl(String url) {
        get(url, (ApiCallback) null);
    }

    /**
     * Asks whether the app identified by AppConfig.getAppId() may be shown; this path uses the
     * pc-gateway prefix, unlike the mb-gateway paths used elsewhere.
     */
    public void checkAppVisible(JsonResponseCallback<DefaultResponse<Boolean>, Boolean> callback) {
        String url = joinUrl(ServerUrls.getApiUrl(), "/pc-gateway/oa-service-api/v1/app/application/canShowApp");
        HashMap<String, String> maps = new HashMap<>();
        maps.put("appId", AppConfig.getAppId());
        get(buildUrl(url, maps), callback);
    }

    public void listMyApps(JsonResponseCallback<DefaultResponse<ArrayList<AppInfo>>, ArrayList<AppInfo>> callback) {
        String url = joinUrl(ServerUrls.getApiUrl(), "/mb-gateway/oa-service-api/v1/app/application/myList");
        get(url, callback);
    }

    public void listNewsColumns(JsonResponseCallback<DefaultResponse<List<NewsGroup>>, List<NewsGroup>> callback) {
        String url = joinUrl(ServerUrls.getApiUrl(), "/mb-gateway/oa-service-api/v1/app/news/front/columnlist");
        get(url, callback);
    }

    public void getPortalInfo(JsonResponseCallback<DefaultResponse<ValueLists>, ValueLists> callback) {
        String url = joinUrl(ServerUrls.getApiUrl(), "/mb-gateway/oa-service-api/v2/app/portal/getPortalManagementInfo");
        get(url, callback);
    }

    public void listPushTypes(JsonResponseCallback<DefaultResponse<List<PushType>>, List<PushType>> callback) {
        String url = joinUrl(ServerUrls.getApiUrl(), "/mb-gateway/oa-service-api/v2/app/message/type");
        get(url, callback);
    }

    public void getEmailSsoAddress(JsonResponseCallback<DefaultResponse<String>, String> callback) {
        String url = joinUrl(ServerUrls.getApiUrl(), "/mb-gateway/oa-dependencies-api/v1/email/ssoaddress");
        get(url, callback);
    }

    public void listTodoCards(JsonResponseCallback<DefaultResponse<List<TodoCard>>, List<TodoCard>> callback) {
        String url = joinUrl(ServerUrls.getApiUrl(), "/mb-gateway/oa-todo-task-api/v1/todo/task/index");
        get(url, callback);
    }

    /**
     * Reads the card order from the server; setTodoCardSort is the call that writes it.
     */
    public void sortTodoCards(JsonResponseCallback<DefaultResponse<List<TodoCard>>, List<TodoCard>> callback) {
        String url = joinUrl(ServerUrls.getApiUrl(), "/mb-gateway/oa-todo-task-api/v1/todo/task/card/sort");
        get(url, callback);
    }

    public void getMessageCount(JsonResponseCallback<DefaultResponse<MessageCount>, MessageCount> callback) {
        String url = joinUrl(ServerUrls.getApiUrl(), "/mb-gateway/oa-service-api/v2/app/message/readStatus/count");
        get(url, callback);
    }

    public void checkSignStatus(JsonResponseCallback<DefaultResponse<String>, String> callback) {
        String url = joinUrl(ServerUrls.getApiUrl(), "/mb-gateway/applications-api/hegui/signCheck");
        get(url, callback);
    }

    /**
     * Posts a body with a single key, appIdList, holding the list as given, so the order of ids
     * chosen by the caller is the order sent.
     */
    public void editMyApps(List<String> appIdList, JsonResponseCallback<DefaultResponse<Object>, Object> callback) {
        String url = joinUrl(ServerUrls.getApiUrl(), "/mb-gateway/oa-service-api/v1/app/application/edit/myApp");
        Map<String, List<String>> params = new HashMap<>();
        params.put("appIdList", appIdList);
        post(url, params, callback);
    }

    /**
     * Only fetches the sign-in URL for the meeting; signMeeting is the call that records a
     * sign-in.
     */
    public void getMeetingSignUrl(String meetingId, JsonResponseCallback<DefaultResponse<MeetingSignUrlResp>, MeetingSignUrlResp> callback) {
        String url = joinUrl(ServerUrls.getApiUrl(), "/mb-gateway/meeting-room-api/v1/meeting/signUrl");
        HashMap<String, String> params = new HashMap<>();
        params.put("meetingId", meetingId);
        get(buildUrl(url, params), callback);
    }

    /**
     * type, pageNo and pageSize all become decimal query strings; no range check happens here, so
     * valid paging values are up to the caller.
     */
    public void listPushMessages(int type, int pageNo, int pageSize, JsonResponseCallback<DefaultResponse<PageWrapper<PushMessage>>, PageWrapper<PushMessage>> callback) {
        String url = joinUrl(ServerUrls.getApiUrl(), "/mb-gateway/oa-service-api/v2/app/message/type/all");
        HashMap<String, String> maps = new HashMap<>();
        maps.put("pageNo", String.valueOf(pageNo));
        maps.put("pageSize", String.valueOf(pageSize));
        maps.put("type", String.valueOf(type));
        get(buildUrl(url, maps), callback);
    }

    public void signMeeting(String meetingId, JsonResponseCallback<DefaultResponse<Object>, Object> callback) {
        String url = joinUrl(ServerUrls.getApiUrl(), "/mb-gateway/meeting-room-api/v1/meeting/sign");
        HashMap<String, String> params = new HashMap<>();
        params.put("meetingId", meetingId);
        get(buildUrl(url, params), callback);
    }

    /**
     * Fetches the full address-book start data; getContactUpdate takes a ts value and fetches the
     * changes keyed by it.
     */
    public void getContactInit(JsonResponseCallback<DefaultResponse<ContactInitInfo>, ContactInitInfo> callback) {
        String url = joinUrl(ServerUrls.getApiUrl(), "/mb-gateway/oa-service-api/v2/addressBook/init");
        get(url, callback);
    }

    /**
     * versionCode is sent as its decimal string together with the same fixed operaSystem value as
     * listBanners.
     */
    public void checkUpdate(int versionCode, final JsonResponseCallback<DefaultResponse<CheckUpdateInfo>, CheckUpdateInfo> callback) {
        String url = joinUrl(ServerUrls.getApiUrl(), "/mb-gateway/oa-service-api/v1/app/update/info");
        HashMap<String, String> maps = new HashMap<>();
        maps.put("versionCode", String.valueOf(versionCode));
        maps.put("operaSystem", "2");
        get(buildUrl(url, maps), callback);
    }

    public void listOtherApps(JsonResponseCallback<DefaultResponse<OtherAppWrapper>, OtherAppWrapper> callback) {
        String url = joinUrl(ServerUrls.getApiUrl(), "/mb-gateway/oa-service-api/v1/app/application/list");
        get(url, callback);
    }

    // Query string for an SSO page jump; adds the English flag when the app language is English.
    public static String buildGoPageUrl(String action) {
        boolean enIntl = LanguageManager.getInstance().getLanguageSelect() == 1;
        // The action, the optional gtlang flag and the returnUrl marker are URL-encoded together
        // as one gopage value, so their inner & and = become %26 and %3D and stay inside it. Only
        // token is a separate parameter, and it is appended without encoding. For action x with
        // English selected the result is "gopage=" + encode("x&gtlang=en&returnUrl=" + marker) +
        // "&token=" + token.
        return "gopage=" + URLEncoder.encode(action + (enIntl ? "&gtlang=en" : "") + "&returnUrl=" + WebActivity.Companion.getReturnMarker()) + "&token=" + AuthManager.getInstance().getToken();
    }

    /**
     * Alias of buildGoPageUrl that returns an identical string.
     */
    public static String getWorkflowParam(String action) {
        return buildGoPageUrl(action);
    }

    public void getMeetingSignDetail(String meetingId, JsonResponseCallback<DefaultResponse<MeetingSignInDetail>, MeetingSignInDetail> callback) {
        String url = joinUrl(ServerUrls.getApiUrl(), "/mb-gateway/meeting-room-api/v1/meeting/sign/detail/list");
        HashMap<String, String> maps = new HashMap<>();
        maps.put("meetingId", meetingId);
        get(buildUrl(url, maps), callback);
    }

    /**
     * Each id is added only when it is non-empty, so a caller may name the meeting by either one;
     * with both empty the map stays empty and neither parameter is sent.
     */
    public void getMeetingDetail(String meetingId, String uniqueId, JsonResponseCallback<DefaultResponse<ScheduleInfo>, ScheduleInfo> callback) {
        String url = joinUrl(ServerUrls.getApiUrl(), "/mb-gateway/meeting-room-api/v1/meeting/detail");
        HashMap<String, String> maps = new HashMap<>();
        if (!TextUtils.isEmpty(meetingId)) {
            maps.put("meetingId", meetingId);
        }
        if (!TextUtils.isEmpty(uniqueId)) {
            maps.put("uniqueId", uniqueId);
        }
        get(buildUrl(url, maps), callback);
    }

    /**
     * ts is passed through as given, with no parsing or default value.
     */
    public void getContactUpdate(String ts, JsonResponseCallback<DefaultResponse<ContactUpdateInfo>, ContactUpdateInfo> callback) {
        String url = joinUrl(ServerUrls.getApiUrl(), "/mb-gateway/oa-service-api/v2/addressBook/update");
        HashMap<String, String> maps = new HashMap<>();
        maps.put("ts", ts);
        get(buildUrl(url, maps), callback);
    }

    /**
     * Multipart upload through DownloadManager rather than the inherited get or post, so the
     * Authorization header is set here from the current token. id always goes into the form
     * fields. The file part is added only when localUri is non-null, keyed by fileName.
     */
    public void uploadScreenShot(ScreenShot screenShot, JsonResponseCallback<DefaultResponse<String>, String> callback) {
        String url = joinUrl(ServerUrls.getApiUrl(), "/mb-gateway/oa-service-api/v1/screen/monitor/upload");
        Map<String, String> headers = new HashMap<>();
        AuthManager authManager = AuthManager.getInstance();
        headers.put("Authorization", authManager.getToken());
        Map<String, String> form = new HashMap<>();
        form.put("id", screenShot.id);
        Map<String, Uri> files = new HashMap<String, Uri>();
        if (screenShot.localUri != null) {
            files.put(screenShot.fileName, screenShot.localUri);
        }
        String type = "*/*";
        if (screenShot.actionType == 0) {
            type = "video/mp4";
        } else if (screenShot.actionType == 1) {
            type = "image/jpeg";
        }
        DownloadManager.getInstance().upload(url, headers, form, files, type, callback);
    }

    /**
     * Posts only the record's metadata, each value converted with String.valueOf; no file is sent
     * here, and uploadScreenShot is the method that sends one.
     */
    public void saveScreenShot(ScreenShot screenShot, JsonResponseCallback<DefaultResponse<ScreenShot>, ScreenShot> callback) {
        String url = joinUrl(ServerUrls.getApiUrl(), "/mb-gateway/oa-service-api/v1/screen/monitor/save");
        HashMap<String, Object> form = new HashMap<>();
        // Request keys differ from the field names: createTime goes out as actionTime, userName as
        // name and brand as phoneType.
        form.put("actionTime", String.valueOf(screenShot.createTime));
        form.put("actionType", String.valueOf(screenShot.actionType));
        form.put("empNo", String.valueOf(screenShot.empNo));
        form.put("name", String.valueOf(screenShot.userName));
        form.put("page", String.valueOf(screenShot.page));
        form.put("phoneType", String.valueOf(screenShot.brand));
        form.put("version", String.valueOf(screenShot.version));
        post(url, form, callback);
    }

    /**
     * path and watermark go out unchanged as filePath and waterMarkFlag; the server returns the
     * preview URL as a String.
     */
    public void getPreviewUrl(String path, String watermark, JsonResponseCallback<DefaultResponse<String>, String> callback) {
        String url = joinUrl(ServerUrls.getApiUrl(), "/mb-gateway/oa-service-api/v1/app/getPreviewUrl");
        HashMap<String, String> maps = new HashMap<>();
        maps.put("filePath", path);
        maps.put("waterMarkFlag", watermark);
        get(buildUrl(url, maps), callback);
    }

    /**
     * keyword goes out as searchName, with the page number and size as decimal strings.
     */
    public void searchNews(int pageNo, int pageSize, String keyword,
                           JsonResponseCallback<DefaultResponse<PageWrapper<NewsInfo>>, PageWrapper<NewsInfo>> callback) {
        String url = joinUrl(ServerUrls.getApiUrl(), "/mb-gateway/oa-dependencies-api/v1/search/news/list");
        HashMap<String, String> maps = new HashMap<>();
        maps.put("pageNo", String.valueOf(pageNo));
        maps.put("pageSize", String.valueOf(pageSize));
        maps.put("searchName", keyword);
        get(buildUrl(url, maps), callback);
    }

    /**
     * commitTime and problemType are converted to strings, while fileIdList stays a List<Long>, so
     * the body mixes string values with a list.
     */
    public void commitFeedback(String content, long commitTime, int problemType, String phoneModel, String phoneSystem,
                               List<Long> fileIds, JsonResponseCallback<DefaultResponse<Object>, Object> callback) {
        String url = joinUrl(ServerUrls.getApiUrl(), "/mb-gateway/oa-service-api/v1/app/feedback/commit");
        Map<String, Object> data = new HashMap<>();
        data.put("content", content);
        data.put("commitTime", String.valueOf(commitTime));
        data.put("problemType", String.valueOf(problemType));
        data.put("phoneModel", phoneModel);
        data.put("phoneSystem", phoneSystem);
        data.put("fileIdList", fileIds);
        post(url, data, callback);
    }

    /**
     * When uri is null the files map itself is null, so only the header goes with the request. The
     * form is always null and the type is fixed at image/jpeg.
     */
    public void uploadAttachment(Uri uri, String filename, JsonResponseCallback<DefaultResponse<ImageUploadResult>, ImageUploadResult> callback) {
        String url = joinUrl(ServerUrls.getApiUrl(), "/mb-gateway/oa-service-api/v1/app/attachment");
        Map<String, String> headers = new HashMap<>();
        AuthManager authManager = AuthManager.getInstance();
        headers.put("Authorization", authManager.getToken());
        Map<String, Uri> files;
        if (uri != null) {
            files = new HashMap<>();
            files.put(filename, uri);
        } else {
            files = null;
        }
        DownloadManager.getInstance().upload(url, headers, null, files, "image/jpeg", callback);
    }

    /**
     * Same endpoint and MIME type as uploadAttachment, but folderName is the key of the single
     * file entry, and uri is put in without a null check.
     */
    public void uploadNamedAttachment(String folderName, Uri uri, JsonResponseCallback<DefaultResponse<ImageUploadResult>, ImageUploadResult> callback) {
        String url = joinUrl(ServerUrls.getApiUrl(), "/mb-gateway/oa-service-api/v1/app/attachment");
        Map<String, String> headers = new HashMap<>();
        AuthManager authManager = AuthManager.getInstance();
        headers.put("Authorization", authManager.getToken());
        Map<String, Uri> file = new HashMap<>();
        file.put(folderName, uri);
        DownloadManager.getInstance().upload(url, headers, null, file, "image/jpeg", callback);
    }

    /**
     * Uses an absolute URL outside ServerUrls and a callback typed on DevVersion itself rather
     * than a DefaultResponse wrapper, so the body is parsed straight into that type.
     */
    public void checkFirUpdate(JsonResponseCallback<DevVersion, DevVersion> callback) {
        String url = "http://api.fir.im/apps/latest/YOUR_FIR_APP_ID?api_token=YOUR_FIR_API_TOKEN";
        get(url, callback);
    }

    /**
     * startTime and endTime go out as decimal strings under start and end; meetingId is put into
     * the map even when null.
     */
    public void listMeetingRooms(long startTime, long endTime, String meetingId, JsonResponseCallback<DefaultResponse<MeetingRoomListWrapper>, MeetingRoomListWrapper> callback) {
        String url = joinUrl(ServerUrls.getApiUrl(), "/mb-gateway/meeting-room-api/v1/meetingRoom/list");
        HashMap<String, String> maps = new HashMap<>();
        maps.put("start", String.valueOf(startTime));
        maps.put("end", String.valueOf(endTime));
        maps.put("meetingId", meetingId);
        get(buildUrl(url, maps), callback);
    }

    /**
     * Posts the whole ScheduleInfo bean as the body; the same call handles both edit and add, and
     * the server answers with a String.
     */
    public void editOrAddMeeting(ScheduleInfo bean, JsonResponseCallback<DefaultResponse<String>, String> callback) {
        String url = joinUrl(ServerUrls.getApiUrl(), "/mb-gateway/meeting-room-api/v1/meeting/editOrAdd");
        post(url, bean, callback);
    }

    /**
     * A null meetingId is sent as an empty string. The times stay longs and attendees stays a
     * list, so this body keeps typed values, unlike the query-string calls. The response lists
     * ContactPeople.
     */
    public void checkMeetingTime(String meetingId, long startTime, long endTime, List<ContactPeople> attendees, JsonResponseCallback<DefaultResponse<List<ContactPeople>>, List<ContactPeople>> callback) {
        String url = joinUrl(ServerUrls.getApiUrl(), "/mb-gateway/meeting-room-api/v1/meeting/check/time");
        HashMap<String, Object> map = new HashMap<>();
        map.put("meetingId", meetingId == null ? "" : meetingId);
        map.put("startTime", startTime);
        map.put("endTime", endTime);
        map.put("attendees", attendees);
        post(url, map, callback);
    }

    /**
     * Deletes by meetingId through a GET query parameter, not a request body.
     */
    public void deleteMeeting(String meetingId, JsonResponseCallback<DefaultResponse<String>, String> callback) {
        String url = joinUrl(ServerUrls.getApiUrl(), "/mb-gateway/meeting-room-api/v1/meeting/delete");
        HashMap<String, String> maps = new HashMap<>();
        maps.put("meetingId", meetingId);
        get(buildUrl(url, maps), callback);
    }

    /**
     * A null type leaves the parameter out of the query; any other value is sent as its decimal
     * string.
     */
    public void setMessageRead(Integer type, JsonResponseCallback<DefaultResponse<Object>, Object> callback) {
        String url = joinUrl(ServerUrls.getApiUrl(), "/mb-gateway/oa-service-api/v2/app/message/readStatus/setRead");
        HashMap<String, String> maps = new HashMap<>();
        if (type != null) {
            maps.put("type", String.valueOf(type));
        }
        get(buildUrl(url, maps), callback);
    }

    /**
     * isOpen is sent as "true" or "false" under allowInviteSign, through a GET even though the
     * call changes state.
     */
    public void setSignOpen(String meetingId, boolean isOpen, JsonResponseCallback<DefaultResponse<Object>, Object> callback) {
        String url = joinUrl(ServerUrls.getApiUrl(), "/mb-gateway/meeting-room-api/v1/meeting/sign/open/close");
        HashMap<String, String> maps = new HashMap<>();
        maps.put("meetingId", meetingId);
        maps.put("allowInviteSign", String.valueOf(isOpen));
        get(buildUrl(url, maps), callback);
    }

    /**
     * Posts meetingId together with the attendees list as given.
     */
    public void addMeetingAttendees(String meetingId, List<ContactPeople> attendees, JsonResponseCallback<DefaultResponse<Object>, Object> callback) {
        String url = joinUrl(ServerUrls.getApiUrl(), "/mb-gateway/meeting-room-api/v1/meeting/add/attendees");
        HashMap<String, Object> values = new HashMap<>();
        values.put("meetingId", meetingId);
        values.put("attendees", attendees);
        post(url, values, callback);
    }

    /**
     * date is sent as the decimal form of the long, together with meetingRoomId.
     */
    public void getRoomConflictDetail(long date, String meetingRoomId, JsonResponseCallback<DefaultResponse<List<Record>>, List<Record>> callback) {
        String url = joinUrl(ServerUrls.getApiUrl(), "/mb-gateway/meeting-room-api/v1/meetingRoom/conflict/detail");
        HashMap<String, String> maps = new HashMap<>();
        maps.put("meetingRoomId", meetingRoomId);
        maps.put("date", String.valueOf(date));
        get(buildUrl(url, maps), callback);
    }

    /**
     * Page size is fixed at 10 here, unlike listPushMessages and searchNews, where the caller
     * chooses it.
     */
    public void listTodoPage(int type, int pageNo, JsonResponseCallback<DefaultResponse<PageWrapper<TodoItem>>, PageWrapper<TodoItem>> callback) {
        String url = joinUrl(ServerUrls.getApiUrl(), "/mb-gateway/oa-todo-task-api/v1/todo/task/page/list");
        HashMap<String, String> maps = new HashMap<>();
        maps.put("type", String.valueOf(type));
        maps.put("pageNo", String.valueOf(pageNo));
        maps.put("pageSize", "10");
        get(buildUrl(url, maps), callback);
    }

    /**
     * Posts the list under typeList in its given order; sortTodoCards reads the order back.
     */
    public void setTodoCardSort(List<Integer> list, JsonResponseCallback<DefaultResponse<Object>, Object> callback) {
        String url = joinUrl(ServerUrls.getApiUrl(), "/mb-gateway/oa-todo-task-api/v1/todo/task/card/sort/set");
        HashMap<String, List<Integer>> map = new HashMap<>();
        map.put("typeList", list);
        post(url, map, callback);
    }

    /**
     * Reads the push setting for one type; setPushSetting writes it for the same type value.
     */
    public void getPushSetting(int value, JsonResponseCallback<DefaultResponse<PushNoticeState>, PushNoticeState> callback) {
        String url = joinUrl(ServerUrls.getApiUrl(), "/mb-gateway/oa-service-api/v2/app/message/setting/view");
        HashMap<String, String> maps = new HashMap<>();
        maps.put("type", String.valueOf(value));
        get(buildUrl(url, maps), callback);
    }

    /**
     * isOpen is sent as "true" or "false" under flag, through a GET like the other settings calls.
     */
    public void setPushSetting(int value, boolean isOpen, JsonResponseCallback<DefaultResponse<Object>, Object> callback) {
        String url = joinUrl(ServerUrls.getApiUrl(), "/mb-gateway/oa-service-api/v2/app/message/setting");
        HashMap<String, String> maps = new HashMap<>();
        maps.put("type", String.valueOf(value));
        maps.put("flag", String.valueOf(isOpen));
        get(buildUrl(url, maps), callback);
    }
}
