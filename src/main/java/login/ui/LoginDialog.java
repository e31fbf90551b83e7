/*
 * Shows a modal login dialog that lists user names from sysconfig.mmiuser, checks the chosen name
 * and password through LoginCtrl, and reports the outcome through login(). The constructor loads
 * the names before init builds the layout, so init needs data to be set. login() starts the
 * optional IC-card read thread and blocks in show() until exit() disposes the dialog, then returns
 * loginSuccess as set by tryLogin. Three failed attempts end the whole process.
 */
package login.ui;

import agency.MidLayerAccessException;
import agency.message.perm.PermStaticFinals;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

import login.LoginCtrl;

import support.DataClient;
import support.ICCardInterface;
import support.ICReadThread;
import support.PaintedPanel;
import support.SystemConfig;

public class LoginDialog extends JDialog implements ActionListener {

	private static final long serialVersionUID = -3755320955960666384L;

	JButton okBtn = new JButton("确定");

	JButton cancelBtn = new JButton("取消");

	JLabel userNameLabel = new JLabel("用户名");

	JLabel passLabel = new JLabel("口令");

	JComboBox userNameBox = new JComboBox();

	JPasswordField passField = new JPasswordField(20);

	JCheckBox autoLaunchCheckbox = new JCheckBox("自动启动应用程序");

	Frame myFrame = null;

	boolean loginSuccess = false;
	
	private JButton updateBtn = new JButton("修改");
	
	/**
	 * Counts failed tryLogin calls for the dialog's whole life and is never reset, so the third
	 * failure in total ends the process.
	 */
	int pwPressNum = 0;

	private ICReadThread readThread = null;
	private DataClient dataClient = DataClient.getDataClient();
	Vector data = null;

	/**
	 * Passing true makes the dialog modal, which lets login() block until it closes. A
	 * MidLayerAccessException from the name query is printed and rethrown, so no layout is built.
	 */
	public LoginDialog(Frame owner, String title) throws MidLayerAccessException {
		super(owner, title, true);
		this.myFrame = owner;
		try{
			data = dataClient.RDBCommand("select username from sysconfig.mmiuser");
			init();
		} catch (MidLayerAccessException exc) {
			exc.printStackTrace();
			throw exc;
		}
	}

	public void init(){
		boolean autoLaunch = SystemConfig.getSystemPreferences().getBoolean("AutoLaunchMMIApp",false);

		autoLaunchCheckbox.setSelected(autoLaunch);

		autoLaunchCheckbox.setOpaque(false);

		getContentPane().setLayout(new BorderLayout());

		PaintedPanel p = new PaintedPanel(new BorderLayout());
		ImageIcon waterIcon = new ImageIcon(getClass().getResource("water.gif"));
		// The background image is applied only when os.name contains "windows", in any case.
		if (System.getProperty("os.name").toLowerCase().indexOf("windows") != -1) {
			p.setBackgroundIcon(waterIcon);
		}
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(okBtn);
		buttonPanel.add(updateBtn, null);
		buttonPanel.add(cancelBtn);
		ImageIcon keyIcon = new ImageIcon(getClass().getResource("/login/key.gif"));
		JLabel loginLabel = new JLabel("请输入有效的用户名和口令:");
		loginLabel.setIcon(keyIcon);
		JPanel dataPanel = new JPanel(new GridBagLayout());
		GridBagConstraints labelConstraints = new GridBagConstraints();
		GridBagConstraints fieldConstraints = new GridBagConstraints();

		labelConstraints.anchor = GridBagConstraints.EAST;
		labelConstraints.insets = new Insets(10, 10, 10, 10);
		fieldConstraints.fill = GridBagConstraints.HORIZONTAL;
		fieldConstraints.weightx = 1;
		fieldConstraints.gridwidth = GridBagConstraints.REMAINDER;

		dataPanel.add(loginLabel, fieldConstraints);
		dataPanel.add(userNameLabel, labelConstraints);
		dataPanel.add(userNameBox, fieldConstraints);
		dataPanel.add(passLabel, labelConstraints);
		dataPanel.add(passField, fieldConstraints);

		labelConstraints.gridwidth = 2;
		labelConstraints.anchor = GridBagConstraints.WEST;
		dataPanel.add(autoLaunchCheckbox, labelConstraints);

		dataPanel.setBorder(BorderFactory.createEmptyBorder(20, 30, 0, 30));

		p.add(dataPanel, BorderLayout.CENTER);
		p.add(buttonPanel, BorderLayout.SOUTH);

		getContentPane().add(p, BorderLayout.CENTER);

		dataPanel.setOpaque(false);
		buttonPanel.setOpaque(false);
		okBtn.addActionListener(this);
		cancelBtn.addActionListener(this);
		userNameBox.addActionListener(this);
		passField.addActionListener(this);
		updateBtn.addActionListener(this);

		DefaultComboBoxModel model = new DefaultComboBoxModel();
		// Each row of data is a Vector whose first element is a user name; an empty result leaves
		// the combo box empty.
		for (int i = 0; i < data.size(); i++) {
			model.addElement(((Vector) data.get(i)).get(0));
		}
		userNameBox.setModel(model);
		initIC();
		initICReadThread();
	}

