/*
 * Tests the Login applet, which start opens once for the class. It is driven by filling the user
 * and password fields and firing the password field's action, as pressing Enter would. All tests
 * share that window and the LoginCtrl singleton, so those that log in mostly log out or click exit
 * before ending. Rows inserted with DataClient.RDBCommand and temporary property files set up each
 * case, and tables that a test changes are put back in finally blocks.
 */
package login;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.io.Serializable;
import java.nio.file.Files;
import java.util.Vector;

import javax.swing.JLabel;

import org.junit.BeforeClass;
import org.junit.Test;

import agency.message.perm.PermAgency;
import support.DataClient;
import support.interoper.RemoteMessageListener;
import support.interoper.ServiceManager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The login window as login.AppletViewer runs it (jobs 1 to 5, 8 and 13). */
public class LoginWindowTest extends TestSupport {
	static Login login;

	@BeforeClass
	public static void open() {
		// IconPaneBounds has to be set before start; its width of 600 is what the icon panel gets,
		// which is checked after login.
		System.setProperty("IconPaneBounds", "0,60,600,300");
		login = (Login) start("login.Login");
	}

	static void logIn(String user, String password) {
		login.userField.setText(user);
		login.passwordField.setText(password);
		// postActionEvent runs the field's action listeners as Enter would, and that starts the
		// login.
		login.passwordField.postActionEvent();
	}

	@Test
	public void loginShowsTheUsersIconsAndLogoutClearsThem() throws Exception {
		logIn("operator", "123456");
		assertEquals("operator", LoginCtrl.getInstance().getLoginMMIUserName());
		// operator holds three interfaces, and permview is the first icon.
		assertEquals(3, login.control_panel.getComponentCount());
		assertEquals("permview", ((UIIcon) login.control_panel.getComponent(0)).getText());
		assertTrue(login.control_panel.isShowing());
		assertEquals(login.container, login.iconPanel.getParent());
		assertEquals(600, login.iconPanel.getWidth());
		// Login also writes the user name and group to the current login file that PermAgency
		// reads.
		assertArrayEquals(new String[] {"operator", "调度组"}, PermAgency.readCurLoginFile());

		final Vector received = new Vector();
		// The listener is added before exit so that the UserLogout message sent on logout is
		// caught; waitFor polls because the message arrives later.
		ServiceManager.addMessageListener(new RemoteMessageListener() {
			public void remoteMessageReceived(Serializable message) {
				received.add(message);
			}
		}, "UserLogout");
		login.exitButton.doClick();
		waitFor("UserLogout", () -> received.size() == 1);
		assertNull(LoginCtrl.getInstance().getLoginMMIUserName());
		assertNull(PermAgency.readCurLoginFile()[0]);
		assertEquals(0, login.control_panel.getComponentCount());
	}

	@Test
	public void refusedLoginsShowTheirMessages() throws Exception {
		// Each refused login shows a message dialog whose text dialogMessage returns; a user name
		// of blanks counts as empty.
		assertEquals("密码错误!", dialogMessage(() -> logIn("operator", "bad")));
		assertEquals("用户不存在!", dialogMessage(() -> logIn("nobody", "bad")));
		assertEquals("用户名不能为空!", dialogMessage(() -> logIn("  ", "")));
		assertNull(LoginCtrl.getInstance().getLoginMMIUserName());

		// a user without a group
		DataClient.RDBCommand("insert into SysConfig.mmiuser values ('guest', 'g1')");
		assertEquals("访问中间层失败,错误代码: -1", dialogMessage(() -> logIn("guest", "g1")));
		assertNull(LoginCtrl.getInstance().getLoginMMIUserName());
		// a workstation missing from the node list: the login service fails
		DataClient.RDBCommand("update mng_node_info set node_name = concat(node_name, '.old')");
		try {
			// The service call itself returns null here, and the window reports that as error -1.
			assertNull(LoginCtrl.getInstance().login("operator", "123456", "true"));
			assertEquals("访问中间层失败,错误代码: -1", dialogMessage(() -> logIn("operator", "123456")));
		} finally {
			DataClient.RDBCommand("update mng_node_info set node_name = left(node_name, length(node_name) - 4)");
		}
	}

