/*
 * Click listener that closes the screen by finishing its HintCountActivity whenever the bound view
 * is clicked.
 */
package com.zalnera.onetimer.activity;

import android.view.View;

class HintCountCloseListener implements android.view.View.OnClickListener {
    final HintCountActivity activity;

    HintCountCloseListener(HintCountActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.finish();
    }

}
