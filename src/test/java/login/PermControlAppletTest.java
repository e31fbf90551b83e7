/*
 * Checks PermControlApplet, which loads the interface recorded by the latest openInterface call
 * and shows it inside itself. Without a record it shows a prompt; with one it builds the
 * interface's applet, titles its frame with the interface name and registers that interface's
 * basic services. The test adds an interface of its own whose applet sets a flag in destroy, and
 * then runs the host in a child process that logout must end.
 */
package login;

import java.awt.Frame;
import java.awt.Window;

import javax.swing.JApplet;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Test;

import support.DataClient;
import support.interoper.ServiceManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The hosted interface: login.PermControlApplet in AppletViewer (job 7). */
public class PermControlAppletTest extends TestSupport {
	static boolean showing(String text) {
		for (Window w : Window.getWindows())
			if (w.isShowing() && contains(w, text))
				return true;
		return false;
	}

	/**
	 * Walks the component tree depth first and is true once any JLabel has exactly the given text.
	 */
	static boolean contains(java.awt.Component c, String text) {
		if (c instanceof JLabel && text.equals(((JLabel) c).getText()))
			return true;
		if (c instanceof java.awt.Container)
			for (java.awt.Component child : ((java.awt.Container) c).getComponents())
				if (contains(child, text))
					return true;
		return false;
	}

	/** The applet of an interface that tells whether its host destroyed it. */
	public static class Hosted extends JApplet {
		/**
		 * Static so that the flag outlives the instance the host creates and then drops.
		 */
		static boolean destroyed = false;

		public void destroy() {
			destroyed = true;
		}
	}

	@Test
	public void theRecordedInterfaceIsLoadedShownAndStoppedByLogout() throws Exception {
		DataClient.RDBCommand("insert into SysConfig.interface values (9, 'hosted', '测试', 'java.gif', 'permcontrol.html',"
				+ " 'target/test-classes/', 'login.PermControlAppletTest$Hosted', 'Applet', '系统')");
		DataClient.RDBCommand("insert into SysConfig.user_interface values ('operator', 'hosted', 1, 0, 0)");
		start("login.PermControlApplet");
		assertTrue(showing("请从系统登录页面启动界面"));

		Login login = (Login) start("login.Login");
		login.userField.setText("operator");
		login.passwordField.setText("123456");
		login.passwordField.postActionEvent();
		assertTrue(login.openInterface("permview"));
		PermControlApplet host = (PermControlApplet) start("login.PermControlApplet");
		assertEquals("example.PermView", host.contentApplet.getClass().getName());
		assertTrue(host.contentApplet.isShowing());
		assertEquals("permview                    用户: operator", host.infoLabel.getText());
		assertEquals("permview", ((Frame) SwingUtilities.getAncestorOfClass(Frame.class, host)).getTitle());
		assertEquals(Boolean.TRUE, ServiceManager.invoke("permview.basic", "isAlive", null));
		// stop drops the content applet, which leaves contentApplet null.
		host.stop();
		assertNull(host.contentApplet);

		// the window closes: stop, then destroy, which reaches the interface's applet
		assertTrue(login.openInterface("hosted"));
		host = (PermControlApplet) start("login.PermControlApplet");
		assertTrue(host.contentApplet instanceof Hosted);
		host.stop();
		host.destroy();
		assertTrue(Hosted.destroyed);

		// in a second process, as it runs beside the login window
		assertTrue(login.openInterface("permview"));
		// In a child process the host registers permview.basic; clicking exit here logs out, and
		// that must end the child within 20 seconds.
		Process p = child("login.AppletViewer", "login.PermControlApplet");
		waitForService("permview.basic");
		Thread.sleep(2000); // its logout listener comes just after the service
		login.exitButton.doClick();
		output(p, 20);
	}
}