	@Test
	public void theNextUserOpensOnlyHisOwnInterfaces() throws Exception {
		// viewer holds only the alarm interface, so after operator's session his panel shows one
		// icon and permview cannot be opened.
		DataClient.RDBCommand("insert into SysConfig.mmiuser values ('viewer', 'v1')");
		DataClient.RDBCommand("insert into perm_user values ('viewer', 2)");
		DataClient.RDBCommand("insert into SysConfig.user_interface values ('viewer', 'alarm', 1, 0, 0)");
		logIn("operator", "123456");
		login.exitButton.doClick();
		logIn("viewer", "v1");
		assertEquals(1, login.control_panel.getComponentCount());
		assertFalse(login.openInterface("permview"));
		login.exitButton.doClick();
	}

	@Test
	public void passwordChangeIsCheckedAndTheNewPasswordLogsIn() throws Exception {
		DataClient.RDBCommand("insert into SysConfig.mmiuser values ('shift', 'old1')");
		DataClient.RDBCommand("insert into perm_user values ('shift', 2)");
		login.userField.setText("shift");
		login.reviseButton_actionPerformed(null);
		final ReviseDialog dialog = login.dialog;
		assertTrue(dialog.isShowing());
		dialog.oldPasswordField.setText("wrong");
		// Each failing case shows its own message and leaves the dialog open for the next try.
		assertEquals("原密码不正确,请重试!", dialogMessage(() -> dialog.okBtn.doClick()));
		dialog.oldPasswordField.setText("old1");
		dialog.newPasswordField.setText("new1");
		dialog.confirmPasswordField.setText("new2");
		assertEquals("新密码与确认密码不同,请重试!", dialogMessage(() -> dialog.okBtn.doClick()));
		dialog.userNameField.setText("ghost");
		assertEquals("此用户不存在!", dialogMessage(() -> dialog.okBtn.doClick()));
		dialog.userNameField.setText("shift");
		dialog.oldPasswordField.setText("old1");
		dialog.newPasswordField.setText("new1");
		dialog.confirmPasswordField.setText("new1");
		// A correct change shows no dialog and disposes the dialog; after it the old password
		// gives code 2 and the new one gives 0.
		assertNull(dialogMessage(() -> dialog.okBtn.doClick()));
		assertFalse(dialog.isDisplayable());
		assertEquals(2, LoginCtrl.getInstance().login("shift", "old1", "true").intValue());
		assertEquals(0, LoginCtrl.getInstance().login("shift", "new1", "true").intValue());
		LoginCtrl.getInstance().logout();
	}

	@Test
	public void openingAnAppletInterfaceLeavesItsRecordAndShowsItsAddress() throws Exception {
		logIn("operator", "123456");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		// System.out is captured because showDocument requests are printed there; it is restored
		// in finally before the asserts read it.
		System.setOut(new PrintStream(out, true));
		try {
			UIIcon icon = (UIIcon) login.uiIconMap.get("permview");
			// A press and release on the icon open the interface as a click does, which records
			// user, interface, code base and class in LoginCtrl's open UI record.
			icon.dispatchEvent(new MouseEvent(icon, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false));
			icon.dispatchEvent(new MouseEvent(icon, MouseEvent.MOUSE_RELEASED, 0, 0, 5, 5, 1, false));
			Vector rec = LoginCtrl.getInstance().getOpenUIRec();
			assertEquals("[operator, permview, target/classes/, example.PermView]", String.valueOf(rec));
			// Opening rights keeps permview as the recorded name, opening alarm leaves no record
			// at all, and an unknown name gives false.
			assertTrue(login.openInterface("permview"));
			assertEquals("permview", LoginCtrl.getInstance().getOpenUIRec().get(1));
			assertTrue(login.openInterface("rights"));
			assertEquals("permview", LoginCtrl.getInstance().getOpenUIRec().get(1));
			assertTrue(login.openInterface("alarm"));
			assertNull(LoginCtrl.getInstance().getOpenUIRec());
			assertFalse(login.openInterface("nothing"));
		} finally {
			System.setOut(stdout);
			LoginCtrl.getInstance().logout();
		}
		String shown = out.toString();
		assertTrue(shown, shown.contains("showDocument: " + new File("permcontrol.html").toURI().toURL() + " _blank"));
		assertTrue(shown, shown.contains("web/alarm.html _blank"));
	}

