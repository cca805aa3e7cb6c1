/*
 * Runnable that starts the click listener's animation when it runs, and does nothing while that
 * animation is still null.
 */
package com.zalnera.onetimer.activity;

class AudioStartTask implements Runnable {
  final PrivateChatActivity.MessageAdapter.MessageClickListener ticker;
  AudioStartTask(PrivateChatActivity.MessageAdapter.MessageClickListener ticker) {
    this.ticker = ticker;
  }
  @Override
  public void run() {
    if(ticker.animation != null)
      ticker.animation.start();
  }
}
