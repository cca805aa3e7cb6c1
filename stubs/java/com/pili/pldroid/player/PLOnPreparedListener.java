/* Stand-in for the PLDroidPlayer listener (com.pili.pldroid.player, not served here): the source is prepared. */
package com.pili.pldroid.player;

public interface PLOnPreparedListener {
    void onPrepared(int preparedTime);
}
