/*
 * Shows locally stored items as one list with an ongoing section (arch 0) and an archive section
 * (arch 1), each led by a header row, and lets the user reorder, archive and restore items.
 * reloadItems rebuilds the flat dragItems list from SQLite, and the adapter, the swipe menu and
 * the drag handler find the section boundary through activeCount. Each drag, archive or restore
 * rewrites sort in SQLite (and arch for the row that changes section), queues ItemSort records for
 * a logged-in user, uploads them and broadcasts action_item_sort_update. Item, sync and logout
 * broadcasts trigger a reload.
 */
package com.zalnera.onetimer.itemlist;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils2;

import com.google.gson.Gson;
import com.heytap.mcssdk.f.c_2;
import com.zalnera.onetimer.R;
import com.zalnera.onetimer.activity.CheckCodeActivity;
import com.zalnera.onetimer.activity.ItemAddActivity;
import com.zalnera.onetimer.common.OTBroadcastReceiver;
import com.zalnera.onetimer.model.DBSqliteManager;
import com.zalnera.onetimer.model.DragSwipeItem;
import com.zalnera.onetimer.model.Item;
import com.zalnera.onetimer.model.ItemSort;
import com.zalnera.onetimer.model.OKHttpClientFactory;
import com.zalnera.onetimer.model.User;
import com.zalnera.onetimer.sqlite.SQLiteData;
import com.zalnera.onetimer.utils.HttpResponseCallback;
import com.yanzhenjie.recyclerview.SwipeMenuLayout;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.touch.OnItemStateChangedListener;

