/*
 * Clickable text span on the login choice screen: tapping it opens DocumentActivity with the extra
 * "type" set to 1.
 */
package com.zalnera.onetimer.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.annotation.NonNull;

import com.zalnera.onetimer.views.MyClickableSpan;

class LoginChoseDocumentSpan extends MyClickableSpan {
    final LoginChoseActivity activity;

    LoginChoseDocumentSpan(LoginChoseActivity activity, int textColor, boolean isUnderlineText, Context context) {
        super(textColor, isUnderlineText, context);
        this.activity = activity;
    }

    @Override
    public void onClick(@NonNull View view) {
        // Stores the new intent in the activity's own intent field, replacing whatever it held
        // before.
        activity.intent = new Intent(activity, DocumentActivity.class);
        activity.intent.putExtra("type", 1);
        activity.startActivity(activity.intent);
    }
}
