/*
 * Handles the server's reply to a sort upload. When the parsed result has code 0 it clears the
 * fragment's pending sortList; otherwise the records stay and are sent again with the next upload.
 */
package com.zalnera.onetimer.itemlist;

import com.zalnera.onetimer.model.JSONCommonResult;
import com.zalnera.onetimer.model.JSONResult;
import com.zalnera.onetimer.utils.ResultCallback;

class SortCallback implements ResultCallback {
    final ItemListFragment fragment;

    SortCallback(ItemListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReqSuccess(Object result) {
        JSONResult<?> jsonResult = JSONCommonResult.fromJsonString((String) result);
        if (jsonResult != null && jsonResult.code == 0) {
            fragment.sortList.clear();
        }
    }

    @Override
    public void onReqFailed(Object errorMsg) {
    }
}
