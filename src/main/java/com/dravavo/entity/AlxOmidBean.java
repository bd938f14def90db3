/*
 * A Parcelable holder for three strings: vendorKey, verificationUrl and parameters. They are
 * written and read in that order, and writeString and readString carry null values through the
 * round trip unchanged.
 */
package com.dravavo.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class AlxOmidBean implements Parcelable {

    public String vendorKey;
    public String verificationUrl;
    public String parameters;

    public AlxOmidBean() {
    }

    protected AlxOmidBean(Parcel in) {
        vendorKey = in.readString();
        verificationUrl = in.readString();
        parameters = in.readString();
    }

    /**
     * Used by the parent bean's readParcelable and by Android to rebuild instances and arrays.
     */
    public static final Creator<AlxOmidBean> CREATOR = new Creator<AlxOmidBean>() {
        @Override
        public AlxOmidBean createFromParcel(Parcel in) {
            return new AlxOmidBean(in);
        }

        @Override
        public AlxOmidBean[] newArray(int size) {
            return new AlxOmidBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(vendorKey);
        dest.writeString(verificationUrl);
        dest.writeString(parameters);
    }
}
