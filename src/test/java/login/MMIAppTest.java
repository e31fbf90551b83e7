/*
 * Runs MMIApp as a child JVM and calls launchMMIApp and the mmiconsole service in this JVM, whose
 * services are started once for the class. What starts depends on who is logged in: operator lacks
 * datasource, admin holds it, and with nobody logged in nothing starts. Several child runs are
 * checked for the exit message the launcher prints, which shows that it ended after its
 * applications.
 */
package login;

import java.awt.Window;
import java.io.File;
import java.net.URL;

import org.junit.BeforeClass;
import org.junit.Test;

import agency.message.perm.PermAgency;
import mmiconsole.MMIConsole;
import support.interoper.ServiceManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The launcher mmiapp and the console service (jobs 9 and 10). */
public class MMIAppTest extends TestSupport {
	@BeforeClass
	public static void services() {
		MMIConsole.initServices();
	}

	@Test
	public void withoutArgumentsTheApplicationsAreListed() throws Exception {
		String out = output(child("login.MMIApp"), 30);
		// Without arguments the launcher prints the applications of javaStartupCfg.xml in name
		// order and ends.
		assertTrue(out, out.endsWith("可用的人机应用:\ndatasource\nlogin\npermcontrol\npermview\ntorrolia\n"));
	}

	@Test
	public void anApplicationStartsOnlyForAUserHoldingItsInterface() throws Exception {
		assertEquals(0, LoginCtrl.getInstance().login("operator", "123456", "true").intValue());
		final Process[] p = new Process[1];
		// The refusal shows a dialog starting with this text, and launchMMIApp returns null.
		assertEquals("你不具有使用 \"datasource", dialogMessage(() -> p[0] = MMIApp.launchMMIApp("datasource")));
		assertNull(p[0]);

		assertEquals(0, LoginCtrl.getInstance().login("admin", "admin123", "true").intValue());
		// An empty args string starts datasource with its configured program arguments, and it
		// must end with exit code 0.
		p[0] = MMIApp.launchMMIApp("datasource", "");
		assertTrue(p[0].waitFor(30, java.util.concurrent.TimeUnit.SECONDS));
		assertEquals(0, p[0].exitValue());
		p[0] = MMIApp.launchMMIApp("permcontrol");
		try {
			waitFor("the applet window", () -> p[0].isAlive());
			// permcontrol runs as an applet in its own process and must still be alive three
			// seconds later instead of ending at once.
			Thread.sleep(3000);
			assertTrue(p[0].isAlive());
		} finally {
			p[0].destroyForcibly();
		}
		LoginCtrl.getInstance().logout();
	}

	@Test
	public void withNobodyLoggedInNothingStartsAndTheLauncherEnds() throws Exception {
		LoginCtrl.getInstance().logout();
		assertNull(MMIApp.launchMMIApp("datasource"));
		assertNull(MMIApp.launchMMIApp("datasource", "x"));
		String out = output(child("login.MMIApp", "datasource"), 60);
		assertTrue(out, out.contains("系统退出运行"));
	}

	@Test
	public void theLauncherEndsWhenItsApplicationsHaveEnded() throws Exception {
		assertEquals(0, LoginCtrl.getInstance().login("admin", "admin123", "true").intValue());
		String out = output(child("login.MMIApp", "datasource"), 60);
		assertTrue(out, out.contains("系统退出运行"));
		LoginCtrl.getInstance().logout();
	}

	@Test
	public void consoleLogsInTheUserOfTheCurrentLoginFileAndStartsTheServices() throws Exception {
		PermAgency.writeCurLoginFile("admin", "系统管理组");
		// The child gets a free RMI port of its own so that its services do not clash with this
		// JVM's; with console it logs in the user of the current login file.
		String out = output(child("-Dems.rmi.port=" + freePort(), "login.MMIApp", "datasource", "console"), 60);
		assertTrue(out, out.contains("系统退出运行"));
	}

	@Test
	public void theConsoleServiceShowsTheSplashAndBringsARunningApplicationToTheFront() throws Exception {
		assertEquals(0, LoginCtrl.getInstance().login("admin", "admin123", "true").intValue());
		assertEquals(Boolean.TRUE, ServiceManager.invoke("mmiconsole", "launchMMIApp", "datasource"));
		waitFor("the splash", () -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && ((javax.swing.RootPaneContainer) w).getContentPane().getComponentCount() > 0
						&& ((javax.swing.RootPaneContainer) w).getContentPane().getComponent(0) instanceof SplashPane)
					return true;
			return false;
		});
		// permview is registered here first, so the console finds it running and answers with a
		// dialog instead of a new start.
		new BasicServices("permview", false, true).register();
		ServiceManager.invoke("mmiconsole", "launchMMIApp", "permview");
		assertEquals("permview界面在运行中", closeDialog(10000));
		// getCodeBase answers with the parent of the working directory, as a URL.
		assertEquals(new File(".").getAbsoluteFile().getParentFile().toURI().toURL(),
				(URL) ServiceManager.invoke("mmiconsole", "getCodeBase", null));
		LoginCtrl.getInstance().logout();
	}
}
