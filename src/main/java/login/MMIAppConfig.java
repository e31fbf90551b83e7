/*
 * Holds one application's launch settings, filled through the setters, and starts it as a separate
 * Java process. launchApplication and launchApplet both build the same java command prefix in
 * javaCommand, append their own class and arguments, and hand the list to start, which applies
 * envs and starts the process. The child's stdout and stderr are merged into one stream that an
 * OutputReader thread drains. A failed start prints the stack trace and returns null instead of
 * throwing.
 */
package login;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * One application of javaStartupCfg.xml, and its start in a new Java process. The process gets
 * the class path of the entry followed by the launcher's own, and the launcher's ems.* settings.
 */
public class MMIAppConfig {
	private String mmiName;
	private String address;
	private String descr;
	/**
	 * Starts empty so that String.join in javaCommand has something to join when no class path was
	 * set; setClassPath must not be given null, or that join throws.
	 */
	private String[] classPath = new String[0];
	private String mainClass;
	private String appType;
	private String vmArgs = "";
	/**
	 * Null means no -Xbootclasspath/a option at all; an empty array would still emit the option
	 * with nothing after the colon.
	 */
	private String[] bootClassPath = null;
	private String[] envs = new String[0];
	private String programArgs = "";

	public void setMmiName(String mmiName) {
		this.mmiName = mmiName;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setDescr(String descr) {
		this.descr = descr;
	}

	public void setClassPath(String[] classPath) {
		this.classPath = classPath;
	}

	public void setMainClass(String mainClass) {
		this.mainClass = mainClass;
	}

	public void setAppType(String appType) {
		this.appType = appType;
	}

	public String getAppType() {
		return appType;
	}

	public void setVmArgs(String vmArgs) {
		this.vmArgs = vmArgs;
	}

	public void setBootClassPath(String[] bootClassPath) {
		this.bootClassPath = bootClassPath;
	}

	public void setEnvs(String[] envs) {
		this.envs = envs;
	}

	public void setProgramArgs(String programArgs) {
		this.programArgs = programArgs;
	}

	/**
	 * Starts the main class with the program arguments, or with args when given.
	 */
	public Process launchApplication(String args) {
		List<String> command = javaCommand();
		command.add(mainClass);
		// An args string that is null, empty or only whitespace falls back to programArgs, so "  "
		// uses programArgs while "-x y" becomes the two words -x and y.
		addWords(command, args != null && !args.trim().equals("") ? args : programArgs);
		return start(command);
	}

	/**
	 * Starts the applet class in login.AppletViewer.
	 */
	public Process launchApplet(String appName) {
		List<String> command = javaCommand();
		command.add(AppletViewer.class.getName());
		// AppletViewer gets the applet class and then the application name as its two arguments,
		// in that order.
		command.add(mainClass);
		command.add(appName);
		return start(command);
	}

	private List<String> javaCommand() {
		List<String> command = new ArrayList<String>();
		command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		// Copies each system property whose name starts with ems. as a -D option, so
		// -Dems.rmi.port=5000 given to the launcher reaches the child unchanged.
		for (Enumeration names = System.getProperties().propertyNames(); names.hasMoreElements();) {
			String name = (String) names.nextElement();
			if (name.startsWith("ems."))
				command.add("-D" + name + "=" + System.getProperty(name));
		}
		addWords(command, vmArgs);
		if (bootClassPath != null)
			command.add("-Xbootclasspath/a:" + String.join(File.pathSeparator, bootClassPath));
		command.add("-cp");
		// The entry's own class path comes first, so its classes are found before same-named
		// classes on the launcher's class path.
		command.add(String.join(File.pathSeparator, classPath) + File.pathSeparator
				+ System.getProperty("java.class.path"));
		return command;
	}

	private static void addWords(List<String> command, String words) {
		if (words == null)
			return;
		// StringTokenizer splits on whitespace only, so a quoted argument that contains spaces
		// still becomes several words.
		StringTokenizer tokenizer = new StringTokenizer(words);
		while (tokenizer.hasMoreTokens())
			command.add(tokenizer.nextToken());
	}

	private Process start(List<String> command) {
		// With stderr merged into stdout there is one stream to drain, and reading it keeps the
		// child from blocking once the pipe buffer fills.
		ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
		Map<String, String> environment = builder.environment();
		for (String env : envs) {
			int index = env.indexOf('=');
			// Entries with no '=' (index -1) or a leading '=' (index 0) are skipped; only the
			// first '=' splits, so A=b=c sets A to b=c.
			if (index > 0)
				environment.put(env.substring(0, index), env.substring(index + 1));
		}
		try {
			Process p = builder.start();
			new OutputReader(p.getInputStream()).start();
			return p;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
