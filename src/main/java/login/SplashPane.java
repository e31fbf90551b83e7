/*
 * Builds a bordered blue panel with a logo, the application name and an institution text block,
 * and can host it in two ways. showWindow puts it in an undecorated JWindow and can start a thread
 * that closes it after a delay. showDialog wraps it in a titled JDialog. Both paths share dispose,
 * which closes whatever Window currently contains the panel; a mouse click on the panel calls it
 * too. The logo is read once per class load and shared by every instance.
 */
package login;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import support.interoper.ServiceManager;

public class SplashPane extends JPanel
{
    /**
     * Loaded once in the static block below. It stays null if reading the image throws an
     * IOException, in which case the name label shows text only.
     */
    private static Icon logoIcon = null;
    private String appName;
    private JLabel appNameLabel = new JLabel();
    private JLabel commanyNameLabel = new JLabel();
    static
    {
        try
        {
            BufferedImage bi = ImageIO.read(SplashPane.class.getResourceAsStream("kdbig.gif"));
            logoIcon = new ImageIcon(bi);
        }
        catch (IOException t)
        {
            t.printStackTrace();
            logoIcon = null;
        }
    }

    /**
     * Exceptions from building the labels are printed, and the panel is still returned.
     */
    public SplashPane(String appName)
    {
        super(new BorderLayout());
        this.appName = appName;
        try
        {
            jbInit();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * show this pane in a window on the default screen device.
     *
     * @param showtime in millisecond,
     *        zero for no auto hide
     * @return the window showing this pane
     */
    public Window showWindow(int showtime)
    {
        // The window is created on the ServiceManager's default screen device, while the centring
        // below measures the first local screen device.
        JWindow dlg = new JWindow(ServiceManager.getDefaultScreenDevice().getDefaultConfiguration());
        dlg.getContentPane().add(SplashPane.this, BorderLayout.CENTER);
        dlg.setSize(350,220);

        // Screen size comes from the first graphics device; the toolkit screen size is used only
        // when no device is reported.
        final int displayWidth,displayHeight;
        GraphicsDevice[] devices = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
        if(devices.length>0)
        {
            Rectangle bounds = devices[0].getDefaultConfiguration().getBounds();
            displayWidth = (int) bounds.getWidth();
            displayHeight = (int) bounds.getHeight();
        }
        else
        {
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            displayWidth = (int) screenSize.getWidth();
            displayHeight = (int) screenSize.getHeight();
        }

        // Centres a 300 by 170 area, not the 350 by 220 window; for example on a 1920 by 1080
        // screen this gives (810, 455).
        dlg.setLocation( (displayWidth - 300) / 2, (displayHeight - 170) / 2);
        dlg.setVisible(true);
        dlg.toFront();

        // Zero keeps the window until it is clicked or dispose is called. A negative value makes
        // sleep throw; the empty catch swallows that and the finally block closes the window at
        // once.
        if (showtime != 0)
        {
            final int time = showtime;
            new Thread()
            {
                public void run()
                {
                    try
                    {
                        Thread.sleep(time);
                    }
                    catch (Exception e)
                    {
                    }
                    finally
                    {
                        // Placed in finally so the window closes even if the sleep is interrupted.
                        SplashPane.this.dispose();
                    }
                }
            }
            .start();
        }
        // The caller gets the window so it can close or move it independently of the timer.
        return dlg;
    }

    /**
     * Packs to a fixed 350 by 220 preferred size and centres on the screen. If modal is true, the
     * call blocks until the dialog is closed, which disposes it.
     */
    public void showDialog(java.awt.Frame owner, String title, boolean modal)
    {
        JDialog dailog = new JDialog(owner, title, modal);
        this.setPreferredSize(new Dimension(350,220));
        dailog.getContentPane().add(SplashPane.this, BorderLayout.CENTER);
        dailog.pack();
        dailog.setLocationRelativeTo(null);
        dailog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        dailog.show();
    }

    /**
     * Looks up the nearest enclosing Window, so the same method closes both the JWindow and the
     * JDialog; it does nothing if the panel is not shown.
     */
    public void dispose()
    {
        Window w = (Window) SwingUtilities.getAncestorOfClass(Window.class, SplashPane.this);
        if(w != null) w.dispose();
    }


    private void jbInit() throws Exception
    {
        setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(Color.black, 1),
                BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        appNameLabel.setBackground(SystemColor.info);
        appNameLabel.setForeground(Color.white);
        appNameLabel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
        appNameLabel.setIcon(logoIcon);
        // The leading spaces push the name away from the logo icon.
        appNameLabel.setText("     "+appName);
        appNameLabel.setVerticalTextPosition(SwingConstants.TOP);
        appNameLabel.setHorizontalAlignment(SwingConstants.LEFT);

        commanyNameLabel.setForeground(Color.white);
        commanyNameLabel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
        commanyNameLabel.setText("<html>Example Institute<p> Example Software Co.<p>Copyright(c) 2002-2007</html>");
        commanyNameLabel.setVerticalAlignment(SwingConstants.BOTTOM);
        commanyNameLabel.setVerticalTextPosition(SwingConstants.BOTTOM);

        this.add(appNameLabel, BorderLayout.NORTH);
        this.add(commanyNameLabel, BorderLayout.CENTER);
        this.setBackground(new Color(0x3F77B0));

        // A click anywhere on the panel closes its window, letting the user dismiss the splash
        // early.
        this.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                // disposes the enclosing window
                SplashPane.this.dispose();
            }
        });
    }
}
