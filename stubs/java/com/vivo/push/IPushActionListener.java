// Stand-in for the vivo Push SDK (not served): the result callback of turnOnPush (0 is success).
package com.vivo.push;

public interface IPushActionListener {
    void onStateChanged(int state);
}
