/*
 * Describes one filter choice with id, name and selection state, and can travel through an Android
 * Parcel. writeToParcel and the Parcel constructor must handle the same fields in the same order:
 * a presence byte for id, then the id if present, then name, then isSelected as a byte.
 */
package com.quaneno.oa.biz.oa.api.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.quaneno.oa.lib.common.api.bean.BaseBean;

public class FilterItem extends BaseBean implements Parcelable {

    /**
     * Starts as an empty string, but it can still be set to null; the presence byte keeps null
     * distinct from empty when parcelled.
     */
    public String id = "";
    public String name;

    public boolean isSelected;

    public FilterItem() {
    }

    /**
     * A 0 byte restores id as null; any other byte is followed by the id string.
     */
    protected FilterItem(Parcel in) {
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readString();
        }
        name = in.readString();
        isSelected = in.readByte() != 0;
    }

    public static final Creator<FilterItem> CREATOR = new Creator<FilterItem>() {
        @Override
        public FilterItem createFromParcel(Parcel in) {
            return new FilterItem(in);
        }

        @Override
        public FilterItem[] newArray(int size) {
            return new FilterItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeString(id);
        }
        dest.writeString(name);
        dest.writeByte((byte) (isSelected ? 1 : 0));
    }
}
