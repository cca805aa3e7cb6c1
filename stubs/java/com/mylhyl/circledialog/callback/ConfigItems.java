/* Stand-in for the CircleDialog library's callback (com.mylhyl.circledialog, not served here): styles the items part of the dialog. */
package com.mylhyl.circledialog.callback;

import com.mylhyl.circledialog.params.ItemsParams;

public interface ConfigItems {
    void onConfig(ItemsParams params);
}
