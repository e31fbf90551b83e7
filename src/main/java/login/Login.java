/*
 * Builds the login applet's form, logs a user in through LoginCtrl, and then fills a panel with
 * one UIIcon for each interface the user may open, read from the database. init registers the
 * login and console services and then calls jbInit, which places the components at fixed
 * positions. When web_login.properties lists an address fragment found in the local host name,
 * jbInit shows only the login button and logs in at once with the configured default account. Both
 * login paths call clear first, then either call LoginCtrl.login or reuse an existing session, and
 * then call showIcons, which queries the user's interfaces, builds icons through prepareIcons and
 * enables the exit and revise buttons. openInterface opens an icon by name and falls back to a
 * reverse lookup in a properties file under the code base.
 */
package login;

import agency.MidLayerAccessException;
import agency.message.perm.PermStaticFinals;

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
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import support.CustomUtilities;
import support.DataClient;
import support.PaintedPanel;
import support.SystemConfig_back;
import support.interoper.ServiceManager;

/** 本类封装了系统的登录过程：建立用户界面，用户登录信息处理等。
 */
public class Login extends JApplet {
	/**
	 * Used only by showIcons to run the interface query.
	 */
	DataClient dataClient = DataClient.getDataClient();
    PaintedPanel container = new PaintedPanel();
    JPanel iconPanel = new JPanel(new BorderLayout());
    JPanel control_panel = new JPanel();
    JLabel titleLabel = new JLabel();
    JLabel userLabel = new JLabel();
    JLabel passwordLabel = new JLabel();
    JLabel imageLabel = new JLabel();
    JTextField userField = new JTextField();
    JPasswordField passwordField = new JPasswordField();
    JButton loginButton = new JButton();
    JButton exitButton = new JButton();
    JButton reviseButton = new JButton();
    String userID;
    String oldPassword;
    /**
     * showPic keeps the icons in query order for display, and uiIconMap holds the same icons by
     * interface name for openInterface. clear empties both, together with the query rows in
     * user_interface.
     */
    Vector showPic = new Vector();
    Vector user_interface = new Vector();
    Hashtable uiIconMap = new Hashtable();
    /**
     * Cache filled on first use by loadMMIAppProperties; it stays null while loading fails.
     */
    Properties mmiAppProperties = null;

    LoginService loginService;
    public ReviseDialog dialog;
  TitledBorder titledBorder1;
  /**
   * Set by jbInit when the local host matches auto_login_ip; the login button then logs in again
   * with default_user and default_password instead of reading the form.
   */
  boolean isauto=false;
  String default_user=null;
  String default_password=null;

    static {
        try {
            // Runs once when the class is loaded, so the registry exists before any instance
            // registers its services in init.
            ServiceManager.createRegistry();
        }
        catch (RemoteException e) {
            e.printStackTrace();
        }
        catch (AccessControlException ex){
            //this could happen if we are running normally an this class
            //is loaded by the console (an applet)
        }
    }



