/*
 * Room entity for the user table, holding one person in the directory; Gson also fills it from
 * JSON. Fields marked Ignore, such as phone, short number, selection, department text and
 * positions, live in memory only. equals treats two people as the same by a positive id, then by
 * email ignoring case, then by a name that is an email. initMainPosition derives department and
 * mainPosition from positionInfoList.
 */
package com.quaneno.oa.lib.common.api.bean;

import androidx.annotation.Nullable;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.quaneno.oa.lib.common.util.CommonUtils;
import com.google.gson.annotations.SerializedName;

import java.util.List;

@Entity(tableName = "user")
public class ContactPeople extends BaseBean {

    @PrimaryKey
    public long id;

    @ColumnInfo(name = "name")
    public String name;

    @Ignore
    public String shortNumber;

    /**
     * Gson reads the value from the key email or from address. If both keys appear, the one found
     * last in the JSON wins.
     */
    @SerializedName(value = "email", alternate = {"address"})
    @ColumnInfo(name = "email")
    public String email;

    @ColumnInfo(name = "gender")
    public Integer gender;

    @Ignore
    public String phone;

    @ColumnInfo(name = "head_url")
    public String headUrl;

    @ColumnInfo(name = "dep_id")
    public String depId;

    @ColumnInfo(name = "main_dep")
    public long mainDep;

    @ColumnInfo(name = "user_order")
    public int userOrder;

    @Ignore
    public boolean isCompany = false;

    @ColumnInfo(name = "is_quit")
    public int isQuit = 0;

    @Ignore
    public boolean isSelected;

    @Ignore
    public String department;

    @Ignore
    public int num = 1;

    @Ignore
    public CompanyPosition mainPosition;//主要职位

    @Ignore
    public List<CompanyPosition> positionInfoList; //员工部门和职位信息 职位数量不固定

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public String getDepId() {
        return depId;
    }

    public long getMainDep() {
        return mainDep;
    }

    public int getIsQuit() {
        return isQuit;
    }

    public int getUserOrder() {
        return userOrder;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public void setDepId(String depId) {
        this.depId = depId;
    }

    public void setMainDep(long mainDep) {
        this.mainDep = mainDep;
    }

    public void setIsQuit(int isQuit) {
        this.isQuit = isQuit;
    }

    public void setUserOrder(int userOrder) {
        this.userOrder = userOrder;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj instanceof ContactPeople) {
            // Only a positive id decides here; an id of 0 or below never matches, so the check
            // falls through to email.
            if (this.id > 0 && this.id == ((ContactPeople) obj).id) {
                return true;
            } else if (this.email != null && this.email.equalsIgnoreCase(((ContactPeople) obj).email)) {
                return true;
            } else if (this.name != null && CommonUtils.isEmail(this.name) && this.name.equalsIgnoreCase(((ContactPeople) obj).name)) {
                return true;
            }
        }
        // BaseBean does not override equals, so this falls back to identity.
        return super.equals(obj);
    }

    /**
     * The loop does not stop at a match, so the last isMain entry wins: with [A main, B main] the
     * result is B. With none marked, the first entry is used. A null or empty list leaves both
     * fields unchanged. If mainPosition was already set before the call, the fallback to the first
     * entry is skipped.
     */
    public void initMainPosition(){
        if (positionInfoList!=null){
            for (CompanyPosition companyPosition:positionInfoList){
                if (companyPosition.isMain){
                    mainPosition=companyPosition;
                    department=companyPosition.depName;
                }
            }
            if (mainPosition==null&&positionInfoList.size()>0){
                mainPosition=positionInfoList.get(0);
                department=mainPosition.depName;
            }
        }
    }

    public ContactPeople() {
    }
}
