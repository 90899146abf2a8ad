/*
 * Room database holding the single schedule table mapped from ScheduleInfo at schema version 1,
 * reached through scheduleDao.
 */
package com.quaneno.oa.biz.oa.biz.schedule.cache;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.quaneno.oa.biz.oa.api.bean.ScheduleInfo;

@Database(entities = {ScheduleInfo.class}, version = 1, exportSchema = false)
public abstract class ScheduleDatabase extends RoomDatabase {
    public abstract ScheduleDao scheduleDao();

}
