/*
 * Carries a note photo as a Parcel: four Strings, the original size as a double, then width,
 * height and sort as ints. ItemNote writes and rebuilds its photo list through this class.
 */
package com.zalnera.onetimer.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A photo of a note: thumbnail, photo and original with its size in MB, and its pixel size.
 */
public class NotePhoto implements Parcelable {
    public String photo_id;
    public String thumb;
    public String photo;
    public String origin_photo;
    public double origin_size;
    public int w;
    public int h;
    public int sort;

    public NotePhoto() {
    }

    /**
     * Must read in writeToParcel's order. origin_size is read with readDouble to match
     * writeDouble; reading it as an int would shift w, h and sort.
     */
    protected NotePhoto(Parcel in) {
        photo_id = in.readString();
        thumb = in.readString();
        photo = in.readString();
        origin_photo = in.readString();
        origin_size = in.readDouble();
        w = in.readInt();
        h = in.readInt();
        sort = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(photo_id);
        dest.writeString(thumb);
        dest.writeString(photo);
        dest.writeString(origin_photo);
        dest.writeDouble(origin_size);
        dest.writeInt(w);
        dest.writeInt(h);
        dest.writeInt(sort);
    }

    /**
     * Used by ItemNote's createTypedArrayList to rebuild each photo, and by Android to rebuild a
     * lone NotePhoto.
     */
    public static final Creator<NotePhoto> CREATOR = new Creator<NotePhoto>() {
        @Override
        public NotePhoto createFromParcel(Parcel in) {
            return new NotePhoto(in);
        }

        @Override
        public NotePhoto[] newArray(int size) {
            return new NotePhoto[size];
        }
    };
}
