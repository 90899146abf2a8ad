/*
 * Implements ContactDataBase for Room. createOpenHelper wires a RoomOpenHelper whose delegate
 * creates, drops and validates the organization and user tables. createInvalidationTracker names
 * the tables Room watches, clearAllTables empties both, and the two DAO getters build their
 * implementations once, on first use. Room calls createOpenHelper and createInvalidationTracker
 * itself when the builder builds the database; the delegate's callbacks then run when the file is
 * first opened.
 */
package com.quaneno.oa.biz.oa.biz.contact.database;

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
public final class ContactDataBase_Impl extends ContactDataBase {
    /**
     * Declared volatile so the unlocked read in getOrganizationDao sees a fully built DAO that
     * another thread stored.
     */
    private volatile ContactDao _contactDao;

    private volatile ContactPeopleDao _contactPeopleDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Delegate(1) carries the schema version, which must match version = 1 on ContactDataBase.
        // The two strings after the delegate are the identity hash and the legacy hash that
        // RoomOpenHelper compares with the stored row when the file opens.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // IF NOT EXISTS keeps the tables of a downloaded address-book package; only the
                // ids and the counters are NOT NULL.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `organization` (`id` INTEGER NOT NULL, `parent_id` TEXT, `path` TEXT, `name` TEXT, `org_order` INTEGER NOT NULL, `is_deleted` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `user` (`id` INTEGER NOT NULL, `name` TEXT, `email` TEXT, `gender` INTEGER, `head_url` TEXT, `dep_id` TEXT, `main_dep` INTEGER NOT NULL, `user_order` INTEGER NOT NULL, `is_quit` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // This hash must equal the first hash passed to RoomOpenHelper.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"1bd2403cdd2591f626d28d5d4ba84118\")");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // When Room rebuilds the schema it calls this and then createAllTables, whose
                // INSERT OR REPLACE rewrites the hash row, so room_master_table is left in place.
                _db.execSQL("DROP TABLE IF EXISTS `organization`");
                _db.execSQL("DROP TABLE IF EXISTS `user`");
            }

            @Override
            public void onCreate(SupportSQLiteDatabase _db) {
                // mCallbacks holds the RoomDatabase.Callback objects added to the builder; it is
                // null when none were added, as with the builder in ContactDatabaseManager.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                mDatabase = _db;
                // Sets up the invalidation tracker's bookkeeping on this open connection, so later
                // writes to organization and user reach registered observers.
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                // Room removes its FTS sync triggers before a migration; this schema has no FTS
                // tables, so none are found.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            protected void validateMigration(SupportSQLiteDatabase _db) {
                // Also checks a downloaded package that has no room_master_table: its two tables
                // must have exactly these columns.
                final HashMap<String, TableInfo.Column> _columnsOrganization = new HashMap<String, TableInfo.Column>(6);
                // The Column arguments are name, type, notNull and primary-key position: id is NOT
                // NULL and the only key column at position 1, and 0 marks a column outside the
                // key.
                _columnsOrganization.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsOrganization.put("parent_id", new TableInfo.Column("parent_id", "TEXT", false, 0));
                _columnsOrganization.put("path", new TableInfo.Column("path", "TEXT", false, 0));
                _columnsOrganization.put("name", new TableInfo.Column("name", "TEXT", false, 0));
                _columnsOrganization.put("org_order", new TableInfo.Column("org_order", "INTEGER", true, 0));
                _columnsOrganization.put("is_deleted", new TableInfo.Column("is_deleted", "INTEGER", true, 0));
                // No foreign keys are expected, so a table that declares one fails the comparison
                // below.
                final HashSet<TableInfo.ForeignKey> _foreignKeysOrganization = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesOrganization = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoOrganization = new TableInfo("organization", _columnsOrganization, _foreignKeysOrganization, _indicesOrganization);
                // TableInfo.read inspects the live table, so an extra, missing or retyped column
                // makes equals fail and the open throw.
                final TableInfo _existingOrganization = TableInfo.read(_db, "organization");
                if (!_infoOrganization.equals(_existingOrganization)) {
                    throw new IllegalStateException("Migration didn't properly handle organization(com.quaneno.oa.lib.common.api.bean.Contact).\n"
                            + " Expected:\n" + _infoOrganization + "\n"
                            + " Found:\n" + _existingOrganization);
                }
                final HashMap<String, TableInfo.Column> _columnsUser = new HashMap<String, TableInfo.Column>(9);
                _columnsUser.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsUser.put("name", new TableInfo.Column("name", "TEXT", false, 0));
                _columnsUser.put("email", new TableInfo.Column("email", "TEXT", false, 0));
                _columnsUser.put("gender", new TableInfo.Column("gender", "INTEGER", false, 0));
                _columnsUser.put("head_url", new TableInfo.Column("head_url", "TEXT", false, 0));
                _columnsUser.put("dep_id", new TableInfo.Column("dep_id", "TEXT", false, 0));
                _columnsUser.put("main_dep", new TableInfo.Column("main_dep", "INTEGER", true, 0));
                _columnsUser.put("user_order", new TableInfo.Column("user_order", "INTEGER", true, 0));
                _columnsUser.put("is_quit", new TableInfo.Column("is_quit", "INTEGER", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysUser = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesUser = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoUser = new TableInfo("user", _columnsUser, _foreignKeysUser, _indicesUser);
                final TableInfo _existingUser = TableInfo.read(_db, "user");
                if (!_infoUser.equals(_existingUser)) {
                    throw new IllegalStateException("Migration didn't properly handle user(com.quaneno.oa.lib.common.api.bean.ContactPeople).\n"
                            + " Expected:\n" + _infoUser + "\n"
                            + " Found:\n" + _existingUser);
                }
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }
        }, "1bd2403cdd2591f626d28d5d4ba84118", "6aa5b140bcc8968286f891ce7dd73fd7");
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
        // configuration.name is the name given to Room.databaseBuilder, so this helper opens the
        // same file that ContactDatabaseManager renames the download onto.
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // The maps are empty because there are no FTS shadow tables and no views, so only the two
        // named tables are tracked.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "organization", "user");
    }

    @Override
    public void clearAllTables() {
        // Throws on the main thread unless the builder allowed main-thread queries, which the
        // builder in ContactDatabaseManager does not.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // One transaction, so either both tables are emptied or neither is.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `organization`");
            _db.execSQL("DELETE FROM `user`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // Runs after the transaction ends, whether it succeeded or not: the checkpoint writes
            // any WAL content back into the main file, and VACUUM then shrinks that file.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM cannot run inside a transaction, so it is skipped while an outer one is still
            // open, e.g. when clearAllTables is called from within runInTransaction.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public ContactDao getOrganizationDao() {
        // Once the DAO exists this path takes no lock; the synchronized block checks again, so two
        // threads racing here still share one instance.
        if (_contactDao != null) {
            return _contactDao;
        } else {
            synchronized(this) {
                if(_contactDao == null) {
                    _contactDao = new ContactDaoImpl(this);
                }
                return _contactDao;
            }
        }
    }

    @Override
    public ContactPeopleDao getContactPeopleDao() {
        // Uses the same double-checked creation as getOrganizationDao, under the same lock on this
        // database.
        if (_contactPeopleDao != null) {
            return _contactPeopleDao;
        } else {
            synchronized(this) {
                if(_contactPeopleDao == null) {
                    _contactPeopleDao = new ContactPeopleDaoImpl(this);
                }
                return _contactPeopleDao;
            }
        }
    }
}
