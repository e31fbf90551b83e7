/*
 * Applet that logs a user in from credentials passed as page parameters, then shows one icon per
 * user interface the user may open. init registers the login and console services, sets the system
 * look and feel, lays out the panel and asks the browser to show a JNLP document. The login button
 * decodes the user name and password parameters. If a time-stamp parameter matches the current
 * hour, it runs showPicbrowser, which logs in through LoginCtrl and fills the icon panel from a
 * database query. clear, stop and the exit button reset this state; openInterface opens an icon by
 * name or by an alias from mmiapp.properties.
 */
package login;

import agency.MidLayerAccessException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;
import java.security.AccessControlException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import support.CustomUtilities;
import support.DataClient;
import support.PaintedPanel;
import support.interoper.ServiceManager;

/**
 * <p>Title: 登录认证</p>
 *
 * <p>Description: Mini MMI Login</p>
 *
 */

/**
 * 摘要：EmsLogin类是本程序的核心类，功能有：登录认证，显示ICON，读取ICON配置文件，启动
 * 登录服务，完成初始化
 *
 */
public class EmsLogin
    extends Login
{
	/** 获得数据库操作代理类实列 */
    DataClient dataClient = DataClient.getDataClient();
	/** 以下两数据均用作密码加密用 */
    protected static final byte[] passwordMask =
    {0x2a, 0x51, 0x13, 0x6c, 0x37, 0x0e, 0x45, 0x72, 0x19, 0x64, 0x3b, 0x08, 0x5d, 0x26, 0x41, 0x7f};

    /**
     * Length of the mask cycle: the mask index is the character position modulo 16, so character
     * 16 reuses the mask byte of character 0.
     */
    protected static final int MAX_PASSWORD_CHARCOUNT = 16;

    /**
     * Holds the components at absolute bounds, since jbInit gives it a null layout.
     */
    PaintedPanel container = new PaintedPanel();
    JPanel iconPanel = new JPanel(new BorderLayout());
    /**
     * Receives the UIIcon components; clear empties and hides it, and showIcons fills and shows
     * it.
     */
    JPanel control_panel = new JPanel();
    JLabel titleLabel = new JLabel();
    JLabel imageLabel = new JLabel();
    JButton loginButton = new JButton();
    JButton exitButton = new JButton();

    /** 密码 */
    String oldPassword;
	/** 图标 */
    Vector showPic = new Vector();
    /** 用户操作对应数据库类 */
    Vector user_interface = new Vector();

    /** 界面名称到图标的映射 */
    Hashtable uiIconMap = new Hashtable();

    /** 界面配置 */
    Properties mmiAppProperties = null;

    /** 登陆服务 */
    LoginService loginService;

    /** 修改面板为一单独的类 */
    public ReviseDialog dialog;

    TitledBorder titledBorder1;

    /**
     * Runs once per class load. A sandboxed applet without permission to create the registry gets
     * AccessControlException, which is ignored; a RemoteException is only printed.
     */
    static
    {
	try
	{
	    ServiceManager.createRegistry();
	}
	catch(RemoteException ex)
	{
	    ex.printStackTrace();
	}
	catch(AccessControlException ex)
	{
	}
    }

    /**
     * 按配置文件进行字体设置
     */
    private void setFonts()
    {
	// The point size comes from the FontSize applet parameter and is applied to the buttons,
	// labels and icon panel.
	String str = getParameter("FontSize");

	if(str == null || str.equals(""))
	    str = "";

	Font normalFont = new Font("Dialog", Font.PLAIN, Integer.parseInt(str));

		this.exitButton.setFont(normalFont);
		this.loginButton.setFont(normalFont);
		this.imageLabel.setFont(normalFont);
		this.titleLabel.setFont(normalFont);
		this.control_panel.setFont(normalFont);
	}

    /**
	 * applet进入初始化状态时被调用
	 * 如果没有执行权限，则：
	 * 把EMS地址显示出来，由用户手动启动各子应用程序。
	 */
	public void init()
	{
	try
	{
		if(checkPermission() == false)
	    {
            getAppletContext().showDocument(new URL(this.getCodeBase(),
						    ""));
		}

			// Both services are registered before any component is built, so they stay registered
			// even if a later step throws into the catch below.
			loginService = new LoginService(false);
			loginService.register();

		MMIConsoleServices.getInstance(this).register();

	    // The look and feel is set before jbInit, whose updateComponentTreeUI call then reapplies
	    // it to the components created as fields.
	    UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
	    jbInit();

		// The document is resolved relative to the code base directory.
		getAppletContext().showDocument(new URL(this.getCodeBase(),
                        "picbrowser.jnlp"));
	    }
		catch(Exception e)
		{
		    // Any failure in registration, look and feel or layout is only printed; the applet
		    // stays loaded with whatever was built.
		    e.printStackTrace();
		}
	}

    private void jbInit()
    throws Exception
    {
	titledBorder1 = new TitledBorder("");
	exitButton.setBackground(new Color(0, 118, 117));
	exitButton.setBounds(new Rectangle(107, 1, 59, 20));
	loginButton.setBounds(new Rectangle(1, 21, 289, 32));
	titleLabel.setBounds(new Rectangle(64, 7, 161, 26));

	// Images are loaded as class-path resources next to this class.
	loginButton.setIcon(new ImageIcon(EmsLogin.class.getResource("button.jpg")));
	loginButton.addActionListener(new ActionListener()
	{
	    public void actionPerformed(ActionEvent e)
	    {
		loginButton_actionPerformed(e);
	    }
	});
	exitButton.setText("");
	exitButton.addActionListener(new ActionListener()
	{
	    public void actionPerformed(ActionEvent e)
	    {
		exitButton_actionPerformed(e);
	    }
	});

	// IconPaneBounds holds x, y, width and height separated by spaces or commas. For example, "10,
	// 60, 280, 200" places the icon panel at 10,60 with a size of 280 by 200.
	String str = getParameter("IconPaneBounds");

	if(str == null || str.equals(""))
	    str = "";

	StringTokenizer st = new StringTokenizer(str, " ,");
	iconPanel.setBounds(new Rectangle(Integer.parseInt(st.nextToken()),
					  Integer.parseInt(st.nextToken()),
					  Integer.parseInt(st.nextToken()),
					  Integer.parseInt(st.nextToken())));

		this.control_panel.setBounds(new Rectangle(0, 0, 180, 30));
		this.iconPanel.setOpaque(false);
		this.control_panel.setOpaque(false);
	imageLabel.setHorizontalAlignment(SwingConstants.CENTER);

	imageLabel.setIcon(new ImageIcon(EmsLogin.class.getResource("key.gif")));
	imageLabel.setBounds(new Rectangle(2, 14, 48, 42));
	this.getContentPane().add(container);
	container.setLayout(null);
	container.add(loginButton, null);
	container.add(exitButton, null);
	container.add(control_panel, null);
	// A Swing component has one parent, so adding control_panel to iconPanel moves it out of
	// container; it ends up only inside iconPanel.
	iconPanel.add(control_panel, BorderLayout.CENTER);
	container.add(iconPanel, null);
	container.setSize(53, 40);
	container.setOpaque(false);

	// The background image is set only when os.name contains "windows", ignoring case.
	if(System.getProperty("os.name").toLowerCase().indexOf("windows") != -1)
	    container.setBackgroundIcon(CustomUtilities.bg2Icon);

	// Stays disabled until a login shows icons; showIcons enables it, and stop or the exit button
	// disable it again.
	this.exitButton.setEnabled(false);

	setFonts();
	SwingUtilities.updateComponentTreeUI(this);

	//remove button borders
	this.loginButton.setBorder(null);
	this.exitButton.setBorderPainted(true);
	this.exitButton.setBorder(null);
    }

    /**
     * Applet终止时的释放工作
     */
    public void stop()
    {
	// On applet stop the user is logged out and both services are unregistered, so they can be
	// registered again later. The field reset matches the exit button's.
	LoginCtrl.getInstance().logout();

		if(loginService != null)
		{
		  loginService.unregister();
		  loginService=null;
	  }

	MMIConsoleServices.getInstance(this).unregister();

	passwordField.setText("");
	userField.setText("");
	this.loginButton.setEnabled(true);
	this.exitButton.setEnabled(false);
	reviseButton.setEnabled(false);
	clear();
    }

    /**
     * 登录
     * 对取到的用户名和密码解密，根据结果调用showPicbrowser()显示界面
     * @param e ActionEvent
     */
        void loginButton_actionPerformed(ActionEvent e)
        {
	// User name and password arrive as encoded applet parameters and are decoded with unencrypt.
	// paramTemp must equal the current time formatted to the hour.
	String userName=this.getParameter("paramUserName");
	String passWord=this.getParameter("paramPassWord");
	String temp=this.getParameter("paramTemp");
	String newPasswd = unencrypt(passWord);
	String newUserName=unencrypt(userName);
	String datenow=getUserDate("yyyyMMddHH");

	System.out.println(temp);
	System.out.println(datenow);
	// Login is tried only when paramTemp equals the current yyyyMMddHH text. A value produced in
	// an earlier hour no longer matches, and the button then does nothing.
	if(temp.equals(datenow))
	{
                     showPicbrowser(newUserName,newPasswd);
		}
}



	/**
	 * Formats the current local time with the given pattern. yyyyMMddHH gives ten digits: four for
	 * the year, then two each for month, day and 24-hour hour.
	 */
	public static String getUserDate(String sformat)
	{
	Date userDate = new Date();
	SimpleDateFormat formatter = new SimpleDateFormat(sformat);
	return formatter.format(userDate);
	}

    /**
     * 执行“登录操作”，通过对默认布局管理器的相应控制实现整个Applet的界面切换。
     * 执行“登录操作”前，调用checkOtherUserLogin(),判断是否有用户登录，如果有，
     * 直接显示图标。登录成功后，通过showIcons()把数据库中的值作为图标公用
     * 的参数设置，驱动图标的显示。
     * @param userID String 用户名
     * @param oldPassword String 密码
     */
	public void showPicbrowser(String userID, String oldPassword)
	{
		// Icons from any earlier session are cleared first. clear also nulls userID, which is then
		// set from the arguments.
		clear();

	this.userID = userID;
	this.oldPassword = oldPassword;

        //检查是否有用户已登陆
        String login = checkOtherUserLogin();
        System.err.println("check user login " + login);

        // When LoginCtrl already has a logged-in user, no new login is made, and icons are queried
        // for the userID given here.
        if(login != null)
        {
	    System.err.println("this is login " + login);
			showIcons();

			return;
		}

        // A result of 0 leads to the icons; null or any other code logs out and clears, leaving no
        // icons.
        Integer rets = LoginCtrl.getInstance().login(userID, oldPassword, "true");
        if(rets == null || rets.intValue() != 0)
	    {
		    LoginCtrl.getInstance().logout();
		    clear();
		}
		else
		{
		    showIcons();
		}
	}

    /**
     * 检查是否存在其他用户登录，因为每次只允许一名用户登录。
     * @return String if existing user has login,return the existing user,
     * else return null
     */
    private String checkOtherUserLogin()
	{
	    // Returns LoginCtrl's current user name, or null when no one is logged in.
	    String mmiUserName = LoginCtrl.getInstance().getLoginMMIUserName();

	    if(mmiUserName != null)
	    {
	        return mmiUserName;
	    }

	    return mmiUserName;
	}

    /**
     * 检查applet执行权限
     * @return boolean
     */
	private boolean checkPermission()
	{
		return true;
	}

    private void prepareIcons()
	{
	    // Each row of user_interface is a Vector whose columns follow the select list in
	    // showIcons: 0 interface, 3 openonlogin, 4 descr, 5 icon, 6 address, 7 classname, 8
	    // uitype, 9 groupname. Columns 1 and 2 are skipped.
	    for(int i = 0; i < user_interface.size(); i++)
	    {
	        Vector data = (Vector)user_interface.get(i);

	        String interfaceName = (String)data.get(0); //interface name
	        //canread,canwrite 未使用
	        int openInterface = Integer.parseInt((String)data.get(3));
	        String descr = (String)data.get(4);
	        String iconName = (String)data.get(5);

	        String address = (String)data.get(6);
	        String classname = (String)data.get(7);
	        String uitype = (String)data.get(8);

	        String groupname = (String)data.get(9);

	        UIIcon icon = new UIIcon(this, interfaceName, descr, iconName,
	            openInterface, address, classname, uitype, groupname);

	        // A later row with the same interface name replaces the earlier one in uiIconMap,
	        // while showPic keeps both.
	        uiIconMap.put(interfaceName, icon);
	        showPic.add(icon);
	    }
	}

	private void showIcons()
	{
	    try
	    {
	        // Single quotes in userID are doubled so the name stays one SQL string literal; a null
	        // userID is concatenated as the text null. Rows are ordered by the interface table's
	        // id, which sets the icon order.
	        String sentence = "select T1.interface," + "T1.canread," +
	            "T1.canwrite," +
	            "T1.openonlogin," +
	            "T2.descr," +
	            "T2.icon," +
	            "T2.address," +
	            "T2.classname," +
	            "T2.uitype," +
				"T2.groupname " +
				"from " +
				"SysConfig.user_interface T1, " +
	            "SysConfig.interface T2 " +
				"where " +
				"T1.interface=T2.mminame and T1.username='" +
	            (userID == null ? null : userID.replace("'", "''")) +
	            "' order by T2.id";

	        user_interface = dataClient.RDBCommand(sentence);
        }
	    catch(MidLayerAccessException e)
        {
	        // After this error the method continues. user_interface keeps its earlier contents,
	        // which clear left empty, so no icons are drawn but the buttons are still enabled.
	        showError("访问user_interface 或 interface表格时出现错误，请重试");
        }

	    prepareIcons();
	    //根据showPic中的数据，对图标进行绘制
	    for(int i = 0; i < showPic.size(); i++)
	    {
	        // JPanel's default FlowLayout places the icons left to right in query order.
	        control_panel.add((UIIcon)showPic.elementAt(i));
	    }

		//以下设置按钮可用
		control_panel.setVisible(true);
		// validate lays out the newly added icons so they appear now rather than at some later
		// layout pass.
		control_panel.validate();

		loginButton.setEnabled(true);
		exitButton.setEnabled(true);

		passwordField.setText(null);

		passwordField.setEnabled(true);
		userField.setEnabled(true);

		reviseButton.setEnabled(true);
	}

    /**
     * 清除所有的图标数据
     */
    private void clear()
	{
	    // Resets all icon state and the session fields, so the next showIcons starts from an empty
	    // list and an empty panel.
	    user_interface.clear();
	    showPic.clear();
	    uiIconMap.clear();
	    control_panel.removeAll();
	    control_panel.setVisible(false);
	    control_panel.validate();

		userID = null;
		oldPassword = null;
	}

    /**
     * 此方法执行“退出操作”，程序将切换回登录界面
     * @param e ActionEvent
     */
    void exitButton_actionPerformed(ActionEvent e)
	{
	    passwordField.setEnabled(true);
	    userField.setEditable(true);

	    passwordField.setText("");
		userField.setText("");

		passwordField.setEnabled(true);
		userField.setEnabled(true);

		loginButton.setEnabled(true);
		exitButton.setEnabled(false);
		// Logout runs before clear, while userID is still set.
		LoginCtrl.getInstance().logout();
		clear();
	}

    /**
     * 启动修改面板(dialog)
     * @param e ActionEvent
     */
    void reviseButton_actionPerformed(ActionEvent e)
	{
	    // The dialog has no owner and receives the user name currently typed in userField, not the
	    // logged-in userID.
	    dialog = new ReviseDialog(null, "", this.userField.getText());
	    dialog.setResizable(false);
	    dialog.show();
	}

	/**
     * 警告
     * @param err String
     */
    private void showError(String err)
	{
	    JOptionPane.showMessageDialog(this, err, "", JOptionPane.ERROR_MESSAGE);
	}

    /**
     * 填完用户名后，按回车，移到密码输入框中
     * @param e ActionEvent
     */
    void userField_actionPerformed(ActionEvent e)
	{
	    passwordField.requestFocus();
	}

    /**
     * 填完密码后，按回车，开始“登录操作”
     * @param e ActionEvent
     */
    void passwordField_actionPerformed(ActionEvent e)
	{
	    loginButton.requestFocus();
	    // Pressing Enter in the password field moves focus to the login button and runs the same
	    // login path as clicking it.
	    loginButton_actionPerformed(e);
	}

	/**
     * 打开指定的界面
     * @param interfaceName String
     * @return boolean
     */
    public boolean openInterface(String interfaceName)
    {
	    String newName = interfaceName;
	    // Looks the name up first as an interface name from the query, then as an alias through
	    // mmiapp.properties.
	    UIIcon icon = (UIIcon)uiIconMap.get(newName);

	    if(icon == null)
	    {
	        //尝试寻找映象名字
	        Properties prop = loadMMIAppProperties();

	        if(prop != null)
	        {
		    // The alias map is keyed by the shortened right-hand side of each file line and holds
		    // the left-hand side. A line "alarm=AlarmView.jar" therefore lets
		    // openInterface("AlarmView") find the icon named "alarm".
		    String oldName = prop.getProperty(newName);

		    if(oldName != null)
		    {
			icon = (UIIcon)uiIconMap.get(oldName);
		    }
		}
	    }

        if(icon == null)
        {
            System.out.println("" + interfaceName +
                           "");

	    // false tells the caller that neither name matched an icon of the current user.
	    return false;
	}

        icon.openInterface();

	return true;
	}

    /**
     * loadMMIAppProperties
     * @return Properties
     */
    private Properties loadMMIAppProperties()
	{
	    // Cached after the first successful read; a failed read leaves it null, so the next call
	    // tries again.
	    if(mmiAppProperties == null)
	    {
	        try
	        {
	            // The file lies under mmiapps, relative to the code base.
	            mmiAppProperties = loadPropertyFile(
	                new URL(this.getCodeBase(), "mmiapps/mmiapp.properties")
	                .openStream());
	        }
	        catch(MalformedURLException ex)
	        {
	            ex.printStackTrace();
	        }
	        catch(IOException ex)
	        {
	            ex.printStackTrace();
	        }
	    }

	    return mmiAppProperties;
	}

    /**
     * 读取属性文件
     * @param is InputStream
     * @return Properties
     */
    private static Properties loadPropertyFile(InputStream is)
	{
	    try
	    {
	        Properties props = new Properties();

	        BufferedReader br =
	            new BufferedReader(new InputStreamReader(is));

	        String line = "";

	        while((line = br.readLine()) != null)
	        {
	            // Lines without '=' and lines starting with '#' are skipped; a '#' after leading
	            // spaces does not mark a comment.
	            int index = line.indexOf("=");

	            if(index == -1 || line.startsWith("#"))
	                continue;

	            String name = line.substring(0, index).trim();

	            String newname = line.substring(index + 1).trim();
	            // The value is cut at its first '.', so "AlarmView.jar" becomes "AlarmView". The
	            // mapping is stored reversed, value to name, and a later line with the same value
	            // wins.
	            index = newname.indexOf('.');

	            if(index != -1)
	            {
	                newname = newname.substring(0, index);
	            }

	            props.setProperty(newname, name);
	        }

	        // On success, closing the reader also closes the stream; on IOException only the raw
	        // stream is closed.
	        br.close();

	        return props;
	    }
	    catch(IOException ex)
	    {
	        try
	        {
	            is.close();
	        }
	        catch(IOException e)
	        {
	        }
	        // A null result tells loadMMIAppProperties that the file was not loaded.
	        return null;
	    }
	}

    /**
     * 密码加密
     * @param toEnc String
     * @return String
     */
    private static String encrypt(String toEnc)
	{
	    // Bytes come from the platform default charset, so the output length follows the byte
	    // count, not the character count.
	    byte[] clear = toEnc.getBytes();
	    byte[] enc = new byte[clear.length * 2];

	    for(int i = 0; i < clear.length; i++)
	    {
		    // Each byte is XORed with the mask byte at its position modulo 16. It is then written
		    // as two characters, low nibble first and high nibble second, each offset by 0x30. A
		    // XORed byte of 0x4B gives 0x3B then 0x34.
		    byte c = (byte)(clear[i] ^ passwordMask[(i % MAX_PASSWORD_CHARCOUNT)]);

	        enc[i * 2] = (byte)((c & 0x0F) + 0x30);
	        enc[(i * 2) + 1] = (byte)(((c >>> 4) & 0x0F) + 0x30);
	    }

	    return new String(enc);
	}

    /**
     * 密码解密
     * @param toDec String
     * @return String
     */
    private static String unencrypt(String toDec)
	{
	    // Reverses encrypt. Each pair of characters rebuilds one byte from its low and high
	    // nibble, and the byte is XORed with the same mask byte, so an input of length 2n yields n
	    // bytes. A trailing odd character is dropped by the integer division.
	    byte[] enc = toDec.getBytes();
	    byte[] dec = new byte[enc.length / 2];

	    for(int i = 0; i < dec.length; i++)
	    {
	        byte c = (byte)((enc[(i * 2)] - 0x30) +
	                        ((enc[(i * 2) + 1] - 0x30) << 4));

	        c = (byte)(c ^ passwordMask[(i % MAX_PASSWORD_CHARCOUNT)]);

	        dec[i] = c;
	    }

	    return new String(dec);
	}
}
