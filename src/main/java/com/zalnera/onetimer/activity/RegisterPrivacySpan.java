/*
 * Clickable span on the register screen that opens DocumentActivity with a type extra of 3.
 */
package com.zalnera.onetimer.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.annotation.NonNull;

import com.zalnera.onetimer.views.MyClickableSpan;

class RegisterPrivacySpan extends MyClickableSpan {

    final RegisterActivity activity;

    RegisterPrivacySpan(RegisterActivity activity, int color, boolean disable, Context ctx) {
        super(color, disable, ctx);
        this.activity = activity;
    }

    @Override
    public
    void onClick(@NonNull View view) {
        // The intent is stored in the shared loginIntent field, which RegisterPolicySpan also
        // writes.
        this.activity.loginIntent = new Intent(this.activity, DocumentActivity.class);
        // Type 3 here; RegisterPolicySpan sends 1 and MainDocumentSpan sends 2.
        this.activity.loginIntent.putExtra("type", 3);
        this.activity.startActivity(this.activity.loginIntent);
    }
}
