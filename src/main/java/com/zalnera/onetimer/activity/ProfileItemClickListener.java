/*
 * Handles taps on the profile list by row id: id 0 opens SignatureActivity with type 1, id 3 opens
 * it with type 2, and any other non-negative id shows a red alert instead.
 */
package com.zalnera.onetimer.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import com.zalnera.onetimer.R;

import com.zalnera.onetimer.common.ComMethod;

class ProfileItemClickListener implements AdapterView.OnItemClickListener {
	private final UserProfileActivity activity;

	ProfileItemClickListener(UserProfileActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
		// The row id, not the position i, picks the action, and ids below 0 are ignored.
		int idx = (int) id;
		if (idx > -1) {
			if (idx == 0) {
				Intent intent = new Intent(activity, SignatureActivity.class);
				intent.putExtra("type", 1);
				activity.startActivity(intent);
			} else if (idx == 3) {
				Intent intent = new Intent(activity, SignatureActivity.class);
				intent.putExtra("type", 2);
				activity.startActivity(intent);
			} else {
				ComMethod.setAlert(activity, "暂时不支持随便修改的哦", R.color.alert_red);
			}
		}
	}
}
