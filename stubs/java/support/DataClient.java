/*
 * Stand-in for the platform's middle-layer client (support.DataClient). The middle layer's
 * relational and real-time databases are one embedded H2 database, the file "ems" under the
 * setting ems.data (default the folder "data"), shared by the processes of this machine (H2's
 * AUTO_SERVER mode, on the loopback address). A new database is made from /db/schema.sql of the
 * class path, and this machine's host name is recorded in mng_node_info. The permission checks
 * are answered from its tables; their codes are those of PermStaticFinals.
 */
package support;

import java.io.File;
import java.net.InetAddress;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import agency.MidLayerAccessException;
import agency.exception.DataFaultException;
import agency.exception.LocatorException;
import agency.exception.ProxyFaultException;
import agency.exception.ServiceConnectionException;
import agency.message.base.DataUnit;
import agency.message.perm.PermStaticFinals;

public class DataClient {
    private static final DataClient instance = new DataClient();
    private static Connection connection = null;

    public static DataClient getDataClient() {
        return instance;
    }

    public static File getDataDir() {
        File dir = new File(System.getProperty("ems.data", "data")).getAbsoluteFile();
        dir.mkdirs();
        return dir;
    }

    private static synchronized Connection getConnection() throws SQLException {
        if (connection == null || connection.isClosed()) {
            if (System.getProperty("h2.bindAddress") == null)
                System.setProperty("h2.bindAddress", "127.0.0.1");
            connection = DriverManager.getConnection("jdbc:h2:file:"
                + new File(getDataDir(), "ems").getPath() + ";AUTO_SERVER=TRUE", "sa", "");
            ResultSet rs = connection.getMetaData().getTables(null, "SYSCONFIG", "MMIUSER", null);
            boolean exists = rs.next();
            rs.close();
            if (!exists) {
                Statement st = connection.createStatement();
                st.execute("RUNSCRIPT FROM 'classpath:/db/schema.sql' CHARSET 'UTF-8'");
                st.close();
                PreparedStatement ps = connection.prepareStatement(
                    "insert into mng_node_info (node_id, node_name) values (1, ?)");
                ps.setString(1, getLocalHostName());
                ps.executeUpdate();
                ps.close();
            }
        }
        return connection;
    }

    private static Vector rows(ResultSet rs, boolean units) throws SQLException {
        Vector rows = new Vector();
        int count = rs.getMetaData().getColumnCount();
        while (rs.next()) {
            Vector row = new Vector(count);
            for (int i = 1; i <= count; i++)
                row.add(units ? new DataUnit(rs.getObject(i)) : rs.getString(i));
            rows.add(row);
        }
        rs.close();
        return rows;
    }

    /** Runs the SQL text; a query gives its rows of text, another statement none. */
    public static synchronized Vector RDBCommand(String sql) throws MidLayerAccessException {
        try {
            Statement st = getConnection().createStatement();
            // one database: the database link of a table name (EMS.perm_operperm@o2000) is dropped
            Vector result = st.execute(sql.replaceAll("(\\w)@\\w+", "$1")) ? rows(st.getResultSet(), false) : new Vector();
            st.close();
            return result;
        } catch (SQLException e) {
            throw new MidLayerAccessException(e);
        }
    }

    /** The stand-ins' own queries, with their values as parameters. */
    public static synchronized Vector query(String sql, Object... params) throws MidLayerAccessException {
        return select(sql, false, params);
    }

    private static synchronized Vector select(String sql, boolean units, Object... params) throws MidLayerAccessException {
        try {
            PreparedStatement ps = getConnection().prepareStatement(sql);
            for (int i = 0; i < params.length; i++)
                ps.setObject(i + 1, params[i]);
            Vector result = rows(ps.executeQuery(), units);
            ps.close();
            return result;
        } catch (SQLException e) {
            throw new MidLayerAccessException(e);
        }
    }

    /** A handle of a real-time context; every table lives in the one database. */
    public static String RTDBOpen(String domain, String context, String app, String family) {
        return domain + "," + context + "," + app + "," + family;
    }

