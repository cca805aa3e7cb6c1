/*
 * A clickable span in the login screen that opens DocumentActivity with the extra type set to 1.
 * The Intent is stored in the activity's intent field, replacing whatever that field held before.
 */
package com.zalnera.onetimer.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.annotation.NonNull;

import com.zalnera.onetimer.views.MyClickableSpan;

class LoginDocumentSpan extends MyClickableSpan {
    final LoginActivity activity;

    LoginDocumentSpan(LoginActivity loginActivity, int i, boolean flag, Context context) {
        super(i, flag, context);
        activity = loginActivity;
    }

    @Override
    public void onClick(@NonNull View view) {
        activity.intent = new Intent(activity, DocumentActivity.class);
        activity.intent.putExtra("type", 1);
        activity.startActivity(activity.intent);
    }
}
