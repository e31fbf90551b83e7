/*
 * Holds the login state of one console session and offers it as a service: invoke maps method-name
 * strings onto private operations, and register publishes the object under the name loginService.
 * login checks the credentials, finds this machine's node, fetches the display name and the user's
 * group, then stores an MMIUser as the current user and records the user and group name through
 * PermAgency. logout, directLogIn and setCurrentUser replace or clear that same currentUser field,
 * which the getters read. addOpenUIRec and getOpenUIRec share openUIList as a first-in, first-out
 * queue of interfaces to open after login.
 */
package login;

import agency.MidLayerAccessException;
import agency.exception.DataFaultException;
import agency.exception.LocatorException;
import agency.exception.ProxyFaultException;
import agency.exception.ServiceConnectionException;
import agency.message.base.DataUnit;
import agency.message.perm.PermAgency;

import context.Context;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Vector;

import permmanager.model.Group;

import support.DataClient;
import support.SystemConfig;
import support.interoper.Operate;
import support.interoper.ServiceManager;

public class LoginService implements Operate {
    private boolean modeFlag = true;
    //登陆的MMI用户
    private MMIUser currentUser = null;
    /**
     * Group stored by setGroup and returned by getGroup; login itself never changes it.
     */
    private Group group = null;
    /**
     * Queue of four-element Vectors (face type, interface name, class path, class name), appended
     * by addOpenUIRec, taken from the head by getOpenUIRec and emptied by logout.
     */
    private ArrayList openUIList = new ArrayList();
    private static final byte[] passwordMask = new byte[]{};

    public LoginService() {
    }

    public LoginService(boolean modeFlag) {

    }

