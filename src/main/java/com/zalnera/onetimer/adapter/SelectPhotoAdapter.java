/*
 * Shows photo thumbnails in a grid of square cells about a quarter of the screen wide. Each cell
 * loads from the photo's local path when `sourceKey` is non-empty, or from its url otherwise. A
 * round check mark reflects each photo's `select` flag unless `mode` is 1. Constructing the
 * adapter also calls `SampledBitmapLoader.init`, while `getView` loads images through
 * `ImageLoader`.
 */
package com.zalnera.onetimer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.heytap.mcssdk.f.c_2;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalnera.onetimer.R;
import com.zalnera.onetimer.activity.OneTimerApplication;
import com.zalnera.onetimer.model.SelectPhoto;
import com.zalnera.onetimer.utils.SampledBitmapLoader;

import java.util.List;

public class SelectPhotoAdapter extends BaseAdapter {

    private Context context;
    private List<SelectPhoto> items;
    private String sourceKey; // non-empty: show local path; empty: show url
    private int mode; // 1 hides the check mark

    public SelectPhotoAdapter(List<SelectPhoto> items, String sourceKey, Context context, int mode) {
        this.items = items;
        this.context = context;
        this.sourceKey = sourceKey;
        SampledBitmapLoader.init(3, SampledBitmapLoader.TaskOrder.LIFO);
        this.mode = mode;
    }

    @Override
    public int getCount() {
        // Unlike the other adapters, a null `items` list is not guarded and throws here.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ItemHolder holder;

        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_select_photo_layout, null);
            holder = new ItemHolder();
            holder.thumbView = view.findViewById(R.id.item_thumb_view);
            holder.checkView = view.findViewById(R.id.item_check_view);

            // Set only when a row is inflated; this is enough because `mode` never changes after
            // construction.
            if (mode == 1) {
                holder.checkView.setVisibility(View.GONE);
            } else {
                holder.checkView.setVisibility(View.VISIBLE);
            }

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ItemHolder)view.getTag();
        }
        ViewGroup.LayoutParams lp = holder.thumbView.getLayoutParams();
        // With a 1080px-wide screen: 1080/4 - 15 = 255, giving a 255x255 cell.
        lp.width = OneTimerApplication.screenWidth / 4 - 15;
        lp.height = lp.width;
        // When the chosen field is empty, no image is loaded and any pending load and previous
        // image are cleared from the view.
        if (!c_2.isNullOrEmpty(sourceKey)) {
            if (!c_2.isNullOrEmpty(items.get(position).path)) {
                ImageLoader.getInstance().displayImage(items.get(position).path, holder.thumbView);
            } else {
                ImageLoader.getInstance().cancelDisplayTask(holder.thumbView);
                holder.thumbView.setImageDrawable(null);
            }
        } else {
            if (!c_2.isNullOrEmpty(items.get(position).url)) {
                ImageLoader.getInstance().displayImage(items.get(position).url, holder.thumbView);
            } else {
                ImageLoader.getInstance().cancelDisplayTask(holder.thumbView);
                holder.thumbView.setImageDrawable(null);
            }
        }

        if (mode != 1) {
            // The flag is read on every bind, so a caller that toggles `select` must refresh the
            // adapter to update the icon.
            if (items.get(position).select) {
                holder.checkView.setBackgroundResource(R.mipmap.icon_checkbox_round_checked);
            } else {
                holder.checkView.setBackgroundResource(R.mipmap.icon_checkbox_round_normal);
            }
        }
        return view;
    }

    class ItemHolder {
        ImageView thumbView;
        ImageView checkView;

    }
}
