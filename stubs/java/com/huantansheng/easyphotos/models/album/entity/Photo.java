// Stand-in for EasyPhotos (com.huantansheng.easyphotos), which is not served here: a picked
// photo, of which the app reads the Uri.
package com.huantansheng.easyphotos.models.album.entity;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Carries only the uri, and only the uri is parcelled, while EasyPhotos' Photo also holds the
 * name, path, type, size and other details of the picture.
 */
public class Photo implements Parcelable {
    public Uri uri;

    public Photo(Uri uri) {
        this.uri = uri;
    }

    protected Photo(Parcel in) {
        uri = in.readParcelable(Uri.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(uri, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Photo> CREATOR = new Creator<Photo>() {
        @Override
        public Photo createFromParcel(Parcel in) {
            return new Photo(in);
        }

        @Override
        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };
}
