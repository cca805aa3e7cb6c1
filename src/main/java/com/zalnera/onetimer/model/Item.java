/*
 * Carries an item between Android components as a Parcel. writeToParcel writes the twelve String
 * fields and then the five int fields. The Parcel constructor, reached through CREATOR, reads them
 * back in that same order.
 */
package com.zalnera.onetimer.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An item (a thing the user times), a row of the Item table or the server's item.
 */
public class Item implements Parcelable {
    public String rowid;
    public String item_id;
    public String item_pid;
    public String uid;
    public String tag_id;
    public String sort;
    public String target_time;
    public String name;
    public String bgcolor;
    public String properties;
    public String update_time;
    public String preset_time;
    public int arch;
    public int pt_type;
    public int pt_on;
    public int share_type;
    public int share_unread;

    public Item() {
    }

    /**
     * Reads must follow writeToParcel field by field. A field added to one method but not the
     * other, or moved in only one, shifts every later value, so that for example arch would take
     * pt_type's int.
     */
    protected Item(Parcel in) {
        rowid = in.readString();
        item_id = in.readString();
        item_pid = in.readString();
        uid = in.readString();
        tag_id = in.readString();
        sort = in.readString();
        target_time = in.readString();
        name = in.readString();
        bgcolor = in.readString();
        properties = in.readString();
        update_time = in.readString();
        preset_time = in.readString();
        arch = in.readInt();
        pt_type = in.readInt();
        pt_on = in.readInt();
        share_type = in.readInt();
        share_unread = in.readInt();
    }

    /**
     * 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(rowid);
        dest.writeString(item_id);
        dest.writeString(item_pid);
        dest.writeString(uid);
        dest.writeString(tag_id);
        dest.writeString(sort);
        dest.writeString(target_time);
        dest.writeString(name);
        dest.writeString(bgcolor);
        dest.writeString(properties);
        dest.writeString(update_time);
        dest.writeString(preset_time);
        dest.writeInt(arch);
        dest.writeInt(pt_type);
        dest.writeInt(pt_on);
        dest.writeInt(share_type);
        dest.writeInt(share_unread);
    }

    /**
     * Android looks this static field up by name to rebuild an Item from a Parcel, so it must stay
     * public, static and named CREATOR.
     */
    public static final Creator<Item> CREATOR = new Creator<Item>() {
        @Override
        public Item createFromParcel(Parcel in) {
            return new Item(in);
        }

        @Override
        public Item[] newArray(int size) {
            return new Item[size];
        }
    };
}
