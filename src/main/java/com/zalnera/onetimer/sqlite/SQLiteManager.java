/*
 * Stores and reads the app's local SQLite data: onCreate builds seven tables (Message, Contact,
 * Item, Note, ItemNotification, Record, Trace), and the instance methods insert, update, delete
 * and query rows in them. The generic writes and reads take a DatafieldBean whose table names the
 * target table and whose listfield names the columns copied between a Map and ContentValues or
 * cursor rows. Each method fetches the writable database into the static db field and keeps its
 * SQL text in the shared sql or field strings. Several methods also set the private flag field,
 * either to record whether rows were hit or to track query building.
 */
package com.zalnera.onetimer.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.heytap.mcssdk.f.c_2;
import com.zalnera.onetimer.model.DatafieldBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SQLiteManager extends SQLiteOpenHelper {
    /**
     * Static, so every SQLiteManager instance shares this handle; each method reassigns it from
     * getWritableDatabase before use.
     */
    private static SQLiteDatabase db ;
    /**
     * Holds the last statement built by onCreate, SearchChatData, AddColumn or UpdateItemUnread.
     */
    private String sql = "" ;
    /**
     * Replaced with a new list at the start of getData, SearchChatData and getTodayData, so a list
     * returned earlier is not refilled by a later call.
     */
    private List<Map<String ,Object>> datalist ;
    /**
     * Set by update, Delete, DeleteMulti, DeleteMsg and UpdateMsg from the affected row count;
     * getData and SearchChatData reuse it while building their WHERE clauses.
     */
    private boolean flag = false ;
    /**
     * Query text for getData and the aggregate queries.
     */
    private String field= "" ;
    /**
     * The database file opens on the first getWritableDatabase call, which runs onCreate if the
     * file is new.
     */
    public SQLiteManager(Context context , String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);

    }

    /**
     * Every table uses IF NOT EXISTS, so the statements can run again without error. The sql field
     * is reused for each statement, so each execSQL must come straight after its own assignment.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // timeline is REAL, which is why getData and SearchChatData read it with getDouble.
        sql = "CREATE TABLE IF NOT EXISTS Message\n         (from_uid INTEGER DEFAULT 0 ,\n" +
                "         to_uid INTEGER  DEFAULT 0  ,\n" +
                "         thread TEXT ,\n" +
                "         body TEXT, \n" +
                "         media TEXT ,\n" +
                "         state INTEGER DEFAULT 0,\n" +
                "         viewed INTEGER DEFAULT 0,\n" +
                "         timeline REAL DEFAULT 0);\n" ;
        sqLiteDatabase.execSQL(sql);
        // user_id is UNIQUE NOT NULL, so inserting a repeated or absent user_id makes
        // SQLiteDatabase.insert return -1 instead of adding a row.
        sql = "CREATE TABLE IF NOT EXISTS Contact\n        (user_id TEXT UNIQUE NOT NULL,\n" +
                "         nickname TEXT ,\n" +
                "         avatar TEXT ,\n" +
                "         unread_count INTEGER DEFAULT 0 ,\n" +
                "         last_text TEXT ,\n" +
                "         last_time REAL DEFAULT 0);\n" ;
        sqLiteDatabase.execSQL(sql);

        // name is NOT NULL, so an insert into Item needs a name entry in the map. Other tables
        // point at Item rows through its implicit rowid (item_rowid).
        sql = "CREATE TABLE IF NOT EXISTS Item\n" +
                "                 (item_id INTEGER DEFAULT 0,\n" +
                "                 item_pid INTEGER DEFAULT 0,\n" +
                "                 uid INTEGER DEFAULT 0,\n" +
                "                 tag_id INTERGER DEFAULT 0,\n" +
                "                 sort INTEGER DEFAULT 0,\n" +
                "                 target_time INTEGER DEFAULT 0,\n" +
                "                 name TEXT NOT NULL,\n" +
                "                 bgcolor TEXT ,\n" +
                "                 properties TEXT,\n" +
                "                 update_time INTEGER DEFAULT 0,\n" +
                "                 preset_time INTEGER DEFAULT 0,\n" +
                "                 arch INTEGER DEFAULT 0,\n" +
                "                 cups INTEGER DEFAULT 0,\n" +
                "                 pt_type INTEGER DEFAULT 0,\n" +
                "                 pt_on INTEGER DEFAULT 0,\n" +
                "                 share_type INTEGER DEFAULT 0,\n" +
                "                 share_unread INTEGER DEFAULT 0);\n" ;
        sqLiteDatabase.execSQL(sql);

        // Note rows link to an Item through item_rowid; the aggregate methods below work on
        // end_time minus start_time for these rows.
        sql = "CREATE TABLE IF NOT EXISTS Note\n" +
                "                  (nid INTEGER DEFAULT 0,\n" +
                "                  item_id INTEGER DEFAULT 0,\n" +
                "                  item_rowid INTEGER DEFAULT 0,\n" +
                "                  start_time INTEGER DEFAULT 0,\n" +
                "                  end_time INTEGER DEFAULT 0,\n" +
                "                  uid INTEGER DEFAULT 0,\n" +
                "                  achievement INTEGER DEFAULT 0,\n" +
                "                  duration INTEGER DEFAULT 0,\n" +
                "                  content TEXT,\n" +
                "                  audio TEXT,\n" +
                "                  waveform TEXT,\n" +
                "                  pt_data TEXT,\n" +
                "                  update_time INTEGER DEFAULT 0,\n" +
                "                  flag INTEGER DEFAULT 0);\n" ;
        sqLiteDatabase.execSQL(sql);

        sql = "CREATE TABLE IF NOT EXISTS ItemNotification\n" +
                "                (item_rowid INTEGER DEFAULT 0,\n" +
                "                identifier TEXT ,\n" +
                "                period INTEGER  DEFAULT 0,\n" +
                "                month INTEGER  DEFAULT 0,\n" +
                "                weekday INTEGER  DEFAULT 0,\n" +
                "                day INTEGER  DEFAULT 0,\n" +
                "                hour INTEGER  DEFAULT 0,\n" +
                "                minute INTEGER  DEFAULT 0,\n" +
                "                sound TEXT)" ;
        sqLiteDatabase.execSQL(sql);

        sql = "CREATE TABLE IF NOT EXISTS Record\n" +
                "                 (item_rowid INTEGER DEFAULT 0,\n" +
                "                 note_rowid INTEGER DEFAULT 0,\n" +
                "                 name INTEGER DEFAULT 0,\n" +
                "                 duration INTEGER DEFAULT 0,\n" +
                "                 create_time INTEGER DEFAULT 0);\n" ;
        sqLiteDatabase.execSQL(sql);

        sql = "CREATE TABLE IF NOT EXISTS Trace\n" +
                "                 (note_rowid INTEGER DEFAULT 0,\n" +
                "                 trace_id INTEGER DEFAULT 0,\n" +
                "                 data TEXT,\n" +
                "                 create_time INTEGER DEFAULT 0);\n" ;
        sqLiteDatabase.execSQL(sql);

    }

    /**
     * Empty, so raising the version passed to the constructor leaves existing tables as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {}

    /**
     * Copies each listfield column whose key is in the map and passes the c_2 check, converting
     * each value with toString; map keys not in listfield are ignored. Example: listfield [name,
     * sort] and map {name: "Run", sort: 3, x: 1} inserts name 'Run' and sort '3', which INTEGER
     * affinity stores as 3. The new row id is not returned; lastId reads it afterwards.
     */
    public synchronized void insert(Map<String,Object> map, DatafieldBean module){
        db = getWritableDatabase();

        ContentValues values= new ContentValues() ;
        for(int i=0;i<module.listfield.size();i++){
            if(map.containsKey(module.listfield.get(i)) && !c_2.nullSafeEquals(map.get(module.listfield.get(i)), null))
                values.put(module.listfield.get(i) ,map.get(module.listfield.get(i)).toString());

        }

        // With no column copied, values is empty and the null nullColumnHack makes
        // SQLiteDatabase.insert fail and return -1.
        db.insert(module.table,null,values);

    }


    /**
     * Builds values as insert does. With wherefield set, rows are matched on that column equal to
     * the map's own value for it, so that key serves both as a SET column and as the match; flag
     * turns true when at least one row is affected.
     */
    public synchronized void update(DatafieldBean module,Map<String,Object> map, String wherefield){
        db = SQLiteManager.this.getWritableDatabase();

        ContentValues values= new ContentValues() ;
        for(int i=0;i<module.listfield.size();i++){
            if(map.containsKey(module.listfield.get(i)) && !c_2.nullSafeEquals(map.get(module.listfield.get(i)), null))
                values.put(module.listfield.get(i) ,map.get(module.listfield.get(i)).toString());

        }

        // When wherefield fails the c_2 check, the empty where clause is treated by SQLiteDatabase
        // as no WHERE at all, so every row in the table receives the values.
        if(!c_2.isNullOrEmpty(wherefield))
            flag =  db.update(module.table,values,wherefield+"=?",new String[]{map.get(wherefield).toString()}) > 0 ;
        else
            flag =  db.update(module.table,values,"",null) > 0 ;
    }

    /**
     * The map must hold a non-null value for wherefield, as toString is called on it. flag turns
     * true only when exactly one row was removed, so a delete matching two rows leaves it false.
     */
    public synchronized void Delete(Map<String,Object> map, DatafieldBean module,String wherefield){
        flag = false;
        db = SQLiteManager.this.getWritableDatabase();
        if (db.delete(module.table, wherefield + "=?", new String[]{map.get(wherefield).toString()})==1)
                flag=true ;

    }

    /**
     * Like Delete, but a row must match both wherefield and caller against their map values.
     */
    public void DeleteMulti(Map<String,Object> map, DatafieldBean mess,String wherefield,String caller){
        flag = false;
        db = SQLiteManager.this.getWritableDatabase();

        if (db.delete(mess.table, wherefield + "=? and "+caller+"=?", new String[]{map.get(wherefield).toString(),map.get(caller).toString()})==1)
            flag=true ;
    }

    /**
     * Removes rows between two parties in either direction. Example: with uid "from_uid", us
     * "to_uid" and map {from_uid: 5, to_uid: 9}, rows 5→9 and 9→5 both go. flag is true only when
     * exactly one row was deleted.
     */
    public void DeleteMsg(Map<String,Object> map, DatafieldBean mess,String uid,String us){
        flag = false;
        db = SQLiteManager.this.getWritableDatabase();

        if (db.delete(mess.table, "("+uid + "=? and "+ us+"=? ) or ("+uid + "=? and "+ us+"=?)",
                new String[]{map.get(uid).toString(),map.get(us).toString(),map.get(us).toString(),map.get(uid).toString()})==1)
            flag=true ;
    }

    /**
     * Unlike DeleteMsg, the match values come from fval and uval rather than the map, tried in
     * both orders; flag is true only when exactly one row changed. If either column name fails the
     * c_2 check, every row is updated and flag is true when any changed.
     */
    public void UpdateMsg(Map<String,Object> map, DatafieldBean mess,String uid,String us,String fval,String uval){
        db = SQLiteManager.this.getWritableDatabase();

        ContentValues values= new ContentValues() ;
        for(int i=0;i<mess.listfield.size();i++){
            if(map.containsKey(mess.listfield.get(i)) && !c_2.nullSafeEquals(map.get(mess.listfield.get(i)), null))
                values.put(mess.listfield.get(i) ,map.get(mess.listfield.get(i)).toString());

        }

        if(!c_2.isNullOrEmpty(uid) && !c_2.isNullOrEmpty(us))
            flag =  db.update(mess.table,values,"("+uid+"=? and "+us+"=? ) or ("+uid+"=? and "+us+"=?)",
                    new String[]{fval,uval,uval,fval}) == 1 ;
        else
            flag =  db.update(mess.table,values,"",null) > 0 ;
    }

    /**
     * Returns rows of module.table as maps, optionally filtered by wherefield and caller equal to
     * their map values, with likeline appended afterwards. Each map holds "rowid" plus one entry
     * per listfield column.
     */
    public synchronized List<Map<String,Object>> getData(Map<String,Object> map, DatafieldBean module, String wherefield, String caller, String likeline){

        // Here flag tracks whether a WHERE has been written, so the caller filter joins with "and"
        // instead of starting a second "where".
        flag = false;

        datalist = new ArrayList<>();
        db = SQLiteManager.this.getWritableDatabase();

        // Selecting rowid first shifts each table column right by one, which is why listfield
        // column i is read at cursor index i+1; listfield must follow the table's column order.
        field="select rowid , * from "+ module.table ;
        // values are bound as arguments instead of being quoted into the query
        List<String> args = new ArrayList<>();

        if(!c_2.isNullOrEmpty(wherefield)){
            field += " where "+wherefield+"=?" ;
            // String.valueOf yields the text "null" for a missing key instead of throwing, unlike
            // the toString calls in the delete methods.
            args.add(String.valueOf(map.get(wherefield)));
            flag = true ;
        }
        if(!c_2.isNullOrEmpty(caller)){
            if(flag)
                field += " and "+caller+"=?" ;
            else{
                field += " where "+caller+"=?" ;
                flag = true ;
            }
            args.add(String.valueOf(map.get(caller)));
        }

        if(!c_2.isNullOrEmpty(likeline)){
            // Joined with no separator added, so likeline must start with its own space and
            // keyword.
            field += likeline  ;
        }

        Log.d("Field==>",field);


        Cursor c = db.rawQuery(field,args.toArray(new String[0]));
        Map<String,Object> m ;
        while (c.moveToNext()){
            m=new HashMap<>();
            m.put("rowid",c.getString(0));
            for(int i=0;i<module.listfield.size();i++){
                // Contact.last_time and Message.timeline are REAL, so they are read as doubles to
                // keep fractions; other columns come back as strings, with SQL NULL as Java null.
                if(module.table.equals("Contact") && module.listfield.get(i).equals("last_time")){
                    m.put(module.listfield.get(i),c.getDouble(i+1));
                }else if(module.table.equals("Message") && module.listfield.get(i).equals("timeline")){
                    m.put(module.listfield.get(i),c.getDouble(i+1));
                }else{
                    m.put(module.listfield.get(i),c.getString(i+1));
                }
            }
            datalist.add(m);
        }
        c.close();
        return datalist ;

    }

    /**
     * Queries the Message table for a conversation in either direction when both column names pass
     * the c_2 check, binding the map values in order and then swapped.
     */
    public List<Map<String,Object>> SearchChatData(Map<String,Object> map, String wherefield, String caller , String order , String sort , String limit){
        flag = false;
        db = SQLiteManager.this.getWritableDatabase();
        datalist = new ArrayList<>();
        // values are bound as arguments instead of being quoted into the query
        List<String> args = new ArrayList<>();


        sql="SELECT * FROM  Message" ;
        if(!c_2.isNullOrEmpty(wherefield) && !c_2.isNullOrEmpty(caller)){

            sql+=" WHERE ("+wherefield+"=? AND "
                    +caller+"=?) OR (" +wherefield+"=? AND "
                    +caller+"=?)";
            args.add(String.valueOf(map.get(wherefield)));
            args.add(String.valueOf(map.get(caller)));
            args.add(String.valueOf(map.get(caller)));
            args.add(String.valueOf(map.get(wherefield)));
            flag = true ;

        }

        // sort and limit are appended only inside this branch, so without an order neither is
        // used; limit is raw text and must carry its own LIMIT keyword.
        if(!c_2.isNullOrEmpty(order)){
            sql+=" ORDER BY "+order ;
            if(!c_2.isNullOrEmpty(sort)){
                sql+=" "+sort ;
            }

            if(!c_2.isNullOrEmpty(limit)){
                sql+=" "+limit ;
            }
            flag = true ;
        }



        Map<String,Object> m = null ;
        Cursor c = db.rawQuery(sql,args.toArray(new String[0]));
        // SELECT * returns no rowid, so column i of this bean's listfield is read at cursor index
        // i, not i+1 as in getData.
        DatafieldBean module = SQLiteData.MsgData();
        while (c.moveToNext()){
            m = new HashMap<>();

            for(int i=0;i<module.listfield.size();i++){
                if(module.table.equals("Message") && module.listfield.get(i).equals("timeline")){
                    m.put(module.listfield.get(i),c.getDouble(i));
                }else{
                    m.put(module.listfield.get(i),c.getString(i));
                }


            }
            datalist.add(m);
        }
        c.close();
        return datalist ;
    }

    /**
     * MAX over no rows yields one row holding NULL, which getLong reads as 0, so with no Item row
     * having item_id above 0 the result is 0.
     */
    public synchronized long getItemUpdateTime(){
        long m = 0;
        db = SQLiteManager.this.getWritableDatabase();

        field="SELECT MAX(update_time) FROM Item WHERE item_id>0 " ;
        Cursor c = db.rawQuery(field,null);
        while (c.moveToNext()){
            m = c.getLong(0);
        }
        c.close();
        return m;
    }
    /**
     * itemid is the map key whose value picks the item; the result is 0 when no note matches, as
     * above.
     */
    public synchronized long getNoteUpdateTime(Map<String,Object> map, String itemid){
        long t = 0;
        db = SQLiteManager.this.getWritableDatabase();

        field="SELECT MAX(update_time) FROM Note WHERE nid>0 AND item_id=?" ;
        Cursor c = db.rawQuery(field,new String[]{String.valueOf(map.get(itemid))});
        while (c.moveToNext()){
            t = c.getLong(0);
        }
        c.close();

        return t;

    }

    /**
     * Counts Contact rows with unread_count above zero, so one contact with 7 unread adds 1, not
     * 7.
     */
    public int SearchUnreadData(DatafieldBean datafieldBean){
        int c = 0;
        db = SQLiteManager.this.getWritableDatabase();
        field = "SELECT count(rowid) FROM Contact  WHERE unread_count>0" ;
        Cursor cc = db.rawQuery(field,null);

        while (cc.moveToNext()){
            c = cc.getInt(0);
        }
        cc.close();

        return c;
    }

    /**
     * Looks for fieldName as a substring of the table's stored CREATE statement, so for Note the
     * name "time" gives true through start_time. A table that does not exist gives false.
     */
    public synchronized boolean isFieldExist(String tableName, String fieldName) {
        db = this.getWritableDatabase();
        String findSQL = "select sql from sqlite_master where type = 'table' and name = ?";
        Cursor cursor = db.rawQuery(findSQL, new String[]{tableName});
        String tableSql = null;
        try {
            if (cursor != null && cursor.moveToFirst()) {
                tableSql = cursor.getString(cursor.getColumnIndex("sql"));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return (tableSql != null && tableSql.contains(fieldName));
    }

    /**
     * Joins the five parts with single spaces: ("Note", "tag", "INTEGER", "DEFAULT", "0") runs
     * "alter table Note add column tag INTEGER DEFAULT 0". SQLite rejects a column that already
     * exists, and isFieldExist is the check available to run first.
     */
    public synchronized void AddColumn(String tablename,String name,String type,String als,String default_v){
        db = this.getWritableDatabase();

        sql = "alter table "+tablename+" add column "+name +" "+type+" "+als +" "+default_v;
        db.execSQL(sql);

    }

    /**
     * last_insert_rowid() belongs to the connection, not the table, so the value is the id of the
     * latest insert on this database whatever table received it. The FROM clause repeats it once
     * per row of datafieldBean.table and the loop keeps the last; an empty table leaves "0".
     */
    public synchronized String lastId(DatafieldBean datafieldBean){
        String id = "0" ;
        db = SQLiteManager.this.getWritableDatabase();
        field = "select last_insert_rowid() from "+datafieldBean.table ;
        Cursor cursor = db.rawQuery(field,null);
        while(cursor.moveToNext()){
            id = cursor.getString(0);
        }
        cursor.close();

        return id ;
    }

    /**
     * Rows where end_time is not greater than start_time are left out of the count.
     */
    public synchronized int getTotalNote(String val){
        int c = 0;
        db = SQLiteManager.this.getWritableDatabase();

        field = "SELECT count(rowid) FROM Note WHERE item_rowid=?"+
                " AND end_time>start_time" ;

        Cursor cc = db.rawQuery(field,new String[]{String.valueOf(val)});

        while (cc.moveToNext()){
            c = cc.getInt(0);
        }
        cc.close();

        return c ;
    }

    /**
     * Example: notes 100→160 and 200→230 give 60 + 30 = 90. SUM over no rows is NULL, read as 0.
     */
    public synchronized long getTotaltime(String val){
        long c = 0 ;
        db = SQLiteManager.this.getWritableDatabase();

        field = "SELECT SUM(end_time-start_time) FROM Note WHERE item_rowid=?"+
                " AND end_time>start_time";
        Cursor cc = db.rawQuery(field,new String[]{String.valueOf(val)});

        while (cc.moveToNext()){
            c = cc.getLong(0);
        }
        cc.close();
        return c ;
    }

    /**
     * Only Record rows with note_rowid 0 count toward the sum; 0 when none match.
     */
    public synchronized long getRecordTime(String val){
        long c = 0 ;
        db = SQLiteManager.this.getWritableDatabase();

        field = "SELECT SUM(duration) FROM Record WHERE item_rowid=? AND note_rowid=0" ;
        Cursor cc = db.rawQuery(field,new String[]{String.valueOf(val)});

        while (cc.moveToNext()){
            c = cc.getLong(0);
        }
        cc.close();
        return c ;
    }

    /**
     * Matches the argument against Item's implicit rowid, not the item_id column; 0 when no row
     * matches.
     */
    public int getCups(String item_id){
        int c = 0 ;
        db = SQLiteManager.this.getWritableDatabase();

        field = "SELECT cups FROM Item WHERE rowid=?" ;
        Cursor cc = db.rawQuery(field,new String[]{String.valueOf(item_id)});


        while (cc.moveToNext()){
            c = cc.getInt(0);
        }
        cc.close();
        return c ;

    }

    /**
     * Incrementing inside SQL keeps the read and the write in one statement; a value with no
     * matching item_id changes nothing.
     */
    public void UpdateItemUnread(String item_id){
        db = SQLiteManager.this.getWritableDatabase();
        sql = "UPDATE Item SET share_unread = share_unread + 1 WHERE item_id = ?" ;

        db.execSQL(sql, new Object[]{item_id});
    }

    /**
     * Highest achievement among this item's notes with end_time after start_time; 0 when there are
     * none.
     */
    public int getAchievement(String item_rowid){
        int c = 0 ;
        db = SQLiteManager.this.getWritableDatabase();

        field = "SELECT MAX(achievement) FROM Note WHERE item_rowid=? AND end_time>start_time" ;
        Cursor cc = db.rawQuery(field,new String[]{String.valueOf(item_rowid)});


        while (cc.moveToNext()){
            c = cc.getInt(0);
        }
        cc.close();
        return c ;
    }

    /**
     * date(start_time, 'unixepoch') reads start_time as Unix seconds and compares it to
     * date('now'), both in UTC, so "today" runs from UTC midnight. Each map holds the summed
     * seconds as "time", the item name from the subquery (null when that Item row is missing) and
     * item_rowid.
     */
    public List<Map<String,Object>> getTodayData(){
        datalist = new ArrayList<>();
        db  = SQLiteManager.this.getWritableDatabase();

        field="SELECT SUM(end_time - start_time),(SELECT name FROM item WHERE rowid = n.item_rowid),item_rowid FROM Note n "
                +"WHERE date(start_time, 'unixepoch') = date('now') AND end_time > start_time AND item_rowid>0 GROUP BY item_rowid" ;
        Cursor c = db.rawQuery(field,null);
        Map<String,Object> m ;
        while (c.moveToNext()){
            m=new HashMap<>();
            m.put("time",c.getInt(0));
            m.put("name",c.getString(1));
            m.put("item_rowid",c.getInt(2));
            datalist.add(m);
        }
        c.close();
        return datalist ;
    }

}
