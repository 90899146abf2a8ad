/*
 * Runs schedule and meeting-room requests through OaApi and hands their results to observers
 * through LiveData fields set with postValue. Most methods post one numeric status before the
 * request and another or an error status with message from its callback. Conflict checks chain
 * into writes: fetchAttendeeNames saves the meeting and checkAttendeeConflicts invites attendees
 * only when the server reports no conflicting people, and otherwise post their names.
 * loadScheduleDays fills scheduleMap through a background ScheduleRangeTask, and loadDaySchedule
 * later edits that same map for a single date.
 */
package com.quaneno.oa.biz.oa.biz.schedule;

import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import com.quaneno.oa.biz.oa.api.OaApi;
import com.quaneno.oa.biz.oa.api.bean.ImageUploadResult;
import com.quaneno.oa.biz.oa.api.bean.MeetingRoomInfo;
import com.quaneno.oa.biz.oa.api.bean.MeetingRoomListWrapper;
import com.quaneno.oa.biz.oa.api.bean.RoomDeviceInfo;
import com.quaneno.oa.biz.oa.api.bean.ScheduleDay;
import com.quaneno.oa.biz.oa.api.bean.ScheduleInfo;
import com.quaneno.oa.biz.oa.api.bean.ScheduleMapWrapper;
import com.quaneno.oa.biz.oa.biz.schedule.cache.ScheduleCache;
import com.quaneno.oa.biz.oa.widget.meeting.Record;
import com.quaneno.oa.lib.common.api.DefaultResponse;
import com.quaneno.oa.lib.common.api.JsonResponseCallback;
import com.quaneno.oa.lib.common.api.bean.ContactPeople;
import com.quaneno.oa.lib.common.framework.BaseViewModel;
import com.quaneno.oa.lib.common.ui.widgets.calendar.Calendar;
import com.quaneno.oa.lib.common.ui.widgets.calendar.CalendarFactory;
import com.quaneno.oa.lib.common.util.CommonUtils;
import com.quaneno.oa.lib.common.util.DateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScheduleViewModel extends BaseViewModel {

    /**
     * Package-visible so ScheduleRangeCallback can post into scheduleMap.
     */
    MutableLiveData<ScheduleInfo> scheduleInfo = new MutableLiveData<>();
    MutableLiveData<ScheduleMapWrapper> scheduleMap = new MutableLiveData<>();
    MutableLiveData<ScheduleDay> scheduleDay = new MutableLiveData<>();

    public MutableLiveData<MeetingRoomListWrapper> meetingRoomList = new MutableLiveData<>();
    public MutableLiveData<String> saveResult = new MutableLiveData<>();
    public MutableLiveData<String> deleteResult = new MutableLiveData<>();
    public MutableLiveData<Boolean> deleteSuccess = new MutableLiveData<>();
    public MutableLiveData<Boolean> inviteSuccess = new MutableLiveData<>();
    public MutableLiveData<List<Record>> records = new MutableLiveData<>();
    public MutableLiveData<String> attendeeNames = new MutableLiveData<>();

    /**
     * Posts status 13 first and 14 on success; a null result posts no scheduleInfo.
     */
    public void loadScheduleDetail(String id, String key) {
        postStatus(13);
        OaApi.getInstance().getMeetingDetail(id, key, new JsonResponseCallback<DefaultResponse<ScheduleInfo>, ScheduleInfo>() {
            @Override
            public void onError(int code, String message) {
                postMessage(17, message);
            }

            @Override
            public void onSuccess(ScheduleInfo result) {
                postStatus(14);
                if (result != null) {
                    if (result.attachments != null && !result.attachments.isEmpty()) {
                        // non-image attachments are moved to fileAttachments
                        ArrayList<ImageUploadResult> files = new ArrayList<>();
                        // Walking backwards keeps removal from shifting unvisited indexes. If only
                        // a.jpg counts as an image in [a.jpg, b.pdf, c.doc], attachments ends as
                        // [a.jpg] and files as [c.doc, b.pdf], in reverse order.
                        for (int i = result.attachments.size() - 1; i >= 0; i--) {
                            ImageUploadResult file = result.attachments.get(i);
                            boolean isImageFile = CommonUtils.isImageFile(file.fileName);
                            if (!isImageFile) {
                                files.add(file);
                                result.attachments.remove(file);
                            }
                        }
                        // When attachments is null or empty this step is skipped and
                        // fileAttachments keeps its parsed value.
                        result.fileAttachments = files;
                    }
                    scheduleInfo.postValue(result);
                }
            }
        });
    }

    /**
     * Checks the meeting's time against its attendees. No conflicting people saves the meeting at
     * once; otherwise only the names are posted and no save is made here.
     */
    public void fetchAttendeeNames(final ScheduleInfo info) {
        postStatus(15);
        OaApi.getInstance().checkMeetingTime(info.meetingId,
                info.startTime,
                info.endTime,
                info.attendees, new JsonResponseCallback<DefaultResponse<List<ContactPeople>>, List<ContactPeople>>() {
                    @Override
                    public void onError(int code, String message) {
                        postStatusDetail(17, code, message);
                    }

                    @Override
                    public void onSuccess(List<ContactPeople> result) {
                        postStatus(16);
                        if (result == null || result.size() == 0) {
                            saveSchedule(info);
                        } else {
                            // Blank names are skipped; others are joined by the separator, so
                            // conflicts A and B give "A、B".
                            StringBuilder names = new StringBuilder();
                            for (int i = 0; i < result.size(); i++) {
                                ContactPeople people = result.get(i);
                                if (!TextUtils.isEmpty(people.name)) {
                                    names.append(people.name);
                                    if (i < result.size() - 1) {
                                        names.append("、");
                                    }
                                }
                            }
                            attendeeNames.postValue(names.toString());
                        }
                    }
                });
    }

    /**
     * The request always runs on a new thread; loading only decides whether status 15 is posted
     * first.
     */
    public void loadScheduleDays(long start, long end, boolean loading) {
        if (loading) postStatus(15);
        new Thread(new ScheduleRangeTask(this, start, end)).start();
    }

    /**
     * deleteSuccess gets true or false from the signMeeting answer, and an error also posts its
     * code and message.
     */
    public void cancelMeeting(String id) {
        postStatus(15);
        OaApi.getInstance().signMeeting(id, new JsonResponseCallback<DefaultResponse<Object>, Object>() {
            @Override
            public void onSuccess(Object result) {
                deleteSuccess.postValue(true);
                postStatus(16);
            }

            @Override
            public void onError(int code, String message) {
                deleteSuccess.postValue(false);
                postStatusDetail(17, code, message);
            }
        });
    }

    /**
     * Builds each room's deviceNameListString from its device names. The trim only decides whether
     * a name is empty, and the untrimmed name is appended with a trailing space, so "TV", " " and
     * "Mic" give "TV Mic ". Rooms with a null deviceList keep their current string.
     */
    private void fillDeviceNames(List<MeetingRoomInfo> list) {
        if (list == null || list.isEmpty()) return;

        for (MeetingRoomInfo item : list) {
            if (item.deviceList == null) continue;
            StringBuilder sb = new StringBuilder();
            for (RoomDeviceInfo device : item.deviceList) {
                String name = device.deviceName.trim();
                if (!TextUtils.isEmpty(name)) {
                    sb.append(device.deviceName)
                            .append(" ");
                }
            }
            item.deviceNameListString = sb.toString();
        }
    }

    /**
     * Requests a single date by using the same yyyy-MM-dd string as both bounds and uses only the
     * first day returned. No status is posted before the request, only 16 afterwards.
     */
    public void loadDaySchedule(long timeInMillis) {
        OaApi.getInstance().listMeetings(DateUtils.formatDate(timeInMillis, "yyyy-MM-dd"),
                DateUtils.formatDate(timeInMillis, "yyyy-MM-dd"),
                new JsonResponseCallback<DefaultResponse<List<ScheduleDay>>, List<ScheduleDay>>() {
                    @Override
                    public void onError(int code, String message) {
                        postMessage(17, message);
                    }

                    @Override
                    public void onSuccess(List<ScheduleDay> result) {
                        long now = System.currentTimeMillis();
                        if (result != null && !result.isEmpty()) {
                            ScheduleDay day = result.get(0);
                            if (day != null) {
                                day.todoList = ScheduleAlarmHelper.filterUpcoming(now, day.list);
                                day.overList = ScheduleAlarmHelper.filterEnded(now, day.list);
                                // The day is put straight into the map that scheduleMap already
                                // holds, without posting scheduleMap again, and only when a map
                                // has already been loaded.
                                if (!TextUtils.isEmpty(day.day) && scheduleMap.getValue() != null) {
                                    scheduleMap.getValue().scheduleDays.put(day.day, day);
                                }
                            }

                            scheduleDay.postValue(result.get(0));
                        } else {
                            // An empty answer posts a day with only its date set and drops that
                            // date from the current map.
                            ScheduleDay day = new ScheduleDay();
                            day.day = DateUtils.formatDate(timeInMillis, "yyyy-MM-dd");
                            if (scheduleMap.getValue() != null) {
                                scheduleMap.getValue().scheduleDays.remove(day.day);
                            }
                            scheduleDay.postValue(day);
                        }

                        postStatus(16);
                    }
                });
    }

    /**
     * Returns null for a null list. Otherwise it keys each day by its day string, and a repeated
     * day string keeps the later entry. It also builds a calendar-widget entry for each date,
     * keyed by that entry's toString.
     */
    ScheduleMapWrapper buildScheduleMap(List<ScheduleDay> list) {
        if (list == null) return null;
        ScheduleMapWrapper wrapper = new ScheduleMapWrapper();
        HashMap<String, ScheduleDay> map = new HashMap<>();
        Map<String, Calendar> calendarMap = new HashMap<>();
        for (ScheduleDay day : list) {
            map.put(day.day, day);
            java.util.Calendar calendar = java.util.Calendar.getInstance();
            calendar.clear();
            calendar.setTimeInMillis(DateUtils.parseDate(day.day, "yyyy-MM-dd"));
            // java.util.Calendar months start at 0, so month index 2 becomes 3 for
            // CalendarFactory.
            Calendar cd = CalendarFactory.create(calendar.get(java.util.Calendar.YEAR),
                    calendar.get(java.util.Calendar.MONTH) + 1,
                    calendar.get(java.util.Calendar.DAY_OF_MONTH),
                    -42399, "记");
            calendarMap.put(cd.toString(), cd);
        }
        wrapper.scheduleDays = map;
        wrapper.calendarMap = calendarMap;
        return wrapper;
    }

    public void loadMeetingRooms(long startTime, long endTime, String quipmentID) {
        postStatus(15);
        OaApi.getInstance().listMeetingRooms(startTime, endTime, quipmentID, new JsonResponseCallback<DefaultResponse<MeetingRoomListWrapper>, MeetingRoomListWrapper>() {
            @Override
            public void onError(int code, String message) {
                postStatusDetail(17, code, message);
            }

            @Override
            public void onSuccess(MeetingRoomListWrapper result) {
                // Both lists get device names before the wrapper is posted, so observers see
                // deviceNameListString filled.
                fillDeviceNames(result.availableMeetingRoomList);
                fillDeviceNames(result.conflictMeetingRoomList);
                meetingRoomList.postValue(result);
                postStatus(16);
            }
        });
    }

    /**
     * Checks only the people in list, not info.attendees. No conflicts invites that whole list to
     * info.meetingId; otherwise the conflicting names are posted, joined the same way as in
     * fetchAttendeeNames.
     */
    public void checkAttendeeConflicts(ScheduleInfo info, List<ContactPeople> list) {
        postStatus(15);
        OaApi.getInstance().checkMeetingTime(info.meetingId,
                info.startTime,
                info.endTime,
                list,
                new JsonResponseCallback<DefaultResponse<List<ContactPeople>>, List<ContactPeople>>() {

                    @Override
                    public void onError(int code, String message) {
                        postStatusDetail(17, code, message);
                    }

                    @Override
                    public void onSuccess(List<ContactPeople> result) {
                        postStatus(16);
                        if (result == null || result.size() == 0) {
                            inviteAttendees(info.meetingId, list);
                        } else {
                            StringBuilder names = new StringBuilder();
                            for (int i = 0; i < result.size(); i++) {
                                ContactPeople people = result.get(i);
                                if (!TextUtils.isEmpty(people.name)) {
                                    names.append(people.name);
                                    if (i < result.size() - 1) {
                                        names.append("、");
                                    }
                                }
                            }
                            attendeeNames.postValue(names.toString());
                        }
                    }
                });
    }

    public void saveSchedule(ScheduleInfo info) {
        postStatus(15);
        OaApi.getInstance().editOrAddMeeting(info, new JsonResponseCallback<DefaultResponse<String>, String>() {
            @Override
            public void onError(int error, String message) {
                postStatusDetail(17, error, message);
            }

            @Override
            public void onSuccess(String result) {
                postStatus(16);
                saveResult.postValue(result);
            }
        });
    }

    /**
     * The cached entry is removed only after the server reports success; on error the cache is
     * left as it was.
     */
    public void deleteSchedule(String id) {
        postStatus(15);
        OaApi.getInstance().deleteMeeting(id, new JsonResponseCallback<DefaultResponse<String>, String>() {
            @Override
            public void onError(int error, String message) {
                postStatusDetail(17, error, message);
            }

            @Override
            public void onSuccess(String result) {
                postStatus(16);
                ScheduleCache.getInstance().deleteById(id);
                deleteResult.postValue(result);
            }
        });
    }

    /**
     * Posts the conflict records exactly as returned, which may be null, before the success
     * status.
     */
    public void loadRecords(long startTime, String remarks) {
        postStatus(15);
        OaApi.getInstance().getRoomConflictDetail(startTime, remarks, new JsonResponseCallback<DefaultResponse<List<Record>>, List<Record>>() {
            @Override
            public void onError(int code, String message) {
                postStatusDetail(17, code, message);
            }

            @Override
            public void onSuccess(List<Record> results) {
                records.postValue(results);
                postStatus(16);
            }
        });
    }

    /**
     * inviteSuccess is posted only on success; failures post just the error status with code and
     * message.
     */
    public void inviteAttendees(String id, List<ContactPeople> attendees) {
        postStatus(15);
        OaApi.getInstance().addMeetingAttendees(id, attendees, new JsonResponseCallback<DefaultResponse<Object>, Object>() {
            @Override
            public void onSuccess(Object result) {
                inviteSuccess.postValue(true);
                postStatus(16);
            }

            @Override
            public void onError(int code, String message) {
                postStatusDetail(17, code, message);
            }
        });
    }
}
