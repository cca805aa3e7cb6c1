/*
 * A clickable span for the login chooser screen. A tap opens DocumentActivity with type 3, reusing
 * the activity's shared intent field. The color, underline flag and context pass straight to
 * MyClickableSpan; VipActivity's agreement link opens the same screen with type 1.
 */
package com.zalnera.onetimer.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.annotation.NonNull;

import com.zalnera.onetimer.views.MyClickableSpan;

class LoginAgreementSpan extends MyClickableSpan {

    final LoginChoseActivity activity;

    LoginAgreementSpan(LoginChoseActivity act, int color, boolean underline, Context context) {
        super(color, underline, context);
        activity = act;
    }

    @Override
    public void onClick(@NonNull View view) {
        activity.intent = new Intent(activity, DocumentActivity.class);
        activity.intent.putExtra("type", 3);
        activity.startActivity(activity.intent);
    }
}
