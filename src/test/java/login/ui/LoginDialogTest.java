/*
 * Tests the login dialog in this JVM, with the login service started once before all tests, and in
 * a child JVM whose dialogs TestSupport.main closes and prints. login() runs in its own thread
 * while the test fills the fields, presses buttons and reads the dialogs that appear.
 */
package login.ui;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import login.LoginCtrl;
import login.TestSupport;
import mmiconsole.MMIConsole;
import support.SystemConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The modal login dialog of the workstation's applications (job 19). */
public class LoginDialogTest extends TestSupport {
	@BeforeClass
	public static void services() {
		MMIConsole.initServices();
	}

	/**
	 * Reads a private field by reflection; the test uses it to reach the dialog's updateBtn.
	 */
	static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** A child's application: three wrong passwords in the login dialog. */
	public static class ThreeFailures {
		public static void main(String[] args) throws Exception {
			LoginDialog dialog = new LoginDialog(null, "登录");
			for (int i = 0; i < 3; i++)
				dialog.tryLogin("operator", "wrong");
		}
	}

	/**
	 * result[0] holds login()'s answer, and result[1] turns true only after login() returns, so a
	 * test waits on result[1] before reading result[0].
	 */
	static boolean[] loginInThread(final LoginDialog dialog) {
		final boolean[] result = {false, false};
		new Thread() {
			public void run() {
				result[0] = dialog.login();
				result[1] = true;
			}
		}.start();
		return result;
	}

	@Test
	public void loginDialogLogsInAndKeepsTheAutoLaunchChoice() throws Exception {
		final LoginDialog dialog = new LoginDialog(null, "登录");
		assertEquals(2, dialog.userNameBox.getItemCount());
		boolean[] result = loginInThread(dialog);
		waitFor("the dialog", () -> dialog.isShowing());
		dialog.userNameBox.setSelectedItem("operator");
		dialog.passField.setText("bad");
		// dialogMessage presses OK on another thread, then closes the error dialog and returns its
		// text.
		assertEquals("密码错误!", dialogMessage(() -> dialog.okBtn.doClick()));
		dialog.userNameBox.setSelectedItem("operator");
		dialog.passField.setText("123456");
		((javax.swing.JButton) field(dialog, "updateBtn")).doClick();
		assertEquals("operator", LoginCtrl.getInstance().getLoginMMIUserName());
		assertTrue(dialog.isShowing());
		dialog.autoLaunchCheckbox.setSelected(true);
		// This OK must end login() with true and store the checked auto-launch choice in the
		// system preferences.
		SwingUtilities.invokeAndWait(() -> dialog.okBtn.doClick());
		waitFor("login()", () -> result[1]);
		assertTrue(result[0]);
		assertTrue(SystemConfig.getSystemPreferences().getBoolean("AutoLaunchMMIApp", false));
		// Logs out so that the shared LoginCtrl holds no user after this test.
		LoginCtrl.getInstance().logout();
	}

	@Test
	public void theThirdWrongPasswordEndsTheProcess() throws Exception {
		// The child runs ThreeFailures through TestSupport.main, which prints each dialog's
		// message; output fails the test if the child has not ended within 60 seconds.
		String out = output(child("login.TestSupport", "login.ui.LoginDialogTest$ThreeFailures"), 60);
		assertTrue(out, out.contains("dialog: 3次密码错误，退出！"));
	}

	@Test
	public void theCardReaderPutsTheCardsUserInTheBox() throws Exception {
		File card = Files.createTempFile("card", ".txt").toFile();
		new FileWriter(card).append("operator\n").close();
		System.setProperty("ems.iccard.file", card.getPath());
		try {
			final LoginDialog dialog = new LoginDialog(null, "登录");
			assertFalse(dialog.userNameBox.isEditable());
			loginInThread(dialog);
			waitFor("the card's user", () -> "operator".equals(dialog.userNameBox.getSelectedItem()));
			SwingUtilities.invokeAndWait(() -> dialog.cancelBtn.doClick());
		} finally {
			// Clearing the setting keeps the card file from reaching later dialogs in this JVM.
			System.clearProperty("ems.iccard.file");
		}
	}
}
