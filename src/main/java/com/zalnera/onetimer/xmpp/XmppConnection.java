/*
 * Keeps one app-wide XMPP chat connection for the signed-in user. login copies the user's server
 * settings and credentials, then getConnection opens the connection on a background thread, where
 * openConnection requires TLS, logs in, starts a 10-second ping and attaches the chat listeners.
 * Incoming messages are parsed for a media extension, stored in the local message table, added to
 * contacts and announced through local broadcasts. A failed ping or an error-closed stream
 * disconnects and schedules ReConnectTimer, which retries every ten seconds. The connection, chat
 * manager, timer and singleton are shared fields, and closeConnection clears them on its own
 * thread.
 */
package com.zalnera.onetimer.xmpp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.heytap.mcssdk.f.c_2;
import com.zalnera.onetimer.R;
import com.zalnera.onetimer.common.ComMethod;
import com.zalnera.onetimer.model.ContactManager;
import com.zalnera.onetimer.model.DBSqliteManager;
import com.zalnera.onetimer.model.User;
import com.zalnera.onetimer.sqlite.SQLiteData;

import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Localpart;

import java.io.IOException;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.chat2.Chat;
import org.jivesoftware.smack.chat2.ChatManager;
import org.jivesoftware.smack.chat2.IncomingChatMessageListener;
import org.jivesoftware.smack.chat2.OutgoingChatMessageListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.StandardExtensionElement;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.delay.packet.DelayInformation;
import org.jivesoftware.smackx.iqregister.AccountManager;
import org.jivesoftware.smackx.ping.PingFailedListener;
import org.jivesoftware.smackx.ping.PingManager;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class XmppConnection implements PingFailedListener {
    /**
     * These are defaults only; login overwrites port, host and domain from the current user's IM
     * settings before a connection is opened.
     */
    private int SERVER_PORT = 6222;
    private String SERVER_HOST = "im.example";
    private String SERVER_NAME = "im.example";
    /**
     * Static, so every XmppConnection instance sees the same connection, including an instance
     * built after closeConnection clears the singleton.
     */
    private static AbstractXMPPConnection connection;
    private ChatManager mChatManager;
    private String account;
    private String password;
    private String resource;
    private Context mContext;
    private BroadcastReceiver mReceiver;
    /**
     * Intent action the send receiver listens for; its extras b_body and b_to carry the message
     * text and the recipient user id.
     */
    private static final String SEND_MESSAGE = "com.xmpp.smack.sendmessage";
    private XMConnectionListener connectionListener = new XMConnectionListener();
    private MyIncomingChatMessageListener mMyIncomingChatMessageListener =
            new MyIncomingChatMessageListener();
    private MyOutgoingChatMessageListener mMyOutgoingChatMessageListener =
            new MyOutgoingChatMessageListener();
    /**
     * Lazy singleton returned by getInstance; closeConnection sets it back to null.
     */
    private static XmppConnection xmppConnection;

    /**
     * Return codes of getNetworkState; ReConnectTimer attempts a connect only when the result is
     * not NETWORN_NONE.
     */
    public static final int NETWORN_NONE = 0;
    public static final int NETWORN_WIFI = 1;
    public static final int NETWORN_MOBILE = 2;
    /**
     * Drives reconnect attempts; pingFailed and connectionClosedOnError replace it, while
     * closeConnection and openConnection cancel it.
     */
    private Timer reConnectTimer;
    /**
     * Milliseconds between reconnect attempts: 10 * 1000 = 10,000, which is ten seconds.
     */
    private int delay = 10 * 1000;

    /**
     * Lazily caches the ChatManager of the current connection; while the cache is set, later calls
     * return early even if the connection field has changed since.
     */
    private void getChatManager() {
        if (mChatManager == null) {
            mChatManager = ChatManager.getInstanceFor(connection);
        }
    }

    /**
     * Returns the current field at once, which is still null on a first call because
     * openConnection fills it in later on another thread; a dropped connection is opened anew.
     */
    private AbstractXMPPConnection getConnection() {
        if (connection == null || !connection.isConnected()) {
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    openConnection();
                }
            });
            thread.start();
        }
        return connection;
    }

    /**
     * Creates the shared instance on first use; after closeConnection nulls it, the next call
     * returns a new object with default server settings that login must fill in again.
     */
    public static XmppConnection getInstance() {
        if (xmppConnection == null) {
            xmppConnection = new XmppConnection();
        }
        return xmppConnection;
    }

    /**
     * Wi-Fi is checked first, so a device with both Wi-Fi and mobile up reports NETWORN_WIFI; a
     * CONNECTING state already counts as available, and a missing NetworkInfo for a type falls
     * through to the next check.
     */
    public static int getNetworkState(Context context) {
        ConnectivityManager cwjManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = cwjManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiInfo != null) {
            android.net.NetworkInfo.State stateWifi = wifiInfo.getState();
            if (stateWifi == android.net.NetworkInfo.State.CONNECTED
                    || stateWifi == android.net.NetworkInfo.State.CONNECTING)
                return NETWORN_WIFI;
        }
        NetworkInfo mobileInfo = cwjManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mobileInfo != null) {
            android.net.NetworkInfo.State stateMobile = mobileInfo.getState();
            if (stateMobile == android.net.NetworkInfo.State.CONNECTED
                    || stateMobile == android.net.NetworkInfo.State.CONNECTING)
                return NETWORN_MOBILE;
        }

        return NETWORN_NONE;
    }

    /**
     * One reconnect attempt on the existing connection object; each failure schedules a fresh task
     * on the same Timer, giving a retry every delay milliseconds until login succeeds or the timer
     * is cancelled.
     */
    class ReConnectTimer extends TimerTask {

        public void run() {

            // Without a network the attempt is skipped and rescheduled instead of letting connect
            // fail.
            if (getNetworkState(mContext) == NETWORN_NONE) {
                retryLater();
                return;
            }

            try {
                connection.connect();
                // A successful login cancels the timer; if connect leaves the connection already
                // authenticated, nothing is rescheduled, so the chain ends either way.
                if (!connection.isAuthenticated()) {
                    connection.login();
                    reConnectTimer.cancel();
                }
            } catch (Exception e) {
                e.printStackTrace();
                retryLater();
            }
        }

        private void retryLater() {
            try {
                reConnectTimer.schedule(new ReConnectTimer(), delay);
            } catch (IllegalStateException cancelled) {
                // closeConnection cancelled the timer during this attempt: the retries end here
            }
        }
    }

    /**
     * Synchronized so overlapping threads started by getConnection build one connection at a time;
     * a thread entering after another has logged in finds it authenticated and does nothing.
     */
    private synchronized void openConnection() {
        try {
            if ((connection == null) || !connection.isAuthenticated()) {
                SmackConfiguration.DEBUG = false;
                XMPPTCPConnectionConfiguration.Builder builder = XMPPTCPConnectionConfiguration.builder();
                // 设置服务器地址和端口
                builder.setHostAddress(InetAddress.getByName(SERVER_HOST));
                builder.setXmppDomain(SERVER_NAME);
                builder.setPort(SERVER_PORT);
                // The resource ends with the current time in milliseconds, so every new connection
                // logs in under a distinct resource, with the device model and Android release
                // alongside.
                resource = "android:(v" + c_2.getVersionName(this.mContext) + ","
                        + Build.MODEL + "," + Build.VERSION.RELEASE + "," + System.currentTimeMillis() + ")";
                builder.setResource(resource);
                // TLS is required, so connect fails rather than continuing in plain text when the
                // server cannot negotiate it.
                builder.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
                builder.setSendPresence(true);
                builder.setCompressionEnabled(true);
                // Because the credentials are given to the builder, the login() calls here and in
                // ReConnectTimer take no arguments.
                builder.setUsernameAndPassword(account, password);
                // A fresh connection replaces any retry still pending for the one before it.
                if (reConnectTimer != null) reConnectTimer.cancel();
                connection = new XMPPTCPConnection(builder.build());
                // The listener is attached before connect so an error-closed stream reaches
                // connectionClosedOnError from the start.
                connection.addConnectionListener(connectionListener);
                connection.connect();
                connection.login();
                if (connection.isAuthenticated()) {
                    // Pings every 10 seconds; a failed ping calls pingFailed, which starts the
                    // reconnect timer.
                    PingManager.setDefaultPingInterval(10);
                    PingManager pingManager = PingManager.getInstanceFor(connection);
                    pingManager.registerPingFailedListener(this);
                    mChatManager = null; // a reopened connection takes its own chat manager
                    getChatManager();
                    // The same listener objects are reused across connections; closeConnection
                    // removes them from the manager before dropping it.
                    mChatManager.addIncomingListener(mMyIncomingChatMessageListener);
                    mChatManager.addOutgoingListener(mMyOutgoingChatMessageListener);
                } else {
                    closeConnection();
                }
            }
        } catch (XMPPException e) {
            // Every failure path disconnects and nulls the field, so the next getConnection or
            // reconnection call starts from scratch instead of reusing a half-open connection.
            e.printStackTrace();
            if (connection != null && connection.isConnected()) connection.disconnect();
            connection = null;
        } catch (SmackException e) {
            e.printStackTrace();
            if (connection != null && connection.isConnected()) connection.disconnect();
            connection = null;
        } catch (IOException e) {
            e.printStackTrace();
            if (connection != null && connection.isConnected()) connection.disconnect();
            connection = null;
        } catch (InterruptedException e) {
            e.printStackTrace();
            if (connection != null && connection.isConnected()) connection.disconnect();
            connection = null;
        }
    }

    /**
     * Sends a plain-body message through the cached chat manager; failures are only logged, so the
     * caller gets no signal.
     */
    private void sendPingMessage(String body, String to) {
        getChatManager();
        try {
            Chat chat = mChatManager.chatWith(JidCreate.entityBareFrom(to + "@" + SERVER_NAME
                    + "/Smack"));
            Message message = new Message();
            message.setBody(body);
            chat.send(message);
        } catch (org.jxmpp.stringprep.XmppStringprepException e) {
            e.printStackTrace();
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers a receiver that forwards SEND_MESSAGE broadcasts to sendPingMessage; unreg is the
     * matching removal.
     */
    private void setupSendMessageReceiver() {
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(SEND_MESSAGE)) {
                    sendPingMessage(intent.getStringExtra("b_body"),
                            intent.getStringExtra("b_to"));
                }
            }
        };
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(SEND_MESSAGE);
        // From API 33 the export flag is passed explicitly; RECEIVER_NOT_EXPORTED keeps broadcasts
        // from other apps from reaching this receiver.
        if (Build.VERSION.SDK_INT >= 33) {
            mContext.registerReceiver(mReceiver, mFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(mReceiver, mFilter);
        }
    }

    /**
     * True once the socket is up, even before login; isAuthenticated additionally requires a
     * completed login.
     */
    public boolean checkConnection() {
        return (connection != null && connection.isConnected());
    }

    /**
     * Tears everything down on a new thread, so the call returns before the disconnect finishes,
     * and the fields may still be set right after it.
     */
    public void closeConnection() {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                // Cancelling first keeps a queued ReConnectTimer from reviving the connection that
                // is being closed.
                if (reConnectTimer != null) reConnectTimer.cancel();
                if (null != connection) {
                    // 关闭连接并移除监听器
                    if (connection.isConnected())
                        connection.disconnect();
                    if (connectionListener != null)
                        connection.removeConnectionListener(connectionListener);
                    connection = null;
                    // Clearing the credentials makes reconnection return early until login
                    // supplies them again.
                    account = "";
                    password = "";
                }

                if (null != mChatManager) {
                    mChatManager.removeOutgoingListener(mMyOutgoingChatMessageListener);
                    mChatManager.removeIncomingListener(mMyIncomingChatMessageListener);
                    mChatManager = null;
                }

                // Dropping the singleton makes the next getInstance return a fresh object.
                if (xmppConnection != null) xmppConnection = null;
            }
        });
        thread.start();
    }

    public boolean isAuthenticated() {
        return (connection != null && connection.isConnected() && connection.isAuthenticated());
    }

    public boolean isAvailable() {
        if (connection != null) {
            Roster roster = Roster.getInstanceFor(connection);
            try {
                Presence presence = roster.getPresence(JidCreate.entityBareFrom(account + "@" + SERVER_NAME));
                if (presence.getType() == Presence.Type.unavailable) {
                    return true;
                }
            } catch (org.jxmpp.stringprep.XmppStringprepException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Must run before the other methods: it stores the context used by getNetworkState, the
     * resource string and the message listener, and it does nothing unless the current user is
     * logged in; the XMPP domain is set to the same hostname as the host address.
     */
    public void login(Context mContext) {
        this.mContext = mContext;
        User mUser = User.getCurrentUser();
        if (mUser.logined()) {
            account = mUser.user_id;
            password = mUser.im.password;
            SERVER_PORT = mUser.im.port;
            SERVER_HOST = mUser.im.hostname;
            SERVER_NAME = mUser.im.hostname;
            getConnection();
        }
    }

    /**
     * Turns each incoming chat message into a local database row, a contact update and an
     * app-local broadcast, with special handling for command and comment media payloads.
     */
    private class MyIncomingChatMessageListener implements IncomingChatMessageListener {

        @Override
        public void newIncomingMessage(org.jxmpp.jid.EntityBareJid from, Message message, Chat chat) {
            if (message != null) {
                // User ids are the local parts of the recipient and sender JIDs, and these are the
                // values stored as to_uid and from_uid.
                String to_uid = message.getTo().getLocalpartOrNull().toString();
                String from_uid = from.getLocalpart().toString();
                String thread = "";
                if (message.getThread() == null) {
                    thread = "";
                } else {
                    thread = message.getThread();
                }
                String body = message.getBody();
                // Receipt time is the default timeline; a server delay stamp replaces it below, so
                // delayed messages keep their stamped time.
                Long timeline = System.currentTimeMillis();

                User mUser = User.getCurrentUser();
                if (mUser != null && mUser.logined()) {
                    // The delay stamp is used only for messages addressed to the current user from
                    // someone else; a message whose sender is the user's own id keeps the receipt
                    // time.
                    if (to_uid.equals(mUser.getUser_id()) && !from_uid.equals(mUser.getUser_id())) {
                        if (message.hasExtension("delay", "urn:xmpp:delay")) {
                            DelayInformation delay = (DelayInformation) message.getExtension(
                                    "delay", "urn:xmpp:delay");
                            if (delay.getStamp() != null) {
                                timeline = delay.getStamp().getTime();
                            }
                        }
                    }

                    String media = "";
                    // The generic extension element is serialized back into an XML string, which
                    // is both parsed below and stored verbatim.
                    if (message.hasExtension("media", "jabber:client:onetimer")) {
                        StandardExtensionElement extension = (StandardExtensionElement) message
                                .getExtension("media", "jabber:client:onetimer");
                        media = extension.toXML("jabber:client:onetimer").toString();
                    }

                    HashMap<String, Object> msgData = new HashMap<String, Object>();
                    String action = "";
                    boolean is_command_msg = false;
                    String type = "";
                    String item_id = "";
                    // Example: type="command" with action="request" sets the rows matching this
                    // sender and recipient to state 0, replaces the body with the localized
                    // request text, and stores the new row with state 1; action="open" clears the
                    // command flag, so that row gets state 0.
                    if (!c_2.isNullOrEmpty(media)) {
                        Element msg = ComMethod.StringTOXml(media).getDocumentElement();
                        type = msg.getAttribute("type");
                        action = msg.getAttribute("action");
                        if (!c_2.isNullOrEmpty(type) && type.equals("command")) {
                            is_command_msg = true;
                            //修改当前消息为已读
                            HashMap<String, Object> state = new HashMap<String, Object>();
                            state.put("state", 0);
                            DBSqliteManager.getCurrentSqlite(mContext).UpdateMsg(state, SQLiteData.MsgData(),
                                    "from_uid", "to_uid", from_uid, to_uid);
                            if (c_2.isNullOrEmpty(action) || action.equals("open")) {
                                is_command_msg = false;
                            }
                            if (!c_2.isNullOrEmpty(action) && action.equals("request")) {
                                body = mContext.getString(R.string.chat_request_received);
                            }
                        } else {
                            if (!c_2.isNullOrEmpty(type) && type.equals("comment")) {
                                // Only the first itemid element is read; any later ones are
                                // ignored.
                                NodeList itemids = msg.getElementsByTagName("itemid");
                                if (itemids != null && itemids.getLength() > 0) {
                                    item_id = itemids.item(0).getTextContent();
                                }
                            }
                        }
                    }

                    boolean ignore = false;
                    // Comment payloads are never stored as chat messages; with an item id other
                    // than "0" they instead flag that item unread and broadcast
                    // action_shared_item_comment carrying the id.
                    if (!c_2.isNullOrEmpty(media) && !c_2.isNullOrEmpty(type) && type.equals("comment")) {
                        ignore = true;
                        if (!c_2.isNullOrEmpty(item_id) && !item_id.equals("0")) {
                            DBSqliteManager.getCurrentSqlite(mContext).UpdateItemUnread(item_id);
                            Intent msgIntent = new Intent();
                            msgIntent.setAction("action_shared_item_comment");
                            msgIntent.putExtra("item_id", item_id);
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(msgIntent);
                        }
                    }

                    // State 1 marks only command messages whose action did not clear the flag
                    // above; every other stored message gets state 0.
                    int state = 0;
                    if (is_command_msg) {
                        state = 1;
                    }
                    if (!ignore) {
                        msgData.put("from_uid", from_uid);
                        msgData.put("to_uid", to_uid);
                        msgData.put("thread", thread);
                        msgData.put("body", body);
                        msgData.put("media", media);
                        msgData.put("timeline", timeline);
                        msgData.put("state", state);
                        DBSqliteManager.getCurrentSqlite(mContext).insert(msgData, SQLiteData.MsgData());
                        //通讯录添加用户
                        ContactManager.getInstance().editContact(mContext, from_uid, body, timeline, "receive");
                        //广播新消息
                        Intent msgIntent = new Intent();
                        msgIntent.setAction("action_reciver_message");
                        msgIntent.putExtra("timeline", timeline);
                        msgIntent.putExtra("thread", thread);
                        msgIntent.putExtra("user_id", from_uid);
                        // The action extra is added only when the payload had one, so receivers
                        // must treat it as optional.
                        if (!c_2.isNullOrEmpty(action)) {
                            msgIntent.putExtra("action", action);
                        }
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(msgIntent);
                    }
                }
            }
        }

    }

    private class MyOutgoingChatMessageListener implements OutgoingChatMessageListener {

        @Override
        public void newOutgoingMessage(org.jxmpp.jid.EntityBareJid to, Message message, Chat chat) {
            // This rewrites every outgoing recipient before it is sent; the resulting form depends
            // on asBareJid().
            message.setTo(message.getTo().asBareJid());
        }

    }

    /**
     * Called by PingManager when the server stops answering; disconnecting first lets the timer's
     * connect() start a new stream on the same connection object.
     */
    @Override
    public void pingFailed() {
        if ((connection != null) && connection.isConnected()) {
            connection.disconnect();
        }
        // Each failure cancels the previous Timer before making a new one, so only one retry
        // chain runs.
        if (reConnectTimer != null) reConnectTimer.cancel();
        reConnectTimer = new Timer();
        reConnectTimer.schedule(new ReConnectTimer(), delay);
    }

    /**
     * Needs the credentials from login; a connected socket just logs in again on a background
     * thread, while a closed one is reopened through getConnection.
     */
    public void reconnection() {
        if (c_2.isNullOrEmpty(account) || c_2.isNullOrEmpty(password)) {
            return;
        }

        if (checkConnection()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        connection.login(account, password);
                    } catch (XMPPException e) {
                        e.printStackTrace();
                    } catch (SmackException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } else {
            getConnection();
        }
    }

    /**
     * Returns "1" only when account creation finished without an exception, and "0" otherwise;
     * since getConnection can return null while a connection is still being opened, a first call
     * may return "0".
     */
    public String register(String account, String password) {
        String returnStr = "0";
        if (getConnection() == null) {
            return returnStr;
        }
        AccountManager accountManager;
        try {
            accountManager = AccountManager.getInstance(connection);
            accountManager.createAccount(Localpart.from(account), password);
            returnStr = "1";
        } catch (org.jxmpp.stringprep.XmppStringprepException e) {
            e.printStackTrace();
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (XMPPException e) {
            e.printStackTrace();
        } catch (SmackException e) {
            e.printStackTrace();
        }
        return returnStr;
    }

    public void sendMessage(String user_id, String body, String thread, MsgExtension mMsgExtension) {
        if (mChatManager != null) {
            try {
                // The recipient is the bare JID user_id@SERVER_NAME with type chat; without a chat
                // manager, which is the case before a successful login, the message is dropped
                // without notice.
                org.jxmpp.jid.EntityBareJid mChatAddr = JidCreate.entityBareFrom(user_id + "@" + SERVER_NAME);
                Chat newchat = mChatManager.chatWith(mChatAddr);
                Message message = new Message(mChatAddr, Message.Type.chat);
                message.setBody(body);
                message.setThread(thread);
                // The extension's toXML output is written into the stanza as-is, so the media
                // string lands unchanged inside the message.
                if (mMsgExtension != null) {
                    message.addExtension(mMsgExtension);
                }
                newchat.send(message);
            } catch (SmackException.NotConnectedException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (org.jxmpp.stringprep.XmppStringprepException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends a bare presence of the given type; the call is ignored when the socket is not
     * connected.
     */
    public void setPresence(Presence.Type nType) {
        if (connection != null && connection.isConnected()) {
            Presence presence = new Presence(nType);
            try {
                connection.sendStanza(presence);
            } catch (SmackException.NotConnectedException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The null check matters because unregistering the same receiver twice throws
     * IllegalArgumentException; the method also needs the context stored by login.
     */
    public void unreg() {
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    /**
     * Only abnormal closes get a reaction; normal closes and connect or login events are ignored.
     */
    private class XMConnectionListener implements ConnectionListener {

        @Override
        public void authenticated(XMPPConnection connection, boolean resumed) {
        }

        @Override
        public void connected(XMPPConnection connection) {
        }

        @Override
        public void connectionClosed() {
        }

        @Override
        public void connectionClosedOnError(Exception e) {
            // Mirrors pingFailed: disconnect, replace any running timer, and retry after delay
            // milliseconds.
            if (connection != null && connection.isConnected()) {
                connection.disconnect();
            }
            if (reConnectTimer != null) reConnectTimer.cancel();
            reConnectTimer = new Timer();
            reConnectTimer.schedule(new ReConnectTimer(), delay);
        }
    }
}
