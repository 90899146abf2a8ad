/*
 * Implements ScheduleDao on a RoomDatabase using reusable statements. The insert path binds every
 * ScheduleInfo through one insertion adapter inside a single transaction. Each delete acquires a
 * shared prepared statement, binds its arguments, runs it inside a transaction and releases it in
 * finally so the statement can be reused. Every operation first asserts it is not inside a
 * suspending transaction.
 */
package com.quaneno.oa.biz.oa.biz.schedule.cache;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.quaneno.oa.biz.oa.api.bean.ScheduleInfo;

import java.util.List;

@SuppressWarnings("all")
public final class ScheduleDaoImpl implements ScheduleDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<ScheduleInfo> __insertionAdapterOfScheduleInfo;

    private final SharedSQLiteStatement __preparedStmtOfDeleteById;

    private final SharedSQLiteStatement __preparedStmtOfDeleteByUserAndTimeRange;

    public ScheduleDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfScheduleInfo = new EntityInsertionAdapter<ScheduleInfo>(__db) {
            @Override
            public String createQuery() {
                // The column order fixes bind indices 1 to 7 in bind below. OR REPLACE makes a row
                // with an existing primaryId overwrite the stored one.
                return "INSERT OR REPLACE INTO `schedule`(`primaryId`,`meetingId`,`title`,`start_time`,`end_time`,`uniqueId`,`belongUserId`) VALUES (?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ScheduleInfo value) {
                // Null strings are bound as SQL NULL. The table declares primaryId NOT NULL, so a
                // schedule with a null id makes the insert fail.
                if (value.getPrimaryId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getPrimaryId());
                }
                if (value.meetingId == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.meetingId);
                }
                if (value.title == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.title);
                }
                // startTime and endTime are primitives and are always bound; both columns are NOT
                // NULL.
                stmt.bindLong(4, value.startTime);
                stmt.bindLong(5, value.endTime);
                if (value.uniqueId == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.uniqueId);
                }
                if (value.getBelongUserId() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getBelongUserId());
                }
            }
        };
        this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM schedule WHERE primaryId == ?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteByUserAndTimeRange = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM schedule WHERE belongUserId == ? AND start_time >= ? AND start_time <= ?";
                return _query;
            }
        };
    }

    @Override
    public void insertAll(List<ScheduleInfo> lits) {
        __db.assertNotSuspendingTransaction();
        // The whole list is written in one transaction. If any row throws,
        // setTransactionSuccessful is skipped and endTransaction rolls back every row of the call.
        __db.beginTransaction();
        try {
            __insertionAdapterOfScheduleInfo.insert(lits);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteById(String primaryId) {
        __db.assertNotSuspendingTransaction();
        // The acquired statement is shared, so it is released in finally only after the
        // transaction ends.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
        if (primaryId == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindString(1, primaryId);
        }
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteById.release(_stmt);
        }
    }

    @Override
    public void deleteByUserAndTimeRange(String userId, long startTime, long endTime) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByUserAndTimeRange.acquire();
        if (userId == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindString(1, userId);
        }
        // Indices 2 and 3 are the inclusive lower and upper start_time bounds.
        _stmt.bindLong(2, startTime);
        _stmt.bindLong(3, endTime);
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteByUserAndTimeRange.release(_stmt);
        }
    }
}
