/*
 * Checks that both security libraries load and answer their logins in this JVM. It also checks
 * that a child JVM whose library path points nowhere prints the load failure.
 */
package torrolia;

import org.junit.Test;

import login.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The native security library through its stand-in (job 11). */
public class TorroLiaTest extends TestSupport {
	@Test
	public void bothLibrariesLoadAndAnswerTheirLogin() throws Exception {
		TorroLia.main(new String[0]);
		assertEquals("111111@KEY1", TorroLia.SapiUserLogin("KEY1", "111111"));
		KDTorroLia.loadLibrary();
		assertEquals("operator@KEY2", new String(KDTorroLia.KDSapiUserLogin("KEY2", "operator")));
	}

	@Test
	public void withoutTheLibraryPathLoadLibraryThrows() throws Exception {
		String out = output(child("-Djava.library.path=/nonexistent", "torrolia.TorroLiaTest"), 30);
		assertTrue(out, out.contains("Cannot load torrolia library"));
	}

	/**
	 * Child entry: prints the failure's message, which the second test looks for in the child's
	 * output.
	 */
	public static void main(String[] args) {
		try {
			KDTorroLia.loadLibrary();
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}
}
