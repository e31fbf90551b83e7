/*
 * Drives EmsLogin with its page parameters set as system properties, the user name and password
 * first passed through its private encrypt method, which is reached by reflection. The window is
 * started once for the class and shared by both tests. One test sets paramTemp to the current hour
 * and expects a login, three icons and a recorded open interface. The other sets a fixed,
 * different hour and expects nobody to be logged in.
 */
package login;

import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The portal login as login.AppletViewer runs it with the page's parameters (job 6). */
public class EmsLoginTest extends TestSupport {
	static EmsLogin ems;

	@BeforeClass
	public static void open() throws Exception {
		Method encrypt = EmsLogin.class.getDeclaredMethod("encrypt", String.class);
		encrypt.setAccessible(true);
		System.setProperty("paramUserName", (String) encrypt.invoke(null, "operator"));
		System.setProperty("paramPassWord", (String) encrypt.invoke(null, "123456"));
		System.setProperty("FontSize", "12");
		System.setProperty("IconPaneBounds", "0,60,600,300");
		ems = (EmsLogin) start("login.EmsLogin");
	}

	@Test
	public void parametersOfThisHourLogInAndTheInterfacesAreRecordedForTheUser() {
		// getUserDate with the pattern yyyyMMddHH gives the current hour, which is the value the
		// login accepts.
		System.setProperty("paramTemp", EmsLogin.getUserDate("yyyyMMddHH"));
		ems.loginButton_actionPerformed(null);
		assertEquals("operator", LoginCtrl.getInstance().getLoginMMIUserName());
		assertEquals(3, ems.control_panel.getComponentCount());
		assertEquals(ems.container, ems.iconPanel.getParent());
		ems.openInterface("permview");
		assertEquals("operator", LoginCtrl.getInstance().getOpenUIRec().get(0));
		ems.exitButton_actionPerformed(null);
		assertNull(LoginCtrl.getInstance().getLoginMMIUserName());
	}

	@Test
	public void parametersOfAnotherHourLogNobodyIn() {
		System.setProperty("paramTemp", "2000010100");
		ems.loginButton_actionPerformed(null);
		assertNull(LoginCtrl.getInstance().getLoginMMIUserName());
		assertEquals(0, ems.control_panel.getComponentCount());
	}
}