    public static String RTDBOpen(String context, String app, String family) {
        return context + "," + app + "," + family;
    }

    private static String columns(Vector fields) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < fields.size(); i++)
            sb.append(i == 0 ? "" : ",").append(fields.get(i));
        return sb.toString();
    }

    /** The named columns of all rows of a table. */
    public static Vector RTDBRead(String context, String table, Vector fields) throws MidLayerAccessException {
        return select("select " + columns(fields) + " from " + table, true);
    }

    /** The named columns of the rows whose column equals the value. */
    public static Vector RTDBRead(String context, String table, Vector fields, String column, String value)
            throws MidLayerAccessException {
        return select("select " + columns(fields) + " from " + table + " where " + column + " = ?", true, value);
    }

    /** The named columns of the rows whose key (the table's first column) is in keys.get(0). */
    public static Vector RTDBRead(String context, String table, Vector keys, Vector fields) throws MidLayerAccessException {
        Vector keyValues = (Vector) keys.get(0);
        String key;
        try {
            Statement st = getConnection().createStatement();
            ResultSet rs = st.executeQuery("select * from " + table + " where 1 = 0");
            key = rs.getMetaData().getColumnName(1);
            st.close();
        } catch (SQLException e) {
            throw new MidLayerAccessException(e);
        }
        StringBuffer marks = new StringBuffer();
        for (int i = 0; i < keyValues.size(); i++)
            marks.append(i == 0 ? "?" : ",?");
        return select("select " + columns(fields) + " from " + table + " where " + key + " in (" + marks + ")",
            true, keyValues.toArray());
    }

    /** The named columns of a table, of the rows that the condition (SQL, may be null) takes. */
    public static Vector RTDBRead(String handle, String table, int start, int count, Vector fields,
                                  String condition, Object order) throws MidLayerAccessException {
        return select("select " + columns(fields) + " from " + table
            + (condition == null ? "" : " where " + condition), true);
    }

    public static String getLocalHostName() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (Exception e) {
            return "localhost";
        }
    }

    public static String getWebNodeName() {
        return getLocalHostName();
    }

    private static Vector code(int code) {
        Vector result = new Vector();
        result.add(new DataUnit(code));
        return result;
    }

    /** 0 when SysConfig.mmiuser holds the user with that password. */
    public static Vector isUserValid(String userName, String group, String password, String host,
                                     String app, boolean auto) throws MidLayerAccessException {
        Vector rows = query("select password from SysConfig.mmiuser where username = ?", userName);
        if (rows.isEmpty())
            return code(PermStaticFinals.USER_NOT_EXIST);
        String stored = (String) ((Vector) rows.get(0)).get(0);
        return code(stored != null && stored.equals(password) ? PermStaticFinals.SUCCESS : PermStaticFinals.PASSWORD_ERROR);
    }

    /** 0 when sys_priv_user_func grants the function to the user. */
    public static Vector hasGivenFunc(String userName, String group, String password, String app, String host,
                                      String context, boolean auto, int funcID) throws MidLayerAccessException {
        Vector rows = query("select func_id from sys_priv_user_func where user_name = ? and func_id = ?", userName, funcID);
        return code(rows.isEmpty() ? PermStaticFinals.NO_FUNC_PERM : PermStaticFinals.SUCCESS);
    }

    /** The user's name as SysConfig.mmiuser holds it. */
    public static Vector getGivenUserInfo(String userName, String password, String node, boolean auto)
            throws DataFaultException, ServiceConnectionException, LocatorException, ProxyFaultException {
        Vector rows;
        try {
            rows = select("select username from SysConfig.mmiuser where username = ?", true, userName);
        } catch (MidLayerAccessException e) {
            throw new ServiceConnectionException(e.getMessage());
        }
        if (rows.isEmpty())
            throw new DataFaultException("no such user: " + userName);
        return (Vector) rows.get(0);
    }
}
