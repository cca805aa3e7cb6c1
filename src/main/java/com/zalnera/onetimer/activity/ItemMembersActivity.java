/*
 * Shows the members of a shared item in a list and lets the user open a member's notes, invite a
 * member, quit the share, or, as the owner, remove another member by swiping. onCreate reads the
 * item from the "data" extra and registers a local receiver for "action_shared_item_quit". It then
 * wires the list and, for a logged-in user, sends a "shared_item_members" request whose reply goes
 * to ItemMembersCallback. The members list and adapter are shared state: the adapter renders from
 * the list, and a successful kick-out removes an entry from it. onDestroy unregisters the receiver
 * that onCreate registered.
 */
package com.zalnera.onetimer.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.binaryfork.spanny.Spanny;
import com.mylhyl.circledialog.CircleDialog;
import com.mylhyl.circledialog.callback.CircleItemViewBinder;
import com.mylhyl.circledialog.callback.ConfigButton;
import com.mylhyl.circledialog.callback.ConfigItems;
import com.mylhyl.circledialog.callback.ConfigSubTitle;
import com.mylhyl.circledialog.callback.ConfigTitle;
import com.mylhyl.circledialog.params.ButtonParams;
import com.mylhyl.circledialog.params.ItemsParams;
import com.mylhyl.circledialog.params.SubTitleParams;
import com.mylhyl.circledialog.params.TitleParams;
import com.zalnera.onetimer.R;
import com.zalnera.onetimer.common.ComMethod;
import com.zalnera.onetimer.common.OTBroadcastReceiver;
import com.zalnera.onetimer.model.Item;
import com.zalnera.onetimer.model.ItemMember;
import com.zalnera.onetimer.model.JSONCommonResult;
import com.zalnera.onetimer.model.JSONResult;
import com.zalnera.onetimer.model.OKHttpClientFactory;
import com.zalnera.onetimer.model.User;
import com.zalnera.onetimer.utils.HttpResponseCallback;
import com.zalnera.onetimer.utils.ResultCallback;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.List;

public class ItemMembersActivity extends BaseActivity implements View.OnClickListener, OTBroadcastReceiver.OnBroadcastReceiveListener, com.yanzhenjie.recyclerview.OnItemClickListener {
    private Button backButton, rightButton;
    private ImageView moreButton;
    private TextView titleView;
    /**
     * Reused by every navigation path; each new screen overwrites it, so it only ever holds the
     * most recently started Intent.
     */
    private Intent intent;
    private OTBroadcastReceiver receiver;
    private LocalBroadcastManager broadcastManager;
    private SwipeRecyclerView memberList;
    private User currentUser;
    private Item item;
    /**
     * Hold the most recently built request and its parameters. The member load in onCreate and the
     * kick-out handler both overwrite them, so neither may rely on the other's values still being
     * here.
     */
    private okhttp3.RequestBody requestParams;
    private okhttp3.Request request;
    /**
     * Filled in onCreate with the invite label first and the quit label second. Keep this order:
     * the menu handler maps id 0 to invite and 1 to quit, and the item binder colors the last
     * entry red.
     */
    private String[] dialogItems;
    TextView memberTitleView;
    /**
     * Stays null until assigned, and getItemCount treats null as zero rows. The swipe, bind and
     * click handlers index this list by adapter position, so its order must match what is on
     * screen.
     */
    List<ItemMember> members;
    MemberAdapter adapter;
    /**
     * Inviting is refused once memberCount reaches memberLimit. With the defaults of 0 and 10,
     * invite goes to CipherActivity until memberCount is set to 10 or more.
     */
    int memberLimit = 10;
    int memberCount = 0;

