/*
 * Stand-in for the platform's support.version.VersionConfigure: the version switches of
 * sys_VersionConfig.properties in the settings folder; an unset key has the value null.
 */
package support.version;

import java.util.Properties;

import support.SystemConfig;

public class VersionConfigure {
    private static VersionConfigure instance = null;
    private Properties props;

    public static class VersionInfo {
        private String value;

        VersionInfo(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public static synchronized VersionConfigure getInstance() {
        if (instance == null) {
            instance = new VersionConfigure();
            instance.props = SystemConfig.getConfigFileProperties("sys_VersionConfig.properties");
            if (instance.props == null)
                instance.props = new Properties();
        }
        return instance;
    }

    public VersionInfo getVersionInfo(String key) {
        return new VersionInfo(props.getProperty(key));
    }
}
