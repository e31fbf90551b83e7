/*
 * Exposes a small set of operations for one application name through ServiceManager under the name
 * "<app>.basic", so other processes can probe, raise, diagnose or close it. register probes for a
 * running instance of the same name; if one is alive, it raises that instance and requests exit
 * for this one. It then checks the logged-in user's permission for the name and subscribes to
 * "UserLogout" messages. invoke dispatches remote calls by operation name. An exit request and a
 * logout message both unregister the service and hand control to LoginCtrl.exit.
 */
package login;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Toolkit;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Properties;

import javax.swing.JOptionPane;

import support.SystemConfig;
import support.generaldiagnosedialog.GeneralDiagnoseDialog;
import support.interoper.Operate;
import support.interoper.RemoteMessageListener;
import support.interoper.ServiceManager;
import support.interoper.ServiceNotFoundException;
import support.version.VersionConfigure;

/**
 * 注册基本服务,并记录Service的进程信息.
 * <p>
 * 基本服务包括：<br>
 * <li>isAlive,方法参数为空,测试应用程序是否运行;
 * <li>unregister,方法参数为空,反注册Service;
 * <li>toFront,方法参数为空,在所有的frame前显示;
 * <li>exit,方法参数为空,强制退出应用程序;
 * <li>getAppProcessInfo,方法参数为空,返回应用程序内存使用情况;
 * <p>
 */

