/*
 * Shows SignatureActivity's save button while c_2.isNullOrEmpty reports the text non-empty, and
 * hides it for null or empty text. SignatureLimitWatcher sets the same button, showing it even for
 * empty text.
 */
package com.zalnera.onetimer.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.heytap.mcssdk.f.c_2;

class SignatureTextWatcher implements TextWatcher {
   final SignatureActivity activity;

   SignatureTextWatcher(SignatureActivity activity) {
      this.activity = activity;
   }

   public void afterTextChanged(Editable editable) {
      if (editable != null) {
         if (!c_2.isNullOrEmpty(editable.toString())) {
            this.activity.saveButton.setVisibility(View.VISIBLE);
         } else {
            this.activity.saveButton.setVisibility(View.GONE);
         }
      } else {
         this.activity.saveButton.setVisibility(View.GONE);
      }

   }

   public void beforeTextChanged(CharSequence text, int start, int count, int after) {
   }

   public void onTextChanged(CharSequence text, int start, int before, int count) {
   }
}
