/*
 * Runs an applet class named on the command line inside a full-screen Swing frame, without a
 * browser. main loads and applies the display configuration for the applet name, builds the frame,
 * sizes it to the screen and brings it to the front. The constructor instantiates the applet,
 * hands it a Stub as both stub and context, then calls init and start. Closing the window stops
 * and destroys the applet and ends the JVM.
 */
package login;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.JFrame;
import javax.swing.JLabel;

import support.CustomUtilities;
import support.appdisplayconfig.AppDisplayConfig;
import support.interoper.ServiceManager;

/**
 * 它负责将Applet显示在一个Frame里,可用于单独启动Applet界面.<br>
 * 它的参数有2个,第一个参数是Applet的主类名(必须指定),第二个参数是Applet名称(可选),一般是中文名.<br>
 * 用法: java login.AppletViewer <AppletClassName> [AppletName]<br>
 */

public class AppletViewer
    extends JFrame
    implements WindowListener
{
    private String mainClassName = null;
    private String appletName = null;
    /**
     * Stays null when the class could not be loaded or instantiated; windowClosing checks it
     * before calling stop and destroy.
     */
    private Applet applet = null;

    /**
     * 构造函数
     * @param mainClassName Applet的主类名
     * @param appletName Applet名称
     */
    public AppletViewer(String mainClassName, String appletName)
    {
	// The frame is created on the default graphics configuration of the screen device that
	// ServiceManager returns.
	super(ServiceManager.getDefaultScreenDevice()
		    .getDefaultConfiguration());

	this.mainClassName = mainClassName;
	this.appletName = appletName;

	this.addWindowListener(this);

	// The error label appears only when both arguments are missing. With a name but no class,
	// Class.forName(null) throws NullPointerException, which lands in the generic catch below.
	if(mainClassName == null && appletName == null)
	{
	    getContentPane().add(new JLabel("缺少参数: AppletClassName"),
				 BorderLayout.CENTER);
	}
	else
	{
	    // 显示applet的标题
	    if(appletName != null)
	    {
		this.setTitle(appletName);
	    }
	    else
	    {
		this.setTitle(mainClassName);
	    }

	    try
	    {
		// Uses the no-argument constructor. A class that is not an Applet fails at the cast with
		// ClassCastException, while instantiation errors such as a missing public constructor fall
		// to the generic catch.
		applet = (Applet)Class.forName(mainClassName).newInstance();
		// The stub must be set before init, because the applet's getParameter, getCodeBase and
		// getAppletContext calls are answered through it.
		applet.setStub(new Stub(applet));
		// Added to the content pane before init and start, so the applet already has its parent
		// container when init runs.
		getContentPane().add(applet, BorderLayout.CENTER);
		applet.init();
		applet.start();
	    }
	    catch(ClassNotFoundException e)
	    {
		// The label shows only the name of the class that could not be found.
		getContentPane().add(new JLabel("" + mainClassName),
				     BorderLayout.CENTER);
	    }
	    catch(ClassCastException e)
	    {
		getContentPane().add(new JLabel(mainClassName +
			    "类不是小应用程序"), BorderLayout.CENTER);
	    }
	    catch(Exception e)
	    {
		getContentPane().add(new JLabel("初始化小应用程序失败"),
				     BorderLayout.CENTER);
		e.printStackTrace();
	    }
	}
    }

    /**
     * 主体执行方法
     * @param args String[]
     */
    public static void main(String[] args)
    {
	String mainClassName = null;
	String appletName = null;

	// The first argument selects the applet class; arguments after the second are ignored.
	if(args.length >= 1)
	    mainClassName = args[0];

	if(args.length >= 2)
	{
	    appletName = args[1];
	}

	// The display configuration is keyed by the applet name, which is null when only one argument
	// is given. It is applied before any component is created.
	AppDisplayConfig config = AppDisplayConfig
				  .loadFromPreference(appletName);

	config.apply();

	AppletViewer viewer = new AppletViewer(mainClassName, appletName);

	Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
	// The frame covers the whole screen from the top-left corner, for example 1920 by 1080 on such
	// a display.
	viewer.setBounds(0, 0, screen.width, screen.height);

	CustomUtilities.showFrontFrame(viewer);
    }

    /**
     * windowOpened
     * @param e WindowEvent
     */
    public void windowOpened(WindowEvent e)
    {
    }

    /**
     * windowClosing
     * @param e WindowEvent
     */
    public void windowClosing(WindowEvent e)
    {
	// stop always precedes destroy. A failure in either is printed and does not prevent the exit
	// below.
	try
	{
	    if(applet != null)
	    {
		applet.stop();
		applet.destroy();
	    }
	}
	catch(Exception ex)
	{
	    ex.printStackTrace();
	}

	// Closing the window ends the whole JVM, not just this frame.
	System.exit(0);
    }

    /**
     * windowClosed
     * @param e WindowEvent
     */
    public void windowClosed(WindowEvent e)
    {
    }

    /**
     * windowIconified
     * @param e WindowEvent
     */
    public void windowIconified(WindowEvent e)
    {
    }

    /**
     * windowDeiconified
     * @param e WindowEvent
     */
    public void windowDeiconified(WindowEvent e)
    {
    }

    /**
     * windowActivated
     * @param e WindowEvent
     */
    public void windowActivated(WindowEvent e)
    {
    }

    /**
     * windowDeactivated
     * @param e WindowEvent
     */
    public void windowDeactivated(WindowEvent e)
    {
    }

    /**
     * The applet's stub and context outside a browser: parameters are the Java system properties
     * of the same name, code base and document base the working directory.
     */
    static class Stub implements AppletStub, AppletContext
    {
	/**
	 * The single applet this stub serves; getApplet and getApplets both return it.
	 */
	private Applet applet;
	/**
	 * Holds streams stored by setStream, keyed by name. Hashtable accepts no null values, so a
	 * null stream removes the key instead.
	 */
	private Hashtable streams = new Hashtable();

	Stub(Applet applet)
	{
	    this.applet = applet;
	}

	public boolean isActive()
	{
	    // Reports the applet as active at all times, including before start and after stop.
	    return true;
	}

	public URL getDocumentBase()
	{
	    try
	    {
		// The working directory as a file URL. For an existing directory, toURI adds a trailing
		// slash, so relative URLs such as new URL(base, "x.jnlp") resolve inside it.
		return new File(System.getProperty("user.dir")).toURI().toURL();
	    }
	    catch(MalformedURLException e)
	    {
		// The MalformedURLException is wrapped because this interface method declares no checked
		// exception.
		throw new IllegalStateException(e);
	    }
	}

	public URL getCodeBase()
	{
	    return getDocumentBase();
	}

	public String getParameter(String name)
	{
	    // Applet parameters come from system properties, so running with -DFontSize=12 makes
	    // getParameter("FontSize") return "12"; a missing property gives null.
	    return System.getProperty(name);
	}

	public AppletContext getAppletContext()
	{
	    return this;
	}

	/**
	 * Resize requests are ignored; the frame's own bounds decide the applet's size.
	 */
	public void appletResize(int width, int height)
	{
	}

	public AudioClip getAudioClip(URL url)
	{
	    return Applet.newAudioClip(url);
	}

	public Image getImage(URL url)
	{
	    return Toolkit.getDefaultToolkit().getImage(url);
	}

	public Applet getApplet(String name)
	{
	    // The name is ignored, and the one applet is returned for any name.
	    return applet;
	}

	public Enumeration getApplets()
	{
	    return Collections.enumeration(Collections.singleton(applet));
	}

	public void showDocument(URL url)
	{
	    // The one-argument form delegates with the target "_self".
	    showDocument(url, "_self");
	}

	/** Opens the address in the desktop's browser where there is one, and prints it. */
	public void showDocument(URL url, String target)
	{
	    // The target is only printed; the browse call opens the URL the same way for every target.
	    System.out.println("showDocument: " + url + " " + target);
	    try
	    {
		if(Desktop.isDesktopSupported()
		   && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
		    Desktop.getDesktop().browse(url.toURI());
	    }
	    catch(Exception e)
	    {
		// Catches a missing browser, a URL that will not convert to a URI, and I/O errors; the
		// applet sees no exception.
		System.out.println("没有可用的浏览器: " + e);
	    }
	}

	public void showStatus(String status)
	{
	    System.out.println(status);
	}

	public void setStream(String key, InputStream stream)
	{
	    if(stream == null)
		streams.remove(key);
	    else
		streams.put(key, stream);
	}

	public InputStream getStream(String key)
	{
	    return (InputStream)streams.get(key);
	}

	public Iterator getStreamKeys()
	{
	    return streams.keySet().iterator();
	}
    }
}
