/*
 * Stand-in for the platform's support.CustomUtilities: the workstation's background image and
 * bringing a frame to the front.
 */
package support;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFrame;

public class CustomUtilities {
    public static Icon bg2Icon = background();

    private static Icon background() {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0, 118, 117));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        return new ImageIcon(image);
    }

    public static void showFrontFrame(JFrame frame) {
        frame.setVisible(true);
        frame.toFront();
    }
}
