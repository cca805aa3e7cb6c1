/*
 * Clickable text span that opens DocumentActivity with the extra "type" set to 3; the colour,
 * underline flag and context are passed on to the parent span.
 */
package com.zalnera.onetimer.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.annotation.NonNull;

import com.zalnera.onetimer.views.MyClickableSpan;

class MainDocumentTypeThreeSpan extends MyClickableSpan {
  MainDocumentTypeThreeSpan(MainActivity activity, int color, boolean under, Context context) {
    super(color, under, context);
    this.activity = activity;
  }
  final MainActivity activity;
  @Override
  public void onClick(@NonNull View widget) {
    // Stored in the activity's intent field, which overwrites any earlier intent kept there.
    activity.intent = new Intent(activity, DocumentActivity.class);
    activity.intent.putExtra("type", 3);
    activity.startActivity(activity.intent);
  }
}
