/*
 * Lets a user change a stored password from a dialog that shows the user name, the old password,
 * the new password and a confirmation field. The constructor fills in the name, then jbInit lays
 * out the panels and attaches the button listeners, then pack sizes the window. On OK the listener
 * reads the stored password for the typed name through the shared DataClient and compares it with
 * the old password. It then checks that new and confirmation match and issues an update. Any
 * failed step shows an error box, clears the relevant fields and leaves the dialog open. Only a
 * successful update closes it.
 */
package login;

import agency.MidLayerAccessException;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.border.Border;

import support.DataClient;

/**
 * Built with JDialog(Frame, String), so the dialog is not modal and the caller is not blocked
 * while it is open.
 */
public class ReviseDialog extends JDialog{
    JPanel panel1 = new JPanel();
    JPanel jPanel1 = new JPanel();
    JLabel jLabel1 = new JLabel();
    JLabel jLabel2 = new JLabel();
    JLabel jLabel3 = new JLabel();
    JLabel jLabel4 = new JLabel();
    JButton okBtn = new JButton();
    JButton cancelBtn = new JButton();
    /**
     * Labels (jPanel1) and fields (jPanel3) use separate one-column grids with the same 10-pixel
     * vertical gap. Because each grid holds four rows, label i lines up beside field i.
     */
    GridLayout gridLayout1 = new GridLayout(0,1,0,10);
    JPanel jPanel2 = new JPanel();
    BorderLayout borderLayout1 = new BorderLayout();
    FlowLayout flowLayout1 = new FlowLayout();
    Border border1;
    GridLayout gridLayout2 = new GridLayout(0,1,0,10);
    JPanel jPanel3 = new JPanel();
    JPasswordField oldPasswordField = new JPasswordField(16);
    JTextField userNameField = new JTextField(16);
    JPasswordField newPasswordField = new JPasswordField(16);
    JPasswordField confirmPasswordField = new JPasswordField(16);
	
    /**
     * Shared client instance, used for both the password query and the update.
     */
    private DataClient dataClient = DataClient.getDataClient();
    
    /**
     * The name is prefilled, but the field stays editable, so the user checked is whatever is in
     * the field when OK is pressed. Exceptions from layout are only printed, which can leave a
     * partly built dialog.
     */
    public ReviseDialog(Frame frame,String title,String name) {
        super(frame,title);
        userNameField.setText(name);
        try {
            jbInit();
            
            pack();
        }catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * The order of the add calls into jPanel1 and jPanel3 must stay matched, or labels will sit
     * beside the wrong fields.
     */
    void jbInit() throws Exception {
	border1 = BorderFactory.createEmptyBorder(10,10,10,10);
        panel1.setLayout(borderLayout1);
        jPanel1.setBorder(border1);
        jPanel1.setLayout(gridLayout1);
        jLabel1.setText("当前的用户名  :");
        jLabel2.setText("请输入原密码  :");
        jLabel3.setText("请输入新密码  :");
        jLabel4.setText("请确认新密码  :");
        okBtn.setText("确  定");
        cancelBtn.setText("取  消");
        jPanel2.setLayout(flowLayout1);
        flowLayout1.setAlignment(FlowLayout.RIGHT);
        panel1.setBorder(border1);
        jPanel3.setLayout(gridLayout2);
        jPanel3.setBorder(border1);
        jPanel2.setBorder(BorderFactory.createEmptyBorder(0,10,0,10));
        getContentPane().add(panel1);
        panel1.add(jPanel1,BorderLayout.WEST);
        panel1.add(jPanel2,BorderLayout.SOUTH);
        jPanel2.add(okBtn,null);
        jPanel2.add(cancelBtn,null);
        panel1.add(jPanel3,BorderLayout.CENTER);
        jPanel3.add(userNameField,null);
        jPanel3.add(oldPasswordField,null);
        jPanel3.add(newPasswordField,null);
        jPanel3.add(confirmPasswordField,null);
        jPanel1.add(jLabel1,null);
        jPanel1.add(jLabel2,null);
        jPanel1.add(jLabel3,null);
        jPanel1.add(jLabel4,null);
        // Listeners are attached once here, so calling jbInit again would make each button fire
        // twice.
        this.dialogListeners();
    }
    
    /**
     * Centres the dialog over its owner before showing it. This relies on pack having already
     * given the dialog its size.
     */
    public void show() {
        this.setLocationRelativeTo(getParent());
        super.show();
    }
    
    private void dialogListeners(){
        okBtn.addActionListener( new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                // All four inputs are trimmed, so leading or trailing spaces in passwords are
                // dropped; for example " abc " is compared and stored as "abc".
                String textUserName= userNameField.getText().trim();
                String textOldPassword = new String(oldPasswordField.getPassword()).trim();
                String textNewPassword = new String(newPasswordField.getPassword()).trim();
                String textConfirm = new String(confirmPasswordField.getPassword()).trim();
                
                // Only an empty name is rejected before querying; an empty old password still goes
                // on to the comparison.
                if(textUserName.equals("")){
                   showError("用户名不能为空!");
                   return;
               }
               Vector v = new Vector();
               try{
                   // Single quotes are doubled so the name stays inside the SQL literal; for
                   // example O'Neil is sent as O''Neil. The result is a Vector of rows, each row a
                   // Vector of column values.
                   v = dataClient.RDBCommand("select password from SysConfig.mmiuser where username='"+ textUserName.replace("'", "''") +"'");
               } catch(MidLayerAccessException mae){
                   showError("连接用户信息表时有误!");
                   return;
               }
               //用户名不存在时，清空用户名输入框和确认密码输入框
               if(v.isEmpty()) {
                    showError("此用户不存在!");
                    userNameField.setText(null);
                    confirmPasswordField.setText(null);
                    return;
               }
               // Takes the first column of the first row, so if several rows share the name, only
               // the first one's password is checked.
               String password = (String)((Vector)v.elementAt(0)).elementAt(0);
               // A null stored password always fails here, whatever was typed.
               if(password == null || !password.equals(textOldPassword)){
                   showError("原密码不正确,请重试!");
                   oldPasswordField.setText(null);
                   return;
               }
               // Only equality is checked, so an empty new password that matches an empty
               // confirmation is accepted.
               if(!textNewPassword.equals(textConfirm)){
                   showError("新密码与确认密码不同,请重试!");
                   newPasswordField.setText(null);
                   confirmPasswordField.setText(null);
                   return;
               }
               try{
                   // Both values get the same quote doubling as the query. If the update fails,
                   // the dialog stays open with all fields intact so the user can retry.
                   dataClient.RDBCommand("update SysConfig.mmiuser set password='" + textNewPassword.replace("'", "''") + "' where username='" + textUserName.replace("'", "''") + "'");
               }catch(MidLayerAccessException mie){
                   showError("更新数据库时出现错误，请重试");
                   return;
               }
               // Reached only after the update call returns without an exception.
               dispose();
            }
        });
        
        cancelBtn.addActionListener( new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                // Closes without touching the database.
                dispose();
            }
        });
        
    }
   
    /**
     * The error box is modal and parented to this dialog, so each failure message must be
     * dismissed before the user can continue.
     */
    private void showError(String errorInfo) {
        JOptionPane.showMessageDialog(this,errorInfo,"错误消息",JOptionPane.ERROR_MESSAGE);
    }
}
