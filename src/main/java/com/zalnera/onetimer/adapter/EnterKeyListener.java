/*
 * Handles the Enter key in the adapter's search box by hiding the soft keyboard and starting a
 * place search.
 */
package com.zalnera.onetimer.adapter;

import android.view.KeyEvent;
import android.view.View;

import com.zalnera.onetimer.common.ComMethod;

class EnterKeyListener implements View.OnKeyListener {
    final WorldNoteAdapter adapter;

    EnterKeyListener(WorldNoteAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only ACTION_DOWN is matched, so one press runs the search once and not again on key
        // release.
        if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            // 处理回车按钮事件
            //隐藏键盘
            ComMethod.hideSoftKeyBord(adapter.context, adapter.searchInput);
            //查询
            adapter.loadPoiSearch();
        }
        // Returning false leaves the key event unconsumed, so default handling still happens.
        return false;
    }
}
