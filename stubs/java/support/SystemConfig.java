/*
 * Stand-in for the platform's support.SystemConfig: the settings folder (setting ems.config,
 * default "config"), the working directory and the preferences of this workstation.
 */
package support;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.prefs.Preferences;

public class SystemConfig {
    /** The applications here run on a workstation, not in a web page. */
    public static boolean isWeb() {
        return false;
    }

    private static File getConfigFile(String name) {
        return new File(System.getProperty("ems.config", "config"), name);
    }

    /** The properties of a file in the settings folder, null when there is none. */
    public static Properties getConfigFileProperties(String name) {
        InputStream in = getMMiFileInputStream(name);
        if (in == null)
            return null;
        try {
            Properties props = new Properties();
            props.load(in);
            in.close();
            return props;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Properties getMMiProperties(String name) {
        return getConfigFileProperties(name);
    }

    /** A file of the settings folder, null when there is none. */
    public static InputStream getMMiFileInputStream(String name) {
        try {
            return new FileInputStream(getConfigFile(name));
        } catch (IOException e) {
            return null;
        }
    }

    public static String getSystemWorkingDir() {
        return System.getProperty("user.dir");
    }

    public static Preferences getSystemPreferences() {
        return Preferences.userRoot().node("security");
    }
}
