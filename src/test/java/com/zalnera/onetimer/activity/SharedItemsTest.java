/*
 * Exercises shared items end to end. Each test seeds the test server's store with user 1's
 * read-write item 100 and, as needed, member copies, records, comments and invitations, then signs
 * in, builds a screen with Robolectric and checks both the screen and the store. Server calls
 * finish off the main thread, so outcomes are awaited with TestSupport.waitFor. A member's copy
 * has id 100 plus the member's id and pid 100, and the local SQLite rows written by records use
 * those same ids.
 */
package com.zalnera.onetimer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnera.onetimer.R;
import com.zalnera.onetimer.TestSupport;
import com.zalnera.onetimer.common.OTBroadcastReceiver;
import com.zalnera.onetimer.model.CipHer;
import com.zalnera.onetimer.model.DBSqliteManager;
import com.zalnera.onetimer.model.Item;
import com.zalnera.onetimer.model.User;
import com.zalnera.onetimer.sqlite.SQLiteData;
import com.zalnera.onetimer.xmpp.XmppConnection;
import com.zalnera.pulltoRefresh.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import server.Server;
import server.Store;

/** Shared items (J15): joining by code, members, invitations, the messages and the comments on a record. */
@RunWith(RobolectricTestRunner.class)
public class SharedItemsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Server server;
    /** User 1's item 100, shared read-write. */
    private Store.Item root;

    @Before
    public void start() throws Exception {
        server = TestSupport.startServer();
        user(1, "阿青");
        user(2, "小白");
        root = new Store.Item();
        // The root's id and pid are both 100; every copy points back to it through pid 100, which
        // joins, quits and message clearing key on.
        root.id = root.pid = 100;
        root.owner = root.uid = 1;
        root.name = "晨跑";
        // Share type 2 is the read-write kind; the copies made by member use the same.
        root.shareType = 2;
        server.store().items.put(100, root);
    }

    @After
    public void stop() {
        server.stop();
        // The current user is static, so it is logged out after each test.
        User.getCurrentUser().logout();
    }

    private void user(int id, String nickname) {
        TestSupport.user(server, id).nickname = nickname;
        // Each user gets the session token "token" plus its id; the direct HTTP post in the
        // prosody test signs with that token.
        server.store().sessions.put("token" + id, id);
    }

    private void signIn(int id) {
        TestSupport.signIn(server, server.store().getUser(id));
        User u = User.getCurrentUser();
        // The profile is filled because joining needs a full one: the sign-in test blanks the age
        // group and is sent to TakeNameActivity instead.
        u.setNickname("用户" + id);
        u.setGender("F");
        u.setAge_group("90后");
    }

    /** The member's copy of item 100 on the server. */
    private Store.Item member(int owner) {
        Store.Item copy = new Store.Item();
        // The copy id is 100 plus the owner, so member 2's copy is 102, the id that records("102")
        // and item("102", "100") use.
        copy.id = 100 + owner;
        copy.pid = 100;
        copy.owner = owner;
        copy.uid = 1;
        copy.shareType = 2;
        server.store().items.put(copy.id, copy);
        return copy;
    }

    private Store.Note note(int nid, int uid) {
        Store.Note n = new Store.Note();
        n.nid = nid;
        n.uid = uid;
        n.itemId = 100;
        // Times are in milliseconds: end minus start is 3600000, one hour.
        n.startTime = 1700000000000L;
        n.endTime = 1700003600000L;
        n.content = "五公里";
        server.store().notes.put(nid, n);
        return n;
    }

    private static Item item(String itemId, String pid) {
        Item item = new Item();
        item.item_id = itemId;
        item.item_pid = pid;
        item.uid = "1";
        item.name = "晨跑";
        item.share_type = 2;
        return item;
    }

    private List<Map<String, Object>> rows(String key, Object value) {
        HashMap<String, Object> where = new HashMap<>();
        where.put(key, value);
        return DBSqliteManager.getCurrentSqlite(app).getData(where, SQLiteData.ItemData(), key, null, null);
    }

    /** The records screen of this user's copy of item 100, holding record 500: it leads to the messages and the comments. */
    private ItemNoteActivity records(String itemId) {
        Map<String, Object> row = new HashMap<>();
        row.put("item_id", itemId);
        row.put("item_pid", "100");
        row.put("name", "晨跑");
        row.put("share_type", 2);
        row.put("share_unread", 1);
        DBSqliteManager db = DBSqliteManager.getCurrentSqlite(app);
        db.insert(row, SQLiteData.ItemData());
        Item item = item(itemId, "100");
        // The rowid is read back after the insert because the record row links to its item by
        // item_rowid.
        item.rowid = String.valueOf(rows("item_id", itemId).get(0).get("rowid"));
        Map<String, Object> note = new HashMap<>();
        note.put("nid", "500");
        note.put("item_id", itemId);
        note.put("item_rowid", item.rowid);
        note.put("start_time", "1700000000000");
        note.put("end_time", "1700003600000");
        db.insert(note, SQLiteData.NoteData());
        return Robolectric.buildActivity(ItemNoteActivity.class, new Intent().putExtra("data", item)).setup().get();
    }

    /** ComMethod.setAlert puts its banner straight on the decor view. */
    private static boolean alerted(Activity a, String text) {
        // The whole decor view is searched, so a banner counts as soon as it is attached anywhere
        // in the window.
        return find((ViewGroup) a.getWindow().getDecorView(), text) != null;
    }

    /** The last view showing this text (a dialog's entry comes after its title). */
    private static View find(ViewGroup group, String text) {
        View found = null;
        // Depth-first search where each later match replaces an earlier one, so the result is the
        // last match in layout order, or null if none; a dialog's title and an entry with the same
        // text resolve to the entry.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView && text.equals(((TextView) child).getText().toString()))
                found = child;
            else if (child instanceof ViewGroup && find((ViewGroup) child, text) != null)
                found = find((ViewGroup) child, text);
        }
        return found;
    }

    /** Taps the entry with this text in the bottom dialog (CircleDialog) that is showing. */
    private static void choose(String text) {
        shadowOf(Looper.getMainLooper()).idle();
        // If no entry has the text, find returns null and this click fails with a
        // NullPointerException.
        find((ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView(), text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent started(Activity a) throws InterruptedException {
        Intent[] next = new Intent[1];
        // A one-slot array carries the intent out of the lambda, since captured locals must be
        // effectively final; the wait polls until the screen starts something after its server
        // call.
        TestSupport.waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }

    private void invite(String code, String cipher) {
        Store.Invite invite = new Store.Invite();
        invite.code = code;
        invite.cipher = cipher;
        invite.rootId = 100;
        invite.inviter = 1;
        server.store().invites.put(code, invite);
    }

    @Test
    public void aCopiedInvitationJoinsTheItemHereAndOnTheServer() throws Exception {
        invite("123456", "早起");
        signIn(2);
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", "【对接暗号】早起，【邀请码】123456，"));
        // Opened from the Items tab: the copied text fills the fields, and every screen's check opens it filled.
        CheckCodeActivity typed = Robolectric.buildActivity(CheckCodeActivity.class).setup().get();
        // Built without extras, this screen reads the clipboard: the code 123456 lands in its own
        // field, while the cipher rides on the intent of the screen it starts, which is then built
        // to join.
        Intent checked = started(typed);
        assertEquals("123456", ((EditText) typed.findViewById(R.id.textview_code)).getText().toString());
        assertEquals("早起", checked.getStringExtra("cipher"));
        CheckCodeActivity a = Robolectric.buildActivity(CheckCodeActivity.class, checked).setup().get();
        a.findViewById(R.id.button_right).performClick();
        // The join has finished locally once an item row with pid 100 appears; its name is the
        // server root's.
        TestSupport.waitFor(() -> !rows("item_pid", "100").isEmpty());
        assertEquals("晨跑", rows("item_pid", "100").get(0).get("name"));
        assertTrue(alerted(a, "已加入共同事项！"));
        // On the server the join adds a copy owned by user 2 whose pid is the root 100.
        assertTrue(server.store().items.values().stream().anyMatch(i -> i.owner == 2 && i.pid == 100));
    }

    @Test
    public void aCopiedInvitationOpensTheCodeScreenOnceForASignedOutUser() {
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", "【对接暗号】abc，【邀请码】123，"));
        // No one is signed in; the home screen alone reads the clipboard and starts exactly one
        // code screen.
        Robolectric.buildActivity(NowDoingActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> opened = codeScreensStarted();
        assertEquals(1, opened.size());
        CheckCodeActivity a = Robolectric.buildActivity(CheckCodeActivity.class, opened.get(0)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("123", ((EditText) a.findViewById(R.id.textview_code)).getText().toString());
        assertEquals("abc", ((EditText) a.findViewById(R.id.textview_cipher)).getText().toString());
        // The code screen's own check does not open a second one.
        assertEquals(0, codeScreensStarted().size());
    }

    /** The CheckCodeActivity screens started since the last call. */
    private List<Intent> codeScreensStarted() {
        List<Intent> found = new java.util.ArrayList<>();
        // Drains the queue of started activities, dropping screens of other classes, so each call
        // sees only starts not taken before.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; )
            if (CheckCodeActivity.class.getName().equals(next.getComponent().getClassName()))
                found.add(next);
        return found;
    }

    @Test
    public void aWrongCodeAMemberOrAFullItemIsRefusedWithItsMessage() throws Exception {
        invite("123456", "早起");
        // Member 2 already holds copy 102, so the first try gets the already-a-member alert; the
        // changed cipher then no longer matches the invitation and gets the general error alert.
        member(2);
        signIn(2);
        Intent intent = new Intent(app, CheckCodeActivity.class).putExtra("code", "123456").putExtra("cipher", "早起");
        CheckCodeActivity a = Robolectric.buildActivity(CheckCodeActivity.class, intent).setup().get();
        a.findViewById(R.id.button_right).performClick();
        TestSupport.waitFor(() -> alerted(a, "你已经在这个共同事项里了！"));
        ((EditText) a.findViewById(R.id.textview_cipher)).setText("晚睡");
        a.findViewById(R.id.button_right).performClick();
        TestSupport.waitFor(() -> alerted(a, "出现错误，稍后再试！"));
        // Copies for owners 3 to 10 bring the item to the root plus nine copies, ten members, the
        // non-VIP limit shown as 2/10 in the members test.
        for (int owner = 3; owner <= 10; owner++)
            member(owner);
        user(11, "小黑");
        signIn(11);
        // The same intent with user 11 signed in meets the full item; the store still holds
        // exactly ten items, so no copy was added.
        CheckCodeActivity full = Robolectric.buildActivity(CheckCodeActivity.class, intent).setup().get();
        full.findViewById(R.id.button_right).performClick();
        TestSupport.waitFor(() -> alerted(full, "人数已满，请联系邀请方！"));
        assertEquals(10, server.store().items.size());
    }

    @Test
    public void joiningNeedsASignInAndAFullProfile() {
        Intent intent = new Intent(app, CheckCodeActivity.class).putExtra("code", "123456").putExtra("cipher", "早起");
        CheckCodeActivity guest = Robolectric.buildActivity(CheckCodeActivity.class, intent).setup().get();
        guest.findViewById(R.id.button_right).performClick();
        // A guest pressing join is sent to the sign-in choice screen first.
        assertEquals(LoginChoseActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());
        signIn(2);
        // With only the age group blank, join asks for the profile through TakeNameActivity with
        // type 1.
        User.getCurrentUser().setAge_group("");
        CheckCodeActivity a = Robolectric.buildActivity(CheckCodeActivity.class, intent).setup().get();
        a.findViewById(R.id.button_right).performClick();
        Intent name = shadowOf(a).getNextStartedActivity();
        assertEquals(TakeNameActivity.class.getName(), name.getComponent().getClassName());
        assertEquals(1, name.getIntExtra("type", 0));
    }

    @Test
    public void theOwnerRemovesAMember() throws Exception {
        Store.Item copy = member(2);
        signIn(1);
        ItemMembersActivity a = Robolectric.buildActivity(ItemMembersActivity.class, new Intent().putExtra("data", item("100", "100"))).setup().get();
        TextView count = a.findViewById(R.id.part_header_title);
        // The header counts the owner and member 2 against the limit of 10.
        TestSupport.waitFor(() -> count.getText().toString().equals("成员（2/10人）"));
        // The second row (小白) has the swipe menu's remove, then a confirm.
        ((View) find((ViewGroup) ((ViewGroup) a.findViewById(R.id.part_container)).getChildAt(1), "移除").getParent()).performClick();
        // The remove label sits inside the swipe menu's clickable button, so its parent took the
        // click above; the entry tapped here is the confirm.
        choose("举报");
        // The member leaves the local list once the server call returns, and the server marks the
        // copy deleted instead of removing it.
        TestSupport.waitFor(() -> a.members.size() == 1);
        assertTrue(copy.deleted);
    }

    @Test
    public void theMemberLimitAsksANonVipOwnerToBuyVip() throws Exception {
        // Nine copies for owners 2 to 10 plus the owner make ten, the non-VIP limit.
        for (int owner = 2; owner <= 10; owner++) {
            user(owner, "成员" + owner);
            member(owner);
        }
        signIn(1);
        ItemMembersActivity a = Robolectric.buildActivity(ItemMembersActivity.class, new Intent().putExtra("data", item("100", "100"))).setup().get();
        TestSupport.waitFor(() -> a.memberCount == 10);
        a.findViewById(R.id.right_img_button).performClick();
        choose("邀请成员");
        // At the limit the invite entry opens the upsell screen, with its type and act 25, in
        // place of the invitation screen.
        Intent upsell = shadowOf(a).getNextStartedActivity();
        assertEquals("shared_item_max_limited", upsell.getStringExtra("type"));
        assertEquals(25, upsell.getIntExtra("act", 0));
        // A VIP owner's item takes 30 members: the invitation goes on.
        server.store().getUser(1).vipUntil = "2099-12-31";
        ItemMembersActivity vip = Robolectric.buildActivity(ItemMembersActivity.class, new Intent().putExtra("data", item("100", "100"))).setup().get();
        TestSupport.waitFor(() -> vip.memberLimit == 30);
        vip.findViewById(R.id.right_img_button).performClick();
        choose("邀请成员");
        Intent invite = shadowOf(vip).getNextStartedActivity();
        assertEquals(CipherActivity.class.getName(), invite.getComponent().getClassName());
        // The invitation is made for the root id 100.
        assertEquals("100", invite.getStringExtra("item_id"));
    }

    @Test
    public void quittingAsksForAConfirmAndItsBroadcastClosesTheScreen() throws Exception {
        member(2);
        signIn(2);
        // Member 2 views its own copy 102, whose pid is 100.
        ItemMembersActivity a = Robolectric.buildActivity(ItemMembersActivity.class, new Intent().putExtra("data", item("102", "100"))).setup().get();
        a.findViewById(R.id.right_img_button).performClick();
        choose("退出项目");
        Intent quit = shadowOf(a).getNextStartedActivity();
        assertEquals("shared_item_quit", quit.getStringExtra("type"));
        assertEquals(23, quit.getIntExtra("act", 0));
        // The quit confirm is given the root's id 100, not the copy's 102.
        assertEquals("100", quit.getStringExtra("item_pid"));
        // The members screen finishes on the quit broadcast once the looper delivers it.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(OTBroadcastReceiver.ACTION_SHARED_ITEM_QUIT));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void anInvitationWithACipherIsMadeOnTheServer() throws Exception {
        signIn(1);
        // Share type 2 goes with the item id, so the invitation is for the read-write item 100.
        Intent intent = new Intent().putExtra("item_id", "100").putExtra("share_type", 2);
        CipherActivity a = Robolectric.buildActivity(CipherActivity.class, intent).setup().get();
        ((EditText) a.findViewById(R.id.cipher_text)).setText("早起");
        a.findViewById(R.id.action_confirm_button).performClick();
        Intent shown = started(a);
        // The invitation comes back as a CipHer in the started screen's data; its code is the key
        // of the invite in the store, which holds the typed cipher and root 100.
        assertEquals(22, shown.getIntExtra("act", 0));
        CipHer cipher = (CipHer) shown.getSerializableExtra("data");
        assertEquals("早起", server.store().invites.get(cipher.code).cipher);
        assertEquals(100, server.store().invites.get(cipher.code).rootId);
    }

    @Test
    public void aCommentOnASharedRecordIsPostedAndDeletedByItsAuthor() throws Exception {
        member(2);
        note(500, 1);
        signIn(2);
        ItemNoteActivity records = records("102");
        // The comments row of record 500 opens SharedItemNoteActivity; its intent is built into a
        // real screen.
        records.findViewById(R.id.note_row_comments).performClick();
        Intent open = shadowOf(records).getNextStartedActivity();
        SharedItemNoteActivity a = Robolectric.buildActivity(SharedItemNoteActivity.class, open).setup().get();
        // note is set once the record has loaded from the server.
        TestSupport.waitFor(() -> a.note != null);
        a.findViewById(R.id.comment_count_text).performClick();
        EditText input = a.findViewById(R.id.comment_input);
        input.setText("加油");
        // Enter in the comment field posts the comment.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        TestSupport.waitFor(() -> a.comments.size() == 1);
        Store.Comment posted = server.store().comments.values().iterator().next();
        assertEquals("加油", posted.content);
        // The comment is stored under the signed-in member, user 2.
        assertEquals(2, posted.uid);
        ListView list = a.findViewById(R.id.note_listview);
        // Position 1 is the posted comment's row; tapping it as its author offers deletion.
        list.performItemClick(null, 1, list.getItemIdAtPosition(1));
        choose("删除评论");
        TestSupport.waitFor(() -> a.comments.isEmpty());
        // Deleting marks the server comment instead of removing it.
        assertTrue(posted.deleted);
    }

    /** The server's notice reaches this phone through prosody: its users are new each run, as other runs may share prosody. */
    @Test
    public void aMembersCommentLightsTheItemOnTheOtherMembersHomeScreen() throws Exception {
        // me is even, 1000 + 2k with k below 10000000, and other is odd, so the two never clash;
        // the largest me, 20000998, still fits the eight digits of the phone format.
        int me = 1000 + new Random().nextInt(10_000_000) * 2, other = me + 1;
        TestSupport.registered(server, me, String.format("138%08d", me));
        user(other, "小白");
        member(me).updateTime = 1; // synced to this phone at sign-in
        member(other);
        note(500, other);
        TestSupport.login(String.format("138%08d", me), "secret1");
        // The wait needs both the XMPP sign-in and the sync of copy 100 + me into SQLite before
        // the home screen is built.
        TestSupport.waitFor(() -> XmppConnection.getInstance().isAuthenticated() && !rows("item_id", String.valueOf(100 + me)).isEmpty());
        RecyclerView home = Robolectric.buildActivity(NowDoingActivity.class).setup().get().findViewById(R.id.srv_items);
        // The other member posts through the server's HTTP endpoint with its session token, and
        // the server's notice then reaches this phone over XMPP.
        new OkHttpClient().newCall(new Request.Builder().url(server.baseUrl() + "/shared_note_comment_post").post(new FormBody.Builder().add("user_id", String.valueOf(other))
                .add("access_token", "token" + other).add("nid", "500").add("content", "加油").build()).build()).execute().close();
        // Row 1 of the home list is the shared item; its unread mark shows, and share_unread is
        // stored locally as "1".
        TestSupport.waitFor(() -> home.getLayoutManager().findViewByPosition(1).findViewById(R.id.item_unread).getVisibility() == View.VISIBLE);
        assertEquals("1", rows("item_id", String.valueOf(100 + me)).get(0).get("share_unread"));
    }

    /** XmppConnection has stored the count and tells the home screen while it is being created, before its rows are laid out. */
    @Test
    public void aCommentNoticeBeforeTheHomeScreenIsLaidOutShowsOnceItIs() {
        Map<String, Object> row = new HashMap<>();
        row.put("item_id", "100");
        row.put("name", "晨跑");
        row.put("share_type", 2);
        row.put("share_unread", 1);
        DBSqliteManager.getCurrentSqlite(app).insert(row, SQLiteData.ItemData());
        // Only created, not started, so the broadcast below arrives before any row is laid out.
        ActivityController<NowDoingActivity> home = Robolectric.buildActivity(NowDoingActivity.class).create();
        // sendBroadcastSync delivers on this thread at once, ahead of layout.
        LocalBroadcastManager.getInstance(app).sendBroadcastSync(new Intent("action_shared_item_comment").putExtra("item_id", "100"));
        RecyclerView list = home.start().resume().visible().get().findViewById(R.id.srv_items);
        shadowOf(Looper.getMainLooper()).idle();
        // The mark shows after layout, so a notice that came before its row existed is not lost.
        assertEquals(View.VISIBLE, list.getLayoutManager().findViewByPosition(1).findViewById(R.id.item_unread).getVisibility());
    }

    @Test
    public void theMessagesScreenListsCommentsAndClearsThem() throws Exception {
        member(2);
        note(500, 1);
        Store.Comment comment = new Store.Comment();
        comment.cid = 7;
        comment.nid = 500;
        comment.uid = 2;
        comment.content = "真棒";
        comment.createTime = System.currentTimeMillis();
        server.store().comments.put(7, comment);
        signIn(1);
        ItemNoteActivity records = records("100");
        // The messages entry of the records screen opens SharedMessageActivity.
        records.findViewById(R.id.item_note_messages).performClick();
        SharedMessageActivity a = Robolectric.buildActivity(SharedMessageActivity.class, shadowOf(records).getNextStartedActivity()).setup().get();
        // share_unread drops to 0 as soon as the messages screen is created, before its server
        // list arrives.
        assertEquals("0", String.valueOf(rows("item_id", "100").get(0).get("share_unread")));
        TestSupport.waitFor(() -> a.messages.size() == 1);
        assertEquals("真棒", a.messages.get(0).content);
        ListView list = ((PullToRefreshListView) a.findViewById(R.id.shim_message_list)).getRefreshableView();
        // The first message row comes after the pull-to-refresh header views; tapping it opens the
        // record with nid 500 and comment id 7.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        Intent note = shadowOf(a).getNextStartedActivity();
        assertEquals("500", note.getStringExtra("nid"));
        assertEquals("7", note.getStringExtra("cid"));
        // The right nav button clears the messages; the server records this under the key of user
        // 1 and root 100.
        a.findViewById(R.id.nav_right).performClick();
        TestSupport.waitFor(() -> a.messages.isEmpty());
        assertTrue(server.store().messagesCleared.containsKey("1>100"));
    }

    @Test
    public void aLikeReachesTheServerAndASensitiveCommentIsRefused() throws Exception {
        member(2);
        Store.Note note = note(500, 1);
        signIn(2);
        // Opened straight by nid, with no item extra.
        SharedItemNoteActivity a = Robolectric.buildActivity(SharedItemNoteActivity.class, new Intent().putExtra("nid", "500")).setup().get();
        TestSupport.waitFor(() -> a.note != null);
        a.findViewById(R.id.like_count_text).performClick();
        // like_flag turns 1 after the server records user 2's like, and the count text then shows
        // 1.
        TestSupport.waitFor(() -> a.note.like_flag == 1);
        assertTrue(note.likes.containsKey(2));
        assertEquals("1", a.likeCountText.getText().toString());
        a.findViewById(R.id.comment_count_text).performClick();
        EditText input = a.findViewById(R.id.comment_input);
        // A comment with a sensitive word is refused with an alert, and nothing reaches the store.
        input.setText("赌博");
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        TestSupport.waitFor(() -> alerted(a, "您的评论含有敏感词！"));
        assertTrue(server.store().comments.isEmpty());
    }

    @Test
    public void aTappedEmojiGoesIntoTheCommentAndIsRemembered() throws Exception {
        member(2);
        note(500, 1);
        signIn(2);
        SharedItemNoteActivity a = Robolectric.buildActivity(SharedItemNoteActivity.class, new Intent().putExtra("nid", "500")).setup().get();
        TestSupport.waitFor(() -> a.note != null);
        a.findViewById(R.id.comment_count_text).performClick();
        a.findViewById(R.id.emoji_toggle).performClick();
        // Idling 200 ms of looper time lets the delayed showing of the emoji panel run.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        assertEquals(View.VISIBLE, a.emojiPanel.getVisibility());
        // Tapping the emoji enters it into the comment field.
        find(a.emojiPanel, "\ud83d\udc4d").performClick();
        assertEquals("\ud83d\udc4d", a.commentInput.getText().toString());
        // Used emojis are remembered in the emojiInfo preferences under emojiData, each followed
        // by a colon and a label.
        assertEquals("\ud83d\udc4d:\u5f3a", app.getSharedPreferences("emojiInfo", 0).getString("emojiData", ""));
    }
}
