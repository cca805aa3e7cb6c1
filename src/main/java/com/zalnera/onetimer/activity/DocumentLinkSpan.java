/*
 * Clickable text span on the login screen that opens DocumentActivity with the extra "type" set to
 * 3, using the span's color, underline flag and context.
 */
package com.zalnera.onetimer.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.annotation.NonNull;

import com.zalnera.onetimer.views.MyClickableSpan;

class DocumentLinkSpan extends MyClickableSpan {
	private final LoginActivity activity;

	DocumentLinkSpan(LoginActivity activity, int color, boolean underline, Context mContext) {
		super(color, underline, mContext);
		this.activity = activity;
	}

	@Override
	public void onClick(@NonNull View v) {
		// The new Intent is stored in the activity's shared intent field, replacing whatever it
		// held before.
		activity.intent = new Intent(activity, DocumentActivity.class);
		activity.intent.putExtra("type", 3);
		activity.startActivity(activity.intent);
	}
}
