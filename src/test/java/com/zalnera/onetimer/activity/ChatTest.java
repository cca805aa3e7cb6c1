/*
 * Robolectric tests of private chat against a live prosody and the in-process replacement server.
 * The phone side is the app, signed in through LoginActivity. The peer is a Smack
 * XMPPTCPConnection signed in with the chat account that the server's user_login answer gives.
 * Messages the peer receives live are queued in peerInbox and polled with timeouts, while what the
 * app keeps is read back from DBSqliteManager's contact and message tables. Every built screen is
 * recorded in opened so teardown can destroy it before signing out, and teardown waits for the
 * chat connection to close before stopping the server.
 */
package com.zalnera.onetimer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zalnera.onetimer.R;
import com.zalnera.onetimer.TestSupport;
import com.zalnera.onetimer.common.Constants;
import com.zalnera.onetimer.itemlist.ConversationFragment;
import com.zalnera.onetimer.model.DBSqliteManager;
import com.zalnera.onetimer.model.User;
import com.zalnera.onetimer.model.UserIM;
import com.zalnera.onetimer.model.WorldNote;
import com.zalnera.onetimer.sqlite.SQLiteData;
import com.zalnera.onetimer.xmpp.XmppConnection;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.chat2.ChatManager;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.StandardExtensionElement;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import server.Server;

