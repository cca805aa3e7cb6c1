/*
 * Fills ItemMembersActivity from a member list reply. On code 0 with data, the parsed list
 * replaces members, the total in the info map sets memberLimit and the adapter is refreshed. The
 * title then shows the count and the limit whenever members is non-null, even if this reply was
 * empty or unusable and an earlier list remains.
 */
package com.zalnera.onetimer.activity;

import com.zalnera.onetimer.model.JSONResult;
import com.zalnera.onetimer.utils.ResultCallback;

import java.util.List;

import app.util.AppUtils2;

class ItemMembersCallback implements ResultCallback {
    final ItemMembersActivity activity;

    ItemMembersCallback(ItemMembersActivity itemMembersActivity) {
        activity = itemMembersActivity;
    }

    @Override
    public void onReqFailed(Object obj) {
    }

    @Override
    public void onReqSuccess(Object obj) {
        String s = (String) obj;
        if (!com.heytap.mcssdk.f.c_2.isNullOrEmpty(s)) {
            JSONResult jsonResult = AppUtils2.fromJson(s, new ItemMemberListTypeToken(this).getType());
            if (jsonResult != null && jsonResult.code == 0 && jsonResult.data != null) {
                activity.members = (List) jsonResult.data;
                if (jsonResult.info != null)
                    activity.memberLimit = jsonResult.info.get("total") != null ? (int) AppUtils2.getDouble(jsonResult.info, "total") : 10;
                activity.adapter.notifyDataSetChanged();
            }
        }
        if (activity.members != null) {
            activity.memberCount = activity.members.size();
            activity.memberTitleView.setText(AppUtils2.newBuilder("成员（").append(activity.memberCount).append("/").append(activity.memberLimit).append("人）").toString());
        }
    }
}
