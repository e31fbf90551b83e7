/*
 * Host applet that loads another applet at run time and shows it under a label naming the
 * interface and user. The interface is described by a Vector of user name, interface name,
 * comma-separated class path and class name. That Vector comes from LoginCtrl or, on a page
 * refresh, from the applet context stream that stop saved. init opens the interface and subscribes
 * to "UserLogout" messages, which call stop. stop unregisters the interface service, saves the
 * description and removes the content applet; destroy then destroys whichever applet remains.
 */
package login;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.URL;
import java.net.URLClassLoader;
import java.rmi.RemoteException;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JApplet;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import support.interoper.RemoteMessageListener;
import support.interoper.ServiceManager;
import support.interoper.ServiceNotFoundException;

public final class PermControlApplet extends JApplet implements PropertyChangeListener, RemoteMessageListener {
    public String getParameter(String key, String def) {
        // Falls back to def only when the page gives no value for key.
        return getParameter(key) != null ? getParameter(key) : def;
    }

    /**
     * Set by openUI when loading succeeds and cleared by stop; the lifecycle methods forward to it
     * only while it is non-null.
     */
    Applet contentApplet = null;
    /** The content applet that stop took out, kept for destroy. */
    Applet stoppedApplet = null;
    JLabel infoLabel = new JLabel(" ", SwingConstants.LEFT);

