// Stand-in for the Xiaomi MiPush SDK (not served): MiPushCommandMessage under the one-letter
// name the app uses; c() = command, d() = command arguments, h() = result code (0 is success).
package com.xiaomi.mipush.sdk;

import java.util.List;

public class j {
    private final String command;
    private final List<String> arguments;
    private final long resultCode;

    public j(String command, List<String> arguments, long resultCode) {
        this.command = command;
        this.arguments = arguments;
        this.resultCode = resultCode;
    }

    public String c() {
        return command;
    }

    public List<String> d() {
        return arguments;
    }

    public long h() {
        return resultCode;
    }

    @Override
    public String toString() {
        return "command={" + command + "}, resultCode={" + resultCode + "}, commandArguments={" + arguments + "}";
    }
}
