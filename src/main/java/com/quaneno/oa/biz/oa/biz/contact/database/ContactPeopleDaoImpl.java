/*
 * Implements ContactPeopleDao over a RoomDatabase in the same way ContactDaoImpl does. insertUsers
 * writes the whole batch through one reusable INSERT OR REPLACE statement inside a single
 * transaction. The two readers each bind one string argument, copy the nine columns of each row
 * into a ContactPeople, and free the cursor and the pooled query in finally.
 */
package com.quaneno.oa.biz.oa.biz.contact.database;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.quaneno.oa.lib.common.api.bean.ContactPeople;

import java.util.ArrayList;
import java.util.List;

/**
 * Room Dao 实现：操作 user 表
 * 功能：支持批量 Upsert（冲突替换）与按部门查询（兼容 dep_id 含 "|" 分隔的组织路径）
 */
@SuppressWarnings("unchecked")
public final class ContactPeopleDaoImpl implements ContactPeopleDao {
  /**
   * Database shared by the insert adapter and both queries.
   */
  private final RoomDatabase __db;
  /**
   * Built once in the constructor; its bind method must follow the column order in createQuery.
   */
  private final EntityInsertionAdapter __insertionAdapterOfContactPeople;
  public ContactPeopleDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfContactPeople = new EntityInsertionAdapter<ContactPeople>(__db) {
      @Override
      public String createQuery() {
        // There are nine placeholders in this column order, and bind fills indexes 1 to 9 to
        // match.
        return "INSERT OR REPLACE INTO `user`(`name`,`head_url`,`id`,`dep_id`,`main_dep`,`is_quit`,`user_order`,`gender`,`email`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ContactPeople value) {
        if (value.name == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.name);
        }
        if (value.headUrl == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.headUrl);
        }
        // id, mainDep, isQuit and userOrder are primitives and are always bound. Nullable fields
        // get bindNull instead.
        stmt.bindLong(3, value.id);
        if (value.depId == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.depId);
        }
        stmt.bindLong(5, value.mainDep);
        stmt.bindLong(6, value.isQuit);
        stmt.bindLong(7, value.userOrder);
        if (value.gender == null) {
          stmt.bindNull(8);
        } else {
          // gender is a nullable Integer; a non-null value is unboxed and bound as a long.
          stmt.bindLong(8, value.gender);
        }
        if (value.email == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.email);
        }
      }
    };
  }

  @Override
  public void insertUsers(List<ContactPeople> users) {
    // The batch is atomic: an exception skips setTransactionSuccessful, so endTransaction rolls
    // back every row.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfContactPeople.insert(users);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * 按部门ID在{@link ContactPeople#depId}中用"|分割的部门id列表中筛选用户，并返回排序的用户列表
   * @param depId 部门ID
   * @return 该部门下的用户列表
   */
  @Override
  public List<ContactPeople> findUsersByDepartment(String depId) {
    // Example: depId "12" makes the pattern '%|12|%'. That matches dep_id "|3|12|" but not
    // "|123|", and it misses "12|3|" because the first id has no leading bar. A null depId makes
    // the pattern NULL, which matches nothing. A '%' or '_' inside depId acts as a LIKE wildcard.
    // Results exclude users whose is_quit is not 0 and put the highest user_order first.
    final String sql = "SELECT * FROM user WHERE dep_id LIKE '%|' || ? || '|%' AND is_quit = 0 ORDER BY user_order DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, 1);
    // A null argument is bound as SQL NULL and is never passed to bindString.
    if (depId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, depId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfHeadUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "head_url");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDepId = CursorUtil.getColumnIndexOrThrow(_cursor, "dep_id");
      final int _cursorIndexOfMainDep = CursorUtil.getColumnIndexOrThrow(_cursor, "main_dep");
      final int _cursorIndexOfIsQuit = CursorUtil.getColumnIndexOrThrow(_cursor, "is_quit");
      final int _cursorIndexOfUserOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "user_order");
      final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "gender");
      final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
      // No matching users gives an empty list, not null.
      final List<ContactPeople> _result = new ArrayList<ContactPeople>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ContactPeople _item;
        _item = new ContactPeople();
        _item.name = _cursor.getString(_cursorIndexOfName);
        _item.headUrl = _cursor.getString(_cursorIndexOfHeadUrl);
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.depId = _cursor.getString(_cursorIndexOfDepId);
        _item.mainDep = _cursor.getLong(_cursorIndexOfMainDep);
        _item.isQuit = _cursor.getInt(_cursorIndexOfIsQuit);
        _item.userOrder = _cursor.getInt(_cursorIndexOfUserOrder);
        // The NULL check comes before getInt so that a missing gender stays null instead of being
        // read as a number.
        if (_cursor.isNull(_cursorIndexOfGender)) {
          _item.gender = null;
        } else {
          _item.gender = _cursor.getInt(_cursorIndexOfGender);
        }
        _item.email = _cursor.getString(_cursorIndexOfEmail);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Cursor and statement are freed even if mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public ContactPeople findUserById(String id) {
    // There is no is_quit filter here, so users who have quit are still found by id.
    final String sql = "SELECT * FROM user WHERE id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, 1);
    if (id == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfHeadUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "head_url");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDepId = CursorUtil.getColumnIndexOrThrow(_cursor, "dep_id");
      final int _cursorIndexOfMainDep = CursorUtil.getColumnIndexOrThrow(_cursor, "main_dep");
      final int _cursorIndexOfIsQuit = CursorUtil.getColumnIndexOrThrow(_cursor, "is_quit");
      final int _cursorIndexOfUserOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "user_order");
      final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "gender");
      final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
      final ContactPeople _result;
      // If no row matches, the method returns null; LIMIT 1 means at most the first row is read.
      if(_cursor.moveToFirst()) {
        _result = new ContactPeople();
        _result.name = _cursor.getString(_cursorIndexOfName);
        _result.headUrl = _cursor.getString(_cursorIndexOfHeadUrl);
        _result.id = _cursor.getLong(_cursorIndexOfId);
        _result.depId = _cursor.getString(_cursorIndexOfDepId);
        _result.mainDep = _cursor.getLong(_cursorIndexOfMainDep);
        _result.isQuit = _cursor.getInt(_cursorIndexOfIsQuit);
        _result.userOrder = _cursor.getInt(_cursorIndexOfUserOrder);
        if (_cursor.isNull(_cursorIndexOfGender)) {
          _result.gender = null;
        } else {
          _result.gender = _cursor.getInt(_cursorIndexOfGender);
        }
        _result.email = _cursor.getString(_cursorIndexOfEmail);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Release resources on every exit path, as in findUsersByDepartment.
      _cursor.close();
      _statement.release();
    }
  }
}