	/**
	 * Enter in the password field and the OK button take the same path; picking a name only moves
	 * focus to the password field.
	 */
	public void actionPerformed(ActionEvent event) {
		Object obj = event.getSource();
		if (obj == userNameBox) {
			passField.requestFocus(false);
		} else if (obj == passField) {
			tryLogin(userNameBox.getSelectedItem().toString(), new String(passField.getPassword()));
		} else if (obj == okBtn) {
			tryLogin(userNameBox.getSelectedItem().toString(), new String(passField.getPassword()));
		} else if (obj == cancelBtn) {
			loginSuccess = false;
			exit();
		}else if (obj == updateBtn) {
			tryUpdate();
		}
	}

private void tryUpdate() {
	// Uses the same LoginCtrl call as tryLogin; a failure shows the message and clears the form
	// without counting the attempt, and a success leaves the dialog open.
	Integer code = LoginCtrl.getInstance().login(
			userNameBox.getSelectedItem().toString(),
			new String(passField.getPassword()), "true");
	if (code == null || code.intValue() != 0) {
		JOptionPane.showMessageDialog(this,
				PermStaticFinals.getCodeString(code == null ? -1 : code.intValue()), "登陆失败",
				JOptionPane.ERROR_MESSAGE);
		loginSuccess = false;
		userNameBox.setSelectedIndex(0);
		passField.setText("");
		userNameBox.requestFocus();
		return;
	}	
}

	public boolean isAutoLauchMMIApp(){
		return autoLaunchCheckbox.isSelected();
	}

	public void tryLogin(String user, String password){
		// A null code is reported as code -1; any nonzero code counts as a failure.
		Integer code = LoginCtrl.getInstance().login(user, password, "true");
		if (code == null || code.intValue() != 0) {
			JOptionPane.showMessageDialog(this, PermStaticFinals.getCodeString(code == null ? -1 : code.intValue()), "登陆失败", JOptionPane.ERROR_MESSAGE);
			userNameBox.setSelectedIndex(0);
			passField.setText("");
			userNameBox.requestFocus();
			// After two failures the count is 2; the third makes it 3, and System.exit(0) runs
			// once the message is closed.
			pwPressNum++;
			if(pwPressNum==3){
				JOptionPane.showMessageDialog(this,"3次密码错误，退出！","退出", JOptionPane.ERROR_MESSAGE);
				System.exit(0);
			}
		} else {
			loginSuccess = true;
			// The checkbox state is saved to preferences only on success, so init shows it on the
			// next start.
			SystemConfig.getSystemPreferences().putBoolean("AutoLaunchMMIApp", autoLaunchCheckbox.isSelected());
			exit();
		}
		
	}

	//主动登陆
	public boolean login(){
		loginSuccess = false;
		this.pack();
		this.setLocationRelativeTo(null);
		setFieldFocus();
		startReadThread();
		// Because the dialog is modal, show() blocks here and loginSuccess is read only after
		// exit() has disposed it.
		this.show();
		return loginSuccess;
	}

	/**
	 * When IC cards are used, focus starts in the password field instead of the name box.
	 */
	private void setFieldFocus(){
		//是否采用IC卡读取用户名
		if (ICCardInterface.isNeedICCard()) {
			passField.requestFocus();
		}else{
			userNameBox.requestFocus();
		}
	}

	private void initICReadThread(){
		//是否采用IC卡读取用户名
		if (ICCardInterface.isNeedICCard()) {
			readThread = ICReadThread.newInstance(userNameBox);
		}
	}
	/**
	 * The box is made non-editable, so names cannot be typed in.
	 */
	private void initIC(){
		//是否采用IC卡读取用户名
		if (ICCardInterface.isNeedICCard())
			userNameBox.setEditable(false);
	}

	private void startReadThread(){
		if(readThread != null){
			readThread.startThread();
		}
	}

	private void stopReadThread(){
		if(readThread != null){
			readThread.stopThread();
		}
	}

	/**
	 * Disposing ends the blocking show() in login(); the read thread is stopped afterwards if one
	 * exists.
	 */
	private void exit(){
		this.dispose();
		stopReadThread();
	}

	/**
	 * Closing the window goes through exit(), so the read thread stops too and loginSuccess keeps
	 * the false set by login(). Only WINDOW_CLOSING is handled, and the superclass method is not
	 * called.
	 */
	protected void processWindowEvent(WindowEvent windowevent) {
		if (windowevent.getID() == WindowEvent.WINDOW_CLOSING) {
			exit();
		}
	}
	

}
