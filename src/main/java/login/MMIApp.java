/*
 * Launches console applications described in javaStartupCfg.xml. The file is parsed once, on first
 * use, into a table of MMIAppConfig keyed by application name. launchMMIApp checks the logged-in
 * user's interface permission when the control setting is on, looks the name up and starts it as
 * an application or an applet. main either lists the known names or launches the one named on the
 * command line, then starts a watcher thread that ends the JVM once no launched process is alive.
 */
package login;

import agency.message.perm.PermAgency;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JOptionPane;

import org.apache.log4j.PropertyConfigurator;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

import support.DataClient;
import support.SystemConfig;
import support.iniDocment.ParserTool;

public class MMIApp {
	/**
	 * Null until getAppCfgFiles first runs; after that it is never rebuilt, even when parsing
	 * stopped part way.
	 */
	private static Hashtable<String, MMIAppConfig> appCfgFiles = null;
	public static OutputStream sysOut = null;

	public static final String tbname_java_startup_cfg = "java_startup_cfg";
	public static final String tbname_java_startup_classpath = "java_startup_classpath";

	public static final String menuName = "";
	public static final String java_startup_cfg_file = "javaStartupCfg.xml";
	public static final String java_startup_classpath_file = "javaStartupClasspath.xml";

	private static Thread subProcessThread;
	private static ArrayList<Process> subProcessList = new ArrayList<Process>();

	/**
	 * getAppCfgFiles
	 *
	 * @return Hashtable
	 */
	public static Hashtable<String, MMIAppConfig> getAppCfgFiles() {
		if (appCfgFiles == null) {
			initMMIAppConfig();
		}
		return appCfgFiles;
	}

	/**
	 * 读取 Java启动配置文件, 为appCfgFiles赋值
	 */
	private static void initMMIAppConfig() {
		// The table is assigned before parsing, so a parse or I/O error leaves it holding only the
		// entries read before the failure.
		appCfgFiles = new Hashtable<String, MMIAppConfig>();

		SAXBuilder sb = new SAXBuilder();

		InputStream in = SystemConfig.getMMiFileInputStream(java_startup_cfg_file);
		Document doc;
		try {
			doc = sb.build(in);
			Element root = doc.getRootElement();
			int num = ParserTool.getSubElementCount(root);

			Element element;
			for (int i = 0; i < num; i++) {
				// Each child element of the root is one application entry.
				element = ParserTool.getElement(root, i);

				String mmiName = element.getChildText("mmi_name");
				String describe = element.getChildText("describe");
				String mainClass = element.getChildText("main_class");
				String appType = element.getChildText("app_type");
				String vmArgs = element.getChildText("vm_args");
				String programArgs = element.getChildText("program_args");
				String bootClass = element.getChildText("script_name");
				String address = element.getChildText("address");

				// -----------------------------------------------------
				// 原配置文件中"class_path"字段为内容为包名，现需要转化为jar包名，如原来为"appname"
				// 则转化为"jars/appname.jar".
				// --------------------------------------------------------------------

				String classPathJarNames[] = element.getChildText("class_path").split(",");

				// With class_path a,b this loop builds jars/a.jar,jars/b.jar, and the trailing
				// comma is trimmed before the string is split back into an array.
				String classPath = "";
				for (String name : classPathJarNames) {
					classPath += ("jars/" + name + ".jar,");
				}
				if (classPath.endsWith(",")) {
					classPath = classPath.substring(0, classPath.length() - 1);
				}

				MMIAppConfig cfg = new MMIAppConfig();
				cfg.setMmiName(mmiName);
				// A missing address, vm_args or program_args becomes an empty string, while a
				// missing or blank script_name gives a null boot class path.
				if(address == null) {
					address = "";
				}
				cfg.setAddress(address);
				cfg.setDescr(describe);
				cfg.setClassPath(classPath.split(","));
				cfg.setMainClass(mainClass);
				cfg.setAppType(appType);
				if(vmArgs == null) {
					vmArgs = "";
				}
				cfg.setVmArgs(vmArgs);
				if(bootClass == null || bootClass.trim().equals("")) {
					cfg.setBootClassPath(null);
				} else
					cfg.setBootClassPath(bootClass.split(","));
				cfg.setEnvs(new String[]{});
				if(programArgs == null) {
					programArgs = "";
				}
				cfg.setProgramArgs(programArgs);
				// A repeated mmi_name replaces the earlier entry.
				appCfgFiles.put(mmiName, cfg);
			}

		} catch (JDOMException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} finally {
			try {
				in.close();
			} catch (Exception e) {
			}
		}

	}

	/**
	 * Returns null when the permission check refuses or throws, when the name is not configured,
	 * or when the app type is neither Application nor Applet.
	 */
	public static Process launchMMIApp(String appName) {
		Hashtable props = SystemConfig.getConfigFileProperties("sys_VersionConfig.properties");
		Object obj = props.get("APP_Is_Control");

		MMIUser user = LoginCtrl.getInstance().getLoginMMIUser();

		// Permission is checked only when APP_Is_Control is 1, and the check uses the logged-in
		// user's name and this machine's node name.
		if(obj.toString().equals("1"))
		{
			String remote_ip = "";
			//取主机名
			if(SystemConfig.isWeb()){
				remote_ip = DataClient.getWebNodeName();
			}else {
				try {
					remote_ip = InetAddress.getLocalHost().getHostName();
				} catch (UnknownHostException ex1) {
					ex1.printStackTrace();
				}
			}
			try
			{
				Vector vec = PermAgency.hasGivenInterface(user.getUserName(),null,remote_ip,appName,false);

				// Any first element other than 0 means the user may not open this interface, so
				// nothing is launched.
				if(!vec.get(0).toString().equals("0"))
				{
					JOptionPane.showMessageDialog(null,"你不具有使用 \""+appName+"");
					return null;
				}
				//否则就往下继续进行操作

			}
			catch(Exception e)
			{
				e.printStackTrace();
				return null;
			}
		}
		Process p = null;
		MMIAppConfig mmiCfg = getAppCfgFiles().get(appName);

		if (mmiCfg == null) {
			return p;
		}

		// Applications are started with no argument string here; applets are started by name.
		if (mmiCfg.getAppType().equals("Application")) {
			p = mmiCfg.launchApplication(null);
		} else if (mmiCfg.getAppType().equals("Applet")) {
			p = mmiCfg.launchApplet(appName);
		}

		return p;
	}

