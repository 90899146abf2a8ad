/*
 * Implements ContactDao over a RoomDatabase by binding SQL arguments by hand. insert writes each
 * Contact through one reusable INSERT OR REPLACE statement inside a single transaction. Each of
 * the three readers binds its arguments to a RoomSQLiteQuery taken from Room's pool, runs it, and
 * copies the six columns of each cursor row into a new Contact. Every reader closes its cursor and
 * releases its query in a finally block, so both are freed even if mapping a row throws.
 */
package com.quaneno.oa.biz.oa.biz.contact.database;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.quaneno.oa.lib.common.api.bean.Contact;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class ContactDaoImpl implements ContactDao {
  /**
   * Database that every method queries; the insertion adapter is also bound to it.
   */
  private final RoomDatabase __db;

  /**
   * Built once in the constructor and reused for every insert call.
   */
  private final EntityInsertionAdapter __insertionAdapterOfContact;

  public ContactDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfContact = new EntityInsertionAdapter<Contact>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes the 1-based indexes used in bind. A row that conflicts with
        // an existing key replaces it, which matches the REPLACE strategy declared on ContactDao.
        return "INSERT OR REPLACE INTO `organization`(`id`,`name`,`parent_id`,`is_deleted`,`org_order`,`path`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Contact value) {
        // Each reference field is checked for null and bound with bindNull, so a missing name,
        // parentId or path is stored as SQL NULL and is never passed to bindString.
        stmt.bindLong(1, value.id);
        if (value.name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.name);
        }
        if (value.parentId == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.parentId);
        }
        // isDeleted and orgOrder are primitives, so they are always bound as integers.
        stmt.bindLong(4, value.isDeleted);
        stmt.bindLong(5, value.orgOrder);
        if (value.path == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.path);
        }
      }
    };
  }

  @Override
  public void insert(List<Contact> contactList) {
    // The whole list goes in one transaction: if any row fails, setTransactionSuccessful is
    // skipped and the finally block rolls back every row of the batch.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfContact.insert(contactList);
      __db.setTransactionSuccessful();
    } finally {
      // endTransaction always runs; it commits only when the transaction was marked successful.
      __db.endTransaction();
    }
  }

  @Override
  public List<Contact> findByParentId(long parentId) {
    // Example: children of parent 5 with org_order 3, 1, 2 come back in the order 1, 2, 3. Rows
    // whose is_deleted is not the text '0' are left out.
    final String sql = "SELECT * FROM organization WHERE parent_id=? AND is_deleted='0' ORDER BY org_order ASC";
    // The query reserves one argument slot; the finally block returns it to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, parentId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Column positions are resolved once, before the loop; getColumnIndexOrThrow throws if a
      // named column is missing from the result.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parent_id");
      final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "is_deleted");
      final int _cursorIndexOfOrgOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "org_order");
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
      // The list is presized from the row count, so no matches gives an empty list, never null.
      final List<Contact> _result = new ArrayList<Contact>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Contact _item;
        _item = new Contact();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.name = _cursor.getString(_cursorIndexOfName);
        _item.parentId = _cursor.getString(_cursorIndexOfParentId);
        _item.isDeleted = _cursor.getInt(_cursorIndexOfIsDeleted);
        _item.orgOrder = _cursor.getInt(_cursorIndexOfOrgOrder);
        _item.path = _cursor.getString(_cursorIndexOfPath);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Close the cursor and release the statement on every exit path, including exceptions.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Contact findById(long id) {
    // There is no is_deleted filter here, so a deleted row is still returned by id.
    final String sql = "SELECT * FROM organization WHERE id=? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parent_id");
      final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "is_deleted");
      final int _cursorIndexOfOrgOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "org_order");
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
      final Contact _result;
      // If the query finds no row with this id, moveToFirst is false and the method returns null.
      if(_cursor.moveToFirst()) {
        _result = new Contact();
        _result.id = _cursor.getLong(_cursorIndexOfId);
        _result.name = _cursor.getString(_cursorIndexOfName);
        _result.parentId = _cursor.getString(_cursorIndexOfParentId);
        _result.isDeleted = _cursor.getInt(_cursorIndexOfIsDeleted);
        _result.orgOrder = _cursor.getInt(_cursorIndexOfOrgOrder);
        _result.path = _cursor.getString(_cursorIndexOfPath);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Contact> findByPaths(List<String> paths) {
    // Builds the IN clause with one placeholder per path. Example: three paths give "path in
    // (?,?,?)", an argument count of 3, and bindings at indexes 1 to 3. paths must not be null,
    // since size() is called on it.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM organization WHERE path in (");
    final int _inputSize = paths.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") AND is_deleted='0' ORDER BY org_order ASC");
    final String sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, _argCount);
    int _argIndex = 1;
    for (String _item : paths) {
      // A null entry is bound as NULL. In SQL, path IN (NULL) matches no row, so a null entry adds
      // nothing to the result.
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      // The index advances once per element, so the list order maps onto placeholders 1 to n.
      _argIndex ++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parent_id");
      final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "is_deleted");
      final int _cursorIndexOfOrgOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "org_order");
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
      final List<Contact> _result = new ArrayList<Contact>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Contact _item_1;
        _item_1 = new Contact();
        _item_1.id = _cursor.getLong(_cursorIndexOfId);
        _item_1.name = _cursor.getString(_cursorIndexOfName);
        _item_1.parentId = _cursor.getString(_cursorIndexOfParentId);
        _item_1.isDeleted = _cursor.getInt(_cursorIndexOfIsDeleted);
        _item_1.orgOrder = _cursor.getInt(_cursorIndexOfOrgOrder);
        _item_1.path = _cursor.getString(_cursorIndexOfPath);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
