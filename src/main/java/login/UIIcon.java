/*
 * Shows one launchable interface as an icon label. Its size and font come from applet parameters,
 * its image from a class resource or the applet's document base, and its tooltip from the full
 * name. A mouse press followed by a release while the pointer is still over the icon calls
 * openInterface, as does autoStart equal to 1 at construction. openInterface first asks the
 * service named after the interface whether it is alive and stops if so. Otherwise it records
 * Applet launches with LoginCtrl, resolves the address against the document base and hands the URL
 * to the applet context.
 */
package login;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

import support.interoper.ServiceManager;
import support.interoper.ServiceNotFoundException;
import support.version.VersionConfigure;

public class UIIcon extends JLabel implements MouseMotionListener,MouseListener{
    /**
     * Normal border, swapped for mouseOverBorder while the pointer is over the icon and for a
     * lowered bevel while pressed.
     */
    static Border    border    = BorderFactory.createEmptyBorder(3,3,3,3);
    static Border    mouseOverBorder = BorderFactory.createCompoundBorder(
                            BorderFactory.createEmptyBorder(2,2,2,2),
                            BorderFactory.createLineBorder(Color.lightGray,2));
    Login  applet= null;
    String uiName = null;
    String address = null;
    String classname = null;
    String uiType    = null;
    String groupname = null;
    /**
     * Set on press and cleared on exit, so a release opens the interface only when the press and
     * release both happen without leaving the icon.
     */
    private boolean mouseFlag;
    
    /**
     * Values that are missing or empty fall back to 80-pixel sizes and a 12-point font. A
     * non-numeric parameter makes parseInt throw NumberFormatException out of the constructor.
     */
    public UIIcon(Login applet,
                  String uiName,
                  String fullName,
                  String iconName,
                  int    autoStart,
                  String address,
                  String classname,
                  String uiType,
                  String groupname){
        super(uiName);
        this.applet   = applet;
        this.uiName   = uiName;
        this.address  = address;
        this.classname= classname;
        this.uiType   = uiType;
        this.groupname = groupname;
        
        // set border
        setBorder(border);
        // set size
        String iWidth = applet.getParameter("IconWidth");
        String iHeight= applet.getParameter("IconWidth");
        if(iWidth==null || iWidth.equals(""))   iWidth = "80";
        if(iHeight==null || iHeight.equals("")) iHeight= "80";
        this.setPreferredSize(new Dimension(Integer.parseInt(iWidth),Integer.parseInt(iHeight)));
        String fontSize = applet.getParameter("FontSize");
        if(fontSize == null || fontSize.equals("")) fontSize = "12";
        this.setFont(new Font("Dialog",Font.PLAIN,Integer.parseInt(fontSize)));
        //   set the icon's image
        URL imgURL = getClass().getResource(iconName);
        if (imgURL == null) {
            try{
                imgURL = new URL(applet.getDocumentBase(),iconName);
            }catch(MalformedURLException mfue){
                imgURL = getClass().getResource("java.gif");
            }
        }
        this.setIcon(new ImageIcon(imgURL));
        this.setHorizontalAlignment(SwingConstants.CENTER);
        this.setVerticalAlignment(SwingConstants.CENTER);
        this.setHorizontalTextPosition(SwingConstants.CENTER);
        this.setVerticalTextPosition(SwingConstants.BOTTOM);
        
        this.setToolTipText(fullName);
        
        // set mouse listeners
        this.addMouseListener(this);
        this.addMouseMotionListener(this);
        
        // autoStart
        if(autoStart==1)
            this.openInterface();
    }
    
    /**
     * Sets a wait cursor, then returns early if the interface is already running. Any exception
     * while checking, recording or building the URL, including a null uiType, is printed and
     * aborts the launch.
     */
    public void openInterface() {
        this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        URL url = null;
        try{
            if(check(uiName))
            {
                return ;
            }
            if(uiType.equals("Applet")){
                LoginCtrl.getInstance().addOpenUIRec(applet.userID,uiName);
            }
            String addr = this.address;
            URL codebase = applet.getDocumentBase();
            // The configured address is resolved relative to the page that loaded the applet, so
            // relative addresses work.
            url = new URL(codebase,addr);
        }catch(Exception e){
            System.out.println("URL Error!");
            e.printStackTrace();
            return;
        }
        // Applet and WebPage open in a new browser window, WebStartApp replaces the current page,
        // and any other type builds the URL but shows nothing.
        if(uiType.equals("Applet") || uiType.equals("WebPage")){
            applet.getAppletContext().showDocument(url,"_blank");
        }else if(uiType.equals("WebStartApp")){
            applet.getAppletContext().showDocument(url);
        }
    }
    
    /**
     * Returns true only when the service named service + ".basic" answers isAlive with
     * Boolean.TRUE. The message box appears only when version setting Program_Auto_Show_Flag is
     * "0". A missing service or remote error counts as not running, so the launch goes ahead.
     */
    private boolean check(String service)
    {
        try{
            Boolean invoke = (Boolean)ServiceManager.lookupService(service + ".basic").invoke("isAlive", null);
            if (invoke != null && invoke.equals(Boolean.TRUE))
            {
                if ((VersionConfigure.getInstance().getVersionInfo("Program_Auto_Show_Flag").getValue().equals("0")))
                    JOptionPane.showMessageDialog(null,"已经有一个"+ service + "界面在运行中","CC2000MMI",JOptionPane.INFORMATION_MESSAGE);
                return true;
            }
        }catch (ServiceNotFoundException ex) {}
        catch (RemoteException ex) {}

        return false;
    }

    /**
     * Opening is handled on release instead, so a click does not open the interface twice.
     */
    public void mouseClicked(MouseEvent e) {
        // no action
    }
    
    public void mouseEntered(MouseEvent e) {
        this.setCursor(new Cursor(Cursor.HAND_CURSOR));
        setBorder(mouseOverBorder);
    }
    
    /**
     * Clearing mouseFlag means a press that drags off the icon and is released elsewhere opens
     * nothing.
     */
    public void mouseExited(MouseEvent e) {
        this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        setBorder(border);
        // this is important
        mouseFlag=false;
    }
    
    public void mouseReleased(MouseEvent e) {
        // if mouse release then open the specified interface
        setBorder(border);
        // Opens only if the press happened on this icon and the pointer has not left since.
        if (mouseFlag)
            this.openInterface();
    }
    
    public void mousePressed(MouseEvent e) {
        setBorder(BorderFactory.createLoweredBevelBorder());
        // make a flag ,then once mouse release the program will trigger!
        mouseFlag = true;
    }
    
    public void mouseDragged(MouseEvent e) {
        // no action
    }
    
    public void mouseMoved(MouseEvent e) {
        // Also replaces the wait cursor set by openInterface once the pointer moves again.
        this.setCursor(new Cursor(Cursor.HAND_CURSOR));
    }
    
    /**
     * Returns the group name given at construction, which may be null.
     */
    public String getGroupName(){
        return this.groupname;
    }
}
