/*
 * Carries a note's data and lets it pass between Android components as a Parcelable. writeToParcel
 * and the Parcel constructor must handle the fields in the same order and with the same types,
 * because a Parcel stores no field names. The platform uses CREATOR to rebuild single instances
 * and arrays.
 */
package com.zalnera.onetimer.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class WorldNote implements Parcelable {
    public String nid;
    public String start_time;
    public String end_time;
    public String uid;
    public String content;
    public String duration;
    public String audio;
    public String waveform_file;
    public List<Double> waveform_arr;
    public long play_time;
    public int like_count;
    public int rtime;
    public String like_action;
    public String post_time;
    public int can_interact;
    public String nickname;
    public String gender;
    public String tag_name;
    public int like_flag;
    public int hot;
    public List<NotePhoto> photos;
    public String pt_data;

    @Override
    public int describeContents() {
        // 0 declares that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.nid);
        dest.writeString(this.start_time);
        dest.writeString(this.end_time);
        dest.writeString(this.uid);
        dest.writeString(this.content);
        dest.writeString(this.duration);
        dest.writeString(this.audio);
        dest.writeString(this.waveform_file);
        dest.writeInt(this.like_count);
        dest.writeInt(this.rtime);
        dest.writeString(this.like_action);
        dest.writeString(this.post_time);
        dest.writeInt(this.can_interact);
        dest.writeString(this.nickname);
        dest.writeString(this.gender);
        dest.writeString(this.tag_name);
        dest.writeInt(this.like_flag);
        dest.writeInt(this.hot);
        // writeTypedList writes the list length first, -1 for a null list, then each NotePhoto
        // through its own writeToParcel.
        dest.writeTypedList(this.photos);
        dest.writeString(this.pt_data);
    }

    /**
     * Reads in exactly the write order. A new field needs its read and its write at the same
     * position, or every later value comes from the wrong slot.
     */
    protected WorldNote(Parcel in) {
        this.nid = in.readString();
        this.start_time = in.readString();
        this.end_time = in.readString();
        this.uid = in.readString();
        this.content = in.readString();
        this.duration = in.readString();
        this.audio = in.readString();
        this.waveform_file = in.readString();
        this.like_count = in.readInt();
        this.rtime = in.readInt();
        this.like_action = in.readString();
        this.post_time = in.readString();
        this.can_interact = in.readInt();
        this.nickname = in.readString();
        this.gender = in.readString();
        this.tag_name = in.readString();
        this.like_flag = in.readInt();
        this.hot = in.readInt();
        // A stored length of -1 gives back null, so a null photos list survives the round trip.
        this.photos = in.createTypedArrayList(NotePhoto.CREATOR);
        this.pt_data = in.readString();
    }

    /**
     * The platform looks up this static CREATOR to rebuild notes. newArray only allocates the
     * array and does not fill it.
     */
    public static final Creator<WorldNote> CREATOR = new Creator<WorldNote>() {
        @Override
        public WorldNote createFromParcel(Parcel source) {
            return new WorldNote(source);
        }

        @Override
        public WorldNote[] newArray(int size) {
            return new WorldNote[size];
        }
    };
}