    /**
     * 按方法名分派调用
     *
     * @param methodName String
     * @param obj Serializable
     * @return Serializable
     */
    public Serializable invoke(String methodName, Serializable obj) {
        // Any exception from a handler is printed and the call returns null, including a
        // ClassCastException when obj has the wrong type.
        try {
            if(methodName==null){
                return null;
            }else if (methodName.equals("login")) {
            	return this.login((String[]) obj);
            } else if (methodName.equals("logout")) {
                this.logout(obj);
                return null;
            } else if (methodName.equals("directLogIn")) {
                this.directLogIn((String) obj);
                return null;
            } else if (methodName.equals("havepriv")) {
                return this.havePriv((String[]) obj);
            } else if (methodName.equals("getLoginMMIUserName")) {
                return this.getLoginUserName();
            } else if (methodName.equals("getLoginMMIUser")) {
                return this.getLoginUser();
            } else if (methodName.equals("addOpenUIRec")) {
                this.addOpenUIRec((String[]) obj);
                return null;
            } else if (methodName.equals("getOpenUIRec")) {
                return this.getOpenUIRec();
            } else if (methodName.equals("getExitProcess")) {
                // Wrapped in a Boolean so the result is Serializable.
                return new Boolean(this.getExitProcess((String) obj));
            } else if (methodName.equals("setFingerPrint")) {
                // This branch and the two setter branches below return nothing of their own and
                // fall through to the final return null.
                this.setFingerPrint((byte[]) obj);
            } else if (methodName.equals("setCurrentUser")) {
                this.setCurrentUser((MMIUser) obj);
            } else if (methodName.equals("getGroup")) {
                return this.getGroup();
            } else if (methodName.equals("setGroup")) {
                this.setGroup((Group) obj);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * <p>Title:能收到用户登录消息的方法</p>
     * <p>Description:用于漫游用户界面跟每次用户登录的身份信息进行绑定</p>
     */
    public void setCurrentUser(MMIUser currUser) {
        currentUser = currUser;
    }

    public Serializable getGroup() {
        return this.group;
    }

    public void setGroup(Group obj) {
        group = obj;
    }

    private void setFingerPrint(byte[] fingerPrint) {
        currentUser.setFingerPrint(fingerPrint);
    }

    /**
     * namePass[0] is the function name and namePass[1] a decimal number passed as the type
     * argument; a non-numeric value throws NumberFormatException, which invoke turns into null.
     */
    private int havePriv(String[] namePass) {
        String funcName = namePass[0];
        int mdaType = Integer.parseInt(namePass[1]);
        int permSet = -1;
        try {
            // The permission value is the long carried by the first DataUnit of the reply,
            // narrowed to int.
            permSet = (int) ((DataUnit) DataClient.hasGivenFunc(funcName, null,
                                                                null, "",
                                                                DataClient.
                                                                getLocalHostName(),
                                                                null, false,
                    mdaType).
                             get(0)).getLongData();
        }
        catch (MidLayerAccessException e) {
            e.printStackTrace();
        }
        // Stays -1 when the middle-layer call throws.
        return permSet;
    }

    private boolean getExitProcess(String processName) {
        return true;
    }

    /**
     * getOpenUIRec
     *
     * @return Vector
     */
    private synchronized Vector getOpenUIRec() {
        // Returns null rather than an empty Vector when nothing is queued, so a caller can keep
        // calling until it gets null.
        if (openUIList.isEmpty()) {
            return null;
        }
        else {
            // Removing from index 0 hands the entries back in the order addOpenUIRec queued them.
            return (Vector) openUIList.remove(0);
        }
    }

    /**
     * 登陆需要打开的界面,将名字插入到openUIList
     * 以便于以后打开
     *
     * @param loginFaceName String[]
     */
    private synchronized void addOpenUIRec(String[] loginFaceName) {
        // loginFaceName[0] is the face type and loginFaceName[1] the interface name; both are
        // copied into the queued record.
        String faceType = loginFaceName[0];
        String faceName = loginFaceName[1]; //mminame
        // Single quotes in the name are doubled so the SQL literal stays closed, e.g. a'b is sent
        // as 'a''b'.
        String sql =
                "select classpath, classname from SysConfig.interface where mminame='"
                + (faceName == null ? null : faceName.replace("'", "''")) + "'";
        Vector rec = null;
        try
        {
        	// If the query throws, rec stays null and the method returns below without queuing
        	// anything.
        	rec = DataClient.RDBCommand(sql);
		}
        catch (MidLayerAccessException e)
		{
			e.printStackTrace();
		}
        //查询界面表
        //路径,类名,界面名插入到openUIList
        if (rec == null || rec.isEmpty()) {
            return;
        }
        // Only the first matching row is used; its first two columns are classpath and classname,
        // in the order of the select list.
        rec = (Vector) rec.get(0);
        String classPath = (String) rec.get(0);
        String className = (String) rec.get(1);
        Vector conVec = new Vector(4);
        conVec.add(faceType);
        conVec.add(faceName);
        conVec.add(classPath);
        conVec.add(className);
        // Like getOpenUIRec and logout this runs synchronized on the service object, so changes to
        // the queue do not interleave.
        openUIList.add(conVec);
    }

    /**
     * 退出登陆
     *
     * @param userName Serializable
     */
    private synchronized void logout(Serializable userName) {
      if (currentUser != null) {
          currentUser = null;
      }
      // Other services are told the user left; userName is passed on as given, not read from the
      // currentUser just cleared.
      ServiceManager.sendMessage("UserLogout", userName);
      openUIList.clear();
      // Null user and group overwrite the recorded login.
      PermAgency.writeCurLoginFile(null, null);
    }

    /**
     * 获取用户信息
     *
     * @return MMIUser
     */
    private Serializable getLoginUser() {
      return this.currentUser;
    }

    /**
     * 获取用户名
     *
     * @return String
     */
    private Serializable getLoginUserName() {
        if (currentUser == null) {
            return null;
        }
        else {
            return currentUser.getUserName();
        }
    }

    /**
     * 用户登陆,成功返回0
     *
     * @param namePass String[]
     * @return int
     */
    private int login(String[] namePass) {
        // namePass holds the login name, the password digest and the auto-login text; only the
        // exact string false turns auto-login off, any other value leaves it on.
        String user = namePass[0];
        String md5 = namePass[1];
        String autoLogin = namePass[2];
        boolean autoFlag = true;
        if (autoLogin.equals("false")) {
            autoFlag = false;
        }
        int ret = -1;
        try {
            // The result code is the long in the first DataUnit of the reply; 0 means the
            // credentials were accepted.
            ret = (int) ((DataUnit) DataClient.isUserValid(user, null, md5,
                    DataClient.getLocalHostName(), null, autoFlag)
                    .get(0)).getLongData();
        }
        catch (MidLayerAccessException e) {
            e.printStackTrace();
        }
        // Any non-zero code, including -1 when the call itself failed, is returned before any
        // state changes, so a refused attempt leaves the previous currentUser in place.
        if (!(ret == 0)) {
            return ret;
        }
        String userName = "";
        String nodeName = "";
        String machineName = "";

        //增加机器名
        try {
        	// In web mode the machine name comes from DataClient, otherwise from the local host
        	// name.
        	if(SystemConfig.isWeb())
        		machineName = DataClient.getWebNodeName();
        	else
        		machineName = InetAddress.getLocalHost().getHostName();

            Vector formID=new Vector();
            formID.add("node_id");

            // Reads node_id from the mng_node_info row whose node_name equals the machine name,
            // taking the first column of the first row; if a caught exception is thrown, nodeName
            // stays empty.
            nodeName = ( (DataUnit) ( (Vector) DataClient.RTDBRead(Context.
                REALTIME + ",public,null", "mng_node_info", formID , "node_name" ,
                machineName).get(0)).get(0)).toString();
        }
        catch (UnknownHostException ex) {
            ex.printStackTrace();
        }
        catch (MidLayerAccessException e) {
            e.printStackTrace();
        }
        // 取用户名

        try {
            // The display name is the string in the first DataUnit; on any of the listed failures
            // it stays the empty string.
            userName = ((DataUnit) DataClient.getGivenUserInfo(user, md5, nodeName,
                    autoFlag).get(0)).getStringData();
        } catch (DataFaultException ex1) {
              ex1.printStackTrace();
        } catch (ServiceConnectionException ex3) {
              ex3.printStackTrace();
        } catch (LocatorException ex4) {
              ex4.printStackTrace();
        } catch (ProxyFaultException ex5) {
              ex5.printStackTrace();
        }

        // The user is stored before the group lookup, which clears it again when no group row is
        // found.
        currentUser = new MMIUser();
        currentUser.setUserName(userName);

    	String perm_group = "sys_priv_group_def";
        String perm_user = "sys_priv_user_d_def";
        String groupField = "user_group";

        //在控制库中，取用户所属组用的表名、字段名
    	Object obj = SystemConfig.getConfigFileProperties("sys_VersionConfig.properties").get("APP_Is_Control");
        // When APP_Is_Control is 1, the control-database tables perm_user and perm_group and the
        // column user_group_id replace the defaults above.
        if(obj!=null&&obj.toString().equals("1")){
        	groupField = "user_group_id";
        	perm_group = "perm_group";
        	perm_user = "perm_user";
        }

        // 查用户所属组
        Vector groupColumn = new Vector();
        groupColumn.add(groupField);
        Vector curGroupId = new Vector();
        try {
        	curGroupId =
                DataClient.RTDBRead("local," + Context.REALTIME + ",public,null",perm_user, groupColumn, "user_name", userName);
        }
        catch (MidLayerAccessException ex1) {
            ex1.printStackTrace();
        }
        // without the user's group the login fails, and nobody stays logged in
        if (curGroupId.isEmpty()) {
            currentUser = null;
            return -1;
        }
        // The group id is the first column of the first matching row of the user table.
        int groupId = (int) ( (DataUnit) ( (Vector) curGroupId.get(0)).get(0)).getLongData();

        // 按组号查组名
        Vector groupKeys = new Vector();
        // The key list is a Vector of key Vectors; here it holds one key, the group id as text,
        // e.g. 12 becomes "12".
        Vector groupsArr = new Vector();
        groupsArr.add(groupId + "");
        groupKeys.add(groupsArr);

        Vector nameColumn = new Vector();
        nameColumn.add("group_name");


        try {
            curGroupId =
                DataClient.RTDBRead("local," + Context.REALTIME + ",public,null",perm_group, groupKeys, nameColumn);
        }
        catch (MidLayerAccessException ex2) {
            ex2.printStackTrace();
        }

        //获取用户当前的组名
        PermAgency.writeCurLoginFile(userName,
                ( (DataUnit) ( (Vector) curGroupId.get(0)).get(0)).getStringData());
        ServiceManager.sendMessage("AlarmLogout", null);

        // Only a code of 0 reaches this point.
        return ret;
    }

    //-----------------------------------------------
    /**
     * 注册login类,即为服务
     *
     * @return boolean
     */
    public boolean register() {
        // Registers under loginService; unregister removes the same name.
        return ServiceManager.registerService("loginService", this);
    }

    /**
     * 注销login类
     *
     * @return boolean
     */
    public boolean unregister() {
        return ServiceManager.unregisterService("loginService");
    }

    /**
     * 直接登陆方式
     */
    public void directLogIn(String userName)
    {
      // Sets the user without any credential, node or group lookup and without writing the login
      // file.
      this.currentUser = new MMIUser();
      this.currentUser.setUserName(userName);
    }
}
