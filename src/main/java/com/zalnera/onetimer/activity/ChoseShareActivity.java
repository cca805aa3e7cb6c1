/*
 * Shows today's records from the local SQLite store as a checklist so the user can pick which to
 * share, and returns the picked row ids to the caller. onCreate reads the rows into items and
 * preselects each one by copying its item_rowid into selectedIds. The adapter draws from both
 * lists and ticks a row when its id is in selectedIds. updateConfirmButton has to run after
 * selectedIds changes so the confirm button's colour and click listener match whether anything is
 * selected. Back finishes without setting a result.
 */
package com.zalnera.onetimer.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.zalnera.onetimer.R;
import com.zalnera.onetimer.model.DBSqliteManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChoseShareActivity extends BaseActivity implements android.view.View.OnClickListener{

    private Button backButton;
    private TextView titleView;
    private ListView listView;
    private Button confirmButton;
    /**
     * Today's rows as read from the database, shared by onCreate and the adapter; getCount treats
     * a null list as zero rows.
     */
    List<Map<String,Object>> items = new ArrayList<>();
    /**
     * Ids of the ticked rows, as strings; it starts with every row selected, and getView compares
     * each row's item_rowid against it.
     */
    ArrayList<String> selectedIds = new ArrayList<>();
    ShareItemAdapter adapter;

    @Override
    public void onClick(View v){
        switch (v.getId()){
            case R.id.frag_back_btn:
                finish();
                break;
            // Reachable only while selectedIds is non-empty, because updateConfirmButton attaches
            // this listener only in that case.
            case R.id.frag_hidden_btn:
                Intent intent;
                intent = new Intent();
                // The list holds item_rowid values as strings, in the order today's data was read,
                // and is not empty.
                intent.putStringArrayListExtra("data",selectedIds);
                setResult(Activity.RESULT_OK,intent);
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.chose_share_activity);
        backButton = (Button) findViewById(R.id.frag_back_btn);
        confirmButton = (Button) findViewById(R.id.frag_hidden_btn);
        titleView = (TextView) findViewById(R.id.frag_title_view);
        titleView.setText(R.string.share_message);
        confirmButton.setText(R.string.save);
        backButton.setOnClickListener(this);
        listView = (ListView)findViewById(R.id.share_list_view);
        DBSqliteManager sqldb = DBSqliteManager.getCurrentSqlite(this);
        items = sqldb.getTodayData();
        // Every row starts selected: rows with ids 5, 8 and 9 give selectedIds ["5","8","9"], and
        // all three draw ticked.
        if(null!=items&&items.size()>0){
            for(int i=0;i<items.size();i++){
                selectedIds.add(items.get(i).get("item_rowid").toString());
            }
        }
        adapter =new ShareItemAdapter(this);
        listView.setAdapter(adapter);
        ChoseShareItemClickListener listener = new ChoseShareItemClickListener(this);
        listView.setOnItemClickListener(listener);
        // Run once here so the button matches the initial all-selected state; with no rows today
        // it stays gray and does nothing on tap.
        updateConfirmButton();
    }
    /**
     * 更新确定按钮文字颜色
     */
    final void updateConfirmButton(){
        // With nothing selected the listener is removed, so a tap does nothing and an empty list
        // is never returned.
        if(null!=selectedIds && selectedIds.size()>0){
            confirmButton.setTextColor(ContextCompat.getColor(this,R.color.colorPrimary));
            confirmButton.setOnClickListener(this);
        }else{
            confirmButton.setTextColor(ContextCompat.getColor(this,R.color.gray));
            confirmButton.setOnClickListener(null);
        }
    }
    class ShareItemAdapter extends BaseAdapter {
        private Context context;
        /**
         * Scratch state for the row being drawn; every getView call overwrites it, so it only
         * holds meaning within one call.
         */
        private Map<String,Object> currentItem;
        private int hours = 0;
        private class ItemViewHolder{
            private TextView titleText;
            private CheckBox checkBox;
            public ItemViewHolder(View itemView){
                titleText = (TextView)itemView.findViewById(R.id.item_title_text);
                titleText.setTextSize(16.0f);
                checkBox = (CheckBox)itemView.findViewById(R.id.share_check_box);
            }
        }
        public ShareItemAdapter(Context context){
            this.context = context;
        }
        @Override
        public int getCount()
        {
            return items == null ? 0:items.size();
        }

        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ItemViewHolder viewHolder;
            // A new row view is inflated and given a holder only when none is passed in; a
            // recycled view reuses the holder stored as its tag.
            if (convertView == null)
            {
                convertView = LayoutInflater.from(context).inflate(R.layout.share_list_item, parent, false);
                viewHolder = new ItemViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else
            {
                viewHolder = (ItemViewHolder) convertView.getTag();
            }
            currentItem = items.get(position);
            // A missing time counts as 0 hours.
            hours = currentItem.get("time") == null ? 0 : (Integer)currentItem.get("time");
            // A row with no name shows only "标题" and no hours; otherwise a name "Run" with time 2
            // gives "Run ", then formatHours(2), then "小时".
            viewHolder.titleText.setText(currentItem.get("name") == null ? "标题" : currentItem.get("name").toString() + " " + com.heytap.mcssdk.f.c_2.formatHours(hours) + "小时");
            viewHolder.titleText.setTextColor(ContextCompat.getColor(context,R.color.light_black));
            // The checkbox ignores taps and is reset to unchecked on each bind, because a recycled
            // view may still carry an earlier row's tick; only the matching loop below sets it
            // again.
            viewHolder.checkBox.setClickable(false);
            viewHolder.checkBox.setChecked(false);
            if(null!= selectedIds && selectedIds.size()>0){
                for(int i=0;i<selectedIds.size();i++){
                    if(selectedIds.get(i).equals(currentItem.get("item_rowid").toString())){
                        //找到匹配的项，变化颜色
                        viewHolder.titleText.setTextColor(ContextCompat.getColor(context,R.color.colorPrimary));
                        viewHolder.checkBox.setChecked(true);
                        break;
                    }
                }
            }
            return convertView;
        }
    }
}
