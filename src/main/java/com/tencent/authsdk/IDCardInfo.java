/*
 * Immutable ID card OCR result that can be passed in Intents as a Parcelable. Instances come
 * either from Builder, where unset fields stay null, or from CREATOR when read back from a parcel.
 * writeToParcel and createFromParcel must keep the same field order, because fields are read back
 * purely by position.
 */
package com.tencent.authsdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 身份证 ocr 识别结果
 */
public class IDCardInfo implements Parcelable {

    /**
     * Only the address, authority and validity date have getters; the id number and name travel
     * only through the parcel.
     */
    private final String IDcard;
    private final String name;
    private final String IDcard_address;
    private final String authority;
    private final String valid_date;

    private IDCardInfo(String IDcard, String name, String IDcard_address, String authority, String valid_date) {
        this.IDcard = IDcard;
        this.name = name;
        this.IDcard_address = IDcard_address;
        this.authority = authority;
        this.valid_date = valid_date;
    }

    public String getIDcard_address() {
        return IDcard_address;
    }

    public String getAuthority() {
        return authority;
    }

    public String getValid_date() {
        return valid_date;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is id number, name, address, authority, validity date. writeString also
        // accepts null.
        dest.writeString(IDcard);
        dest.writeString(name);
        dest.writeString(IDcard_address);
        dest.writeString(authority);
        dest.writeString(valid_date);
    }

    public static final Creator<IDCardInfo> CREATOR = new Creator<IDCardInfo>() {
        @Override
        public IDCardInfo createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the five reads fill the constructor
            // parameters in write order. Reordering either side would swap fields.
            return new IDCardInfo(in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
        }

        @Override
        public IDCardInfo[] newArray(int size) {
            // Required by Parcelable.Creator for typed arrays; the elements start as null.
            return new IDCardInfo[size];
        }
    };

    public static class Builder {
        private String IDcard, name, IDcard_address, authority, valid_date;

        public Builder IDcard(String IDcard) {
            this.IDcard = IDcard;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder IDcard_address(String IDcard_address) {
            this.IDcard_address = IDcard_address;
            return this;
        }

        public Builder authority(String authority) {
            this.authority = authority;
            return this;
        }

        public Builder valid_date(String valid_date) {
            this.valid_date = valid_date;
            return this;
        }

        public IDCardInfo build() {
            return new IDCardInfo(IDcard, name, IDcard_address, authority, valid_date);
        }
    }
}
