package com.quaneno.oa.biz.oa.biz.contact.database;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.quaneno.oa.lib.common.api.bean.ContactPeople;

import java.util.List;

/**
 * The user table of the address book; ContactPeopleDaoImpl is its implementation, so a query
 * changed here must change there too.
 */
@Dao
public interface ContactPeopleDao {

    /* 存入人员信息，id相同则覆盖 */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertUsers(List<ContactPeople> users);

    /* 根据部门id查询在职人员 */
    @Query("SELECT * FROM user WHERE dep_id LIKE '%|' || :depId || '|%' AND is_quit = 0 ORDER BY user_order DESC")
    List<ContactPeople> findUsersByDepartment(String depId);

    /* 根据id查询人员 */
    @Query("SELECT * FROM user WHERE id = :id LIMIT 1")
    ContactPeople findUserById(String id);
}
