/*
 * Loads the data for a home screen from several remote endpoints and publishes each result through
 * its own LiveData field. Each load method starts one asynchronous request and, on success, posts
 * the result with postValue, so observers run later on the main thread. Several of these requests
 * ignore errors, which leaves their field at its last value. Some results are also written to
 * UserCache or AppCache so other screens can read them. loadWorkflowCount chains a second request
 * and adds that request's to-do count to the first result before anything is posted.
 */
package com.quaneno.oa.biz.oa.biz.home.normal;

import android.os.Build;

import androidx.lifecycle.MutableLiveData;

import com.quaneno.oa.biz.oa.api.EmailApi;
import com.quaneno.oa.biz.oa.api.OaApi;
import com.quaneno.oa.biz.oa.api.UserApi;
import com.quaneno.oa.biz.oa.api.WorkflowApi;
import com.quaneno.oa.biz.oa.api.bean.AppInfo;
import com.quaneno.oa.biz.oa.api.bean.BannerInfo;
import com.quaneno.oa.biz.oa.api.bean.MessageCount;
import com.quaneno.oa.biz.oa.api.bean.NewsGroup;
import com.quaneno.oa.biz.oa.api.bean.ScheduleDay;
import com.quaneno.oa.lib.common.util.DateUtils;
import com.quaneno.oa.biz.oa.api.bean.ThirdWorkflowCount;
import com.quaneno.oa.biz.oa.api.bean.WorkflowCount;
import com.quaneno.oa.biz.oa.user.AppCache;
import com.quaneno.oa.biz.oa.user.UserCache;
import com.quaneno.oa.lib.common.api.DefaultResponse;
import com.quaneno.oa.lib.common.api.JsonResponseCallback;
import com.quaneno.oa.lib.common.api.bean.UserInfo;
import com.quaneno.oa.lib.common.config.AppConfig;
import com.quaneno.oa.lib.common.framework.BaseViewModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NormalViewModel extends BaseViewModel {
  public MutableLiveData<ScheduleDay> scheduleDay = new MutableLiveData<>();
  public MutableLiveData<List<AppInfo>> appList = new MutableLiveData<>();
  /**
   * Posted only from mergeThirdWorkflowCount, so it already includes the ThirdWorkflowCount to-do
   * count when that request succeeds.
   */
  public MutableLiveData<WorkflowCount> workflowCount = new MutableLiveData<>();
  public MutableLiveData<Integer> unreadCount = new MutableLiveData<>();
  public MutableLiveData<UserInfo> userInfo = new MutableLiveData<>();
  /**
   * Filled only by updateHuaweiBadge, so it stays empty on devices that fail that method's
   * manufacturer check.
   */
  public MutableLiveData<Integer> badgeCount = new MutableLiveData<>();

  public MutableLiveData<List<NewsGroup>> newsGroups = new MutableLiveData<>();
  public MutableLiveData<List<BannerInfo>> banners = new MutableLiveData<>();
  /**
   * Holds the result of getEmailSsoAddress, or the error message when that request fails.
   */
  public MutableLiveData<String> noticeText = new MutableLiveData<>();
  public MutableLiveData<MessageCount> messageCount = new MutableLiveData<>();
  /**
   * Filled from getCopyUnreadCount.
   */
  public MutableLiveData<Integer> pendingCount = new MutableLiveData<>();
  public MutableLiveData<Integer> thirdTodoCount = new MutableLiveData<>();
  /**
   * Holds the Boolean returned by checkAppVisible.
   */
  public MutableLiveData<Boolean> flag = new MutableLiveData<>();

  /**
   * Removes, in place, every entry whose id equals AppConfig.getAppId(). Going through the
   * iterator lets entries be removed during the walk without a ConcurrentModificationException.
   * The list must be modifiable, and each info.id must be non-null because equals is called on it.
   * For example, ids [A, own, B] leave [A, B].
   */
  public static void removeCurrentApp(List<AppInfo> data) {
    Iterator<AppInfo> iterator = data.iterator();
    while (iterator.hasNext()) {
      AppInfo info = iterator.next();
      if (info.id.equals(AppConfig.getAppId())) {
        iterator.remove();
      }
    }
  }

  public void updateHuaweiBadge() {
    // The manufacturer is compared case-insensitively, and any other device returns before a
    // request is sent.
    if (!"Huawei".equalsIgnoreCase(Build.MANUFACTURER)) {
      return;
    }
    OaApi.getInstance()
        .getSubscriptCount(
            new JsonResponseCallback<DefaultResponse<Integer>, Integer>() {
              @Override
              public void onSuccess(Integer responseData) {
                badgeCount.postValue(responseData);
              }

              @Override
              public void onError(int errorCode, String message) {

              }
            });
  }

  public void loadBanners() {
    OaApi.getInstance()
        .listBanners(
            new JsonResponseCallback<DefaultResponse<List<BannerInfo>>, List<BannerInfo>>() {
              @Override
              public void onError(int code, String message) {
                // On failure the server message goes to the base class, and banners keeps its
                // previous value.
                postMessage(17, message);
              }

              @Override
              public void onSuccess(List<BannerInfo> bannerInfos) {
                banners.postValue(bannerInfos);
              }
            });
  }

  public void loadPendingCount() {
    OaApi.getInstance()
        .getCopyUnreadCount(
            new JsonResponseCallback<DefaultResponse<Integer>, Integer>() {
              @Override
              public void onSuccess(Integer responseData) {
                pendingCount.postValue(responseData);
              }

              @Override
              public void onError(int errorCode, String message) {}
            });
  }

  public void loadFlag() {
    OaApi.getInstance()
        .checkAppVisible(
            new JsonResponseCallback<DefaultResponse<Boolean>, Boolean>() {

              @Override
              public void onSuccess(Boolean responseData) {
                flag.postValue(responseData);
              }

              @Override
              public void onError(int errorCode, String message) {}
            });
  }

  /**
   * Unlike mergeThirdWorkflowCount, which passes null, this request sends a fixed id string. A
   * null body posts nothing.
   */
  public void loadThirdWorkflowCount() {
    new WorkflowApi()
        .getThirdWorkflowCount(
            "618841958118326275",
            new JsonResponseCallback<DefaultResponse<ThirdWorkflowCount>, ThirdWorkflowCount>() {
              @Override
              public void onSuccess(ThirdWorkflowCount responseData) {
                if (responseData == null) return;
                thirdTodoCount.postValue(responseData.todoCount);
              }

              @Override
              public void onError(int errorCode, String message) {}
            });
  }

  public void loadNewsGroups() {
    OaApi.getInstance()
        .listNewsColumns(
            new JsonResponseCallback<DefaultResponse<List<NewsGroup>>, List<NewsGroup>>() {
              @Override
              public void onError(int code, String msg) {
                postMessage(17, msg);
              }

              @Override
              public void onSuccess(List<NewsGroup> responseData) {
                if (responseData != null) {
                  // Walks backwards so that removing index i does not shift the entries still to
                  // be visited. For example, [a (no news), b (no news), c (2 news)]: i=2 keeps c,
                  // i=1 removes b, i=0 removes a, leaving [c].
                  for (int i = responseData.size() - 1; i >= 0; i--) {
                    if (responseData.get(i).news == null
                        || responseData.get(i).news.size() == 0) {
                      responseData.remove(i);
                    }
                  }
                }

                // A null body is still posted to observers, but only a non-null list is cached.
                newsGroups.postValue(responseData);

                if (responseData != null) {
                  final List<NewsGroup> finalData = responseData;
                  UserCache.getInstance().setNoticeCache(finalData);
                }
              }
            });
  }

  public void loadNotice() {
    // Status 13 is posted before the request, and status 14 is posted on both outcomes.
    postStatus(13);
    OaApi.getInstance()
        .getEmailSsoAddress(
            new JsonResponseCallback<DefaultResponse<String>, String>() {
              @Override
              public void onError(int errorCode, String message) {
                postStatus(14);
                // The error text goes into the same field as a successful result, so the field
                // alone does not show which outcome occurred.
                noticeText.postValue(message);
              }

              @Override
              public void onSuccess(String s) {
                noticeText.postValue(s);
                postStatus(14);
              }
            });
  }

  public void loadUnreadCount() {
    EmailApi.getInstance()
        .getUnreadCount(
            new JsonResponseCallback<DefaultResponse<Integer>, Integer>() {
              @Override
              public void onSuccess(Integer i) {
                unreadCount.postValue(i);
              }

              @Override
              public void onError(int code, String message) {}
            });
  }

  public void loadMessageCount() {
    OaApi.getInstance()
        .getMessageCount(
            new JsonResponseCallback<DefaultResponse<MessageCount>, MessageCount>() {
              @Override
              public void onSuccess(MessageCount messageCount) {
                NormalViewModel.this.messageCount.postValue(messageCount);
              }

              @Override
              public void onError(int code, String message) {}
            });
  }

  public void loadUserInfo() {
    UserApi.getInstance()
        .getUserInfo(
            new JsonResponseCallback<DefaultResponse<UserInfo>, UserInfo>() {
              @Override
              public void onError(int code, String message) {
                postMessage(17, message);
              }

              @Override
              public void onSuccess(UserInfo u) {
                // The cache is written before userInfo is posted, so observers that read UserCache
                // see the new user.
                postStatus(16);
                UserCache.getInstance().setUserInfo(u);
                userInfo.postValue(u);
              }
            });
  }

  /**
   * Today's schedules, as one day of the meeting list; a day without any posts an empty day.
   */
  public void loadScheduleDay() {
    // The same formatted day is used as both start and end of the range, and it is kept as the
    // label for an empty result.
    final String today = DateUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd");
    OaApi.getInstance()
        .listMeetings(
            today,
            today,
            new JsonResponseCallback<DefaultResponse<List<ScheduleDay>>, List<ScheduleDay>>() {
              @Override
              public void onSuccess(List<ScheduleDay> days) {
                // Only the first day in the response is used. A null or empty list becomes a new
                // ScheduleDay whose day is the same yyyy-MM-dd string, so a successful request
                // always posts a non-null value.
                ScheduleDay day = days == null || days.isEmpty() ? null : days.get(0);
                if (day == null) {
                  day = new ScheduleDay();
                  day.day = today;
                }
                scheduleDay.postValue(day);
              }

              @Override
              public void onError(int code, String message) {}
            });
  }

  public void loadWorkflowCount() {
    new WorkflowApi()
        .getWorkflowCount(
            new JsonResponseCallback<DefaultResponse<WorkflowCount>, WorkflowCount>() {
              @Override
              public void onSuccess(WorkflowCount responseData) {
                // A null body ends the chain here, so workflowCount is not posted at all.
                if (responseData == null) return;
                mergeThirdWorkflowCount(responseData);
              }

              @Override
              public void onError(int errorCode, String message) {}
            });
  }

  /**
   * Adds the ThirdWorkflowCount to-do count to base in place and then posts base. For example,
   * base 5 plus response 3 posts 8. A null body or an error posts base unchanged, so once base
   * reaches this method it is posted exactly once.
   */
  private void mergeThirdWorkflowCount(WorkflowCount base) {
    new WorkflowApi()
        .getThirdWorkflowCount(
            null,
            new JsonResponseCallback<DefaultResponse<ThirdWorkflowCount>, ThirdWorkflowCount>() {
              @Override
              public void onSuccess(ThirdWorkflowCount responseData) {
                if (responseData != null) base.todoCount += responseData.todoCount;
                NormalViewModel.this.workflowCount.postValue(base);
              }

              @Override
              public void onError(int errorCode, String message) {
                NormalViewModel.this.workflowCount.postValue(base);
              }
            });
  }

  public void loadAppList() {
    OaApi.getInstance()
        .listMyApps(
            new JsonResponseCallback<DefaultResponse<ArrayList<AppInfo>>, ArrayList<AppInfo>>() {
              @Override
              public void onError(int code, String message) {
                postMessage(17, message);
              }

              @Override
              public void onSuccess(ArrayList<AppInfo> responseData) {
                // Status 16 is posted even for a null body. The current app is removed before
                // caching, so AppCache and appList hold the same filtered list.
                postStatus(16);
                if (responseData != null) {
                  removeCurrentApp(responseData);
                  AppCache.getInstance().setAppList(responseData);
                  appList.postValue(responseData);
                }
              }
            });
  }
}