    /**
     * The FontSize applet parameter sets the size for the buttons, title and image label, with 12
     * when it is missing or empty. The labels stay at 11 and the fields at bold 12. A non-numeric
     * value throws NumberFormatException out of jbInit, and init only prints it.
     */
    private void setFonts(){
        String parameter;
        Font bFont;

        parameter = getParameter("FontSize");
        if (parameter == null || parameter.equals(""))
            parameter = "12";
        bFont = new Font("Dialog", Font.PLAIN, Integer.parseInt(parameter));
        exitButton.setFont(bFont);
        reviseButton.setFont(bFont);
        loginButton.setFont(bFont);
        imageLabel.setFont(bFont);
        passwordLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
        titleLabel.setFont(bFont);
        userLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
        passwordField.setFont(new Font("Dialog", Font.BOLD, 12));
        userField.setFont(new Font("Dialog", Font.BOLD, 12));
        control_panel.setFont(bFont);

    }
    public void init() {
    		try {
    			if (!checkPermission()) {
    				getAppletContext().showDocument(new URL(getCodeBase(),"cpa.html"));
    			}

    			// The services are registered before jbInit, because jbInit may already log in
    			// when auto-login applies.
    			loginService = new LoginService(false);
    			loginService.register();
    			MMIConsoleServices.getInstance(this).register();

                UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
                jbInit();

            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

    private void jbInit() throws Exception {
        titledBorder1 = new TitledBorder("");
        userField.setBackground(new Color(0, 118, 117));
        passwordField.setBackground(new Color(0, 118, 117));
        exitButton.setBackground(new Color(0, 118, 117));
        exitButton.setBounds(new Rectangle(170, 2, 59, 20));
        loginButton.setBounds(new Rectangle(1, 21, 289, 32));
        reviseButton.setBackground(new Color(0, 118, 117));
        reviseButton.setBounds(new Rectangle(231, 2, 79, 20));
        titleLabel.setBounds(new Rectangle(64, 7, 161, 26));
        userLabel.setText("用户名 :");
        userLabel.setBounds(new Rectangle(1, 3, 42, 20));
        passwordLabel.setText("密  码 :");
        passwordLabel.setBounds(new Rectangle(86, 2, 39, 20));
        passwordField.setBounds(new Rectangle(124, 3, 42, 20));
        passwordField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                passwordField_actionPerformed(e);
            }

        });
        userField.setBounds(new Rectangle(41, 3, 36, 20));
        userField.addActionListener(new Login_userField_actionAdapter(this));
        userField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                userField_actionPerformed(e);
            }

        });
        loginButton.setIcon(new ImageIcon(Login.class.getResource("button.jpg")));
        loginButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                loginButton_actionPerformed(e);
            }

        });
        exitButton.setText("退出");
        reviseButton.setText("修改密码");
        exitButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                exitButton_actionPerformed(e);
            }
        });
        reviseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                reviseButton_actionPerformed(e);
            }

        });

        // IconPaneBounds holds x, y, width and height split on commas or spaces; for example "10
        // 20,300,40" gives Rectangle(10,20,300,40). Fewer than four numbers throw
        // NoSuchElementException and end jbInit.
        String parameter = getParameter("IconPaneBounds");
        if (parameter == null || parameter.equals(""))
            parameter = "0,0,180,30";
        StringTokenizer tokenizer = new StringTokenizer(parameter, " ,");
        iconPanel.setBounds(new Rectangle(Integer.parseInt(tokenizer.nextToken()),
                Integer.parseInt(tokenizer.nextToken()),
                Integer.parseInt(tokenizer.nextToken()),
                Integer.parseInt(tokenizer.nextToken())));

        control_panel.setBounds(new Rectangle(0, 0, 180, 30));
        iconPanel.setOpaque(false);
        control_panel.setOpaque(false);

        imageLabel.setHorizontalAlignment(SwingConstants.CENTER);


        imageLabel.setIcon(new ImageIcon(Login.class.getResource("key.gif")));
        imageLabel.setBounds(new Rectangle(2, 14, 48, 42));

        getContentPane().add(container);
    // With no layout manager, the setBounds calls above alone decide where each component sits.
    container.setLayout(null);

    String localHostName = DataClient.getLocalHostName();
    System.err.println("本机ip==" + localHostName);

    InputStream fis=null;
    try {
     // The file is read from the classpath root, not from the code base.
     fis = SystemConfig_back.class.getResourceAsStream("/web_login.properties");
    } catch (Exception ex1) {
    	ex1.printStackTrace();
  	  System.out.println("没有web_login.properties文件");
  	  }
  	  	    Properties properties = new Properties();
  	    	properties.load(fis);
  	    	fis.close();
  	  	    String auto_login_ip=null;
  	  	    // Without auto_login_ip the full form is shown; with it, default_user and
  	  	    // default_password are read for the automatic login.
  	  	    if (properties.getProperty("auto_login_ip") !=null){
  	  	    	auto_login_ip=properties.getProperty("auto_login_ip");
  	  	    	if (properties.getProperty("default_user") !=null)
  	  	    	default_user=properties.getProperty("default_user");
  	  	    	if (properties.getProperty("default_password") !=null)
  	  	    	default_password=properties.getProperty("default_password");
  	    		//判断是有有","号
  	    		if (auto_login_ip.indexOf(",")!= -1){
  	    			String[] iplist=auto_login_ip.split(",");
  	    		for (int i=0;i<auto_login_ip.split(",").length;i++)
  	    			if (localHostName.indexOf(iplist[i])!= -1){
  						 isauto=true;

  						 container.add(loginButton,  null);
  						showPicbrowser(default_user,default_password);
  	    		      }
  						if (!isauto){
  							container.add(userLabel,  null);
  					        container.add(loginButton,  null);
  					        container.add(control_panel,  null);
  					        container.add(userField,  null);
  					        container.add(passwordLabel,  null);
  					        container.add(passwordField,  null);
  					        container.add(exitButton,  null);
  					        container.add(reviseButton,  null);

  					      }
  	    		}
  	    		else {
  					int pos=localHostName.indexOf(auto_login_ip);
  					if (pos !=-1){
  						 isauto=true;

  					       container.add(loginButton,  null);
  					      showPicbrowser(default_user,default_password);

         	    	}
  					else   { container.add(userLabel,  null);
  			        container.add(loginButton,  null);
  			        container.add(control_panel,  null);
  			        container.add(userField,  null);
  			        container.add(passwordLabel,  null);
  			        container.add(passwordField,  null);
  			        container.add(exitButton,  null);
  			        container.add(reviseButton,  null);}
  	    	}

  	  	    }
  	    else {
  	    	  // No auto-login setting, so the user types a name and a password.
  	    	  container.add(userLabel,  null);
  		        container.add(loginButton,  null);
  		        container.add(control_panel,  null);
  		        container.add(userField,  null);
  		        container.add(passwordLabel,  null);
  		        container.add(passwordField,  null);
  		        container.add(exitButton,  null);
  		        container.add(reviseButton,  null);}

        iconPanel.add(control_panel, BorderLayout.CENTER);
        container.add(iconPanel, null);
        container.setSize(53, 40);
        container.setOpaque(false);

        // The background image is set only when the OS name contains "windows", in any case.
        String os = System.getProperty("os.name");
        if (os.toLowerCase().indexOf("windows") != -1)
            container.setBackgroundIcon(CustomUtilities.bg2Icon);

        // Exit and change-password stay disabled until showIcons succeeds in enabling them.
        exitButton.setEnabled(false);
        reviseButton.setEnabled(false);
        setFonts();
        // Re-applies the system look and feel that init set to every component already added.
        SwingUtilities.updateComponentTreeUI(this);
        userLabel.setForeground(Color.black);
        userLabel.setBorder(BorderFactory.createEtchedBorder());
        passwordLabel.setBorder(BorderFactory.createEtchedBorder());
        userLabel.setBorder(null);
        passwordLabel.setBorder(null);
        userField.setBorder(BorderFactory.createEtchedBorder());
        passwordField.setBorder(BorderFactory.createEtchedBorder());
        loginButton.setBorder(null);
        exitButton.setBorderPainted(true);
        exitButton.setBorder(null);
        reviseButton.setBorderPainted(true);
        reviseButton.setBorder(null);
    }

    /**
     * Applet stop hook: logs out of the service before unregistering the services, then resets the
     * form and clears the icons so a later start begins empty.
     */
    public void stop() {
        LoginCtrl.getInstance().logout();
        if (loginService != null) {
        		loginService.unregister();
        		loginService = null;
        }
        MMIConsoleServices.getInstance(this).unregister();
        passwordField.setText("");
        userField.setText("");

        loginButton.setEnabled(true);
        exitButton.setEnabled(false);
        reviseButton.setEnabled(false);
        clear();
    }

    void loginButton_actionPerformed(ActionEvent e) {
        clear();
        // In auto-login mode the text fields are ignored and the configured account is used again.
        if (isauto) {
  showPicbrowser(default_user,default_password);

  		}
        else
        {

      // A configured default user takes precedence unless it is the literal text "null"; for
      // example a default of " admin " gives userID "admin", otherwise the typed name is trimmed.
      if (SystemConfig_back.getDefault_user() !=null ){
  			   if  (!SystemConfig_back.getDefault_user().trim().equals("null"))
  			    userID=SystemConfig_back.getDefault_user().trim();
  			   else
  			    userID = userField.getText().trim();
  		   }
  		   else
  		   userID = userField.getText().trim();
  		   if (SystemConfig_back.getDefault_user() !=null ){
  			   if  (!SystemConfig_back.getDefault_password().trim().equals("null"))
  			    oldPassword=SystemConfig_back.getDefault_password().trim();
  			   else
  				 oldPassword = new String(passwordField.getPassword());
  		   }
  		   else
  		     oldPassword = new String(passwordField.getPassword());


        // An empty name stops here, before any service call.
        if (userID.equals("")) {
            showError("用户名不能为空!");
            return;
        }


        	// When the service already has a logged-in user, login is skipped and icons are loaded
        	// for userID as set above.
        	if (this.checkOtherUserLogin()) {
        		if (LoginCtrl.getInstance().getLoginMMIUserName() != null) {
        			showIcons();
        		}
        	}
            else{
            // login returns null when the service call fails; that is shown as code -1.
            Integer rets = LoginCtrl.getInstance().login(userID,oldPassword, "true");
        	// Any nonzero code is turned into a message by PermStaticFinals, and no icons are
        	// loaded.
        	if (rets == null || rets.intValue() != 0) {
        		JOptionPane.showMessageDialog(this, PermStaticFinals.getCodeString(rets == null ? -1 : rets.intValue()),
        				"登陆失败", JOptionPane.ERROR_MESSAGE);
        		return;
        	}
            showIcons();}

    }}

    /**
     * Public entry for logging in with given credentials. clear must run before the assignments
     * below because it resets userID and oldPassword to null.
     */
    public void showPicbrowser(String userID, String oldPassword) {
        clear();
        this.userID = userID;
        this.oldPassword = oldPassword;
        // An existing session is reused; login is not called again.
        if (this.checkOtherUserLogin()) {
            String loginUserName = LoginCtrl.getInstance().getLoginMMIUserName();
            System.err.println("this is loginUserName" + loginUserName);
            if (loginUserName != null) {
                showIcons();
            }
            return;
        }
        Integer rets = LoginCtrl.getInstance().login(userID, oldPassword, "true");
        if (rets == null || rets.intValue() != 0) {
            JOptionPane.showMessageDialog(this, PermStaticFinals.getCodeString(rets == null ? -1 : rets.intValue()),
                    "登陆失败", JOptionPane.ERROR_MESSAGE);
            return;
        }
        showIcons();
    }

  	/**
  	 * True when the service reports any logged-in user name. An unreachable service gives null
  	 * from LoginCtrl and therefore false.
  	 */
  	private boolean checkOtherUserLogin() {
    	if (LoginCtrl.getInstance().getLoginMMIUserName() != null){
    		return true;
    	}
    	return false;
    }

    private boolean checkPermission(){
    	return true;
    }

    /**
     * Each row follows the column order of the query in showIcons: 0 interface, 3 openonlogin, 4
     * descr, 5 icon, 6 address, 7 classname, 8 uitype, 9 groupname. Columns 1 and 2 are read by
     * the query but not used here.
     */
    private void prepareIcons(){
        for (int i = 0; i < user_interface.size(); i++) {
            Vector vector = (Vector) user_interface.get(i);
            String interfaceName = (String) vector.get(0);
            // openonlogin must hold an integer string, or parseInt throws NumberFormatException.
            int openOnLogin = Integer.parseInt((String)vector.get(3));
            String description =(String)vector.get(4);
           String iconName=(String)vector.get(5);
            String address=(String)vector.get(6);
           String className=(String)vector.get(7);
           String uiType=(String)vector.get(8);
            String groupName=(String)vector.get(9);
            UIIcon icon = new UIIcon(
            		this, interfaceName,description,
                                    iconName, openOnLogin,address,className,uiType,groupName);
            // A repeated interface name replaces the earlier map entry, but both icons stay in
            // showPic and are both shown.
            uiIconMap.put(interfaceName,icon);
            showPic.add(icon);
        }
     }

    /**
     * When the query fails, user_interface keeps the list that clear already emptied, so no icons
     * appear, but the buttons below are still enabled.
     */
    private void showIcons() {
        try {
            // quotes are doubled so the user name stays inside the SQL literal
            String safeUserID = userID == null ? null : userID.replace("'", "''");
            String sql = "select T1.interface,T1.canread,T1.canwrite,T1.openonlogin,T2.descr,T2.icon,T2.address,T2.classname,T2.uitype,T2.groupname "
            		+	  		 "from SysConfig.user_interface T1, SysConfig.interface T2 "
            		+			 "where T1.interface=T2.mminame and T1.username='" + safeUserID + "' " +
                    "order by T2.id";
            user_interface = dataClient.RDBCommand(sql);
        } catch (MidLayerAccessException e) {
            showError("访问user_interface 或 interface表格时出现错误，请重试");
        }

        prepareIcons();
        for (int i = 0; i < showPic.size(); i++)
            control_panel.add((UIIcon) showPic.elementAt(i));
        // clear hid the panel, so it is shown again once it is filled.
        control_panel.setVisible(true);
        control_panel.validate();

        loginButton.setEnabled(true);
        exitButton.setEnabled(true);
        passwordField.setText(null);
        passwordField.setEnabled(true);
        userField.setEnabled(true);
        reviseButton.setEnabled(true);
    }

    /**
     * Resets the query rows, the icons and the credentials, and hides the icon panel until
     * showIcons fills it again.
     */
    private void clear() {
        user_interface.clear();
        showPic.clear();
        uiIconMap.clear();
        control_panel.removeAll();
        control_panel.setVisible(false);
        control_panel.validate();
        userID = null;
        oldPassword = null;
    }

    void exitButton_actionPerformed(ActionEvent e) {

        passwordField.setEnabled(true);
        userField.setEditable(true);

        passwordField.setText("");
        userField.setText("");
        passwordField.setEnabled(true);
        userField.setEnabled(true);

        loginButton.setEnabled(true);
        exitButton.setEnabled(false);
        // The service logout comes before clear, which then drops the icons of the user who was
        // logged in.
        LoginCtrl.getInstance().logout();

        clear();
    }

    void reviseButton_actionPerformed(ActionEvent e) {
        // The dialog gets the typed user name, not userID, which clear may already have reset.
        dialog = new ReviseDialog(null, "修改密码", userField.getText());
        dialog.setResizable(false);
        dialog.show();

    }


    private void showError(String str) {
        JOptionPane.showMessageDialog(this, str, "错误消息",
                                      JOptionPane.ERROR_MESSAGE);
    }
    void userField_actionPerformed(ActionEvent e) {
        // Enter in the name field moves focus to the password field.
        passwordField.requestFocus();
    }
    void passwordField_actionPerformed(ActionEvent e) {
        // Enter in the password field logs in just as a click on the button does.
        loginButton.requestFocus();
        loginButton_actionPerformed(e);
    }

    /**
     * Looks up the icon first by interface name, then through the reverse map built by
     * loadPropertyFile. For example, a line "Main = mainui.Frame" maps "mainui" to "Main", so
     * openInterface("mainui") opens the icon named "Main". Returns false when neither lookup finds
     * an icon.
     */
    public boolean openInterface(String interfaceName) {
    	String name = interfaceName;
    	UIIcon icon = (UIIcon)uiIconMap.get(name);
    	if(icon == null)   {
    		Properties props = loadMMIAppProperties();
    		if(props != null)  {
    			String str = props.getProperty(name);
    			if(str != null)
    				icon = (UIIcon)uiIconMap.get(str);
    		}
    	}
    	if(icon == null)   {
    		System.out.println("打开" + interfaceName + "界面失败!");
    		return false;
    	}
    	icon.openInterface();
    	return true;
    }

    private Properties loadMMIAppProperties()  {
    	// Loaded only once. After a failure the field stays null, so the next call tries again.
    	if(mmiAppProperties == null)   {
    		try   {
    			mmiAppProperties = loadPropertyFile(new URL(getCodeBase(),"mmiapps/mmiapp.properties").openStream());
    		}
    		catch(MalformedURLException e)  {
    			e.printStackTrace();
    		}
    		catch(IOException e)  {
    			e.printStackTrace();
    		}
    	}
    	return mmiAppProperties;
    }
    /**
     * Builds a reverse map from the part of each value before its first '.' to the trimmed key.
     * Lines without '=' or starting with '#' are skipped, and a later line with the same value
     * prefix replaces an earlier one.
     */
    private static Properties loadPropertyFile(InputStream is)  {
    	try   {
    		Properties props = new Properties();
    		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is));
    		String strLine = null;
    		while ((strLine = bufferedReader.readLine()) != null)  {
    			int index = strLine.indexOf("=");
    			if(index == -1 || strLine.startsWith("#"))
    				continue;
    			String key = strLine.substring(0,index).trim();
    			String value = strLine.substring(index + 1).trim();
    			index = value.indexOf('.');
    			if(index != -1)
    				value = value.substring(0,index);
    			props.setProperty(value,key);
    		}
    		// The reader is closed only on success; the catch below closes the stream itself.
    		bufferedReader.close();

    		return props;
    	}
    	catch(IOException e)  {
    		// An I/O error closes the stream and returns null.
    		try   {
    			is.close();
    		}
    		catch(IOException ex)  {
    		}
    		return null;
    	}
    }
}
