/*
 * Defines the Room access contract for the organization table. It offers a batch insert that
 * replaces conflicting rows, a lookup by id, and two list lookups (by parent id and by a set of
 * paths) that keep only rows whose is_deleted is '0' and sort them by org_order ascending.
 */
package com.quaneno.oa.biz.oa.biz.contact.database;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.quaneno.oa.lib.common.api.bean.Contact;

import java.util.List;

@Dao
public interface ContactDao {

    /* 存入联系人信息 */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(List<Contact> contactList);
    /* 根据父id查询联系人信息 */
    @Query("SELECT * FROM organization WHERE parent_id=:parentId AND is_deleted='0' ORDER BY org_order ASC")
    List<Contact> findByParentId(long parentId);

    /* 根据id查询联系人信息 */
    @Query("SELECT * FROM organization WHERE id=:id LIMIT 1")
    Contact findById(long id);

    /* 根据联系人路径ids查询联系人信息列表 */
    @Query("SELECT * FROM organization WHERE path in (:paths) AND is_deleted='0' ORDER BY org_order ASC")
    List<Contact> findByPaths(List<String> paths);
}
