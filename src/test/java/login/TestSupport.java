package login;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Settings of a test JVM (a fresh data folder, preferences folder and registry port), dialogs
 * answered from the test, and child JVMs of the same class path.
 */
public class TestSupport {
	static {
		// a child JVM keeps its parent's settings
		if (System.getProperty("ems.data") == null)
			try {
				// Runs once per JVM, before any test reads these settings, so each test JVM gets
				// its own empty data and preferences folders and its own registry port.
				File dir = Files.createTempDirectory("security-test").toFile();
				System.setProperty("ems.data", new File(dir, "data").getPath());
				System.setProperty("java.util.prefs.userRoot", new File(dir, "prefs").getPath());
				System.setProperty("ems.rmi.port", String.valueOf(freePort()));
			} catch (Exception e) {
				// Thrown from a static initializer, this makes TestSupport and every test class
				// extending it fail to load.
				throw new IllegalStateException(e);
			}
	}

	/**
	 * The port is free only when probed: the socket is closed before returning, so another process
	 * can take the port before it is used.
	 */
	public static int freePort() throws Exception {
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		return port;
	}

	/**
	 * Depth-first search that returns the first JOptionPane found, or null when the tree holds
	 * none.
	 */
	public static JOptionPane findOptionPane(Component c) {
		if (c instanceof JOptionPane)
			return (JOptionPane) c;
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents()) {
				JOptionPane pane = findOptionPane(child);
				if (pane != null)
					return pane;
			}
		return null;
	}

	/** Closes the next message dialog that shows and returns its message. */
	public static String closeDialog(long millis) throws Exception {
		// Polls every 100 ms, so it can run up to one sleep past the time; null when no dialog
		// showed in time.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			for (final Window w : Window.getWindows()) {
				// Only dialogs that are showing count; frames and hidden dialogs are skipped.
				JOptionPane pane = w instanceof JDialog && w.isShowing() ? findOptionPane(w) : null;
				if (pane != null) {
					// invokeAndWait throws when called on the event dispatch thread, so this
					// method must run on another thread.
					SwingUtilities.invokeAndWait(new Runnable() {
						public void run() {
							w.dispose();
						}
					});
					// A dialog with a null message gives the text "null", not null.
					return String.valueOf(pane.getMessage());
				}
			}
			Thread.sleep(100);
		}
		return null;
	}

	/** Runs the action and returns the message of the dialog it shows, null when it shows none. */
	public static String dialogMessage(Runnable action) throws Exception {
		// The action gets its own thread because a modal dialog blocks the thread that opened it.
		Thread thread = new Thread(action);
		thread.start();
		long end = System.currentTimeMillis() + 15000;
		// Each round waits up to 200 ms for a dialog; the whole wait is capped at 15 s.
		while (thread.isAlive() && System.currentTimeMillis() < end) {
			String message = closeDialog(200);
			if (message != null) {
				// Gives the action up to 5 s to go on after its dialog closes; whether it ended is
				// not checked.
				thread.join(5000);
				return message;
			}
		}
		if (thread.isAlive())
			fail("the action neither ended nor showed a dialog");
		return null;
	}

	/** A JVM of this class path and these settings; extra "-D" words go before the main class. */
	public static Process child(String... words) throws Exception {
		List<String> command = new ArrayList<String>();
		command.add(System.getProperty("java.home") + "/bin/java");
		command.add("-cp");
		command.add(System.getProperty("java.class.path"));
		// The static block sets the ems settings, so a child JVM skips it and uses the same
		// folders and port. The caller's words come after these, and the JVM keeps the last -D of
		// a name, so a caller can override one.
		for (String name : new String[] {"ems.data", "ems.rmi.port", "java.util.prefs.userRoot", "java.library.path"})
			command.add("-D" + name + "=" + System.getProperty(name));
		for (String word : words)
			command.add(word);
		// Error output is merged into standard output, so output() reads both from one stream.
		return new ProcessBuilder(command).redirectErrorStream(true).start();
	}

	/** The output of a child that must end within the time. */
	public static String output(Process p, long seconds) throws Exception {
		// StringBuffer, because the reader thread appends while the test thread reads.
		final StringBuffer out = new StringBuffer();
		final BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
		// The output is drained on its own thread so a child that fills the pipe cannot stall
		// while waitFor waits.
		Thread t = new Thread() {
			public void run() {
				try {
					for (String line; (line = reader.readLine()) != null;)
						out.append(line).append('\n');
				} catch (Exception e) {
				}
			}
		};
		t.start();
		boolean ended = p.waitFor(seconds, TimeUnit.SECONDS);
		// Killing the child closes its output, so the reader thread reaches the end; the join then
		// lets it collect what is left for the assertion message.
		if (!ended)
			p.destroyForcibly();
		t.join(2000);
		assertTrue("the child did not end:\n" + out, ended);
		return out.toString();
	}

	public static void waitFor(String what, java.util.concurrent.Callable<Boolean> condition) throws Exception {
		// Waits at most 20 s; fail throws an AssertionError and ends the wait.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end)
				fail("waited in vain for " + what);
			Thread.sleep(100);
		}
	}

	/** Waits until a process registers the service and it answers isAlive. */
	public static void waitForService(final String name) throws Exception {
		waitFor(name, () -> {
			try {
				// Any exception counts as not yet ready, so a wrong name waits out the full 20 s.
				return support.interoper.ServiceManager.invoke(name, "isAlive", null) != null;
			} catch (Exception e) {
				return false;
			}
		});
	}

	/** The applet of a window that AppletViewer.main opens. */
	public static java.applet.Applet start(String... args) {
		AppletViewer.main(args);
		java.awt.Frame[] frames = java.awt.Frame.getFrames();
		// The last frame of Frame.getFrames is taken to be the viewer just opened; any other frame
		// there gives a ClassCastException.
		AppletViewer viewer = (AppletViewer) frames[frames.length - 1];
		return (java.applet.Applet) viewer.getContentPane().getComponent(0);
	}

	/** Child JVM entry: answers every message dialog (printing it) while running the main class. */
	public static void main(String[] args) throws Exception {
		Thread closer = new Thread() {
			public void run() {
				try {
					while (true) {
						String message = closeDialog(1000);
						if (message != null)
							System.out.println("dialog: " + message);
					}
				} catch (Exception e) {
				}
			}
		};
		// Daemon, so this endless loop does not keep the JVM alive after the main class returns.
		closer.setDaemon(true);
		closer.start();
		// args[0] is the main class and the rest are its arguments; with no arguments this throws
		// NegativeArraySizeException.
		String[] rest = new String[args.length - 1];
		System.arraycopy(args, 1, rest, 0, rest.length);
		// The cast passes the array as the single argument of main rather than spreading it as
		// varargs.
		Class.forName(args[0]).getMethod("main", String[].class).invoke(null, (Object) rest);
	}
}
