/*
 * Caches every user record from the realtime table in two static Hashtables, one keyed by id and
 * one by user name. The first lookup of any kind triggers initUserInfos, which fills both tables
 * from one RTDBRead. After a successful load the cache is never refreshed. If the read fails, both
 * tables are set back to null, an error dialog is shown, and the next lookup tries the read again.
 */
package login;

import agency.MidLayerAccessException;
import agency.message.base.DataUnit;
import agency.message.base.DomainManager;

import context.Context;

import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import support.DataClient;

import uiframework.uiDialogs.errorDialog.UIErrorDialog;

public class UserInfoManager {
    
    /**
     * Both tables are filled together; null in either means the data has not been loaded or the
     * last load failed.
     */
    private static Hashtable userID_UserInfo = null;
    private static Hashtable userName_UserInfo = null;
    
    /**
     * by user id (user id is primarykey, so is unique)
     * @param userId
     * @return
     */
    public static UserInfo getUserInfo(int userId)
    {
        if(userID_UserInfo==null || userName_UserInfo==null)
        {
            initUserInfos();
        }
        
        return userID_UserInfo == null ? null : (UserInfo)userID_UserInfo.get(userId);
    }
    
    /**
     * by user name
     * @param userName
     */
    public static UserInfo getUserInfo(String userName)
    {
        if(userID_UserInfo==null || userName_UserInfo==null)
        {
            initUserInfos();
        }
        return userName_UserInfo == null ? null : (UserInfo)userName_UserInfo.get(userName);
    }
    
    /**
     * Fresh tables are assigned before reading, so lookups made after a failure see null rather
     * than stale data. Returns the id table, or null on failure.
     */
    private static Hashtable initUserInfos()
    {
        userID_UserInfo = new Hashtable();
        userName_UserInfo = new Hashtable();
        
        try{
            // The order of these names fixes the column indexes 0 to 13 read from each row below.
            Vector fields = new Vector();
            fields.add("user_id");
            fields.add("user_name");
            fields.add("user_alias");
            fields.add("user_descript");
            fields.add("create_date");
            fields.add("expire_date");
            fields.add("reminds_days");
            fields.add("card_id");
            fields.add("user_group");
            fields.add("is_group_leader");
            fields.add("user_roles");
            fields.add("user_privilege");
            fields.add("resp_area");
            fields.add("has_all_funcs");
            
            //   定义一个用于存储RTDB读取的数据对象
            Vector userDatas =  DataClient.RTDBRead(
                DomainManager.getLocalDomain() + "," + Context.REALTIME + ",public,null",
                "sys_priv_user_d_def",
                fields);
            
            // encapsulate these datas
            for(int i=0;i<userDatas.size();i++)
            {
                // Each row is a Vector of DataUnit values in the order of the fields list.
                Vector tmpV  =(Vector) userDatas.get(i);
                UserInfo ui  = new UserInfo();
                
                long tmpLong = 0l;
                
                // Numeric columns arrive as longs and are cast to int, which keeps only the low 32
                // bits of larger values.
                int tmpInt = (int)((DataUnit)tmpV.get(0)).getLongData();
                ui.setUserID(tmpInt);
                
                String tmpStr= ((DataUnit)tmpV.get(1)).getStringData();
                ui.setUserName(tmpStr);
                ui.setUserAlias(((DataUnit)tmpV.get(2)).getStringData());
                ui.setUserDescr(((DataUnit)tmpV.get(3)).getStringData());
                
                tmpLong = ((DataUnit)tmpV.get(4)).getLongData();
                ui.setCreateDate(new Date(tmpLong));
                
                tmpLong = ((DataUnit)tmpV.get(5)).getLongData();
                ui.setExpireDate(new Date(tmpLong));
                
                tmpInt = (int)((DataUnit)tmpV.get(6)).getLongData();
                ui.setRemindsDays(tmpInt);
                
                ui.setCardID(((DataUnit)tmpV.get(7)).getStringData());
                
                tmpInt = (int)((DataUnit)tmpV.get(8)).getLongData();
                ui.setGroupID(tmpInt);
                
                tmpLong = ((DataUnit)tmpV.get(9)).getLongData();
                // Only 1 means leader; 0 or any other value gives false.
                ui.setGroupLeader(tmpLong==1l);
                
                tmpInt = (int)((DataUnit)tmpV.get(10)).getLongData();
                ui.setRoles(tmpInt);
                
                tmpInt = (int)((DataUnit)tmpV.get(11)).getLongData();
                ui.setUserPrivilege(tmpInt);
                
                tmpInt = (int)((DataUnit)tmpV.get(12)).getLongData();
                ui.setRespArea(tmpInt);
                
                tmpLong = ((DataUnit)tmpV.get(13)).getLongData();
                ui.setHasAllFuncs(tmpLong==1l);
                
                // A repeated id or name overwrites the earlier entry in that table, so the two
                // tables can then disagree.
                userID_UserInfo.put(ui.getUserID(),ui);
                userName_UserInfo.put(tmpStr,ui);
            }
            
        }catch(MidLayerAccessException e){
            // Resetting both tables makes the next lookup retry the read instead of serving a
            // half-filled cache.
            userID_UserInfo = null;
            userName_UserInfo = null;
            UIErrorDialog.showDialog(null,"IOException","读取用户信息失败",e);
            e.printStackTrace();
        }
        
        return userID_UserInfo;
    }
    
    /**
     * Names come back in Hashtable enumeration order, which is unsorted. The list is empty if the
     * load failed.
     */
    public static ArrayList<String> getAllUserName()
    {
        ArrayList<String> al = new ArrayList<String>();
        if(userID_UserInfo==null || userName_UserInfo==null)
        {
            initUserInfos();
        }
        if(userName_UserInfo == null)
            return al;
        
        for(Enumeration enu=userName_UserInfo.keys(); enu.hasMoreElements();)
        {
            al.add((String) enu.nextElement());
        }
        
        return al;
    }
}
