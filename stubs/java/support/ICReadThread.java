/*
 * Stand-in for the platform's IC card reader thread (support.ICReadThread), a device: it reads
 * the user name of the card in the reader from the file of the setting ems.iccard.file (its
 * first line) twice a second, and selects that user in the box.
 */
package support;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

public class ICReadThread extends Thread {
    private final JComboBox box;
    private volatile boolean running = false;

    private ICReadThread(JComboBox box) {
        super("ICReadThread");
        setDaemon(true);
        this.box = box;
    }

    public static ICReadThread newInstance(JComboBox box) {
        return new ICReadThread(box);
    }

    public void startThread() {
        running = true;
        start();
    }

    public void stopThread() {
        running = false;
    }

    public void run() {
        String last = null;
        while (running) {
            try {
                List<String> lines = Files.readAllLines(new File(System.getProperty("ems.iccard.file")).toPath());
                final String user = lines.isEmpty() ? "" : lines.get(0).trim();
                if (!user.equals("") && !user.equals(last)) {
                    last = user;
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            box.setSelectedItem(user);
                        }
                    });
                }
                Thread.sleep(500);
            } catch (Exception e) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException ex) {
                }
            }
        }
    }
}
