/*
 * Clickable span in MainActivity that opens DocumentActivity with a type extra of 2.
 */
package com.zalnera.onetimer.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.annotation.NonNull;

import com.zalnera.onetimer.views.MyClickableSpan;

class MainDocumentSpan extends MyClickableSpan {

    final MainActivity activity;

    MainDocumentSpan(MainActivity activity, int color, boolean disable, Context ctx) {
        super(color, disable, ctx);
        this.activity = activity;
    }

    @Override
    public void onClick(@NonNull View view) {
        // The intent is kept in the activity's intent field, not a local variable, so it replaces
        // whatever that field held.
        this.activity.intent = new Intent(this.activity, DocumentActivity.class);
        // Type 2 here; RegisterPolicySpan sends 1 and RegisterPrivacySpan sends 3.
        this.activity.intent.putExtra("type", 2);
        this.activity.startActivity(this.activity.intent);
    }
}
