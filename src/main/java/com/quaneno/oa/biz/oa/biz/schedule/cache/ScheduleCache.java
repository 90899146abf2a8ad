/*
 * Process-wide holder of the Room schedule database, offering bulk saves plus deletes by primary
 * id or by the current user and a start-time range. initDatabase must run first, because every
 * other method uses database directly.
 */
package com.quaneno.oa.biz.oa.biz.schedule.cache;

import androidx.room.Room;

import com.quaneno.oa.biz.oa.api.bean.ScheduleDay;
import com.quaneno.oa.biz.oa.api.bean.ScheduleInfo;
import com.quaneno.oa.biz.oa.user.UserCache;
import com.quaneno.oa.lib.common.framework.BaseApplication;

import java.util.ArrayList;
import java.util.List;

public class ScheduleCache {
    private static ScheduleCache instance;
    private ScheduleDatabase database;

    private ScheduleCache() {

    }

    public static ScheduleCache getInstance() {
        if (instance == null) {
            instance = new ScheduleCache();
        }
        return instance;
    }

    /**
     * Repeat calls return early, so the database named "schedule" is built only once, on the
     * application context.
     */
    public void initDatabase() {
        if (database != null) {
            return;
        }
        database = Room.databaseBuilder(BaseApplication.getInstance(), ScheduleDatabase.class, "schedule").build();
    }


    /**
     * Does nothing when no user is logged in. Bounds are inclusive and apply to start_time only,
     * and only rows whose belongUserId equals the current user's id are removed.
     */
    public void deleteInRange(long start, long end) {
        if (UserCache.getInstance().getUserInfo() == null) {
            return;
        }
        String id = UserCache.getInstance().getUserInfo().id;

        database.scheduleDao().deleteByUserAndTimeRange(id, start, end);
    }

    public void saveSchedules(List<ScheduleInfo> list) {
        database.scheduleDao().insertAll(list);
    }

    /**
     * Flattens every day's list, skipping null ones, and writes them with a single insertAll; a
     * null days list writes nothing.
     */
    public void saveDays(List<ScheduleDay> days) {
        if (days == null) {
            return;
        }
        List<ScheduleInfo> list = new ArrayList<>();
        for (ScheduleDay day : days) {
            if (day.list != null) {
                list.addAll(day.list);
            }
        }
        saveSchedules(list);
    }

    public void deleteById(String primaryId) {
        database.scheduleDao().deleteById(primaryId);
    }
}
