/*
 * Enables the name screen's confirm control only while the input has text: empty input dims it to
 * 0.6 alpha and removes its click listener, while any text restores full alpha and makes the
 * activity handle clicks.
 */
package com.zalnera.onetimer.activity;

import android.text.Editable;
import android.text.TextWatcher;

import com.heytap.mcssdk.f.c_2;

class TakeNameTextWatcher implements TextWatcher {
  TakeNameTextWatcher(TakeNameActivity activity) {
    this.activity = activity;
  }

  final TakeNameActivity activity;

  @Override
  public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

  }

  @Override
  public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {


  }

  @Override
  public void afterTextChanged(Editable editable) {
    if (editable == null || c_2.isNullOrEmpty(editable.toString())) {
      activity.confirmLayout.setAlpha(0.6f);
      activity.confirmLayout.setOnClickListener(null);
    } else {
      activity.confirmLayout.setAlpha(1f);
      activity.confirmLayout.setOnClickListener(activity);
    }
  }
}
