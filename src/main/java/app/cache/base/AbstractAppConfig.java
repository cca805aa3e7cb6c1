/*
 * Holds API connection and client settings as protected strings, visible only to subclasses and
 * this package, which must supply the toJson method this abstract class leaves unimplemented; each
 * setter just stores its argument, and fields stay null until set.
 */
package app.cache.base;

abstract public class AbstractAppConfig implements JsonConvertible {

    protected String apiUrl;
    protected String apiToken;
    protected String clientId;
    protected String apiSecret;
    protected String environment;
    protected String locale;

    public void setApiUrl(String apiUrl) {
        this.apiUrl = apiUrl;
    }

    public void setApiToken(String apiToken) {
        this.apiToken = apiToken;
    }

    public void setApiSecret(String apiSecret) {
        this.apiSecret = apiSecret;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setEnvironment(String environment) {
        this.environment = environment;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }
}
