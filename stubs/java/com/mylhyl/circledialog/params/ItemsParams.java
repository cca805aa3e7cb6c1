/* Stand-in for the CircleDialog library's params (com.mylhyl.circledialog, not served here): text colour and size (px) of the items. */
package com.mylhyl.circledialog.params;

public class ItemsParams {
    public int textColor = 0xFF333333;
    public float textSize;
}