import okhttp3.Request;
import okhttp3.Call;
import okhttp3.RequestBody;
import okhttp3.FormBody;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ItemListFragment extends Fragment implements View.OnClickListener , OTBroadcastReceiver.OnBroadcastReceiveListener {
    /**
     * Flat list the adapter shows: an optional ongoing header at index 0, then activeCount ongoing
     * items, then an optional archive header and archivedCount archived items. Header entries have
     * isPart set to true and items set to null.
     */
    private List<DragSwipeItem> dragItems = new ArrayList<>();
    private Intent intent;
    private Request request;
    private RequestBody formBody;
    private User user;
    /**
     * Scratch entry reused by reloadItems and by each sort-rewriting loop; its value carries no
     * meaning from one call to the next.
     */
    private DragSwipeItem currentItem;
    private ItemAdapter adapter;
    private TextView addButton, checkCodeButton;
    private SwipeRecyclerView recyclerView;
    /**
     * Rows from the most recent SQLite query in reloadItems; each query replaces them.
     */
    private List<Map<String, Object>> rows = new ArrayList<>();
    /**
     * Scratch map of column values, rebuilt for each query and for each update keyed on rowid.
     */
    private Map<String, Object> params;
    /**
     * Item counts per section from the last reload, headers not included. With ongoing items
     * present, indices 1 to activeCount are ongoing items and index activeCount + 1 is the archive
     * header, so "index < activeCount + 1" is the boundary test used throughout. With no ongoing
     * items, the archive header sits at index 0, and the same test still puts only that header
     * before the boundary.
     */
    private int activeCount, archivedCount;
    /**
     * Each instance keeps its own receiver. A receiver left from an earlier view is unregistered
     * before a new one is registered, and onDestroy unregisters the current one.
     */
    private OTBroadcastReceiver receiver;
    private LocalBroadcastManager localBroadcastManager;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_itemlist, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both are set together in onViewCreated, so if no view was ever created there is nothing
        // to unregister.
        if (receiver != null && localBroadcastManager != null) {
            localBroadcastManager.unregisterReceiver(receiver);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 接收多个广播
        localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        if (receiver != null) {
            localBroadcastManager.unregisterReceiver(receiver);
        }
        receiver = new OTBroadcastReceiver(this);
        IntentFilter filter = new IntentFilter();
        // These are the three actions onBroadcastReceive reacts to, and each one triggers a reload
        // from SQLite.
        filter.addAction("action_item_update");
        filter.addAction("action_sync_item");
        filter.addAction("action_user_logout");
        localBroadcastManager.registerReceiver(receiver, filter);

        // item列表
        recyclerView = view.findViewById(R.id.item_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        //绑定菜单
        recyclerView.setLongPressDragEnabled(true);
        // Long-press drag is enabled on the line above. onItemMove below decides which moves are
        // allowed, and menuCreator decides which rows get a swipe menu.
        recyclerView.setSwipeMenuCreator(menuCreator);
        //设置点击事件
        recyclerView.setOnItemMenuClickListener(menuClickListener);


        // 添加事项
        addButton = view.findViewById(R.id.itemAddButton);
        // Both buttons share this fragment's onClick, which dispatches on the view id.
        addButton.setOnClickListener(this);
        checkCodeButton = view.findViewById(R.id.checkCodeButton);
        checkCodeButton.setOnClickListener(this);

        //调整颜色
        recyclerView.setOnItemStateChangedListener(new OnItemStateChangedListener() {
            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                // actionState uses the ItemTouchHelper values: 2 means a drag is in progress and 0
                // means idle. The gray background marks the row being dragged and white restores
                // it once it is dropped; a swipe state leaves the color alone.
                if (actionState == 2) {
                    viewHolder.itemView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.oxygem_gray));
                }
                else if(actionState == 0){
                    viewHolder.itemView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                }
            }
        });


        // sortList must exist before any drag, archive or restore adds to it. Each new view starts
        // with an empty list.
        sortList = new ArrayList<>();
        // The user is read once here; the login checks in the sort loops and in uploadSortOrder
        // use this reference.
        user = User.getCurrentUser();
        // reloadItems fills dragItems and both counts before the adapter is attached, so the first
        // layout already sees both sections.
        reloadItems();
        adapter = new ItemAdapter();
        recyclerView.setAdapter(adapter);
        //设置拖动监听
        recyclerView.setOnItemMoveListener(new com.yanzhenjie.recyclerview.touch.OnItemMoveListener() {
            @Override
            public boolean onItemMove(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder) {
                // Headers (type 0) and items (type 1) never swap with each other; returning false
                // refuses the move.
                if (srcHolder.getItemViewType() != targetHolder.getItemViewType()) {
                    // 根据需要来判断是否可以移动。
                    return false;
                }

                // A header can't move either. Both holders have the same type by this point, so
                // this rejects any header-to-header move.
                if (srcHolder.getItemViewType() == 0) {
                        return false;

                }


                // 不同的ViewType不能拖拽换位置。
                int fromPosition = srcHolder.getAdapterPosition() - recyclerView.getHeaderCount();
                // Adapter positions include any SwipeRecyclerView header views, and subtracting
                // the header count turns them into dragItems indices. The swap has to happen
                // before the loop below, because the loop reads the new order.
                int toPosition = targetHolder.getAdapterPosition() - recyclerView.getHeaderCount();
                Collections.swap(dragItems, fromPosition, toPosition);
                adapter.notifyItemMoved(fromPosition, toPosition);
                //更新数据状态等
                int size = dragItems == null ? 0: dragItems.size();
                // Every item row gets a new sort value from its new index, and the values fall as
                // the index grows, so "order by sort desc" in reloadItems returns the order on
                // screen. For example, with 2 ongoing and 2 archived items, size is 6 and indices
                // 1, 2, 4 and 5 get 4, 3, 2 and 1.
                for (int i = 0; i < dragItems.size(); i++) {
                    currentItem = dragItems.get(i);
                    if (!currentItem.isPart) {
                        currentSort = new ItemSort();
                        Item item = currentItem.items;

                        int newSort;
                        // Indices below activeCount + 1 are ongoing rows; headers were skipped
                        // above. Rows past the boundary take size - i, one higher than the ongoing
                        // formula would give.
                        if (i < (activeCount + 1) ) {
                            newSort = size - i - 1;
                        } else {
                            newSort = size - i;
                        }

                        // Only rowid and sort go into the update, which matches on rowid, so a
                        // drag never changes arch.
                        params = new HashMap<>();
                        params.put("rowid", item.rowid);
                        params.put("sort", newSort);
                        DBSqliteManager.getCurrentSqlite(getActivity()).update(SQLiteData.ItemData(), params, "rowid");
                        // Sort records are queued for upload only while a user is logged in, and
                        // only for items that pass the item_id check below.
                        if (user != null && user.logined()) {
                            if (!c_2.isNullOrEmpty(item.item_id)) {
                                // 记录排序
                                currentSort.arch = (int)item.arch;
                                currentSort.sort = newSort;
                                currentSort.item_id = item.item_id == null ? "" : item.item_id;
                                // Records build up in sortList across actions; only SortCallback
                                // empties it, after a successful upload.
                                sortList.add(currentSort);

                            }
                        }
                    }
                }

                // 上传排序记录
                uploadSortOrder();
                // Other listeners learn that the order changed. This fragment doesn't register for
                // this action, so its own list isn't reloaded; notifyItemMoved has already updated
                // it.
                Intent intent = AppUtils2.createActionIntent("action_item_sort_update");
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                // Returning true tells the drag handling that the move was accepted, which matches
                // the swap already applied to dragItems.
                return true;
            }

            // Nothing happens on dismiss; rows leave the list only through reloadItems.
            @Override
            public void onItemDismiss(RecyclerView.ViewHolder viewHolder) {
            }
        });


    }

    /**
     * Pending ItemSort records for the server. They are created in onViewCreated, added to by the
     * drag, archive and restore handlers, and cleared by SortCallback, which is why this field is
     * package-private.
     */
    List<ItemSort> sortList;
    /**
     * Scratch record filled inside the sort loops before it is added to sortList.
     */
    ItemSort currentSort;
    /**
     * 上传排序
     */
    private void uploadSortOrder(){
        // 只有设置了用户注册登录信息才能同步。
        if (user == null || ! user.logined()) {
            return;
        }

        // There is nothing to send when no synced item changed. The whole list is sent each time,
        // so records left over from an upload that didn't clear them go out again with the next
        // one.
        if (sortList == null || sortList.size() < 1) {
            return;
        }

        // 将事项数组变为JSON
        Gson gson = new Gson();
        // The data field carries the ItemSort records as a Gson JSON array, each with fields such
        // as arch, sort and item_id.
        String jsonData = gson.toJson(sortList);

        FormBody.Builder b = new FormBody.Builder();
        b.add("user_id", user.user_id);
        b.add("access_token", user.access_token);
        b.add("data", jsonData);

        formBody = b.build();
        // The request goes to the item_sorts_edit endpoint name through AppUtils2 and is enqueued
        // asynchronously, so this method returns before the server replies. The reply reaches
        // SortCallback wrapped in HttpResponseCallback.
        request = AppUtils2.buildApiRequest(new Request.Builder(), formBody, "item_sorts_edit");
        Call call = OKHttpClientFactory.getAsyncHttpClient().newCall(request);
        HttpResponseCallback callback = new HttpResponseCallback<>(new SortCallback(this));
        call.enqueue(callback);
    }

    /**
     * 重新加载事项列表
     */
    private void reloadItems() {
        // A detached or finishing fragment keeps its previous list, because the DB access and
        // getString below need a live activity.
        if(getActivity()==null || getActivity().isFinishing()){
            return;
        }else{
            // Clearing first means a reload never duplicates entries. Callers must notify the
            // adapter afterwards, as every caller after the first one does.
            dragItems.clear();
            rows.clear();
        }
        // 状态未完成的
        params = new HashMap<>();
        // arch 0 selects ongoing items. "sort desc" puts the highest sort value first, which
        // matches the values the sort loops assign.
        params.put("arch", 0);
        rows = DBSqliteManager.getCurrentSqlite(getActivity()).getData(params, SQLiteData.ItemData(), "arch", null, " order by sort desc");
        if (rows != null) {
            // activeCount counts items only, not the header. If the query returns null, the count
            // from the previous reload stays.
            activeCount = rows.size();
            if (rows.size() > 0) {
                for (int i = 0; i < activeCount; i++) {
                    // The section header is added just before the first item, so an empty section
                    // gets no header.
                    if (i == 0) {
                        currentItem = new DragSwipeItem();
                        currentItem.isPart = true;
                        if(getActivity()!=null && !getActivity().isFinishing()){
                            // The Runnable reads the currentItem field when it runs. Called on the
                            // main thread, runOnUiThread runs it at once, while the field still
                            // holds this header.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    currentItem.tit = getString(R.string.ongoing);
                                }
                            });
                        }


                        currentItem.items = null;
                        dragItems.add(currentItem);
                    }
                    currentItem = new DragSwipeItem();
                    Map<String, Object> row = rows.get(i);
                    Item item = new Item();
                    // Missing columns fall back to "0" for ids, sort and times and to "" for text,
                    // so none of the fields set here are null.
                    item.rowid = (row.get("rowid") == null ? "0" : row.get("rowid").toString());
                    item.item_id = (row.get("item_id") == null ? "0" : row.get("item_id").toString());
                    item.item_pid = (row.get("item_pid") == null ? "0" : row.get("item_pid").toString());
                    item.uid = (row.get("uid") == null ? "0" : row.get("uid").toString());
                    item.tag_id = (row.get("tag_id") == null ? "0" : row.get("tag_id").toString());
                    item.name = (row.get("name") == null ? "" : row.get("name").toString());
                    item.properties = (row.get("properties") == null ? "" : row.get("properties").toString());
                    item.bgcolor = (row.get("bgcolor") == null ? "" : row.get("bgcolor").toString());
                    item.sort = (row.get("sort") == null ? "0" : row.get("sort").toString());
                    item.target_time = (row.get("target_time") == null ? "0" : row.get("target_time").toString());
                    item.update_time = (row.get("update_time") == null ? "0" : row.get("update_time").toString());
                    // share_type is read as a double and truncated to int; onBindViewHolder maps 1
                    // to 4 to badge icons.
                    item.share_type = row.get("share_type") == null ? 0 : (int) AppUtils2.getDouble(row, "share_type");
                    // arch comes from the query's filter, not from the row.
                    item.arch = 0;
                    currentItem.items = item;
                    currentItem.isPart = false;
                    dragItems.add(currentItem);
                }
            }
        }

        // 状态已完成的
        params = new HashMap<>();
        params.put("arch", 1);
        // Archived items are built the same way and follow the ongoing section. Their header lands
        // at index activeCount + 1, or at 0 when no ongoing item exists.
        rows = DBSqliteManager.getCurrentSqlite(getActivity()).getData(params, SQLiteData.ItemData(), "arch", null, " order by sort desc");
        if (rows != null) {
            archivedCount = rows.size();
            if (rows.size() > 0) {
                for (int i = 0; i < archivedCount; i++) {
                    if (i == 0) {
                        currentItem = new DragSwipeItem();
                        currentItem.isPart = true;
                        currentItem.tit = getString(R.string.archive);
                        currentItem.items = null;
                        dragItems.add(currentItem);
                    }
                    currentItem = new DragSwipeItem();
                    Map<String, Object> row = rows.get(i);
                    Item item = new Item();
                    item.rowid = (row.get("rowid") == null ? "0" : row.get("rowid").toString());
                    item.item_id = (row.get("item_id") == null ? "0" : row.get("item_id").toString());
                    item.item_pid = (row.get("item_pid") == null ? "0" : row.get("item_pid").toString());
                    item.uid = (row.get("uid") == null ? "0" : row.get("uid").toString());
                    item.tag_id = (row.get("tag_id") == null ? "0" : row.get("tag_id").toString());
                    item.name = (row.get("name") == null ? "" : row.get("name").toString());
                    item.properties = (row.get("properties") == null ? "" : row.get("properties").toString());
                    item.bgcolor = (row.get("bgcolor") == null ? "" : row.get("bgcolor").toString());
                    item.sort = (row.get("sort") == null ? "0" : row.get("sort").toString());
                    item.target_time = (row.get("target_time") == null ? "0" : row.get("target_time").toString());
                    item.update_time = (row.get("update_time") == null ? "0" : row.get("update_time").toString());
                    item.share_type = row.get("share_type") == null ? 0 : (int) AppUtils2.getDouble(row, "share_type");
                    item.arch = 1;
                    currentItem.items = item;
                    currentItem.isPart = false;
                    dragItems.add(currentItem);
                }
            }
        }
    }


    // 创建最右边菜单
    private SwipeMenuCreator menuCreator = new SwipeMenuCreator(){
        @Override
        public void onCreateMenu(SwipeMenu l, SwipeMenu r, int viewType) {
            // viewType is what getItemViewType returned, 0 or 1, so the menu goes only on item
            // rows. It is added only if at least one ongoing item exists when the holder is
            // created.
            if (viewType > 0 && viewType < (activeCount + 1 )) {
                int width = (int) c_2.dpToPx(getActivity(), 60f);
                SwipeMenuItem update = new SwipeMenuItem(getActivity());
                update.setBackgroundColorResource(R.color.selector_green);
                update.setImage(null);
                update.setText(R.string.archive);
                update.setTextColor(Color.WHITE);
                update.setWidth(width);
                update.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                r.addMenuItem(update);
            }
        }
    };

    //点击菜单菜单
    private OnItemMenuClickListener menuClickListener = new OnItemMenuClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge bridge, int position) {
            bridge.closeMenu();
            // Only direction -1 is handled; menuCreator fills only the right-hand menu.
            if (bridge.getDirection() == -1) {
                int size = dragItems == null ? 0: dragItems.size();
                for (int i = 0; i < dragItems.size(); i++) {
                    currentItem = dragItems.get(i);
                    if (!currentItem.isPart) {
                        currentSort = new ItemSort();
                        Item item = currentItem.items;

                        params = new HashMap<>();
                        params.put("rowid", item.rowid);
                        int newSort;
                        // position is the item being archived. Rows before it keep size - i - 1,
                        // and rows after it take size - i, which moves the remaining ongoing items
                        // up into the gap. For example, with 2 ongoing and 2 archived items (size
                        // 6), archiving index 1 gives index 2 the value 4 and the archived item 3,
                        // while indices 4 and 5 get 2 and 1. After reload the item sits at the top
                        // of the archive.
                        if (i < position) {
                            newSort = size - i - 1;
                        } else if (i == position) {
                            // Sort values only need to be ordered within one arch value, since
                            // each section is queried on its own. Without an archive section the
                            // item becomes the only archived one; for example, 2 ongoing items
                            // give size 3 and the value 3 - 2 = 1.
                            if (archivedCount > 0) {
                                newSort = size - activeCount - 1;
                            } else {
                                newSort = size - activeCount;
                            }

                            // Only this row also writes arch, which moves it into the archive
                            // section on reload.
                            params.put("arch", "1");
                            item.arch = 1;
                        } else {
                            newSort = size - i;
                        }

                        params.put("sort", newSort);
                        DBSqliteManager.getCurrentSqlite(getActivity()).update(SQLiteData.ItemData(), params, "rowid");
                        if (user != null && user.logined()) {
                            if (!c_2.isNullOrEmpty(item.item_id)) {
                                // 记录排序
                                currentSort.arch = (int)item.arch;
                                currentSort.sort = newSort;
                                currentSort.item_id = item.item_id == null ? "" : item.item_id;
                                sortList.add(currentSort);
                            }
                        }
                    }
                }

                // 上传排序记录
                uploadSortOrder();
                //发送事项排序修改的消息
                Intent intent = AppUtils2.createActionIntent("action_item_sort_update");
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);

                // The list is rebuilt from SQLite rather than moved in place, because the row
                // changes section and both counts change.
                reloadItems();
                // reloadItems only changes the data, so the adapter has to be told to redraw every
                // row.
                adapter.notifyDataSetChanged();
            }
        }

    };


    @Override
    public void onBroadcastReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (c_2.isNullOrEmpty(action)) {
            return;
        }
        // Each of the three actions means SQLite may now hold different items, so each one
        // rebuilds the list and redraws all rows.
        switch (action) {
            case "action_user_logout":
            case "action_item_update":
            case "action_sync_item":
                reloadItems();
                adapter.notifyDataSetChanged();
                break;
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // 跳转到添加事项页面
            case R.id.itemAddButton:
                intent = new Intent(getActivity(), ItemAddActivity.class);
                startActivity(intent);
                break;
            // 检查邀请码
            case R.id.checkCodeButton:
                intent = new Intent(getActivity(), CheckCodeActivity.class);
                startActivity(intent);
                break;
        }
    }


    /**
     * Adapter over dragItems; it also serves as the click listener for item rows.
     */
    private class ItemAdapter extends RecyclerView.Adapter implements View.OnClickListener{
        @Override
        public int getItemCount() {
            return dragItems == null ? 0 : dragItems.size();
        }

        @Override
        public int getItemViewType(final int position) {
            // Type 0 is a header and type 1 is an item. Index 0 always holds a header: the ongoing
            // header, or the archive header when no ongoing item exists.
            if (position == 0) {
                return 0;
            } else {
                // The archive header sits at activeCount + 1 only when ongoing items exist;
                // otherwise it is at index 0, handled above. For example, 3 ongoing items put it
                // at index 4.
                if (activeCount > 0 && dragItems.size() > activeCount) {
                    if (position == (activeCount + 1)) {
                        return 0;
                    }
                }
                return 1;
            }
        }


        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ItemViewHolder vh = (ItemViewHolder) holder;

            // Both types share one layout, and the type decides which part of it is visible.
            int type = getItemViewType(position);
            DragSwipeItem currentItem = dragItems.get(position);
            if (type == 0) {
                vh.titleView.setVisibility(View.VISIBLE);
                vh.contentLayout.setVisibility(View.GONE);

                if (!c_2.isNullOrEmpty(currentItem.tit)) {
                    vh.titleView.setText(currentItem.tit);
                }

            } else {
                Item item = currentItem.items;
                vh.titleView.setVisibility(View.GONE);
                vh.contentLayout.setVisibility(View.VISIBLE);
                vh.nameView.setText(item.name);

                // Ongoing items show the progress icon and the arrow; archived items show the
                // complete icon and no arrow.
                if (currentItem.items.arch == 0) {
                    vh.iconView.setImageResource(R.mipmap.ic_state_progress);
                    vh.arrowView.setVisibility(View.VISIBLE);
                } else {
                    vh.iconView.setImageResource(R.mipmap.ic_state_complete);
                    vh.arrowView.setVisibility(View.GONE);
                }

                // RecyclerView reuses holders only within one view type, so header rows never get
                // this listener.
                vh.itemLayout.setOnClickListener(this);
                // The holder is stored as the tag, so click handling reads the current adapter
                // position.
                vh.itemLayout.setTag(vh);

                // Clear any badge left over from a recycled row before choosing a new one.
                vh.nameView.setCompoundDrawables(null, null, null, null);
                Drawable drawable = null;
                // share_type values 1 to 4 each pick a badge drawn left of the name; any other
                // value leaves none.
                if (item.share_type == 1) {
                    drawable = getActivity().getDrawable(R.mipmap.ic_zhren_sign);
                }else if (item.share_type == 2) {
                    drawable = getActivity().getDrawable(R.mipmap.ic_zhren_moments);
                }else if (item.share_type == 3) {
                    drawable = getActivity().getDrawable(R.mipmap.ic_zhren_1);
                }else if (item.share_type == 4) {
                    drawable = getActivity().getDrawable(R.mipmap.ic_zhren_suggestion);
                }

                if (drawable != null) {
                    // setCompoundDrawables needs explicit bounds: the badge is 22 dp square, with
                    // 4 dp of padding before the text.
                    drawable.setBounds(0, 0, (int)c_2.dpToPx(getActivity(), 22f), (int)c_2.dpToPx(getActivity(), 22f));
                    vh.nameView.setCompoundDrawables(drawable, null, null, null);//只放左边
                    vh.nameView.setCompoundDrawablePadding((int)c_2.dpToPx(getActivity(), 4f));
                }
            }
        }


        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.itemLayout:
                    int position = ((ItemViewHolder) v.getTag()).getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) break; // the list is being reloaded
                    // Rows before activeCount + 1 are ongoing items, and a tap opens their archive
                    // menu. Later rows are archived items, and a tap restores them to ongoing.
                    if (position < (activeCount + 1)) {
                        SwipeMenuLayout itemLayout = (SwipeMenuLayout) recyclerView.getLayoutManager().findViewByPosition(position);
                        itemLayout.smoothOpenRightMenu();
                    } else {
                        // 更新完成状态
                        int size = dragItems == null ? 0: dragItems.size();
                        for (int i = 0; i < dragItems.size(); i++) {
                            currentItem = dragItems.get(i);
                            if (!currentItem.isPart) {
                                currentSort = new ItemSort();
                                Item item = currentItem.items;

                                params = new HashMap<>();
                                params.put("rowid", item.rowid);
                                int newSort;
                                // This mirrors the archive loop: rows before position keep size -
                                // i - 1, rows after it take size - i, and the restored item gets
                                // the lowest ongoing value. For example, with 2 ongoing and 2
                                // archived items (size 6), tapping index 4 gives the ongoing items
                                // 4 and 3, the restored item 6 - 2 - 2 = 2, and index 5 the value
                                // 1. After reload the item sits at the bottom of the ongoing
                                // section.
                                if (i < position) {
                                    newSort = size - i - 1;
                                } else if (i == position) {
                                    // With no ongoing section, the restored item becomes the only
                                    // ongoing one. For example, size 3 gives it 2, and the other
                                    // archived item gets 1.
                                    if (activeCount > 0) {
                                        newSort = size - activeCount - 2;
                                    } else {
                                        newSort = size - 1;
                                    }

                                    // arch is written too, so the reload moves the item into the
                                    // ongoing section.
                                    params.put("arch", "0");
                                    item.arch = 0;
                                } else {
                                    newSort = size - i;
                                }

                                params.put("sort", newSort);
                                DBSqliteManager.getCurrentSqlite(getActivity()).update(SQLiteData.ItemData(), params, "rowid");
                                if (user != null && user.logined()) {
                                    if (!c_2.isNullOrEmpty(item.item_id)) {
                                        // 记录排序
                                        currentSort.arch = (int)item.arch;
                                        currentSort.sort = newSort;
                                        currentSort.item_id = item.item_id == null ? "" : item.item_id;
                                        sortList.add(currentSort);
                                    }
                                }
                            }
                        }

                        // 上传排序记录
                        uploadSortOrder();
                        //发送事项排序修改的消息
                        Intent intent = AppUtils2.createActionIntent("action_item_sort_update");
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);

                        // The list is rebuilt from SQLite because the item changed section and
                        // both counts changed.
                        reloadItems();
                        adapter.notifyDataSetChanged();
                    }
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Both view types inflate the same layout; onBindViewHolder shows either the title or
            // the content part.
            if (viewType == 0) {
                return new ItemViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.item_item, parent, false));
            }else{
                return new ItemViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.item_item, parent, false));
            }
        }
    }

    /**
     * Holds the views of item_item for both row kinds: titleView for headers, and the views inside
     * contentLayout for items.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private LinearLayout itemLayout;
        private RelativeLayout contentLayout;
        private ImageView iconView;
        private TextView nameView;
        private ImageView arrowView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.titleView);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.itemLayout);
            iconView = (ImageView) itemView.findViewById(R.id.iconView);
            nameView = (TextView) itemView.findViewById(R.id.nameView);
            arrowView = (ImageView) itemView.findViewById(R.id.arrowView);
            contentLayout = itemView.findViewById(R.id.contentLayout);
        }
    }




}
