package login;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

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
    private Applet applet = null;

    /**
     * 构造函数
     * @param mainClassName Applet的主类名
     * @param appletName Applet名称
     */
    public AppletViewer(String mainClassName, String appletName)
    {
	super(ServiceManager.getDefaultScreenDevice()
		    .getDefaultConfiguration());

	this.mainClassName = mainClassName;
	this.appletName = appletName;

	this.addWindowListener(this);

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
		applet = (Applet)Class.forName(mainClassName).newInstance();
		applet.start();
		applet.init();
		getContentPane().add(applet, BorderLayout.CENTER);
	    }
	    catch(ClassNotFoundException e)
	    {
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

	if(args.length >= 1)
	    mainClassName = args[0];

	if(args.length >= 2)
	{
	    appletName = args[1];
	}

	AppDisplayConfig config = AppDisplayConfig
				  .loadFromPreference(appletName);

	config.apply();

	AppletViewer viewer = new AppletViewer(mainClassName, appletName);

	Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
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
}
