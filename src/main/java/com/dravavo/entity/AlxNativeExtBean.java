/*
 * A Parcelable holder for a version, an extra data string and a nested AlxOmidBean. writeToParcel
 * writes omid, version and extraData, and the Parcel constructor reads them back in that same
 * order, which the two must keep in step.
 */
package com.dravavo.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @Title: AlxNativeExtBean
 * @Package com.dravavo.entity
 * @Description: AlxNativeExtBean
 */
public class AlxNativeExtBean implements Parcelable {

    public int version;
    public String extraData;
    public AlxOmidBean omid;
    public AlxNativeExtBean() {

    }


    protected AlxNativeExtBean(Parcel in) {
        // AlxOmidBean's class loader lets readParcelable find its CREATOR. A null omid written by
        // writeParcelable reads back as null.
        omid = in.readParcelable(AlxOmidBean.class.getClassLoader());
        version = in.readInt();
        extraData = in.readString();
    }

    public static final Creator<AlxNativeExtBean> CREATOR = new Creator<AlxNativeExtBean>() {
        @Override
        public AlxNativeExtBean createFromParcel(Parcel in) {
            return new AlxNativeExtBean(in);
        }

        @Override
        public AlxNativeExtBean[] newArray(int size) {
            return new AlxNativeExtBean[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(omid,flags);
        dest.writeInt(version);
        dest.writeString(extraData);
    }
}