/**
 * Private chat (J16) between a user signed in on this phone and another on another phone (a plain
 * XMPP client here), through the local prosody that the replacement server hands out. Their ids
 * are new each run, since test runs of other checkouts may share that prosody.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    /**
     * The Robolectric application, used for intents and for the app's database.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Filled on Smack's own threads; a blocking queue lets tests wait on it with poll and a
     * timeout.
     */
    private final BlockingQueue<Message> peerInbox = new LinkedBlockingQueue<>();
    /**
     * Screens built through open() or added by hand; teardown destroys each of them, and closing a
     * chat removes its controller from here first.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    /**
     * me is 1000 plus an even number below 20,000,000, and other is me + 1. For example, a draw of
     * 3 gives 1006 and 1007. Because me is always even, two runs' pairs are either identical or
     * share no id.
     */
    private final int me = 1000 + new Random().nextInt(10_000_000) * 2, other = me + 1;
    /**
     * Created fresh in start() for each test and stopped in stop().
     */
    private Server server;
    /**
     * Stays null in tests where the peer never signs in, which is why teardown checks it.
     */
    private XMPPTCPConnection peer;
    /**
     * The chat host from the login answer, used to build the app user's JID when the peer sends.
     */
    private String imHost;

    @Before
    public void start() throws Exception {
        server = TestSupport.startServer();
        for (int id : new int[]{me, other})
            TestSupport.registered(server, id, String.format("138%08d", id));
    }

    /** Leaves the open screens, signs out (which closes the chat connection on its own thread) and waits for it. */
    @After
    public void stop() throws Exception {
        // Screens are destroyed before signing out, so none of them still holds the chat
        // connection when it closes.
        for (ActivityController<?> screen : opened)
            screen.pause().stop().destroy();
        if (peer != null)
            peer.disconnect();
        User.getCurrentUser().logout();
        // Waits at most 500 × 20 ms, that is 10 s, for the chat connection to report closed,
        // because logout closes it on another thread.
        for (int i = 0; i < 500 && XmppConnection.getInstance().checkConnection(); i++)
            Thread.sleep(20);
        server.stop();
    }

    /** The user signs in on this phone; the app then logs in to the chat server. */
    private void signIn() throws Exception {
        // The phone number is the id padded to eight digits after "138": id 1006 gives
        // "13800001006", the number registered in start().
        TestSupport.login(String.format("138%08d", me), "secret1");
        // The app logs in to chat on its own after the HTTP login, so the wait lasts until
        // XmppConnection is authenticated.
        TestSupport.waitFor(() -> XmppConnection.getInstance().isAuthenticated());
    }

    /**
     * The other user signs in on another phone: with the chat account of the login answer, a plain XMPP
     * client keeps what reaches it (not what was kept for it offline by earlier runs).
     */
    private void peerSignsIn() throws Exception {
        // The peer logs in over plain HTTP, as the app would, to get the chat account that the
        // server hands out.
        String answer = new OkHttpClient().newCall(new Request.Builder().url(server.baseUrl() + "/user_login").post(new FormBody.Builder()
                .add("t", "phone").add("phone", String.format("138%08d", other)).add("password", "secret1").build()).build()).execute().body().string();
        // The im object of the answer's data carries the chat host, port and password.
        UserIM im = new Gson().fromJson(JsonParser.parseString(answer).getAsJsonObject().getAsJsonObject("data").get("im"), UserIM.class);
        // The host name serves as both the XMPP domain and the address to connect to.
        peer = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder().setXmppDomain(im.hostname)
                .setHostAddress(InetAddress.getByName(im.hostname)).setPort(im.port).setUsernameAndPassword(String.valueOf(other), im.password).build());
        imHost = im.hostname;
        peer.connect().login();
        ChatManager.getInstanceFor(peer).addIncomingListener((from, message, chat) -> {
            // Messages carrying a delay extension were stored offline for an earlier session, so
            // they are skipped and only live messages are queued.
            if (message.getExtension("delay", "urn:xmpp:delay") == null)
                peerInbox.add(message);
        });
    }

    private void peerSends(String body, String media) throws Exception {
        Message message = new Message();
        message.setBody(body);
        // A media extension with type "command" carries a chat command, such as "close" or "open",
        // as its action.
        if (media != null)
            message.addExtension(StandardExtensionElement.builder("media", "jabber:client:onetimer").addAttribute("type", "command").addAttribute("action", media).build());
        ChatManager.getInstanceFor(peer).chatWith(JidCreate.entityBareFrom(me + "@" + imHost)).send(message);
    }

    /**
     * Opens the chat with the other user directly by id, with "B" as the nickname passed in.
     */
    private PrivateChatActivity openChat() {
        return open(new Intent(context, PrivateChatActivity.class).putExtra("from", 3).putExtra("user_id", String.valueOf(other)).putExtra("nickname", "B"));
    }

    private PrivateChatActivity open(Intent intent) {
        ActivityController<PrivateChatActivity> screen = Robolectric.buildActivity(PrivateChatActivity.class, intent);
        opened.add(screen);
        return screen.setup().get();
    }

    private Map<String, Object> contact() {
        Map<String, Object> key = new HashMap<>();
        key.put("user_id", String.valueOf(other));
        // Looks up the app's contact row for the other user by user_id; it returns null while
        // there is none.
        List<Map<String, Object>> rows = DBSqliteManager.getCurrentSqlite(context).getData(key, SQLiteData.ContactData(), "user_id", null, null);
        return rows.isEmpty() ? null : rows.get(0);
    }

    private static String media(Message message, String attribute) {
        return ((StandardExtensionElement) message.getExtension("media", "jabber:client:onetimer")).getAttributeValue(attribute);
    }

    /**
     * Unlike TestSupport.shows, only views that are actually on screen count here, so a hidden
     * view with matching text does not pass.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text))
            return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (shows(((ViewGroup) view).getChildAt(i), text))
                    return true;
        return false;
    }

    @Test
    public void aTextTypedInTheChatReachesThePeerAndIsStored() throws Exception {
        signIn();
        peerSignsIn();
        PrivateChatActivity chat = openChat();
        EditText input = chat.findViewById(R.id.chat_content_input);
        input.setText("你好");
        // The input sends on the Enter key, without a tap on a send button.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // A message that does not arrive within 10 s leaves got null, and the next line then
        // fails.
        Message got = peerInbox.poll(10, TimeUnit.SECONDS);
        assertEquals("你好", got.getBody());
        assertEquals(String.valueOf(me), got.getFrom().getLocalpartOrNull().toString());
        // The app stores the sent message in its message table, and the contact row's last_text
        // follows it.
        assertEquals("你好", DBSqliteManager.getCurrentSqlite(context).getData(null, SQLiteData.MsgData(), null, null, null).get(0).get("body"));
        assertEquals("你好", contact().get("last_text"));
        // The first message tells the server this user has written to the other (chat_reply_set).
        TestSupport.waitFor(() -> server.store().chatSends.containsKey(me + ">" + other));
    }

    @Test
    public void aChatAboutANoteSendsTheQuotedNoteAheadOfTheFirstMessage() throws Exception {
        signIn();
        peerSignsIn();
        // Gson reads this lenient JSON, with unquoted names and single quotes, into the note the
        // chat is about.
        WorldNote note = new Gson().fromJson("{nid:'77', uid:'" + other + "', nickname:'B', tag_name:'跑步', content:'五公里', post_time:'1700000000'}", WorldNote.class);
        PrivateChatActivity chat = open(new Intent(context, PrivateChatActivity.class).putExtra("from", 1).putExtra("data", note));
        // The quoted note is listed at once and is held until the first message is sent.
        TestSupport.waitFor(() -> chat.messages.size() == 1); // shown, and kept for the first message
        EditText input = chat.findViewById(R.id.chat_content_input);
        input.setText("请教");
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // The peer receives two messages in order: the quoted note first, then the typed text.
        TestSupport.waitFor(() -> peerInbox.size() == 2);
        Message quoted = peerInbox.poll();
        assertEquals("referer", media(quoted, "type"));
        // The note's id travels as the text of an "id" child element under the media extension.
        assertEquals("77", ((StandardExtensionElement) quoted.getExtension("media", "jabber:client:onetimer")).getFirstElement("id").getText());
        assertEquals("请教", peerInbox.poll().getBody());
    }

    /** The tab shows the peer's nickname, which the server's user_info gives after the message is listed. */
    @Test
    public void aReceivedMessageIsListedUnreadUnderThePeersNicknameInTheMessagesTabAndATapOpensTheChat() throws Exception {
        // Set before sign-in so that user_info later answers with this nickname.
        server.store().getUser(other).nickname = "小白";
        signIn();
        peerSignsIn();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so its list view can be found on the next
        // line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ConversationFragment()).commitNow();
        ListView list = host.findViewById(R.id.chatList);
        // The wait inside still idles the main looper, so the message can be listed while this
        // thread holds the store.
        synchronized (server.store()) { // user_info answers once the tab lists the message under the peer's id
            peerSends("在吗", null);
            TestSupport.waitFor(() -> list.getCount() == 1);
        }
        TestSupport.waitFor(() -> "小白".equals(contact().get("nickname")));
        // The shadow lays out the list's rows, so getChildAt returns a row to read and tap.
        shadowOf(list).populateItems();
        View row = list.getChildAt(0);
        assertEquals("小白", ((TextView) row.findViewById(R.id.name_textview)).getText().toString());
        assertEquals("在吗", ((TextView) row.findViewById(R.id.content_textview)).getText().toString());
        // One received message that has not been read yet.
        assertEquals("1", ((TextView) row.findViewById(R.id.msg_unreadtv)).getText().toString());
        list.performItemClick(row, 0, 0);
        Intent tapped = shadowOf(host).getNextStartedActivity();
        assertEquals(String.valueOf(other), tapped.getStringExtra("user_id"));
        PrivateChatActivity chat = open(tapped);
        assertEquals("小白", ((TextView) chat.findViewById(R.id.top_title)).getText().toString());
        shadowOf((ListView) chat.findViewById(R.id.chat_listview)).populateItems();
        assertTrue(shows(chat.findViewById(R.id.chat_listview), "在吗"));
        // Opening the chat marks the contact's messages read, so its unread count drops to 0.
        assertEquals("0", contact().get("unread_count").toString());
    }

    @Test
    public void aMessageReceivedWhileTheHomeScreenShowsLightsItsUnreadDot() throws Exception {
        signIn();
        peerSignsIn();
        ActivityController<NowDoingActivity> home = Robolectric.buildActivity(NowDoingActivity.class).setup();
        opened.add(home);
        // The profile action view acts as the unread dot; it is hidden until a message arrives.
        View dot = home.get().findViewById(R.id.action_profile);
        assertEquals(View.GONE, dot.getVisibility());
        peerSends("在吗", null);
        TestSupport.waitFor(() -> dot.getVisibility() == View.VISIBLE);
    }

    @Test
    public void closingTheChatFromItsMenuBlocksTheInputAndTellsThePeerAndTheServer() throws Exception {
        signIn();
        peerSignsIn();
        PrivateChatActivity chat = openChat();
        chat.findViewById(R.id.chat_more_image).performClick();
        Intent more = shadowOf(chat).getNextStartedActivity();
        // The more button starts InteractiveActivity with act 18; it is built so its popup exists
        // for TestSupport.choose to tap.
        assertEquals(18, more.getIntExtra("act", 0));
        Robolectric.buildActivity(InteractiveActivity.class, more).setup();
        TestSupport.choose(chat.getString(R.string.interactive_chat_close));
        assertEquals(View.GONE, chat.findViewById(R.id.inputbar).getVisibility());
        // The peer is told of the close by a command message whose action is "close".
        assertEquals("close", media(peerInbox.poll(10, TimeUnit.SECONDS), "action"));
        // The server records the block under the key "me>other".
        TestSupport.waitFor(() -> server.store().chatBlocks.contains(me + ">" + other));
        // Left and opened again, the chat asks the server (chat_block_check) and stays closed.
        opened.remove(0).pause().stop().destroy();
        // A new chat screen learns of the block from the server rather than from the screen that
        // was destroyed.
        PrivateChatActivity again = openChat();
        TestSupport.waitFor(() -> again.isBlocked);
        assertEquals(View.GONE, again.findViewById(R.id.inputbar).getVisibility());
    }

    @Test
    public void thePeersCloseCommandBlocksTheInputUntilItsOpenCommand() throws Exception {
        signIn();
        peerSignsIn();
        PrivateChatActivity chat = openChat();
        // The peer's close command hides the input bar, and its open command shows it again.
        peerSends("私聊已关闭", "close");
        TestSupport.waitFor(() -> chat.findViewById(R.id.inputbar).getVisibility() == View.GONE);
        peerSends("私聊已重新开启", "open");
        TestSupport.waitFor(() -> chat.findViewById(R.id.inputbar).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aPhotoPickedForTheChatIsUploadedAndSentWithItsUrl() throws Exception {
        signIn();
        peerSignsIn();
        // A 40 × 60 image, so the scale sent is 60 / 40 = 1.5.
        File photo = TestSupport.png(new File(context.getCacheDir(), "picked.png"), 40, 60);
        // A path queued here before the chat opens is sent when the chat starts, and the queue is
        // then emptied.
        Constants.chat_photo_temp.add(photo.getPath());
        // Checked first, because ImageLoader is a JVM-wide singleton that an earlier test may
        // already have set up.
        if (!ImageLoader.getInstance().isInited()) // as the home screen does at the app's start
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
        openChat();
        TestSupport.waitFor(() -> !peerInbox.isEmpty());
        Message got = peerInbox.poll();
        assertEquals("image", media(got, "type"));
        assertTrue(media(got, "url").startsWith(server.baseUrl() + "/files/"));
        assertEquals("1.5", media(got, "scale"));
        assertTrue(Constants.chat_photo_temp.isEmpty());
    }

    /** The chat's photo picker lists the album's folders; a photo tapped in one is picked for the chat. */
    @Test
    public void thePhotoPickerListsTheAlbumAndATapPicksAPhotoForTheChat() throws Exception {
        // The folder name "camera" becomes the album's name in the picker.
        File photo = TestSupport.png(new File(context.getCacheDir(), "camera/sea.png"), 40, 60);
        // The fake MediaStore answers every query with a single row whose _id is 42.
        TestSupport.albumHolds(photo);
        if (!ImageLoader.getInstance().isInited())
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
        SelectPhotoActivity picker = Robolectric.buildActivity(SelectPhotoActivity.class, new Intent(context, SelectPhotoActivity.class).putExtra("type", 1)).setup().get();
        ListView albums = picker.findViewById(R.id.list_album);
        TestSupport.waitFor(() -> albums.getAdapter().getCount() == 1);
        albums.performItemClick(null, 0, 0);
        assertEquals("camera", ((TextView) picker.findViewById(R.id.title_text)).getText().toString());
        ((GridView) picker.findViewById(R.id.grid_photo)).performItemClick(null, 0, 0);
        // A tapped photo is queued for the chat as its content URI built from row id 42, not as
        // its file path.
        assertEquals(List.of(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/42"), Constants.chat_photo_temp);
        assertTrue(picker.isFinishing());
        // chat_photo_temp is static, so it is emptied to keep the picked URI out of later tests.
        Constants.chat_photo_temp.clear();
    }

    @Test
    public void aVoiceMessageHeldToTalkIsRecordedUploadedSentWithItsLengthAndPlays() throws Exception {
        signIn();
        peerSignsIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Each read fills the whole requested buffer after a 10 ms pause, so recording proceeds at
        // roughly real speed.
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(10); // a microphone delivers in real time
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
        PrivateChatActivity chat = openChat();
        chat.findViewById(R.id.chat_voice_change).performClick();
        View talk = chat.findViewById(R.id.chat_voice_hint);
        // The press starts recording, three seconds pass on the main looper, and the release ends
        // it, which gives a duration of "3".
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        TestSupport.waitFor(() -> !peerInbox.isEmpty());
        Message got = peerInbox.poll();
        assertEquals("audio", media(got, "type"));
        assertEquals("3", media(got, "duration"));
        assertTrue(media(got, "url").startsWith(server.baseUrl() + "/files/"));
        // A tap on the sent message plays the kept recording.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        ListView list = chat.findViewById(R.id.chat_listview);
        shadowOf(list).populateItems();
        // The last row is the audio message that was just sent.
        View row = list.getChildAt(list.getChildCount() - 1);
        row.findViewById(R.id.right_audio_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ImageView icon = row.findViewById(R.id.right_audio_icon);
        // The icon's drawable is built from the "playing" resource while the recording plays.
        assertEquals(R.drawable.chat_voice_playing_right, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void afterAFailedKeepAlivePingOrAClosedConnectionTheAppReconnectsAndStillReceives() throws Exception {
        signIn();
        peerSignsIn();
        // pingFailed drops the app's authentication at once, and the reconnect timer then
        // reconnects after about 10 s.
        XmppConnection.getInstance().pingFailed();
        assertFalse(XmppConnection.getInstance().isAuthenticated());
        Thread.sleep(10_000); // the reconnect timer's delay
        TestSupport.waitFor(() -> XmppConnection.getInstance().isAuthenticated());
        peerSends("还在吗", null);
        // contact() can still return null before the first message arrives, hence the null check.
        TestSupport.waitFor(() -> contact() != null && "还在吗".equals(contact().get("last_text")));

        // A connection that closed without an error is opened anew when the session restarts.
        ReflectionHelpers.<AbstractXMPPConnection>getField(XmppConnection.getInstance(), "connection").disconnect();
        // Restarting the session opens a new chat connection in place of the one closed by hand.
        User.getCurrentUser().restartSession(context);
        TestSupport.waitFor(() -> XmppConnection.getInstance().isAuthenticated());
        peerSends("又在了", null);
        TestSupport.waitFor(() -> "又在了".equals(contact().get("last_text")));
    }

    @Test
    public void aBannedUserSeesTheBanAndNoInput() throws Exception {
        // The ban end date is set before sign-in so the chat screen sees it as soon as it opens.
        server.store().users.get(me).blockEnd = "2099-12-31";
        signIn();
        PrivateChatActivity chat = openChat();
        assertEquals(View.GONE, chat.findViewById(R.id.inputbar).getVisibility());
        chat.findViewById(R.id.chat_more_image).performClick();
        // When the user is banned, the more button starts no screen at all.
        assertNull(shadowOf(chat).getNextStartedActivity());
        // The ban is shown with its end date on a view under the decor.
        assertTrue(shows(chat.getWindow().getDecorView(), "该功能已被禁止到2099-12-31"));
    }
}
