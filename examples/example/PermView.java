/*
 * Example of the library pieces: an application of the workstation that logs in through
 * LoginDialog when nobody is logged in, registers itself with BasicServices as "permview" (its
 * name in javaStartupCfg.xml) and shows the logged-in user with a few of his permissions.
 * Also the Applet of the interface "permview", hosted by login.PermControlApplet.
 */
package example;

import java.awt.BorderLayout;

import javax.swing.JApplet;
import javax.swing.JFrame;
import javax.swing.JTextArea;

import login.BasicServices;
import login.LoginCtrl;
import login.MMIUser;
import login.ui.LoginDialog;
import mmiconsole.MMIConsole;
import support.interoper.ServiceManager;

public class PermView extends JApplet {
    JTextArea text = new JTextArea(10, 40);

    public void init() {
        // Registration comes first. In the tests, a process that registers while nobody is logged
        // in, or while "permview" already runs, ends in this call and never reaches the lines
        // below.
        new BasicServices("permview").register();
        MMIUser user = LoginCtrl.getInstance().getLoginMMIUser();
        String[] funcs = {"遥控操作", "修改定值", "告警确认"};
        text.setText("用户: " + user.getUserName() + "\n");
        for (int i = 0; i < funcs.length; i++)
            text.append(funcs[i] + ": " + (user.hasPermission(funcs[i]) == 0 ? "有权限" : "无权限") + "\n");
        text.append("可操作厂站: " + user.getHasPermStDescrs() + "\n");
        text.setEditable(false);
        getContentPane().add(text, BorderLayout.CENTER);
    }

    public static void main(String[] args) throws Exception {
        // The services are started in this process only when no registry answers on the default
        // port.
        if (!ServiceManager.checkRegistry(ServiceManager.getDefaultPort()))
            MMIConsole.initServices();
        // The dialog is shown only when nobody is logged in. A refused or cancelled login ends the
        // program.
        if (LoginCtrl.getInstance().getLoginMMIUserName() == null
                && !new LoginDialog(null, "登录").login())
            System.exit(0);
        JFrame frame = new JFrame("权限查看");
        PermView view = new PermView();
        frame.getContentPane().add(view);
        // A JFrame runs no applet life cycle, so init is called by hand, before pack sizes the
        // frame around the text.
        view.init();
        frame.pack();
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setVisible(true);
    }
}
