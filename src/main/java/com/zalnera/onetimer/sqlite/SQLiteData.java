/*
 * Supplies the column layouts of seven database tables. Each static method returns a new
 * DatafieldBean that holds a table name and an ordered list of column names. Nothing is cached, so
 * every call builds a new list, and a caller may change it without affecting later calls. Several
 * tables share column names: item_rowid appears in ItemNotification, Note and Record, and
 * note_rowid in Record and Trace.
 */
package com.zalnera.onetimer.sqlite;

import com.zalnera.onetimer.model.DatafieldBean;

import java.util.ArrayList;

public class SQLiteData
{

    /**
     * Message table with eight columns, from from_uid to timeline; the list order is the order of
     * the add calls.
     */
    public static DatafieldBean MsgData()
    {
        DatafieldBean data1 = new DatafieldBean();
        data1.table = "Message";
        data1.listfield = new ArrayList<>();
        data1.listfield.add("from_uid");
        data1.listfield.add("to_uid");
        data1.listfield.add("thread");
        data1.listfield.add("body");
        data1.listfield.add("media");
        data1.listfield.add("state");
        data1.listfield.add("viewed");
        data1.listfield.add("timeline");
        return data1;
    }

    /**
     * ItemNotification table with nine columns: the item_rowid link, an identifier, then period,
     * month, weekday, day, hour, minute and sound.
     */
    public static DatafieldBean ItemNotificationData()
    {
        DatafieldBean data1 = new DatafieldBean();
        data1.table = "ItemNotification";
        data1.listfield = new ArrayList<>();
        data1.listfield.add("item_rowid");
        data1.listfield.add("identifier");
        data1.listfield.add("period");
        data1.listfield.add("month");
        data1.listfield.add("weekday");
        data1.listfield.add("day");
        data1.listfield.add("hour");
        data1.listfield.add("minute");
        data1.listfield.add("sound");
        return data1;
    }

    /**
     * Note table with fourteen columns, from nid to flag, including item_id and item_rowid as well
     * as start_time and end_time.
     */
    public static DatafieldBean NoteData()
    {
        DatafieldBean data1 = new DatafieldBean();
        data1.table = "Note";
        data1.listfield = new ArrayList<>();
        data1.listfield.add("nid");
        data1.listfield.add("item_id");
        data1.listfield.add("item_rowid");
        data1.listfield.add("start_time");
        data1.listfield.add("end_time");
        data1.listfield.add("uid");
        data1.listfield.add("achievement");
        data1.listfield.add("duration");
        data1.listfield.add("content");
        data1.listfield.add("audio");
        data1.listfield.add("waveform");
        data1.listfield.add("pt_data");
        data1.listfield.add("update_time");
        data1.listfield.add("flag");
        return data1;
    }

    /**
     * Record table with five columns, tied to both an item and a note by item_rowid and
     * note_rowid.
     */
    public static DatafieldBean RecordData()
    {
        DatafieldBean data1 = new DatafieldBean();
        data1.table = "Record";
        data1.listfield = new ArrayList<>();
        data1.listfield.add("item_rowid");
        data1.listfield.add("note_rowid");
        data1.listfield.add("name");
        data1.listfield.add("duration");
        data1.listfield.add("create_time");
        return data1;
    }

    /**
     * Trace table with four columns; note_rowid is its only link column.
     */
    public static DatafieldBean TraceData()
    {
        DatafieldBean data1 = new DatafieldBean();
        data1.table = "Trace";
        data1.listfield = new ArrayList<>();
        data1.listfield.add("note_rowid");
        data1.listfield.add("trace_id");
        data1.listfield.add("data");
        data1.listfield.add("create_time");
        return data1;
    }

    /**
     * Contact table with six columns, keyed by user_id and holding unread_count and the last text
     * and time.
     */
    public static DatafieldBean ContactData()
    {
        DatafieldBean data1 = new DatafieldBean();
        data1.table = "Contact";
        data1.listfield = new ArrayList<>();
        data1.listfield.add("user_id");
        data1.listfield.add("nickname");
        data1.listfield.add("avatar");
        data1.listfield.add("unread_count");
        data1.listfield.add("last_text");
        data1.listfield.add("last_time");
        return data1;
    }

    /**
     * Item table with seventeen columns, the longest layout here, from item_id and item_pid
     * through share_unread.
     */
    public static DatafieldBean ItemData()
    {
        DatafieldBean data1 = new DatafieldBean();
        data1.table = "Item";
        data1.listfield = new ArrayList<>();
        data1.listfield.add("item_id");
        data1.listfield.add("item_pid");
        data1.listfield.add("uid");
        data1.listfield.add("tag_id");
        data1.listfield.add("sort");
        data1.listfield.add("target_time");
        data1.listfield.add("name");
        data1.listfield.add("bgcolor");
        data1.listfield.add("properties");
        data1.listfield.add("update_time");
        data1.listfield.add("preset_time");
        data1.listfield.add("arch");
        data1.listfield.add("cups");
        data1.listfield.add("pt_type");
        data1.listfield.add("pt_on");
        data1.listfield.add("share_type");
        data1.listfield.add("share_unread");
        return data1;
    }

}
