/* Stand-in for the CircleDialog library's callback (com.mylhyl.circledialog, not served here): styles the button part of the dialog. */
package com.mylhyl.circledialog.callback;

import com.mylhyl.circledialog.params.ButtonParams;

public interface ConfigButton {
    void onConfig(ButtonParams params);
}
