/*
 * Runs a one-to-one chat screen. It loads the stored conversation into the `messages` list, draws
 * it through MessageAdapter, and sends text, image, voice and command messages over the XMPP
 * connection. Each sent message is also inserted into the local message table and recorded on the
 * contact entry. Images and voice clips are first posted as multipart forms to the chat_upload
 * API, and the returned URLs travel inside a `<media>` XML extension. Local broadcasts bring
 * incoming messages and the close, reopen, request and report commands, while server calls track
 * block state and whether both sides have exchanged messages. Every append to `messages` is paired
 * with a null appended to `messageViews`, so getView can store each row's audio icon by position.
 */
package com.zalnera.onetimer.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.binaryfork.spanny.Spanny;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.irozon.sneaker.Sneaker;
import com.mylhyl.circledialog.CircleDialog;
import com.mylhyl.circledialog.callback.ConfigButton;
import com.mylhyl.circledialog.callback.ConfigItems;
import com.mylhyl.circledialog.callback.ConfigSubTitle;
import com.mylhyl.circledialog.callback.ConfigTitle;
import com.mylhyl.circledialog.params.ButtonParams;
import com.mylhyl.circledialog.params.ItemsParams;
import com.mylhyl.circledialog.params.SubTitleParams;
import com.mylhyl.circledialog.params.TitleParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pili.pldroid.player.PLMediaPlayer;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnPreparedListener;
import com.zalnera.onetimer.R;
import com.zalnera.onetimer.common.Api;
import com.zalnera.onetimer.common.AudioEncoder;
import com.zalnera.onetimer.common.ComMethod;
import com.zalnera.onetimer.common.Constants;
import com.zalnera.onetimer.common.OTBroadcastReceiver;
import com.zalnera.onetimer.model.ChatMedia;
import com.zalnera.onetimer.model.ChatReply;
import com.zalnera.onetimer.model.ContactManager;
import com.zalnera.onetimer.model.DBSqliteManager;
import com.zalnera.onetimer.model.JSONCommonResult;
import com.zalnera.onetimer.model.JSONResult;
import com.zalnera.onetimer.model.NotePhoto;
import com.zalnera.onetimer.model.OKHttpClientFactory;
import com.zalnera.onetimer.model.User;
import com.zalnera.onetimer.model.WorldNote;
import com.zalnera.onetimer.sqlite.SQLiteData;
import com.zalnera.onetimer.utils.BitmapSaver;
import com.zalnera.onetimer.utils.FilePathUtils;
import com.zalnera.onetimer.utils.HttpResponseCallback;
import com.zalnera.onetimer.utils.SampledBitmapLoader;
import com.zalnera.onetimer.utils.ResultCallback;
import com.zalnera.onetimer.views.MyClickableSpan;
import com.zalnera.onetimer.views.MyGridLayoutManager;
import com.zalnera.onetimer.views.voicerecorder.VoiceRecorderView;
import com.zalnera.onetimer.xmpp.MsgExtension;
import com.zalnera.onetimer.xmpp.XmppConnection;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import static com.heytap.mcssdk.f.c_2.dpToPx;
import static com.heytap.mcssdk.f.c_2.formatChatTime;
import static com.heytap.mcssdk.f.c_2.toUnixSeconds;
import static com.heytap.mcssdk.f.c_2.formatTime;
import static com.heytap.mcssdk.f.c_2.isNullOrEmpty;
import static com.heytap.mcssdk.f.c_2.spToPx;
import static com.heytap.mcssdk.f.c_2.readImageBytes;

public class PrivateChatActivity extends BaseActivity implements View.OnClickListener, OTBroadcastReceiver.OnBroadcastReceiveListener, View.OnTouchListener, VoiceRecorderView.EaseVoiceRecorderCallback {

    /**
     * Created on the first tap of an audio bubble and reused for every clip after that. onDestroy
     * releases it and sets it back to null.
     */
    private PLMediaPlayer mediaPlayer;// 音频播放器
    /**
     * Shared by every network call here and rebuilt before each enqueue, so it only reflects the
     * most recent request.
     */
    private okhttp3.Request httpRequest;

    public static final int defaultIndex = 0;

    private ListView messageListView;//消息列表
    private Button backButton,rightButton;//返回按钮、右侧按钮
    private TextView titleView;//标题
    private ImageView moreImage;

    /**
     * Created in onCreate only when a logged-in user exists. Every send path calls
     * notifyDataSetChanged on it after changing `messages`.
     */
    MessageAdapter messageAdapter;//消息列表Adapter
    /**
     * The multipart builder and the finished body are rebuilt from scratch by each upload or
     * status call before use.
     */
    private okhttp3.MultipartBody.Builder requestFormBuilder;
    private okhttp3.RequestBody requestBody;
    User currentUser;

    private File uploadFile,chatDirFile;
    private String photoFileName;

    /**
     * Body text for the queued quoted-note message. updateInputBar fills it from a string
     * resource.
     */
    private String referBody = "";

    /**
     * threadId is the thread attached to the message being sent now. lastThreadId names the
     * current group of messages, and incoming broadcasts replace it with the peer's thread.
     */
    String threadId = "",lastThreadId = "";
    private String audioPath, fromUserId = "";
    /**
     * Millisecond timestamp that started the current thread, or the timeline of the last received
     * message. The send paths compare the clock against it to decide whether to reuse
     * lastThreadId.
     */
    long lastThreadTime = 0;

    /**
     * Set by openCamera as the camera's output target. onActivityResult uploads this URI directly
     * on Android Q and later.
     */
    private Uri imageUri;//手机拍照后，保存图片的URI

    /**
     * Becomes true after a successful block call or a received close or report command, and false
     * on reopen. When it is true, updateInputBar hides the input bar.
     */
    boolean isBlocked = false;//该聊天是否已被关闭
    MsgExtension msgExtension;

    private RelativeLayout inputBar;//聊天框主体
    TextView deleteButton,sendButton;//表情框删除键、发送按钮
    private EditText messageInput;//聊天输入框
    /**
     * 0 means text and 1 means voice. sendTextMessage treats the input as empty in voice mode, so
     * nothing is sent.
     */
    private int inputMode;//聊天输入方式，0-文字，1-语音

    /**
     * Built on the background thread in AudioConvertTask and handed to messageHandler, which runs
     * the upload on the handler's thread.
     */
    private Message pendingMessage;


    private int cameraRequestCode = 1;//相机请求编码


    /**
     * Each row map uses keys such as from_uid, to_uid, thread, body, media, timeline, viewed and
     * state. loadMessages replaces the whole list, so no reference to the old list should be kept.
     */
    List<Map<String, Object>> messages = new ArrayList<>();//消息列表数据Map数组
    /**
     * Quoted-note messages queued by updateInputBar. They are shown at once but stored and sent
     * only when the next message goes out through sendPendingMessages.
     */
    private List<Map<String, Object>> pendingMessages = new ArrayList<>();//待处理消息列表
    /**
     * Scratch map reused by the send paths, the click listener and getView. getView overwrites it
     * for every row, so its value must not be relied on between calls.
     */
    Map<String, Object> currentMessage;
    private WorldNote sharedNote;

    /**
     * Last built media XML. Image uploads, command sends and updateInputBar each overwrite it
     * before use.
     */
    String mediaXml = "";//提交的媒体Xml

    /**
     * For fromType 2 and 4, onCreate replaces this with the current user's own id.
     */
    String peerUserId = "";
    private String peerNickname = "用户";

    private SharedPreferences chatPrefs;//聊天状态本地设置
    /**
     * 0 or 1 flags mirrored in chatPrefs under is_reply and is_send. Once both are known,
     * reportSendStatus stops calling the server.
     */
    private int replyStatus = 0,sendStatus = 0;//对方是否已回复；自己是否已发送消息
    /**
     * Set in onCreate from the shared note, then overwritten by getView for each quoted-note row
     * that has a posttime. A row without a posttime shows whatever value was set last.
     */
    private String postDate = "";//帖子发布日期
    /**
     * Id recorded as the side that closed the chat. The more-screen click compares it with the
     * current user to set the request flag.
     */
    String requesterId = "";
    /**
     * Read from the "from" intent extra. 1 and 3 are normal chats with a peer, 1 also carries a
     * shared note, and 2 and 4 are read-only threads from sender ids "1" and "2".
     */
    int fromType;
    private Intent intent;
    XmppConnection xmppConnection;
    private ChatReply chatReply;//当前与对方的聊天反馈（双方是否已互动）
    ContactManager contactManager;//用户联系人数据库管理器


    /**
     * Each entry has the form "emoji:label". Only the part before the first colon is inserted into
     * the input or shown in a cell.
     */
    private String emojiEntries[];

    RecentEmojiAdapter recentEmojiAdapter;//最近使用表情Adapter
    /**
     * Comma-separated emoji entries with the newest first, persisted under the key emojiData in
     * emojiPrefs.
     */
    private String emojiData;//最近使用的表情文字
    /**
     * Parsed from emojiData by saveRecentEmojis. It holds at most 10 distinct entries and stays
     * null while emojiData is empty.
     */
    private List<String> recentEmojis;//最近使用的表情列表

    private RelativeLayout emojiHeader;// 最近使用的表情所在Layout
    private ImageView attachButton;//添加图片按钮

    LinearLayout emojiPanel;//表情框主体
    ImageView emojiToggle;//表情按钮
    /**
     * Flipped by toggleEmojiPanel, which shows or hides emojiPanel and the soft keyboard to match.
     */
    boolean emojiPanelShown = false;
    private ImageView voiceToggle;//语音输入按钮
    private TextView voiceHint;//语音输入按钮文字

    private SwipeRecyclerView emojiContainer;//表情框主体List
    private RecyclerView recentEmojiList;//最近使用表情List

    private ListView placeholderList;//占位List

    private TextView recentEmojiLabel;//最近使用表情Label
    private PopupWindow labelPopup;//表情长按后聊天Label的PopupWindow
    private TextView labelText;//表情长按后聊天Label的text

    private SharedPreferences emojiPrefs;//表情本地设置
    private PopupWindow voicePopup;//正在转换语音的PopupWindow
    private VoiceRecorderView voiceRecorder;//语音录入
    private EmojiPanelAdapter emojiPanelAdapter;//表情选择框Adapter

    /**
     * Holds the audio icon view of each row, filled in by getView as rows are drawn, or null until
     * then. playAudio walks this list to reset every icon except the one now playing.
     */
    List<ImageView> messageViews = new ArrayList<>();
    /**
     * Set only by the permission checks in onTouch and onRequestPermissionsResult. It gates the
     * voice recorder.
     */
    private boolean voicePermitted = false;
    /**
     * Set in onCreate when the user's block-end date has not passed. It hides the input bar and
     * replaces the more screen with a notice.
     */
    private boolean isBanned = false;//是否被ban
    private boolean isAndroidQ = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;

    private OTBroadcastReceiver broadcastReceiver;// 本地广播
    /**
     * Static, so it holds the manager from the most recently created instance of this screen.
     */
    private static LocalBroadcastManager localBroadcastManager;

    /**
     * Filled by ensureChatDir and ends with "/chat/". Both recorded clips and downloaded clips are
     * placed under it.
     */
    private String chatDirPath;//聊天语音存放路径

