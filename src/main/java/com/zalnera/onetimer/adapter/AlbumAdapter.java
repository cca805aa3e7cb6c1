/*
 * Shows photo albums in a list, one row per inner list of photos, with the first photo as the
 * cover, the number of photos, and the last path segment of the matching directory as the name.
 * `albums` and `dirs` are parallel lists that share the same position, so `dirs` needs an entry at
 * every position whose album is non-empty. Rows are recycled through an `AlbumHolder` kept in the
 * view tag. `mode` chooses the cover size for every row.
 */
package com.zalnera.onetimer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.heytap.mcssdk.f.c_2;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalnera.onetimer.R;
import com.zalnera.onetimer.model.SelectPhoto;

import java.io.File;
import java.util.List;

public class AlbumAdapter extends BaseAdapter {

    /**
     * Scratch value overwritten on every bind; it holds only the name of the row bound last.
     */
    private String lastName;
    private Context context;
    private List<List<SelectPhoto>> albums;
    private List<File> dirs;
    private int mode = 0; // 1 uses the narrow cover size

    public AlbumAdapter(List<List<SelectPhoto>> albums, List<File> dirs, Context context) {
        this.albums = albums;
        this.dirs = dirs;
        this.context = context;
    }

    public AlbumAdapter(List<List<SelectPhoto>> albums, List<File> dirs, Context context, int mode) {
        this.albums = albums;
        this.dirs = dirs;
        this.context = context;
        this.mode = mode;
    }

    @Override
    public int getCount() {
        return albums == null ? 0 : albums.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the album, so callers must index `albums`
        // themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        AlbumHolder holder;
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_album_layout, null);
            holder = new AlbumHolder();
            holder.coverView = view.findViewById(R.id.item_thumb_view);
            holder.nameView = view.findViewById(R.id.album_item_name_view);
            holder.countView = view.findViewById(R.id.album_item_count_view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (AlbumHolder)view.getTag();
        }

        ViewGroup.LayoutParams lp = holder.coverView.getLayoutParams();
        // Both branches set width and height, so a recycled row never keeps a size from an earlier
        // bind.
        if (mode == 1) {
            lp.width = c_2.dpToPx(context, 24.0F);
            lp.height = c_2.dpToPx(context, 48.0F);
        } else {
            lp.width = c_2.dpToPx(context, 70.0F);
            lp.height = c_2.dpToPx(context, 70.0F);
        }
        holder.coverView.setLayoutParams(lp);

        // A null album skips every update, so its row keeps whatever text and cover the recycled
        // view already had.
        if (albums.get(position) != null) {
            holder.countView.setText(albums.get(position).size() + "");
            // An empty album shows a count of 0 but does not set the cover or name.
            if (albums.get(position).size() > 0) {
                if (!c_2.isNullOrEmpty(albums.get(position).get(0).path)) {
                    String path = albums.get(position).get(0).path;
                    ImageLoader.getInstance().displayImage(path, holder.coverView);
                }
                // Takes the text after the last '/', e.g. "/sdcard/DCIM/Camera" gives "Camera";
                // with no '/' the index is -1 and the whole path is kept.
                lastName = dirs.get(position).getAbsolutePath().substring(dirs.get(position).getAbsolutePath().lastIndexOf("/") + 1);
                holder.nameView.setText(lastName);
            }
        }

        return view;
    }

    class AlbumHolder {
        ImageView coverView;
        TextView nameView;
        TextView countView;
    }
}