public class BasicServices
    implements Operate, RemoteMessageListener
{
    /** 登陆用户退出监听器id */
    private int listenerID;

    /** 应用程序名称 */
    private String mmiAppName;

    /** 是否允许实例多次执行 */
    private boolean permitMutiInstance = false;

    /** 是否允许所有用户进入该应用界面 */
    private boolean allowAllUsers = false;

    /** 是否强制切换任务 */
    private static int forceSwitchTaskPolicy = -1;

    /**
     * 构造函数
     * @param mmiAppName String
     */
    public BasicServices(String mmiAppName)
    {
	this.mmiAppName = mmiAppName;
    }

    /**
     * 构造函数
     * @param mmiAppName String
     * @param permitMutiInstance boolean 是否允许实例多次执行
     * @param allowAllUsers boolean 是否允许所有用户进入该应用界面
     */
    public BasicServices(String mmiAppName, boolean permitMutiInstance,
			 boolean allowAllUsers)
    {
	this.mmiAppName = mmiAppName;
	this.permitMutiInstance = permitMutiInstance;
	this.allowAllUsers = allowAllUsers;
    }

    /**
     * invoke
     * @param operation String
     * @param argument Serializable
     * @return Serializable
     */
    public Serializable invoke(String operation, Serializable argument)
    {
	// Operation names are matched exactly and case-sensitively. The argument is never read, and an
	// unknown name returns null, as do exit and generalDiagnose.
	if(operation.equals("isAlive"))
	    return Boolean.TRUE;
	else if(operation.equals("unregister"))
	    return new Boolean(this.unregister());
	else if(operation.equals("toFront"))
	    return this.toFront();
	else if(operation.equals("exit"))
	{
	    // exit takes the same path as a UserLogout message, with a null message passed on to
	    // LoginCtrl.exit.
	    this.remoteMessageReceived(null);
	}
	else if(operation.equals("getAppProcessInfo"))
	{
	    // The snapshot is built in this process, so the caller receives this JVM's memory figures.
	    return new AppProcessInfo(mmiAppName);
	}
	else if(operation.equals("generalDiagnose"))
	{
	    return generalDiagnose();
	}

	return null;
    }

    /**
     * generalDiagnose
     * @return Serializable
     */
    private Serializable generalDiagnose()
    {
	// The dialog has no owner frame; its title gets " - " and the application name appended.
	GeneralDiagnoseDialog dialog = new GeneralDiagnoseDialog(null);
	dialog.setTitle(dialog.getTitle() + " - " + mmiAppName);
	dialog.setVisible(true);

	return null;
    }

    /**
     * 任务切换到当前程序
     * @return Boolean 恒定为true;
     */
    private Boolean toFront()
    {
	// Every visible frame created in this JVM is raised, not just one main frame.
	Frame[] frames = Frame.getFrames();

	for(int i = 0; i < frames.length; i++)
	{
	    Frame f = frames[i];

	    if(f.isVisible())
	    {
		// An iconified frame is simply restored; the forced switch is tried only on frames already
		// in normal state.
		if(f.getState() == Frame.ICONIFIED)
		{
		    f.setState(Frame.NORMAL);
		}
		else if(getForceSwitchTaskPolicy() == 1)
		{
		    // With policy 1, the frame is moved past the screen's bottom-right corner, then
		    // minimised and restored there, then returned to its saved location, so the state
		    // cycle happens out of view. For a 1920 by 1080 screen and an 800 by 600 frame, the
		    // temporary location is 2720, 1680.
		    Point location = new Point(f.getLocation());

		    Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
		    f.setLocation(d.width + f.getWidth(), d.height + f.getHeight());

		    f.setState(Frame.ICONIFIED);
		    f.setState(Frame.NORMAL);

		    f.setLocation(location);
		}

		// repaint, toFront and the focus request run for every visible frame, whichever branch was
		// taken.
		f.repaint();
		f.toFront();
		f.requestFocusInWindow();
	    }
	}

	return Boolean.TRUE;
    }

    /**
     * 注册通信服务
     */
    public void register()
    {
	if(!permitMutiInstance)
	{
	    try
	    {
		// Probes for an existing service of the same name. If none is registered or the remote
		// call throws, the catches below register this instance instead. A null or non-TRUE reply
		// registers nothing here.
		Boolean obj = (Boolean)ServiceManager
			     .lookupService(mmiAppName + ".basic")
			     .invoke("isAlive", null);

		boolean alive = false;
		if(obj != null && obj.equals(Boolean.TRUE))
		    alive = true;

		if(alive)
		{
		    // A flag value of "0" shows a notice before the running instance is raised; any other
		    // value skips the notice.
		    if(VersionConfigure.getInstance()
		       .getVersionInfo("Program_Auto_Show_Flag")
		       .getValue().equals("0"))
		    {
			JOptionPane.showMessageDialog(null, mmiAppName +
						      "界面在运行中", "",
						      JOptionPane.INFORMATION_MESSAGE);
		    }

		    // The call goes to the instance already running, whose toFront raises its frames.
		    ServiceManager.invoke(mmiAppName + ".basic", "toFront",
					  null);

		    // An empty application name leaves through exitApp; any other name leaves through exit
		    // with TRUE.
		    if(mmiAppName.equals(""))
			LoginCtrl.getInstance().exitApp(mmiAppName);
		    else
			LoginCtrl.getInstance().exit(mmiAppName,
						     new Boolean(true));
		}
	    }
	    catch(ServiceNotFoundException ex)
	    {
		ServiceManager.registerService(mmiAppName + ".basic",
					       this);
	    }
	    catch(RemoteException ex)
	    {
		ServiceManager.registerService(mmiAppName + ".basic",
					       this);
	    }
	}

	// Unless all users are allowed, a missing login or a login without UI permission for this name
	// ends in an exit request.
	if(!allowAllUsers)
	{
	    MMIUser mmiUser = LoginCtrl.getInstance().getLoginMMIUser();

	    if(mmiUser == null)
	    {
		JOptionPane.showMessageDialog(null, "", "",
					      JOptionPane.INFORMATION_MESSAGE);

		LoginCtrl.getInstance().exit(mmiAppName, new Boolean(true));
	    }
	    else if(!mmiUser.hasPermission(MMIUser.UI, mmiAppName))
	    {
		JOptionPane.showMessageDialog(null, mmiUser.getUserName() +
					      "用户没有打开" + mmiAppName +
					      "", "",
					      JOptionPane.INFORMATION_MESSAGE);

		LoginCtrl.getInstance().exit(mmiAppName, new Boolean(true));
	    }

            // The logout subscription is made only when allowAllUsers is false, so only then do
            // logout messages reach remoteMessageReceived.
            this.listenerID = ServiceManager.addMessageListener(this,
                "UserLogout");
	}
    }

    /**
     * remoteMessageReceived
     * @param message Serializable
     */
    public void remoteMessageReceived(Serializable message)
    {
        // The service is unregistered before exiting. A later instance of the same name then gets
        // ServiceNotFoundException from its probe and registers itself.
        ServiceManager.unregisterService(mmiAppName + ".basic");
        LoginCtrl.getInstance().exit(mmiAppName, message);
    }

    /**
     * 取消通信服务
     * @return boolean
     */
    public boolean unregister()
    {
        ServiceManager.removeMessageListener(this.listenerID);

	// Returns whether the name was unregistered; invoke wraps this in a Boolean for remote
	// callers.
	return ServiceManager.unregisterService(mmiAppName + ".basic");
    }

    /**
     * 获取是否强制切换任务
     * 1:强制切换, 0:不强制, 默认为0
     * @return int
     */
    private int getForceSwitchTaskPolicy()
    {
	// -1 marks the static cache as unread. After the first call it holds the result for every
	// instance, so later config changes are not seen within the same JVM.
	if(forceSwitchTaskPolicy == -1)
	{
	    try
	    {
		// The MMI properties file is preferred; the local config file is read only when the first
		// returns null.
		Properties prop = SystemConfig.getMMiProperties("mgrconfig.properties");

		if(prop == null)
		{
		    prop = SystemConfig.getConfigFileProperties("local/mgrconfig.properties");
		}

		if(prop != null)
		{
		    // A missing key gives 0. A non-numeric value throws NumberFormatException and also
		    // becomes 0 through the catch. Any number other than 1 leaves toFront without the
		    // forced switch.
		    String str = prop.getProperty("forceswitchtask");

		    if(str == null)
		    {
			forceSwitchTaskPolicy = 0;
		    }
		    else
			forceSwitchTaskPolicy = Integer.parseInt(str);
		}
		else
		    forceSwitchTaskPolicy = 0;
	    }
	    catch(Exception ex)
	    {
		forceSwitchTaskPolicy = 0;
	    }
	}

	return forceSwitchTaskPolicy;
    }

    /**
     * Memory figures of this JVM, captured once at construction and sent back as the reply to
     * getAppProcessInfo.
     */
    public static class AppProcessInfo
	implements Serializable
    {
	public String appName;
	public long totalMemory = 0;
	public long freeMemory = 0;
	public long maxMemory = 0;

	public AppProcessInfo(String appName)
	{
	    this.appName = appName;
	    // Used memory is totalMemory minus freeMemory; for example, 256 MB total with 100 MB free
	    // means 156 MB in use. maxMemory is the limit the heap may grow to.
	    this.totalMemory = Runtime.getRuntime().totalMemory();
	    this.freeMemory = Runtime.getRuntime().freeMemory();
	    this.maxMemory = Runtime.getRuntime().maxMemory();
	}
    }
}
