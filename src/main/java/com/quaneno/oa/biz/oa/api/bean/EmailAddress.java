/*
 * Describes one mail address entry with display name, address, mailbox type and avatar, and
 * defines equality by name and address together.
 */
package com.quaneno.oa.biz.oa.api.bean;

import androidx.annotation.Nullable;

import com.quaneno.oa.lib.common.api.bean.BaseBean;
import com.google.gson.annotations.SerializedName;

public class EmailAddress extends BaseBean {

    public String Name;
    public String Address;
    public boolean IsFromInteralEmail = true;
    public int MailboxType;
    public String RoutingType;
    public Email.ItemId Id;
    /**
     * Gson maps the JSON key "HeadUrl" onto this field.
     */
    @SerializedName("HeadUrl")
    public String avatar;

    /**
     * Returns true only when this object's Name and Address are both non-null and equal the other
     * object's; two entries with the same name and address strings match, but a null Name or
     * Address here gives false.
     */
    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj instanceof EmailAddress) {
            if (this.Name != null && this.Name.equals(((EmailAddress) obj).Name)) {
                if (this.Address != null && this.Address.equals(((EmailAddress) obj).Address)) {
                    return true;
                }
            }
        }
        return false;
    }
}
