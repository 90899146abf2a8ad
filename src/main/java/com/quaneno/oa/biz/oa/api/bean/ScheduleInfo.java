/*
 * Describes one schedule or meeting, filled from JSON through Gson, where "theme" maps to title
 * and "content" to desc, and stored as a Room row in the "schedule" table keyed on primaryId. Only
 * the fields not marked @Ignore become columns: primaryId, belongUserId, uniqueId, meetingId,
 * title and the two times. primaryId starts as the "-1" sentinel, and getPrimaryId fills it on
 * first read from meetingId or else uniqueId. belongUserId is filled on first read from the cached
 * user. The remaining helpers turn the raw reminder, status, meeting type and approval codes into
 * plain values or booleans.
 */
package com.quaneno.oa.biz.oa.api.bean;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;

import com.quaneno.oa.biz.oa.user.UserCache;
import com.quaneno.oa.lib.common.api.bean.BaseBean;
import com.quaneno.oa.lib.common.api.bean.ContactPeople;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

@Entity(tableName = "schedule", primaryKeys = {"primaryId"})
public class ScheduleInfo extends BaseBean {
    /**
     * 主键
     */
    @NonNull
    @ColumnInfo(name = "primaryId")
    private String primaryId = "-1";

    // Goes through getPrimaryId, so a record whose field still holds "-1" but has a meetingId or
    // uniqueId is not empty. It is also resolved and written back by this call. True only when
    // both fallbacks are empty as well.
    public boolean emptyPrimaryId() {
        final String primary = getPrimaryId();
        return TextUtils.isEmpty(primary) || "-1".equals(primary);
    }

    /** 所属用户ID
     */
    @ColumnInfo(name = "belongUserId")
    private String belongUserId;

    // Fallback key for getPrimaryId, used only when meetingId, which defaults to "", is empty.
    @ColumnInfo(name = "uniqueId")
    public String uniqueId;
    /**
     * 会议id
     */
    @ColumnInfo(name = "meetingId")
    public String meetingId = "";
    /**
     * 会议主题
     */
    @SerializedName(value = "theme")
    @ColumnInfo(name = "title")
    public String title;
    /**
     * 开始时间
     */
    @ColumnInfo(name = "start_time")
    public long startTime;
    /**
     * 结束时间
     */
    @ColumnInfo(name = "end_time")
    public long endTime;

    // The @Ignore fields from here on are not table columns, so a row read back through Room
    // leaves them at their Java defaults, such as remindSeconds 900 and sponsorUserId -1.
    @Ignore
    public String processPageUrl;

    @Ignore
    public String creatorName;
    /**
     * 提醒的时间
     */
    @Ignore
    public Integer remindSeconds = 900; // 这是秒为单位的

/**
 * 0：预定中
 * 1：进行中
 * 2：已结束
 * 3：已取消
 */
    @Ignore
    public int status;

    @Ignore
    @SerializedName(value = "content")
    public String desc;

    @Ignore
    public ArrayList<ContactPeople> attendees;

    @Ignore
    public ArrayList<ImageUploadResult> fileAttachments;

    @Ignore
    public ArrayList<ImageUploadResult> attachments;

    @Ignore
    public String meetingRoomId;
    @Ignore
    public String meetingRoomName;
    @Ignore
    public String meetingRoomAddress;
    @Ignore
    public int meetingType;
    @Ignore
    public long sponsorUserId = -1L;

    @Ignore
    public boolean smsNotification = false;

    @Ignore
    public int approvalStatus = 0;
    @Ignore
    public boolean needApproval = false;
    /**
     * meetingMinutesId : 会议纪要id
     * meetingMinutesType : 纪要状态(保存/发布)
     */
    @Ignore
    public Long meetingMinutesId;
    @Ignore
    public Long meetingMinutesType;

    // remindSeconds is in seconds and is returned unchanged, so the default gives 900 and the -99
    // "no reminder" marker gives -99. null becomes -1.
    public int getSelectedRemindTime() {
        if (remindSeconds == null) {
            return -1;
        } else {
            return remindSeconds;
        }
    }

    // True only for the -99 marker; null counts as not empty.
    public boolean isSelectedEmptyRemindTime() {
        if (remindSeconds == null) {
            return false;
        } else {
            return remindSeconds == -99;
        }
    }

    // Integer division truncates toward zero: 900 gives 15 and 90 gives 1. The -99 marker gives
    // -1, the same as null.
    public int getRemindMin() {
        if (remindSeconds == null) {
            return -1;
        } else {
            return remindSeconds / 60;
        }
    }

    // On first read, copies the id of the user held by UserCache into the field and keeps it, so a
    // later change of cached user does not change this record.
    public String getBelongUserId() {
        if (belongUserId == null) {
            belongUserId = UserCache.getInstance().getUserInfo().id;
        }

        return belongUserId;
    }

    public void setBelongUserId(String belongUserId) {
        this.belongUserId = belongUserId;
    }

    // Passing "-1" brings back the lazy fallback in getPrimaryId.
    public void setPrimaryId(@NonNull String primaryId) {
        this.primaryId = primaryId;
    }

    @NonNull
    public String getPrimaryId() {
        // Only the "-1" sentinel triggers the fallback, and meetingId wins over uniqueId. For
        // example, meetingId "" and uniqueId "u1" stores and returns "u1". Because the result is
        // written back, a later change to meetingId does not change the key. With both empty it
        // stays "-1".
        if ("-1".equals(primaryId)) {
            if (!TextUtils.isEmpty(meetingId)) {
                primaryId = meetingId;
            } else if (!TextUtils.isEmpty(uniqueId)) {
                primaryId = uniqueId;
            }
        }
        return primaryId;
    }

    /**
     * 判断会议是否取消
     */
    public boolean isDeleted() {
        // Status 3 means cancelled. Codes 0 to 3 are listed above status.
        return status == 3;
    }

    /**
     * 判断会议是否未开始
     */
    public boolean isUnStart() {
        return status == 0;
    }

    /**
     * 判断会议是否已创建人
     */
    public boolean isCreator(long userId) {
        // sponsorUserId defaults to -1, so a record with no sponsor set matches a userId of -1.
        return sponsorUserId == userId;
    }

    /**
     * 是否是科技集团会议
     */
    public boolean isTechGroupMeeting() {
        // meetingType is an int that defaults to 0, so an unset type counts as this kind.
        return meetingType == 0;
    }

    /**
     * 是否是控股公司会议
     */
    public boolean isHoldingGroupMeeting() {
        return meetingType == 1;
    }

    /**
     * 是否审批中
     */
    public boolean isApproving() {
        // Only approvalStatus 1 counts. The default 0 gives false, and needApproval is not
        // consulted.
        return approvalStatus == 1;
    }
}
