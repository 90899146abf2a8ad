/*
 * Room entity for the organization table, holding one organization unit: its id key, parent id,
 * path, name, order and deleted flag. Fields marked Ignore, such as selection state, child units
 * and member people, live in memory only and are not stored.
 */
package com.quaneno.oa.lib.common.api.bean;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.util.List;

@Entity(tableName = "organization")
public class Contact extends BaseBean {

    @PrimaryKey
    public long id;

    @ColumnInfo(name = "parent_id")
    public String parentId;

    @ColumnInfo(name = "path")
    public String path;

    @ColumnInfo(name = "name")
    public String name;

    @ColumnInfo(name = "org_order")
    public int orgOrder;

    @ColumnInfo(name = "is_deleted")
    public int isDeleted = 0;

    @Ignore
    public boolean isSelected;

    @Ignore
    public List<Contact> organizations;

    @Ignore
    public List<ContactPeople> contacts;

    // 和我相关的标记位
    @Ignore
    private boolean isMyDepartment = false;

    public long getId() {
        return id;
    }

    public int getIsDeleted() {
        return isDeleted;
    }

    public String getName() {
        return name;
    }

    public String getParentId() {
        return parentId;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIsDeleted(int deleted) {
        isDeleted = deleted;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setMyDepartment(boolean myDepartment) {
    }

    /**
     * Ignore keeps Room from using this constructor; Room builds rows through the no-argument one
     * and fills the fields.
     */
    @Ignore
    public Contact(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public Contact() {
    }
}
