/* Stand-in for the CircleDialog library's params (com.mylhyl.circledialog, not served here): height (px, 0 = fit the text) and background colour of the sub title. */
package com.mylhyl.circledialog.params;

public class SubTitleParams {
    public int height;
    public int backgroundColor;
}
