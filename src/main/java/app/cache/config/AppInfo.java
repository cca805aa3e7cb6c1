/*
 * Mutable holder for app, build, device and client identifiers plus an Android Context, filled
 * through setters and read back through getters, with no validation or copying. ConfigRegistry
 * keeps one instance that callers share, so a value set anywhere is seen by every later reader.
 * getEffectiveBuildNumber is the one getter that chooses between two fields; overrideBuildNumber
 * has no getter of its own.
 */
package app.cache.config;

import android.content.Context;
import android.text.TextUtils;

public class AppInfo {
    private String appId;
    private String appVersion;
    private String buildNumber;
    private String sdkVersion;
    private String channel;
    private String clientKey;
    private String deviceId;
    private String osVersion;
    private String packageName;
    private String userAgent;
    private String overrideBuildNumber;
    /**
     * Held as a strong reference, so in the registry's shared instance the Context passed in stays
     * reachable for as long as the registry does.
     */
    private Context context;

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setClientKey(String clientKey) {
        this.clientKey = clientKey;
    }

    public String getAppId() {
        return appId;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getClientKey() {
        return clientKey;
    }

    public void setBuildNumber(String buildNumber) {
        this.buildNumber = buildNumber;
    }

    public String getChannel() {
        return channel;
    }

    public void setOverrideBuildNumber(String overrideBuildNumber) {
        this.overrideBuildNumber = overrideBuildNumber;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getBuildNumber() {
        return buildNumber;
    }

    /**
     * Returns the override when it is non-empty, else the plain build number; TextUtils.isEmpty
     * treats null and "" alike, so an override of null or "" with buildNumber "120" yields "120",
     * while an override of "121" yields "121".
     */
    public String getEffectiveBuildNumber() {
        if (TextUtils.isEmpty(overrideBuildNumber)) {
            return buildNumber;
        }
        return overrideBuildNumber;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getUserAgent() {
        return userAgent;
    }
}
