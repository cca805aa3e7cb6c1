package com.zalnera.onetimer.views.alertview;

/**
 * A tap on a button of an AlertView: its destructive buttons are positions 0, 1, ..., cancel is -1.
 */
public interface OnItemClickListener {
    void onItemClick(Object alertView, int position);
}
