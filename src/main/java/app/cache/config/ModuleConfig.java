/*
 * Per-module endpoint and behaviour settings: hosts, path, region, retry and timeout limits,
 * report, cache and test switches, plus token, signature, extras and label. A new instance starts
 * with empty strings, retryCount 10, timeoutSeconds 7, reporting and caching on, test mode off and
 * a fresh ToggleSettings, while token, signature, label and extras start null. Only timestamp and
 * signature have setters, so the other values change only through the copy constructor.
 */
package app.cache.config;

import java.util.Map;

public class ModuleConfig {

    private String host = "";
    private String backupHost = "";
    private ToggleSettings toggles = new ToggleSettings();
    private String path = "";
    private String region = "";
    private int retryCount = 10;
    private int timeoutSeconds = 7;
    private boolean reportEnabled = true;
    private boolean cacheEnabled = true;
    private boolean testMode = false;
    private long timestamp = 0;
    private boolean encrypted;
    private String token;
    private String signature;
    private boolean enabled;
    private Map<String, String> extras;
    private String label;

    /**
     * Copies every field from config, but toggles and extras are copied as references, so flags
     * changed through getToggles() on either object show on both; a null config throws
     * NullPointerException.
     */
    public ModuleConfig(ModuleConfig config) {
        this.toggles = config.toggles;
        this.encrypted = config.encrypted;
        this.token = config.token;
        this.signature = config.signature;
        this.host = config.host;
        this.backupHost = config.backupHost;
        this.path = config.path;
        this.region = config.region;
        this.enabled = config.enabled;
        this.retryCount = config.retryCount;
        this.timeoutSeconds = config.timeoutSeconds;
        this.reportEnabled = config.reportEnabled;
        this.cacheEnabled = config.cacheEnabled;
        this.testMode = config.testMode;
        this.extras = config.extras;
        this.label = config.label;
        this.timestamp = config.timestamp;
    }

    public ModuleConfig() {
    }

    /**
     * Returns the stored map itself, or null when none was set, so a caller's changes to it affect
     * this config.
     */
    public Map<String, String> getExtras() {
        return extras;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public ToggleSettings getToggles() {
        return toggles;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public int getTimeoutSeconds() {
        return timeoutSeconds;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    public String getToken() {
        return token;
    }

    public String getSignature() {
        return signature;
    }

    public String getHost() {
        return host;
    }

    public String getBackupHost() {
        return backupHost;
    }

    public String getPath() {
        return path;
    }

    public String getRegion() {
        return region;
    }

    public boolean isReportEnabled() {
        return reportEnabled;
    }

    public boolean isCacheEnabled() {
        return cacheEnabled;
    }

    public boolean isTestMode() {
        return testMode;
    }

    public String getLabel() {
        return label;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