    public PermControlApplet() {
        getContentPane().setLayout(new BorderLayout());
        JPanel infoPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 3));

        infoPanel.add(infoLabel, BorderLayout.CENTER);

        getContentPane().add(infoPanel, BorderLayout.NORTH);

        // Removed again in destroy; until then the label is refreshed on look-and-feel changes.
        UIManager.addPropertyChangeListener(this);
    }

    /**
     * Indexes 0 to 3 hold user name, interface name, class path and class name, read by the
     * getters below; null until openUI finds a description, and null again after stop.
     */
    Vector openedUIInfo = null;

    private void openUI() {
        openedUIInfo = getOpenInterfaceInfo();

        if (openedUIInfo == null) {
            // Used only when LoginCtrl has no record, e.g. when the page is reloaded shortly after
            // stop.
            openedUIInfo = readUIInfoOnRefresh();
            if (openedUIInfo == null) {
                // Both messages ask the user to start the interface from the system login page;
                // showErrorMessage then replaces the label.
                infoLabel.setText("请从系统登录页面启动界面");
                showErrorMessage("请从系统登录页面启动界面");
                return;
            }
        }

        contentApplet = loadApplet(getClassPath(), getClassName());
        if (contentApplet ==null) {
            showErrorMessage("加载 " + getUIName() + " 界面失败!");
        }
        else {
            // Set before init runs, so the content applet's getParameter, getDocumentBase and
            // getAppletContext calls go through this host.
            contentApplet.setStub(new Stub());
            getContentPane().add(contentApplet, BorderLayout.CENTER);

            infoLabel.setFont(infoLabel.getFont().deriveFont(14.0f));
            infoLabel.setText(this.getUIName() + "                    用户: " +
                              this.getUserName());

            // The enclosing Frame is made resizable, centred and titled with the interface name.
            Frame frame = (Frame) SwingUtilities.getAncestorOfClass(Frame.class,
                this);
            frame.setResizable(true);
            frame.setLocationRelativeTo(null);
            frame.setTitle(getUIName());

            invalidate();
            frame.validate();
        }
    }

    private Vector getOpenInterfaceInfo() {
        LoginCtrl loginCtrl = LoginCtrl.getInstance();
        Vector openUIRec = loginCtrl.getOpenUIRec();
        // An empty record is treated like a missing one.
        if (openUIRec == null || openUIRec.isEmpty()) {
            return null;
        }
        else {
            return openUIRec;
        }
    }

    public void init() {
        openUI();
        // Registered after openUI whether or not loading succeeded; a logout message then stops
        // the interface.
        ServiceManager.addMessageListener(this, "UserLogout");
        if (contentApplet != null) {
            contentApplet.init();
        }
    }

    public String getAppletInfo() {
        return contentApplet == null ? null : contentApplet.getAppletInfo();

    }

    public String[][] getParameterInfo() {
        return contentApplet == null ? null : contentApplet.getParameterInfo();
    }

    public void propertyChange(PropertyChangeEvent evt) {
        if (evt.getPropertyName().equals("lookAndFeel")) {
            infoLabel.updateUI();
        }

    }

    public void start() {
        if (contentApplet != null) {
            contentApplet.start();
        }

    }

    // Hands the opened UI info and stop time to the applet context so a page refresh can reopen it
    private void saveUIInfoAndStopTime() {
        try {
            long currentTimeMillis = System.currentTimeMillis();
            Vector info = openedUIInfo;
            // Written to memory first, so data of any size is handed on without a reader
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(
                out);
            // The time is written first, so readUIInfoOnRefresh can read it and judge staleness
            // before using the description.
            objectOutputStream.writeLong(currentTimeMillis);
            objectOutputStream.writeObject(info);
            objectOutputStream.close();
            ByteArrayInputStream is = new ByteArrayInputStream(out.toByteArray());
            // Stored under this class's name, the key readUIInfoOnRefresh reads.
            getAppletContext().setStream(PermControlApplet.class.getName(), is);
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }

    }

    private Vector readUIInfoOnRefresh() {
        try {
            InputStream inputStream = getAppletContext().getStream(
                PermControlApplet.class.getName());
            ObjectInputStream objectInputStream = new ObjectInputStream(
                inputStream);
            long stopedTime = objectInputStream.readLong();
            Vector info = (Vector) objectInputStream.readObject();
            long currentTime = System.currentTimeMillis();
            // The stream is cleared right after reading, so a saved description is used at most
            // once, even when it turns out stale.
            getAppletContext().setStream(PermControlApplet.class.getName(),
                                         null);
            // Accepted only within 1000 ms of stop: stopped at 10000 and read at 10600 gives 600
            // and returns the description; read at 11200 gives 1200 and returns null.
            if (currentTime - stopedTime > 1000) {
                return null;
            }
            else {
                return info;
            }
        }
        catch (Exception ex) {
        }
        // Reached on any failure, including having no saved stream, so openUI then shows its
        // message.
        return null;
    }

    public void remoteMessageReceived(Serializable message) {
        // Any message on the UserLogout topic stops the interface.
        stop();
    }

    public void stop() {
        try {
            // Unregisters through the "<interface name>.basic" service even when no content applet
            // was loaded.
            if(getUIName() != null)
                ServiceManager.invoke(getUIName() + ".basic", "unregister", null);
        }
        catch (ServiceNotFoundException ex) {
            ex.printStackTrace();
        }
        catch (RemoteException ex) {
            ex.printStackTrace();
        }
        if (contentApplet == null) {
            return;
        }

        // The description is saved while openedUIInfo is still set; only then is the applet
        // stopped and removed and the fields cleared.
        saveUIInfoAndStopTime();
        contentApplet.stop();
        getContentPane().remove(contentApplet);
        // Kept so destroy can still destroy an applet that stop has already removed.
        stoppedApplet = contentApplet;
        contentApplet = null;
        openedUIInfo = null;
    }

    public void destroy() {
        UIManager.removePropertyChangeListener(this);
        if (contentApplet != null) {
            contentApplet.destroy();
        }
        else if (stoppedApplet != null) {
            stoppedApplet.destroy();
        }

    }

    public String getUserName() {
        if (openedUIInfo == null) {
            return null;
        }
        else {
            return (String) openedUIInfo.get(0);
        }
    }

    public String getUIName() {
        if (openedUIInfo == null) {
            return null;
        }
        else {
            return (String) openedUIInfo.get(1);
        }
    }

    public URL[] getClassPath() {
        if (openedUIInfo == null) {
            return null;
        }
        else {
            try {
                URL documentURL = getDocumentBase();
                // Each comma-separated entry is resolved against the page's document base, so
                // "lib/a.jar,lib/b.jar" gives two URLs beside the page; an empty string gives an
                // empty array, and a malformed entry makes the method return null.
                String classPath = (String) openedUIInfo.get(2);
                StringTokenizer classPathFiles = new StringTokenizer(classPath,
                    ",");

                int size = classPathFiles.countTokens();
                URL urlArray[] = new URL[size];
                int index = 0;
                while (classPathFiles.hasMoreTokens()) {
                    urlArray[index++] = new URL(documentURL,
                                                classPathFiles.nextToken());
                }
                return urlArray;
            }
            catch (Exception ex) {
            }
        }
        return null;
    }

    public String getClassName() {
        if (openedUIInfo == null) {
            return null;
        }
        else {
            return (String) openedUIInfo.get(3);
        }
    }

    private static Applet loadApplet(URL[] urls, String appletName) {
        try {
            URLClassLoader loader = new URLClassLoader(urls,
                PermControlApplet.class.getClassLoader());
            Class appletClass = Class.forName(appletName, true, loader);

            // Any failure, such as a missing class or a class that is not an Applet, is printed
            // and null is returned.
            return (Applet) appletClass.newInstance();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;

    }

    private JLabel showErrorMessage(String errorMessage) {
        // The info label is taken out of its panel, and a larger centred message takes the content
        // area.
        infoLabel.getParent().remove(infoLabel);
        JLabel label = new JLabel(errorMessage, SwingConstants.CENTER);
        label.setFont(label.getFont().deriveFont(16.0f));
        getContentPane().add(label, BorderLayout.CENTER);
        validate();
        return label;
    }

    /**
     * Forwards the content applet's stub calls to this host; resize requests are ignored.
     */
    public class Stub implements AppletStub {
        public boolean isActive() {
            return PermControlApplet.this.isActive();
        }

        public URL getDocumentBase() {
            return PermControlApplet.this.getDocumentBase();
        }

        public URL getCodeBase() {
            return PermControlApplet.this.getCodeBase();

        }

        public String getParameter(String name) {
            return PermControlApplet.this.getParameter(name);
        }

        public AppletContext getAppletContext() {
            return PermControlApplet.this.getAppletContext();
        }

        public void appletResize(int width, int height) {
        }

    }
}
