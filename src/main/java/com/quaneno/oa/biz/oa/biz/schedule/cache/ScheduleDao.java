/*
 * Room queries for the schedule table: a bulk insert that replaces rows with the same primaryId, a
 * delete by primary id, and a delete of one user's rows whose start_time lies in an inclusive
 * range.
 */
package com.quaneno.oa.biz.oa.biz.schedule.cache;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.quaneno.oa.biz.oa.api.bean.ScheduleInfo;

import java.util.List;

@Dao
public interface ScheduleDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<ScheduleInfo> lits);

    @Query("DELETE FROM schedule WHERE primaryId == :primaryId")
    void deleteById(String primaryId);

    @Query("DELETE FROM schedule WHERE belongUserId == :userId AND start_time >= :startTime AND start_time <= :endTime")
    void deleteByUserAndTimeRange(String userId, long startTime, long endTime);
}
