/*
 * Photo entry for a selection list that Android can pass between components as a Parcelable;
 * writeToParcel and the protected constructor carry all five fields.
 */
package com.zalnera.onetimer.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SelectPhoto implements Parcelable {
    public boolean select = false;
    public String url;
    public String path;
    public int sort;
    public double size;

    public SelectPhoto(){

    }


    /**
     * Reads fields in exactly the order writeToParcel writes them: path, url, select as a byte,
     * sort, size; changing one side alone misreads every later field.
     */
    protected SelectPhoto(Parcel in) {
        path = in.readString();
        url = in.readString();
        select = in.readByte() != 0;
        sort = in.readInt();
        size = in.readDouble();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(url);
        dest.writeByte((byte) (select ? 1 : 0));
        dest.writeInt(sort);
        dest.writeDouble(size);
    }

    public static final Creator<SelectPhoto> CREATOR = new Creator<SelectPhoto>() {
        @Override
        public SelectPhoto createFromParcel(Parcel in) {
            return new SelectPhoto(in);
        }

        @Override
        public SelectPhoto[] newArray(int size) {
            return new SelectPhoto[size];
        }
    };
}
