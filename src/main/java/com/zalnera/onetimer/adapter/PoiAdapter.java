/*
 * List adapter that shows InterActiveActSelection items, one inflated row each, holding a name
 * line and a selection line. getView reuses a recycled row when one is passed in, reaching its
 * child views through a ViewHolder kept in the row's tag. Each of the two lines is hidden as a
 * whole group when its text is empty, so a row can show both lines, one, or none.
 */
package com.zalnera.onetimer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import com.heytap.mcssdk.f.c_2;
import com.zalnera.onetimer.R;
import com.zalnera.onetimer.model.InterActiveActSelection;

import java.util.List;

public class PoiAdapter extends BaseAdapter {
    private List<InterActiveActSelection> selections;
    private LayoutInflater inflater;
    private Context context;

    public PoiAdapter(Context context, List<InterActiveActSelection> selections) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.selections = selections;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so getItem and getView, which read the list directly,
        // are only reached when it holds items.
        return null == selections ? 0 : selections.size();
    }

    @Override
    public Object getItem(int position) {
        return selections.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the item id, so ids follow list order and change when items
        // are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Rows are inflated only when there is no recycled view; a new holder is stored in the tag
        // so that later reuse skips the findViewById lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.view_act_dialog_selection, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        InterActiveActSelection item = selections.get(position);

        // Visibility is set in both branches because a recycled row may still show the group state
        // of the item it held before.
        if (c_2.isNullOrEmpty(item.name)) {
            viewHolder.nameGroup.setVisibility(View.GONE);
        } else {
            viewHolder.nameGroup.setVisibility(View.VISIBLE);
            viewHolder.titleText.setText(item.name);
        }
        if (c_2.isNullOrEmpty(item.selection)) {
            viewHolder.selectionGroup.setVisibility(View.GONE);
        } else {
            viewHolder.selectionGroup.setVisibility(View.VISIBLE);
            viewHolder.selectionText.setText(item.selection);
        }

        return convertView;
    }

    /**
     * Caches the title and selection text views and their enclosing groups for one row.
     */
    protected class ViewHolder {
        private Group nameGroup;
        //选择词句
        private TextView titleText;
        private Group selectionGroup;
        //选中词句
        private TextView selectionText;

        public ViewHolder(View view) {
            ImageView iconImage = view.findViewById(R.id.iv_icon);
            titleText = view.findViewById(R.id.tv_title);
            nameGroup = view.findViewById(R.id.group_title);
            selectionGroup = view.findViewById(R.id.group_selection);
            ImageView selectionIconImage = view.findViewById(R.id.iv_selection);
            selectionText = view.findViewById(R.id.tv_selection);
        }
    }
}
