/* Stand-in for the CircleDialog library's callback (com.mylhyl.circledialog, not served here): styles the subtitle part of the dialog. */
package com.mylhyl.circledialog.callback;

import com.mylhyl.circledialog.params.SubTitleParams;

public interface ConfigSubTitle {
    void onConfig(SubTitleParams params);
}