	@Test
	public void loginServiceKeepsTheFingerPrint() throws Exception {
		assertEquals(0, LoginCtrl.getInstance().login("admin", "admin123", "true").intValue());
		// setFingerPrint stores the bytes on the logged-in MMIUser, where they are read back.
		LoginCtrl.getInstance().setFingerPrint(new byte[] {1, 2, 3});
		assertArrayEquals(new byte[] {1, 2, 3}, LoginCtrl.getInstance().getLoginMMIUser().getFingerPrint());
		LoginCtrl.getInstance().logout();
	}

	@Test
	public void withoutAppControlTheGroupComesFromTheUserTable() throws Exception {
		File config = Files.createTempDirectory("config").toFile();
		// With APP_Is_Control=0 in the file under ems.config, the group comes from the user table,
		// so the renamed group 2 shows up in the login file.
		new FileWriter(new File(config, "sys_VersionConfig.properties")).append("APP_Is_Control=0\n").close();
		System.setProperty("ems.config", config.getPath());
		try {
			DataClient.RDBCommand("update sys_priv_group_def set group_name = '值班组' where group_id = 2");
			assertEquals(0, LoginCtrl.getInstance().login("operator", "123456", "true").intValue());
			assertArrayEquals(new String[] {"operator", "值班组"}, PermAgency.readCurLoginFile());
		} finally {
			System.clearProperty("ems.config");
			LoginCtrl.getInstance().logout();
		}
	}

	@Test
	public void aHostNamedInWebLoginPropertiesLogsInByItself() throws Exception {
		File dir = Files.createTempDirectory("web-login").toFile();
		FileWriter w = new FileWriter(new File(dir, "web_login.properties"));
		String host = DataClient.getLocalHostName();
		// The second entry is only the first three characters of the local host name and must
		// still match.
		w.write("auto_login_ip=no-such-host," + host.substring(0, Math.min(3, host.length()))
				+ "\ndefault_user=operator\ndefault_password=123456\n");
		w.close();
		// dir goes first on the child's class path, which is where it finds web_login.properties.
		Process p = child("-cp", dir + File.pathSeparator + System.getProperty("java.class.path"),
				"login.AppletViewer", "login.Login");
		try {
			waitFor("the automatic login", () -> "operator".equals(LoginCtrl.getInstance().getLoginMMIUserName()));
		} finally {
			p.destroyForcibly();
			p.waitFor();
			// Registers the login service of this JVM's window again once the child is gone.
			login.loginService.register();
		}
	}

	@Test
	public void appletViewerSaysWhatIsWrongWithItsClass() {
		// AppletViewer shows a JLabel instead of an applet: the class name when the class cannot
		// be loaded, a not-an-applet message for another class, and a missing-parameter message
		// when the name is null.
		assertEquals("no.such.Applet", label(new AppletViewer("no.such.Applet", null)));
		assertEquals("java.lang.String类不是小应用程序", label(new AppletViewer("java.lang.String", null)));
		assertEquals("缺少参数: AppletClassName", label(new AppletViewer(null, null)));
	}

	static String label(AppletViewer viewer) {
		Component c = viewer.getContentPane().getComponent(0);
		return ((JLabel) c).getText();
	}
}
