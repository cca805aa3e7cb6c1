/*
 * Carries a note between Android components as a Parcel. writeToParcel writes fifteen Strings,
 * then four ints, then the photo list. The Parcel constructor, reached through CREATOR, reads them
 * back in the same order, and each photo is rebuilt through NotePhoto's own parcel code.
 */
package com.zalnera.onetimer.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A note (one timing record) of an item. waveform_arr and play_time are playback state and do not
 * travel in a parcel.
 */
public class ItemNote implements Parcelable {
    public String nid;
    public String rowid;
    public String start_time;
    public String end_time;
    public String duration;
    public String achievement;
    public String content;
    public String audio;
    public String waveform_file;
    /**
     * A note rebuilt from a parcel has this list null and play_time 0, whatever they held when it
     * was written.
     */
    public List<Double> waveform_arr;
    public long play_time;
    public String post_time;
    public String pt_data;
    public String is_open;
    public String can_interact;
    public String nickname;
    public String gender;
    public int like_count;
    public int like_flag;
    public int reply_count;
    public int recordCnt;
    public List<NotePhoto> photos;

    public ItemNote() {
    }

    /**
     * The read order must mirror writeToParcel exactly. Inserting or moving a field in only one of
     * the two methods shifts every later value, and the photo list at the end would then be read
     * from the wrong bytes.
     */
    protected ItemNote(Parcel in) {
        nid = in.readString();
        rowid = in.readString();
        start_time = in.readString();
        end_time = in.readString();
        duration = in.readString();
        achievement = in.readString();
        content = in.readString();
        audio = in.readString();
        waveform_file = in.readString();
        post_time = in.readString();
        pt_data = in.readString();
        is_open = in.readString();
        can_interact = in.readString();
        nickname = in.readString();
        gender = in.readString();
        like_count = in.readInt();
        like_flag = in.readInt();
        reply_count = in.readInt();
        recordCnt = in.readInt();
        // Each photo is rebuilt through NotePhoto.CREATOR. A null list written by writeTypedList
        // comes back as null, not as an empty list.
        photos = in.createTypedArrayList(NotePhoto.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(nid);
        dest.writeString(rowid);
        dest.writeString(start_time);
        dest.writeString(end_time);
        dest.writeString(duration);
        dest.writeString(achievement);
        dest.writeString(content);
        dest.writeString(audio);
        dest.writeString(waveform_file);
        dest.writeString(post_time);
        dest.writeString(pt_data);
        dest.writeString(is_open);
        dest.writeString(can_interact);
        dest.writeString(nickname);
        dest.writeString(gender);
        dest.writeInt(like_count);
        dest.writeInt(like_flag);
        dest.writeInt(reply_count);
        dest.writeInt(recordCnt);
        // Writes the list size, then each NotePhoto through its own writeToParcel, so NotePhoto's
        // field order governs this part of the parcel.
        dest.writeTypedList(photos);
    }

    public static final Creator<ItemNote> CREATOR = new Creator<ItemNote>() {
        @Override
        public ItemNote createFromParcel(Parcel in) {
            return new ItemNote(in);
        }

        @Override
        public ItemNote[] newArray(int size) {
            return new ItemNote[size];
        }
    };
}
