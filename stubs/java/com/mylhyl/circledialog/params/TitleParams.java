/* Stand-in for the CircleDialog library's params (com.mylhyl.circledialog, not served here): text colour and size (px) of the title. */
package com.mylhyl.circledialog.params;

public class TitleParams {
    public int textColor = 0xFF333333;
    public float textSize;
}
