/*
 * Lists sticky notes as short bold previews of their brief text. The adapter itself is the click
 * listener for every row. Binding stores the row's position in the layout's tag, and a click reads
 * it back to open `ItemNoteInfoActivity` with that note's `nid`.
 */
package com.zalnera.onetimer.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnera.onetimer.R;
import com.zalnera.onetimer.activity.ItemNoteInfoActivity;
import com.zalnera.onetimer.model.StickyNote;

import java.util.List;

public class StickyNoteAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    private Context context;
    private List<StickyNote> notes;

    public StickyNoteAdapter(Context context, List<StickyNote> notes) {
        this.context = context;
        this.notes = notes;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_sticky_note_layout, parent, false);
        return new NoteViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        NoteViewHolder vh = (NoteViewHolder)holder;
        String brief = notes.get(position).brief;
        // `brief` must be non-null. A 20-character brief becomes its first 14 characters plus
        // "...", 17 in all, and 14 or fewer are shown unchanged.
        if (brief.length() > 14) {
            brief = brief.substring(0, 14) + "...";
        }
        vh.briefView.setText(brief);
        vh.itemLayout.setOnClickListener(this);
        // The tag holds the position at bind time; `onClick` relies on it being an `Integer`.
        vh.itemLayout.setTag(position);
    }

    @Override
    public int getItemCount() {
        return notes == null ? 0 : notes.size();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sticky_note_item_layout:
                int pos = (int)v.getTag();
                // The bounds check skips clicks whose stored position no longer fits the list, for
                // example after items were removed without a rebind.
                if (pos > -1 && pos < notes.size()) {
                    Intent i = new Intent(context, ItemNoteInfoActivity.class);
                    i.putExtra("nid", notes.get(pos).nid);
                    context.startActivity(i);
                }
                break;
        }
    }

    class NoteViewHolder extends RecyclerView.ViewHolder {
        private TextView briefView;
        private RelativeLayout itemLayout;

        public NoteViewHolder(@NonNull View itemView) {
            super(itemView);
            briefView = itemView.findViewById(R.id.sticky_note_item_brief);
            briefView.getPaint().setFakeBoldText(true); //设置加粗
            itemLayout = itemView.findViewById(R.id.sticky_note_item_layout);
        }
    }
}
