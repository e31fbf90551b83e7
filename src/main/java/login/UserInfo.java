/*
 * Holds one user account record as plain fields with getters and setters and no validation.
 * UserInfoManager fills each instance from one row of the realtime user table and caches it by id
 * and by name.
 */
package login;

import java.util.Date;

/**
 * Instances are shared through the manager's cache, so a setter call changes what every later
 * lookup of that user returns.
 */
public class UserInfo {
	private int userID;            //用户的唯一标识
	private String userName;        //登陆用户名
	private String userAlias;       //用户的中文名
	private String userDescr;       //用户的详细描述
	/**
	 * Both dates are built by the manager from millisecond timestamps read as longs.
	 */
	private Date createDate;        //创建日期
	private Date expireDate;        //截至日期
	/**
	 * Nothing here enforces the positive range the field note describes.
	 */
	private int remindsDays;        //截至日前提示的天数(正数)
	private String cardID;          //用智能卡登陆的ID号
	private int groupID;            //该用户所属的用户组ID
	/**
	 * The manager sets this to true only when the stored value is exactly 1.
	 */
	private boolean isGroupLeader;  //该用户是否为所在组的长
	private int roles;              //用户的角色
	private int userPrivilege;      //用户的权限级别
	private int respArea;           //用户的负责范围
    /**
     * The manager sets this to true only when the has_all_funcs value is exactly 1.
     */
    private boolean hasAllFuncs;        //用户的所有权限标志
    
    public int getUserID() {
        return userID;
    }
    
    public void setUserID(int userID) {
        this.userID = userID;
    }
    
    public String getUserName() {
        return userName;
    }
    
    public void setUserName(String userName) {
        this.userName = userName;
    }
    
    public String getUserAlias() {
        return userAlias;
    }
    
    public void setUserAlias(String userAlias) {
        this.userAlias = userAlias;
    }
    
    public String getUserDescr() {
        return userDescr;
    }
    
    public void setUserDescr(String userDescr) {
        this.userDescr = userDescr;
    }
    
    public Date getCreateDate() {
        return createDate;
    }
    
    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }
    
    public Date getExpireDate() {
        return expireDate;
    }
    
    public void setExpireDate(Date expireDate) {
        this.expireDate = expireDate;
    }
    
    public int getRemindsDays() {
        return remindsDays;
    }
    
    public void setRemindsDays(int remindsDays) {
        this.remindsDays = remindsDays;
    }
    
    public String getCardID() {
        return cardID;
    }
    
    public void setCardID(String cardID) {
        this.cardID = cardID;
    }
    
    public int getGroupID() {
        return groupID;
    }
    
    public void setGroupID(int groupID) {
        this.groupID = groupID;
    }
    
    /**
     * Getter and setter follow the bean naming for booleans, so the property reads as groupLeader.
     */
    public boolean isGroupLeader() {
        return isGroupLeader;
    }
    
    public void setGroupLeader(boolean isGroupLeader) {
        this.isGroupLeader = isGroupLeader;
    }
    
    public int getRoles() {
        return roles;
    }
    
    public void setRoles(int roles) {
        this.roles = roles;
    }
    
    public int getUserPrivilege() {
        return userPrivilege;
    }
    
    public void setUserPrivilege(int userPrivilege) {
        this.userPrivilege = userPrivilege;
    }
    
    public int getRespArea() {
        return respArea;
    }
    
    public void setRespArea(int respArea) {
        this.respArea = respArea;
    }
    
    /**
     * The property name keeps the field's "has" prefix, giving isHasAllFuncs.
     */
    public boolean isHasAllFuncs() {
        return hasAllFuncs;
    }

    public void setHasAllFuncs(boolean flag) {
        this.hasAllFuncs = flag;
    }
    
}
