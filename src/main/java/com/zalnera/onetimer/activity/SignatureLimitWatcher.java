/*
 * Counts the signature's weighted length on every edit and shows either how many of 60 units
 * remain or a red warning once past them. The counters textLength and reserved live on
 * SignatureActivity and are rebuilt from scratch each time. Null text shows maxLength and hides
 * the save button.
 */
package com.zalnera.onetimer.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import androidx.core.content.ContextCompat;

import app.util.AppUtils2;

import com.binaryfork.spanny.Spanny;
import com.zalnera.onetimer.R;

class SignatureLimitWatcher implements TextWatcher {
   final SignatureActivity activity;

   SignatureLimitWatcher(SignatureActivity activity) {
      this.activity = activity;
   }

   public void afterTextChanged(Editable editable) {
      if (editable != null) {
         // Both counters restart at zero, so each edit recounts the whole text.
         this.activity.textLength = 0;
         this.activity.reserved = 0;

         // characters above U+00FF count as one, two narrower ones count as one together
         for(int index = 0; index < editable.length(); ++index) {
            if (editable.charAt(index) > 255) {
               ++this.activity.textLength;
            } else {
               ++this.activity.reserved;
               // For "ab中", 'a' and 'b' add 1 together and '中' adds 1, giving 2; in "abc" the lone
               // 'c' stays in reserved and is not counted, giving 1.
               if (this.activity.reserved == 2) {
                  ++this.activity.textLength;
                  this.activity.reserved = 0;
               }
            }
         }

         // A count of 61 gives -1, so the warning replaces the number.
         int remaining = 60 - this.activity.textLength;
         if (remaining >= 0) {
            this.activity.countView.setText(remaining + "");
         } else {
            Spanny spanny = new Spanny();
            spanny.append("字数超过限制", new ForegroundColorSpan(ContextCompat.getColor(this.activity, R.color.alert_red)));
            this.activity.countView.setText(spanny);
         }

         // Any non-null text shows the save button, an empty text included.
         this.activity.saveButton.setVisibility(View.VISIBLE);
      } else {
         this.activity.countView.setText(AppUtils2.newBuilder("").append(this.activity.maxLength).toString());
         this.activity.saveButton.setVisibility(View.GONE);
      }

   }

   public void beforeTextChanged(CharSequence text, int start, int count, int after) {
   }

   public void onTextChanged(CharSequence text, int start, int before, int count) {
   }
}
