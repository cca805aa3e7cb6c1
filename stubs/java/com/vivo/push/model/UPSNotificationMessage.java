// Stand-in for the vivo Push SDK (not served): a notification message as the receiver reads it.
package com.vivo.push.model;

public class UPSNotificationMessage {
    private final long msgId;
    private final String skipContent;

    public UPSNotificationMessage(long msgId, String skipContent) {
        this.msgId = msgId;
        this.skipContent = skipContent;
    }

    public long getMsgId() {
        return msgId;
    }

    public String getSkipContent() {
        return skipContent;
    }
}
