/*
 * Forwards each broadcast it receives, with its Context and Intent unchanged, to a single listener
 * supplied through the constructor. It also defines action strings that senders and intent filters
 * can share. The receiver does no filtering of its own: which intents arrive depends on the
 * IntentFilter it is registered with, so the listener has to branch on intent.getAction(). Android
 * creates manifest-declared receivers through a no-argument constructor, which this class lacks,
 * so instances have to be registered at runtime.
 */
package com.zalnera.onetimer.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class OTBroadcastReceiver extends BroadcastReceiver {

    /**
     * Set only in the constructor and never reassigned in this class; despite its name it holds
     * the listener, not a receiver, and it may be null.
     */
    private OnBroadcastReceiveListener mBroadCastReceiver;

    /**
     * An IntentFilter matches each action by exact string equality, so senders and filters have to
     * reference the same constant. Values such as "action_candel_item" and
     * "action_reciver_message" only match when spelled exactly as written here.
     */
    public final static String ACTION_PAY_FAILED = "action_pay_failed";
    public final static String ACTION_USER_LOGIN = "action_user_login";
    public final static String ACTION_USER_VIP_UPDATE = "action_user_vip_update";
    public final static String ACTION_USER_EDIT_SURE = "action_user_edit_sure";
    public final static String ACTION_USER_RESTART_SESSION = "action_user_restart_session";
    public final static String ACTION_USER_LOGOUT = "action_user_logout";
    public final static String ACTION_REQUEST_USER_INFO = "action_request_user_info";
    public final static String ACTION_SIGNATURE_UPDATE = "action_signature_update";
    public final static String ACTION_NICKNAME_UPDATE = "action_nickname_update";
    public final static String ACTION_SHARE_SUCCESS = "action_share_success";
    public final static String ACTION_SHARE_FAILED = "action_share_failed";
    public final static String ACTION_SHARE_CANCEL = "action_share_cancel";
    public final static String ACTION_SYNC_ITEM = "action_sync_item";
    public final static String ACTION_WORLD_NOTE_DEL = "action_world_note_del";
    public final static String ACTION_CANDEL_ITEM = "action_candel_item";
    public final static String ACTION_NOTE_AUDIO_DEL = "action_note_audio_del";
    public final static String ACTION_RECIVER_MESSAGE = "action_reciver_message";
    public final static String ACTION_UPDATE_CONTACT = "action_update_contact";
    public final static String ACTION_QUIT_FULLSCREEN = "action_quit_fullscreen";
    public final static String ACTION_QUIT_NOTE_EDIT = "action_quit_note_edit";
    public final static String ACTION_QUIT_ITEM_EDIT = "action_quit_item_edit";
    public final static String ACTION_START_NOTE_TIMING = "action_start_note_timing";
    public final static String ACTION_STOP_NOTE_TIMING = "action_stop_note_timing";
    public final static String ACTION_RERECORD_AUDIO = "action_rerecord_audio";
    public final static String ACTION_CONTACT_UNREAD = "action_contact_unread";
    public final static String ACTION_SAVE_NOTE_AUDIO = "action_save_note_audio";
    public final static String ACTION_SAVE_NOTE = "action_save_note";
    public final static String ACTION_SAVE_NOTE_ENDTIME = "action_save_note_endtime";
    public final static String ACTION_CHECKED_NOTE = "action_checked_note";
    public final static String ACTION_NOTE_UPDATE_MAP = "action_note_update_map";
    public final static String ACTION_FEEDBACK_NOTE = "action_feedback_note";
    public final static String ACTION_FEEDBACK_USER = "action_feedback_user";
    public final static String ACTION_HAVEDEL_ITEM = "action_havedel_item";
    public final static String ACTION_UPLOAD_ITEM_DONE = "action_upload_item_done";
    public final static String ACTION_ITEM_UPDATE = "action_item_update";
    public final static String ACTION_ITEM_SORT_UPDATE = "action_item_sort_update";
    public final static String ACTION_TRY_COUNT_LIMITED = "action_try_count_limited";
    public final static String ACTION_STOP_FULLSCREEN_TIMING = "action_stop_fullscreen_timing";
    public final static String ACTION_SHARED_ITEM_MESSAGE_CLEAR = "action_shared_item_message_clear";
    public final static String ACTION_SHARED_ITEM_COMMENT = "action_shared_item_comment";
    public final static String ACTION_SHARED_ITEM_JOIN = "action_shared_item_join";
    public final static String ACTION_SHARED_ITEM_QUIT = "action_shared_item_quit";
    public final static String ACTION_SHARED_ITEM_CREATE = "action_shared_item_create";
    public final static String ACTION_FEEDBACK_SAVE = "action_feedback_save";
    public final static String ACTION_MORE_CLOSE_CHAT = "action_more_close_chat";
    public final static String ACTION_MORE_REOPEN_CHAT = "action_more_reopen_chat";
    public final static String ACTION_MORE_REPORT_CHAT = "action_more_report_chat";
    public final static String ACTION_MORE_REQUEST_OPEN_CHAT = "action_more_request_open_chat";

    /**
     * The listener is captured for the receiver's whole lifetime; passing null yields a receiver
     * that accepts broadcasts and silently drops them.
     */
    public OTBroadcastReceiver(OnBroadcastReceiveListener mBroadCastReceiver) {
        this.mBroadCastReceiver = mBroadCastReceiver;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The null check keeps a receiver built without a listener from throwing a
        // NullPointerException on every broadcast.
        if (mBroadCastReceiver != null) {
            mBroadCastReceiver.onBroadcastReceive(context, intent);
        }
    }

    /**
     * Because this is a single-method callback, callers can pass a lambda; it receives the same
     * Context and Intent objects that were handed to onReceive.
     */
    public interface OnBroadcastReceiveListener {
        void onBroadcastReceive(Context context, Intent intent);
    }
}
