/*
 * Offers console operations to other modules as the mmiconsole service. invoke dispatches by
 * method name: launching an application, getting or setting the default screen device id, or
 * returning a code base. A launch is first checked against launchTimeTable and the application's
 * own service, named after it with a .basic suffix. A name launched within the last five seconds,
 * or reported alive, is brought to the front instead of being started again.
 */
package login;

import java.io.File;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.rmi.RemoteException;
import java.util.Hashtable;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import support.SystemConfig;
import support.interoper.Operate;
import support.interoper.ServiceManager;
import support.interoper.ServiceNotFoundException;
import support.version.VersionConfigure;

/**
 * <p>Description: 这是提供给其他模块使用的方法集合</p>
 */
public class MMIConsoleServices implements Operate
{
	private Login applet;
	private static MMIConsoleServices instance = null;
	private String  prefMidServerAddress = null;
	private String defaultScreenDeviceID = null;
	/**
	 * Maps an application name to the Long time, in milliseconds, of its last launch request.
	 */
	private Hashtable launchTimeTable = new Hashtable();

	/**
	 * The first call creates the single instance; the applet passed on later calls is ignored.
	 */
	public static MMIConsoleServices getInstance(Login applet)
	{
		if(instance == null)
		{
			instance = new MMIConsoleServices(applet);
		}
		return (instance);
	}
	private MMIConsoleServices(Login applet)
	{
		this.applet = applet;
	}
	public void setPreferredMidAddress(String midAddress){
		this.prefMidServerAddress = midAddress;
		System.out.println("preferredMidServerAddress = " + prefMidServerAddress);
	}

	public void setDefaultScreenDeviceID(String defaultScreenDeviceID){
		this.defaultScreenDeviceID = defaultScreenDeviceID;
		System.out.println("defaultScreenDeviceID = " + defaultScreenDeviceID);
	}

	public Serializable invoke(String methodName, final Serializable param){
		if(methodName.equals("launchMMIApp")){
			// The launch runs later on the Swing event thread, so TRUE only means it was
			// scheduled.
			SwingUtilities.invokeLater(new Runnable(){
				public void run(){
					launchMMIApp(param);
				}
			});
			return(Boolean.TRUE);
		}
		else if(methodName.equals("getDefaultGraphicsDeviceID"))
			return(this.defaultScreenDeviceID);
		else if(methodName.equals("setDefaultGraphicsDeviceID")){
			defaultScreenDeviceID = (String)param;
			return(Boolean.TRUE);
		}else if(methodName.equals("getCodeBase")){
			// Without an applet the system working directory is returned as a URL; if that
			// conversion fails, control falls through to the final null.
			if(applet != null)
				return(applet.getCodeBase());
			File file = new File(SystemConfig.getSystemWorkingDir());
			try {
				return(file.toURL());
			} catch (MalformedURLException e) {}
		}
		return(null);
	}

	private Serializable launchMMIApp(Serializable param)
	{
		String menuName = null;
		String[] args = new String[0];
		// param may be a name, a String[] whose first element is the name, or an Object[] of name
		// and String[] arguments; any other type leaves the name null.
		if (param instanceof String)
			menuName = (String) param;
		else if (param instanceof String[])
			menuName = ((String[]) param)[0];
		else if (param instanceof Object[])
		{
			Object[] pa = (Object[]) param;
			menuName = (String) pa[0];
			args = (String[]) (pa[1]);
		}

        //判断程序是否已经启动
        boolean flag = check(menuName);
        boolean status = true;
		if (!flag) {
                    //将启动时间加入哈希表
                    launchTimeTable.put(menuName, new Long(System.
                            currentTimeMillis()));
                    //显示闪屏
                    new SplashPane(menuName).showWindow(4 * 1000);
                    // Each argument is joined with a leading space, e.g. {x, y} gives " x y".
                    String s = "";
                    for (int i = 0; i < args.length; i++) {
                        s += " " + args[i];
                    }
                    MMIApp.launchMMIApp(menuName, s);

		} else {
			// 运行程序,将其提前
                    try {
                        // Errors are ignored and the method returns TRUE on this path as well.
                        ServiceManager.invoke(menuName + ".basic", "toFront", null);
                    } catch (ServiceNotFoundException ex) {
                    } catch (RemoteException ex) {
                    }

		}
        return(new Boolean(status));
	}

	private boolean check(String menuName) {
            //有可能该程序已经启动，
            //但是启动需要一定的时间，
            //因此由上次触发启动的时间决定是否再次启动该程序
            Long launchTime = (Long) launchTimeTable.get(menuName);
            // Example: a request 3000 ms after the last launch gives 3000 < 5000, so it counts as
            // running and the application is only brought to the front.
            if(launchTime != null && (System.currentTimeMillis() - launchTime.longValue() < 5000))
                return (true);
            //判断该程序是否以Service方式注册
            Boolean flag = null;
            //如果程序是以一个普通的独立程序运行，采用这种方式无法检测
            //到，程序随后会被重复启动
            //如果程序是以服务方式运行，则以服务判断方式为准
            try {

					flag = (Boolean) ServiceManager.
							lookupService(menuName + ".basic").
							invoke("isAlive", null);
                // The message box appears only when Program_Auto_Show_Flag is 0; true is returned
                // either way.
                if (flag != null && flag.equals(Boolean.TRUE))
                {
                    if(VersionConfigure.getInstance().getVersionInfo("Program_Auto_Show_Flag").getValue().equals("0"))
            			JOptionPane.showMessageDialog(null, "" + menuName + "界面在运行中", "", JOptionPane.INFORMATION_MESSAGE);
                    return(true);
                }
            }
            catch (ServiceNotFoundException ex) {
                // A missing service or a remote failure counts as not running, so the caller
                // launches the application.
                return (false);
            }
            catch (RemoteException ex) {
                return(false);
            }
            return (false);
        }
	public boolean register()
	{
		// Registers under mmiconsole; unregister removes the same name.
		return(ServiceManager.registerService("mmiconsole", this));
	}

	public boolean unregister()
	{
		return(ServiceManager.unregisterService("mmiconsole"));
	}
}
