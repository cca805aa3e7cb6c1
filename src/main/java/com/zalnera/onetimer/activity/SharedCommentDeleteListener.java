/*
 * Deletes one shared-note comment on the server when the user picks a dialog item, then removes it
 * locally. Nothing happens unless the current user is logged in and the comment has a non-empty
 * cid. The form carries user_id, access_token and cid and is posted asynchronously to the
 * shared_note_comment_delete API; the built body and request are also stored on the activity. On a
 * result code of 0, the first comment with the same cid leaves the list, reply_count drops by one,
 * the adapter refreshes and an alert confirms.
 */
package com.zalnera.onetimer.activity;

import android.view.View;
import android.widget.AdapterView;

import com.heytap.mcssdk.f.c_2;
import com.zalnera.onetimer.R;
import com.zalnera.onetimer.common.Api;
import com.zalnera.onetimer.common.ComMethod;
import com.zalnera.onetimer.model.JSONCommonResult;
import com.zalnera.onetimer.model.JSONResult;
import com.zalnera.onetimer.model.OKHttpClientFactory;
import com.zalnera.onetimer.model.SharedComment;
import com.zalnera.onetimer.utils.HttpResponseCallback;
import com.zalnera.onetimer.utils.ResultCallback;

class SharedCommentDeleteListener implements AdapterView.OnItemClickListener {
    /**
     * The comment this listener deletes, fixed at construction; its cid identifies it both to the
     * server and in the local list.
     */
    final SharedComment comment;
    final SharedItemNoteActivity activity;

    SharedCommentDeleteListener(SharedItemNoteActivity activity, SharedComment comment) {
        this.activity = activity;
        this.comment = comment;
    }

    /**
     * The clicked position and id are not read, so any item of the dialog triggers the delete.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (activity.currentUser != null && activity.currentUser.logined()) {
            if (!c_2.isNullOrEmpty(comment.cid)) {
                okhttp3.FormBody.Builder formBuilder = new okhttp3.FormBody.Builder();
                formBuilder.add("user_id", activity.currentUser.user_id);
                formBuilder.add("access_token", activity.currentUser.access_token);
                formBuilder.add("cid", comment.cid);
                activity.requestBody = formBuilder.build();
                okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
                requestBuilder.url(Api.getURLForApi("shared_note_comment_delete"));
                requestBuilder.post(activity.requestBody);
                activity.request = requestBuilder.build();
                okhttp3.Call call = OKHttpClientFactory.getAsyncHttpClient().newCall(activity.request);
                call.enqueue(new HttpResponseCallback(new ResultCallback() {
                    // A failed request leaves the list and reply_count unchanged and shows no
                    // message.
                    public void onReqFailed(Object errorString) {
                    }

                    public void onReqSuccess(Object result) {
                        String string = (String) result;
                        if (!c_2.isNullOrEmpty(string)) {
                            JSONResult jsonResult = JSONCommonResult.fromJsonString(string);
                            if (jsonResult != null && jsonResult.code == 0) {
                                int i = 0;
                                while (i < activity.comments.size()) {
                                    SharedComment comment = (SharedComment) activity.comments.get(i);
                                    // The loop variable shadows the field, so
                                    // SharedCommentDeleteListener.this.comment is the one being
                                    // deleted. Example: with cids [a, b, c] and b deleted, index 0
                                    // misses, index 1 matches, b is removed and the method
                                    // returns, so at most one entry goes.
                                    if (!c_2.isNullOrEmpty(comment.cid) && SharedCommentDeleteListener.this.comment.cid.equals(comment.cid)) {
                                        activity.comments.remove(i);
                                        activity.note.reply_count--;
                                        activity.commentAdapter.notifyDataSetChanged();
                                        ComMethod.setAlert(activity, "评论已删除！", R.color.color_FF666666);
                                        return;
                                    } else {
                                        i++;
                                    }
                                }
                            }
                        }
                    }
                }));
            }
        }
    }

}
