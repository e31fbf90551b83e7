/*
 * Forwards action events from the user field to the Login object's userField_actionPerformed
 * handler.
 */
package login;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class Login_userField_actionAdapter implements ActionListener {
  Login adaptee;

  Login_userField_actionAdapter(Login adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.userField_actionPerformed(e);
  }
}