	/**
	 * 预留 参数传入
	 *
	 * @param appName
	 *            String
	 * @return Process
	 */
	public static Process launchMMIApp(String appName, String argStr) {

		// Same permission check and lookup as the one-argument form, with argStr handled after the
		// lookup.
		Hashtable props = SystemConfig.getConfigFileProperties("sys_VersionConfig.properties");
	//检查用户是否有权限运行该程序
		Object obj = props.get("APP_Is_Control");

		MMIUser user = LoginCtrl.getInstance().getLoginMMIUser();

		if(obj.toString().equals("1"))
		{
			String remote_ip = "";
			//取主机名
			if(SystemConfig.isWeb()){
				remote_ip = DataClient.getWebNodeName();
			}else {
				try {
					remote_ip = InetAddress.getLocalHost().getHostName();
				} catch (UnknownHostException ex1) {
					ex1.printStackTrace();
				}
			}
			try
			{
				Vector vec = PermAgency.hasGivenInterface(user.getUserName(),null,remote_ip,appName,false);

				if(!vec.get(0).toString().equals("0"))
				{
					JOptionPane.showMessageDialog(null,"你不具有使用 \""+appName+"");
					return null;
				}
				//否则就往下继续进行操作

			}
			catch(Exception e)
			{
				e.printStackTrace();
				return null;
			}
		}

		Process p = null;
		MMIAppConfig mmiCfg = getAppCfgFiles().get(appName);
		if (mmiCfg == null) {
			return p;
		}

		// 参数设置
		if (argStr != null && !argStr.equals("")) {
			// A non-empty argStr replaces the configured program arguments on the entry held in
			// the shared table, so later launches of this name see it as well.
			mmiCfg.setProgramArgs(argStr);
		}

		// 不同类型程序 不同的启动形式
		if (mmiCfg.getAppType().equals("Application")) {
			p = mmiCfg.launchApplication(argStr); // MMI应用
		} else if (mmiCfg.getAppType().equals("Applet")) {
			p = mmiCfg.launchApplet(appName);
		}

		return p;

	}

	private static void initThread() {


		// The thread is only created here; main starts it after the first launch.
		subProcessThread = new Thread() {
			public void run() {
				while (true) {
					try {
						// Every 10 seconds the list is pruned of null entries and processes that
						// have finished.
						Thread.sleep(10 * 1000);
						Iterator<Process> it = subProcessList.iterator();
						while (it.hasNext()) {
							Process p = it.next();
							if (p == null || !p.isAlive())
								it.remove();
						}

						// When nothing is left the JVM exits; a refused or unknown launch adds
						// null to the list, so in that case the exit comes at the first check,
						// after 10 seconds.
						if (subProcessList.size() == 0) {
							System.out.println("D5000系统退出运行");
							System.exit(0);
						}
					} catch (Exception e) {
					}
				}
			}
		};

	}

	/**
	 *
	 * @param args
	 *            String[]
	 */
	public static void main(String[] args) {
		//----- 集成日志服务
		PropertyConfigurator.configure(SystemConfig.getConfigFileProperties("log4j.properties"));

//    初始化
		sysOut = System.out;
		// With no arguments the usage text and the sorted configured names are printed and nothing
		// is launched.
		if (args.length == 0 && appCfgFiles == null) {
			System.out.println("要启动应用请使用: mmiapp <appname> 或 mmiapp -o <appname>");
			System.out.println("要更新人机应用的程序请使用: mmiapp -update:<codebase>");
			System.out.println();
			System.out.println("可用的人机应用:");
			ArrayList<String> list = new ArrayList<String>(getAppCfgFiles().size());
			for (Enumeration appNames = getAppCfgFiles().keys(); appNames.hasMoreElements();) {
				String appName = (String) appNames.nextElement();
				list.add(appName);
			}
			Collections.sort(list);
			for (int i = 0; i < list.size(); i++) {
				System.out.println(list.get(i));
			}
		} else {
			
			if (args.length >= 2) {
				String arg = "";
				
				// For the arguments app console a b the string becomes " a b" and the user is
				// logged in directly; without console, every argument after the name is joined the
				// same way.
				if (args[1].equals("console")) {
					for (int i = 2; i < args.length; i++) {
						arg = arg + " " + args[i];
					}
					LoginCtrl.directLogIn();	//直接登陆，不需要用户名和密码
				} else {
					for (int i = 1; i < args.length; i++) {
						arg = arg + " " + args[i];
					}

				}
				initThread();

				// The Process, or null, goes onto the list that the watcher thread polls.
				subProcessList.add(launchMMIApp(args[0], arg));
			} else {
				initThread();

				subProcessList.add(launchMMIApp(args[0], null));

			}
			// Guarded so the watcher is started only once.
			if (!subProcessThread.isAlive())
				subProcessThread.start();
		}
	}
}
