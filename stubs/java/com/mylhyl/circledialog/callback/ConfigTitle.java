/* Stand-in for the CircleDialog library's callback (com.mylhyl.circledialog, not served here): styles the title part of the dialog. */
package com.mylhyl.circledialog.callback;

import com.mylhyl.circledialog.params.TitleParams;

public interface ConfigTitle {
    void onConfig(TitleParams params);
}
