/*
 * Stand-in for the platform's agency.message.perm.PermAgency: the current-login file of this
 * workstation (curlogin.properties under the setting ems.data) and the interface check, answered
 * from SysConfig.user_interface.
 */
package agency.message.perm;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.Vector;

import agency.MidLayerAccessException;
import agency.message.base.DataUnit;
import support.DataClient;

public class PermAgency {
    private static File curLoginFile() {
        return new File(DataClient.getDataDir(), "curlogin.properties");
    }

    /** Records the logged-in user and group; null for both clears the record. */
    public static void writeCurLoginFile(String userName, String groupName) {
        File file = curLoginFile();
        if (userName == null && groupName == null) {
            file.delete();
            return;
        }
        Properties props = new Properties();
        props.setProperty("user", userName == null ? "" : userName);
        props.setProperty("group", groupName == null ? "" : groupName);
        try {
            FileOutputStream out = new FileOutputStream(file);
            props.store(out, "current login");
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** {user, group} of the current login, both null when nobody is recorded. */
    public static String[] readCurLoginFile() {
        Properties props = new Properties();
        try {
            FileInputStream in = new FileInputStream(curLoginFile());
            props.load(in);
            in.close();
        } catch (IOException e) {
            return new String[] {null, null};
        }
        return new String[] {props.getProperty("user"), props.getProperty("group")};
    }

    public static Vector hasGivenInterface(String userName, String password, String host,
                                           String mmiName, boolean auto) throws MidLayerAccessException {
        Vector rows = DataClient.query(
            "select interface from SysConfig.user_interface where username = ? and interface = ?",
            userName, mmiName);
        Vector result = new Vector();
        result.add(new DataUnit(rows.isEmpty() ? PermStaticFinals.NO_INTERFACE_PERM : PermStaticFinals.SUCCESS));
        return result;
    }
}
