/* Stand-in for BubbleLayout's ArrowDirection (com.daasuu.bl, not served here), under the short name the app's code uses: where the bubble's arrow points. */
package com.daasuu.bl;

public enum a {
    BOTTOM_CENTER
}
