/* Stand-in for the CircleDialog library's callback (com.mylhyl.circledialog, not served here): called for each item row once it is styled. */
package com.mylhyl.circledialog.callback;

import android.widget.TextView;

public interface CircleItemViewBinder {
    void onBinder(TextView view, Object item, int position, int index);
}
