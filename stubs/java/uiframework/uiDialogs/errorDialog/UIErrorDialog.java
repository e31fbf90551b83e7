/*
 * Stand-in for the platform's uiframework.uiDialogs.errorDialog.UIErrorDialog: an error dialog
 * with the message and the exception's text.
 */
package uiframework.uiDialogs.errorDialog;

import java.awt.Component;

import javax.swing.JOptionPane;

public class UIErrorDialog {
    public static void showDialog(Component parent, String title, String message, Exception e) {
        JOptionPane.showMessageDialog(parent, message + "\n" + e, title, JOptionPane.ERROR_MESSAGE);
    }
}