    /**
     * 语音转换完成后上传
     */
    private Handler messageHandler = new Handler() {
        // The no-argument Handler binds to the looper of the thread that builds the activity, so
        // uploadAudio runs there rather than on the conversion thread. Only what = 2 is handled.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {

                case 2://PCM转MP3成功
                    Bundle data = msg.getData();
                    String duration = data.getString("time");
                    // Type 1 is passed through to PrivateChatAudioCallback together with the MP3
                    // path. The converting popup is dismissed once the upload has been started,
                    // not when it finishes.
                    uploadAudio(PrivateChatActivity.this, duration, data.getString("path"), 1);
                    if (voicePopup != null && voicePopup.isShowing())
                        voicePopup.dismiss();
                    break;
            }
        }
    };

    /**
     * Converts a finished PCM recording to MP3 off the UI thread and then hands the result to
     * messageHandler. Started from onVoiceRecordComplete.
     */
    private class AudioConvertTask extends AsyncTask<String, Integer, Object> {

        @Override
        protected Object doInBackground(String... params) {
            // Conversion runs only with exactly three arguments: PCM path, MP3 path and duration.
            // The result is posted to messageHandler as what = 2 with the duration under "time"
            // and the MP3 path under "path".
            if (params.length == 3) {// pcm转mp3
                // The conversion writes the MP3 to params[1], which is the audioPath computed in
                // onTouch.
                AudioEncoder.convertPCMtoMP3(params[0], params[1]);
                pendingMessage = new Message();
                pendingMessage.what = 2;
                Bundle bundle = new Bundle();
                bundle.putString("time", params[2]);
                bundle.putString("path", params[1]);
                pendingMessage.setData(bundle);
                messageHandler.sendMessage(pendingMessage);
            }
            return null;
        }

    }

    /**
     * 上传图片
     *
     * @param filePath 临时图片URI
     */
    private void uploadImage(String filePath) {
        // Uploads one image and, on a code 0 reply, sends it to the peer as an image media
        // message. Offline, an alert is shown. When XMPP is not authenticated the method does
        // nothing at all.
        if (ComMethod.isNetworkConnected(PrivateChatActivity.this)) {
            if (xmppConnection.isAuthenticated()) {
                // POST
                requestFormBuilder = new okhttp3.MultipartBody.Builder();
                requestFormBuilder.setType(okhttp3.MultipartBody.FORM);
                requestFormBuilder.addFormDataPart("user_id", currentUser.getUser_id());
                requestFormBuilder.addFormDataPart("access_token", currentUser.getAccess_token());

                // The argument is a URI string. It is resolved to a file path, and the method
                // returns silently when that fails.
                if (!isNullOrEmpty(filePath)) {
                    String path = FilePathUtils.getFilePath(this, Uri.parse(filePath));
                    if (path == null) return;
                    // The name is the text after the last "/" and the extension the text after the
                    // last ".". For example ".../IMG_1.jpg" gives "IMG_1.jpg" and the MIME type
                    // "image/jpg".
                    String file_name = path.substring(path.lastIndexOf("/") + 1);
                    String ext = path.substring(path.lastIndexOf(".") + 1);
                    String fileType = "image/" + ext;
                    File uploadFile = new File(path);

                    // The file part is added only when the resolved path exists. Its bytes come
                    // from readImageBytes on the original URI, not from the path.
                    if (uploadFile.exists()) {
                        requestFormBuilder.addFormDataPart("file", file_name,
                                okhttp3.RequestBody.create(readImageBytes(Uri.parse(filePath), true, ext, this), okhttp3.MediaType.parse(fileType)));
                    }
                }

                requestBody = requestFormBuilder.build();
                okhttp3.Request.Builder urlReqBuilder = new okhttp3.Request.Builder();
                urlReqBuilder.url(Api.getURLForApi("chat_upload"));
                urlReqBuilder.post(requestBody);//使用POST
                httpRequest = urlReqBuilder.build();
                okhttp3.Call call = OKHttpClientFactory.getAsyncHttpClient().newCall(httpRequest);

                // Request failures are ignored, so nothing is sent and the photo list stays as it
                // was.
                call.enqueue(new HttpResponseCallback(new ResultCallback() {

                    @Override
                    public void onReqFailed(Object errString) {//请求返回失败
                    }

                    @Override
                    public void onReqSuccess(Object result) {
                        String json = (String) result;
                        if (!isNullOrEmpty(json)) {
                            try {
                                // The reply is parsed through ChatMediaToken, and data is then
                                // cast to ChatMedia for its url, thumb and scale.
                                Type jsonType = new ChatMediaToken(this).getType();
                                Gson gson = new Gson();
                                JSONResult audioResult = gson.fromJson(json, jsonType);
                                if (audioResult != null && audioResult.code == 0) {
                                    Object data = audioResult.data;
                                    if (data != null) {
                                        ChatMedia chatMedia = (ChatMedia) data;
                                        // Attribute values pass through escapeXml. A null thumb or
                                        // scale becomes the text "null", which getView treats as
                                        // absent.
                                        mediaXml = "<media xmlns='jabber:client:onetimer' type='image' url='"
                                                + escapeXml(chatMedia.url) + "' thumb='" + escapeXml(chatMedia.thumb) + "' scale='" + escapeXml(chatMedia.scale)
                                                + "'></media>";
                                        String basicBody = getString(R.string.chat_image_body);
                                        Long currentTime = System.currentTimeMillis();
                                        // A thread is reused only while the clock is later than
                                        // lastThreadTime and at most 18000 ms after it. For
                                        // example, with lastThreadTime 1,000,000 a send at
                                        // 1,012,000 reuses lastThreadId, while one at 1,020,000
                                        // starts a new UUID thread.
                                        if (currentTime > lastThreadTime && currentTime <= lastThreadTime + 18000L){
                                            threadId = lastThreadId;
                                        }else{
                                            threadId = ComMethod.getMyUUID();
                                            lastThreadId = threadId;
                                            lastThreadTime = currentTime;
                                        }

                                        // Queued quoted-note messages go out first, so the peer
                                        // receives the note before this image.
                                        sendPendingMessages(currentTime);

                                        currentMessage = new HashMap<>();
                                        currentMessage.put("from_uid", currentUser.getUser_id());
                                        currentMessage.put("to_uid", peerUserId);
                                        currentMessage.put("thread", threadId);
                                        currentMessage.put("body", basicBody);
                                        currentMessage.put("media", mediaXml);
                                        currentMessage.put("timeline", currentTime);
                                        // The row is stored locally before the XMPP send, so it is
                                        // kept in the history even if the send does not reach the
                                        // peer.
                                        DBSqliteManager.getCurrentSqlite(PrivateChatActivity.this).insert(currentMessage, SQLiteData.MsgData());
                                        messages.add(currentMessage);
                                        messageViews.add(null);
                                        msgExtension = new MsgExtension();
                                        msgExtension.media = mediaXml;
                                        xmppConnection.sendMessage(peerUserId, basicBody, threadId, msgExtension);
                                        // The contact's last-message text becomes the image
                                        // placeholder body, not the URL.
                                        contactManager.editContact(PrivateChatActivity.this, peerUserId, getString(R.string.chat_image_body), currentTime, "send");//发送消息后，更新联系人数据
                                        reportSendStatus();
                                        messageAdapter.notifyDataSetChanged();
                                        // The shared selection list is cleared after a successful
                                        // upload, so onResume does not upload the same photos
                                        // again.
                                        List<String> chat_photo_temp = Constants.chat_photo_temp;
                                        if (chat_photo_temp != null)
                                            chat_photo_temp.clear();
                                    }

                                }
                            } catch (JsonParseException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                }));

            }
        } else {
            ComMethod.setAlert(PrivateChatActivity.this, getString(R.string.network_unavailable), R.color.alert_red);
        }
    }

    /**
     * 发送文字消息
     */
    final void sendTextMessage() {
        // Sends the typed text as a plain XMPP message with no extension. The thread id is chosen
        // before the network check, so a failed attempt can still start a new thread.
        String messageData;
        if (inputMode == 0)
            messageData = messageInput.getText().toString();
        else messageData = "";

        Long currentTime = System.currentTimeMillis();
        // A new thread starts when there is no lastThreadId, when the clock is not after
        // lastThreadTime, or when more than 18000 ms have passed. lastThreadTime moves only when a
        // new thread starts, so a thread spans 18 s from its first message.
        if (isNullOrEmpty(lastThreadId) || currentTime <= lastThreadTime || currentTime > lastThreadTime + 18000L) {
            lastThreadId = ComMethod.getMyUUID();
            threadId = lastThreadId;
            lastThreadTime = currentTime;
        } else {
            threadId = lastThreadId;
        }
        if (ComMethod.isNetworkConnected(PrivateChatActivity.this)) {
            // Empty input, or any input while in voice mode, leaves everything unchanged.
            if (!isNullOrEmpty(messageData)) {//输入框不为空
                // When not authenticated, the text stays in the box and nothing is stored, but the
                // adapter is still refreshed.
                if (xmppConnection.isAuthenticated()) {

                    sendPendingMessages(currentTime);

                    currentMessage = new HashMap<>();
                    currentMessage.put("from_uid", currentUser.getUser_id());
                    currentMessage.put("to_uid", peerUserId);
                    currentMessage.put("thread", threadId);
                    currentMessage.put("body", messageData);
                    // Own text messages are stored as already viewed, so they never show an unread
                    // dot.
                    currentMessage.put("viewed", "1");
                    currentMessage.put("timeline", currentTime);
                    DBSqliteManager.getCurrentSqlite(PrivateChatActivity.this).insert(currentMessage, SQLiteData.MsgData());

                    messages.add(currentMessage);
                    messageViews.add(null);
                    xmppConnection.sendMessage(peerUserId, messageData, threadId, null);
                    contactManager.editContact(PrivateChatActivity.this, peerUserId, messageData, currentTime, "send");//发送消息后，更新联系人数据
                    reportSendStatus();
                    // The box is cleared only after the message has been stored and sent.
                    messageInput.setText("");
                }
                messageAdapter.notifyDataSetChanged();
            }

        } else {
            ComMethod.setAlert(PrivateChatActivity.this, getString(R.string.network_unavailable), R.color.alert_red);
        }
    }

    /**
     * 重置消息的命令状态标记
     */
    private void resetMessageStates() {
        // Clears the state flag of every in-memory row so it matches the database update done just
        // before. getView shows a command button only when state is above 0, so after this only
        // the newly added command keeps its button.
        Map<String, Object> modifyMsg = new HashMap<>();
        for (int i = 0; i < messages.size(); i++) {
            Map<String, Object> message = messages.get(i);
            if (message.get("state") != null && Integer.parseInt(message.get("state").toString()) > 0) {
                message.put("state", 0);
            }
        }
    }

    /**
     * 发送待处理消息列表
     *
     * @param currentTime 当前时间戳
     */
    final void sendPendingMessages(Long currentTime) {
        // Sends each queued quoted-note message once, then empties the queue. Each one is stamped
        // with currentTime, stored, and sent with the timestamp string as its thread id rather
        // than threadId.
        if (pendingMessages != null && pendingMessages.size() > 0) {
            for (int i = 0; i < pendingMessages.size(); i++) {
                currentMessage = pendingMessages.get(i);
                currentMessage.put("timeline", currentTime);
                DBSqliteManager.getCurrentSqlite(PrivateChatActivity.this).insert(currentMessage, SQLiteData.MsgData());
                // A missing body is sent as an empty string instead of failing on toString.
                String mBody = "";
                if (currentMessage.get("body") == null)
                    mBody = "";
                else
                    mBody = currentMessage.get("body").toString();
                msgExtension = new MsgExtension();
                msgExtension.media = (String) currentMessage.get("media");
                // The extension carries the queued message's own media (the quoted note), not the
                // one about to be sent after it.
                xmppConnection.sendMessage(peerUserId, mBody, currentTime + "", msgExtension);
                // Each queued message also updates the contact's last-message text, so the
                // caller's own message later overwrites it.
                contactManager.editContact(PrivateChatActivity.this, peerUserId, mBody, currentTime, "send");
            }
            pendingMessages.clear();
        }

    }

    /**
     * 从数据库读取聊天记录
     */
    private void loadMessages() {
        // Replaces `messages` with the rows matching fromUserId and peerUserId from the local
        // store. It then rebuilds messageViews as an equal-length list of nulls. fromUserId must
        // already be set, as it is in onCreate.
        currentMessage = new HashMap<>();
        currentMessage.put("from_uid", fromUserId);
        currentMessage.put("to_uid", peerUserId);
        messages = DBSqliteManager.getCurrentSqlite(PrivateChatActivity.this).SearchChatData(currentMessage, "from_uid", "to_uid", null, null, null);

        messageViews.clear();
        for (int i = 0; i < messages.size(); i++) {
            messageViews.add(null);
        }
    }

    /**
     * Shows the whole emoji set as one page: getItemCount is 1, and that single page holds a
     * 7-column grid of every entry in emojiEntries.
     */
    private class EmojiPanelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Context context = PrivateChatActivity.this;
        private EmojiGridAdapter adapter;

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.chat_emoji_page, viewGroup, false);
            return new EmojiGridHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
            EmojiGridHolder holder = (EmojiGridHolder) viewHolder;
            // MyGridLayoutManager is used through the LinearLayoutManager type and is given 7
            // columns.
            LinearLayoutManager layoutManager = new MyGridLayoutManager(context, 7);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            // The grid adapter is rebuilt on every bind. The field keeps only the latest one.
            adapter = new EmojiGridAdapter();
            holder.gridList.setLayoutManager(layoutManager);
            holder.gridList.setAdapter(adapter);
        }

        @Override
        public int getItemCount() {
            return 1;
        }

        /**
         * Grid cell adapter. A tap appends the emoji and records it as recent, a long press shows
         * a label popup above the cell, and releasing the touch hides that popup.
         */
        private class EmojiGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener,View.OnLongClickListener,View.OnTouchListener{
            private Context context = PrivateChatActivity.this;

            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
                View itemView = LayoutInflater.from(context).inflate(R.layout.chat_emoji_item, viewGroup, false);
                return new EmojiHolder(itemView);
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
                EmojiHolder holder = (EmojiHolder) viewHolder;
                String[] objs = emojiEntries[i].split(":");
                holder.emojiText.setText(objs[0]);
                // The entry index is kept as the view tag so the click handlers can look the entry
                // up again.
                holder.emojiText.setTag(i);
                holder.emojiText.setOnClickListener(this);
                holder.emojiText.setOnLongClickListener(this);
                holder.emojiText.setOnTouchListener(this);
            }

            @Override
            public int getItemCount() {
                return (emojiEntries == null) ? 0 : emojiEntries.length;
            }

            @Override
            public void onClick(View v) {
                switch (v.getId()){
                    case R.id.emoji_text:
                        int tag = (int) v.getTag();
                        // The emoji is appended to the end of the current text, not at the cursor,
                        // and the cursor is then moved to the end.
                        String text = messageInput.getText().toString() + (emojiEntries[tag].split(":"))[0];
                        messageInput.setText(text);
                        messageInput.setSelection(text.length());

                        // The tapped entry is put in front of the saved list. For example
                        // emojiData "b,a" plus a tap on "a" gives "a,b,a", which saveRecentEmojis
                        // then cuts down to "a,b".
                        emojiData = emojiEntries[tag] + (isNullOrEmpty(emojiData) ? "" : ",") + emojiData;
                        SharedPreferences.Editor editor = emojiPrefs.edit();
                        editor.putString("emojiData", emojiData);
                        editor.apply();
                        saveRecentEmojis();

                        break;
                }
            }

            @Override
            public boolean onLongClick(View v) {
                switch (v.getId()){
                    case R.id.emoji_text:
                        int tag = (int) v.getTag();
                        String text = (emojiEntries[tag].split(":"))[0];
                        // 展示label
                        if (labelPopup == null){
                            // The label popup is built lazily on the first long press and then
                            // reused by both emoji adapters.
                            initLabelPopup(PrivateChatActivity.this);
                        }
                        if (labelPopup != null && !labelPopup.isShowing()) {
                            labelText.setText(text);
                            // The popup is placed 10 dp left of the cell and 125 dp above its
                            // bottom edge, so it sits over the finger.
                            labelPopup.showAsDropDown(v,-dpToPx(context, 10),-dpToPx(context, 125));
                        }
                        break;

                }
                // Returning true consumes the long press, so lifting the finger does not also
                // insert the emoji.
                return true;
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false keeps click and long-click detection working. This listener only
                // closes the label when the finger lifts or the gesture is cancelled.
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (labelPopup != null && labelPopup.isShowing())
                        labelPopup.dismiss();
                }
                return false;
            }

            private class EmojiHolder extends RecyclerView.ViewHolder {

                private TextView emojiText;

                public EmojiHolder(@NonNull View itemView) {
                    super(itemView);
                    emojiText = itemView.findViewById(R.id.emoji_text);
                }
            }
        }

        private class EmojiGridHolder extends RecyclerView.ViewHolder {

            private RecyclerView gridList;

            public EmojiGridHolder(@NonNull View itemView) {
                super(itemView);
                gridList = itemView.findViewById(R.id.grid_list);
            }
        }

    }

    /**
     * 初始化表情长按后显示的Label弹出框
     */
    static void initLabelPopup(PrivateChatActivity activity) {
        // Builds the shared emoji label popup on the given activity. It fills labelPopup and
        // labelText, which both emoji adapters use.
        View emojiLabel = activity.getLayoutInflater().inflate(R.layout.popup_emoji_label, null);
        activity.labelPopup = new PopupWindow(emojiLabel);
        activity.labelPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        activity.labelPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        activity.labelText = (TextView) emojiLabel.findViewById(R.id.label_text);
        activity.labelPopup.setOnDismissListener(new PrivateChatDismissListener(activity));
    }

    /**
     * 调转添加图片界面
     */
    static void openPhotoSelector(PrivateChatActivity activity) {
        // Opens the photo picker with type 1. When this screen resumes, onResume uploads whatever
        // Constants.chat_photo_temp then holds.
        activity.intent = new Intent(activity, SelectPhotoActivity.class);
        activity.intent.putExtra("type", 1);
        activity.startActivity(activity.intent);
    }

    /*
     * 上传语音 @param duration  时长 @param audioPath  文件路径
     */
    static void uploadAudio(PrivateChatActivity activity, String duration, String audioPath, int type) {
        // Posts a recorded clip with its duration to chat_upload. PrivateChatAudioCallback
        // receives the reply together with the type and the local path. Offline, a send-failed
        // alert is shown, and an empty path does nothing.
        if (ComMethod.isNetworkConnected(activity)) {// 网络状态正常
            if (!isNullOrEmpty(audioPath)) {
                // POST
                activity.requestFormBuilder = new okhttp3.MultipartBody.Builder();
                activity.requestFormBuilder.setType(okhttp3.MultipartBody.FORM);
                activity.requestFormBuilder.addFormDataPart("user_id", activity.currentUser.getUser_id());
                activity.requestFormBuilder.addFormDataPart("access_token", activity.currentUser.getAccess_token());
                // Duration is sent as a form field, as the seconds string passed in from the
                // recorder callback.
                activity.requestFormBuilder.addFormDataPart("duration", duration);

                activity.uploadFile = new File(audioPath);
                activity.requestFormBuilder.addFormDataPart("file", activity.uploadFile.getName(), okhttp3.RequestBody.create(Constants.MEDIA_TYPE_PNG, activity.uploadFile));

                activity.requestBody = activity.requestFormBuilder.build();
                // Req
                okhttp3.Request.Builder urlReqBuilder = new okhttp3.Request.Builder();
                urlReqBuilder.url(Api.getURLForApi("chat_upload"));
                urlReqBuilder.post(activity.requestBody);//使用POST
                activity.httpRequest = urlReqBuilder.build();
                okhttp3.Call call = OKHttpClientFactory.getAsyncHttpClient().newCall(activity.httpRequest);

                // The request fields of the activity are overwritten, so an upload started just
                // before this one no longer has its request stored there.
                call.enqueue(new HttpResponseCallback(new PrivateChatAudioCallback(activity, type, audioPath)));
            }
        } else {
            ComMethod.setAlert(activity, "信息发送失败！", R.color.alert_red);
        }
    }

    /**
     * Draws each map in `messages` into a single chat_message_item layout. It shows the right half
     * for the current user's messages and the left half for the peer's, and switches the visible
     * parts on the media type parsed from each row's XML. Because rows are recycled, every branch
     * sets the visibility of all the parts it touches.
     */
    class MessageAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private Context context;
        private ViewGroup.LayoutParams layoutParams;
        private Document messageXml;
        private Element rootElement;


        private MessageClickListener messageClickListener;
        /**
         * Half the screen width. It is the largest width an audio bubble may take.
         */
        private int maxContentWidth;
        private String messageType = "";
        private String messageKind = "";
        private String messageAction = "";

        /**
         * Row above the one being drawn, used to decide whether the time header repeats.
         */
        private Map<String, Object> prevMessage = new HashMap<>();

        /**
         * Shared by every MessageClickListener this adapter creates, so tapping the same clip
         * again pauses or resumes it even through a newly created listener.
         */
        private String playingPath = "";//当前播放的音频路径
        private int currentAudioIndex = -1;//当前播放音频的引索

        public MessageAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);

            // 设置 消息内容部分最大长度
            maxContentWidth = OneTimerApplication.screenWidth / 2;
        }

        @Override
        public int getCount() {
            // A null list gives 0 rows. getItem is unused and returns null, and rows are addressed
            // by position.
            return (messages == null) ? 0 : messages.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Standard holder reuse: a new view stores its MessageHolder in its tag, and a
            // recycled view reads the holder back.
            final MessageHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.chat_message_item, parent, false);
                holder = new MessageHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (MessageHolder) convertView.getTag();
            }

            currentMessage = messages.get(position);
            // The time header always shows on the first row. After that it is hidden when the row
            // shares a thread with the previous one, or when formatChatTime gives the same text for both
            // timelines.
            if (position == 0) {
                holder.timeHeader.setVisibility(View.VISIBLE);
                String threadId = "";
                if (currentMessage.get("thread") != null) {
                    threadId = currentMessage.get("thread").toString();
                }
                // The stored timeline is turned into a string before formatChatTime formats it.
                holder.timeHeader.setText(formatChatTime(currentMessage.get("timeline").toString()));
            } else if (position > 0) {
                prevMessage = messages.get(position - 1);
                if (prevMessage.get("thread") != null && currentMessage.get("thread") != null &&
                        prevMessage.get("thread").equals(currentMessage.get("thread"))) {
                    holder.timeHeader.setVisibility(View.GONE);
                } else if (formatChatTime(prevMessage.get("timeline").toString()).equals(formatChatTime(currentMessage.get("timeline").toString()))) {
                    holder.timeHeader.setVisibility(View.GONE);
                } else {
                    holder.timeHeader.setVisibility(View.VISIBLE);
                    String threadId = "";
                    if (currentMessage.get("thread") != null) {
                        threadId = currentMessage.get("thread").toString();
                    }

                    holder.timeHeader.setText(formatChatTime(currentMessage.get("timeline").toString()));
                }
            }

            // The command button is reset on every bind because a recycled row may still show one
            // from a command row.
            holder.commandButton.setVisibility(View.GONE);
            holder.commandButton.setOnClickListener(null);

            // Rows sent by the current user use the right half. The audio icon is registered for
            // this position whatever the row type, and its "right" or "left" tag tells playAudio
            // which idle icon to restore.
            if (currentMessage.get("from_uid").equals(currentUser.getUser_id())) {
                holder.rightAudioIcon.setTag("right");
                messageViews.set(position, holder.rightAudioIcon);

                holder.leftTextLayout.setVisibility(View.GONE);
                holder.leftReferLayout.setVisibility(View.GONE);

                if (currentMessage.get("media") != null &&
                        !isNullOrEmpty(currentMessage.get("media").toString())) {// 为媒体消息

                    holder.rightPlainText.setVisibility(View.GONE);
                    holder.rightTypeIcon.setImageResource(R.drawable.chat_type_right);

                    // DOM getAttribute returns an empty string for a missing attribute, so an
                    // absent type, kind or action falls through to the last else branch.
                    messageXml = ComMethod.StringTOXml(currentMessage.get("media").toString());
                    rootElement = messageXml.getDocumentElement();
                    messageType = rootElement.getAttribute("type");
                    messageKind = rootElement.getAttribute("kind");
                    messageAction = rootElement.getAttribute("action");

                    // A quoted note or item sent by the current user. It shows the body text and a
                    // card with "#" plus the title, a description and the post date.
                    if (messageType.equals("referer")) {// referer

                        holder.rightTextLayout.setVisibility(View.GONE);
                        holder.rightReferLayout.setVisibility(View.VISIBLE);

                        holder.referCard.setVisibility(View.VISIBLE);
                        holder.rightImage.setVisibility(View.GONE);
                        holder.rightAudioLayout.setVisibility(View.GONE);
                        holder.rightUnread.setVisibility(View.GONE);
                        holder.rightTypeIcon.setImageResource(R.drawable.chat_type_refer);
                        holder.rightBody.setText(currentMessage.get("body").toString());

                        String noteTag = "";
                        String noteId = "";
                        if (rootElement.getElementsByTagName("title") != null && rootElement.getElementsByTagName("title").getLength() > 0) {
                            noteTag = rootElement.getElementsByTagName("title").item(0).getTextContent();
                        }

                        holder.referTitle.setText("#" + noteTag);

                        if (rootElement.getElementsByTagName("id") != null && rootElement.getElementsByTagName("id").getLength() > 0) {
                            noteId = rootElement.getElementsByTagName("id").item(0).getTextContent();
                        }
                        // For kind "item" the card opens by its title as a tag name. For any other
                        // kind it opens by the id element.
                        if (messageKind.equals("item")) {
                            messageClickListener = new MessageClickListener(noteTag, 0, 1, messageKind);
                        }else {
                            messageClickListener = new MessageClickListener(noteId, 0, 1, messageKind);
                        }
                        holder.referCard.setOnClickListener(messageClickListener);
                        String title = "";
                        String content = "";
                        String date = "";
                        if (rootElement.getElementsByTagName("desc").item(0) != null && rootElement.getElementsByTagName("desc").getLength() > 0) {
                            title = rootElement.getElementsByTagName("desc").item(0).getTextContent();
                        }
                        if (rootElement.getElementsByTagName("content").item(0) != null && rootElement.getElementsByTagName("content").getLength() > 0) {
                            content = rootElement.getElementsByTagName("content").item(0).getTextContent();
                        }
                        if (rootElement.getElementsByTagName("posttime") != null && rootElement.getElementsByTagName("posttime").getLength() > 0) {
                            date = rootElement.getElementsByTagName("posttime").item(0).getTextContent();
                        }
                        // posttime is parsed as a double, truncated to a long and formatted as
                        // yyyy-MM-dd. A non-numeric value makes parseDouble throw.
                        if (!isNullOrEmpty(date)) {
                            Double tempDate = Double.parseDouble(date);
                            date = formatTime((tempDate == null) ? 0 : tempDate.longValue(), "yyyy-MM-dd");
                            postDate = date;
                        }

                        // On this side desc is preferred over content for the description line.
                        // The line is hidden when both are empty.
                        holder.referDesc.setVisibility(View.VISIBLE);
                        if (!isNullOrEmpty(title)) {
                            holder.referDesc.setText(title);
                        } else if (!isNullOrEmpty(content)) {
                            holder.referDesc.setText(content);
                        } else {
                            holder.referDesc.setText("");
                            holder.referDesc.setVisibility(View.GONE);
                        }
                        // postDate may still hold the value from an earlier row or from onCreate
                        // when this row has no posttime.
                        holder.referDate.setText(postDate);

                    } else if (messageType.equals("image")) {

                        holder.rightTextLayout.setVisibility(View.VISIBLE);
                        holder.rightReferLayout.setVisibility(View.GONE);

                        holder.referCard.setVisibility(View.GONE);
                        holder.rightImage.setVisibility(View.VISIBLE);
                        holder.rightAudioLayout.setVisibility(View.GONE);
                        holder.rightUnread.setVisibility(View.GONE);
                        layoutParams = holder.rightImage.getLayoutParams();
                        // Image width is a third of (screenWidth - dpToPx(context, 50)). Height is
                        // width times the scale attribute, or equal to width when scale is empty
                        // or the text "null". With a width of 310 and scale 1.5, the height is
                        // 465.
                        int width = OneTimerApplication.screenWidth - dpToPx(context, 50);
                        layoutParams.width = width / 3;

                        if (rootElement.getAttribute("scale") == null || isNullOrEmpty(rootElement.getAttribute("scale")) || rootElement.getAttribute("scale").equals("null")) {
                            layoutParams.height = layoutParams.width * 1;
                        } else {
                            layoutParams.height = (int) (layoutParams.width * Double.parseDouble(rootElement.getAttribute("scale").toString()));
                        }

                        holder.rightImage.setLayoutParams(layoutParams);

                        // The thumbnail is preferred, and the full URL is used when the thumbnail
                        // is empty or the text "null". Comparing the tag skips reloading when a
                        // recycled view already shows the same URL.
                        String imageThumbUrl = rootElement.getAttribute("thumb");
                        String imageUrl = rootElement.getAttribute("url");
                        if (isNullOrEmpty(imageThumbUrl) || imageThumbUrl.equals("null")) {
                            if (holder.rightImage.getTag() == null || !holder.rightImage.getTag().equals(imageUrl)) {
                                ImageLoader.getInstance().displayImage(imageUrl, holder.rightImage);
                                holder.rightImage.setTag(imageUrl);
                            }
                        } else {
                            if (holder.rightImage.getTag() == null || !holder.rightImage.getTag().equals(imageThumbUrl)) {
                                ImageLoader.getInstance().displayImage(imageThumbUrl, holder.rightImage);
                                holder.rightImage.setTag(imageThumbUrl);
                            }
                        }
                        // Tapping opens the full image URL. The scale passed here is 0, not the
                        // row's scale attribute.
                        messageClickListener = new MessageClickListener(imageUrl, 0, 0, "");
                        holder.rightImage.setOnClickListener(messageClickListener);

                    } else if (messageType.equals("audio")) {
                        holder.rightTextLayout.setVisibility(View.VISIBLE);
                        holder.rightReferLayout.setVisibility(View.GONE);

                        holder.referCard.setVisibility(View.GONE);
                        holder.rightImage.setVisibility(View.GONE);
                        holder.rightAudioLayout.setVisibility(View.VISIBLE);
                        // The unread dot shows unless viewed is the string "1". The click listener
                        // sets it to 1 after playback finishes.
                        if (currentMessage.get("viewed") != null &&
                                currentMessage.get("viewed").toString().equals("1"))
                            holder.rightUnread.setVisibility(View.GONE);
                        else holder.rightUnread.setVisibility(View.VISIBLE);

                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.rightAudioLayout.getLayoutParams();
                        int mediaWidth = dpToPx(context, 60);
                        // Bubble width is dpToPx(context, 60) plus dpToPx(context, duration * 10), capped at
                        // half the screen width. For example, a 5 s clip gives dpToPx(60) + dpToPx(50). The
                        // duration attribute must be an integer, or parseInt throws.
                        params.width = mediaWidth + dpToPx(context, Integer.parseInt(rootElement.getAttribute("duration")) * 10);
                        if (params.width > maxContentWidth) {
                            params.width = maxContentWidth;
                        }
                        holder.rightAudioLayout.setLayoutParams(params);
                        // Duration is shown as seconds followed by two apostrophes, e.g. 5''.
                        holder.rightDuration.setText(rootElement.getAttribute("duration") + "\'\'");
                        holder.rightAudioIcon.setImageResource(R.drawable.chat_voice_right);
                        // The raw media XML goes with the listener because it is the key used to
                        // mark this row viewed in the database.
                        messageClickListener = new MessageClickListener(rootElement.getAttribute("url"), currentMessage.get("media").toString(), position, holder.rightAudioIcon, holder.rightUnread);
                        holder.rightAudioLayout.setOnClickListener(messageClickListener);
                    } else if (messageType.equals("command")) {// 限制

                        // A close, open, request or report command sent by the current user.
                        // stateFlag 1 makes the button resend open after close or report.
                        holder.rightReferLayout.setVisibility(View.VISIBLE);

                        holder.referCard.setVisibility(View.GONE);
                        holder.rightImage.setVisibility(View.GONE);
                        holder.rightAudioLayout.setVisibility(View.GONE);
                        holder.rightUnread.setVisibility(View.GONE);
                        holder.commandButton.setVisibility(View.VISIBLE);
                        holder.rightTextLayout.setVisibility(View.GONE);
                        messageClickListener = new MessageClickListener(messageAction, holder.commandButton, 1);
                        holder.commandButton.setOnClickListener(messageClickListener);
                        if (!isNullOrEmpty(messageAction)) {
                            if (messageAction.equals("close")) {
                                holder.rightBody.setText(R.string.chat_closed);
                                holder.commandButton.setText(R.string.chat_cmd_reopen);
                                holder.rightTypeIcon.setImageResource(R.drawable.chat_type_closed_right);
                            } else if (messageAction.equals("open")) {
                                holder.rightBody.setText(R.string.chat_reopened);
                                holder.commandButton.setVisibility(View.GONE);
                            } else if (messageAction.equals("request")) {
                                holder.rightBody.setText(R.string.chat_request_sent);
                                holder.commandButton.setVisibility(View.GONE);
                            } else if (messageAction.equals("report")) {
                                holder.rightBody.setText(R.string.chat_reported);
                                holder.commandButton.setText(R.string.chat_cmd_reopen);
                                holder.rightTypeIcon.setImageResource(R.drawable.chat_type_closed_right);
                            }
                        }
                        // The state flag decides the button at the end, overriding the earlier
                        // visibility choices. Only the newest command row keeps state 1, because
                        // resetMessageStates clears the others.
                        if (currentMessage.get("state") != null &&
                                Integer.parseInt(currentMessage.get("state").toString()) > 0) {
                            holder.commandButton.setVisibility(View.VISIBLE);
                        } else {
                            holder.commandButton.setVisibility(View.GONE);
                        }

                    } else {

                        // A media type not handled above shows the text layout, with the plain
                        // text, image, audio and card all hidden.
                        holder.rightTextLayout.setVisibility(View.VISIBLE);
                        holder.rightImage.setVisibility(View.GONE);

                        holder.rightReferLayout.setVisibility(View.GONE);
                        holder.referCard.setVisibility(View.GONE);
                        holder.rightAudioLayout.setVisibility(View.GONE);
                        holder.rightUnread.setVisibility(View.GONE);
                    }

                } else {// 纯文字消息

                    // Plain text. The text-only listener constructor stores nothing, and onClick
                    // has no case for the text views' ids.
                    holder.rightTextLayout.setVisibility(View.VISIBLE);
                    holder.rightPlainText.setVisibility(View.VISIBLE);
                    holder.rightImage.setVisibility(View.GONE);

                    holder.rightReferLayout.setVisibility(View.GONE);
                    holder.referCard.setVisibility(View.GONE);
                    holder.rightAudioLayout.setVisibility(View.GONE);
                    holder.rightUnread.setVisibility(View.GONE);
                    holder.rightPlainText.setText(currentMessage.get("body").toString());
                    messageClickListener = new MessageClickListener(holder.rightPlainText.getText().toString());
                    holder.rightPlainText.setOnClickListener(messageClickListener);
                }
            } else {// 对方类消息

                // Rows from anyone other than the current user use the left half. The "left" tag
                // makes playAudio restore the left-side idle icon.
                holder.leftAudioIcon.setTag("left");
                messageViews.set(position, holder.leftAudioIcon);

                holder.rightTextLayout.setVisibility(View.GONE);
                holder.rightReferLayout.setVisibility(View.GONE);

                holder.leftTextLayout.setVisibility(View.VISIBLE);
                holder.leftTypeIcon.setImageResource(R.drawable.chat_type_left);

                if (currentMessage.get("media") != null &&
                        !isNullOrEmpty(currentMessage.get("media").toString())) {// 为媒体消息

                    holder.leftPlainText.setVisibility(View.GONE);

                    messageXml = ComMethod.StringTOXml(currentMessage.get("media").toString());
                    rootElement = messageXml.getDocumentElement();
                    messageType = rootElement.getAttribute("type");
                    messageKind = rootElement.getAttribute("kind");
                    messageAction = rootElement.getAttribute("action");

                    if (messageType.equals("referer")) {

                        holder.leftReferLayout.setVisibility(View.VISIBLE);
                        holder.leftTextLayout.setVisibility(View.GONE);
                        holder.leftImage.setVisibility(View.GONE);
                        holder.leftAudioLayout.setVisibility(View.GONE);
                        holder.leftUnread.setVisibility(View.GONE);

                        String noteId = "";
                        if (rootElement.getElementsByTagName("id") != null && rootElement.getElementsByTagName("id").getLength() > 0) {
                            noteId = rootElement.getElementsByTagName("id").item(0).getTextContent();
                        }
                        String actuid = "";
                        String actuser = "";
                        if (rootElement.getElementsByTagName("actuid") != null && rootElement.getElementsByTagName("actuid").getLength() > 0) {
                            actuid = rootElement.getElementsByTagName("actuid").item(0).getTextContent();
                        }
                        if (rootElement.getElementsByTagName("actuser") != null && rootElement.getElementsByTagName("actuser").getLength() > 0) {
                            actuser = rootElement.getElementsByTagName("actuser").item(0).getTextContent();
                        }
                        // For kind "follower" there is no card. The body's first occurrence of
                        // actuser is colored and made clickable to open that user's notes. For
                        // example body "Ann followed you" with actuser "Ann" gets spans over 0..3.
                        if (messageKind.equals("follower")) {
                            holder.referCard.setVisibility(View.GONE);

                            String chatMediaBody = currentMessage.get("body").toString();

                            int atUserIndex = -1;
                            if (!isNullOrEmpty(actuser)) {
                                atUserIndex = chatMediaBody.indexOf(actuser);
                            }
                            Spanny spanny = new Spanny();
                            spanny.append(chatMediaBody);
                            if (atUserIndex > -1) {
                                spanny.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.action_blue)), atUserIndex, atUserIndex + actuser.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                                final String actorUid = actuid;
                                spanny.setSpan(new MyClickableSpan(R.color.action_blue, false, context) {
                                    @Override
                                    public void onClick(@NonNull View widget) {
                                        PrivateChatActivity.this.intent = new Intent(MessageAdapter.this.context, UserNoteActivity.class);
                                        PrivateChatActivity.this.intent.putExtra("uid", actorUid);
                                        PrivateChatActivity.this.startActivity(PrivateChatActivity.this.intent);
                                    }
                                }, atUserIndex, atUserIndex + actuser.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                                // LinkMovementMethod is what passes taps to the clickable span.
                                // The transparent highlight hides the pressed-state background.
                                holder.leftBody.setMovementMethod(LinkMovementMethod.getInstance());
                                holder.leftBody.setHighlightColor(ContextCompat.getColor(context, R.color.transparent));
                            }

                            holder.leftBody.setText(spanny);

                        } else {

                            holder.referCard.setVisibility(View.VISIBLE);

                            String chatMediaBody = currentMessage.get("body").toString();

                            int atUserIndex = -1;
                            Spanny spanny = new Spanny();

                            spanny.append(chatMediaBody);

                            // In other quoted rows, the actor name is linked only when the sender
                            // id is "1" or "2".
                            if (currentMessage.get("from_uid").equals("1") || currentMessage.get("from_uid").equals("2")) {
                                if (!isNullOrEmpty(actuser)) {
                                    atUserIndex = chatMediaBody.indexOf(actuser);
                                }
                                if (atUserIndex > -1) {
                                    spanny.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.action_blue)), atUserIndex, atUserIndex + actuser.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                                    final String actorUid = actuid;
                                    spanny.setSpan(new MyClickableSpan(R.color.action_blue, false, context) {
                                        @Override
                                        public void onClick(@NonNull View widget) {
                                            PrivateChatActivity.this.intent = new Intent(MessageAdapter.this.context, UserNoteActivity.class);
                                            PrivateChatActivity.this.intent.putExtra("uid", actorUid);
                                            PrivateChatActivity.this.startActivity(PrivateChatActivity.this.intent);
                                        }
                                    }, atUserIndex, atUserIndex + actuser.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                                    holder.leftBody.setMovementMethod(LinkMovementMethod.getInstance());
                                    holder.leftBody.setHighlightColor(ContextCompat.getColor(context, R.color.transparent));
                                }
                            }
                            holder.leftBody.setText(spanny);

                            String noteTag = "";
                            if (rootElement.getElementsByTagName("title") != null && rootElement.getElementsByTagName("title").getLength() > 0) {
                                noteTag = rootElement.getElementsByTagName("title").item(0).getTextContent();
                            }
                            holder.referTitle.setText("#" + noteTag);
                            if (messageKind.equals("item")) {
                                messageClickListener = new MessageClickListener(noteTag, 0, 1, messageKind);
                            } else {
                                messageClickListener = new MessageClickListener(noteId, 0, 1, messageKind);
                            }
                            holder.referCard.setOnClickListener(messageClickListener);
                            String title = "";
                            String content = "";
                            String date = "";

                            if (rootElement.getElementsByTagName("desc") != null && rootElement.getElementsByTagName("desc").getLength() > 0) {
                                title = rootElement.getElementsByTagName("desc").item(0).getTextContent();
                            }
                            if (rootElement.getElementsByTagName("content") != null && rootElement.getElementsByTagName("content").getLength() > 0) {
                                content = rootElement.getElementsByTagName("content").item(0).getTextContent();
                            }
                            if (rootElement.getElementsByTagName("posttime") != null && rootElement.getElementsByTagName("posttime").getLength() > 0) {
                                date = rootElement.getElementsByTagName("posttime").item(0).getTextContent();
                            }
                            if (!isNullOrEmpty(date)) {
                                Double tempDate = Double.parseDouble(date);
                                date = formatTime((tempDate == null) ? 0 : tempDate.longValue(), "yyyy-MM-dd");
                                postDate = date;
                            }

                            // On this side the description line shows content, and the date slot
                            // shows desc when present and the post date otherwise.
                            holder.referDesc.setVisibility(View.VISIBLE);
                            if (!isNullOrEmpty(content)) {
                                holder.referDesc.setText(content);
                            } else {
                                holder.referDesc.setText("");
                                holder.referDesc.setVisibility(View.GONE);
                            }
                            if (!isNullOrEmpty(title)) {
                                holder.referDate.setText(title);
                            } else {
                                holder.referDate.setText(postDate);
                            }

                        }

                    } else if (messageType.equals("image")) {
                        holder.leftTextLayout.setVisibility(View.VISIBLE);
                        holder.leftReferLayout.setVisibility(View.GONE);

                        holder.referCard.setVisibility(View.GONE);

                        holder.leftImage.setVisibility(View.VISIBLE);
                        holder.leftAudioLayout.setVisibility(View.GONE);
                        holder.leftUnread.setVisibility(View.GONE);
                        // Same sizing as the right side: a third of (screen width − 50 dp) wide,
                        // with height scaled by the scale attribute.
                        layoutParams = holder.leftImage.getLayoutParams();
                        int width = OneTimerApplication.screenWidth - dpToPx(context, 50);
                        layoutParams.width = width / 3;
                        if (rootElement.getAttribute("scale") == null || isNullOrEmpty(rootElement.getAttribute("scale")) || rootElement.getAttribute("scale").equals("null")) {
                            layoutParams.height = layoutParams.width * 1;
                        } else {
                            layoutParams.height = (int) (layoutParams.width * Double.parseDouble(rootElement.getAttribute("scale")));
                        }

                        holder.leftImage.setLayoutParams(layoutParams);

                        String imageThumbUrl = rootElement.getAttribute("thumb");
                        String imageUrl = rootElement.getAttribute("url");
                        if (isNullOrEmpty(imageThumbUrl) || imageThumbUrl.equals("null")) {
                            if (holder.leftImage.getTag() == null || !holder.leftImage.getTag().equals(imageUrl)) {
                                ImageLoader.getInstance().displayImage(imageUrl, holder.leftImage);
                                holder.leftImage.setTag(imageUrl);
                            }
                        } else {
                            if (holder.leftImage.getTag() == null || !holder.leftImage.getTag().equals(imageThumbUrl)) {
                                ImageLoader.getInstance().displayImage(imageThumbUrl, holder.leftImage);
                                holder.leftImage.setTag(imageThumbUrl);
                            }
                        }
                        messageClickListener = new MessageClickListener(imageUrl, 0, 0, "");
                        holder.leftImage.setOnClickListener(messageClickListener);

                    } else if (messageType.equals("audio")) {
                        holder.leftTextLayout.setVisibility(View.VISIBLE);
                        holder.leftReferLayout.setVisibility(View.GONE);

                        holder.referCard.setVisibility(View.GONE);
                        holder.leftImage.setVisibility(View.GONE);
                        holder.leftAudioLayout.setVisibility(View.VISIBLE);
                        if (currentMessage.get("viewed") != null &&
                                currentMessage.get("viewed").toString().equals("1"))
                            holder.leftUnread.setVisibility(View.GONE);
                        else holder.leftUnread.setVisibility(View.VISIBLE);
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.leftAudioLayout.getLayoutParams();
                        int mediaWidth = dpToPx(context, 60);
                        params.width = mediaWidth + dpToPx(context, Integer.parseInt(rootElement.getAttribute("duration")) * 10);
                        if (params.width > maxContentWidth) {
                            params.width = maxContentWidth;
                        }
                        holder.leftAudioLayout.setLayoutParams(params);
                        holder.leftDuration.setText(rootElement.getAttribute("duration") + "\'\'");
                        holder.leftAudioIcon.setImageResource(R.drawable.chat_voice_left);
                        messageClickListener = new MessageClickListener(rootElement.getAttribute("url"), currentMessage.get("media").toString(), position, holder.leftAudioIcon, holder.leftUnread);
                        holder.leftAudioLayout.setOnClickListener(messageClickListener);
                    } else if (messageType.equals("command")) {// 限制

                        // A command from the peer uses stateFlag 0. A close or report offers a
                        // reopen request, and a received request offers to agree.
                        holder.leftReferLayout.setVisibility(View.VISIBLE);

                        holder.referCard.setVisibility(View.GONE);
                        holder.leftImage.setVisibility(View.GONE);
                        holder.leftAudioLayout.setVisibility(View.GONE);
                        holder.leftUnread.setVisibility(View.GONE);
                        holder.commandButton.setVisibility(View.VISIBLE);
                        holder.leftTextLayout.setVisibility(View.GONE);
                        messageClickListener = new MessageClickListener(messageAction, holder.commandButton, 0);
                        holder.commandButton.setOnClickListener(messageClickListener);
                        if (!isNullOrEmpty(messageAction)) {
                            if (messageAction.equals("close")) {
                                holder.leftBody.setText(R.string.chat_closed);
                                holder.commandButton.setText(R.string.chat_cmd_request_open);
                                holder.leftTypeIcon.setImageResource(R.drawable.chat_type_closed_left);
                            } else if (messageAction.equals("open")) {
                                holder.leftBody.setText(R.string.chat_reopened);
                                holder.commandButton.setVisibility(View.GONE);
                                holder.leftTypeIcon.setImageResource(R.drawable.chat_type_open_left);
                            } else if (messageAction.equals("request")) {
                                holder.leftBody.setText(R.string.chat_request_received);
                                holder.leftTypeIcon.setImageResource(R.drawable.chat_type_open_left);
                                holder.commandButton.setText(R.string.chat_cmd_agree_open);
                            } else if (messageAction.equals("report")) {
                                holder.leftBody.setText(R.string.chat_closed);
                                holder.commandButton.setText(R.string.chat_cmd_request_open);
                            }
                        }
                        // As on the right side, the state flag decides whether the button shows at
                        // all.
                        if (currentMessage.get("state") != null &&
                                Integer.parseInt(currentMessage.get("state").toString()) > 0) {
                            holder.commandButton.setVisibility(View.VISIBLE);
                        } else {
                            holder.commandButton.setVisibility(View.GONE);
                        }

                    } else {
                        holder.leftTextLayout.setVisibility(View.VISIBLE);

                        holder.leftReferLayout.setVisibility(View.GONE);
                        holder.referCard.setVisibility(View.GONE);

                        holder.leftImage.setVisibility(View.GONE);

                        holder.leftAudioLayout.setVisibility(View.GONE);
                        holder.leftUnread.setVisibility(View.GONE);

                    }
                } else {// 纯文字消息

                    holder.leftTextLayout.setVisibility(View.VISIBLE);
                    holder.leftReferLayout.setVisibility(View.GONE);
                    holder.referCard.setVisibility(View.GONE);

                    holder.leftImage.setVisibility(View.GONE);

                    holder.leftPlainText.setVisibility(View.VISIBLE);
                    holder.leftAudioLayout.setVisibility(View.GONE);
                    holder.leftUnread.setVisibility(View.GONE);

                    holder.leftPlainText.setText(currentMessage.get("body").toString());

                    messageClickListener = new MessageClickListener(holder.leftPlainText.getText().toString());
                    holder.leftPlainText.setOnClickListener(messageClickListener);
                }
            }

            return convertView;
        }

        /**
         * One click listener class serves image, audio, quoted-card and command views, each set up
         * by its own constructor. onClick switches on the id of the clicked view, and clickedId
         * later picks which side's icon resources to use.
         */
        class MessageClickListener implements View.OnClickListener {

            private String noteTag, noteId, imageUrl, audioUrl, localPath;
            private int messageIndex;
            private ImageView iconView;
            private View unreadView;
            private Double scale;
            private String actionName = "";//命令名称
            /**
             * Chooses the reply command in onClick: 1 means the current user sent the command and
             * 0 means the peer did.
             */
            private int stateFlag = 0;//1-自己发送的命令，0-对方发送的命令
            AnimationDrawable animation;//音频播放里面的动画

            private File localFile;
            private String mediaXml;
            private String mediaType = "";

            private int clickedId;// 被点击的View的id

            List<String> thumbs = new ArrayList<>();

            /**
             * Audio constructor: the clip URL, the row's media XML used as the database key, the
             * row position, and the icon and unread views to update.
             */
            public MessageClickListener(String mediaString, String mediaPlainString, int messageIndex, ImageView iconView, View unreadView) {
                this.audioUrl = mediaString;
                this.mediaXml = mediaPlainString;
                this.messageIndex = messageIndex;
                this.iconView = iconView;
                this.unreadView = unreadView;
            }

            /**
             * kind 0 stores target as an image URL. Otherwise mediaType "item" stores it as a tag
             * name and any other type as a note id.
             */
            public MessageClickListener(String target, double scale, int kind, String mediaType) {
                this.mediaType = mediaType;
                this.scale = scale;
                if (kind == 0) {
                    imageUrl = target;
                } else {
                    if (this.mediaType.equals("item"))
                        noteTag = target;
                    else
                        noteId = target;
                }
            }

            public MessageClickListener(String text) {
            }

            /**
             * Command constructor. Only the action name and the sender flag are kept.
             */
            public MessageClickListener(String messageAction, TextView commandButton, int i) {
                actionName = messageAction;
                stateFlag = i;
            }

            // 播放音频
            private void playAudio(String audioUrl, int messageIndex) {
                if (mediaPlayer == null) return; // released in onDestroy
                if (!isNullOrEmpty(playingPath) && playingPath.equals(audioUrl)) {// 同一音频：暂停或继续播放
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {// 停止
                        mediaPlayer.pause();

                        // The icon is chosen by which audio layout was clicked, so a right-side
                        // bubble always gets the right-side drawable.
                        if (clickedId == R.id.right_audio_layout) {
                            iconView.setImageResource(R.drawable.chat_voice_right);
                        } else {
                            iconView.setImageResource(R.drawable.chat_voice_left);
                        }
                    } else {// 开始播放，并把图标切换成动画形式

                        if (clickedId == R.id.right_audio_layout) {
                            iconView.setImageResource(R.drawable.chat_voice_playing_right);
                        } else {
                            iconView.setImageResource(R.drawable.chat_voice_playing_left);
                        }

                        // 继续
                        mediaPlayer.start();
                        // The playing drawable must be an AnimationDrawable for this cast.
                        // Starting the animation is posted to the icon's queue through
                        // AudioStartTask.
                        animation = (AnimationDrawable) iconView.getDrawable();
                        iconView.post(new AudioStartTask(this));

                    }

                } else {
                    playingPath = audioUrl;
                    currentAudioIndex = messageIndex;//记录开始播放的消息位置
                    // Relies on each registered icon carrying the "right" or "left" tag set in
                    // getView. Null entries for rows not yet drawn are skipped.
                    for (int i = 0; i < messageViews.size(); i++) {
                        ImageView temp = messageViews.get(i);
                        if (i != currentAudioIndex && temp != null) {
                            if (temp.getTag().equals("right")) {
                                temp.setImageResource(R.drawable.chat_voice_right);
                            } else {
                                temp.setImageResource(R.drawable.chat_voice_left);
                            }
                        }
                    }

                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {// 停止

                        mediaPlayer.pause();
                    }

                    if (clickedId == R.id.right_audio_layout) {
                        iconView.setImageResource(R.drawable.chat_voice_playing_right);
                    } else {
                        iconView.setImageResource(R.drawable.chat_voice_playing_left);
                    }

                    try {
                        // reset returns the player to its idle state, which setDataSource needs
                        // after any earlier clip.
                        mediaPlayer.reset();
                        mediaPlayer.setDataSource(playingPath);
                        mediaPlayer.setOnPreparedListener(new PLOnPreparedListener() {
                            @Override
                            public void onPrepared(int preparedTime) {
                                // 开始
                                mediaPlayer.start();
                            }
                        });
                        mediaPlayer.prepareAsync();
                        animation = (AnimationDrawable) iconView.getDrawable();
                        iconView.post(new AudioStartTask(this));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }

            }

            @Override
            public void onClick(View v) {
                // Recorded first because playAudio and the completion listener read it to pick
                // icon resources.
                clickedId = v.getId();
                switch (clickedId) {

                    // Both sides' cards use this id. A click needs a connection, and only kind
                    // "note" with an id or kind "item" with a tag opens a screen.
                    case R.id.left_refer_card:
                        if (ComMethod.isNetworkConnected(context)) {
                            if (!isNullOrEmpty(noteId)) {
                                if (mediaType.equals("note")) {
                                    intent = new Intent(PrivateChatActivity.this, ItemNoteInfoActivity.class);
                                    intent.putExtra("nid", noteId);
                                    startActivity(intent);
                                }
                            } else if (!isNullOrEmpty(noteTag) && mediaType.equals("item")) {
                                intent = new Intent(PrivateChatActivity.this, ItemActivity.class);
                                intent.putExtra("tag_name", noteTag);
                                startActivity(intent);
                            }
                        }
                        break;
                    case R.id.right_image:
                    case R.id.left_image:
                        if (!isNullOrEmpty(imageUrl)) {
                            // Opens the viewer with a single photo whose photo and thumb are both
                            // the full URL.
                            ArrayList<NotePhoto> images = new ArrayList<>();
                            NotePhoto tempNotePhoto = new NotePhoto();
                            tempNotePhoto.photo = imageUrl;
                            tempNotePhoto.thumb = imageUrl;
                            images.add(tempNotePhoto);
                            intent = new Intent(context, FullPhotoActivity.class);
                            intent.putParcelableArrayListExtra("data", images);
                            intent.putExtra("position", 0);
                            intent.putExtra("scale", scale);
                            startActivity(intent);
                        }
                        break;

                    case R.id.right_audio_layout:
                    case R.id.left_audio_layout:

                        // Marks the row viewed in the local store by matching its media XML.
                        // Identical XML in several rows would mark all of them.
                        if (!isNullOrEmpty(mediaXml)) {
                            currentMessage = new HashMap<>();
                            currentMessage.put("media", mediaXml);
                            currentMessage.put("viewed", 1);
                            DBSqliteManager.getCurrentSqlite(context).update(SQLiteData.MsgData(), currentMessage, "media");
                        }

                        if (mediaPlayer == null) {
                            mediaPlayer = new PLMediaPlayer(context);
                        }

                        if (mediaPlayer != null) {
                            // The completion listener is replaced on every tap, so it restores the
                            // icon, index and unread dot of the row tapped last.
                            mediaPlayer.setOnCompletionListener(new PLOnCompletionListener() {
                                @Override
                                public void onCompletion() {
                                    if (animation != null)
                                        animation.stop();
                                    if (clickedId == R.id.right_audio_layout) {
                                        iconView.setImageResource(R.drawable.chat_voice_right);
                                    } else {
                                        iconView.setImageResource(R.drawable.chat_voice_left);
                                    }
                                    // The in-memory row is updated as well, so a redraw hides the
                                    // unread dot without reloading from the database.
                                    messages.get(messageIndex).put("viewed", 1);
                                    unreadView.setVisibility(View.GONE);
                                }
                            });

                            if (isNullOrEmpty(chatDirPath))
                                ensureChatDir();

                            // The cache file name is the hex MD5 of the clip URL plus ".mp3". The
                            // same URL always maps to the same file, so each clip is downloaded
                            // only once.
                            localPath = chatDirPath + ComMethod.bytesToHexString(ComMethod.getMd5(audioUrl)) + ".mp3";
                            localFile = new File(localPath);// 打开本地资源文件
                            if (localFile.exists()) {// 存在文件，则直接播放
                                playAudio(localPath, messageIndex);
                            } else {// 下载文件
                                // A missing file is downloaded to localPath and played when it
                                // completes. Download errors and progress are ignored.
                                com.liulishuo.filedownloader.BaseDownloadTask task = com.liulishuo.filedownloader.FileDownloader.getImpl().create(audioUrl);
                                com.liulishuo.filedownloader.DownloadTask downloadTask = (com.liulishuo.filedownloader.DownloadTask) task;
                                downloadTask.setPath(localPath);
                                downloadTask.setListener(new com.liulishuo.filedownloader.FileDownloadListener() {
                                    @Override
                                    protected void completed(com.liulishuo.filedownloader.BaseDownloadTask task) {
                                        playAudio(localPath, messageIndex);
                                    }

                                    @Override
                                    protected void error(com.liulishuo.filedownloader.BaseDownloadTask task, Throwable e) {
                                    }

                                    @Override
                                    protected void paused(com.liulishuo.filedownloader.BaseDownloadTask task, int soFarBytes, int totalBytes) {
                                    }

                                    @Override
                                    protected void pending(com.liulishuo.filedownloader.BaseDownloadTask task, int soFarBytes, int totalBytes) {
                                    }

                                    @Override
                                    protected void progress(com.liulishuo.filedownloader.BaseDownloadTask task, int soFarBytes, int totalBytes) {
                                    }

                                    @Override
                                    protected void warn(com.liulishuo.filedownloader.BaseDownloadTask task) {
                                    }
                                });

                                downloadTask.start();// 开始下载音频

                            }
                        }

                        break;

                    case R.id.command_button:

                        // Reply command mapping. For your own command, close or report gives open
                        // and request gives request. For the peer's command, close or report gives
                        // request and request gives open. Any other action gives an empty command
                        // and nothing happens.
                        String displayMessage = "";
                        String command = "request";
                        if (stateFlag > 0) {
                            if (actionName.equals("close")) {// 发送reopen
                                displayMessage = getString(R.string.chat_reopened);
                                command = "open";
                            } else if (actionName.equals("report")) {// 发送reopen
                                displayMessage = getString(R.string.chat_reopened);
                                command = "open";
                            } else if (actionName.equals("request")) {// 发送request reopen
                                displayMessage = getString(R.string.chat_request_sent);
                                command = "request";
                            } else {
                                command = "";
                            }
                        } else {
                            if (actionName.equals("close")) {// 发送request reopen
                                displayMessage = getString(R.string.chat_request_sent);
                                command = "request";
                            } else if (actionName.equals("request")) {// 发送reopen
                                displayMessage = getString(R.string.chat_reopened);
                                command = "open";
                            } else if (actionName.equals("report")) {// 发送request reopen
                                displayMessage = getString(R.string.chat_request_sent);
                                command = "request";
                            } else {
                                command = "";
                            }
                        }

                        if (!isNullOrEmpty(command)) {
                            Long currentTime = System.currentTimeMillis();
                            // Here the thread is reused whenever the clock lies within 18000 ms
                            // after lastThreadTime, even if lastThreadId is empty.
                            if (currentTime <= lastThreadTime || currentTime > lastThreadTime + 18000L) {
                                threadId = ComMethod.getMyUUID();
                                lastThreadId = threadId;
                                lastThreadTime = currentTime;
                            } else {
                                threadId = lastThreadId;
                            }

                            if (currentUser != null && currentUser.logined()) {
                                // toUserId holds the current user's id and is used as the sender
                                // of the command row.
                                String toUserId = currentUser.getUser_id();
                                if (ComMethod.isNetworkConnected(PrivateChatActivity.this)) {// 网络状态正常
                                    if (xmppConnection.isAuthenticated()) {

                                        // 重置命令状态(数据库)
                                        currentMessage = new HashMap<>();
                                        // Clears the state flag for this pair's rows in the
                                        // database, then in memory, so the new command is the only
                                        // one with a button.
                                        currentMessage.put("state", 0);
                                        DBSqliteManager.getCurrentSqlite(context).UpdateMsg(currentMessage, SQLiteData.MsgData(), "from_uid", "to_uid", toUserId, peerUserId);
                                        resetMessageStates();

                                        mediaXml = "<media xmlns='jabber:client:onetimer' type='command' action='" + command
                                                + "'></media>";

                                        currentMessage = new HashMap<>();
                                        currentMessage.put("from_uid", toUserId);
                                        currentMessage.put("to_uid", peerUserId);
                                        currentMessage.put("thread", threadId);
                                        currentMessage.put("body", displayMessage);
                                        currentMessage.put("media", mediaXml);
                                        currentMessage.put("timeline", currentTime);
                                        // An "open" command carries no state and so shows no
                                        // button. Every other command gets state 1.
                                        if (!command.equals("open"))
                                            currentMessage.put("state", 1);
                                        DBSqliteManager.getCurrentSqlite(context).insert(currentMessage, SQLiteData.MsgData());

                                        messages.add(currentMessage);
                                        messageViews.add(null);
                                        msgExtension = new MsgExtension();
                                        msgExtension.media = mediaXml;
                                        xmppConnection.sendMessage(peerUserId, displayMessage, threadId, msgExtension);
                                        contactManager.editContact(PrivateChatActivity.this, peerUserId, displayMessage, currentTime, "send");//发送消息后，更新联系人数据
                                        reportSendStatus();
                                    }
                                    // These steps run even when XMPP is not authenticated. open
                                    // asks the server to unblock, and any other command hides the
                                    // input bar.
                                    if (command.equals("open")) {
                                        setBlockState(0);
                                    } else {
                                        inputBar.setVisibility(View.GONE);
                                    }
                                    messageInput.setText("");
                                    messageAdapter.notifyDataSetChanged();
                                } else {
                                    ComMethod.setAlert(PrivateChatActivity.this, getString(R.string.network_unavailable), R.color.alert_red);
                                }
                            }
                        }
                        break;

                }

            }
        }

        /**
         * Holds every view of chat_message_item. The card views use left-side ids but are shown
         * for both sides.
         */
        protected class MessageHolder {
            private TextView timeHeader;
            private RelativeLayout rightReferLayout, leftReferLayout;
            private ImageView rightTypeIcon, leftTypeIcon;
            private TextView rightBody, leftBody;
            private LinearLayout referCard;
            private TextView referTitle, referDesc, referDate;
            private RelativeLayout rightTextLayout, leftTextLayout;
            private TextView rightPlainText, leftPlainText;
            private ImageView rightImage, leftImage;
            private RelativeLayout rightAudioLayout, leftAudioLayout;
            private TextView rightDuration, leftDuration;
            private ImageView rightAudioIcon, leftAudioIcon;
            private View rightUnread, leftUnread;
            private TextView commandButton;

            public MessageHolder(View itemView) {
                timeHeader = (TextView) itemView.findViewById(R.id.time_header);

                rightReferLayout = (RelativeLayout) itemView.findViewById(R.id.right_refer_layout);
                rightTypeIcon = (ImageView) itemView.findViewById(R.id.right_type_icon);
                rightBody = (TextView) itemView.findViewById(R.id.right_body);

                leftReferLayout = (RelativeLayout) itemView.findViewById(R.id.left_refer_layout);
                leftTypeIcon = (ImageView) itemView.findViewById(R.id.left_type_icon);
                leftBody = (TextView) itemView.findViewById(R.id.left_body);

                referCard = (LinearLayout) itemView.findViewById(R.id.left_refer_card);
                referTitle = (TextView) itemView.findViewById(R.id.left_title);
                referDesc = (TextView) itemView.findViewById(R.id.left_desc);
                referDate = (TextView) itemView.findViewById(R.id.left_date);

                rightTextLayout = (RelativeLayout) itemView.findViewById(R.id.right_text_layout);
                rightPlainText = (TextView) itemView.findViewById(R.id.right_text);
                rightImage = (ImageView) itemView.findViewById(R.id.right_image);

                leftTextLayout = (RelativeLayout) itemView.findViewById(R.id.left_text_layout);
                leftPlainText = (TextView) itemView.findViewById(R.id.left_text);
                leftImage = (ImageView) itemView.findViewById(R.id.left_image);

                rightAudioLayout = (RelativeLayout) itemView.findViewById(R.id.right_audio_layout);
                rightDuration = (TextView) itemView.findViewById(R.id.right_duration);
                rightAudioIcon = (ImageView) itemView.findViewById(R.id.right_audio_icon);
                rightUnread = itemView.findViewById(R.id.right_unread);

                leftAudioLayout = (RelativeLayout) itemView.findViewById(R.id.left_audio_layout);
                leftDuration = (TextView) itemView.findViewById(R.id.left_duration);
                leftAudioIcon = (ImageView) itemView.findViewById(R.id.left_audio_icon);
                leftUnread = itemView.findViewById(R.id.left_unread);
                commandButton = (TextView) itemView.findViewById(R.id.command_button);
            }
        }

    }

    /**
     * 取消对方聊天
     *
     * @param flag 0-恢复，1-block
     */
    private void setBlockState(int flag) {
        // Posts the block flag for the peer to chat_block_set, 0 to unblock and 1 to block. Only a
        // code 0 reply changes isBlocked, and a block also records the peer as requesterId.
        // Failures leave the state unchanged. It does nothing without a logged-in user.
        if (currentUser != null && currentUser.logined()) {
            okhttp3.FormBody.Builder formBody = new okhttp3.FormBody.Builder();
            formBody.add("user_id", currentUser.getUser_id());
            formBody.add("access_token", currentUser.getAccess_token());
            formBody.add("block_uid", peerUserId);
            formBody.add("flag", String.valueOf(flag));
            requestBody = formBody.build();

            okhttp3.Request.Builder urlReqBuilder = new okhttp3.Request.Builder();
            urlReqBuilder.url(Api.getURLForApi("chat_block_set"));
            urlReqBuilder.post(requestBody);//使用POST
            httpRequest = urlReqBuilder.build();
            okhttp3.Call call = OKHttpClientFactory.getAsyncHttpClient().newCall(httpRequest);

            call.enqueue(new HttpResponseCallback(new ResultCallback() {
                @Override
                public void onReqFailed(Object errString) {
                }

                @Override
                public void onReqSuccess(Object result) {
                    String json = (String) result;
                    JSONResult blockResult = isNullOrEmpty(json) ? null : JSONCommonResult.fromJsonString(json);
                    if (blockResult == null || blockResult.code != 0)
                        return;
                    if (flag == 0) {
                        isBlocked = false;
                    } else {
                        isBlocked = true;
                        requesterId = peerUserId;
                    }
                    // Redraws the input bar from the new isBlocked value without queueing a quoted
                    // note.
                    updateInputBar(0);
                }

            }));
        }

    }

    /**
     * 打开相机
     */
    private void openCamera() {
        // Needs mounted external storage, and shows an alert otherwise. The capture target is
        // cameraTest.jpg under Constants.StoragePath, reached through a MediaStore URI on Q and
        // later, a FileProvider URI when CheckVersion passes below Q, or a plain file URI
        // otherwise.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File imagePath = new File(Constants.StoragePath);
            if (!imagePath.exists()) {
                imagePath.mkdirs();
            }
            File file_temp = new File(imagePath, "cameraTest.jpg");
            Intent intent;
            if(ComMethod.CheckVersion()){
                Uri uri;
                if(isAndroidQ){
                    uri = ComMethod.createImageUri(this);
                }else {
                    uri = FileProvider.getUriForFile(PrivateChatActivity.this, "com.zalnera.onetimer.activity.fileprovider", file_temp);
                }
                intent = new Intent("android.media.action.IMAGE_CAPTURE");
                // The grant flags let the camera app read and write the content URI it is given.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                imageUri = uri;
            }else {
                intent = new Intent("android.media.action.IMAGE_CAPTURE");
                Uri uri = Uri.fromFile(file_temp);
                imageUri = uri;
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            // The result comes back to onActivityResult under cameraRequestCode 1.
            startActivityForResult(intent, cameraRequestCode);
        } else {
            ComMethod.setAlert(PrivateChatActivity.this, "未找到SD卡", R.color.alert_red);
        }
    }

    /**
     * 查询双方是否已互动
     */
    private void checkReplyStatus() {
        // Asks chat_reply_check whether both sides have messaged. Only when both r_count and
        // s_count parse above 0 is is_reply stored and replyStatus set to 1. For example "2" and
        // "1" set it, while "0" and "3" leave it unchanged.
        okhttp3.FormBody.Builder formBody = new okhttp3.FormBody.Builder();
        formBody.add("user_id", currentUser.getUser_id());
        formBody.add("access_token", currentUser.getAccess_token());
        formBody.add("uid", peerUserId);
        requestBody = formBody.build();

        okhttp3.Request.Builder urlReqBuilder = new okhttp3.Request.Builder();
        urlReqBuilder.url(Api.getURLForApi("chat_reply_check"));
        urlReqBuilder.post(requestBody);
        httpRequest = urlReqBuilder.build();
        okhttp3.Call call = OKHttpClientFactory.getAsyncHttpClient().newCall(httpRequest);

        call.enqueue(new HttpResponseCallback(new ResultCallback() {

            @Override
            public void onReqFailed(Object errString) {
            }

            @Override
            public void onReqSuccess(Object result) {
                String json = (String) result;
                if (!isNullOrEmpty(json)) {
                    if (!isNullOrEmpty(json)) {
                        try {
                            Type jsonType = new ChatReplyResultType(this).getType();
                            Gson gson = new Gson();
                            JSONResult userResult = gson.fromJson(json, jsonType);
                            if (userResult != null && userResult.code == 0) {
                                Object tempReply = userResult.data;
                                if (tempReply != null) {
                                    chatReply = (ChatReply) tempReply;
                                    if (!isNullOrEmpty(chatReply.r_count) && !isNullOrEmpty(chatReply.s_count) &&
                                            Integer.parseInt(chatReply.r_count) > 0 && Integer.parseInt(chatReply.s_count) > 0) {
                                        SharedPreferences.Editor editor = chatPrefs.edit();
                                        editor.putInt("is_reply", 1);
                                        editor.apply();
                                        replyStatus = 1;
                                    }
                                }
                            }
                        } catch (JsonParseException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

        }));
    }

    /**
     * 向服务器记录我方已发送消息
     */
    private void reportSendStatus() {
        // Runs only while both flags are 0, so after one successful call it sends no more
        // requests. A code 0 reply stores is_send, sets sendStatus and then checks for a reply.
        if (sendStatus == 0 && replyStatus == 0) {
            okhttp3.FormBody.Builder formBody = new okhttp3.FormBody.Builder();
            formBody.add("user_id", currentUser.getUser_id());
            formBody.add("access_token", currentUser.getAccess_token());
            formBody.add("uid", peerUserId);
            requestBody = formBody.build();

            okhttp3.Request.Builder urlReqBuilder = new okhttp3.Request.Builder();
            urlReqBuilder.url(Api.getURLForApi("chat_reply_set"));
            urlReqBuilder.post(requestBody);
            httpRequest = urlReqBuilder.build();
            okhttp3.Call call = OKHttpClientFactory.getAsyncHttpClient().newCall(httpRequest);

            call.enqueue(new HttpResponseCallback(new ResultCallback() {

                @Override
                public void onReqFailed(Object errString) {
                }

                @Override
                public void onReqSuccess(Object result) {
                    String json = (String) result;
                    if (!isNullOrEmpty(json)) {
                        JSONResult userResult = JSONCommonResult.fromJsonString(json);
                        if (userResult != null && userResult.code == 0) {
                            SharedPreferences.Editor editor = chatPrefs.edit();
                            editor.putInt("is_send", 1);
                            editor.apply();
                            sendStatus = 1;
                            checkReplyStatus();
                        }
                    }
                }

            }));
        }
    }

    /**
     * 更新聊天框
     *
     * @param updateFlag 大于0时添加引用消息
     */
    final void updateInputBar(int updateFlag) {
        // Hides the bar while blocked. Otherwise it shows the bar and, if no reply is known yet,
        // asks the server. An updateFlag above 0 queues a quoted-note message that appears at once
        // but is sent with the next outgoing message.
        if (isBlocked) {
            inputBar.setVisibility(View.GONE);
        } else {
            inputBar.setVisibility(View.VISIBLE);
            if (replyStatus == 0)
                checkReplyStatus();

            if (updateFlag > 0) {
                referBody = getString(R.string.chat_refer_note_body);
                // The note XML is built only for fromType 1. For other types mediaXml keeps
                // whatever value it last held.
                if (fromType == 1) {
                    mediaXml = new StringBuilder("<media xmlns='jabber:client:onetimer' type='referer' kind='note'> <title>")
                            .append(escapeXml(sharedNote.tag_name)).append("</title><content>")
                            .append(escapeXml(sharedNote.content)).append("</content><posttime>")
                            .append(escapeXml(sharedNote.post_time)).append("</posttime><id>")
                            .append(escapeXml(sharedNote.nid)).append("</id></").append("media").append(">").toString();
                }
                currentMessage = new HashMap<>();
                currentMessage.put("from_uid", currentUser.getUser_id());
                currentMessage.put("to_uid", peerUserId);
                currentMessage.put("thread", threadId);
                currentMessage.put("body", referBody);
                currentMessage.put("media", mediaXml);
                currentMessage.put("viewed", 1);
                // This timeline is only for display. sendPendingMessages stamps the real send
                // time.
                currentMessage.put("timeline", System.currentTimeMillis());
                pendingMessages.add(currentMessage);

                messages.add(currentMessage);
                messageViews.add(null);
                messageAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On a finger-down outside the focused input, the soft keyboard is hidden first. Other
        // events go to the window and then to onTouchEvent.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (ComMethod.isShouldHideInput(v, ev)) {
                ComMethod.hideSoftKeyBord(PrivateChatActivity.this, v);
            }
            return super.dispatchTouchEvent(ev);
        }
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only a successful camera result with mounted storage. On Q and later the content
        // URI is uploaded as it is. Earlier versions shrink the temp file, save it under a new
        // name and upload that instead.
        if (requestCode == cameraRequestCode && resultCode == RESULT_OK) {
            String uriStr;

            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

                photoFileName = System.currentTimeMillis() + ".jpg";
                if (isAndroidQ) {
                    uriStr = imageUri.toString();
                    uploadImage(uriStr);
                }else {
                    File bitmapFile = new File(Constants.StoragePath + "cameraTest.jpg");
                    if (bitmapFile.exists()) {

                        String fileName = bitmapFile.getAbsolutePath();
                        String widthHeight = ComMethod.getWidthHeight(fileName);
                        int screenWidth = 0;
                        int screenHeight = 0;
                        // Scales to fit 1600 on the longer side while keeping the ratio. For
                        // example 4000x3000 gives 1600x1200 and 3000x4000 gives 1200x1600, and an
                        // unknown size uses 1600x1600.
                        int screenMax = 1600;
                        screenWidth = Integer.valueOf(widthHeight.substring(0, widthHeight.indexOf(",")));
                        screenHeight = Integer.valueOf(widthHeight.substring(widthHeight.indexOf(",") + 1));
                        if (screenWidth > 0 && screenHeight > 0) {
                            if (screenWidth >= screenHeight) {
                                screenHeight = screenMax * screenHeight / screenWidth;
                                screenWidth = screenMax;
                            } else {
                                screenWidth = screenMax * screenWidth / screenHeight;
                                screenHeight = screenMax;
                            }
                        } else {
                            screenWidth = screenMax;
                            screenHeight = screenMax;
                        }

                        Bitmap bitmap = SampledBitmapLoader.getDefault().decodeSampledBitmap(fileName, screenWidth, screenHeight);
                        BitmapSaver.saveBitmap(Constants.StoragePath + photoFileName, bitmap, this);
                        // The saved copy is uploaded through its content URI, and then the camera
                        // temp file is deleted.
                        Uri imgContentUri = ComMethod.getImageContentUri(this, Constants.StoragePath + photoFileName);
                        uriStr = imgContentUri.toString();
                        uploadImage(uriStr);

                        if (bitmapFile.exists()) {
                            ComMethod.deleteFile(bitmapFile);
                        }
                    }
                }


            }
        }
    }

    @Override
    public void onBroadcastReceive(Context context, Intent intent) {
        // Reacts to local broadcasts. An incoming message refreshes the list when it comes from
        // the peer, and the more-screen actions send close, reopen, request or report commands.
        String action = intent.getAction();

        if (isNullOrEmpty(action)) return;

        switch (action) {
            case "action_reciver_message": // 收到消息
                // Adopting the received thread and timeline means a reply within 18 s joins the
                // peer's thread.
                lastThreadId = intent.getStringExtra("thread");
                lastThreadTime = intent.getLongExtra("timeline",0);
                String senderId = intent.getStringExtra("user_id");// 收到消息的用户id
                String command = intent.getStringExtra("action");
                // Messages from other users only update the thread fields, and the list is
                // reloaded only for the peer.
                if (senderId.equals(peerUserId)) {// 刷新消息

                    loadMessages();

                    // Checks for a reply only once we have sent something and no reply is known
                    // yet.
                    if (replyStatus == 0 && sendStatus > 0) {
                        checkReplyStatus();
                    }

                    if (!isNullOrEmpty(command)) {
                        if (command.equals("open")) {
                            isBlocked = false;
                        } else if (command.equals("close") || command.equals("report")) {
                            // A received close or report blocks input here and records the current
                            // user, or "0" when logged out, as requesterId. This controls the
                            // request flag passed to the more screen.
                            isBlocked = true;
                            currentUser = User.getCurrentUser();
                            if (currentUser != null && currentUser.logined()) {
                                requesterId = currentUser.user_id;
                            }else requesterId = "0";
                        }
                        updateInputBar(0);
                    }
                    // The peer's messages are marked read because the screen is showing them.
                    contactManager.editUnRead(PrivateChatActivity.this, peerUserId);
                    messageAdapter.notifyDataSetChanged();
                }

                break;

            case "action_more_close_chat": // 关闭
            case "action_more_reopen_chat": // 打开
            case "action_more_request_open_chat": // 请求打开
                // The three actions share this path, with the close values as defaults that the
                // checks below overwrite.
                String displayMessage = getString(R.string.chat_closed);
                String commandName = "close";
                Long currentTime = System.currentTimeMillis();
                if (currentTime <= lastThreadTime || currentTime > lastThreadTime + 18000L) {
                    lastThreadId = ComMethod.getMyUUID();
                    threadId = lastThreadId;
                    lastThreadTime = currentTime;
                } else {
                    threadId = lastThreadId;
                }
                if (intent.getAction().equals("action_more_close_chat")) {
                    displayMessage = getString(R.string.chat_closed);
                    commandName = "close";
                } else if (intent.getAction().equals("action_more_request_open_chat")) {
                    displayMessage = getString(R.string.chat_request_sent);
                    commandName = "request";
                } else if (intent.getAction().equals("action_more_reopen_chat")) {
                    displayMessage = getString(R.string.chat_reopened);
                    commandName = "open";
                }
                if (ComMethod.isNetworkConnected(PrivateChatActivity.this)) {// 网络状态正常

                    if (xmppConnection.isAuthenticated()) {

                        // 重置命令状态(数据库)
                        currentMessage = new HashMap<>();
                        currentMessage.put("state", 0);
                        // Clears the command state of every row in this pair, in the database and
                        // then in memory, before the new command row is added.
                        DBSqliteManager.getCurrentSqlite(PrivateChatActivity.this).UpdateMsg(currentMessage, SQLiteData.MsgData(), "from_uid", "to_uid", fromUserId, peerUserId);

                        resetMessageStates();

                        mediaXml = "<media xmlns='jabber:client:onetimer' type='command' action='" + commandName + "'></media>";

                        currentMessage = new HashMap<>();
                        currentMessage.put("from_uid", fromUserId);
                        currentMessage.put("to_uid", peerUserId);
                        currentMessage.put("thread", threadId);
                        currentMessage.put("body", displayMessage);
                        currentMessage.put("media", mediaXml);
                        currentMessage.put("timeline", currentTime);

                        if (!commandName.equals("open"))
                            currentMessage.put("state", 1);
                        DBSqliteManager.getCurrentSqlite(PrivateChatActivity.this).insert(currentMessage, SQLiteData.MsgData());

                        messages.add(currentMessage);
                        messageViews.add(null);
                        msgExtension = new MsgExtension();
                        msgExtension.media = mediaXml;
                        xmppConnection.sendMessage(peerUserId, displayMessage, threadId, msgExtension);
                        contactManager.editContact(PrivateChatActivity.this, peerUserId, displayMessage, currentTime, "send");//发送消息后，更新联系人数据
                        reportSendStatus();
                    }
                    // open unblocks and close blocks on the server, while request only hides the
                    // input bar. These run whether or not XMPP is authenticated.
                    if (commandName.equals("open")) {
                        setBlockState(0);
                    } else {
                        if (commandName.equals("close")) {
                            setBlockState(1);
                        }
                        inputBar.setVisibility(View.GONE);
                    }
                    messageInput.setText("");
                    messageAdapter.notifyDataSetChanged();
                } else {
                    ComMethod.setAlert(PrivateChatActivity.this, getString(R.string.network_unavailable), R.color.alert_red);
                }
                break;

            case "action_more_report_chat": // 举报

                // Report reuses currentTime and displayMessage declared in the case above, which
                // share the switch's scope.
                currentTime = System.currentTimeMillis();

                if (currentTime <= lastThreadTime || currentTime > lastThreadTime + 18000L) {
                    lastThreadId = ComMethod.getMyUUID();
                    threadId = lastThreadId;
                    lastThreadTime = currentTime;
                } else {
                    threadId = lastThreadId;
                }
                if (ComMethod.isNetworkConnected(PrivateChatActivity.this)) {// 网络状态正常
                    if (xmppConnection.isAuthenticated()) {

                        // 重置命令状态(数据库)
                        currentMessage = new HashMap<>();
                        currentMessage.put("state", 0);
                        DBSqliteManager.getCurrentSqlite(PrivateChatActivity.this).UpdateMsg(currentMessage, SQLiteData.MsgData(), "from_uid", "to_uid", fromUserId, peerUserId);

                        resetMessageStates();

                        mediaXml = "<media xmlns='jabber:client:onetimer' type='command' action='report'></media>";

                        displayMessage = getString(R.string.chat_reported);

                        currentMessage = new HashMap<>();
                        currentMessage.put("from_uid", fromUserId);
                        currentMessage.put("to_uid", peerUserId);
                        currentMessage.put("thread", threadId);
                        currentMessage.put("body", displayMessage);
                        currentMessage.put("media", mediaXml);
                        currentMessage.put("timeline", currentTime);

                        currentMessage.put("state", 1);
                        DBSqliteManager.getCurrentSqlite(PrivateChatActivity.this).insert(currentMessage, SQLiteData.MsgData());

                        messages.add(currentMessage);
                        messageViews.add(null);
                        msgExtension = new MsgExtension();
                        msgExtension.media = mediaXml;
                        // The local row and the contact keep the reported text, while the peer
                        // receives the closed text.
                        xmppConnection.sendMessage(peerUserId, getString(R.string.chat_closed), threadId, msgExtension);
                        contactManager.editContact(PrivateChatActivity.this, peerUserId, displayMessage, currentTime, "send");//发送消息后，更新联系人数据
                        reportSendStatus();
                    }

                    inputBar.setVisibility(View.GONE);
                    messageInput.setText("");
                    messageAdapter.notifyDataSetChanged();

                    // A report always ends by blocking the peer on the server.
                    setBlockState(1);

                } else {
                    ComMethod.setAlert(PrivateChatActivity.this, getString(R.string.network_unavailable), R.color.alert_red);
                }
                break;

        }

    }

    @Override
    protected void onDestroy() {
        // Marks the peer's messages read, removes the receiver registered in onCreate and releases
        // the player.
        super.onDestroy();
        if (contactManager != null)
            contactManager.editUnRead(PrivateChatActivity.this, peerUserId);

        // Each screen removes the receiver it registered in its own onCreate.
        if (broadcastReceiver != null && localBroadcastManager != null)
            localBroadcastManager.unregisterReceiver(broadcastReceiver);

        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request codes match the callers: 5 camera, 2 album, 4 recording. Only the first grant
        // result is checked.
        if (requestCode == 5) {// 拍照

            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                ComMethod.setAlert(PrivateChatActivity.this, "请在应用管理中打开半时相机访问权限！", R.color.alert_red);
            }

        } else if (requestCode == 2) {// 选取图片

            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                intent = new Intent(PrivateChatActivity.this, SelectPhotoActivity.class);
                intent.putExtra("type", 1);
                startActivity(intent);
            } else {
                ComMethod.setAlert(PrivateChatActivity.this, "请在应用管理中打开半时相机访问权限！", R.color.alert_red);
            }

        } else if (requestCode == 4) {// 录音
            // A denied recording permission leaves voicePermitted as it was.
            if (grantResults.length > 0) {

                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    voicePermitted = true;
                }
            }
        }
    }

    @Override
    protected void onResume() {
        // If photos were left in Constants.chat_photo_temp, for example after returning from the
        // picker, each one is uploaded. Login is called first when the connection check fails.
        super.onResume();

        if (currentUser != null && currentUser.logined()) {

            List<String> chat_photo_temp = Constants.chat_photo_temp;
            if (chat_photo_temp != null && chat_photo_temp.size() > 0) {
                if (!xmppConnection.checkConnection()) {
                    xmppConnection.login(PrivateChatActivity.this);
                }
                for (int i = 0; i < Constants.chat_photo_temp.size(); i++) {
                    uploadImage(Constants.chat_photo_temp.get(i));
                }
            }
        }
    }

    /**
     * Touch handler for the hold-to-talk label only. Each event checks the recording permission.
     * When CheckPerssion reports true the permissions are requested under code 4, and this event
     * records only if voicePermitted was already true.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (ComMethod.CheckVersion()) {
            //处理录音权限
            if (ComMethod.CheckPerssion(Manifest.permission.RECORD_AUDIO, PrivateChatActivity.this)) {
                ActivityCompat.requestPermissions(PrivateChatActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO}, 4);
            } else {
                voicePermitted = true;
            }
        } else {
            voicePermitted = true;
        }
        if (voicePermitted) {
            int action = event.getAction();
            // The hint follows the gesture: pressing shows release-to-send, and dragging above the
            // label's top edge (y < 0) shows release-to-cancel.
            if (action == MotionEvent.ACTION_DOWN) {
                voiceHint.setText(R.string.voice_release_to_send);
            } else if (action == MotionEvent.ACTION_UP) {
                voiceHint.setText(R.string.voice_hold_to_talk);
            } else if (action == MotionEvent.ACTION_MOVE) {
                if (event.getY() < 0) {
                    voiceHint.setText(R.string.voice_release_to_cancel);
                } else {
                    voiceHint.setText(R.string.voice_release_to_send);
                }
            }
            // Any playing clip is paused while recording.
            if (mediaPlayer != null && mediaPlayer.isPlaying())
                mediaPlayer.pause();

            messageAdapter.notifyDataSetChanged();

            ensureChatDir();

            // The MP3 target path is rebuilt on every touch event. AudioConvertTask uses the one
            // from the final event, for example <chatDir>/<peer>_chat_<millis>.mp3.
            audioPath = chatDirPath + peerUserId + "_chat_" + System.currentTimeMillis() + ".mp3";
            voiceRecorder.setCustomNamingFile(true, "chat/chat_audio");//聊天文件录音
            // The recorder reports a finished clip back through onVoiceRecordComplete on this
            // activity.
            voiceRecorder.onPressToSpeakBtnTouch(v, event, this);

        }
        // Returning true keeps the whole gesture on this label.
        return true;
    }

    @Override
    public void onVoiceRecordComplete(String voiceFilePath, int voiceTimeLength) {
        if (ComMethod.isNetworkConnected(PrivateChatActivity.this)) {
            // pcm转mp3
            new AudioConvertTask().execute(voiceFilePath, audioPath, String.valueOf(voiceTimeLength));
            // 正在转换的弹出框
            if (voicePopup == null) {
                LayoutInflater ll = getLayoutInflater();
                View v = ll.inflate(R.layout.popup_voice_converting, null);
                v.setAlpha(0.95F);
                voicePopup = new PopupWindow(v);
                voicePopup.setWidth(dpToPx(this, 120));
                voicePopup.setHeight(dpToPx(this, 120));

                ImageView recordingAnim = v.findViewById(R.id.recording_animation);
                AnimationDrawable recordingAnimation = (AnimationDrawable) recordingAnim.getDrawable();
                recordingAnim.post(new StartAnimationRunnable(this, recordingAnimation));

            }
            if (voicePopup != null && !voicePopup.isShowing()) {
                voicePopup.showAtLocation(backButton, Gravity.CENTER, 0, 0);
            }

        } else {
            ComMethod.setAlert(this, getString(R.string.network_unavailable), R.color.alert_red);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Each time the window regains focus while banned, the banned notice with the block-end
        // date is shown again.
        if (hasFocus) {
            if (isBanned) {
                Sneaker sneaker = Sneaker.with(PrivateChatActivity.this);
                sneaker.setTitle(getString(R.string.banned_title), R.color.white);
                sneaker.setMessage("该功能已被禁止到" + currentUser.getBlock_end(), R.color.white);
                sneaker.autoHide(true);
                sneaker.setIcon(R.drawable.icon_banned, R.color.white, false);
                sneaker.sneak(R.color.alert_red);
            }
        }
    }

    /**
     * 展示最近使用表情
     *
     */
    class RecentEmojiAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener,View.OnLongClickListener,View.OnTouchListener {

        /**
         * Shows up to seven recent emoji in one row. A tap appends the emoji to the input but,
         * unlike the main grid, does not change the recent order.
         */
        private Context context = PrivateChatActivity.this;

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return new RecentEmojiHolder(LayoutInflater.from(context).inflate(R.layout.chat_emoji_item, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
            RecentEmojiHolder holder = (RecentEmojiHolder) viewHolder;
            String[] objs = recentEmojis.get(i).split(":");
            holder.emojiText.setText(objs[0]);
            holder.emojiText.setTag(i);
            holder.emojiText.setOnClickListener(this);
            holder.emojiText.setOnLongClickListener(this);
            holder.emojiText.setOnTouchListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.emoji_text:
                    int tag = (int) v.getTag();
                    // Appends to the end of the text and moves the cursor to the end, as the main
                    // grid does.
                    String text = messageInput.getText().toString() + (recentEmojis.get(tag).split(":"))[0];
                    messageInput.setText(text);
                    messageInput.setSelection(text.length());
                    break;

            }
        }

        @Override
        public boolean onLongClick(View v) {
            switch (v.getId()) {
                case R.id.emoji_text:
                    int tag = (int) v.getTag();
                    String text = (recentEmojis.get(tag).split(":"))[0];
                    // 展示label
                    if (labelPopup == null) {
                        initLabelPopup(PrivateChatActivity.this);
                    }
                    if (labelPopup != null && !labelPopup.isShowing()) {
                        labelText.setText(text);
                        labelPopup.showAsDropDown(v, -dpToPx(context, 10), -dpToPx(context, 125));
                    }
                    break;

            }
            return true;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                if (labelPopup != null && labelPopup.isShowing())
                    labelPopup.dismiss();
            }
            return false;
        }

        @Override
        public int getItemCount() {
            // At most seven cells are shown. For example ten recent entries show only the first
            // seven.
            return (recentEmojis == null) ? 0 : (recentEmojis.size() > 7) ? 7 : recentEmojis.size();
        }

        private class RecentEmojiHolder extends RecyclerView.ViewHolder {

            private TextView emojiText;

            public RecentEmojiHolder(@NonNull View itemView) {
                super(itemView);
                emojiText = itemView.findViewById(R.id.emoji_text);
            }
        }
    }

    /**
     * 保存最近使用的表情
     */
    private void saveRecentEmojis() {
        // Rebuilds recentEmojis from emojiData by keeping the first 10 entries, dropping repeats
        // and saving the result back. For example "a,b,a,c" becomes "a,b,c". Because the cut
        // happens before de-duplication, fewer than 10 may remain. An empty emojiData leaves
        // recentEmojis unchanged.
        if (!isNullOrEmpty(emojiData)) {
            recentEmojis = new ArrayList<>(Arrays.asList(emojiData.split(",")));
            int maxLength = 10;
            if (recentEmojis.size() > maxLength) {
                List<String> newList = new ArrayList<>();
                for (int i = 0; i < maxLength; i++) {
                    newList.add(recentEmojis.get(i));
                }
                recentEmojis.clear();
                recentEmojis = newList;
            }
            if (recentEmojis != null && recentEmojis.size() > 0) {
                //去除重复
                for (int i = 0; i < recentEmojis.size(); i++) {
                    // j starts one past the end and is pre-decremented, so it scans from the last
                    // index down to i+1. Removing from the back keeps the lower indices valid.
                    for (int j = recentEmojis.size(); --j > i; ) {
                        if (recentEmojis.get(i).equals(recentEmojis.get(j))) {
                            recentEmojis.remove(j);
                        }
                    }
                }
                emojiData = "";
                for (int i = 0; i < recentEmojis.size(); i++) {
                    if (!isNullOrEmpty(emojiData))
                        emojiData += ",";
                    emojiData += recentEmojis.get(i);
                }
                SharedPreferences.Editor editor = emojiPrefs.edit();
                editor.putString("emojiData", emojiData);
                editor.apply();
                // The adapter exists only if recent emojis were present when onCreate ran.
                if (recentEmojiAdapter != null)
                    recentEmojiAdapter.notifyDataSetChanged();
            }

        }
    }

    /**
     * 展开或隐藏表情框
     */
    final void toggleEmojiPanel() {
        // Flips the panel. Opening hides the keyboard and shows the panel 10 ms later, which gives
        // the keyboard time to start closing. Closing hides the panel and shows the keyboard.
        if (emojiPanelShown) {
            emojiPanelShown = false;
        } else {
            emojiPanelShown = true;
        }
        if (emojiPanelShown) {
            emojiToggle.setImageResource(R.drawable.chat_icon_keyboard);

            ComMethod.hideSoftKeyBord(PrivateChatActivity.this, messageInput);

            Handler handler = new Handler(Looper.myLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    emojiPanel.setVisibility(View.VISIBLE);
                    // Send and delete are dimmed and disconnected when the input is empty at the
                    // moment the panel opens.
                    if (isNullOrEmpty(messageInput.getText().toString())) {
                        deleteButton.setAlpha(0.5f);
                        sendButton.setAlpha(0.5f);
                        sendButton.setOnClickListener(null);
                        deleteButton.setOnClickListener(null);
                    } else {
                        deleteButton.setAlpha(1f);
                        sendButton.setAlpha(1f);
                        sendButton.setOnClickListener(PrivateChatActivity.this);
                        deleteButton.setOnClickListener(PrivateChatActivity.this);
                    }
                }
            }, 10);
        } else {
            emojiToggle.setImageResource(R.drawable.chat_icon_emoji);
            emojiPanel.setVisibility(View.GONE);

            ComMethod.showSoftKeyBord(PrivateChatActivity.this, messageInput);
        }
    }

    /**
     * 转义写入媒体Xml的文本和属性值
     */
    private static String escapeXml(Object value) {
        // String.valueOf turns null into "null" before encoding. htmlEncode then escapes the
        // characters that would break the single-quoted XML attributes and text.
        return TextUtils.htmlEncode(String.valueOf(value));
    }

    /**
     * 确保消息媒体存放路径
     */
    private void ensureChatDir() {
        // 聊天文件存储路径（音频）
        chatDirPath = new StringBuilder().append(OneTimerApplication.audioPath).append(currentUser.user_id).append("/chat/").toString();
        chatDirFile = new File(chatDirPath);
        if (!chatDirFile.exists())
            chatDirFile.mkdirs();
    }

    /**
     * 初始化输入框等设置
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Reads the chat target from the intent, restores recent emoji and registers the broadcast
        // receiver. With a logged-in user it connects XMPP, checks the ban and block state, picks
        // the sender id for the query, loads the stored messages and scrolls to the newest row.
        // Without a login only an alert is shown.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_private_chat);

        fromType = getIntent().getIntExtra("from", 0);
        if (fromType == 1) {
            // A note share gives the peer and nickname, and postDate from the note's post_time,
            // with "0" and a default nickname when they are null.
            sharedNote = getIntent().getParcelableExtra("data");
            peerUserId = (sharedNote.uid == null) ? "0" : sharedNote.uid;
            peerNickname = (sharedNote.nickname == null) ? "用户" : sharedNote.nickname;
            postDate = formatTime((sharedNote.post_time == null) ? 0 : (long) Double.parseDouble(sharedNote.post_time), "yyyy-MM-dd");
            inputMode = 0;
        } else {
            peerUserId = getIntent().getStringExtra("user_id");
            peerNickname = getIntent().getStringExtra("nickname");
        }

        emojiPrefs = getSharedPreferences("emojiInfo", Context.MODE_PRIVATE);
        emojiData = emojiPrefs.getString("emojiData", "");
        // Loads recentEmojis from preferences before the emoji header below decides whether to
        // show the recent row.
        saveRecentEmojis();

        // Broadcast
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastReceiver = new OTBroadcastReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_reciver_message");
        intentFilter.addAction("action_more_reopen_chat");
        intentFilter.addAction("action_more_close_chat");
        intentFilter.addAction("action_more_report_chat");
        intentFilter.addAction("action_more_request_open_chat");
        // The actions registered here are the ones onBroadcastReceive handles. onDestroy
        // unregisters the receiver.
        localBroadcastManager.registerReceiver(broadcastReceiver, intentFilter);
        // Broadcast


        backButton = (Button) findViewById(R.id.top_left_button);
        rightButton = (Button) findViewById(R.id.top_right_button);
        rightButton.setVisibility(View.GONE);
        titleView = (TextView) findViewById(R.id.top_title);
        moreImage = (ImageView) findViewById(R.id.chat_more_image);
        moreImage.setVisibility(View.VISIBLE);

        messageListView = (ListView) findViewById(R.id.chat_listview);

        inputBar = (RelativeLayout) findViewById(R.id.inputbar);
        voiceToggle = (ImageView) findViewById(R.id.chat_voice_change);
        RelativeLayout voiceInput = findViewById(R.id.voice_wrapper);
        voiceHint = findViewById(R.id.chat_voice_hint);

        attachButton = findViewById(R.id.chat_add_image);
        LinearLayout normalInput = findViewById(R.id.normal_input);
        TextView tipView = (TextView) findViewById(R.id.service_endtime);
        TextView recordTipView = (TextView) findViewById(R.id.chat_renew);
        voiceRecorder = findViewById(R.id.voice_button);
        messageInput = (EditText) findViewById(R.id.chat_content_input);
        messageInput.setInputType(InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE);
        messageInput.setSingleLine(false);
        emojiToggle = (ImageView) findViewById(R.id.toggle_emoji);
        emojiPanel = (LinearLayout) findViewById(R.id.custom_emoji_panel);
        deleteButton = (TextView) findViewById(R.id.delete_button);
        sendButton = (TextView) findViewById(R.id.send_button);

        emojiHeader = (RelativeLayout) getLayoutInflater().inflate(R.layout.chat_emoji_header, placeholderList, false);
        recentEmojiLabel = emojiHeader.findViewById(R.id.recent_emoji_label);
        recentEmojiList = emojiHeader.findViewById(R.id.recent_emoji_list);

        emojiContainer = (SwipeRecyclerView) findViewById(R.id.emoji_container);

        placeholderList = (ListView) findViewById(R.id.placehoder_list);
        placeholderList.setVisibility(View.GONE);

        // The literal is split on commas into "emoji:label" entries that fill the emoji grid.
        if (!isNullOrEmpty("\ud83d\ude0a:\u5fae\u7b11,\ud83d\ude00:\u54c8\u54c8,\ud83d\ude37:\u751f\u75c5,\ud83d\ude02:\u7834\u6d95\u4e3a\u7b11,\ud83d\ude1d:\u5410\u820c,\ud83d\ude33:\u8138\u7ea2,\ud83d\ude0d:\u559c\u6b22,\ud83d\ude1a:\u4eb2\u543b,\ud83d\ude18:\u7231\u4f60,\ud83d\ude17:\u4eb2\u4e00\u53e3,\ud83d\ude0e:\u5f97\u610f,\ud83d\ude1c:\u7728\u773c,\ud83d\ude2c:\u5472\u7259,\ud83d\ude21:\u6485\u5634,\ud83d\ude15:\u50b2\u6162,\u2639\ufe0f:\u4e0d\u5f00\u5fc3,\ud83d\ude13:\u51b7\u6c57,\ud83e\udd2a:\u9b3c\u8138,\ud83e\udd2e:\u5455\u5410,\ud83d\ude2d:\u6d41\u6cea,\ud83d\ude31:\u6050\u60e7,\ud83d\ude1e:\u5931\u671b,\ud83d\ude14:\u5fe7\u4f24,\ud83d\ude24:\u6124\u6012,\ud83d\ude12:\u65e0\u8bed,\ud83d\ude34:\u56f0\u5026,\ud83e\udd2d:\u6342\u8138,\ud83c\udf49:\u897f\u74dc,\ud83c\udf7a:\u5564\u9152,\u2615\ufe0f:\u5496\u5561,\ud83d\udc37:\u732a\u5934,\ud83c\udf39:\u73ab\u7470,\ud83e\udd40:\u51cb\u8c22,\ud83d\udc44:\u5634\u5507,\u2764\ufe0f:\u7231\u5fc3,\ud83d\udc94:\u5fc3\u788e,\ud83c\udf82:\u751f\u65e5\u86cb\u7cd5,\ud83c\udf70:\u86cb\u7cd5,\ud83d\udca3:\u70b8\u5f39,\ud83d\udca9:\u4fbf\u4fbf,\ud83d\udc80:\u9ab7\u9ac5,\ud83c\udf1e:\u592a\u9633,\ud83c\udf19: \u6708\u4eae,\ud83d\udc4d:\u5f3a,\ud83d\udc4e:\u5f31,\u270c\ufe0f:\u80dc\u5229,\u270a:\u62f3\u5934,\ud83d\udc4c:OK,\ud83e\udd1d:\u63e1\u624b,\ud83d\udc4f:\u9f13\u638c,\ud83d\udc7b:\u9b3c\u9b42,\ud83d\ude4f:\u5408\u5341,\ud83d\udcaa:\u5f3a\u58ee,\ud83c\udfc6:\u5956\u676f,\ud83c\udf89:\u5e86\u795d,\ud83c\udf81:\u793c\u7269,\ud83e\udde7:\u7ea2\u5305"))
            emojiEntries = "\ud83d\ude0a:\u5fae\u7b11,\ud83d\ude00:\u54c8\u54c8,\ud83d\ude37:\u751f\u75c5,\ud83d\ude02:\u7834\u6d95\u4e3a\u7b11,\ud83d\ude1d:\u5410\u820c,\ud83d\ude33:\u8138\u7ea2,\ud83d\ude0d:\u559c\u6b22,\ud83d\ude1a:\u4eb2\u543b,\ud83d\ude18:\u7231\u4f60,\ud83d\ude17:\u4eb2\u4e00\u53e3,\ud83d\ude0e:\u5f97\u610f,\ud83d\ude1c:\u7728\u773c,\ud83d\ude2c:\u5472\u7259,\ud83d\ude21:\u6485\u5634,\ud83d\ude15:\u50b2\u6162,\u2639\ufe0f:\u4e0d\u5f00\u5fc3,\ud83d\ude13:\u51b7\u6c57,\ud83e\udd2a:\u9b3c\u8138,\ud83e\udd2e:\u5455\u5410,\ud83d\ude2d:\u6d41\u6cea,\ud83d\ude31:\u6050\u60e7,\ud83d\ude1e:\u5931\u671b,\ud83d\ude14:\u5fe7\u4f24,\ud83d\ude24:\u6124\u6012,\ud83d\ude12:\u65e0\u8bed,\ud83d\ude34:\u56f0\u5026,\ud83e\udd2d:\u6342\u8138,\ud83c\udf49:\u897f\u74dc,\ud83c\udf7a:\u5564\u9152,\u2615\ufe0f:\u5496\u5561,\ud83d\udc37:\u732a\u5934,\ud83c\udf39:\u73ab\u7470,\ud83e\udd40:\u51cb\u8c22,\ud83d\udc44:\u5634\u5507,\u2764\ufe0f:\u7231\u5fc3,\ud83d\udc94:\u5fc3\u788e,\ud83c\udf82:\u751f\u65e5\u86cb\u7cd5,\ud83c\udf70:\u86cb\u7cd5,\ud83d\udca3:\u70b8\u5f39,\ud83d\udca9:\u4fbf\u4fbf,\ud83d\udc80:\u9ab7\u9ac5,\ud83c\udf1e:\u592a\u9633,\ud83c\udf19: \u6708\u4eae,\ud83d\udc4d:\u5f3a,\ud83d\udc4e:\u5f31,\u270c\ufe0f:\u80dc\u5229,\u270a:\u62f3\u5934,\ud83d\udc4c:OK,\ud83e\udd1d:\u63e1\u624b,\ud83d\udc4f:\u9f13\u638c,\ud83d\udc7b:\u9b3c\u9b42,\ud83d\ude4f:\u5408\u5341,\ud83d\udcaa:\u5f3a\u58ee,\ud83c\udfc6:\u5956\u676f,\ud83c\udf89:\u5e86\u795d,\ud83c\udf81:\u793c\u7269,\ud83e\udde7:\u7ea2\u5305".split(",");

        emojiPanelAdapter = new EmojiPanelAdapter();
        emojiContainer.setLayoutManager(new LinearLayoutManager(PrivateChatActivity.this));
        // The header holding the recent row is added before the adapter is set, so it sits above
        // the grid page.
        emojiContainer.addHeaderView(emojiHeader);
        emojiContainer.setAdapter(emojiPanelAdapter);

        // The recent row is set up only if recent emojis exist now, so an emoji first used in this
        // session shows there only after the screen is opened again.
        if (recentEmojis != null && recentEmojis.size() > 0) {
            recentEmojiLabel.setVisibility(View.VISIBLE);
            recentEmojiList.setVisibility(View.VISIBLE);
            recentEmojiAdapter = new RecentEmojiAdapter();
            LinearLayoutManager layoutManager = new GridLayoutManager(this, 7);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recentEmojiList.setLayoutManager(layoutManager);
            recentEmojiList.setAdapter(recentEmojiAdapter);
        } else {
            recentEmojiLabel.setVisibility(View.GONE);
            recentEmojiList.setVisibility(View.GONE);
        }

        messageInput.setOnFocusChangeListener(new PrivateChatFocusListener(this));
        messageInput.addTextChangedListener(new PrivateChatTextWatcher(this));

        backButton.setOnClickListener(this);
        moreImage.setOnClickListener(this);

        voiceToggle.setOnClickListener(this);
        attachButton.setOnClickListener(this);
        emojiToggle.setOnClickListener(this);

        voiceHint.setOnTouchListener(this);
        // 设置语音输入框文字为加粗
        voiceHint.getPaint().setFakeBoldText(true);

        if (!isNullOrEmpty(peerNickname)) {
            titleView.setText(peerNickname);
        }

        // xmpp连接
        currentUser = User.getCurrentUser();
        xmppConnection = XmppConnection.getInstance();
        // Everything that needs the user's id runs only when logged in, including the adapter
        // setup.
        if (currentUser != null && currentUser.logined()) {
            if (!xmppConnection.checkConnection()) {
                xmppConnection.login(PrivateChatActivity.this);
            }

            // 设置阅读状态
            contactManager = ContactManager.getInstance();
            contactManager.editUnRead(PrivateChatActivity.this, peerUserId);

            messageInput.setOnKeyListener(new PrivateChatKeyListener(this));

            // Normal chats keep their reply and send flags in a preferences file per user pair,
            // named <user>_<peer>_chatInfo.
            if (fromType == 1 || fromType == 3) {
                // 获取是否已互动
                chatPrefs = getSharedPreferences(currentUser.getUser_id() + "_" + peerUserId + "_chatInfo", MODE_PRIVATE);
                replyStatus = chatPrefs.getInt("is_reply", 0);
                sendStatus = chatPrefs.getInt("is_send", 0);

                if (!isNullOrEmpty(currentUser.getBlock_end())) {
                    String parseTime = currentUser.getBlock_end();
                    long endTime = 0;
                    try {
                        // The block end is parsed as a yyyy-MM-dd date at local midnight.
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                        Date date = formatter.parse(parseTime);
                        endTime = date.getTime();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The user is banned while the parsed block-end day is at or after toUnixSeconds(now). A
                    // parse failure leaves endTime at 0, which does not ban.
                    long curTime = toUnixSeconds(System.currentTimeMillis());

                    if (endTime >= curTime) {
                        isBanned = true;
                        inputBar.setVisibility(View.GONE);
                    }
                }

                // 未被禁止时查询聊天是否被关闭
                if (!isBanned && currentUser.logined()) {
                    okhttp3.FormBody.Builder body = new okhttp3.FormBody.Builder();
                    body.add("user_id", currentUser.getUser_id());
                    body.add("access_token", currentUser.getAccess_token());
                    body.add("uid", peerUserId);
                    requestBody = body.build();

                    okhttp3.Request.Builder urlReqBuilder = new okhttp3.Request.Builder();
                    urlReqBuilder.url(Api.getURLForApi("chat_block_check"));
                    urlReqBuilder.post(requestBody);
                    httpRequest = urlReqBuilder.build();
                    okhttp3.Call call = OKHttpClientFactory.getAsyncHttpClient().newCall(httpRequest);

                    call.enqueue(new HttpResponseCallback(new PrivateChatReplyCallback(this)));
                }
            }

            // Types 2 and 4 read rows from sender "1" or "2" to the current user and hide input
            // and the more button. Any other type leaves fromUserId empty.
            if (fromType == 1 || fromType == 3) {
                fromUserId = currentUser.getUser_id();
            } else if (fromType == 2) {
                fromUserId = "1";
                peerUserId = currentUser.getUser_id();
                inputBar.setVisibility(View.GONE);
                moreImage.setVisibility(View.GONE);
            } else if (fromType == 4) {
                fromUserId = "2";
                peerUserId = currentUser.getUser_id();
                inputBar.setVisibility(View.GONE);
                moreImage.setVisibility(View.GONE);
            }

            // Must run after fromUserId and peerUserId are final, because the query uses both.
            loadMessages();

            messageAdapter = new MessageAdapter(this);
            messageListView.setAdapter(messageAdapter);
            // Scrolls to the newest row. An empty list passes -1.
            messageListView.setSelection(messages.size() - 1);
            messageListView.setOnScrollListener(new PrivateChatScrollListener(this));
        } else {
            ComMethod.setAlert(PrivateChatActivity.this, "请您先登录！", R.color.alert_red);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_left_button:
                finish();
                break;

            case R.id.chat_more_image:
                // While banned, the more button shows the banned notice instead of opening the
                // more screen.
                if (isBanned) {
                    Sneaker sneaker = Sneaker.with(PrivateChatActivity.this);
                    sneaker.setTitle(getString(R.string.banned_title), R.color.white);
                    sneaker.setMessage("该功能已被禁止到" + currentUser.getBlock_end(), R.color.white);
                    sneaker.autoHide(true);
                    sneaker.setIcon(R.drawable.icon_banned, R.color.white, false);
                    sneaker.sneak(R.color.alert_red);
                } else {
                    intent = new Intent(this, InteractiveActivity.class);
                    intent.putExtra("type", "chat_more");
                    intent.putExtra("act", 18);
                    intent.putExtra("is_close", isBlocked);
                    // The more screen is told whether the current user is the side that closed the
                    // chat, whether the chat is closed, and whether both sides have interacted.
                    boolean isRequester = !isNullOrEmpty(requesterId) && (requesterId.equals(currentUser.user_id));
                    intent.putExtra("request", isRequester);
                    intent.putExtra("is_interact", replyStatus > 0);
                    intent.putExtra("user_id", peerUserId);
                    startActivity(intent);
                }
                break;

            case R.id.chat_voice_change:
                // 切换成语音输入按钮
                if (inputMode == 0) {
                    inputMode = 1;// 切换成语音模式
                    voiceToggle.setImageResource(R.drawable.chat_icon_keyboard);
                    voiceHint.setVisibility(View.VISIBLE);
                    messageInput.setVisibility(View.GONE);
                    ComMethod.hideSoftKeyBord(PrivateChatActivity.this, messageInput);
                } else {
                    inputMode = 0;// 切换成文字模式
                    voiceToggle.setImageResource(R.drawable.chat_icon_voice);
                    voiceHint.setVisibility(View.GONE);
                    messageInput.setVisibility(View.VISIBLE);
                }
                emojiToggle.setImageResource(R.drawable.chat_icon_emoji);
                emojiPanel.setVisibility(View.GONE);
                break;


            case R.id.delete_button:
                String text = messageInput.getText().toString();
                if (!isNullOrEmpty(text)) {
                    // Longer text gets a synthetic DEL key press, so the EditText deletes at the
                    // cursor as a keyboard backspace would. A single character is cleared
                    // directly.
                    if (text.length() > 1) {
                        KeyEvent keyDown = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                        KeyEvent keyUp = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL);
                        messageInput.onKeyDown(KeyEvent.KEYCODE_DEL, keyDown);
                        messageInput.onKeyUp(KeyEvent.KEYCODE_DEL, keyUp);
                    } else {
                        messageInput.setText("");
                    }
                }
                break;

            case R.id.send_button:// 发送消息
                sendTextMessage();
                break;

            // 添加图片
            case R.id.chat_add_image:
                ComMethod.hideSoftKeyBord(PrivateChatActivity.this, messageInput);
                emojiPanel.setVisibility(View.GONE);
                // Item 0 picks from the album and item 1 takes a photo. onItemClick switches on
                // the id cast to int.
                String[] imagetype = new String[]{getString(R.string.chat_pick_album), getString(R.string.chat_take_photo)};
                new CircleDialog.Builder()
                        .setTitle(getString(R.string.chat_pick_image_title))
                        .configTitle(new ConfigTitle() {
                            @Override
                            public void onConfig(TitleParams params) {
                                params.textColor = getResources().getColor(R.color.dialog_title_gray);
                                params.textSize = spToPx(PrivateChatActivity.this, 14);
                            }
                        })
                        .setSubTitle("")
                        .configSubTitle(new ConfigSubTitle() {
                            @Override
                            public void onConfig(SubTitleParams params) {
                                params.height = 1;
                                params.backgroundColor = getResources().getColor(R.color.dialog_divider);
                            }
                        })
                        .setItems(imagetype, new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                switch ((int) id) {
                                    case 0:
                                        if (ComMethod.CheckVersion()) {
                                            //处理文件权限
                                            if (ComMethod.CheckPerssion(Manifest.permission.WRITE_EXTERNAL_STORAGE, PrivateChatActivity.this)) {
                                                ActivityCompat.requestPermissions(PrivateChatActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                                            } else {
                                                openPhotoSelector(PrivateChatActivity.this);
                                            }
                                        } else {
                                            openPhotoSelector(PrivateChatActivity.this);
                                        }
                                        break;
                                    case 1:
                                        if (ComMethod.CheckVersion()) {
                                            //处理相机权限
                                            if (ComMethod.CheckPerssion(Manifest.permission.CAMERA, PrivateChatActivity.this)) {
                                                ActivityCompat.requestPermissions(PrivateChatActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 5);
                                            } else {
                                                openCamera();
                                            }
                                        } else {
                                            openCamera();
                                        }
                                        break;
                                }
                            }
                        })
                        .configItems(new ConfigItems() {
                            @Override
                            public void onConfig(ItemsParams params) {
                                params.textColor = getResources().getColor(R.color.action_blue);
                                params.textSize = spToPx(PrivateChatActivity.this, 18);
                            }
                        })
                        .setNegative(getString(R.string.dialog_cancel), null)
                        .configNegative(new ConfigButton() {
                            @Override
                            public void onConfig(ButtonParams params) {
                                params.textColor = getResources().getColor(R.color.action_blue);
                                params.textSize = spToPx(PrivateChatActivity.this, 18);
                            }
                        })
                        .show(getSupportFragmentManager());
                break;

            case R.id.toggle_emoji:
                // Opening emoji always returns to text mode first, so the emoji can be inserted
                // into the visible text box.
                inputMode = 0;
                voiceToggle.setImageResource(R.drawable.chat_icon_voice);
                voiceHint.setVisibility(View.GONE);
                messageInput.setVisibility(View.VISIBLE);
                toggleEmojiPanel();
                break;


            default:
                break;
        }

    }
}
