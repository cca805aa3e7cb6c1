// Stand-in for the Xiaomi MiPush SDK (not served): MiPushMessage under the one-letter
// name the app uses; i() = topic, a() = alias.
package com.xiaomi.mipush.sdk;

public class k {
    private final String content;
    private final String topic;
    private final String alias;

    public k(String content, String topic, String alias) {
        this.content = content;
        this.topic = topic;
        this.alias = alias;
    }

    public String i() {
        return topic;
    }

    public String a() {
        return alias;
    }

    @Override
    public String toString() {
        return "content={" + content + "}, topic={" + topic + "}, alias={" + alias + "}";
    }
}
