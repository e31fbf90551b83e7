/*
 * Stand-in for the platform's support.custominfo.PrivInfoSet: the workstation's function list,
 * read from the table sys_priv_func_def of the middle layer's stand-in database.
 */
package support.custominfo;

import java.util.Vector;

import agency.MidLayerAccessException;
import support.DataClient;

public class PrivInfoSet {
    /** The function of that name, null when the list has none. */
    public static PrivInfo getPrivInfo(String funcName) {
        try {
            Vector rows = DataClient.query("select func_id from sys_priv_func_def where func_name = ?", funcName);
            if (rows.isEmpty())
                return null;
            return new PrivInfo(Integer.parseInt((String) ((Vector) rows.get(0)).get(0)));
        } catch (MidLayerAccessException e) {
            e.printStackTrace();
            return null;
        }
    }
}
