/*
 * Stand-in for the platform's support.appdisplayconfig.AppDisplayConfig: the look and feel that
 * the workstation's preferences keep for an application (key lookAndFeel of the node
 * "display/<application>"), applied before its window opens.
 */
package support.appdisplayconfig;

import javax.swing.UIManager;

import support.SystemConfig;

public class AppDisplayConfig {
    private String lookAndFeel;

    public static AppDisplayConfig loadFromPreference(String appName) {
        AppDisplayConfig config = new AppDisplayConfig();
        config.lookAndFeel = SystemConfig.getSystemPreferences()
            .node("display/" + (appName == null ? "default" : appName)).get("lookAndFeel", null);
        return config;
    }

    public void apply() {
        if (lookAndFeel == null)
            return;
        try {
            UIManager.setLookAndFeel(lookAndFeel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
