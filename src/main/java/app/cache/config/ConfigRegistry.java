/*
 * getInstance lazily creates one ConfigRegistry that owns the shared AppInfo, while the group map
 * is static and so shared by the whole process regardless of instance.
 */
package app.cache.config;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class ConfigRegistry {

    private static ConfigRegistry instance = null;
    static Map<String, ConfigGroup> groups = new HashMap<String, ConfigGroup>();
    private AppInfo appInfo = new AppInfo();

    public static ConfigRegistry getInstance() {
        if (instance == null) {
            synchronized (ConfigRegistry.class) {
                if (instance == null) {
                    instance = new ConfigRegistry();
                }
            }
        }
        return instance;
    }

    private ConfigRegistry() {
    }

    public ConfigGroup getByName(String name) {
        return groups.get(name);
    }

    /**
     * A repeated key replaces the earlier group.
     */
    public void putGroup(String key, ConfigGroup config) {
        groups.put(key, config);
    }

    /**
     * Returns the HashMap's live key view, so it reflects later putGroup calls, has no set order,
     * and removing a name from it drops that group.
     */
    public Set<String> getGroupNames() {
        return groups.keySet();
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }
}
