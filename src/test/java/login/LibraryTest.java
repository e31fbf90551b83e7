/*
 * Checks BasicServices, IconPanel and SplashPane, both in this JVM and in child JVMs that run the
 * nested Register main. Services are started once for the class. The BasicServices tests read a
 * child's output to tell whether register returned, which shows whether the child went on or
 * ended.
 */
package login;

import java.awt.Dimension;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import mmiconsole.MMIConsole;
import support.interoper.ServiceManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The pieces other applications use: BasicServices, IconPanel, SplashPane (jobs 20 to 22). */
public class LibraryTest extends TestSupport {
	@BeforeClass
	public static void services() {
		MMIConsole.initServices();
	}

	/** A child's application: registers its basic services. */
	public static class Register {
		/**
		 * Prints registered only after register returns, so output without that word shows that
		 * register did not return.
		 */
		public static void main(String[] args) {
			new BasicServices(args[0]).register();
			System.out.println("registered");
		}
	}

	@Test
	public void basicServicesAnswerAndASecondInstanceEnds() throws Exception {
		assertEquals(0, LoginCtrl.getInstance().login("operator", "123456", "true").intValue());
		BasicServices first = new BasicServices("permview", false, true);
		first.register();
		assertEquals(Boolean.TRUE, ServiceManager.invoke("permview.basic", "isAlive", null));
		assertEquals(Boolean.TRUE, ServiceManager.invoke("permview.basic", "toFront", null));
		assertEquals("permview", ((BasicServices.AppProcessInfo) ServiceManager.invoke("permview.basic",
				"getAppProcessInfo", null)).appName);
		ServiceManager.invoke("permview.basic", "generalDiagnose", null);
		boolean shown = false;
		// Looks through all windows for a showing dialog whose title ends with the application
		// name, the one that generalDiagnose opened.
		for (Window w : Window.getWindows())
			shown |= w.isShowing() && w instanceof JDialog && ((JDialog) w).getTitle().endsWith(" - permview");
		assertTrue(shown);

		// The child tries to register the same name a second time; its output must carry the
		// running-interface dialog and must lack registered.
		String out = output(child("login.TestSupport", "login.LibraryTest$Register", "permview"), 30);
		assertTrue(out, out.contains("dialog: permview界面在运行中"));
		assertFalse(out, out.contains("registered"));

		assertEquals(Boolean.TRUE, ServiceManager.invoke("permview.basic", "unregister", null));
		// After unregister the lookup must fail, and assertNull checks that no dialog was shown
		// while it ran.
		assertNull(dialogMessage(() -> {
			try {
				ServiceManager.lookupService("permview.basic");
			} catch (Exception e) {
				System.out.println("unregistered");
			}
		}));
		LoginCtrl.getInstance().logout();
	}

	@Test
	public void basicServicesEndWithoutAUserAndOnLogout() throws Exception {
		// With nobody logged in, the child must not get past register.
		String out = output(child("login.TestSupport", "login.LibraryTest$Register", "alone"), 30);
		assertFalse(out, out.contains("registered"));

		assertEquals(0, LoginCtrl.getInstance().login("operator", "123456", "true").intValue());
		Process p = child("login.LibraryTest$Register", "viewer");
		// registered: its service and its logout listener are in place
		BufferedReader out2 = new BufferedReader(new InputStreamReader(p.getInputStream()));
		// Reads the child's output up to registered; a null line means the child ended first, and
		// the test fails.
		for (String line = out2.readLine(); !"registered".equals(line); line = out2.readLine())
			assertNotNull(line);
		// This logout must end the child, whose logout listener was put in place by register.
		LoginCtrl.getInstance().logout();
		assertTrue(p.waitFor(30, TimeUnit.SECONDS));
	}

	@Test
	public void iconPanelGroupsIconsIntoTabs() {
		Login login = (Login) start("login.Login");
		IconPanel panel = new IconPanel();
		JTabbedPane tabs = (JTabbedPane) panel.getComponent(0);
		panel.add(new UIIcon(login, "a", "A", "java.gif", 0, "a.html", null, "WebPage", "系统"));
		panel.add(new UIIcon(login, "b", "B", "java.gif", 0, "b.html", null, "WebPage", "应用"));
		panel.add(new UIIcon(login, "c", "C", "java.gif", 0, "c.html", null, "WebPage", "系统"));
		// Icons are grouped by their last constructor argument, so two distinct group names give
		// two tabs, titled in the order they were first added.
		assertEquals(2, tabs.getTabCount());
		// asked before the tab is laid out, as in the first pack
		Dimension size = ((JScrollPane) tabs.getComponentAt(0)).getViewport().getView().getPreferredSize();
		assertTrue(size.toString(), size.width > 0 && size.height > 0);
		assertEquals("系统", tabs.getTitleAt(0));
		// removeAll also drops the tabs, and a later add creates a fresh tab.
		panel.removeAll();
		assertEquals(0, tabs.getTabCount());
		panel.add(new UIIcon(login, "c", "C", "java.gif", 0, "c.html", null, "WebPage", "系统"));
		assertEquals(1, tabs.getTabCount());
	}

	@Test
	public void splashHidesItselfAfterItsTime() throws Exception {
		final SplashPane splash = new SplashPane("permview");
		final Window window = splash.showWindow(500);
		assertTrue(window.isShowing());
		// showWindow disposes the window by itself once its time has passed, which waitFor polls
		// for.
		waitFor("the splash to close", () -> !window.isDisplayable());
		final SplashPane inDialog = new SplashPane("alarm");
		// showDialog places the pane inside a JDialog rather than in a window of its own.
		inDialog.showDialog(null, "告警窗", false);
		assertTrue(inDialog.isShowing());
		assertTrue(SwingUtilities.getAncestorOfClass(JDialog.class, inDialog) != null);
	}
}
