package com.renvanor.data.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Identity of the car unit as the data service reports it; fields travel in the order imei, vin.
 */
public class UserInfo implements Parcelable {
    public String imei;
    public String vin;

    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel in) {
            UserInfo info = new UserInfo();
            info.imei = in.readString();
            info.vin = in.readString();
            return info;
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imei);
        dest.writeString(vin);
    }
}