    /**
     * Reacts to a tap on a row's swipe menu. Only the branch where menuPosition is -1 does
     * anything: a logged-out user is sent to LoginChoseActivity, and anyone else gets a
     * confirmation dialog before the member at swipeAdapterPosition is removed.
     */
    private com.yanzhenjie.recyclerview.OnItemMenuClickListener swipeItemClickListener = new com.yanzhenjie.recyclerview.OnItemMenuClickListener() {
        @Override
        public void onItemClick(com.yanzhenjie.recyclerview.SwipeMenuBridge swipeRightMenu, final int swipeAdapterPosition) {
            swipeRightMenu.closeMenu();
            int menuPosition = swipeRightMenu.getDirection();
            if (menuPosition == -1){
                // 踢出成员
                if (currentUser == null || !currentUser.logined()) {
                    intent = new Intent(ItemMembersActivity.this, LoginChoseActivity.class);
                    startActivity(intent);
                } else {
                    // The confirmation dialog has a title, a gray subtitle bar one unit high, a
                    // single red action item and a cancel button. Cancel passes a null listener,
                    // so it only closes the dialog.
                    final CircleDialog.Builder builder = new CircleDialog.Builder();
                    builder.setTitle("踢出成员\n确定要踢出该成员？")
                            .configTitle(new ConfigTitle() {
                                @Override
                                public void onConfig(TitleParams params) {
                                    params.textColor = getResources().getColor(R.color.ot_color_text_black3);
                                    params.textSize = com.heytap.mcssdk.f.c_2.spToPx(ItemMembersActivity.this, 12);
                                }
                            })
                            .setSubTitle("")
                            .configSubTitle(new ConfigSubTitle() {
                                @Override
                                public void onConfig(SubTitleParams params) {
                                    params.height = 1;
                                    params.backgroundColor = ItemMembersActivity.this.getResources().getColor(R.color.ot_color_background_gray3);
                                }
                            })
                            .setItems(new String[]{getString(R.string.comment_report_alert_report)}, new android.widget.AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {

                                    // 踢出成员
                                    okhttp3.FormBody.Builder paramsBuilder = new okhttp3.FormBody.Builder();
                                    paramsBuilder.add("user_id", currentUser.user_id);
                                    paramsBuilder.add("access_token", currentUser.access_token);
                                    final ItemMember kickedMember = members.get(swipeAdapterPosition);
                                    paramsBuilder.add("uid", kickedMember.user_id);
                                    paramsBuilder.add("item_pid", item.item_pid);
                                    requestParams = paramsBuilder.build();
                                    // Built under the "shared_item_kickout" name and sent on the
                                    // async client. The reply comes back through
                                    // HttpResponseCallback into resultCallback; a failed request
                                    // changes nothing on screen.
                                    request = app.util.AppUtils2.buildApiRequest(new okhttp3.Request.Builder(), requestParams, "shared_item_kickout");
                                    okhttp3.Call asyncCall = OKHttpClientFactory.getAsyncHttpClient().newCall(request);
                                    ResultCallback<String> resultCallback = new ResultCallback<String>() {
                                        @Override
                                        public void onReqFailed(String errorMsg) {
                                        }

                                        @Override
                                        public void onReqSuccess(String result) {
                                            // Only a reply that parses to a non-null result with
                                            // code 0 removes the row. Any other reply leaves the
                                            // list unchanged.
                                            if (!com.heytap.mcssdk.f.c_2.isNullOrEmpty(result)){
                                                JSONResult response = JSONCommonResult.fromJsonString(result);
                                                if (response != null && response.code == 0) {
                                                    // Removes the member captured when the kick-out was
                                                    // confirmed and then redraws the whole list. For
                                                    // example, removing position 2 of 5 members leaves 4
                                                    // rows, and the member who was at position 3 is now at 2.
                                                    members.remove(kickedMember);
                                                    adapter.notifyDataSetChanged();
                                                }
                                            }
                                        }
                                    };

                                    HttpResponseCallback httpResponseCallback = new HttpResponseCallback<>(resultCallback);
                                    asyncCall.enqueue(httpResponseCallback);

                                }
                            })
                            .configItems(new ConfigItems() {
                                @Override
                                public void onConfig(ItemsParams params) {
                                    params.textColor = getResources().getColor(R.color.ot_color_text_red3);
                                    params.textSize = com.heytap.mcssdk.f.c_2.spToPx(ItemMembersActivity.this, 18);
                                }
                            })
                            .setNegative(getString(R.string.comment_report_alert_cancel), null)
                            .configNegative(new ConfigButton() {
                                @Override
                                public void onConfig(ButtonParams params) {
                                    params.textColor = getResources().getColor(R.color.ot_color_text_black2);
                                    params.textSize = com.heytap.mcssdk.f.c_2.spToPx(ItemMembersActivity.this, 18);
                                }
                            })
                            .show(getSupportFragmentManager());
                }
            }
        }
    };

    /**
     * Builds each row's menu. An entry is added only when the viewer is logged in, their user_id
     * equals item.uid, and the row's member has a user_id different from the viewer's. In every
     * other case the row gets no menu, so an owner can never remove themself.
     */
    private com.yanzhenjie.recyclerview.SwipeMenuCreator swipeMenuCreator = new com.yanzhenjie.recyclerview.SwipeMenuCreator() {
        @Override
        public void onCreateMenu(com.yanzhenjie.recyclerview.SwipeMenu leftMenu, com.yanzhenjie.recyclerview.SwipeMenu rightMenu, int position) {
            if (position > -1) {
                if (currentUser != null && currentUser.logined() && !com.heytap.mcssdk.f.c_2.isNullOrEmpty(item.uid) && currentUser.user_id.equals(item.uid)){
                    ItemMember member = members.get(position);
                    if (!com.heytap.mcssdk.f.c_2.isNullOrEmpty(member.user_id) && !member.user_id.equals(currentUser.user_id)){
                        int width = com.heytap.mcssdk.f.c_2.dpToPx(ItemMembersActivity.this, 60);
                        // A single entry in the red3 color that fills the row's height and has the
                        // computed width. Only rightMenu is filled; leftMenu is never touched.
                        com.yanzhenjie.recyclerview.SwipeMenuItem menu = new com.yanzhenjie.recyclerview.SwipeMenuItem(ItemMembersActivity.this);
                        menu.setBackgroundColorResource(R.color.ot_color_text_red3); // 背景
                        menu.setImage(null);
                        menu.setText(R.string.item_is_shared);
                        menu.setTextColor(Color.WHITE);
                        menu.setWidth(width);
                        menu.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
                        rightMenu.addMenuItem(menu);
                    }
                }
            }
        }
    };

    /**
     * Looks up the name, detail and gender views of a note_info row once, when the holder is
     * created, so that binding only sets their contents.
     */
    class ItemMemberViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView, detailView;
        private ImageView genderIcon;

        public ItemMemberViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.note_info_name);
            detailView = itemView.findViewById(R.id.note_info_detail);
            genderIcon = itemView.findViewById(R.id.note_info_gender);
        }
    }

    /**
     * Renders straight from the activity's members list and keeps no copy of its own. Any change
     * to members therefore shows only after a notify call, as in the kick-out handler.
     */
    class MemberAdapter extends RecyclerView.Adapter implements View.OnClickListener {

        @Override
        public int getItemCount() {
            // Returning 0 for a null list lets the adapter be attached in onCreate before any
            // member data exists.
            return members == null ? 0 : members.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ItemMemberViewHolder vh = (ItemMemberViewHolder)holder;
            ItemMember member = members.get(position);
            vh.nameView.setText(member.nickname);
            // 性别
            if (member.gender.equals("M")) {
                vh.genderIcon.setImageResource(R.drawable.ic_male);
            } else if (member.gender.equals("F")) {
                vh.genderIcon.setImageResource(R.drawable.ic_female);
            } else {
                vh.genderIcon.setImageResource(0);
            }
            // 年龄 • xx则公开进展
            Spanny detail = new Spanny();
            detail.append(member.age_group);
            // The suffix is added only when ncount parses to more than zero. For example,
            // age_group "20-30" with ncount "3" shows "20-30•3则公开进展", while ncount "0" shows only
            // "20-30". A value that is not a number would throw here.
            if (!com.heytap.mcssdk.f.c_2.isNullOrEmpty(member.ncount) && Double.parseDouble(member.ncount) > 0) {
                detail.append("•");
                detail.append(member.ncount + "则公开进展");
            }
            vh.detailView.setText(detail);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView adds the row view itself; the parent is
            // passed only so the row gets the right layout parameters.
            return new ItemMemberViewHolder(LayoutInflater.from(ItemMembersActivity.this).inflate(R.layout.note_info, parent, false));
        }

        @Override
        public void onClick(View v) {

        }
    }

    @Override
    public void onItemClick(View view, int adapterPosition) {
        if (adapterPosition > -1){
            if (members != null && members.size() > 0) {
                // 查看账号信息
                intent = new Intent(this, UserNoteActivity.class);
                intent.putExtra("uid", members.get(adapterPosition).user_id);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                // 返回
                finish();
                break;
            case R.id.right_img_button:
                CircleDialog.Builder builder = new CircleDialog.Builder();
                builder.setTitle(getString(R.string.member_setting))
                        .configTitle(new ConfigTitle() {
                            @Override
                            public void onConfig(TitleParams params) {
                                params.textColor = getResources().getColor(R.color.ot_color_text_black3);
                                params.textSize = com.heytap.mcssdk.f.c_2.spToPx(ItemMembersActivity.this, 14);
                            }
                        })
                        .setSubTitle("")
                        .configSubTitle(new ConfigSubTitle() {
                            @Override
                            public void onConfig(SubTitleParams params) {
                                params.height = 1;
                                params.backgroundColor = ItemMembersActivity.this.getResources().getColor(R.color.ot_color_background_gray3);
                            }
                        });
                builder.setItems(dialogItems, new android.widget.AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Branches on id cast to int: 0 means invite and 1 means quit, matching
                        // the order of dialogItems. Both branches read item without a null check.
                        if ((int) id == 0) {
                            // At or above the limit, no invite is made. A VIP owner of an item
                            // whose item_id equals item_pid gets an alert. A non-VIP owner is sent
                            // to InteractiveActivity with type shared_item_max_limited and act 25.
                            // Everyone else gets the same alert. For example, memberCount 10 with
                            // a limit of 10 is refused, while 9 goes on to CipherActivity.
                            if (memberCount >= memberLimit) {
                                // 成员数超过限制
                                if (item != null && !com.heytap.mcssdk.f.c_2.isNullOrEmpty(item.item_id) && !com.heytap.mcssdk.f.c_2.isNullOrEmpty(item.item_pid) && item.item_id.equals(item.item_pid)) {
                                    if (currentUser != null && !com.heytap.mcssdk.f.c_2.isNullOrEmpty(currentUser.user_id) && currentUser.user_id.equals(item.uid)) {
                                        if (currentUser.is_vip > 0) {
                                            // 是大会员
                                            ComMethod.setAlert(ItemMembersActivity.this, getString(R.string.market_membership_items_max_member), R.color.ot_color_text_red3);
                                        } else {
                                            // 非大会员
                                            intent = new Intent(ItemMembersActivity.this, InteractiveActivity.class);
                                            intent.putExtra("type", "shared_item_max_limited");
                                            intent.putExtra("act", 25);
                                            startActivity(intent);
                                        }
                                    } else {
                                        // 分享参与者
                                        ComMethod.setAlert(ItemMembersActivity.this, getString(R.string.market_membership_items_max_member), R.color.ot_color_text_red3);
                                    }
                                } else {
                                    ComMethod.setAlert(ItemMembersActivity.this, getString(R.string.market_membership_items_max_member), R.color.ot_color_text_red3);
                                }
                            } else {
                                // 邀请新成员
                                intent = new Intent(ItemMembersActivity.this, CipherActivity.class);
                                // The invite targets item_pid when it parses to a positive number,
                                // and item_id otherwise. For example, pid "12" sends "12", while
                                // pid "0" sends item_id.
                                intent.putExtra("item_id", (!com.heytap.mcssdk.f.c_2.isNullOrEmpty(item.item_pid) && Double.parseDouble(item.item_pid) > 0) ? item.item_pid : item.item_id);
                                intent.putExtra("share_type", item.share_type);
                                startActivity(intent);
                            }
                        } else if ((int) id == 1) {
                            // 退出分享
                            intent = new Intent(ItemMembersActivity.this, InteractiveActivity.class);
                            intent.putExtra("type", "shared_item_quit");
                            intent.putExtra("act", 23);
                            // item_pid is sent only when it is positive, otherwise an empty
                            // string. This screen does not close here; it finishes only when an
                            // action_shared_item_quit broadcast reaches onBroadcastReceive.
                            intent.putExtra("item_pid", (!com.heytap.mcssdk.f.c_2.isNullOrEmpty(item.item_pid) && Double.parseDouble(item.item_pid) > 0) ? item.item_pid : "");
                            intent.putExtra("item_id", item.item_id);
                            startActivity(intent);
                        }
                    }
                })
                        .setItemsViewBinder(new CircleItemViewBinder() {
                            @Override
                            public void onBinder(TextView textView, Object o, int position, int e) {
                                // With the two entries in dialogItems, the last one is quit, so
                                // quit is drawn red and invite black2.
                                if (position == (dialogItems.length - 1)) {
                                    // 最后一项，文字变红色
                                    textView.setTextColor(ContextCompat.getColor(ItemMembersActivity.this, R.color.ot_color_text_red3));
                                } else {
                                    textView.setTextColor(ContextCompat.getColor(ItemMembersActivity.this, R.color.ot_color_text_black2));
                                }
                            }
                        })
                        .configItems(new ConfigItems() {
                            @Override
                            public void onConfig(ItemsParams params) {
                                params.textSize = com.heytap.mcssdk.f.c_2.spToPx(ItemMembersActivity.this, 18);
                            }
                        })
                        .setNegative(getString(R.string.cancel), null)
                        .configNegative(new ConfigButton() {
                            @Override
                            public void onConfig(ButtonParams params) {
                                params.textColor = getResources().getColor(R.color.ot_color_text_black2);
                                params.textSize = com.heytap.mcssdk.f.c_2.spToPx(ItemMembersActivity.this, 18);
                            }
                        })
                        .show(getSupportFragmentManager())
                ;
                break;
        }
    }

    @Override
    public void onBroadcastReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (com.heytap.mcssdk.f.c_2.isNullOrEmpty(action)) return;
        switch (action) {
            case "action_shared_item_quit":
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_members);

        // The item must always be supplied. Later lines in onCreate, such as the reads of
        // item.name and item.item_pid, use it without a null check.
        item = getIntent().getParcelableExtra("data");

        // 设置广播接收者
        broadcastManager = LocalBroadcastManager.getInstance(this);
        receiver = new OTBroadcastReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_shared_item_quit");
        broadcastManager.registerReceiver(receiver, filter);

        // 初始化界面控件
        backButton = findViewById(R.id.back_button);
        // Only the image "more" button is shown in the title bar; the text right button is hidden.
        rightButton = findViewById(R.id.right_button);
        moreButton = findViewById(R.id.right_img_button);
        moreButton.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.GONE);
        titleView = findViewById(R.id.title_text);
        memberTitleView = findViewById(R.id.part_header_title);
        memberTitleView.setText("成员");
        memberList = findViewById(R.id.part_container);
        if (!com.heytap.mcssdk.f.c_2.isNullOrEmpty(item.name)) {
            titleView.setText(item.name);
        }
        // 设置监听器
        moreButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        // 获取用户登录信息
        currentUser = User.getCurrentUser();
        // The swipe menu creator and its click listener are attached only when item_id equals
        // item_pid. Otherwise both are cleared, so rows cannot be swiped to remove anyone.
        if (item != null && !com.heytap.mcssdk.f.c_2.isNullOrEmpty(item.item_id) && !com.heytap.mcssdk.f.c_2.isNullOrEmpty(item.item_pid) && item.item_id.equals(item.item_pid)) {
            memberList.setSwipeMenuCreator(swipeMenuCreator); // 菜单创建器
            memberList.setOnItemMenuClickListener(swipeItemClickListener); // 菜单点击监听
        } else {
            memberList.setSwipeMenuCreator(null); // 菜单创建器
            memberList.setOnItemClickListener(null);
        }
        // 对话框按钮设置
        dialogItems = new String[]{
                getString(R.string.menu_invite_member),
                getString(R.string.menu_quit_project)
        };
        // 初始化控件
        memberList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MemberAdapter();
        memberList.setOnItemClickListener(this);
        // 设置适配器
        memberList.setAdapter(adapter);
        // 加载数据
        if (currentUser != null && currentUser.logined() && !com.heytap.mcssdk.f.c_2.isNullOrEmpty(item.item_pid) && Double.parseDouble(item.item_pid) > 0) {
            okhttp3.FormBody.Builder paramsBuilder = new okhttp3.FormBody.Builder();
            paramsBuilder.add("user_id", currentUser.user_id);
            paramsBuilder.add("access_token", currentUser.access_token);
            paramsBuilder.add("item_pid", item.item_pid);
            requestParams = paramsBuilder.build();
            request = app.util.AppUtils2.buildApiRequest(new okhttp3.Request.Builder(), requestParams, "shared_item_members");
            okhttp3.Call asyncCall = OKHttpClientFactory.getAsyncHttpClient().newCall(request);
            // ItemMembersCallback is given this activity and receives the "shared_item_members"
            // reply.
            HttpResponseCallback httpResponseCallback = new HttpResponseCallback<>(new ItemMembersCallback(this));
            asyncCall.enqueue(httpResponseCallback);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null checks cover an onCreate that stopped before the receiver was created.
        if (receiver != null && broadcastManager != null) {
            broadcastManager.unregisterReceiver(receiver);
        }
    }
}
