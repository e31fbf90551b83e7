/*
 * Stand-in for the platform's support.SystemConfig_back: the default user and password that a
 * workstation may be configured with (keys default_user and default_password of
 * sys_VersionConfig.properties), null when none is configured.
 */
package support;

import java.util.Properties;

public class SystemConfig_back {
    private static String get(String key) {
        Properties props = SystemConfig.getConfigFileProperties("sys_VersionConfig.properties");
        return props == null ? null : props.getProperty(key);
    }

    public static String getDefault_user() {
        return get("default_user");
    }

    public static String getDefault_password() {
        return get("default_password");
    }
}
