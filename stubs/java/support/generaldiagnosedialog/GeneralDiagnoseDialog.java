/*
 * Stand-in for the platform's support.generaldiagnosedialog.GeneralDiagnoseDialog: a dialog with
 * the memory figures of the application's process.
 */
package support.generaldiagnosedialog;

import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JLabel;

public class GeneralDiagnoseDialog extends JDialog {
    public GeneralDiagnoseDialog(Frame owner) {
        super(owner, "综合诊断");
        Runtime rt = Runtime.getRuntime();
        getContentPane().add(new JLabel("<html>总内存: " + rt.totalMemory() / 1024 + " KB<p>空闲内存: "
            + rt.freeMemory() / 1024 + " KB<p>最大内存: " + rt.maxMemory() / 1024 + " KB</html>"));
        pack();
        setLocationRelativeTo(null);
    }
}
