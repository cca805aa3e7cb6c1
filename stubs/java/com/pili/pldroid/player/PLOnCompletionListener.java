/* Stand-in for the PLDroidPlayer listener (com.pili.pldroid.player, not served here): playback reached the end. */
package com.pili.pldroid.player;

public interface PLOnCompletionListener {
    void onCompletion();
}
