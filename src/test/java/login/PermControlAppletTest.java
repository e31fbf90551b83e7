package login;

import java.awt.Frame;
import java.awt.Window;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Test;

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

	static boolean contains(java.awt.Component c, String text) {
		if (c instanceof JLabel && text.equals(((JLabel) c).getText()))
			return true;
		if (c instanceof java.awt.Container)
			for (java.awt.Component child : ((java.awt.Container) c).getComponents())
				if (contains(child, text))
					return true;
		return false;
	}

	@Test
	public void theRecordedInterfaceIsLoadedShownAndStoppedByLogout() throws Exception {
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
		host.stop();
		assertNull(host.contentApplet);

		// in a second process, as it runs beside the login window
		assertTrue(login.openInterface("permview"));
		Process p = child("login.AppletViewer", "login.PermControlApplet");
		waitForService("permview.basic");
		login.exitButton.doClick();
		output(p, 20);
	}
}
