/* Stand-in for BubbleLayout's ArrowDirection (com.daasuu.bl, not served here): where the bubble's arrow points. */
package com.daasuu.bl;

public enum ArrowDirection {
    BOTTOM_CENTER
}
