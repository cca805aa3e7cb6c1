/*
 * Lays out note photos in a `RecyclerView` grid and sizes each cell either from the number of
 * photos or, in mode 1, to nearly the full screen width with the photo's aspect ratio kept.
 * Thumbnails load through `ImageLoader`. Outside mode 1, very long photos get a "long" tag and
 * GIFs get a GIF tag. Tapping a photo opens `FullPhotoActivity` with the whole list and the tapped
 * position. The `ratio`, `suffix` and `clickListener` fields are scratch values rewritten on every
 * bind. The container cast below requires the list to use a `GridLayoutManager`.
 */
package com.zalnera.onetimer.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.heytap.mcssdk.f.c_2;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalnera.onetimer.R;
import com.zalnera.onetimer.activity.FullPhotoActivity;
import com.zalnera.onetimer.activity.OneTimerApplication;
import com.zalnera.onetimer.common.ComMethod;
import com.zalnera.onetimer.common.Constants;
import com.zalnera.onetimer.model.NotePhoto;

import java.util.ArrayList;
import java.util.List;

public class PhotoGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private int mode;
    private Context context;
    private List<NotePhoto> photos;
    /**
     * Integer quotient of the longer side over the shorter side; 0 when either side is unknown.
     */
    private int ratio;
    private String suffix = "";
    private PhotoClickListener clickListener;

    public PhotoGridAdapter(final Context context, final List<NotePhoto> photos, final int mode) {
        this.photos = photos;
        this.context = context;
        this.mode = mode;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(context).inflate(R.layout.item_note_photo_layout, parent, false);
        return new PhotoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final PhotoViewHolder pvh = (PhotoViewHolder)holder;
        final NotePhoto photo = photos.get(position);
        ViewGroup.LayoutParams imgLP = pvh.photoView.getLayoutParams();
        if (mode == 1) {
            // Full width less 40dp, with height scaled to keep the aspect ratio. Example: width
            // 1000 for a 1200x800 photo gives height 666. Integer division truncates, and w == 0
            // leaves the height to wrap the image.
            imgLP.width = OneTimerApplication.screenWidth - c_2.dpToPx(context, 40.0F);
            imgLP.height = photo.w != 0 ? photo.h * imgLP.width / photo.w : ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            final int count = getItemCount();
            // A single photo gets a fixed height and a width from its aspect ratio: a 1200x800
            // photo with height H gets width H*1200/800 = 1.5H; h == 0 falls back to wrapping.
            if (count == 1) {
                imgLP.height = c_2.dpToPx(context, 140.0F);
                imgLP.width = photo.h != 0 ? imgLP.height * photo.w / photo.h : ViewGroup.LayoutParams.WRAP_CONTENT;
            } else if (count == 2 || count == 4) {
                imgLP.width = OneTimerApplication.screenWidth / 2;
                imgLP.height = c_2.dpToPx(context, 140.0F);
            } else {
                imgLP.width = OneTimerApplication.screenWidth / 3;
                imgLP.height = c_2.dpToPx(context, 92.0F);
            }
        }
        GridLayoutManager.LayoutParams containerLP = (GridLayoutManager.LayoutParams)pvh.container.getLayoutParams();
        // The container is 4dp taller than the image, matching the 4dp gap used between columns.
        containerLP.height = imgLP.height + c_2.dpToPx(context, 4.0F);
        if (mode == 1) {
            containerLP.setMarginEnd(0);
        } else {
            // The right-hand column drops its end margin: positions 1 and 3 in the two-column
            // layout, and every position with remainder 2 when there are more than four photos.
            // With exactly three photos, every cell keeps the margin.
            if ((getItemCount() == 2 || getItemCount() == 4) && (position == 1 || position == 3)) {
                containerLP.setMarginEnd(0);
            } else if (getItemCount() > 4 && position % 3 == 2) {
                containerLP.setMarginEnd(0);
            } else {
                containerLP.setMarginEnd(c_2.dpToPx(context, 4.0F));
            }
        }

        pvh.container.setLayoutParams(containerLP);
        pvh.photoView.setLayoutParams(imgLP);

        // The image is reloaded only when the view's tag differs from this thumb, so rebinding the
        // same photo does not restart the load; a null thumb reloads every time.
        if (pvh.photoView.getTag() == null || !pvh.photoView.getTag().equals(photo.thumb)) {
            ImageLoader.getInstance().displayImage(photo.thumb, pvh.photoView);
        }
        pvh.photoView.setTag(photo.thumb);

        // Mode 1 never touches the tag text, so it keeps whatever the layout gives it.
        if (mode != 1) {
            if (photo.w == 0 || photo.h == 0) {
                ratio = 0; // no size known: not tagged as long
            } else if (photo.h > photo.w) {
                // Integer division: 300x1000 gives 1000/300 = 3 and is tagged long, while 400x1000
                // gives 2 and goes on to the GIF check.
                ratio = photo.h / photo.w;
            } else {
                ratio = photo.w / photo.h;
            }
            if (ratio >= 3) {
                pvh.tagText.setVisibility(View.VISIBLE);
                pvh.tagText.setText(R.string.note_photo_long);
            } else {
                if (!c_2.isNullOrEmpty(photo.origin_photo)) {
                    suffix = ComMethod.suffixName(photo.origin_photo);
                } else {
                    suffix = "";
                }
                // An exact, case-sensitive match against `Constants.GIF` on the suffix taken from
                // the original photo, not the thumb.
                if (!c_2.isNullOrEmpty(suffix) && suffix.equals(Constants.GIF)) {
                    pvh.tagText.setVisibility(View.VISIBLE);
                    pvh.tagText.setText(R.string.note_photo_gif);
                } else {
                    pvh.tagText.setVisibility(View.GONE);
                    pvh.tagText.setText("");
                }
            }
        }

        // A new listener on each bind captures the position at bind time, together with the
        // adapter's own list reference.
        clickListener = new PhotoClickListener(photos, position);
        pvh.photoView.setOnClickListener(clickListener);
    }

    @Override
    public int getItemCount() {
        return photos == null ? 0 : photos.size();
    }

    private class PhotoViewHolder extends RecyclerView.ViewHolder {
        private ImageView photoView;
        private TextView tagText;
        private ConstraintLayout container;
        private ImageView badgeIcon;
        private View badgeView;


        public PhotoViewHolder(@NonNull View itemView) {
            super(itemView);
            photoView = itemView.findViewById(R.id.note_photo_view);
            badgeIcon = itemView.findViewById(R.id.note_photo_badge_icon);
            badgeView = itemView.findViewById(R.id.note_photo_badge);
            // Both badge views are hidden once when the holder is made, and no code here shows
            // them again.
            badgeIcon.setVisibility(View.GONE);
            badgeView.setVisibility(View.GONE);
            container = itemView.findViewById(R.id.note_photo_layout);
            tagText = itemView.findViewById(R.id.note_photo_tag_text);
        }
    }

    private class PhotoClickListener implements View.OnClickListener {
        private List<NotePhoto> photos;
        private int position;

        public PhotoClickListener(List<NotePhoto> photos, int position) {
            this.photos = photos;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.note_photo_view:
                    Intent i = new Intent(context, FullPhotoActivity.class);
                    // The raw cast throws `ClassCastException` at run time unless the list really
                    // is an `ArrayList`.
                    i.putParcelableArrayListExtra("data", (ArrayList) photos);
                    i.putExtra("position", position);
                    context.startActivity(i);
                    break;
            }
        }
    }

}
