/* Stand-in for the CircleDialog library's params (com.mylhyl.circledialog, not served here): text colour, size (px) and height (px, 0 = fit the text) of the title. */
package com.mylhyl.circledialog.params;

public class TitleParams {
    public int textColor = 0xFF333333;
    public float textSize;
    public int height;
}
