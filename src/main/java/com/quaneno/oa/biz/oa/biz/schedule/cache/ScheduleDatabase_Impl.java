/*
 * Concrete ScheduleDatabase that tells Room how to create, open and check the schedule table and
 * hands out one ScheduleDao. createOpenHelper wraps a RoomOpenHelper delegate in the configured
 * SQLite open-helper factory. The delegate creates the tables, forwards create and open events to
 * registered callbacks, and verifies after a migration that the table has the expected shape.
 * createInvalidationTracker registers the schedule table for change tracking, and clearAllTables
 * empties it.
 */
package com.quaneno.oa.biz.oa.biz.schedule.cache;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings("all")
public final class ScheduleDatabase_Impl extends ScheduleDatabase {
    /**
     * volatile so that the double-checked creation in scheduleDao publishes a fully built instance
     * to other threads.
     */
    private volatile ScheduleDao _scheduleDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The delegate's version 1 has to match the @Database version. RoomOpenHelper compares
        // these hash strings with the one stored in room_master_table when the database is opened.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // The columns, types and NOT NULL flags here must agree with the TableInfo in
                // validateMigration and with the insert column order in ScheduleDaoImpl.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `schedule` (`primaryId` TEXT NOT NULL, `meetingId` TEXT, `title` TEXT, `start_time` INTEGER NOT NULL, `end_time` INTEGER NOT NULL, `uniqueId` TEXT, `belongUserId` TEXT, PRIMARY KEY(`primaryId`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Stores the identity hash that later opens are checked against.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"0a77fc04c9367b1a39f0cf447e1bfd40\")");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Only the schedule table is dropped; room_master_table is left in place.
                _db.execSQL("DROP TABLE IF EXISTS `schedule`");
            }

            @Override
            public void onCreate(SupportSQLiteDatabase _db) {
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // mDatabase is set before the invalidation tracker starts and before callbacks
                // run, so both see the opened database.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            protected void validateMigration(SupportSQLiteDatabase _db) {
                // Column arguments are name, type, not-null flag and primary-key position.
                // primaryId is key position 1 and the rest are 0, and the capacity of 7 matches
                // the seven columns.
                final HashMap<String, TableInfo.Column> _columnsSchedule = new HashMap<String, TableInfo.Column>(7);
                _columnsSchedule.put("primaryId", new TableInfo.Column("primaryId", "TEXT", true, 1));
                _columnsSchedule.put("meetingId", new TableInfo.Column("meetingId", "TEXT", false, 0));
                _columnsSchedule.put("title", new TableInfo.Column("title", "TEXT", false, 0));
                _columnsSchedule.put("start_time", new TableInfo.Column("start_time", "INTEGER", true, 0));
                _columnsSchedule.put("end_time", new TableInfo.Column("end_time", "INTEGER", true, 0));
                _columnsSchedule.put("uniqueId", new TableInfo.Column("uniqueId", "TEXT", false, 0));
                _columnsSchedule.put("belongUserId", new TableInfo.Column("belongUserId", "TEXT", false, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysSchedule = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesSchedule = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoSchedule = new TableInfo("schedule", _columnsSchedule, _foreignKeysSchedule, _indicesSchedule);
                final TableInfo _existingSchedule = TableInfo.read(_db, "schedule");
                // Any difference in columns, foreign keys or indices (none are expected) throws,
                // printing the expected and found table shapes.
                if (!_infoSchedule.equals(_existingSchedule)) {
                    throw new IllegalStateException("Migration didn't properly handle schedule(com.quaneno.oa.biz.oa.api.bean.ScheduleInfo).\n"
                            + " Expected:\n" + _infoSchedule + "\n"
                            + " Found:\n" + _existingSchedule);
                }
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }
        }, "0a77fc04c9367b1a39f0cf447e1bfd40", "7a779cad913873bc20b02744b473ab47");
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // Only the schedule table is tracked; there are no shadow or view tables.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "schedule");
    }

    @Override
    public void clearAllTables() {
        // Must not run on the main thread.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `schedule`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // After the delete commits, a full WAL checkpoint runs and then VACUUM. VACUUM runs
            // only when no transaction is open, since SQLite rejects it inside one.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public ScheduleDao scheduleDao() {
        // Fast path without the lock; the second null check inside synchronized ensures only one
        // ScheduleDaoImpl is ever created.
        if (_scheduleDao != null) {
            return _scheduleDao;
        } else {
            synchronized(this) {
                if(_scheduleDao == null) {
                    _scheduleDao = new ScheduleDaoImpl(this);
                }
                return _scheduleDao;
            }
        }
    }
}
